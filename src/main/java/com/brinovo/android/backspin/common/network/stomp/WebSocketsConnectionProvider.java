package com.brinovo.android.backspin.common.network.stomp;

import java.net.URI;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * The web socket a STOMP client talks over (Java-WebSocket). Text messages and lifecycle events
 * are published to the subscribers of {@link #messages()} and {@link #lifecycle()}.
 */
public class WebSocketsConnectionProvider {

    private final String url;
    private final Map<String, String> connectHttpHeaders;
    private final PublishSubject<String> messages = PublishSubject.create();
    private final PublishSubject<LifecycleEvent> lifecycle = PublishSubject.create();
    private WebSocketClient webSocketClient;

    /**
     * connectHttpHeaders are sent with the handshake and may be null.
     */
    public WebSocketsConnectionProvider(String url, Map<String, String> connectHttpHeaders) {
        this.url = url;
        this.connectHttpHeaders = connectHttpHeaders;
    }

    public Observable<String> messages() {
        return messages;
    }

    public Observable<LifecycleEvent> lifecycle() {
        return lifecycle;
    }

    /**
     * Opens a new socket; an open one is closed first. The result arrives as a lifecycle event.
     */
    public synchronized void connect() {
        close();
        webSocketClient = new WebSocketClient(URI.create(url), connectHttpHeaders) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                LifecycleEvent event = new LifecycleEvent(LifecycleEvent.Type.OPENED);
                TreeMap<String, String> headers = new TreeMap<>();
                for (Iterator<String> it = handshake.iterateHttpFields(); it.hasNext(); ) {
                    String key = it.next();
                    headers.put(key, handshake.getFieldValue(key));
                }
                event.setHandshakeResponseHeaders(headers);
                lifecycle.onNext(event);
            }

            @Override
            public void onMessage(String message) {
                messages.onNext(message);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                lifecycle.onNext(new LifecycleEvent(LifecycleEvent.Type.CLOSED));
            }

            @Override
            public void onError(Exception ex) {
                lifecycle.onNext(new LifecycleEvent(LifecycleEvent.Type.ERROR, ex));
            }
        };
        webSocketClient.connect();
    }

    /**
     * Sends a text message; dropped when the socket is not open.
     */
    public synchronized void send(String message) {
        if (webSocketClient != null && webSocketClient.isOpen()) {
            webSocketClient.send(message);
        }
    }

    public synchronized void close() {
        if (webSocketClient != null) {
            webSocketClient.close();
            webSocketClient = null;
        }
    }
}
