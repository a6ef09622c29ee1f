package com.brinovo.android.backspin.assets.watcher;

import com.brinovo.android.backspin.assets.model.ZoneAlert;

/**
 * Interface definition for a callback to be invoked when an {@link ZoneAlert} is received.
 */
public interface AssetAlertListener {

  /**
   * This method will be invoked when an {@link ZoneAlert} is received.
   * @param zoneAlert The {@link ZoneAlert} that was received.
   */
  void onAlert(ZoneAlert zoneAlert);

}
