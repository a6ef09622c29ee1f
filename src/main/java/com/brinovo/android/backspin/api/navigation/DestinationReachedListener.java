package com.brinovo.android.backspin.api.navigation;

/**
 * Called when the user reaches one of the destinations of a navigation task.
 */
public interface DestinationReachedListener {

    void onDestinationReached(Destination destination);
}
