package com.brinovo.android.backspin.zone.listener;

import com.brinovo.android.backspin.zone.model.ZoneEvent;

/**
 * Called by a ZoneWatcher for each of its zones on every position update.
 */
public interface OnZoneEventListener {

    void onZoneEvent(ZoneEvent event);
}
