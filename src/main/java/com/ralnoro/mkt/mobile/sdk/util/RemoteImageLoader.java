package com.ralnoro.mkt.mobile.sdk.util;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * RemoteImageLoader is a utility class used for loading images
 * from remote URLs in a background thread.
 *
 */
public class RemoteImageLoader {
    private static final String TAG = RemoteImageLoader.class.getSimpleName();
    /**
     * Static, so downloads from every instance run one at a time, even for different files.
     */
    private static Object lock = new Object();
    private Context context;

    public RemoteImageLoader(Context context) {
        this.context = context;
    }

    /**
     * Callback interface for listening to remote image load results.
     */
    public interface Callback {
        /**
         * Invoked when a remote image successfully finishes loading
         * and saving to the file system.
         * @param filename the name of the file.
         */
        void complete(String filename);

        /**
         * Invoked when a remote image fails to load.
         * @param e The exception that contains information about what went wrong.
         */
        void error(Exception e);
    }

    /**
     * Loads an image from a remote URL asynchronously using threads.
     * The supplied callback is invoked when loading is complete.
     *
     * @param url The remote URL of the image to load.
     * @param filename The name of the file to save the file as.
     * @param callback The callback that is notified on completion or error.
     */
    public void load(final String url, final String filename, final Callback callback) {
        Thread t = new Thread(new Runnable() {
            public void run() {
                // The lock is held for the whole download and the callbacks, so a slow URL delays
                // every queued load.
                synchronized (lock) {
                    FileOutputStream fos = null;
                    InputStream is = null;
                    try {
                        URL remoteUrl = new URL(url);
                        SLog.d(TAG, "Downloading %s", remoteUrl);
                        // This truncates any existing file of the same name before the remote
                        // stream opens, so a failed download leaves it empty or partial.
                        fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
                        byte[] buf = new byte[1024];
                        is = remoteUrl.openStream();
                        int rc = 0;
                        // read(buf) blocks until at least one byte arrives, so 0 does not occur
                        // here and -1 marks the end.
                        while ((rc = is.read(buf)) > 0) {
                            fos.write(buf, 0, rc);
                        }
                        SLog.d(TAG, "Download complete.");
                        if (callback != null) {
                            // Runs on this background thread with the file still open; it is
                            // closed in finally afterwards.
                            callback.complete(filename);
                        }
                    } catch (Throwable t) {
                        SLog.e(TAG, "Unable to load remote image URL: %s", t.getLocalizedMessage());
                        // A Throwable that is not an Exception is only logged, so the callback
                        // then gets neither complete nor error.
                        if (callback != null && t instanceof Exception) {
                            callback.error((Exception) t);
                        }
                    } finally {
                        if (is != null) {
                            try {
                                is.close();
                            } catch (Exception ignored) {
                                // closing the remote stream is best effort
                            }
                        }
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (Exception e) {
                                SLog.e(e, TAG, "Error downloading remote image: " + e.getMessage());
                            }
                        }
                    }
                }
            }
        }, "RemoteImageLoader");
        t.start();
    }
}
