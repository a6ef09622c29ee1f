package com.brinovo.android.backspin.proximity.listener;

import com.brinovo.android.backspin.proximity.model.ProximityEvent;

/**
 * Called by a ProximityWatcher for every ring one of its beacons enters or leaves.
 */
public interface OnProximityEventListener {

    void onProximityEvent(ProximityEvent event);
}
