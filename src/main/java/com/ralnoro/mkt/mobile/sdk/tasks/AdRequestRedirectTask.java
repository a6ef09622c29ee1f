package com.ralnoro.mkt.mobile.sdk.tasks;

import android.os.AsyncTask;
import android.os.SystemClock;

import com.ralnoro.mkt.mobile.sdk.SASCollector;
import com.ralnoro.mkt.mobile.sdk.domain.AdRequestRedirect;
import com.ralnoro.mkt.mobile.sdk.domain.ErrorData;
import com.ralnoro.mkt.mobile.sdk.server.MidtierServices;
import com.ralnoro.mkt.mobile.sdk.server.MidtierServicesException;
import com.ralnoro.mkt.mobile.sdk.server.MidtierServicesFactory;
import com.ralnoro.mkt.mobile.sdk.util.SLog;

/**
 * On a background thread, wait for a mid-tier session and then fetch the ad redirect url,
 * so the UI thread is not blocked while polling for session creation.
 */
public class AdRequestRedirectTask extends AsyncTask<String, Void, String> {

    /**
     * Runs on a background thread. The result or error is delivered to the handler on the UI
     * thread.
     */
    public static final String TAG = AdRequestRedirectTask.class.getSimpleName();

    /** How many MS should we sleep before trying again (if session isn't up) */
    private static final long SESSION_WAIT_SLEEP = 500;

    /** How long do we wait before throwing an exception if we don't have a session */
    private static final long SESSION_WAIT_TIMEOUT = 1000 * 10;

    /**
     * Specifies the conditions under which the {@link AdRequestRedirectTask} can call
     * back with the results.
     */
    public interface ResultHandler {

        void handleResult(String url);

        void handleError(MidtierServicesException mse);

    }

    private ResultHandler handler = null;

    /**
     * Set in doInBackground and read in onPostExecute, which AsyncTask runs afterwards.
     */
    private MidtierServicesException exception = null;

    public AdRequestRedirectTask(ResultHandler handler) {
        this.handler = handler;
    }

    @Override
    protected String doInBackground(String... params) {

        String url = null;
        // 10,000 ms in 500 ms sleeps allows about 20 polls. Time spent inside hasSession is not
        // counted.
        long waitTime = SESSION_WAIT_TIMEOUT;
        MidtierServices server = MidtierServicesFactory.newMidtierServices();

        while(true) {

            try {
                if(server.hasSession()) {
                    // params[0] is the placement. Executing with no parameters throws here and is
                    // reported through handleError.
                    AdRequestRedirect redirect = server.getAdRequestRedirect(
                            params[0],
                            SASCollector.getInstance().getDeviceID(),
                            SASCollector.getInstance().getApplicationID());

                    // A null redirect, as after a 422 shutdown, still ends with handleResult(null)
                    // rather than an error.
                    if(redirect != null) {
                        url = redirect.getUrl();
                    } else {
                        SLog.e(TAG, "Invalid response for ad redirect.");
                    }
                    break;
                } else {
                    SLog.d(TAG, "Waiting for session...");
                    SystemClock.sleep(SESSION_WAIT_SLEEP);
                    waitTime -= SESSION_WAIT_SLEEP;

                    if(waitTime <= 0) {
                        ErrorData error = new ErrorData();
                        // The timeout error carries no status code.
                        error.setDetailedMessage("Timeout waiting for session to establish.");
                        exception = new MidtierServicesException(error);
                        break;
                    }
                }
            } catch (MidtierServicesException e) {
                SLog.e(TAG, "Error getting Ad redirect: " + e.getLocalizedMessage());
                exception = e;
                break;
            } catch (Exception e) {
                // Any other failure is wrapped, so handleError always receives a
                // MidtierServicesException.
                exception = new MidtierServicesException(e);
                break;
            }
        };

        return url;
    }

    @Override
    protected void onPostExecute(String result) {

        if(handler != null) {
            // An error takes precedence; the handler gets exactly one callback.
            if(exception != null) {
                handler.handleError(exception);
            } else {
                handler.handleResult(result);
            }
        }

    }
}
