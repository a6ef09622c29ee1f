package com.calterix.android.fraapp.home;

/**
 * Tabs of the MyFRA home area.
 */
public enum HomeMyFRATabID {
    Watchlist, ///< Watchlist tab
    MyAccount,
    Loyality
}
