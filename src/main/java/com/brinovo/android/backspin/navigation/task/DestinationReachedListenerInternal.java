package com.brinovo.android.backspin.navigation.task;

import com.brinovo.android.backspin.navigation.model.DestinationInternal;

/**
 * Single callback, given the destination that was reached.
 */
public interface DestinationReachedListenerInternal {

    /**
     * Callback for destination reached
     * @param destination the destination reached
     */
    void onDestinationReached(DestinationInternal destination);
}
