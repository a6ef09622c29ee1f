/*
 * Factory that builds a StompClient over a WebSocket connection provider for the given URL and
 * optional connect headers.
 */
package com.brinovo.android.backspin.common.network.stomp;

import com.brinovo.android.backspin.common.network.stomp.client.StompClient;

import java.util.Map;

import org.java_websocket.WebSocket;

public class Stomp {

    public static StompClient over(Class connection, String url) {
        return over(connection, url, null);
    }

    public static StompClient over(Class connection, String url, Map<String, String> connectHttpHeaders) {
        // Compares classes by identity, so only WebSocket.class itself passes; any other class,
        // including a subtype, throws.
        if (connection != WebSocket.class) {
            throw new RuntimeException("Not supported overlay transport: " + connection.getName());
        } else {
            WebSocketsConnectionProvider provider = new WebSocketsConnectionProvider(url, connectHttpHeaders);
            return new StompClient(provider);
        }
    }

}
