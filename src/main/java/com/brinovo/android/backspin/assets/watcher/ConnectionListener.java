package com.brinovo.android.backspin.assets.watcher;

/**
 * Interface definition for a callback to be invoked for events that are related
 * to the connection.
 */
public interface ConnectionListener {

  /**
   * This method will be invoked when this application has established a
   * connection to the server.
   */
  void onConnected();

  /**
   * This method will be invoked when the connection has been closed.
   */
  void onDisconnected();

}
