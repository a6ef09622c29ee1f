package com.brinovo.android.backspin.assets.watcher;

import com.brinovo.android.backspin.assets.model.AssetPosition;
import com.brinovo.android.backspin.assets.model.ZoneAlert;
import com.brinovo.android.backspin.common.log.Logger;
import com.brinovo.android.backspin.common.network.NetworkModule;
import com.brinovo.android.backspin.common.network.stomp.LifecycleEvent;
import com.brinovo.android.backspin.common.network.stomp.Stomp;
import com.brinovo.android.backspin.common.network.stomp.StompHeader;
import com.brinovo.android.backspin.common.network.stomp.client.StompClient;
import com.brinovo.android.backspin.common.network.stomp.client.StompMessage;

import java.util.ArrayList;
import java.util.List;

import org.java_websocket.WebSocket;

import rx.functions.Action1;

/**
 * This class handles the communication over Websockets.<br>
 * <p>
 * It can start or stop the connection and deliver updates from the
 * connection to the registered listeners.
 */
public class AssetsWebSocketClient {
  // Constants
  static final String WEBSOCKET_ENDPOINT = "/assettracking-messaging/positions/ws/v1/websocket";

  private String userToken;
  private String url;
  private List<StompHeader> headers;
  /**
   * Milliseconds. The reconnection thread sleeps this long before trying again.
   */
  long reconnectDelay;

  // Attributes
  private StompClient stompClient;
  /**
   * Set by start and cleared by stop. A CLOSED event while this is true schedules a reconnection.
   */
  volatile boolean running;

  LifeCycleListener lifeCycleListener;
  AssetPositionListener assetPositionListener;
  ZoneAlertListener zoneAlertListener;

  public interface LifeCycleListener {

    /**
     * This methods is executed once this application has established
     * a connection to the server.
     *
     * @param lifecycleEvent the event object
     */
    void onOpened(LifecycleEvent lifecycleEvent);

    /**
     * This methods is executed once this application has closed
     * the web socket connection.
     *
     * @param lifecycleEvent the event object
     */
    void onClosed(LifecycleEvent lifecycleEvent);

    /**
     * This methods is executed once an error has occurred.
     *
     * @param lifecycleEvent the event object
     */
    void onError(LifecycleEvent lifecycleEvent);

  }

  public interface AssetPositionListener {

    /**
     * This methods is executed once an {@link com.brinovo.android.backspin.assets.model.Asset} position has
     * been received.
     *
     * @param assetPosition the event object
     */
    void onPositionUpdate(AssetPosition assetPosition);

  }

  public interface ZoneAlertListener {

    /**
     * This methods is executed once an {@link ZoneAlert} has been received.
     *
     * @param zoneAlert the event object
     */
    void onAlert(ZoneAlert zoneAlert);

  }

  /**
   * Thread should sleep and then execute reconnection attempt
   */
  public class ReconnectionRunnable implements Runnable {
    /**
     * Checked only after the sleep ends, so setting it cancels an attempt that is still waiting.
     */
    public boolean mIsCancelled;

    // Attributes
    private AssetsWebSocketClient assetsClient;

    public ReconnectionRunnable() {
      assetsClient = AssetsWebSocketClient.this;
    }


    @Override
    public void run() {
      try {
        Thread.sleep(assetsClient.reconnectDelay);
        // Both flags are checked after waking, so a stop during the delay prevents the reconnect.
        synchronized (assetsClient) {
          if (!mIsCancelled && assetsClient.running) {
            Logger.Assets.d("AssetsWebSocketClient performing reconnection attempt");
            assetsClient.connect();
          }
        }

      } catch (Exception ex) {
        ex.getLocalizedMessage();
      }

    }
  }


  /**
   * The token header is built once here, so every connect and reconnect sends the same token.
   */
  public AssetsWebSocketClient(String host, String userToken, long reconnectDelay) {
    this.userToken = userToken;
    this.url = host + WEBSOCKET_ENDPOINT;
    headers = new ArrayList<>();
    headers.add(new StompHeader("x-brinovo-user-token", this.userToken));
    this.reconnectDelay = reconnectDelay;
  }

  /**
   * Start to get updates via STOMP over Websockets.
   * <p>
   * If the client is already started, this call is skipped.
   */
  public synchronized void start() {
    if (!running) {
      Logger.Assets.d("starting AssetsWebSocketClient...");
      running = true;
      connect();
    } else {
      Logger.Assets.d("AssetsWebSocketClient already started");
    }
  }

