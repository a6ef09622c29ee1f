package com.brinovo.android.backspin.navigation.task;

/**
 * Called once the last destination of a task is reached.
 */
public interface NavigationFinishedListener {

    void onNavigationFinished();
}
