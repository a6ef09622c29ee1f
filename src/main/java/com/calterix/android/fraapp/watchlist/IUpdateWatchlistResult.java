package com.calterix.android.fraapp.watchlist;

/**
 * Interface which method has to be implemented by the class handling the updates and reload of the watchlist. It will be executed 
 * as soon as the web service result had been received.
 *
 */
public interface IUpdateWatchlistResult {
    /**
     * callback method to receive watchlist results
     * @param exe WatchlistExecution
     */
    public void updateWatchlist(WatchlistExecution exe);
}
