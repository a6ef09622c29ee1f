package com.calterix.android.fraapp.watchlist;

/**
 * Class is used mainly as transfer object for web service access, representing a set of properties for each item in a watchlist.
 *
 */
public class WatchlistItem {    
    /**
     * Identifies the item; contains and the fragment's lookups match on it.
     */
    public String url;
    public WatchlistItemType type;
    /**
     * Consecutive valid items with the same section share one title row.
     */
    public String section;
}
