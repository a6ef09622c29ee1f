/*
 * Opens the screen for an item picked in a menu, article or list. execute accepts a command
 * string, a GeoItem, a list whose first element is a GeoItem, or a Flight. Strings and menu-type
 * geo items are routed by their ID through createBuildInActivity, and other geo items are routed
 * by their KIND property. Most targets are shown by switching a tab or pushing a TabsNavFragment
 * onto TabsActivity. Targets that are separate activities come back as an Activity instance, whose
 * class is used to build an Intent. The static fields geo, extra, obj and activity carry state
 * between the two methods and into that Intent, and three of them are cleared once it is started.
 */
package com.calterix.android.fraapp.general;

import android.app.Activity;
import android.content.Intent;

import com.calterix.android.fraapp.airlines.IKAirlineDetailsFragment;
import com.calterix.android.fraapp.airlines.IKAirlinesFragment;
import com.calterix.android.fraapp.airports.IKAirportDetailsActivity;
import com.calterix.android.fraapp.contacts.ContactDetailsFragment;
import com.calterix.android.fraapp.data.FRAData;
import com.calterix.android.fraapp.data.FRAStrings;
import com.calterix.android.fraapp.data.KindConsts;
import com.calterix.android.fraapp.debug.DebugActivity;
import com.calterix.android.fraapp.debug.DebugPositionActivity;
import com.calterix.android.fraapp.feedback.FeedbackFragment;
import com.calterix.android.fraapp.flights.Flight;
import com.calterix.android.fraapp.flights.FlightDetailsFragment;
import com.calterix.android.fraapp.flights.FlightsFragment;
import com.calterix.android.fraapp.glossary.GlossaryDetailsActivity;
import com.calterix.android.fraapp.home.WebViewFragment;
import com.calterix.android.fraapp.infoclasses.ICTestActivity;
import com.calterix.android.fraapp.information.IKInformationDetailsFragment;
import com.calterix.android.fraapp.map.MapTools;
import com.calterix.android.fraapp.more.HotlinesActivity;
import com.calterix.android.fraapp.more.SettingsFragment;
import com.calterix.android.fraapp.more.SocialActivity;
import com.calterix.android.fraapp.myfra.LoyalityFragment;
import com.calterix.android.fraapp.myfra.MyAccountFragment;
import com.calterix.android.fraapp.more.UpdateActivity;
import com.calterix.android.fraapp.news.NewsDetailsFragment;
import com.calterix.android.fraapp.parken.IKParkenDetailsFragment;
import com.calterix.android.fraapp.parkingassistent.ParkAssistentActivity;
import com.calterix.android.fraapp.pois.POIAroundMeActivity;
import com.calterix.android.fraapp.pois.POICollectionFragment;
import com.calterix.android.fraapp.pois.POIDetailsFragment;
import com.calterix.android.fraapp.route_v2.data.RouteTools;
import com.calterix.android.fraapp.scanner.ScannerActivity;
import com.calterix.android.fraapp.search.FulltextSearchActivity;
import com.calterix.android.fraapp.services.IKServiceDetailsFragment;
import com.calterix.android.fraapp.taxrefund.TaxRefundActivity;
import com.calterix.android.fraapp.tabs.TabID;
import com.calterix.android.fraapp.tabs.TabsActivity;
import com.calterix.android.fraapp.tabs.TabsNavFragment;
import com.calterix.android.fraapp.teasers.TeaserModuleFragment;
import com.calterix.android.fraapp.travelinfo.TravelDetailsFragment;
import com.calterix.android.fraapp.waitingtimes.WaitingTimesFragment;
import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.geoitems.GeoPosItem;

import java.util.ArrayList;

/**
 * OpenExecuter is class to open all possible "stupid" items which can be used in menuitems, news articles, etc.
 *
 */