  /**
   * Stop to get updates via STOMP over Websockets.
   * <p>
   * If the client is not started, this call is skipped.
   */
  public synchronized void stop() {
    if (running) {
      // Cleared before disconnecting so that the CLOSED event from this disconnect does not
      // schedule a reconnect.
      running = false;
      stompClient.disconnect();
      stompClient = null;
      Logger.Assets.d("AssetsWebSocketClient disconnect");

      Logger.Assets.d("stopped AssetsWebSocketClient");
    } else {
      Logger.Assets.d("AssetsWebSocketClient already stopped");

    }
  }

  /**
   * This returns if the client has been started.
   *
   * @return true if started
   */
  public boolean isRunning() {
    return running;
  }

  /**
   * This checks if there is a Stomp connection at the moment.
   *
   * @return true if connected
   */
  public boolean isConnected() {
    // The field is read once into a local, so a concurrent stop setting it to null cannot fail
    // between the two checks.
    StompClient client = stompClient;
    return client != null && client.isConnected();
  }

  /**
   * Connect the client to the websocket.
   * <p>
   * This method can also called by the {@link ReconnectionRunnable}.
   */
  private void connect() {
    // Any previous client is disconnected before a new one replaces it, so at most one connection
    // stays open.
    if (stompClient != null) {
      stompClient.disconnect();
      stompClient = null;
    }

    stompClient = Stomp.over(WebSocket.class, url);
    Action1<LifecycleEvent> lifecycleAction = new Action1<LifecycleEvent>() {
      @Override
      public void call(final LifecycleEvent lifecycleEvent) {
        switch (lifecycleEvent.getType()) {
          case OPENED: {
            if (lifeCycleListener != null) {
              lifeCycleListener.onOpened(lifecycleEvent);
            }
            break;
          }
          // An error never schedules a reconnect by itself. Only a CLOSED event does.
          case ERROR: {
            if (lifeCycleListener != null) {
              lifeCycleListener.onError(lifecycleEvent);
              return;
            }
            break;
          }
          case CLOSED: {
            // Each CLOSED event while running starts a new thread, which retries after
            // reconnectDelay.
            if (running) {
              Logger.Assets.d(
                      "scheduling web socket reconnection attempt in " + reconnectDelay + "ms");
              Thread webSocketReconnectionThread = new Thread(new ReconnectionRunnable());
              webSocketReconnectionThread.start();
            }
            if (lifeCycleListener != null) {
              lifeCycleListener.onClosed(lifecycleEvent);
            }
            break;
          }
          default:
            break;
        }
      }
    };
    // The lifecycle and both topics are subscribed before connect is called at the end of this
    // method.
    stompClient.lifecycle().subscribe(lifecycleAction);

    Action1<StompMessage> positionAction = new Action1<StompMessage>() {
      @Override
      public void call(StompMessage stompMessage) {
        // The payload is parsed even when no listener is set.
        AssetPosition assetPosition = NetworkModule.getInstance()
            .getGson()
            .fromJson(stompMessage.getPayload(), AssetPosition.class);
        if (assetPositionListener != null) {
          assetPositionListener.onPositionUpdate(assetPosition);
        }
      }
    };
    stompClient.topic("/user/queue/assetpositions").subscribe(positionAction);

    Action1<StompMessage> alertAction = new Action1<StompMessage>() {
      @Override
      public void call(StompMessage stompMessage) {
        ZoneAlert zoneAlert = NetworkModule.getInstance().getGson()
            .fromJson(stompMessage.getPayload(), ZoneAlert.class);
        if (zoneAlertListener != null) {
          zoneAlertListener.onAlert(zoneAlert);
        }
      }
    };
    stompClient.topic("/user/queue/assetalerts").subscribe(alertAction);

    stompClient.connect(headers, true);
    Logger.Assets.d("AssetsWebSocketClient connect");
  }

  public void setLifeCycleListener(LifeCycleListener listener) {
    this.lifeCycleListener = listener;
  }

  public void setAssetPositionListener(AssetPositionListener listener) {
    this.assetPositionListener = listener;
  }

  public void setZoneAlertListener(ZoneAlertListener listener) {
    this.zoneAlertListener = listener;
  }

}
