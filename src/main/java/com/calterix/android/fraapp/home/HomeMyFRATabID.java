package com.calterix.android.fraapp.home;

/**
 * Tabs of the MyFRA home area; the watchlist is the only one.
 */
public enum HomeMyFRATabID {
    Watchlist ///< Watchlist tab
}
