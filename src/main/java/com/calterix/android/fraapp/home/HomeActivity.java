/*
 * Builds and drives a home screen made of one list whose rows depend on a view kind: live, guide,
 * or the MyFRA area with its watchlist, account and loyalty tabs. Every rebuild runs through
 * createCurrentItems, which clears and refills the shared currentItems list from FRAData,
 * Watchlist and the stored login settings; the TableAdapter is then given that list and notified.
 * Row taps are dispatched by the row view's class to watchlist removal, other activities, a
 * browser, the full-text search overlay or OpenExecuter. Startup wires the list listeners, starts
 * an FRADataLoader with this activity as its delegate, handles any deep link in the launching
 * intent, and connects a GoogleApiClient that registers a geofence once connected. A survey timer
 * re-arms itself, and pull-to-refresh reloads the watchlist on a background thread while a rebuild
 * of the watchlist tab has it enabled.
 */
package com.calterix.android.fraapp.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.calterix.android.fraapp.GeofenceTrasitionService;
import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.darksite.DarksiteActivity;
import com.calterix.android.fraapp.darksite.DarksiteEvent;
import com.calterix.android.fraapp.darksite.DarksiteLiveScreenUpdater;
import com.calterix.android.fraapp.data.FRAData;
import com.calterix.android.fraapp.data.FRADataLoader;
import com.calterix.android.fraapp.data.FRADataLoaderDelegate;
import com.calterix.android.fraapp.data.FRADataUpdater;
import com.calterix.android.fraapp.data.FRASettings;
import com.calterix.android.fraapp.data.FRAStrings;
import com.calterix.android.fraapp.data.GeoItemComparator;
import com.calterix.android.fraapp.data.NamedGeoPoint;
import com.calterix.android.fraapp.drawer.DrawerController;
import com.calterix.android.fraapp.flights.Flight;
import com.calterix.android.fraapp.flights.FlightKind;
import com.calterix.android.fraapp.flights.FlightLiveScreenUpdater;
import com.calterix.android.fraapp.flights.FlightsHintProvider;
import com.calterix.android.fraapp.general.CheckAOELogin;
import com.calterix.android.fraapp.general.IOnRefreshListListener;
import com.calterix.android.fraapp.general.OpenExecuter;
import com.calterix.android.fraapp.general.RefreshableListView;
import com.calterix.android.fraapp.general.SwipeDismissListViewTouchListener;
import com.calterix.android.fraapp.general.TrackingTools;
import com.calterix.android.fraapp.listitems.AccButtonItem;
import com.calterix.android.fraapp.listitems.ButtonItem;
import com.calterix.android.fraapp.listitems.DarksiteItem;
import com.calterix.android.fraapp.listitems.FLightOldItem;
import com.calterix.android.fraapp.listitems.HomeListItem;
import com.calterix.android.fraapp.listitems.MemberCardItem;
import com.calterix.android.fraapp.listitems.MostReadLineItem;
import com.calterix.android.fraapp.listitems.SearchFieldItem;
import com.calterix.android.fraapp.listitems.WatchlistEditItem;
import com.calterix.android.fraapp.location.FRALocation;
import com.calterix.android.fraapp.location.FRALocationProvider;
import com.calterix.android.fraapp.oauth.OAuthActivity;
import com.calterix.android.fraapp.oauth.OAuthTools;
import com.calterix.android.fraapp.pushnotifications.RegisterPushProviderTask;
import com.calterix.android.fraapp.route_v2.chooselocation.NamedGeoPointKind;
import com.calterix.android.fraapp.route_v2.data.RouteTools;
import com.calterix.android.fraapp.search.FulltextSearchController;
import com.calterix.android.fraapp.search.SearchFlightsLoader;
import com.calterix.android.fraapp.search.SearchKind;
import com.calterix.android.fraapp.search.SearchProviderDelegate;
import com.calterix.android.fraapp.splashscreen.BaseFragmentActivity;
import com.calterix.android.fraapp.splashscreen.RegistrationIntentService;
import com.calterix.android.fraapp.survey.SurveyConsts;
import com.calterix.android.fraapp.survey.SurveyExecutor;
import com.calterix.android.fraapp.tableview.TableAdapter;
import com.calterix.android.fraapp.tableview.TableItem;
import com.calterix.android.fraapp.tableview.TableItemComparator;
import com.calterix.android.fraapp.tableview.TableItemCreator;
import com.calterix.android.fraapp.tableview.TableItemKind;
import com.calterix.android.fraapp.tableview.TableItemProperty;
import com.calterix.android.fraapp.tableview.TableItemTools;
import com.calterix.android.fraapp.tabs.TabsActivity;
import com.calterix.android.fraapp.teasers.TeaserTools;
import com.calterix.android.fraapp.watchlist.Watchlist;
import com.calterix.android.fraapp.watchlist.WatchlistItem;
import com.calterix.android.fraapp.watchlist.WatchlistItemType;
import com.calterix.android.fraapp.watchlist.WatchlistResult;
import com.calterix.android.fraapp.watchlist.WatchlistTool;
import com.calterix.android.geoitems.GeoItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is its own callback target for search, MyFRA tab changes, swipe-to-dismiss,
 * pull-to-refresh, FRA data loading, Google API connection events and the geofence add result, so
 * all of these land on the same fields below.
 */
public class HomeActivity extends BaseFragmentActivity implements SearchProviderDelegate, HomeMyFRATabsDelegate, SwipeDismissListViewTouchListener.DismissCallbacks, IOnRefreshListListener, FRADataLoaderDelegate, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, ResultCallback<Status>
{
    /**
     * Public so other classes can reach the drawer; toggleDrawer, onKeyDown and the show* methods
     * open or close it on the left edge.
     */
    public DrawerLayout drawerLayout;
    private RelativeLayout searchField;
    private RefreshableListView listItems;
    private DrawerController drawer;
    private HomeTopController homeTopController;
    private HomeFRATabsController myFRATabsController;
    public FlightKind flightKind;
    private TableAdapter adapter;
    /**
     * The single list object behind the adapter: createCurrentItems clears and refills this same
     * instance and returns it, so after a rebuild the field and the adapter's list are the same
     * object.
     */
    private ArrayList<TableItem> currentItems = new ArrayList<>();
    private FulltextSearchController fulltextSearchController;
    private FlightsHintProvider flightsHintProvider;
    static HomeActivity instance;
    private SearchFlightsLoader searchFlightsLoader;
    private Activity activity;
    /**
     * Chooses which builder createCurrentItems runs; while it is null none of the branches match
     * and the rebuilt list stays empty.
     */
    private HomeViewKind viewKind;
    /**
     * Set to true by doUpdate before its thread starts and reset to false by disableRefreshing,
     * which runs at the start of each rebuild; refresh and onRefreshBegin start no new reload
     * while it is true.
     */
    private Boolean isLoading;
    private Thread threadLoading;
    private FlightLiveScreenUpdater flightLiveScreenUpdater;
    private CheckAOELogin checkAOELogin;
    private DarksiteLiveScreenUpdater darksiteLiveScreenUpdater;
    /**
     * Read by createWarning; a warning section is shown only while this is non-null and its active
     * flag is set.
     */
    private DarksiteEvent event;
    /**
     * Each of the five receiver fields is unregistered in onDestroy when it is non-null.
     */
    private BroadcastReceiver onWatchlistChanged;
    private BroadcastReceiver onUpdateFRAData;
    private BroadcastReceiver onWatchlistFlightsChanged;
    private BroadcastReceiver onPushReceived;
    private BroadcastReceiver onDarksiteUpdated;
    private RegisterPushProviderTask registerPushProviderTask;
    private FRADataLoader dataLoader;
    private FRADataLoaderDelegate delegate;
    private FRADataUpdater fraDataUpdater;
    private SurveyExecutor executor;
    /**
     * surveyTimer and surveyTask hold the one pending survey check; each rescheduling cancels both
     * before creating a new pair.
     */
    private Timer surveyTimer;
    private TimerTask surveyTask;
    private String TrackingMenu = "Menü";
    private String TAG = HomeActivity.class.getSimpleName();
    /**
     * Objects collected here are added back to the watchlist by resetWatchlistItems or dropped by
     * releaseWatchlistItems; both clear the list afterwards.
     */
    private ArrayList<Object> watchlistCancel = new ArrayList<>();
    /**
     * Passed to the watchlist row creators and the edit row; every createCurrentItems branch
     * except the watchlist tab forces it back to false, so edit mode only survives rebuilds of the
     * watchlist.
     */
    private boolean editMode = false;
    /**
     * Gate for pull-to-refresh: createCurrentItems sets it to true on each rebuild, and only the
     * watchlist-tab branch sets it back to false.
     */
    private Boolean disableRefreshing;
    /**
     * Counter starting at 0 that incIndex raises by one per call; nothing in this class resets it.
     */
    public int homeNewsItemIndex = 0;
    public void incIndex()
    {
        homeNewsItemIndex++;
    }

