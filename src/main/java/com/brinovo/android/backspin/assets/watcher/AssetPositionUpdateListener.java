package com.brinovo.android.backspin.assets.watcher;

import com.brinovo.android.backspin.assets.model.AssetPosition;

/**
 * Interface definition for a callback to be invoked when an {@link AssetPosition} is received.
 */
public interface AssetPositionUpdateListener {

  /**
   * This method will be invoked when an {@link AssetPosition} is received.
   *
   * @param assetPosition The {@link AssetPosition} that was received.
   */
  void onPositionUpdate(AssetPosition assetPosition);

}
