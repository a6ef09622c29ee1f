package com.calterix.android.fraapp.watchlist;

import android.app.Activity;

/**
 * arguments used as transfer object for watchlist methods
 *
 */
public class WatchlistExecution {
    /**
     * The single item sent by add or remove; a Get leaves it null.
     */
    public WatchlistItem args;
    
    public Activity target;
    public String method;
    /**
     * Set by ThreadWatchlistUpdate just before the callback; it stays null if the request threw.
     */
    public WatchlistResult result;
}
