package com.ralnoro.ia.android.sdk;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * This is a background Task that loads the HTML content at the specified URL.
 * <p>
 * It returns that content, or an empty string if loading failed, to its
 * {@link ContentLoadingListener}.
 * <p>
 * The task may be cancelled.  In that case, it will stop reading from the server.
 */
public
class ContentLoadingTask extends AsyncTask<Void, Void, ContentLoadingTask.Result>
{
    private String url;
    private String userAgent;
    private ContentLoadingListener callback;

    /**
     * Creates a new ContentLoadingTask, to load the content at the specified URL location
     *
     * @param url the URL to be loaded
     * @param userAgent the User Agent string to be used when loading the URL
     * @param callback thelistener that will receive the callback from this task
     */
    public ContentLoadingTask(String url, String userAgent, ContentLoadingListener callback) {
        super();
        this.url = url;
        this.userAgent = userAgent;
        this.callback = callback;
    }

    /**
     * Defines the interfaces that the class where this task is used must implement in order to receive results
     */
    public
    interface ContentLoadingListener {
        void loadComplete(String contents);
    }

    /**
     * The results returned by the ContnetLoadingTask's doInBackground method back to its post execute method
     */
    protected
    class Result
    {
        String errorMessage;
        String pageContent = "";
    }

    /**
     * Establishes a connection to the server with the url provided when this task was created,
     * and reads all of the text contents in the URL
     * <p>
     * This method returns that text, or an error message, to the task's post execute method by means
     * of a ContentLoadingTask.Result object.
     *
     * @return A ContentLoadingTask.Result object containing an error message or the text of the page loaded.
     */
    @Override
    protected
    ContentLoadingTask.Result doInBackground(Void... params) {

        ContentLoadingTask.Result result = new ContentLoadingTask.Result();

        HttpURLConnection myURLConnection;

        try
        {
            URL openURL = new URL(this.url);
            myURLConnection = (HttpURLConnection) openURL.openConnection();
            myURLConnection.setRequestProperty("User-Agent", userAgent);

            try
            {
                char[] buffer = new char[10000];
                StringBuilder result_string = new StringBuilder();
                Reader rd = new InputStreamReader(myURLConnection.getInputStream(), "UTF-8");

                try
                {
                    while (!isCancelled())
                    {
                        int n = rd.read(buffer, 0, buffer.length);
                        if (n < 0)
                            break;
                        result_string.append(buffer, 0, n);
                    }
                }
                finally
                {
                    rd.close();
                }
                result.pageContent = result_string.toString();
            }

            catch (IOException e)
            {
                result.errorMessage = e.toString();
            }

            finally
            {
                myURLConnection.disconnect();
            }

        }

        catch (IOException e)
        {
            result.errorMessage = e.toString();
        }

        return result;
    }

    /**
     * This method is invoked automatically when doInBackground completes.
     * <p>
     *     It injects a JavaScript method into the content of the page loaded, and then returns
     * the resulting content to the listener instance created when this task was created. <p>
     *  Once the page has loaded, the injected script passes the body's inner HTML to window.SASIA_MRAID.<p>
     * @param result The return object from the doInBackground method. It will be either the text content of
     *               the web page loaded or an error message (ContentLoadingTask.Result)
     */
    @Override
    protected
    void onPostExecute(ContentLoadingTask.Result result) {

        String toReturn = result.pageContent;
        if(toReturn != null && !toReturn.isEmpty()) {
            int headStart = toReturn.indexOf("<head");
            String injectedScript;

            if (headStart < 0) {
                injectedScript = "<head>\n" +
                        "<script type=\"text/javascript\">\n" +
                        "window.addEventListener(\"load\",function() {\n"
                        + "window.SASIA_MRAID.receiveInnerHTML(document.body.innerHTML);\n"
                        + "},false);\n"
                        + "</script>\n"
                        + "</head>\n";
                int bodyStart = toReturn.indexOf("<body");
                if (bodyStart < 0)
                    toReturn = injectedScript
                            + "<body style=\"margin: 0; padding: 0;\">\n" + toReturn + "</body>\n";
                else {
                    String head = toReturn.substring(0, bodyStart);
                    String body = toReturn.substring(bodyStart);
                    toReturn = head + injectedScript + body;
                }
            } else {
                int headEnd = toReturn.indexOf(">", headStart);

                if (headEnd >= 0) {
                    injectedScript = "\n<script type=\"text/javascript\">\n" +
                            "window.addEventListener(\"load\",function() {\n"
                            + "window.SASIA_MRAID.receiveInnerHTML(document.body.innerHTML);\n"
                            + "},false);\n"
                            + "</script>\n";
                    String head = toReturn.substring(0, headEnd + 1);
                    String body = toReturn.substring(headEnd + 1);
                    toReturn = head + injectedScript + body;
                }
            }
        }
        callback.loadComplete(toReturn);
    }
}
