/*
 * Builds slash-separated page paths that start with the language tag, cleans them up, URL-encodes
 * them and reports each one to SASCollector as a new page. The single instance is created lazily
 * by getInstance. That constructor is the only place the language tag is read, so every later path
 * uses the tag that was current at first use. setArea, writeTrackingPath, sendSearchString and
 * sendCustomTrackingPath follow the same steps: join the parts, collapse repeated slashes (search
 * strings skip this), drop one trailing slash, then encode through encodeString. setArea also
 * remembers the area, and getArea returns it.
 */
package com.calterix.android.fraapp.general;

import android.util.Log;

import com.calterix.android.fraapp.data.FRAStrings;
import com.calterix.android.fraapp.flights.FlightKind;
import com.calterix.android.fraapp.flights.FlightsFragment;
import com.calterix.android.fraapp.menu.MenuFragment;
import com.calterix.android.fraapp.tabs.TabsNavFragment;
import com.ralnoro.mkt.mobile.sdk.SASCollector;

import java.net.URLEncoder;
import java.util.ArrayList;

//!
//! Singleton class for tracking
//!
public class TrackingTools
{
    // Attributes
    private static TrackingTools instance;
    /**
     * Read from FRAStrings only in the constructor and never reassigned, so it stays fixed for the
     * life of the singleton.
     */
    private String languageTag    = "";
    private String area = "";
    public String module = "";
    public String detail = "";
    public String related = "";

    public boolean keepModule;
    public boolean keepDetail;
    public boolean keepRelated;

    //!
    //! Constructor
    //!
    private TrackingTools()
    {
        area = "";
        languageTag = "";
        module = "";
        detail = "";
        related = "";
        languageTag = FRAStrings.getLocalLCIDString("FRALCID");
        keepModule = false;
        keepDetail = false;
        keepRelated = false;
    }


    //!
    //! Create a instance
    //!
    public static TrackingTools getInstance()
    {
        // Not synchronized; the first caller creates the instance and every later call reuses it.
        if(instance == null) {
            instance = new TrackingTools();
        }
        return instance;
    }


    //!
    //! Will track an area for SAS
    //!
    public void setArea(final String m_area, final String m_module, final String m_detail)
    {
        // Only the area is stored; module and detail go into the sent path but are not written to
        // the public module and detail fields.
        area   = m_area;
        // Empty parts leave double slashes that the collapse step folds. For example, tag "en",
        // area "flights", module "" and detail "info" give "en/flights//info/", then
        // "en/flights/info/", and finally "en/flights/info".
        String trackingString = getInstance().languageTag + "/";
        trackingString       += m_area + "/";
        trackingString       += m_module + "/";
        trackingString       += m_detail + "/";

        // Delete multiple /
        trackingString = trackingString.replaceAll("/+","/");
        // Delete last /
        if(trackingString.endsWith("/"))
        {
            // Removes a single trailing slash; after the collapse there can be at most one.
            trackingString = trackingString.substring(0, trackingString.length() - 1);
        }
        // Add percent
        trackingString = encodeString(trackingString);

        LogSAS(trackingString);
        // Send tracking
        SASCollector.getInstance().newPage(trackingString);
    }


    //!
    //! Return the current setted area
    //!
    public String getArea()
    {
        return area;
    }

