package com.brinovo.android.backspin.navigation.task;

import com.brinovo.android.backspin.common.model.position.IndoorLocation;

/**
 * Receives the start location as snapped onto the current route.
 */
public interface PositionSnappedListener {

    void onPositionSnapped(IndoorLocation location);
}
