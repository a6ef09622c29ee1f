/*
 * Matches a text filter against in-memory flights and geo items and returns the hits as one mixed
 * list. search collects departures and arrivals through searchInFlights, but only for
 * SearchKind_All. It then adds the geo items that createSearchableItems pulls from the FRAData
 * singleton for the given kind. Both paths split the filter on spaces and keep an item only when
 * every part is a substring of one lowercased field, checked by includesFilter and
 * includesSingleFilter. The flight lists sit in public fields that other code fills, and a null
 * list is skipped.
 */
package com.calterix.android.fraapp.search;

import com.calterix.android.fraapp.data.FRAData;
import com.calterix.android.fraapp.flights.Flight;
import com.calterix.android.fraapp.flights.FlightsResult;
import com.calterix.android.geoitems.GeoItem;

import java.util.ArrayList;
import java.util.Collection;

public class SearchLocalData {
    /**
     * Created when the class loads; getInstance always returns this same object, so its flight
     * fields are shared by every caller of getInstance.
     */
    private static SearchLocalData instance = new SearchLocalData();

    public ArrayList<GeoItem> pois = null;
    /**
     * Set from outside; while null, flights of that direction are left out of the search.
     */
    public FlightsResult arrivals = null;
    public FlightsResult departures = null;

    public SearchLocalData() {
    }

    // ----------------------------------------------------------------------------------
    // region Business
    // ----------------------------------------------------------------------------------

    public static SearchLocalData getInstance() {
        return instance;
    }

    // endregion

    // ----------------------------------------------------------------------------------
    // region Search
    // ----------------------------------------------------------------------------------

    public ArrayList<Object> search(SearchKind kind, String filter) {
        // Flights come first, departures before arrivals, then geo items in the order
        // createSearchableItems collects them; no sorting happens here.
        ArrayList<Object> result = new ArrayList<>();

        // Flights
        if(kind == SearchKind.SearchKind_All) {
            if(departures != null)
                result.addAll(searchInFlights(departures, filter.toLowerCase()));
            if(arrivals != null)
                result.addAll(searchInFlights(arrivals, filter.toLowerCase()));
        }

        // GeoItems
        ArrayList<Object> searchLocations = createSearchableItems(kind);
        for (Object location : searchLocations) {
            // Every element of the collected lists is cast to GeoItem, so the FRAData lists must
            // hold only GeoItems.
            GeoItem item = (GeoItem) location;

            // The filter must be non-null, since it is measured and lowercased here. An empty
            // filter keeps every item, and so does a filter of only spaces, because its split
            // parts are all empty and get skipped.
            if(filter.length() == 0 || fullfillsFilter(item.getProperty("NAME"), filter.toLowerCase()))
                result.add(location);
        }

        return result;
    }

    /**
     * Matches against the item's NAME. For example, "term 1" becomes the parts "term" and "1", and
     * a name passes only if its lowercase form contains both. A null name fails in
     * includesSingleFilter.
     */
    private boolean fullfillsFilter(String sourceString, String filter) {
        if(filter == null || filter.length() == 0) return true;

        // split filter into subfilters -> all must match
        String[] subfilters = new String[1];
        // Doubled spaces leave empty parts after the split; includesFilter skips them.
        if(filter.contains(" "))
            subfilters = filter.split(" ");
        else
            subfilters[0] = filter;

        if(includesFilter(sourceString, subfilters))
            return true;

        return false;
    }

    /**
     * Builds a fresh list on each call, so the caller's list is separate from FRAData's own lists.
     * Kinds not handled below give an empty list.
     */
    private ArrayList<Object> createSearchableItems(SearchKind kind) {
        ArrayList<Object> searchLocations = new ArrayList<>();
        FRAData data = FRAData.getInstance();

        // SearchKind_All merges the nine lists in this fixed order; Airports and Airlines use the
        // flight-plan lists instead.
        if(kind == SearchKind.SearchKind_All) {
            searchLocations.addAll(data.ikAirports);
            searchLocations.addAll(data.ikAircrafts);
            searchLocations.addAll(data.ikAirlines);
            searchLocations.addAll(data.ikServices);
            searchLocations.addAll(data.ikInformation);
            searchLocations.addAll(data.ikGlossaries);
            searchLocations.addAll(data.ikArticles);
            searchLocations.addAll(data.ikContacts);
            searchLocations.addAll(data.locations);
        } else if(kind == SearchKind.SearchKind_Locations)
            searchLocations.addAll(data.locations);
        else if(kind == SearchKind.Airports)
            searchLocations.addAll(data.flightPlanAirports);
        else if(kind == SearchKind.Airlines)
            searchLocations.addAll(data.flightPlanAirlines);

        return searchLocations;
    }