    //!
    //! Compose the tracking path
    //!
    public static String writeTrackingPath(ArrayList<TabsNavFragment> mNavItems, TabsNavFragment actualNavFragment, String overwriteFragTitle)
    {
        // This fragment must not sent anything (logo)
        if(actualNavFragment instanceof MenuFragment)
        {
            // Menu fragment: nothing is sent and the caller gets an empty string.
            return "";
        }

        String addText = "";
        if ((actualNavFragment != null) && (actualNavFragment instanceof FlightsFragment))
        {
            // The kind comes from the FlightsFragment singleton, not from actualNavFragment. If it
            // is none of the three kinds below, addText stays empty and only the language tag is
            // sent.
            final FlightKind flightKind = FlightsFragment.getInstance().getFlightKind();
            if(flightKind == FlightKind.Arrival)
            {
                addText             += "/" + FRAStrings.getLCIDString("FLIGHTS.TITLE");
                addText             += "/" + FRAStrings.getLCIDString("FLIGHTS.ARRIVALS");
            }
            else if(flightKind == FlightKind.Departure)
            {
                addText             += "/" + FRAStrings.getLCIDString("FLIGHTS.TITLE");
                addText             += "/" + FRAStrings.getLCIDString("FLIGHTS.DEPARTURES");
            }
            else if(flightKind == FlightKind.AllFlights)
            {
                addText             += "/" + FRAStrings.getLCIDString("FLIGHTS.TITLE");
                addText             += "/" + FRAStrings.getLCIDString("FLIGHTS.ALLFLIGHTS");
            }
        }
        else
        {
            // In this branch, a flights fragment in the list adds only its kind label, without the
            // flights title. Every other fragment adds its title when that title is not null. For
            // example, a fragment titled "Home" followed by a flights fragment in Departure mode
            // gives "/Home/" plus the departures label.
            if (mNavItems != null)
            {
                for (TabsNavFragment frag : mNavItems)
                {
                    if(frag instanceof FlightsFragment)
                    {
                        final FlightKind flightKind = FlightsFragment.getInstance().getFlightKind();
                        if(flightKind == FlightKind.Arrival)
                        {
                            addText             += "/" + FRAStrings.getLCIDString("FLIGHTS.ARRIVALS");
                        }
                        else if(flightKind == FlightKind.Departure)
                        {
                            addText             += "/" + FRAStrings.getLCIDString("FLIGHTS.DEPARTURES");
                        }
                        else if(flightKind == FlightKind.AllFlights)
                        {
                            addText             += "/" + FRAStrings.getLCIDString("FLIGHTS.ALLFLIGHTS");
                        }
                    }
                    else
                    {
                        if (frag.getTitle() != null)
                        {
                            addText += "/" + frag.getTitle();
                        }
                    }
                }
            }
        }

        // Calling getInstance here creates the singleton if this static method runs before any
        // other use.
        String trackingString = getInstance().languageTag + "/" + addText;

        // Delete multiple /
        trackingString = trackingString.replaceAll("/+","/");
        // Delete last /
        if(trackingString.endsWith("/"))
        {
            trackingString = trackingString.substring(0, trackingString.length() - 1);
        }
        // Add percent
        trackingString = encodeString(trackingString);


        LogSAS(trackingString);
        // Send tracking
        SASCollector.getInstance().newPage(trackingString);

        // The path is only sent, never returned; callers always receive an empty string.
        return "";
    }



    private static String encodeString(String s)
    {
        // A null input maps to an empty string.
        if(s == null){ return ""; }
        try
        {
            // Spaces become underscores first, so they are not sent as "+". URLEncoder also
            // encodes each slash, so "en/flights" is sent as "en%2Fflights".
            return URLEncoder.encode(s.replace(" ","_"), "UTF-8");
        }
        catch(Exception e)
        {
            // On failure the error is logged and an empty string is returned, and the callers
            // still send that empty string as the page name.
            LogSAS("encoding failed");
            Log.e("log_fra",e.getLocalizedMessage());
            e.printStackTrace();
        }
        return "";
    }

    private static void LogSAS(String msg)
    {
    }


    //!
    //! Send a search string to tracking
    //!
    public void sendSearchString(final String search)
    {
        // Unlike the other senders, repeated slashes are not collapsed here, so a search term
        // containing "//" keeps them.
        String searchString = getInstance().languageTag + "/";
        searchString       += FRAStrings.getLCIDString("SEARCH.TITLE") + "/";
        searchString       += search;
        // Delete last /
        if(searchString.endsWith("/"))
        {
            // With an empty search term, the trailing slash is trimmed and the path ends at the
            // search title, e.g. "en/Search".
            searchString = searchString.substring(0, searchString.length() - 1);
        }

        // Encode string
        searchString = encodeString(searchString);

        LogSAS(searchString);
        // Send tracking
        SASCollector.getInstance().newPage(searchString);
    }

    //!
    //! Send a custom tracking path to tracking
    //!
    public void sendCustomTrackingPath(final String path)
    {
        // The path may start with its own slash; the collapse step merges it with the slash that
        // follows the tag.
        String trackingString = getInstance().languageTag + "/";
        trackingString       += path;

        // Delete multiple /
        trackingString = trackingString.replaceAll("/+","/");
        // Delete last /
        if(trackingString.endsWith("/"))
        {
            trackingString = trackingString.substring(0, trackingString.length() - 1);
        }
        // Add percent
        trackingString = encodeString(trackingString);

        LogSAS(trackingString);
        // Send tracking
        SASCollector.getInstance().newPage(trackingString);
    }
}
