/*
 * Deletes files in the remote image cache directory, the same folder DownloadRemoteImageTask
 * writes into, whose last-modified time is more than 24 hours in the past, running on an AsyncTask
 * background thread. It acts only when given exactly one Context. A failure on one file is logged
 * and the loop moves on, while any other error ends the pass with a single log entry.
 */
package com.ralnoro.mkt.mobile.sdk.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.ralnoro.mkt.mobile.sdk.util.SLog;

import java.io.File;

/**
 * Erases cached remote image files older than 24 hours.
 */
public class CleanRemoteImagesTask extends AsyncTask<Context, Void, Void> {

    private final String TAG = CleanRemoteImagesTask.class.getSimpleName();

    @Override
    protected Void doInBackground(Context... params) {

        SLog.d(TAG, "Begin remote image cleanup...");

        // Exactly one Context is required; a null array or any other argument count skips the
        // cleanup without logging.
        if(params != null && params.length == 1) {
            try {
                File remoteDir = DownloadRemoteImageTask.getRemoteFilesDir(params[0]);

                // If no work to do here, we are all done.
                if(!remoteDir.exists()) {
                    SLog.d(TAG, "Remote image dir does not exist: " + remoteDir.getAbsolutePath());
                    return null;
                }

                // If listFiles returns null, the loop below throws NullPointerException, which the
                // outer Throwable handler logs as a general cleanup error.
                File[] files = remoteDir.listFiles();
                int deleteCount = 0;
                for(File file : files) {
                    // The threshold is 1000*60*60*24 = 86,400,000 ms, and the long literal keeps
                    // the product in long arithmetic; a file last modified 25 hours ago has an age
                    // of 90,000,000 ms and is deleted, while one 23 hours old is kept.
                    if(System.currentTimeMillis()-file.lastModified()>1000l*60*60*24) {
                        try {
                            if(!file.delete()) {
                                SLog.e(TAG, "Failed to clean up remote image file: " + file.getAbsolutePath());
                            } else {
                                deleteCount++;
                            }
                        } catch (Throwable e) {
                            SLog.e(TAG, "Error cleaning up remote image file: "
                                    + file.getAbsolutePath()
                                    + " :: " + e.getClass().getSimpleName() + " :: " + e.getMessage());
                        }
                    }
                }

                SLog.d(TAG, "Cleanup completed.  Deleted " + deleteCount);

            } catch (Throwable e) {
                SLog.e(TAG, "Error cleaning up remote files: "
                        + e.getClass().getSimpleName() + " :: " + e.getMessage());
            }
        }

        return null;
    }
}
