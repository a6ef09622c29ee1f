/*
 * Runs one search off the UI thread and reports the outcome once, through the ISearchResult
 * callback given at construction. For a non-empty filter it first queries the online service,
 * tagged with the caller's searchId, and turns the returned items into GeoItem or flight objects.
 * When no online result comes back, it searches local data instead. A null or empty filter skips
 * both searches and reports an empty list with source Undef and id 0.
 */
package com.calterix.android.fraapp.search;

import com.calterix.android.fraapp.data.FRAData;
import com.calterix.android.fraapp.data.KindConsts;
import com.calterix.android.fraapp.debug.DebugSettings;
import com.calterix.android.fraapp.tabs.TabsActivity;
import com.calterix.android.fraapp.watchlist.WatchlistItemType;
import com.calterix.android.geoitems.GeoItem;

import java.util.ArrayList;

public class SearchThread extends Thread {

	private int searchId = 0;

	private ISearchResult result;
	private String currentFilter;
	private SearchKind kind;

	public SearchThread(ISearchResult result, String currentFilter,	SearchKind kind, int searchId) {
		this.result = result;
		this.currentFilter = currentFilter;
		this.kind = kind;
		this.searchId = searchId;
	}

	@SuppressWarnings("unchecked")
	public void run() {
		try {
			SearchSource s = SearchSource.Undef;
			ArrayList<Object> list = new ArrayList<Object>();
			// This local shadows the callback field, which is why the callback is reached as
			// this.result further down.
			AOESearchResult result = null;
			
			if(currentFilter != null && currentFilter.length() != 0){
				s = SearchSource.Online;
				result = searchOnline(currentFilter);
				
				if(result != null)
					list = toGeoItems(result, kind);
				else if(result == null){
					// The unchecked cast through Object turns the local search's list type into
					// ArrayList<Object>, and the reported source switches from Online to Local.
					list = (ArrayList<Object>)(Object)SearchLocalData.getInstance().search(kind, currentFilter);
					s = SearchSource.Local;
				}
			}

			// The id of the online result is reported when there is one; local and skipped
			// searches report 0.
			if(result != null)
			this.result.onSearchDone(list, s, result.ID, currentFilter);
			else
				this.result.onSearchDone(list, s, 0, currentFilter);
		} catch (OutOfMemoryError e) {
			// After an OutOfMemoryError the callback is never called, so the caller gets no result
			// for this search.
			System.gc();
		}
	}

	/**
	 * For kind All each item is mapped by its type; for kind Locations every item is looked up by
	 * its AOE id, whatever its type; any other kind yields an empty list. Items with no matching
	 * object are dropped.
	 */
	private ArrayList<Object> toGeoItems(AOESearchResult result,	SearchKind kind) {
		ArrayList<Object> list = new ArrayList<Object>();

		for (AOESearchItem item : result.items) {
			if (kind == SearchKind.SearchKind_All) {

				if (item.type == WatchlistItemType.Location) {
					GeoItem gi = FRAData.getInstance().getItemByAoeID(item.url);
					if (gi != null)
						list.add(gi);
				} else if (item.type == WatchlistItemType.Flight) {
					// A flight is looked up in the arrivals first and only then in the departures.
					if (result.arrivals.getFlightByURL(item.url) != null) {
						list.add(result.arrivals.getFlightByURL(item.url));
					} else if (result.departures.getFlightByURL(item.url) != null) {
						list.add(result.departures.getFlightByURL(item.url));
					}
				} 
				else if (item.type == WatchlistItemType.Product){
					GeoItem gi = new GeoItem();
					gi.setKind(KindConsts.KindConsts_AOEProduct);
					gi.addProperty("KIND", KindConsts.KindConsts_AOEProduct);
					gi.addProperty("NAME", item.line1);
					
					// A missing second line becomes an empty SUBLINE rather than null.
					if (item.line2 == null){
						gi.addProperty("SUBLINE", "");
					}else{
						gi.addProperty("SUBLINE", item.line2);
					}
					
					gi.addProperty("URL", item.url);
					gi.addProperty("LOGO", item.imageURL);
					
					list.add(gi);
				}
				else {
					GeoItem gi = FRAData.getInstance().getItemByUID(item.url);
					if (gi != null)
						list.add(gi);
				}
			} else if (kind == SearchKind.SearchKind_Locations) {
				GeoItem gi = FRAData.getInstance().getItemByAoeID(item.url);
				if (gi != null)
					list.add(gi);
			}
		}

		return list;
	}

	private AOESearchResult searchOnline(String filter) {
		// With the UseLocalSearch debug setting on (it defaults to false), null is returned, which
		// makes run fall back to local data.
		if (DebugSettings.get(TabsActivity.getInstance(), DebugSettings.UseLocalSearch, false)) {
			return null;
		} else {
			AOESearchWebService ws = new AOESearchWebService();
			return ws.search(filter, searchId);
		}
	}
}
