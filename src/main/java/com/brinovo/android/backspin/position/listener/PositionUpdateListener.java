package com.brinovo.android.backspin.position.listener;

import com.brinovo.android.backspin.position.model.Position;

/**
 * Receives every position PositionModule publishes for the config it was added to.
 */
public interface PositionUpdateListener {

    void onPositionUpdate(Position position);
}