public class OpenExecuter
{
    /**
     * Geo item of the current call; if an activity is started, it is passed as the "GEOITEM"
     * extra. Several branches replace it with a new item that holds only selected properties of
     * the original.
     */
    private static GeoItem geo;
    /**
     * When non-null, this is added to the Intent as the "FLIGHTKIND" extra; createBuildInActivity
     * resets it to null before matching a command.
     */
    private static String extra;
    /**
     * When non-null, the flight passed to execute is added as the "FLIGHT" extra; it is reset to
     * null after each started activity.
     */
    private static Object obj;
    /**
     * Instance of the activity to start; only its class is used to build the Intent, and it is set
     * back to null once that Intent is sent. It is package-private, so other classes in this
     * package can read or set it between calls.
     */
    static Activity activity;



    /**
     * Command IDs that createBuildInActivity compares with equals against a string command or a
     * menu item's ID property, so a match must be exact, including case. The fields are public and
     * not final, so reassigning one changes which ID opens that screen.
     */
    public static String CommandID_AroundMe = "AROUNDME";
    public static String CommandID_Webshop = "WEBSHOP";
    public static String CommandID_News = "NEWS";
    public static String CommandID_Map = "MAP";
    public static String CommandID_Route = "NAVIGATION";
    public static String CommandID_Search = "SEARCH";
    public static String CommandID_Scanner = "SCANNER";
    public static String CommandID_Social = "SOCIAL";
    public static String CommandID_Login = "LOGIN";
    public static String CommandID_Settings = "SETTINGS";
    public static String CommandID_Imprint = "IMPRINT";
    public static String CommandID_ServiceWebshop = "SERVICEWEBSHOP";
    public static String CommandID_FeedbackApp = "FEEDBACK-APP";
    public static String CommandID_RateApp = "RATE-APP";
    public static String CommandID_Shoppinglist = "SHOPPINGCARD";
    public static String CommandID_Departures = "DEPARTURES";
    public static String CommandID_Arrivals = "ARRIVALS";
    public static String CommandID_Flights = "FLIGHTS";
    public static String CommandID_Favourites = "FAVORITES";
    public static String CommandID_Disclaimer = "DISCLAIMER";
    public static String CommandID_IKTravelInfo = "TRAVELINFO";
    public static String CommandID_IKPassengerInfo= "PASSENGERINFO";
    public static String CommandID_WaitingTimes= "WATINGTIMES";
    public static String CommandID_Hotlines = "HOTLINES";
    public static String CommandID_Debug = "DEBUG";
    public static String CommandID_Update = "UPDATE";
    public static String CommandID_IKTest = "IKTEST";
    public static String CommandID_ParkAssistent = "PARKING-ASSISTENT";
    public static String CommandID_SignIn = "SIGNIN";
    public static String CommandID_MyAccount = "PERSONALSETTINGS";
    public static String CommandID_DebugPosition = "DEBUG_POSITION";
    public static String CommandID_TaxRefund = "TAX-REFUND";
    public static String CommandID_Privacy = "PRIVACY";
    public static String CommandID_Loyality = "LOYALITY";
    public static String CommandID_Membercard = "MEMBERCARD";


