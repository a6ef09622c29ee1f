/*
 * Links on-screen objects to watchlist entries. getWatchlistUrl and getWatchlistType derive the
 * URL and type under which a Flight, FlightPlanItem or GeoItem is stored, and isWatchlistItemValid
 * checks a stored entry against data already loaded. Validation reads the Watchlist singleton's
 * current result for flights and the FRAData singleton for other items, so both must be loaded
 * before it can return true.
 */
package com.calterix.android.fraapp.watchlist;

import com.calterix.android.fraapp.allflights.FlightPlanItem;
import com.calterix.android.fraapp.data.FRAData;
import com.calterix.android.fraapp.data.KindConsts;
import com.calterix.android.fraapp.flights.Flight;
import com.calterix.android.geoitems.GeoItem;

public class WatchlistTool {
	
	/**
	 * Returns an empty string for any object not handled below, including null.
	 */
	public static String getWatchlistUrl(Object itemInView) {
		String sUrl = "";

		if(itemInView instanceof Flight) {
			Flight f 	= (Flight) itemInView;
			sUrl 	 	= "/content/airport-site/[LCID]/reisende/passagiere.flight.suffix.html/[SUFFIX]";
			// The suffix is filled in before the language code, which is always "de" here; a
			// suffix "abc" gives
			// "/content/airport-site/de/reisende/passagiere.flight.suffix.html/abc".
			sUrl 		= sUrl.replace("[SUFFIX]", f.getURLSuffix());
			sUrl 		= sUrl.replace("[LCID]", "de");
		} else if(itemInView instanceof GeoItem) {
			GeoItem itm = (GeoItem) itemInView;

			String kind = itm.getProperty("KIND");
			String path = itm.getProperty("CONTENTPATH");

			// Locations are keyed by their ID property, which isWatchlistItemValid looks up with
			// getItemByAoeID; other kinds use the content path, matched by getItemByContentPath.
			if(kind.equals(KindConsts.KindConsts_Location)) {
				sUrl = itm.getProperty("ID");
			} else if(path == null || path.length() == 0){
				sUrl = "";
			} else {
				sUrl = path;
			}

		} else if(itemInView instanceof WatchlistItem) {
			WatchlistItem item = (WatchlistItem) itemInView;

			// A stored entry already carries its URL, so it is passed back as is.
			sUrl = item.url;

		} else if(itemInView instanceof FlightPlanItem) {
			FlightPlanItem f	= (FlightPlanItem) itemInView;
			// Same template as for Flight, so both flight objects map to the same URL form.
			sUrl 			 	= "/content/airport-site/[LCID]/reisende/passagiere.flight.suffix.html/[SUFFIX]";
			sUrl 	 = sUrl.replace("[SUFFIX]", f.getURLSuffix());
			sUrl 	 = sUrl.replace("[LCID]", "de");
		}

		return sUrl;
	}


	/**
	 * Returns Undef for unhandled objects, including WatchlistItem and null.
	 */
	public static WatchlistItemType getWatchlistType(Object itemInView) {
		if(itemInView instanceof Flight) {
			return WatchlistItemType.Flight;
		} else if(itemInView instanceof GeoItem) {
			GeoItem itm = (GeoItem) itemInView;

			String kind = itm.getProperty("KIND");

			// Each KIND constant maps to one type; Travel, Room and Brand are never returned here.
			if(kind.equals(KindConsts.KindConsts_IKArticle))  	 	return WatchlistItemType.Article;
			if(kind.equals(KindConsts.KindConsts_IKContact))  	 	return WatchlistItemType.Contact;
			if(kind.equals(KindConsts.KindConsts_IKAirport))  	 	return WatchlistItemType.Airport;
			if(kind.equals(KindConsts.KindConsts_IKGlossary))  	 	return WatchlistItemType.Glossary;
			if(kind.equals(KindConsts.KindConsts_Location))  	 	return WatchlistItemType.Location;
			if(kind.equals(KindConsts.KindConsts_IKService))  	 	return WatchlistItemType.Service;
			if(kind.equals(KindConsts.KindConsts_IKAircraft))  	 	return WatchlistItemType.Aircraft;
			if(kind.equals(KindConsts.KindConsts_IKInformation))	return WatchlistItemType.Information;
			if(kind.equals(KindConsts.KindConsts_IKAirline))  	 	return WatchlistItemType.Airline;
			if(kind.equals(KindConsts.KindConsts_IKParking))  	 	return WatchlistItemType.Parking;

			return WatchlistItemType.Undef;

		} else if(itemInView instanceof FlightPlanItem) {
			return WatchlistItemType.Flight;
		}

		return WatchlistItemType.Undef;
	}
	
	/**
	 * Returns false for blacklisted types before any lookup, and for types with no branch below,
	 * such as Travel, Room, Brand and Undef.
	 */
	public static boolean isWatchlistItemValid(WatchlistItem item) {
		WatchlistResult result 	= Watchlist.getInstance().current;
		boolean valid 			= false;
		String url 				= item.url;
		
		if(typeOnBlacklist(item.type)) return false;
		
		// A flight entry is valid when its URL matches a flight in any of the four lists of the
		// current watchlist.
		if(item.type == WatchlistItemType.Flight) {
			// Any of the four flight results of the current watchlist may be null. A null one is
			// skipped.
			if(result.arrivals != null && result.arrivals.getFlightByURL(url) != null) 				valid = true;
			if(result.departures != null && result.departures.getFlightByURL(url) != null) 			valid = true;
			if(result.flightPlanArrivals != null && result.flightPlanArrivals.getFlightByURL(url) != null) 	valid = true;
			if(result.flightPlanDepartures != null && result.flightPlanDepartures.getFlightByURL(url) != null) 	valid = true;
		} else if(item.type == WatchlistItemType.Location) {
			// Location entries store an ID, not a content path.
			if(FRAData.getInstance().getItemByAoeID(url) != null) valid = true;
				
		} else if(item.type == WatchlistItemType.Service 		||
				  item.type == WatchlistItemType.Aircraft 		||
				  item.type == WatchlistItemType.Glossary 		||
				  item.type == WatchlistItemType.Information 	||
				  item.type == WatchlistItemType.Airline 		||
				  item.type == WatchlistItemType.Airport 		||
				  item.type == WatchlistItemType.Article 		||
				  item.type == WatchlistItemType.Parking 		||
				  item.type == WatchlistItemType.Contact) {
			
			// Of the listed types only Aircraft, Article, Parking and Contact reach this lookup,
			// since the others already returned false at the blacklist check.
			if(FRAData.getInstance().getItemByContentPath(url) != null) valid = true;			

		} 
		
		return valid;
	}
	
	/**
	 * Every type listed here is reported invalid by isWatchlistItemValid whatever its URL.
	 */
	private static boolean typeOnBlacklist(WatchlistItemType type) {
		
		return (type == WatchlistItemType.Service 		||
				type == WatchlistItemType.Glossary 		||
				type == WatchlistItemType.Information 	||
				type == WatchlistItemType.Airline 		||
				type == WatchlistItemType.Airport);
	}
}
