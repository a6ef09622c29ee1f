package com.brinovo.android.backspin.api.navigation;

import com.brinovo.android.backspin.navigation.task.NavigationFinishedListener;

/**
 * Listens for both the end of the navigation and each destination reached.
 *
 * @deprecated use {@link DestinationReachedListener} and {@link NavigationFinishedListener}
 */
@Deprecated
public interface NavigationListener extends NavigationFinishedListener, DestinationReachedListener {
}
