/*
 * Runs a STOMP session over a WebSocketsConnectionProvider. connect subscribes to the socket's
 * lifecycle and message streams, then opens the socket. OPENED triggers a CONNECT frame, and the
 * CONNECTED reply sets the connected flag and sends SUBSCRIBE for every recorded topic. topic
 * records a destination under an id and returns the shared message stream filtered to that id, so
 * topics asked for before connecting are subscribed once CONNECTED arrives.
 */
package com.brinovo.android.backspin.common.network.stomp.client;

import com.brinovo.android.backspin.common.network.stomp.LifecycleEvent;
import com.brinovo.android.backspin.common.network.stomp.StompHeader;
import com.brinovo.android.backspin.common.network.stomp.WebSocketsConnectionProvider;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subjects.PublishSubject;

/**
 * STOMP 1.1 client over a {@link WebSocketsConnectionProvider}: sends CONNECT once the socket is
 * open, subscribes every topic asked for through {@link #topic(String)} once the server answers
 * CONNECTED, and hands each MESSAGE to the subscribers of its destination.
 */
public class StompClient {

    private final WebSocketsConnectionProvider connectionProvider;
    /**
     * Every MESSAGE frame received; each topic stream filters it by the subscription header.
     */
    private final PublishSubject<StompMessage> messages = PublishSubject.create();
    /**
     * Destination to subscription id, in the order the topics were asked for.
     */
    private final Map<String, String> topics = new LinkedHashMap<>();
    private List<StompHeader> connectHeaders = new ArrayList<>();
    private Subscription lifecycleSubscription;
    private Subscription messagesSubscription;
    /**
     * Set only by the CONNECTED reply, not by the socket opening. It is written in stream
     * callbacks and read without the lock by isConnected.
     */
    private volatile boolean connected;

    public StompClient(WebSocketsConnectionProvider connectionProvider) {
        this.connectionProvider = connectionProvider;
    }

    public Observable<LifecycleEvent> lifecycle() {
        return connectionProvider.lifecycle();
    }

    /**
     * Opens the connection with these CONNECT headers. Without reconnect an existing connection is
     * kept; with it, the connection is opened anew.
     */
    public synchronized void connect(List<StompHeader> headers, boolean reconnect) {
        if (connected && !reconnect) {
            return;
        }
        // Sends DISCONNECT if a session is up and drops the old subscriptions and socket, so a
        // reconnect never leaves two handlers on the provider's streams.
        disconnect();
        connectHeaders = headers != null ? headers : new ArrayList<StompHeader>();
        lifecycleSubscription = connectionProvider.lifecycle().subscribe(new Action1<LifecycleEvent>() {
            @Override
            public void call(LifecycleEvent lifecycleEvent) {
                if (lifecycleEvent.getType() == LifecycleEvent.Type.OPENED) {
                    List<StompHeader> frameHeaders = new ArrayList<>();
                    // Heart-beat 0,0 turns heart-beats off both ways; caller headers are appended
                    // after these.
                    frameHeaders.add(new StompHeader("accept-version", "1.1,1.0"));
                    frameHeaders.add(new StompHeader("heart-beat", "0,0"));
                    frameHeaders.addAll(connectHeaders);
                    connectionProvider.send(new StompMessage("CONNECT", frameHeaders, null).compile());
                } else {
                    // CLOSED and ERROR end the session; recorded topics stay and are subscribed
                    // again after the next CONNECTED.
                    connected = false;
                }
            }
        });
        messagesSubscription = connectionProvider.messages().subscribe(new Action1<String>() {
            @Override
            public void call(String data) {
                StompMessage message = StompMessage.from(data);
                // from returns null for frames of bare line feeds, the heart-beats.
                if (message == null) {
                    return;
                }
                if ("CONNECTED".equals(message.getStompCommand())) {
                    connected = true;
                    // Synchronized because topic may add entries from another thread while this
                    // loop iterates.
                    synchronized (StompClient.this) {
                        for (Map.Entry<String, String> topic : topics.entrySet()) {
                            subscribe(topic.getKey(), topic.getValue());
                        }
                    }
                } else if ("MESSAGE".equals(message.getStompCommand())) {
                    messages.onNext(message);
                }
            }
        });
        // Opened only after both subscriptions exist. The provider's subjects do not replay, so an
        // earlier OPENED would be missed.
        connectionProvider.connect();
    }

    public synchronized void disconnect() {
        if (connected) {
            connectionProvider.send(new StompMessage("DISCONNECT", new ArrayList<StompHeader>(), null).compile());
        }
        connected = false;
        if (lifecycleSubscription != null) {
            lifecycleSubscription.unsubscribe();
            lifecycleSubscription = null;
        }
        if (messagesSubscription != null) {
            messagesSubscription.unsubscribe();
            messagesSubscription = null;
        }
        connectionProvider.close();
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * The messages of the subscription to destinationPath. The topic is subscribed at the server now if the
     * client is connected, else as soon as it is.
     */
    public synchronized Observable<StompMessage> topic(final String destinationPath) {
        if (!topics.containsKey(destinationPath)) {
            // The id is the count before insertion: the first topic gets sub-0, the second sub-1.
            // Entries are never removed, so ids stay unique and a repeated path reuses its id.
            topics.put(destinationPath, "sub-" + topics.size());
            if (connected) {
                subscribe(destinationPath, topics.get(destinationPath));
            }
        }
        final String id = topics.get(destinationPath);
        // A new filtered view of the shared subject; it sees only messages arriving after it is
        // subscribed.
        return messages.filter(new Func1<StompMessage, Boolean>() {
            @Override
            public Boolean call(StompMessage message) {
                return id.equals(message.findHeader("subscription"));
            }
        });
    }

    private void subscribe(String destinationPath, String id) {
        List<StompHeader> headers = new ArrayList<>();
        headers.add(new StompHeader("id", id));
        headers.add(new StompHeader("destination", destinationPath));
        headers.add(new StompHeader("ack", "auto"));
        connectionProvider.send(new StompMessage("SUBSCRIBE", headers, null).compile());
    }
}
