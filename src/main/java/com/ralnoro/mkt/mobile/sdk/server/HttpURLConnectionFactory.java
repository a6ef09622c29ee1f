/*
 * Hands out one shared factory whose open method yields an HttpURLConnection for a URL.
 */
package com.ralnoro.mkt.mobile.sdk.server;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens the connections of the mid-tier client.
 */
public class HttpURLConnectionFactory {

    private static final HttpURLConnectionFactory instance = new HttpURLConnectionFactory();

    public static HttpURLConnectionFactory getInstance() {
        return instance;
    }

    public HttpURLConnection open(URL url) throws IOException {
        // Opening does not connect yet; a non-HTTP URL fails this cast with ClassCastException.
        return (HttpURLConnection) url.openConnection();
    }
}
