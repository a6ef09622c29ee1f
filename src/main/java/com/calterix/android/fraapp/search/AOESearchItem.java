/*
 * One search hit: watchlist type, link, two text lines, image link.
 */
package com.calterix.android.fraapp.search;

import com.calterix.android.fraapp.watchlist.WatchlistItemType;

public class AOESearchItem {

	public WatchlistItemType type;
	public String url, line1, line2, imageURL;

}