    // endregion

    // ----------------------------------------------------------------------------------
    // region Flights
    // ----------------------------------------------------------------------------------

    public Collection<? extends Object> searchInFlights(FlightsResult flightsResult, String filter) {
        // Unlike search, this does not lowercase the filter; the source strings are lowercased
        // before comparing, so an uppercase filter never matches.
        ArrayList<Object> result = new ArrayList<>();

        // A null result or a null flight list gives an empty list.
        if(flightsResult == null || flightsResult.flights == null) return result;

        for(Flight f : flightsResult.flights) {
            if(fullfillsFilter(f, filter))
                result.add(f);
        }

        return result;
    }

    /**
     * A flight passes when any single field holds every filter part; parts are never spread across
     * fields, so "lh gate" fails unless one field contains both.
     */
    private boolean fullfillsFilter(Flight flight, String filter) {
        if(filter == null || filter.length() == 0) return true;

        // split filter into subfilters -> all must match
        String[] subfilters = new String[1];
        if(filter.contains(" "))
            subfilters = filter.split(" ");
        else
            subfilters[0] = filter;

        // Gate and terminal are built with and without a space: for sre "A12", the filter
        // "gatea12" matches the first form. sre and tml must be non-null, since their length is
        // read.
        if(flight.sre.length() != 0) {
            if(includesFilter("GATE" + flight.sre, subfilters))
                return true;
            if(includesFilter("GATE " + flight.sre, subfilters))
                return true;
        }
        if(flight.tml.length() != 0) {
            if(includesFilter("TERMINAL" + flight.tml, subfilters))
                return true;
            if(includesFilter("TERMINAL " + flight.tml, subfilters))
                return true;
        }
        if(flight.airline != null && includesFilter(flight.airline.getProperty("NAME"), subfilters))
            return true;
        if(includesFilter(flight.fln, subfilters))
            return true;
        if(includesFilter(flight.rou, subfilters))
            return true;
        if(includesFilter(flight.roun, subfilters))
            return true;
        if(includesFilter(flight.getFlnWithoutSpacing(), subfilters))
            return true;
        if(includesFilter(flight.getFlnWithoutLeadingZero(), subfilters))
            return true;

        // Codeshares are checked against the whole filter, not its parts, once as stored and once
        // with spaces removed, so "LH 1234" also matches "lh1234". cs_list must be non-null.
        for(String cs : flight.cs_list) {
            if(includesSingleFilter(cs, filter))
                return true;
            if(includesSingleFilter(cs.replaceAll(" ", ""), filter))
                return true;
        }

        return false;
    }

    // endregion

    // ----------------------------------------------------------------------------------
    // region private
    // ----------------------------------------------------------------------------------

    private boolean includesFilter(String s, String[] filters) {
        // Acts as an AND over the parts: the first part missing from s fails the test, and empty
        // parts are skipped, so an array of only empty parts passes any s.
        for(String filter : filters) {
            if(filter.length() == 0) continue;
            boolean bRet = includesSingleFilter(s, filter);
            if(!bRet) return false;
        }

        return true;
    }

    /**
     * Only s is lowercased, so f must already be lowercase. Any exception, such as one from a null
     * s, is swallowed and counts as no match.
     */
    private boolean includesSingleFilter(String s, String f) {
        try {
            s = s.toLowerCase();

            if(s.contains(f))
                return true;

        } catch (Exception e) { }

        return false;
    }

    // endregion
}