    /**
     * Opens the target for o; null returns at once, and objects of any other type skip every
     * branch and reach only the final activity check. fromMenuItem is handed on unchanged to
     * createBuildInActivity.
     */
    public static void execute(Object o, boolean fromMenuItem)
    {
        if(o == null)
            return;

        if(o instanceof String)
        {
            // A string command carries no geo item, so geo from an earlier call is cleared before
            // the command runs; createBuildInActivity may still set geo for some commands.
            geo = null;
            activity = createBuildInActivity((String)o, null, fromMenuItem);
        }
        else if(o instanceof GeoPosItem || o instanceof ArrayList || o instanceof GeoItem)
        {
            GeoItem g;
            // A list stands for its first element, so the list must be non-empty and start with a
            // GeoItem, or get(0) or the cast throws.
            if(o instanceof ArrayList)
            {
                g = (GeoItem)((ArrayList)o).get(0);
            }
            else
            {
                g = (GeoItem)o;
            }

            geo = g;

            // A non-empty MODULE property is copied into the tracker with keepModule set, so the
            // screen opened next is tracked under that module.
            if(!geo.getProperty("MODULE").equals(""))
            {
                TrackingTools.getInstance().keepModule = true;
                TrackingTools.getInstance().module = geo.getProperty("MODULE");
            }

            String kind = g.getProperty("KIND");
            // Menu items, airport guide items and favourite buttons are treated as commands: their
            // ID picks the target, and the item itself is passed along so Imprint, Privacy and
            // Disclaimer can read its properties. geo still holds this item, so it also travels as
            // the GEOITEM extra if the command starts an activity.
            if( kind.equals("MENUITEM") || kind.equals("AIRPORTGUIDEITEM") || kind.equals("FAVBUTTON"))
            {

                activity = createBuildInActivity(g.getProperty("ID"), g, fromMenuItem);

            }
            else if(kind.equals(KindConsts.KindConsts_IKArticle))
            {
                // Articles open as a news detail fragment on the navigation stack of TabsActivity;
                // no Intent is built because activity is not set.
                TabsNavFragment newsView = NewsDetailsFragment.newInstance(geo);

                TabsActivity.getInstance().pushNavFragment(newsView);

            }
            else if(kind.equals(KindConsts.KindConsts_IKGlossary))
            {
                // Glossary items start an activity instead of pushing a fragment; geo stays set,
                // so the item reaches that activity as the GEOITEM extra.
                activity = new GlossaryDetailsActivity();
            }
            else if(kind.equals(KindConsts.KindConsts_IKAppConfig))
            {
                TabsNavFragment teaserView = TeaserModuleFragment.newInstance(geo);
                TabsActivity.getInstance().pushNavFragment(teaserView);
            }
            else if(kind.equals(KindConsts.KindConsts_IKAirport))
            {
                // Airports also open as their own activity, with the whole item passed through geo
                // as the GEOITEM extra.
                activity = new IKAirportDetailsActivity();
            }
            else if(kind.equals(KindConsts.KindConsts_AOELINK))
            {
                // Only URL and NAME are copied into a fresh item, so the opened view sees none of
                // the original item's other properties.
                geo = new GeoItem();
                geo.addProperty("URL", g.getProperty("URL"));
                geo.addProperty("NAME", g.getProperty("NAME"));

                String urlToOpen = geo.getProperty("URL");
                if(urlToOpen.contains("fraapp://"))
                {
                    TabsActivity.getInstance().handleDeeplink(urlToOpen, "");
                }
                else
                {
                    TabsNavFragment aoeWebviewView = WebViewFragment.newInstance(geo);

                    TabsActivity.getInstance().pushNavFragment(aoeWebviewView);
                }
            }
            else if(kind.equals(KindConsts.KindConsts_TeaserV2))
            {
                String area = TrackingTools.getInstance().getArea();
                // The tracked path is the current area, then "/C_", then the teaser name; for area
                // "Home" and NAME "Offers" it becomes "Home/C_Offers". The path is sent before the
                // web view is pushed, which receives the full teaser item.
                TrackingTools.getInstance().sendCustomTrackingPath(area + "/C_" + geo.getProperty("NAME"));

                //Load webview
                TabsNavFragment webView = WebViewFragment.newInstance(geo);
                TabsActivity.getInstance().pushNavFragment(webView);

            }
            else if(kind.equals(KindConsts.KindConsts_AOEProduct))
            {
                // Products get the same reduced URL and NAME copy as links, but with no deep-link
                // check, so they always open in a web view.
                geo = new GeoItem();
                geo.addProperty("URL", g.getProperty("URL"));
                geo.addProperty("NAME", g.getProperty("NAME"));

                TabsNavFragment aoeWebviewView = WebViewFragment.newInstance(geo);

                TabsActivity.getInstance().pushNavFragment(aoeWebviewView);
            }
            else if(kind.equals(KindConsts.KindConsts_PlainUrl))
            {
                // Plain URLs are handled exactly like products: a reduced copy holding URL and
                // NAME is opened in a web view.
                geo = new GeoItem();
                geo.addProperty("URL", g.getProperty("URL"));
                geo.addProperty("NAME", g.getProperty("NAME"));

                TabsNavFragment aoeWebviewView = WebViewFragment.newInstance(geo);
                TabsActivity.getInstance().pushNavFragment(aoeWebviewView);
            }
            else if(kind.equals(KindConsts.KindConsts_Location))
            {
                // Location items open in the POI detail view with the complete item, not a reduced
                // copy.
                TabsNavFragment aoeWebviewView = POIDetailsFragment.newInstance(geo);
                TabsActivity.getInstance().pushNavFragment(aoeWebviewView);
            }
            else if(kind.equals(KindConsts.KindConsts_IKAirline))
            {
                // Both the module and the detail tracking state are kept before the airline
                // details are pushed.
                TrackingTools.getInstance().keepModule = true;
                TrackingTools.getInstance().keepDetail = true;
                TabsNavFragment view = IKAirlineDetailsFragment.newInstance(geo);
                TabsActivity.getInstance().pushNavFragment(view);
            }
            else if(kind.equals(KindConsts.KindConsts_IKAircraft))
            {
                // Nothing is opened for aircraft items
            }
            else if(kind.equals(KindConsts.KindConsts_IKService))
            {
                TabsNavFragment view = IKServiceDetailsFragment.newInstance(geo);
                TabsActivity.getInstance().pushNavFragment(view);
            }
            else if(kind.equals(KindConsts.KindConsts_IKInformation))
            {
                TabsNavFragment view = IKInformationDetailsFragment.newInstance(geo);
                TabsActivity.getInstance().pushNavFragment(view);
            }
            else if(kind.equals(KindConsts.KindConsts_IKGlossary))
            {
                activity = new GlossaryDetailsActivity();
                TrackingTools.getInstance().keepModule = true;
            }
            else if(kind.equals(KindConsts.KindConsts_IKContact))
            {
                TabsNavFragment view = ContactDetailsFragment.newInstance(geo);
                TabsActivity.getInstance().pushNavFragment(view);
            }
            else if(kind.equals(KindConsts.KindConsts_IKParking))
            {
                TabsNavFragment view = IKParkenDetailsFragment.newInstance(geo);

                TabsActivity.getInstance().pushNavFragment(view);
            }
            else if(kind.equals(KindConsts.KindConsts_IKTravelInfo))
            {
                // The boolean picks the travel info view (true) or the passenger info view (false)
                // of the same fragment. Unlike the TRAVELINFO and PASSENGERINFO commands, no check
                // for loaded data is made here.
                TabsNavFragment frag = TravelDetailsFragment.newInstance(true);
                TabsActivity.getInstance().pushNavFragment(frag);
            }
            else if(kind.equals(KindConsts.KindConsts_IKPassengerinfo))
            {
                TabsNavFragment frag = TravelDetailsFragment.newInstance(false);
                TabsActivity.getInstance().pushNavFragment(frag);
            }
        }
        else if(o instanceof Flight)
        {
            // Flights are not geo items and open their detail fragment directly, with the tracker
            // module kept.
            TrackingTools.getInstance().keepModule = true;
            TabsNavFragment frag = FlightDetailsFragment.newInstance((Flight)o);
            TabsActivity.getInstance().pushNavFragment(frag);
        }

        // activity is non-null here only if createBuildInActivity returned an instance or a geo
        // kind set one. The Intent uses TabsActivity as its context and the activity's class as
        // its target.
        if(activity != null)
        {
            //Start new activity
            Intent intent = new Intent(TabsActivity.getInstance(), activity.getClass() );

            if(extra != null)
                intent.putExtra("FLIGHTKIND", extra);

            if(obj != null)
                intent.putExtra("FLIGHT", (Flight)o);

            if(geo != null)
                intent.putExtra("GEOITEM", geo);

            // The shared fields are reset before startActivity, so the next call starts with no
            // geo, flight or activity; extra is reset instead at the start of
            // createBuildInActivity.
            obj = null;
            geo = null;
            activity = null;

            TabsActivity.getInstance().startActivity(intent);
        }
    }

