/*
 * Downloads one remote URL on a background thread into a new file under the app cache directory's
 * sas/remote_files folder, then passes the file's absolute path to the callback on the UI thread.
 * getRemoteFilesDir is also used by CleanRemoteImagesTask, which later deletes those files by age.
 * Any failure is logged and gives a null result, and the callback is not called in that case.
 */
package com.ralnoro.mkt.mobile.sdk.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.ralnoro.mkt.mobile.sdk.util.SLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.UUID;

public class DownloadRemoteImageTask extends AsyncTask<String, String, String> {

    /**
     * Receives the absolute path of the downloaded file and is called only after a complete
     * download.
     */
    public interface Callback {

        void complete(String file);

    }

    private static final String TAG = DownloadRemoteImageTask.class.getSimpleName();
    private static Object lock = new Object();
    private Context context = null;
    private Callback callback = null;

    public DownloadRemoteImageTask(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Get directory where we will be writing our remote info cache.
     * Format:  /cacheDir/sas/remote_files.
     */
    public static synchronized File getRemoteFilesDir(Context context) {

        // Only builds the path; nothing is created on disk here, so writers must create the
        // directory first.
        File baseDir = new File(context.getCacheDir(), "sas");
        File fileDir = new File(baseDir, "remote_files");

        return fileDir;
    }

    @Override
    protected String doInBackground(String... params) {

        String imageUrl = null;
        FileOutputStream outputStream = null;


        // We get one parameter which is the remote URL reference.
        if(params == null || params.length != 1) {
            // A null array is logged as the text "null".
            SLog.w(TAG, "Invalid input URL: " + params);
            return null;
        }

        try {

            File fileDir = getRemoteFilesDir(context);
            // The directory tree is created on the first download; if mkdirs fails the task stops
            // before any file is opened.
            if(!fileDir.exists()) {
                if(!fileDir.mkdirs()) {
                    SLog.e(TAG, "Failed to create remote image dir structure at " + fileDir.getAbsolutePath());
                    return null;
                }
            }

            // A random UUID name means every download gets a new file, even when the same URL is
            // fetched again. The file is opened before the URL is parsed or read, so a later
            // failure leaves an empty or partial file in the directory.
            File outputFile = new File(getRemoteFilesDir(context), UUID.randomUUID().toString());
            outputStream = new FileOutputStream(outputFile);

            URL url = new URL(params[0]);
            SLog.d(TAG, "Downloading %s", url);
            int count;
            byte data[] = new byte[1024];
            InputStream input = url.openStream();
            try {
                // Copies in 1024-byte chunks until read returns -1 at end of stream.
                while ((count = input.read(data)) > 0) {
                    outputStream.write(data, 0, count);
                }
            } finally {
                input.close();
            }

            SLog.d(TAG, "Download complete.");
            // The path is set only after the whole stream is copied, so an exception during the
            // copy leaves the result null.
            imageUrl = outputFile.getAbsolutePath();

        } catch (Throwable e ) {
            SLog.e(TAG, "Unable to load remote image URL: %s", e.getLocalizedMessage());
        } finally {
            // Closing here covers both success and failure; a close error is logged but does not
            // change the returned path.
            if(outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception e) {
                    SLog.e(e, TAG, "Error downloading remote image: " + e.getMessage());
                }
            }
        }

        return imageUrl;
    }

    @Override
    protected void onPostExecute(String result) {

        if(callback != null && result != null) {
            callback.complete(result);
        }
    }
}