    private ActionBarDrawerToggle drawerToggle;

    public void setFlightKind(FlightKind flightKind)
    {
        this.flightKind = flightKind;
    }

    /**
     * Opens the left drawer when it is closed and closes all drawers when it is open.
     */
    public void toggleDrawer()
    {
        if(drawerLayout.isDrawerOpen(Gravity.LEFT))
        {
            drawerLayout.closeDrawers();
        }
        else
        {
            drawerLayout.openDrawer(Gravity.LEFT);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The layout must be set before any view lookup; the later steps use listItems and the
        // search layout from it.
        setContentView(R.layout.activity_home);
        activity = this;
        isLoading = false;
        // Refreshing starts disabled and is first enabled when the watchlist tab is built.
        disableRefreshing = true;
        this.flightKind = FlightKind.Departure;
        // The swipe listener calls back into canDismiss and onDismiss of this activity for the
        // list rows.
        SwipeDismissListViewTouchListener touchListener = new SwipeDismissListViewTouchListener(listItems, this);
        listItems.setOnTouchListener(touchListener);
        // Branches are tested in order against the tapped row's view class and the first match
        // wins; rows of any class not listed fall through to the final branch.
        listItems.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // position is used directly as an index into currentItems, the same list the
                // adapter shows.
                TableItem entry = currentItems.get(position);

                if (view instanceof FLightOldItem)
                {
                    // A flight row that no longer exists in any flight list is removed from the
                    // watchlist on tap, and the rebuild makes the row disappear.
                    Watchlist.getInstance().removeFromWatchlist(entry.obj);
                    notifyDataSetChanged();
                }
                else if (view instanceof DarksiteItem)
                {
                    Intent intent;
                    DarksiteEvent event;

                    // The event comes from the tapped row's own TableItem and is passed under the
                    // "event" extra; the activity is started from the TabsActivity instance rather
                    // than from this one.
                    event = (DarksiteEvent)((DarksiteItem)view).getTableItem().obj;
                    intent = new Intent(TabsActivity.getInstance(), DarksiteActivity.class);
                    intent.putExtra("event", event);
                    TabsActivity.getInstance().startActivity(intent);
                }
                else if(view instanceof AccButtonItem)
                {
                    GeoItem obj = (GeoItem) entry.obj;
                    // ART and STATE are compared with equals on the returned values, so both
                    // properties must be present on the item.
                    String accButtonKey = obj.getProperty("ART");
                    String accState = obj.getProperty("STATE");
                    // A logged-out login button sets TrackingTools.keepModule and module to the
                    // localized account-tab label before OAuthActivity is started.
                    if (accButtonKey.equals("LOGIN") && accState.equals("LOGGEDOUT"))
                    {
                        Intent intent = null;
                        intent = new Intent(TabsActivity.getInstance(), OAuthActivity.class);
                        TrackingTools.getInstance().keepModule = true;
                        TrackingTools.getInstance().module = FRAStrings.getLCIDString("MYFRA.TAB.MYACCOUNT");
                        TabsActivity.getInstance().startActivity(intent);
                    }
                    // A separate if rather than else-if; since ART cannot equal both LOGIN and
                    // SIGNUP, at most one of the two actions runs per tap.
                    if(accButtonKey.equals("SIGNUP") && accState.equals("BASIC"))
                    {
                        // The item's URL property is opened with an ACTION_VIEW intent, which
                        // hands it to whatever app handles that URI.
                        String url = obj.getProperty("URL");
                        Intent callBrowser = new Intent();
                        callBrowser.setAction(Intent.ACTION_VIEW);
                        callBrowser.setData(Uri.parse(url));
                        startActivity(callBrowser);
                    }
                    // The list is rebuilt after either action, and also when neither condition
                    // matched.
                    notifyDataSetChanged();
                }
                else if(view instanceof HomeListItem)
                {
                    GeoItem myFraItem = (GeoItem) entry.obj;
                    String itemType = myFraItem.getProperty("ART");
                    String itemState = myFraItem.getProperty("STATE");

                    if ((itemType.equals("LISTITEM") && !myFraItem.getProperty("ID").equals("lpnews")) || (itemType.equals("LISTITEM") && myFraItem.getProperty("ID").equals("lpnews")))
                    {
                    }
                    else if (itemType.equals("LOGIN") && itemState.equals("BASIC"))
                    {
                    }
                }
                else if(view instanceof MemberCardItem)
                {
                }
                else if(view instanceof ButtonItem)
                {
                    GeoItem signUpItem = (GeoItem) entry.obj;
                    // Only a signup button in the LOGGEDOUT state opens its URL; other button rows
                    // just trigger the rebuild below.
                    if(signUpItem.getProperty("ART").equals("SIGNUP") && signUpItem.getProperty("STATE").equals("LOGGEDOUT"))
                    {
                        String url = signUpItem.getProperty("URL");
                        Intent callBrowser = new Intent(Intent.ACTION_VIEW);
                        callBrowser.setData(Uri.parse(url));
                        startActivity(callBrowser);
                    }
                    notifyDataSetChanged();
                }
                else if (view instanceof SearchFieldItem)
                {
                    // Each tap builds a new FulltextSearchController over the full-search layout
                    // and replaces the previous one; updateSearch and endSearch act on whichever
                    // controller was created last.
                    View searchLayout = activity.findViewById(R.id.view_full_search);
                    fulltextSearchController = new FulltextSearchController(searchLayout, SearchKind.SearchKind_All, activity);
                    fulltextSearchController.setVisibility(true);
                }
                else if (view instanceof MostReadLineItem)
                {
                }
                else if (view instanceof WatchlistEditItem)
                {
                    // switch the watchlist to edit mode
                    WatchlistEditItem item = (WatchlistEditItem) view;
                    // Turns edit mode on only if the tapped row was created with EditMode false;
                    // this tap never turns it off, which setEditMode can do. The rebuild then
                    // recreates the rows with the new flag.
                    if (!item.getTableItem().getBoolean(TableItemProperty.EditMode, false))
                        editMode = true;
                    notifyDataSetChanged();
                }
                else
                {
                    // Any other row passes its object to OpenExecuter with false, while the
                    // deep-link handlers below pass true.
                    OpenExecuter.execute(entry.obj, false);
                }
            }
        });

        // Any exception from the travel-info check, for example when the data instance or its list
        // is not yet available, is swallowed so the rest of startup still runs.
        try
        {
            showTravelInfoIfChanged(FRAData.getInstance().ikTravelInfo);
        }
        catch (Exception ex)
        {
        }

        // Starts the first data load; its result arrives through onFRADataLoaded.
        onExecuteDataReloadTimer();
        // Handles a deep link in the intent that launched the activity, if it carries data.
        applyCallParameters(getIntent());
        // Connecting the client leads to onConnected, which registers the geofence.
        createGoogleApiAndSetGeoTrigger();
    }
    /**
     * Registration runs only when checkPlayServices succeeds; the given value travels to
     * RegistrationIntentService as the "MAC" extra.
     */
    public void registerWithNotificationHubs(String MAC) {

        if (checkPlayServices()) {
            // Start IntentService to register this application.
            Intent intent = new Intent(this, RegistrationIntentService.class);
            intent.putExtra("MAC", MAC);
            startService(intent);
        }
    }

    /**
     * Intents without data are ignored. The URI host, compared without regard to case, picks the
     * action; a host matching none of the branches does nothing.
     */
    public void applyCallParameters(Intent intent)
    {
        if(intent.getData() != null)
        {
            String urlString = intent.getData().toString();
            String host = intent.getData().getHost();
            //fraapp://route/d=ITEM_AOE_ID
            if(host.equalsIgnoreCase("route")) // show route
            {
                String[] pairs = urlString.replace("fraapp://route", "").split("=");
                if(pairs != null && pairs.length < 2)
                    return;

                String destParam = "";
                // Only the "/d" key, in any letter case, supplies a destination; any other key
                // leaves destParam empty.
                if(pairs[0].equalsIgnoreCase("/d"))
                    destParam = pairs[1];

                String destId = destParam;

                // An ID with no matching item ends the deep link without showing anything.
                GeoItem destItem = FRAData.getInstance().getItemByAoeID(destId);
                if(destItem == null)
                    return;
                NamedGeoPoint destPoint = new NamedGeoPoint(destItem);
                destPoint.displayName = destItem.getProperty("NAME");

                // Without a current location only the destination is passed to showRouteV2;
                // otherwise a start point is built from the location, including its level, and
                // both are shown modally.
                FRALocation loc = FRALocationProvider.getInstance().currentLocation;
                if(loc == null)
                {
                    RouteTools.showRouteV2(destPoint);
                    return;
                }
                NamedGeoPoint start = new NamedGeoPoint();
                start.latitude = loc.latitude;
                start.longitude = loc.longitude;
                start.level = loc.level;
                start.displayName = FRAStrings.getLCIDString("CHOOSELOCATION.MYLOCATION");
                start.kind = NamedGeoPointKind.CURRENT_LOCATION;
                RouteTools.showRouteModalV2(start, destPoint);
            }
            //fraapp://aem/path/...
            else if(host.equalsIgnoreCase("aem"))
            {
                String path = urlString.replace("fraapp://aem", "");
                GeoItem item = FRAData.getInstance().getItemByContentPath(path);
                OpenExecuter.execute(item,true);
            }
            //fraapp://waitingtimes
            else if(host.equalsIgnoreCase("waitingtimes"))
            {
                // This and the following hosts each map to one fixed OpenExecuter command ID and
                // open it with true.
                String id = OpenExecuter.CommandID_WaitingTimes;
                OpenExecuter.execute(id,true);
            }
            //fraapp://departures
            else if(host.equalsIgnoreCase("departures"))
            {
                String id = OpenExecuter.CommandID_Departures;
                OpenExecuter.execute(id,true);
            }
            //fraapp://arrivals
            else if(host.equalsIgnoreCase("arrivals"))
            {
                String id = OpenExecuter.CommandID_Arrivals;
                OpenExecuter.execute(id,true);
            }
            //fraapp://onlineshop
            else if(host.equalsIgnoreCase("onlineshop"))
            {
                String id = OpenExecuter.CommandID_Webshop;
                OpenExecuter.execute(id,true);
            }
            //fraapp://rewards
            else if(host.equalsIgnoreCase("rewards"))
            {
                String id = OpenExecuter.CommandID_Loyality;
                OpenExecuter.execute(id,true);
            }
        }
    }

    private GoogleApiClient googleApiClient;
    /**
     * The Geofence API takes the radius in metres, so the region is a 2700 m circle.
     */
    private static final float GEOFENCE_RADIUS = 2700;
    /**
     * A fixed request ID; with the Geofencing API, adding a geofence under an ID already
     * registered replaces the earlier one instead of adding a second.
     */
    private static final String GEOFENCE_REQ_ID = "My Geofence";
    /**
     * 60 * 60 * 1000 = 3,600,000 milliseconds, one hour.
     */
    private static final long GEO_DURATION = 60 * 60 * 1000;
    private final int GEOFENCE_REQ_CODE = 0;
    private PendingIntent geoFencePendingIntent;


    /**
     * Request code handed to the Play services error dialog.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Returns true only for ConnectionResult.SUCCESS. A user-resolvable problem shows Google's
     * error dialog and returns false; any other problem finishes this activity and also returns
     * false.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Rebuilds the rows and notifies the adapter; adapter must already exist, which setViewKind or
     * onFRADataLoaded ensure by creating one.
     */
    public void notifyDataSetChanged()
    {
        currentItems = createCurrentItems();
        adapter.setItems(currentItems);
        adapter.notifyDataSetChanged();
    }

    /**
     * One-shot flag: buttonClicked sets it, and updateTrackingArea clears it on its first call
     * that reaches a branch.
     */
    private boolean buttoClicked = true;
    /**
     * A non-empty value only clears the flag. An empty value with the drawer closed or absent sets
     * TrackingTools.keepDetail for the MyFRA tabs; an open drawer leaves everything unchanged.
     */
    public void updateTrackingArea(String trackingValue)
    {
        if (trackingValue.length() > 0)
        {
            if (buttoClicked)
            {
                buttoClicked = false;
            }
        }
        else if (drawerLayout == null || !drawerLayout.isDrawerOpen(Gravity.LEFT))
        {
            if (viewKind == HomeViewKind.HomeViewKind_Guide)
            {
                FRAStrings.getLCIDString("TAB.GUIDE");
            }
            else if (viewKind == HomeViewKind.HomeViewKind_Live)
            {
                FRAStrings.getLCIDString("TAB.LIVE");
            }
            else if (viewKind == HomeViewKind.HomeViewKind_MyFRA)
            {
                FRAStrings.getLCIDString("TAB.MYFRA");
            }
            // The three tab branches act alike: with the flag set, the account, watchlist or
            // loyalty tab in the MyFRA view sets keepDetail and clears the flag. Example: flag
            // true, watchlist tab gives keepDetail true and flag false; a second call then changes
            // nothing.
            if (myFRATabsController.selectedTabID == HomeMyFRATabID.MyAccount && viewKind == HomeViewKind.HomeViewKind_MyFRA && buttoClicked)
            {
                TrackingTools.getInstance().keepDetail = true;
                buttoClicked = false;
            }
            else if (myFRATabsController.selectedTabID == HomeMyFRATabID.Watchlist && viewKind == HomeViewKind.HomeViewKind_MyFRA && buttoClicked)
            {
                TrackingTools.getInstance().keepDetail = true;
                buttoClicked = false;
            }
            else if (myFRATabsController.selectedTabID == HomeMyFRATabID.Loyality && viewKind == HomeViewKind.HomeViewKind_MyFRA && buttoClicked)
            {
                TrackingTools.getInstance().keepDetail = true;
                buttoClicked = false;
            }
            else
            {
                if (buttoClicked)
                    buttoClicked = false;
            }
        }
    }

    /**
     * Confirmation shown for the back key when the drawer is closed; the positive button ends the
     * whole process with System.exit(0), and the negative one only closes the dialog.
     */
    private void onShowExit()
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setPositiveButton(FRAStrings.getLCIDString("EXIT.DIALOG.OK"), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                System.exit(0);
            }

        });
        alert.setNegativeButton(FRAStrings.getLCIDString("EXIT.DIALOG.CANCEL"), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {

            }
        });
        alert.setTitle(FRAStrings.getLCIDString("EXIT.DIALOG.TITLE"));
        alert.setMessage(FRAStrings.getLCIDString("EXIT.DIALOG.MESSAGE"));
        alert.create().show();
    }

    /**
     * Returns currentItems itself after clearing and refilling it, so an adapter already holding
     * this list sees the new rows as soon as it is notified.
     */
    private ArrayList<TableItem> createCurrentItems()
    {
        disableRefreshing(); // disable here, every view changes, until it is enabled again
        ArrayList<TableItem> result = currentItems;
        result.clear();

        if (viewKind == HomeViewKind.HomeViewKind_Live)
        {
            // Non-watchlist views use a fully transparent list background; the watchlist uses an
            // opaque light grey of 237, 237, 237.
            listItems.setBackgroundColor(Color.argb(0, 0, 0, 0));
            editMode = false;
            // The live view starts with the search field, then the sorted home sections, then 60
            // units of spacing at the end.
            result.add(TableItemCreator.createSearchField());
            result.addAll(createHome());
            result.add(TableItemCreator.createSpacing(60));
        }
        else if (viewKind == HomeViewKind.HomeViewKind_Guide)
        {
            listItems.setBackgroundColor(Color.argb(0, 0, 0, 0));
            editMode = false;
            result.addAll(createGuide());
            result.add(TableItemCreator.createSpacing(60));
        }
        else if (viewKind == HomeViewKind.HomeViewKind_MyFRA)
        {
            // Only this branch re-enables refreshing and keeps editMode, so pull-to-refresh and
            // edit mode apply to the watchlist tab alone.
            if (myFRATabsController.selectedTabID == HomeMyFRATabID.Watchlist)
            {
                listItems.setBackgroundColor(Color.argb(255, 237, 237, 237));
                enableRefreshing();
                applyWatchlist(result);
                result.add(TableItemCreator.createSpacingWatchlist(60));
                updateTrackingArea("");
            }
            else if (myFRATabsController.selectedTabID == HomeMyFRATabID.MyAccount)
            {
                listItems.setBackgroundColor(Color.argb(0, 0, 0, 0));
                editMode = false;
                result.addAll(createMyFra());
                updateTrackingArea("");
            }
            else
            {
                listItems.setBackgroundColor(Color.argb(0, 0, 0, 0));
                editMode = false;
                result.addAll(createLoyality());
                updateTrackingArea("");
            }
        }

        return result;
    }

    /**
     * Returns no rows when myFra is empty. Rows come from myFra sorted in place by PRIORITY, so
     * the shared list keeps that order for createMyFra too.
     */
    private Collection<? extends TableItem> createLoyality()
    {
        ArrayList<TableItem> result = new ArrayList<>();
        FRAData tempFra = new FRAData();
        FRAData data = tempFra.getInstance();
        if (data.myFra.size() == 0)
        {
            return result;
        }
        GeoItemComparator myFRAComparator = new GeoItemComparator();
        myFRAComparator.key = "PRIORITY";
        myFRAComparator.multi = 1;
        Collections.sort(data.myFra, myFRAComparator);
        List<GeoItem> data2 = data.myFra;
        // if logged in set membercard data
        String userName = "";
        String shopStatus = "";
        Boolean newsCard = false;
        Boolean membercardCreated = false;
        for (GeoItem item : data.ikArticles)
        {
            String newsLP = item.getProperty("NEWSLP");
            if (newsLP.equals("TRUE"))
                newsCard = true;
        }
        // The registration type and user name are read only when logged in; otherwise both stay
        // empty and no logged-in condition below can match.
        if(OAuthTools.getLogStatus())
        {
            shopStatus = FRASettings.getString(this, FRASettings.Settings_Oauth_RegistrationType, "");
            userName = FRASettings.getString(this, FRASettings.Settings_Oauth_UserName, "");
        }
        Boolean logged = OAuthTools.getLogStatus();
        for (GeoItem item : data2)
        {
            // Logged out, only LOGGEDOUT items are used: a LOGIN item becomes 10 units of spacing
            // plus a login button, and a SIGNUP item whose ID is "lp" in any case becomes a plain
            // button.
            if (!logged)
            {
                if (item.getProperty("STATE").equals("LOGGEDOUT") && (item.getProperty("ART").equals("LOGIN") || item.getProperty("ART").equals("SIGNUP")))
                {
                    if(item.getProperty("ART").equals("LOGIN"))
                    {
                        result.add(TableItemCreator.createSpacing(10));
                        result.add(TableItemCreator.createAccButton(OpenExecuter.CommandID_Login, item,0));
                    }
                    if(item.getProperty("ART").equals("SIGNUP") && item.getProperty("ID").equalsIgnoreCase("lp"))
                    {
                        result.add(TableItemCreator.createButton(item.getProperty("NAME"), item, 0));
                    }
                }
            }
            // Logged in with BASIC or SHOP registration, SIGNUP items in state BASIC become
            // sign-in buttons. With LP registration, LISTITEM items in state LP are listed, the
            // first of them preceded by the member-card block.
            if (logged)
            {
                if((shopStatus.equals("BASIC") || shopStatus.equals("SHOP")) && item.getProperty("ART").equals("SIGNUP") && item.getProperty("STATE").equals("BASIC"))
                {
                    result.add(TableItemCreator.createAccButton(OpenExecuter.CommandID_SignIn, item,0));
                }
                if(shopStatus.equals("LP") && item.getProperty("ART").equals("LISTITEM") && item.getProperty("STATE").equals(shopStatus))
                {
                    // membercardCreated makes the header, card and separator appear once. Example:
                    // three matching items including "lpnews" give one header, one card, one
                    // separator, then two list rows each followed by a separator.
                    if(!membercardCreated)
                    {
                        result.add(TableItemCreator.createHomeSection(FRAStrings.getLCIDString("LIVE.MEMBERCARD"), OpenExecuter.CommandID_Membercard));
                        result.add(TableItemCreator.createMemberCard(userName, FRASettings.getString(this, "membershipId", ""), FRASettings.getString(this, "memberSince", ""), FRASettings.getString(this, "statusLevel", "")));
                        result.add(TableItemCreator.createHomeSeperator());
                        membercardCreated = true;
                    }
                    if(!item.getProperty("ID").equalsIgnoreCase("lpnews"))
                    {
                        result.add(TableItemCreator.createHomeListItem(item));
                        result.add(TableItemCreator.createHomeSeperator());
                    }
                }
            }
        }

        // The closing 60 units of spacing are added only for a logged-in LP member.
        if (shopStatus.equals("LP") && logged)
        {
            result.add(TableItemCreator.createSpacing(60));
        }
        return result;
    }

    /**
     * Returns no rows when the data, myFra or its content is missing; otherwise sorts myFra in
     * place by PRIORITY, as createLoyality does, and picks rows by login state.
     */
    private Collection<? extends TableItem> createMyFra()
    {
        ArrayList<TableItem> result = new ArrayList<>();
        FRAData tempFra = new FRAData();
        FRAData data = tempFra.getInstance();
        if (data == null || data.myFra == null || data.myFra.size() == 0)
        {
            return result;
        }
        GeoItemComparator myFRAComparator = new GeoItemComparator();
        myFRAComparator.key = "PRIORITY";
        myFRAComparator.multi = 1;
        Collections.sort(data.myFra, myFRAComparator);
        Boolean loggedIn = false;

        String shopStatus = "";
        if(OAuthTools.getLogStatus())
            shopStatus = FRASettings.getString(this, "regType", "");
        Boolean logged = OAuthTools.getLogStatus();
        for (GeoItem item : data.myFra)
        {
            // Logged out, this mirrors createLoyality except that the signup button is taken from
            // the item whose ID is "myfra".
            if (!logged)
            {
                if (item.getProperty("STATE").equals("LOGGEDOUT") && (item.getProperty("ART").equals("LOGIN") || item.getProperty("ART").equals("SIGNUP")))
                {
                    if(item.getProperty("ART").equals("LOGIN"))
                    {
                        result.add(TableItemCreator.createSpacing(10));
                        result.add(TableItemCreator.createAccButton(OpenExecuter.CommandID_Login, item,0));
                    }
                    if(item.getProperty("ART").equals("SIGNUP") && item.getProperty("ID").equalsIgnoreCase("myfra"))
                    {
                        result.add(TableItemCreator.createButton(item.getProperty("NAME"), item, 0));
                    }
                }
            }
            // The three checks need different STATE or ART values, so each item adds at most one
            // of them. Example: with LP registration a LISTITEM in state BASIC and one in state
            // OHP each become a list row with a separator.
            if (logged)
            {
                loggedIn = true;
                if((shopStatus.equals("BASIC") || shopStatus.equals("SHOP") || shopStatus.equals("LP")) && item.getProperty("STATE").equals("BASIC") && (item.getProperty("ART").equals("LOGIN") || item.getProperty("ART").equals("LISTITEM")))
                {
                    result.add(TableItemCreator.createHomeListItem(item));
                    result.add(TableItemCreator.createHomeSeperator());
                }
                if((shopStatus.equals("SHOP") || shopStatus.equals("LP")) && item.getProperty("STATE").equals("OHP"))
                {
                    result.add(TableItemCreator.createHomeListItem(item));
                    result.add(TableItemCreator.createHomeSeperator());
                }
                if(shopStatus.equals("BASIC") && item.getProperty("ART").equals("SIGNUP") && item.getProperty("STATE").equals("BASIC"))
                {
                    result.add(TableItemCreator.createSpacing(60));
                    result.add(TableItemCreator.createAccButton(OpenExecuter.CommandID_SignIn, item,0));
                }
            }
        }
        // Because myFra is non-empty here, the loop runs at least once, so this spacing is added
        // whenever the user is logged in.
        if(loggedIn)
        {
            result.add(TableItemCreator.createSpacing(60));
        }

        return result;
    }

    /**
     * Combines the most-read block and the teaser modules meant for the guide screen, then orders
     * them with TableItemComparator on TableItemProperty.Sort.
     */
    private Collection<? extends TableItem> createGuide()
    {
        ArrayList<TableItem> result = new ArrayList<>();

        result.addAll(createMostReaded());
        result.addAll(createTeaserModules("GUIDE"));

        TableItemComparator sortComparator = new TableItemComparator();
        sortComparator.addSortProperty(TableItemProperty.Sort);
        sortComparator.sort(result);

        return result;
    }

    private Collection<? extends TableItem> createMostReaded()
    {
        ArrayList<TableItem> result = new ArrayList<>();

        FRAData data = FRAData.getInstance();
        // Fewer than two guide items give an empty block.
        if (data.airportGuideItems.size() < 2)
            return result;

        applyMostReaded(result);

        // The most-read rows get priority "1" with name "A" before the guide sort.
        TableItemTools.applyPriority(result, "1", "A");
        return result;
    }

    private Collection<? extends TableItem> createContacts()
    {
        ArrayList<TableItem> result = new ArrayList<>();
        return result;
    }

    /**
     * Builds one block per teaser module whose SCREENS mention the given screen or "ALL": a
     * section header followed by a layout chosen by MODULETYPE, capped at ELEMENTS items.
     */
    private Collection<? extends TableItem> createTeaserModules(String screen)
    {
        ArrayList<TableItem> result = new ArrayList<>();

        FRAData data = FRAData.getInstance();
        for (GeoItem iKModul : data.teaserModules)
        {
            // MODULE is set to the module's name before the screen filter, so skipped modules are
            // changed too.
            iKModul.addProperty("MODULE", iKModul.getProperty("NAME"));
            String screens = iKModul.getProperty("SCREENS");
            // Parsed as screens == null || (!contains(screen) && !contains("ALL")). contains
            // matches substrings, so "LIVE,GUIDE" passes for both "LIVE" and "GUIDE".
            if (screens == null || !screens.contains(screen) && !screens.contains("ALL"))
                continue;

            ArrayList<TableItem> tempResult = new ArrayList<>();
            tempResult.add(TableItemCreator.createHomeSection(iKModul.getProperty("NAME"), iKModul));
            String modulType = iKModul.getProperty("MODULETYPE");
            // ELEMENTS must hold an integer; parseInt throws otherwise and the exception leaves
            // this method and the rebuild.
            int elements = Integer.parseInt(iKModul.getProperty("ELEMENTS"));
            String priority = iKModul.getProperty("PRIORITY");
            String order = iKModul.getProperty("ORDER");

            ArrayList<GeoItem> items = TeaserTools.getGeoItemsOfModul(iKModul);


            // itemCount is the smaller of the item count and ELEMENTS. Example: 5 items with
            // ELEMENTS 4 gives 4.
            int itemCount = items.size();
            if (itemCount > elements)
                itemCount = elements;
            // Every item of the module is tagged with its name, including items beyond the cap
            // that are not shown.
            for (GeoItem item : items)
            {
                item.addProperty("MODULE", iKModul.getProperty("NAME"));
            }
            // Type 1 fills slots by count: item 0 alone at 1 or more, items 1 and 2 side by side
            // at 3 or more, item 3 at 4. With itemCount 2 only item 0 appears, since the pair
            // needs three.
            if (modulType.equals("1"))
            {
                if(itemCount >= 1)
                {
                    GeoItem item = items.get(0);
                    tempResult.add(TableItemCreator.createImageTextGrid(item));
                }
                if(itemCount >= 3)
                {
                    GeoItem item1 = items.get(1);
                    GeoItem item2 = items.get(2);
                    tempResult.add(TableItemCreator.createSpacing(2));
                    tempResult.add(TableItemCreator.createImageGrid2x1(item1, item2));
                }
                if(itemCount >= 4)
                {
                    GeoItem item = items.get(3);
                    tempResult.add(TableItemCreator.createSpacing(2));
                    tempResult.add(TableItemCreator.createTextImageGrid(item));
                }
            }
            else if (modulType.equals("2"))
            {
                // Type 2 shows each item in its own 1x1 row with 2 units of spacing between rows
                // but none before the first.
                for (int index = 0; index < itemCount; index++)
                {
                    if (index != 0)
                        tempResult.add(TableItemCreator.createSpacing(2));
                    GeoItem item = items.get(index);
                    tempResult.add(TableItemCreator.createImageGrid1x1(item));
                }
            }
            else if (modulType.equals("3"))
            {
                // Type 3 shows up to three rows of pairs; an odd last item is left out. Example:
                // itemCount 5 gives two rows of items 0 to 3, and item 4 is not shown.
                if(itemCount >= 2)
                {
                    GeoItem item1 = items.get(0);
                    GeoItem item2 = items.get(1);
                    tempResult.add(TableItemCreator.createImageGrid2x1(item1, item2));
                }
                if(itemCount >= 4)
                {
                    GeoItem item3 = items.get(2);
                    GeoItem item4 = items.get(3);
                    tempResult.add(TableItemCreator.createSpacing(2));
                    tempResult.add(TableItemCreator.createImageGrid2x1(item3, item4));
                }
                if(itemCount >= 6)
                {
                    GeoItem item5 = items.get(4);
                    GeoItem item6 = items.get(5);
                    tempResult.add(TableItemCreator.createSpacing(2));
                    tempResult.add(TableItemCreator.createImageGrid2x1(item5, item6));
                }
            }
            else if (modulType.equals("4"))
            {
                // Type 4 puts a separator before each teaser row and one after the last; with
                // itemCount 0 only the header and a single separator remain.
                for (int index = 0; index < itemCount; index++)
                {
                    GeoItem item = items.get(index);
                    tempResult.add(TableItemCreator.createHomeSeperator());
                    tempResult.add(TableItemCreator.createTeaserListItem(item));
                }
                tempResult.add(TableItemCreator.createHomeSeperator());
            }

            // apply prio
            TableItemTools.applyPriority(tempResult, priority, iKModul.getProperty("NAME"));
            // Any other MODULETYPE leaves just the section header in the block, which is still
            // added with the module's priority.
            result.addAll(tempResult);
        }

        return result;
    }

    private Collection<? extends TableItem> createHomeNews()
    {
        ArrayList<TableItem> result = new ArrayList<>();

        if (FRAData.getInstance().ikArticlesNews.size() == 0)
            return result;

        TableItemTools.applyPriority(result, "4", "HOMENEWS");
        return result;
    }

    /**
     * Adds the "bring me to" header, row and separator when home buttons exist, with priority "3"
     * and name "A".
     */
    private Collection<? extends TableItem> createHomeButtons()
    {
        ArrayList<TableItem> result = new ArrayList<>();

        FRAData data = FRAData.getInstance();
        if (data == null || data.homeButtons == null || data.homeButtons.size() == 0)
            return result; // no home buttons
        result.add(TableItemCreator.createHomeSection(FRAStrings.getLCIDString("LIVE.BRINGMETO"), (String)null));
        result.add(TableItemCreator.createBringMeTo());
        result.add(TableItemCreator.createHomeSeperator());
        TableItemTools.applyPriority(result, "3", "A");
        return result;
    }

    /**
     * Adds 30 units of top spacing, the favourite-buttons row and a separator when fav buttons
     * exist, with priority "1" and name "A".
     */
    private Collection<? extends TableItem> createFavButtons()
    {
        ArrayList<TableItem> result = new ArrayList<>();

        FRAData data = FRAData.getInstance();
        if (data == null || data.favButtons == null || data.favButtons.size() == 0)
            return result; // no fav buttons
        result.add(TableItemCreator.createSpacing(30)); // space on top
        result.add(TableItemCreator.createFavButtons());
        result.add(TableItemCreator.createHomeSeperator());
        TableItemTools.applyPriority(result, "1", "A");
        return result;
    }

    /**
     * Header and passenger-info row with priority "2" and name "B", only when passenger info
     * exists.
     */
    private Collection<? extends TableItem> createPassengerInfo()
    {
        ArrayList<TableItem> result = new ArrayList<>();

        FRAData data = FRAData.getInstance();
        if (data == null || data.ikPassengerInfo == null || data.ikPassengerInfo.size() == 0)
            return result; // no passenger info
        result.add(TableItemCreator.createHomeSection(FRAStrings.getLCIDString("LIVE.PASSENGERINFO"), "PASSENGERINFO"));
        result.add(TableItemCreator.createHomePassengerInfo());
        TableItemTools.applyPriority(result, "2", "B");
        return result;
    }

    /**
     * Header and travel-info row with priority "2" and name "B", only when travel info exists.
     */
    private Collection<? extends TableItem> createTravelInfo()
    {
        ArrayList<TableItem> result = new ArrayList<>();

        FRAData data = FRAData.getInstance();
        if (data == null || data.ikTravelInfo == null || data.ikTravelInfo.size() == 0)
            return result; // no travel info
        result.add(TableItemCreator.createHomeSection(FRAStrings.getLCIDString("LIVE.TRAVELINFO"), "TRAVELINFO"));
        result.add(TableItemCreator.createHomeTravelInfo());
        TableItemTools.applyPriority(result, "2", "B");
        return result;
    }

    /**
     * The flights section has no data check and is added on each build, with priority "2" and name
     * "A".
     */
    private Collection<? extends TableItem> createHomeFlights()
    {
        ArrayList<TableItem> result = new ArrayList<>();
        result.add(TableItemCreator.createHomeSection(FRAStrings.getLCIDString("LIVE.FLIGHTS"), "FLIGHTS"));
        result.add(TableItemCreator.createHomeFlights());
        TableItemTools.applyPriority(result, "2", "A");
        return result;
    }

    /**
     * No applyPriority call is made for the warning rows, unlike the other home sections.
     */
    private Collection<? extends TableItem> createWarning()
    {
        ArrayList<TableItem> result = new ArrayList<>();

        if (event != null && event.active)
        {
            result.add(TableItemCreator.createHomeSection(FRAStrings.getLCIDString("LIVE.WARNING"), "WARNINGS"));
            result.add(TableItemCreator.createHomeWarning(event));
        }
        return result;
    }

    /**
     * The member card takes its values from the "userName", "membershipId", "memberSince" and
     * "statusLevel" settings, each defaulting to empty, with priority "4" and name "A".
     */
    private Collection<? extends TableItem> createHomeMemberCard()
    {
        ArrayList<TableItem> result = new ArrayList<>();
        result.add(TableItemCreator.createHomeSection(FRAStrings.getLCIDString("LIVE.MEMBERCARD"), OpenExecuter.CommandID_Membercard));
        result.add(TableItemCreator.createMemberCard(FRASettings.getString(this, "userName", ""), FRASettings.getString(this, "membershipId", ""), FRASettings.getString(this, "memberSince", ""), FRASettings.getString(this, "statusLevel", "")));
        TableItemTools.applyPriority(result, "4", "A");
        return result;
    }

    /**
     * Collects the live sections and then sorts them on TableItemProperty.Sort, so the addAll
     * order only decides ties the comparator leaves.
     */
    private Collection<? extends TableItem> createHome()
    {
        ArrayList<TableItem> result = new ArrayList<>();

        result.addAll(createWarning());
        result.addAll(createHomeFlights());
        result.addAll(createTravelInfo());
        result.addAll(createFavButtons());
        result.addAll(createPassengerInfo());
        result.addAll(createTeaserModules("LIVE"));
        // The member card section joins only for a logged-in user whose stored registration type
        // is "LP".
        if(OAuthTools.getLogStatus() && FRASettings.getString(this, FRASettings.Settings_Oauth_RegistrationType, "").equals("LP"))
            result.addAll(createHomeMemberCard());

        TableItemComparator sortComparator = new TableItemComparator();
        sortComparator.addSortProperty(TableItemProperty.Sort);
        sortComparator.sort(result);

        return result;
    }

    /**
     * Appends one row per watchlist entry of Watchlist's current result, with the edit row before
     * the first valid entry and a section header whenever a valid entry starts a new section.
     */
    private void applyWatchlist(ArrayList<TableItem> result)
    {
        GeoItem item;
        Flight flight;
        String currentSection = "";

        Boolean firstItemCreated = false;
        WatchlistResult data = Watchlist.getInstance().current;

        for (WatchlistItem watchlistItem : data.items)
        {
            // Validity gates only the edit row and the headers; entries that fail
            // isWatchlistItemValid still get their rows below.
            if(!firstItemCreated && WatchlistTool.isWatchlistItemValid(watchlistItem))
            {
                firstItemCreated = true;
                result.add(TableItemCreator.createWatchlistEdit(editMode));
            }
            if(!currentSection.equals(watchlistItem.section) && WatchlistTool.isWatchlistItemValid(watchlistItem))
            {
                // The header text key comes from the section name in upper case, for example
                // section "today" gives "WATCHLIST.SECTION.TODAY".
                result.add(TableItemCreator.createHomeSectionWatchlist(FRAStrings.getLCIDString("WATCHLIST.SECTION." + watchlistItem.section.toUpperCase(Locale.ROOT)), (String)null));
                result.add(TableItemCreator.createSeperatorWhite());
                currentSection = watchlistItem.section;
            }
            if (watchlistItem.type.equals(WatchlistItemType.Flight))
            {
                // A flight is looked up by URL in arrivals, then departures, then the planned
                // departures and arrivals; planned flights get isFlightPlan set, and a flight
                // found nowhere becomes an old-flight row that a tap removes.
                flight = data.arrivals != null ? data.arrivals.getFlightByURL(watchlistItem.url) : null;
                if (flight != null)
                {
                    result.add(TableItemCreator.createHomeFlightWatchlist(data.arrivals.getFlightByURL(watchlistItem.url), editMode));
                }
                else
                {
                    flight = data.departures != null ? data.departures.getFlightByURL(watchlistItem.url) : null;
                    if (flight != null)
                    {
                        result.add(TableItemCreator.createHomeFlightWatchlist(data.departures.getFlightByURL(watchlistItem.url), editMode));
                    }
                    else
                    {
                        flight = data.flightPlanDepartures != null ? data.flightPlanDepartures.getFlightByURL(watchlistItem.url) : null;
                        if (flight != null)
                        {
                            flight.isFlightPlan = true;
                            result.add(TableItemCreator.createHomeFlightWatchlist(flight, editMode));
                        }
                        else
                        {
                            flight = data.flightPlanArrivals != null ? data.flightPlanArrivals.getFlightByURL(watchlistItem.url) : null;
                            if (flight != null)
                            {
                                flight.isFlightPlan = true;
                                result.add(TableItemCreator.createHomeFlightWatchlist(flight, editMode));
                            }
                            else // Flight was not found
                            {
                                result.add(TableItemCreator.createOldFlight(watchlistItem));

                            }
                        }
                    }
                }
                // Every flight entry, found or not, is followed by a separator.
                result.add(TableItemCreator.createSeperator());
            }
            else if (watchlistItem.type.equals(WatchlistItemType.Location))
            {
                // Location entries are resolved by AOE ID; an ID with no item adds no rows.
                item = FRAData.getInstance().getItemByAoeID(watchlistItem.url);
                if (item != null)
                {
                    result.add(TableItemCreator.createPOIItem(item, editMode));
                    result.add(TableItemCreator.createSeperator());
                }
            }
            else if (watchlistItem.type == WatchlistItemType.Service ||
                    watchlistItem.type == WatchlistItemType.Glossary ||
                    watchlistItem.type == WatchlistItemType.Information ||
                    watchlistItem.type == WatchlistItemType.Airline ||
                    watchlistItem.type == WatchlistItemType.Airport ||
                    watchlistItem.type == WatchlistItemType.Article ||
                    watchlistItem.type == WatchlistItemType.Parking ||
                    watchlistItem.type == WatchlistItemType.Contact)
            {
                // These content types are resolved by content path, and the type then picks the
                // matching row creator.
                item = FRAData.getInstance().getItemByContentPath(watchlistItem.url);
                if (item != null)
                {
                    if (watchlistItem.type == WatchlistItemType.Service)
                    {
                        result.add(TableItemCreator.createIKService(item, editMode));
                    }
                    else if (watchlistItem.type == WatchlistItemType.Glossary)
                    {
                        result.add(TableItemCreator.createIKGlossary(item, editMode));
                    }
                    else if (watchlistItem.type == WatchlistItemType.Information)
                    {
                        result.add(TableItemCreator.createIKInformation(item, editMode));
                    }
                    else if (watchlistItem.type == WatchlistItemType.Airline)
                    {
                        result.add(TableItemCreator.createIKAirline(item, editMode));
                    }
                    else if (watchlistItem.type == WatchlistItemType.Airport)
                    {
                        result.add(TableItemCreator.createAirportItem(item, editMode));
                    }
                    else if (watchlistItem.type == WatchlistItemType.Article)
                    {
                        result.add(TableItemCreator.createNewsItem(item, editMode));
                    }
                    else if (watchlistItem.type == WatchlistItemType.Parking)
                    {
                        result.add(TableItemCreator.createParkingItem(item, editMode));
                    }
                    else if (watchlistItem.type == WatchlistItemType.Contact)
                    {
                        result.add(TableItemCreator.createContactItem(item, editMode));
                    }
                    result.add(TableItemCreator.createSeperator());
                }
                else
                {
                    // do nothing for items that are not found anymore
                }
            }
            else
            {
                // An entry of any other type is shown as a text row naming its type and URL,
                // followed by a white separator.
                TableItem tableItem = TableItemCreator.createInfoItemView("object of type " + watchlistItem.type + " and uid " + watchlistItem.url + " unknown");
                result.add(tableItem);
                result.add(TableItemCreator.createSeperatorWhite());
            }
        }

        // When no entry passed the validity check, the empty-state row is appended, even if
        // invalid entries produced rows above it.
        if(!firstItemCreated)
            result.add(TableItemCreator.createWatchlistEmpty());
    }

    /**
     * Takes the guide items whose PRIORITY is not "0", tags them with the localized most-read
     * module name, sorts them by PRIORITY and lays them out three per line, with any remainder on
     * single lines.
     */
    private void applyMostReaded(ArrayList<TableItem> result)
    {
        FRAData data = FRAData.getInstance();

        List<GeoItem> mergedData = new ArrayList<>();
        for (GeoItem item : data.airportGuideItems)
        {
            // PRIORITY must be present on every guide item, since equals is called on the value.
            if (!item.getProperty("PRIORITY").equals("0"))
            {
                mergedData.add(item);
                item.addProperty("MODULE", FRAStrings.getLCIDString("GUIDE.MOSTREADED"));
            }

        }
        GeoItemComparator myFRAComparator = new GeoItemComparator();
        myFRAComparator.key = "PRIORITY";
        myFRAComparator.multi = 1;
        Collections.sort(mergedData, myFRAComparator);
        // Example: 8 items give 8 / 3 = 2 lines of three covering items 0 to 5, and a remainder of
        // 2 puts items 6 and 7 on single lines; 4 items give one triple and one single line.
        int odd = mergedData.size() % 3;

        int index = 0;
        // index advances by three per line, so after the loop it points at the first item left
        // over.
        if(mergedData.size() >= 3)
        {
            for(int i = 0; i < mergedData.size() / 3; i++)
            {
                GeoItem first = mergedData.get(index++);
                GeoItem second = mergedData.get(index++);
                GeoItem third = mergedData.get(index++);

                result.add(TableItemCreator.createMostReadLine(first, second, third));
            }
        }

    // Single items are adapted to fill the gap
        if(odd != 0)
        {
            if(odd == 1) // only fill one single line
            {
                GeoItem first = mergedData.get(mergedData.size() - 1);
                result.add(TableItemCreator.createMostReadSingleLine(first));
            }
            if(odd == 2) // fill two single lines
            {
                GeoItem second = mergedData.get(mergedData.size() - 2);
                GeoItem third = mergedData.get(mergedData.size() - 1);
                result.add(TableItemCreator.createMostReadSingleLine(second));
                result.add(TableItemCreator.createMostReadSingleLine(third));
            }
        }
    }

    /**
     * Creates an item of the given kind with no attached object.
     */
    protected TableItem createTableItem(TableItemKind kind)
    {
        TableItem result;

        result = new TableItem(kind, null);
        return result;
    }

    /**
     * Switches the view: updates the top controller, shows the MyFRA tabs only for the MyFRA view,
     * rebuilds the rows and creates a new adapter on the TabsActivity instance.
     */
    public void setViewKind(HomeViewKind viewKind)
    {
        this.viewKind = viewKind;
        homeTopController.setViewKind(this.viewKind);

        if (this.viewKind == HomeViewKind.HomeViewKind_MyFRA)
            myFRATabsController.setVisibility(true);
        else
            myFRATabsController.setVisibility(false);

        updateTrackingArea("");


        this.currentItems = createCurrentItems();
        // The adapter is recreated here on each call, so methods that only notify the adapter
        // depend on this having run first.
        this.adapter = new TableAdapter(TabsActivity.getInstance(), currentItems);
        this.listItems.setAdapter(adapter);
    }

    /**
     * On the first resume both survey fields are null: a check runs at once, and the recall timer
     * it scheduled is cancelled and replaced by one firing after the first-time delay. Later
     * resumes leave the running timer as it is.
     */
    @Override
    protected void onResume()
    {
        updateTrackingArea("");
        if(this.surveyTask == null && this.surveyTimer == null)
        {
            onExecuteSurveyTimer();
            if (this.surveyTimer != null)
                this.surveyTimer.cancel();
            if (this.surveyTask != null)
                this.surveyTask.cancel();
            this.surveyTimer = new Timer();
            this.surveyTask = new TimerTask()
            {
                @Override
                public void run()
                {
                    // Runs on the Timer's own thread, not the UI thread.
                    onExecuteSurveyTimer();
                }
            };

            this.surveyTimer.schedule(this.surveyTask, SurveyConsts.getSurveyFirstTime());
        }
        super.onResume();
    }

    /**
     * Releases what the activity may hold: receivers that were set, the survey timer and task, and
     * the Google API connection.
     */
    @Override
    protected void onDestroy()
    {
        if (this.onWatchlistChanged != null)
        {
            unregisterReceiver(this.onWatchlistChanged);
        }
        if (this.onUpdateFRAData != null)
        {
            unregisterReceiver(this.onUpdateFRAData);
        }
        if (this.onWatchlistFlightsChanged != null)
        {
            unregisterReceiver(this.onWatchlistFlightsChanged);
        }
        if (this.onPushReceived != null)
        {
            unregisterReceiver(this.onPushReceived);
        }
        if (this.onDarksiteUpdated != null)
        {
            unregisterReceiver(this.onDarksiteUpdated);
        }
        if (this.surveyTimer != null)
        {
            this.surveyTimer.cancel();
        }
        if (this.surveyTask != null)
            this.surveyTask.cancel();
        if (googleApiClient != null)
            googleApiClient.disconnect();
        super.onDestroy();
    }
    public static HomeActivity getInstance()
    {
        return instance;
    }

    @Override
    public void startSearch()
    {
    }

    /**
     * Menu toggles the drawer; back closes an open drawer or else asks to exit. Both keys are
     * consumed, so the default back handling never finishes this activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch(keyCode)
        {
            case KeyEvent.KEYCODE_MENU:
            {
                if(drawerLayout.isDrawerOpen(Gravity.LEFT))
                    drawerLayout.closeDrawers();
                else
                    drawerLayout.openDrawer(Gravity.LEFT);
                return true;
            }
            case KeyEvent.KEYCODE_BACK:
            {
                if(drawerLayout.isDrawerOpen(Gravity.LEFT))
                    drawerLayout.closeDrawers();
                else
                    onShowExit();
                return true;
            }
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The drawer toggle must see configuration changes to keep its indicator in step with the
        // drawer.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent)
    {
        return super.onTouchEvent(motionEvent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    }

    @Override
    public void onFocusSearch(Boolean isFocused)
    {
    }

    /**
     * Forwards the filter text only while a search overlay has been created.
     */
    @Override
    public void updateSearch(String filterText)
    {
        if (fulltextSearchController != null)
            fulltextSearchController.applyFilter(filterText);
    }

    /**
     * Hides the overlay if one exists and closes the soft keyboard using the list's window token.
     */
    @Override
    public void endSearch()
    {
        if (fulltextSearchController != null)
            fulltextSearchController.setVisibility(false);

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.listItems.getWindowToken(), 0);
    }

    @Override
    public void onSelectedTabChanged(HomeMyFRATabID selectedTabID)
    {
        // The rebuild reads the tab from myFRATabsController rather than from the parameter.
        currentItems = createCurrentItems();
        adapter.setItems(currentItems);
        adapter.notifyDataSetChanged();
    }

    // Remember List opens here

    public void showRememberList()
    {
        // setViewKind first builds the list for the previously selected tab; after the tab is set,
        // the second rebuild refills the same list object, so notifying the adapter shows the
        // watchlist without calling setItems.
        setViewKind(HomeViewKind.HomeViewKind_MyFRA);
        myFRATabsController.setSelectedTabID(HomeMyFRATabID.Watchlist);
        currentItems = createCurrentItems();
        adapter.notifyDataSetChanged();
        this.drawerLayout.closeDrawers();

    }

    public void showMemberCardDetails()
    {
    }


    // MyFRA opens here
    public void showMyFra()
    {
        // Same sequence as showRememberList, ending on the account tab.
        setViewKind(HomeViewKind.HomeViewKind_MyFRA);
        myFRATabsController.setSelectedTabID(HomeMyFRATabID.MyAccount);
        currentItems = createCurrentItems();
        adapter.notifyDataSetChanged();
        this.drawerLayout.closeDrawers();

    }

    public void showMyPoints()
    {
        // Same sequence, ending on the loyalty tab.
        setViewKind(HomeViewKind.HomeViewKind_MyFRA);
        myFRATabsController.setSelectedTabID(HomeMyFRATabID.Loyality);
        currentItems = createCurrentItems();
        adapter.notifyDataSetChanged();
        this.drawerLayout.closeDrawers();

        if(OAuthTools.getLogStatus() && FRASettings.getString(this, FRASettings.Settings_Oauth_RegistrationType, "").equals("LP"))
        {
            for (TableItem item : currentItems)
            {
                // look up the first list item with priority 12
                if(item.itemKind == TableItemKind.HomeListItem && ((GeoItem)item.obj).getProperty("PRIORITY").equals("12"))
                {
                    break;
                }
            }
        }
    }

    public void showMyShoppinglist()
    {
        // Opens the account tab like showMyFra, here also passing the rebuilt list to the adapter
        // before notifying it.
        setViewKind(HomeViewKind.HomeViewKind_MyFRA);
        myFRATabsController.setSelectedTabID(HomeMyFRATabID.MyAccount);
        currentItems = createCurrentItems();
        adapter.setItems(currentItems);
        adapter.notifyDataSetChanged();
        this.drawerLayout.closeDrawers();

        if(OAuthTools.getLogStatus() && (FRASettings.getString(this, FRASettings.Settings_Oauth_RegistrationType, "").equals("LP")
        || FRASettings.getString(this, FRASettings.Settings_Oauth_RegistrationType, "").equals("SHOP")))
        {
            for (TableItem item : currentItems)
            {
                // look up the first list item with priority 05
                if(item.itemKind == TableItemKind.HomeListItem && ((GeoItem)item.obj).getProperty("PRIORITY").equals("05"))
                {
                    break;
                }
            }
        }
    }

    /**
     * Forwards pull progress only while refreshing is enabled; at a percent of 1 or more a reload
     * starts unless one is already running.
     */
    @Override
    public void onRefreshBegin(float percent)
    {
        if (!disableRefreshing)
        {
            if (percent >= 1)
            {
                if (!isLoading)
                    refresh();
            }
            flightsHintProvider.setPullProgress(percent);
        }
    }
    /**
     * Second guard against overlapping reloads: nothing happens while refreshing is disabled or a
     * reload is marked as running.
     */
    protected void refresh()
    {
        if (!disableRefreshing)
        {
            if (isLoading)
                return;

            doUpdate(true);
        }
    }

    /**
     * isLoading is set on the calling thread before the thread starts, so a further pull during
     * the reload is ignored; the flag is cleared again by disableRefreshing on the next rebuild.
     */
    private void doUpdate(Boolean start)
    {
        this.isLoading = true;

        flightsHintProvider.setLoadingData(start);
        this.threadLoading = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // The watchlist reload runs off the UI thread with this activity passed along.
                Watchlist.getInstance().reloadWatchlist(null, activity);
            }
        });
        this.threadLoading.start();
    }

    @Override
    public void onRefreshEnd()
    {
        flightsHintProvider.stopPullProgress();
    }

    /**
     * Dismissal is considered only on the watchlist tab of the MyFRA view; any exception, such as
     * an invalid position, counts as not dismissable.
     */
    @Override
    public boolean canDismiss(int position)
    {
        try
        {
            if(viewKind != HomeViewKind.HomeViewKind_MyFRA || myFRATabsController.selectedTabID != HomeMyFRATabID.Watchlist)
                return false;
            TableItem item = adapter.getItem(position);
            return isDismissable(item);
        }
        catch (Exception ex)
        {
            return false;
        }
    }

    private boolean isDismissable(TableItem item)
    {
        return false;
    }

    /**
     * Positions arrive in descending order, so removing the highest first keeps the lower ones
     * pointing at the right rows; each removed row's object is also taken off the watchlist. An
     * exception skips the remaining positions.
     */
    @Override
    public void onDismiss(ListView listView, int[] reverseSortedPositions)
    {
        try
        {
            TableItem item;

            for (int position : reverseSortedPositions)
            {
                item = adapter.getItem(position);

                adapter.remove(position, (RefreshableListView) listView);
                Watchlist.getInstance().removeFromWatchlist(item.obj, "onWatchlistChanged:", this.activity);
            }
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * Besides closing the gate, it stops the loading indicator and clears isLoading, which ends
     * any reload marked as running.
     */
    private void disableRefreshing() {
        disableRefreshing = true;
        if (flightsHintProvider != null)
            flightsHintProvider.setLoadingData(false);

        isLoading = false;
    }

    private void enableRefreshing()
    {
        disableRefreshing = false;
    }

    /**
     * A null result is ignored. Otherwise the loaded data becomes the shared instance, the
     * watchlist is reloaded on this thread, the rows are rebuilt on a new adapter and the
     * travel-info check runs again.
     */
    @Override
    public void onFRADataLoaded(FRAData data)
    {
        if (data == null)
        {
            return;
        }
        // the result of loading FRADATA
        FRAData.setInstance(data);

        // update content and watchlist
        Watchlist.getInstance().reloadWatchlist(null, this);

        currentItems = createCurrentItems();
        this.adapter = new TableAdapter(this, currentItems);
        this.listItems.setAdapter(adapter);

        showTravelInfoIfChanged(FRAData.getInstance().ikTravelInfo);
    }

    /**
     * Only the first travel-info item is compared; an empty or null list throws inside the try and
     * the method returns.
     */
    private void showTravelInfoIfChanged(ArrayList<GeoItem> alertContent)
    {
        try
        {
            if(travelInfoChanged(alertContent.get(0)) == false)
                return;

        }
        catch (Exception e)
        {
            return;
        }
    }

    /**
     * Returns true, and stores the new value, when the hash of NAME + BODY differs from the stored
     * one or nothing is stored yet. Example: NAME "A" and BODY "B" give "AB".hashCode() = 65 * 31
     * + 66 = 2081, stored as "2081".
     */
    private boolean travelInfoChanged(GeoItem item)
    {
        String lastAlerthash = FRASettings.getString(this, FRASettings.SETTINGS_TRAVELINFOS_HASH, "");
        String newAlertHash = item.getProperty("NAME") + item.getProperty("BODY");

        // Only the concatenation is hashed, so "AB" + "C" and "A" + "BC" give the same value, as
        // do any strings whose hash codes collide.
        String newAlertHashCode = String.valueOf(newAlertHash.hashCode());

        if(lastAlerthash.equals("")) // first time
        {
            FRASettings.setString(this, FRASettings.SETTINGS_TRAVELINFOS_HASH, newAlertHashCode);
            return true;
        }

        // next time
        if(!lastAlerthash.equals(newAlertHashCode)) // hash changed
        {
            FRASettings.setString(this, FRASettings.SETTINGS_TRAVELINFOS_HASH, newAlertHashCode);
            return true;
        }
        else // hash has not changed
            return false;
    }

    /**
     * Cleans and drops any earlier loader before starting a new one, so at most one loader created
     * here is active.
     */
    private void onExecuteDataReloadTimer()
    {
        if (this.dataLoader != null)
        {
            this.dataLoader.clean();
            this.dataLoader = null;
        }
        this.dataLoader = new FRADataLoader(this, "", true, this, true);
    }

    /**
     * Creates the survey executor on first use, runs its check and schedules the next run after
     * the recall time, replacing the previous timer and task.
     */
    private void onExecuteSurveyTimer()
    {
        try
        {
            if (this.executor == null)
            {
                this.executor = new SurveyExecutor();
            }
            this.executor.check();

            // Cancelling the timer from inside its own running task lets that run finish and stops
            // further runs of that timer, so the new timer takes over.
            if (this.surveyTimer != null)
                this.surveyTimer.cancel();
            if (this.surveyTask != null)
                this.surveyTask.cancel();
            this.surveyTimer = new Timer();
            this.surveyTask = new TimerTask()
            {
                @Override
                public void run()
                {
                    onExecuteSurveyTimer();
                }
            };
            // If check or anything before this line throws, the catch skips the scheduling and
            // this call arms no further run.
            this.surveyTimer.schedule(this.surveyTask, SurveyConsts.getSurveyRecallTime());
        }
        catch (Exception ex)
        {
        }
    }
    /**
     * Sets the one-shot flag read by updateTrackingArea.
     */
    public void buttonClicked(boolean isClicked)
    {
        buttoClicked = isClicked;
    }

    private void createGoogleApiAndSetGeoTrigger()
    {

        createGoogleApi();

    }
    // Verbinde mit der GOOGLE api script  Koordinaten des FRA : 50.047476, 8.577399
    private void createGoogleApi()
    {
        // The client is built once and reused; each call connects it again, and a successful
        // connection leads to onConnected.
        Log.d(TAG, "createGoogleApi()");
        if (googleApiClient == null)
        {
            googleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
        googleApiClient.connect();
    }




    /**
     * A circle of the given radius in metres around the point that never expires and reports both
     * entering and leaving.
     */
    private Geofence createGeofence(LatLng latLng, float radius)
    {
        Log.d(TAG, "createGeofence");
        return new Geofence.Builder()
                .setRequestId(GEOFENCE_REQ_ID)
                .setCircularRegion(latLng.latitude, latLng.longitude, radius)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER
                        | Geofence.GEOFENCE_TRANSITION_EXIT)
                .build();
    }

    /**
     * INITIAL_TRIGGER_ENTER makes the geofence fire an enter event right away if the device is
     * already inside when it is added.
     */
    private GeofencingRequest createGeofenceRequest(Geofence geofence)
    {
        Log.d(TAG, "createGeofenceRequest");
        return new GeofencingRequest.Builder()
                .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
                .addGeofence(geofence)
                .build();
    }

    /**
     * Each collected object is added back to the watchlist under the "onWatchlistChanged:" key
     * before the list is cleared.
     */
    public void resetWatchlistItems()
    {
        if(watchlistCancel.size() > 0)
        {
            for (Object object : watchlistCancel)
                Watchlist.getInstance().addToWatchlist(object, "onWatchlistChanged:", null);
            watchlistCancel.clear();
        }
    }

    public void releaseWatchlistItems()
    {
        watchlistCancel.clear();
    }

    @Override
    public void onResult(@NonNull Status endResult)
    {

    }

    /**
     * On connection, the geofence around the fixed point with GEOFENCE_RADIUS is built and handed
     * to addGeofence.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle)
    {
        Geofence geofence = createGeofence(new LatLng(50.047476, 8.577399), GEOFENCE_RADIUS);
        GeofencingRequest geofencingRequest = createGeofenceRequest(geofence);
        addGeofence(geofencingRequest);
    }

    @Override
    public void onConnectionSuspended(int i)
    {

    }

    /**
     * Registration happens only with fine-location permission granted; without it nothing is added
     * and no result callback arrives. The add result goes to onResult.
     */
    private void addGeofence(GeofencingRequest request)
    {
        Log.d(TAG, "addGeofence");
        if (checkPermission())
            LocationServices.GeofencingApi.addGeofences(
                    googleApiClient,
                    request,
                    createGeofencePendingIntent()
            ).setResultCallback(this);
    }

    private boolean checkPermission()
    {
        Log.d(TAG, "checkPermission()");
        return ContextCompat.checkSelfPermission( this,
                android.Manifest.permission.ACCESS_FINE_LOCATION ) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Transitions are delivered to GeofenceTrasitionService; with request code 0 and
     * FLAG_UPDATE_CURRENT, repeated calls yield the same PendingIntent for this intent.
     */
    private PendingIntent createGeofencePendingIntent()
    {
        Log.d(TAG, "createGeofencePendingIntent");
        if ( geoFencePendingIntent != null )
            return geoFencePendingIntent;

        Intent intent = new Intent( this, GeofenceTrasitionService.class);
        return PendingIntent.getService(
                this, GEOFENCE_REQ_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT );
    }


    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Sets edit mode from outside, including turning it off, and rebuilds the list so the
     * watchlist rows reflect it.
     */
    public void setEditMode(boolean edit)
    {
        editMode = edit;
        notifyDataSetChanged();
    }
}