    /**
     * Compares id with the command IDs and a few literal IDs, and opens the matching target.
     * Commands that need their own activity return a new instance of it, which execute turns into
     * an Intent. Every other command does its navigation here (tab switch, fragment push, map or
     * route modal) and returns null, as does an ID that matches nothing. geoItem is null when the
     * command came from a plain string.
     */
    private static Activity createBuildInActivity(String id, GeoItem geoItem, boolean fromMenuItem)
    {
        Activity a = null;
        // Cleared before matching so that no FLIGHTKIND value from an earlier command reaches the
        // next Intent.
        extra = null;

        if(id.equals(CommandID_AroundMe))
        {
            a = new POIAroundMeActivity();
        }
        else if (id.equals(CommandID_Debug))
        {
            a = new DebugActivity();
        }
        else if (id.equals(CommandID_DebugPosition))
        {
            a = new DebugPositionActivity();
        }
        else if(id.equals(CommandID_Departures))
        {
            // The flights tab is shown first, and only then is the FlightsFragment singleton
            // switched to departures; Arrivals follows the same order.
            TabsActivity.getInstance().showTab(TabID.Flights, true);

            FlightsFragment.getInstance().switchToDepartues();

        }
        else if(id.equals(CommandID_Arrivals))
        {
            TabsActivity.getInstance().showTab(TabID.Flights, true);

            FlightsFragment.getInstance().switchToArrivals();
        }
        else if(id.equals(CommandID_Flights))
        {
            TabsActivity.getInstance().showTab(TabID.Flights, true);
        }
        else if(id.equals(CommandID_IKTravelInfo))
        {
            // Travel info opens only when FRAData exists and holds at least one travel info entry;
            // otherwise nothing is shown and null is returned.
            FRAData fraData = FRAData.getInstance();
            if(fraData != null)
            {
                if(fraData.ikTravelInfo == null || fraData.ikTravelInfo.size() == 0)
                {
                }
                else
                {
                    TabsNavFragment frag = TravelDetailsFragment.newInstance(true);
                    TabsActivity.getInstance().pushNavFragment(frag);
                }
            }
        }
        else if(id.equals(CommandID_IKPassengerInfo))
        {
            // Same rule for passenger info: no FRAData instance, or a null or empty list, opens
            // nothing.
            FRAData fraData = FRAData.getInstance();
            if(fraData != null)
            {
                if(fraData.ikPassengerInfo == null || fraData.ikPassengerInfo.size() == 0)
                {
                }
                else
                {
                    TabsNavFragment frag = TravelDetailsFragment.newInstance(false);
                    TabsActivity.getInstance().pushNavFragment(frag);
                }
            }
        }
        else if(id.equals(CommandID_FeedbackApp))
        {
            TabsNavFragment view = FeedbackFragment.newInstance();
            TabsActivity.getInstance().pushNavFragment(view);
        }
        else if(id.equals(CommandID_Flights))
        {
        }
        else if(id.equals(CommandID_Settings))
        {
            TabsNavFragment settingsView = SettingsFragment.newInstance();
            TabsActivity.getInstance().pushNavFragment(settingsView);
        }
        else if(id.equals(CommandID_Update))
        {
            a = new UpdateActivity();
        }
        else if(id.equals(CommandID_Map))
        {
            MapTools.showMap("");
        }
        else if(id.equals(CommandID_Route))
        {
            RouteTools.showRouteModal(null);
        }
        else if(id.equals(CommandID_Imprint))
        {
            // Imprint shows the menu item itself in a web view, so the page details come from
            // geoItem; Privacy uses the same pattern.
            TabsNavFragment imprintView = WebViewFragment.newInstance(geoItem);
            TabsActivity.getInstance().pushNavFragment(imprintView);
        }
        else if(id.equals(CommandID_WaitingTimes))
        {
            // Waiting times is tracked under its localized title, which is set before the fragment
            // is pushed.
            TrackingTools.getInstance().keepModule = true;
            TrackingTools.getInstance().module = FRAStrings.getLCIDString("WAITINGTIMES.TITLE");

            TabsNavFragment waitingView = WaitingTimesFragment.newInstance();
            TabsActivity.getInstance().pushNavFragment(waitingView);
        }
        else if(id.equals(CommandID_Scanner))
        {
            // The scanner's tracking module is set here, before execute starts the returned
            // activity.
            TrackingTools.getInstance().keepModule = true;
            TrackingTools.getInstance().module = FRAStrings.getLCIDString("SCANNER.TITLE");

            a = new ScannerActivity();
        }
        else if(id.equals(CommandID_Search))
        {
            a = new FulltextSearchActivity();
        }
        else if(id.equals("SIGNIN") )
        {
        }
        else if(id.equals(CommandID_Webshop))
        {
            TabsActivity.getInstance().showTab(TabID.Shop, true);
        }
        else if(id.equals(CommandID_Favourites))
        {
            TabsActivity.getInstance().showTab(TabID.Watchlist, true);
        }
        else if(id.equals(CommandID_Shoppinglist))
        {
        }
        else if(id.equals(CommandID_ServiceWebshop))
        {
            // Unlike Imprint, the service webshop page is built from localized URL and title
            // strings rather than from the menu item.
            geo = new GeoItem();
            geo.addProperty("URL", FRAStrings.getLCIDString("URL.SERVICEWEBSHOP"));
            geo.addProperty("NAME", FRAStrings.getLCIDString("SERVICEWEBSHOP.TITLE"));

            TabsNavFragment imprintView = WebViewFragment.newInstance(geo);
            TabsActivity.getInstance().pushNavFragment(imprintView);
        }
        else if(id.equals(CommandID_Privacy))
        {
            TabsNavFragment imprintView = WebViewFragment.newInstance(geoItem);
            TabsActivity.getInstance().pushNavFragment(imprintView);
        }
        else if(id.equals(CommandID_Disclaimer))
        {
            FRAData data = FRAData.getInstance();
            // Finds the item whose UID equals the menu item's REF property and shows it as a news
            // detail. This needs a non-null geoItem, so it works from a menu item and not from a
            // plain string command.
            geo = data.getItemByUID(geoItem.getProperty("REF"));
            TabsNavFragment newsView = NewsDetailsFragment.newInstance(geo);
            TabsActivity.getInstance().pushNavFragment(newsView);
        }
        else if(id.equals("SERVICES") || id.equals("SHOPS") || id.endsWith("RESTAURANTS"))
        {
            // Each collection gets a new geo item whose KIND is the localized UID string for
            // services, shops or restaurants. That item is then shown in a POI collection
            // fragment, whose second argument is null.
            if(id.equals("SERVICES"))
            {
                geo = new GeoItem();
                geo.addProperty("KIND", FRAStrings.getLCIDString("UID.SERVICES"));
            }
            else if(id.equals("SHOPS"))
            {
                geo = new GeoItem();
                geo.addProperty("KIND", FRAStrings.getLCIDString("UID.SHOPS"));
            }
            else if(id.equals("RESTAURANTS"))
            {
                geo = new GeoItem();
                geo.addProperty("KIND", FRAStrings.getLCIDString("UID.RESTAURANTS"));
            }

            TabsNavFragment fragment = POICollectionFragment.newInstance(geo, null);
            TabsActivity.getInstance().pushNavFragment(fragment);
        }
        else if(id.equals("AIRLINES"))
        {
            TabsNavFragment airlineView = IKAirlinesFragment.newInstance();
            TabsActivity.getInstance().pushNavFragment(airlineView);
        }
        else if(id.equals(CommandID_IKTest))
        {
            a = new ICTestActivity();
        }
        else if(id.equals(CommandID_Hotlines))
        {
            a = new HotlinesActivity();
        }
        else if(id.equals(CommandID_Social))
        {
            a = new SocialActivity();
        }
        else if(id.equals(CommandID_TaxRefund))
        {
            a = new TaxRefundActivity();
        }
        else if(id.equals(CommandID_ParkAssistent))
        {
            a = new ParkAssistentActivity();
        }
        else if(id.equals(CommandID_MyAccount))
        {
            // My account and loyalty screens are created with their constructors and pushed
            // directly, without a newInstance factory.
            TabsActivity.getInstance().pushNavFragment(new MyAccountFragment());
        }
        else if(id.equals(CommandID_Loyality))
        {
            TabsActivity.getInstance().pushNavFragment(new LoyalityFragment());
        }

        // Non-null only for the branches that create an activity instance; execute starts it
        // through an Intent.
        return a;
    }
}
