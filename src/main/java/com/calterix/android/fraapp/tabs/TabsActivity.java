/*
 * Hosts the app's four-tab pager and routes app-wide events to the fragments stacked inside each
 * tab. onCreate loads cached data, builds the pager, starts the loaders and push registration, and
 * registers five broadcast receivers that pass each event to every fragment on every tab's
 * navigation stack. It then requests location permission, handles any deep link once the pager has
 * laid out, and connects a Google API client whose onConnected installs a geofence. Other classes
 * reach the activity through the static getInstance to push or pop fragments on the current tab's
 * stack or to switch tabs. onDestroy unregisters the receivers, cancels the survey timer and
 * disconnects the client.
 */
package com.calterix.android.fraapp.tabs;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.app.JobIntentService;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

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
import com.calterix.android.fraapp.darksite.DarksiteEvent;
import com.calterix.android.fraapp.darksite.DarksiteLiveScreenUpdater;
import com.calterix.android.fraapp.darksite.DarksiteNotificationActivity;
import com.calterix.android.fraapp.data.BroadcastEvents;
import com.calterix.android.fraapp.data.FRAData;
import com.calterix.android.fraapp.data.FRADataLoader;
import com.calterix.android.fraapp.data.FRADataLoaderDelegate;
import com.calterix.android.fraapp.data.FRADataUpdater;
import com.calterix.android.fraapp.data.FRAMac;
import com.calterix.android.fraapp.data.FRASettings;
import com.calterix.android.fraapp.data.FRAStrings;
import com.calterix.android.fraapp.data.KindConsts;
import com.calterix.android.fraapp.data.NamedGeoPoint;
import com.calterix.android.fraapp.flights.FlightNotificationActivity;
import com.calterix.android.fraapp.flights.FlightsFragment;
import com.calterix.android.fraapp.general.OpenExecuter;
import com.calterix.android.fraapp.home.HomeFragment;
import com.calterix.android.fraapp.home.WebViewFragment;
import com.calterix.android.fraapp.location.FRALocation;
import com.calterix.android.fraapp.location.FRALocationProvider;
import com.calterix.android.fraapp.onboarding.OnboardingActivity;
import com.calterix.android.fraapp.pushnotifications.RegisterPushProviderTask;
import com.calterix.android.fraapp.route_v2.chooselocation.NamedGeoPointKind;
import com.calterix.android.fraapp.route_v2.data.RouteTools;
import com.calterix.android.fraapp.search.SearchFlightsLoader;
import com.calterix.android.fraapp.splashscreen.MyHandler;
import com.calterix.android.fraapp.splashscreen.NotificationSettings;
import com.calterix.android.fraapp.splashscreen.RegistrationIntentService;
import com.calterix.android.fraapp.survey.SurveyConsts;
import com.calterix.android.fraapp.survey.SurveyExecutor;
import com.calterix.android.fraapp.watchlist.Watchlist;
import com.calterix.android.fraapp.watchlist.WatchlistFragment;
import com.calterix.android.geoitems.GeoItem;
import com.microsoft.windowsazure.notifications.NotificationsManager;
import com.splunk.mint.Mint;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the tab buttons' listener, as the delegate for data loads and as the Google API client's
 * connection and result callback, so those callbacks all arrive on this activity.
 */
public class TabsActivity
        extends FragmentActivity
        implements TabButtonsCtrl.Listener
                    ,FRADataLoaderDelegate
        ,  GoogleApiClient.ConnectionCallbacks
        , GoogleApiClient.OnConnectionFailedListener
        , ResultCallback<Status>{

    private String TAG = "TabsActivity";

    private GoogleApiClient googleApiClient;

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Assigned in onCreate before the push registration task starts, so code reached from that
     * task through getInstance finds this activity.
     */
    private static TabsActivity instance;

    private ViewPager viewPager;
    private RegisterPushProviderTask registerPushProviderTask;
    private BroadcastReceiver onUpdateFRAData;
    private BroadcastReceiver onWatchlistFlightsChanged;
    private BroadcastReceiver onWatchlistChanged;
    private BroadcastReceiver onPushReceived;
    private BroadcastReceiver onDarksiteUpdated;
    private TabButtonsCtrl tabButtons;
    private SearchFlightsLoader searchFlightsLoader;
    private DarksiteLiveScreenUpdater darksiteLiveScreenUpdater;
    private FRADataUpdater fraDataUpdater;

    /**
     * createGeofencePendingIntent returns this when it is non-null and otherwise builds a new
     * pending intent.
     */
    private PendingIntent geoFencePendingIntent;
    private final int GEOFENCE_REQ_CODE = 0;
    private static final String GEOFENCE_REQ_ID = "My Geofence";
    /**
     * Radius handed to createGeofence from onConnected.
     */
    private static final float GEOFENCE_RADIUS = 2700.0f; // in meters
    /**
     * 60 * 60 * 1000 = 3,600,000 ms, one hour.
     */
    private static final long GEO_DURATION = 60 * 60 * 1000;

    /**
     * The survey timer and task are replaced on every run of onExecuteSurveyTimer; onResume starts
     * the chain only while both are still null.
     */
    private Timer surveyTimer;
    private TimerTask surveyTask;
    private TabPagerAdapter adapter;

    private DarksiteEvent event;

    /**
     * Flattens the navigation stacks of every tab, in adapter order, into one list; each broadcast
     * receiver loops over it so that fragments on hidden tabs are updated too.
     */
    protected ArrayList<TabsNavFragment> getAllFragments() {
        ArrayList<TabsNavFragment> allFragments = new ArrayList<>();

        for (NavControllerFragment navController: this.adapter.getFragments()) {
            allFragments.addAll(navController.getFragments());
        }

        return allFragments;
    }

    /**
     * Creates the survey executor on first use and runs its check, then cancels the previous timer
     * and task and schedules itself again after the recall time, so checks repeat until onDestroy
     * cancels the timer. After the first call it runs on the Timer's thread. Any exception,
     * including one from check, is swallowed before the next run is scheduled.
     */
    private void onExecuteSurveyTimer(){
        try {
            if(executor == null){
                executor = new SurveyExecutor();
            }

            executor.check();

            if (surveyTimer != null){
                surveyTimer.cancel();
            }
            if (surveyTask != null){
                surveyTask.cancel();
            }
            surveyTimer = new Timer();
            surveyTask = new TimerTask() {
                public void run() {
                    onExecuteSurveyTimer();
                }
            };
            surveyTimer.schedule(surveyTask, SurveyConsts.getSurveyRecallTime());
        }catch (Exception e){

        }
    }

    /**
     * Replaced on each onExecuteDataReloadTimer call, after the old loader has been cleaned.
     */
    private FRADataLoader dataLoader;
    private SurveyExecutor executor;
    /**
     * Holds this activity; it must be set before onExecuteDataReloadTimer passes it to the loader.
     */
    private FRADataLoaderDelegate delegate;

    /**
     * Returns the most recently created TabsActivity.
     */
    public static TabsActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Started first, so the rest of onCreate runs inside this session; the version code is
        // attached to it further down.
        Mint.initAndStartSession(getApplication(), "MINT_API_KEY");

        // Loading data (only if not already done)
        try{
            // Reads the cached local file only when the shared data has not been loaded yet and
            // the file exists; failures are printed and startup goes on without data.
            if (!FRAData.getInstance().isLoaded()){
                FRADataLoader localLoader = new FRADataLoader(this, "", false, this);
                if (localLoader.hasLocalFile()) {
                    localLoader.loadFromLocal(true);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // Set before the layout, pager and push task are built, because code reached from them can
        // call getInstance.
        instance = this;
        setContentView(R.layout.activity_tabs);

        // The MAC address is handed to the push registration task, which passes it on to
        // registerWithNotificationHubs.
        String macAddress = FRAMac.getMac(this);
        NotificationsManager.handleNotifications(this, NotificationSettings.SenderId, MyHandler.class);
        tabButtons = (TabButtonsCtrl)findViewById(R.id.tabButtons);
        tabButtons.setListener(this);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // The pager must exist before the receivers and the deep-link handler below use the
        // adapter.
        setupViewPager(viewPager);

        registerPushProviderTask = new RegisterPushProviderTask();
        registerPushProviderTask.setName("Register Push Provider");
        registerPushProviderTask.setMac(macAddress, this);
        registerPushProviderTask.start();

        // Must precede onExecuteDataReloadTimer, which passes delegate to its loader.
        delegate = this;

        Watchlist.getInstance().reloadWatchlist(null, this);

        // Handle Push Message on Startup
        try {
            // A missing setting counts as done, so a push is replayed only when the flag is stored
            // as false. The flag is written before the notification screen opens, which keeps the
            // replay to one time. If the launch intent has no extras, reading MESSAGE throws and
            // the catch below skips the replay.
            boolean initialPushDone = FRASettings.get(this, FRASettings.SETTINGS_PUSH_INITIAL_DONE, true);

            if (!initialPushDone) {
                Bundle extras = this.getIntent().getExtras();
                String message = extras.getString("MESSAGE");

                FRASettings.set(this, FRASettings.SETTINGS_PUSH_INITIAL_DONE, true);
                Intent intent = new Intent(this, FlightNotificationActivity.class);
                intent.putExtra("MESSAGE", message);
                this.startActivity(intent);
            }
        }
        catch(Exception ex) {
            // nothing to show
        }

        // Each background helper is run once here; the darksite updater's latest event is read
        // back through its static field in onDarksiteUpdated.
        searchFlightsLoader = new SearchFlightsLoader();
        searchFlightsLoader.run();

        darksiteLiveScreenUpdater = new DarksiteLiveScreenUpdater();
        darksiteLiveScreenUpdater.run();

        fraDataUpdater = new FRADataUpdater();
        fraDataUpdater.run();

// START BROADCASTRECEIVER DEFINITION

        onWatchlistFlightsChanged = new BroadcastReceiver(){
            // Reloads the watchlist before notifying fragments, so they read the updated list.
            @Override public void onReceive(Context context, Intent intent) {
                Watchlist.getInstance().reloadWatchlist(null, TabsActivity.this);
                for(TabsNavFragment fragment : getAllFragments()) {
                    fragment.onWatchlistFlightsChanged(context, intent);
                }
            }
        };

        onPushReceived = new BroadcastReceiver(){
            @Override public void onReceive(Context context, Intent intent) {
                for(TabsNavFragment fragment : getAllFragments()) {
                    fragment.onPushReceived(context, intent);
                }
            }
        };

        // Reads the updater's latest event on the UI thread, opens the darksite screen when
        // needed, and then passes the broadcast on to every fragment.
        onDarksiteUpdated = new BroadcastReceiver(){
            @Override public void onReceive(final Context context, final Intent intent) {
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // reload the event
                        event = DarksiteLiveScreenUpdater.event;
                        // With no event yet, no screen is opened and the shown flag is left
                        // unchanged.
                        if(event == null)
                            return;

                        // The shown flag makes the screen appear once per activation: an inactive
                        // event clears it, and the first active event after that sets it and opens
                        // the screen. For the sequence active, active, inactive, active, the
                        // screen opens on the first and fourth updates only.
                        if(!event.active){
                            FRASettings.set(TabsActivity.this, FRASettings.SETTINGS_DARKSITE_DIALOG_SHOWN, false);
                        }else{
                            boolean isShown = FRASettings.get(TabsActivity.this, FRASettings.SETTINGS_DARKSITE_DIALOG_SHOWN,false);

                            if (!isShown){
                                FRASettings.set(TabsActivity.this, FRASettings.SETTINGS_DARKSITE_DIALOG_SHOWN,true);
                                Intent notificationActivityIntent = new Intent(TabsActivity.this, DarksiteNotificationActivity.class);
                                notificationActivityIntent.putExtra("event", event);
                                startActivity(notificationActivityIntent);
                            }
                        }
                    }
                });

                for(TabsNavFragment fragment : getAllFragments()) {
                    fragment.onDarksiteUpdated(context, intent);
                }
            }
        };

        onWatchlistChanged = new BroadcastReceiver(){
            @Override public void onReceive(Context context, Intent intent) {
                for(TabsNavFragment fragment : getAllFragments()) {
                    fragment.onWatchlistChanged(context, intent);
                }
            }
        };

        onUpdateFRAData = new BroadcastReceiver(){
            @Override public void onReceive(Context context, Intent intent) {
                // the loaded texts: the tab labels, and Home's title while Home shows its own page
                for (int i = 0; i < tabButtons.getChildCount(); i++) {
                    TabButtonCtrl button = (TabButtonCtrl) tabButtons.getChildAt(i);
                    // Setting each button to its current ID again makes it redraw its label with
                    // the newly loaded strings.
                    button.setTabID(button.getTabID());
                }
                tabButtons.highlightTabs();
                NavControllerFragment home = adapter.getFragment(getPageIndex(TabID.Home));
                // A stack of size 1 means Home shows only its root page; if a page has been
                // pushed, the title belongs to that page and is left alone.
                if (home.getFragments().size() == 1) {
                    home.setTitle(FRAStrings.getLCIDString("TAB.HOME"));
                }
                for(TabsNavFragment fragment : getAllFragments()) {
                    fragment.onUpdateFRAData(context, intent);
                }
            }
        };

// END BROADCASTRECEIVER DEFINITION

// START EVENT REGISTRATION

        IntentFilter intFilter = new IntentFilter();
        // Each receiver gets its own filter with a single action and is unregistered in onDestroy.
        // The data-update action is the one onFRADataLoaded fires.
        intFilter.addAction("com.calterix.android.fraapp.data.ACTION_WATCHLIST_CHANGED");
        registerReceiver(onWatchlistChanged,intFilter);

        intFilter = new IntentFilter();
        intFilter.addAction("com.calterix.android.fraapp.data.ACTION_FLIGHTS_WATCHLIST_UPDATE");
        registerReceiver(onWatchlistFlightsChanged,intFilter);

        intFilter = new IntentFilter();
        intFilter.addAction("com.calterix.android.fraapp.data.ACTION_PUSH_RECEIVED");
        registerReceiver(onPushReceived,intFilter);

        intFilter = new IntentFilter();
        intFilter.addAction("com.calterix.android.fraapp.data.ACTION_LIVESCREEN_DARKSITE_UPDATED");
        registerReceiver(onDarksiteUpdated,intFilter);

        intFilter = new IntentFilter();
        intFilter.addAction("com.calterix.android.fraapp.data.ACTION_UPDATE_FRA_DATA");
        registerReceiver(onUpdateFRAData,intFilter);

// END EVENT REGISTRATION

        // request location permission
        String[] permissions = new String[1];
        permissions[0] = Manifest.permission.ACCESS_FINE_LOCATION;
        // Request code 1 is handled in onRequestPermissionsResult, where a grant starts the
        // location provider and installs the geofence.
        ActivityCompat.requestPermissions(this, permissions, 1); // check result in callback onRequestPermissionResult(...)

        try {
            // Checks the stored travel-info hash at startup; missing data or an empty list ends up
            // in the empty catch.
            ArrayList<GeoItem> infos = FRAData.getInstance().ikTravelInfo;
            showTravelInfoIfChanged(infos);
        }
        catch (Exception e){

        }

        // Starts a fresh data load whose result comes back through onFRADataLoaded.
        onExecuteDataReloadTimer();

        // need it for deeplinks; the tab pages exist only after the pager's first layout
        final Intent intent = getIntent();
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                // Commits any pending fragment transactions first, so the navigation controllers
                // exist when the deep link pushes a page.
                getSupportFragmentManager().executePendingTransactions();
                handleDeeplink(intent);
            }
        });

        createGoogleApiAndSetGeoTrigger();

        // Onboarding opens when the installed versionCode is higher than the stored one, and the
        // new code is then stored. Because the default is 0, a first launch with a positive
        // versionCode opens it; for example, stored 41 and installed 42 open it once and store 42,
        // and the next launch with 42 skips it.
        final int GET_HELPER_VERSION = FRASettings.getInt(this, FRASettings.SETTINGS_HELPERVERSION,0);
        try {
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
            int version = pInfo.versionCode;
            Mint.addExtraData("versionCode", String.valueOf(pInfo.versionCode));

            if(version > GET_HELPER_VERSION) {
                Intent helperIntent = new Intent(this, OnboardingActivity.class);
                startActivity(helperIntent);

                FRASettings.setInt(this, FRASettings.SETTINGS_HELPERVERSION, version);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode){
            // When code 5 is granted, a guide item with ID SCANNER is opened; failures are
            // swallowed.
            case 5: {

                try {

                    // If request is cancelled, the result arrays are empty.
                    if (grantResults.length <= 0) {
                        return;
                    }

                    if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    try {
                        GeoItem geoItem = new GeoItem();
                        geoItem.addProperty("ID", "SCANNER");
                        geoItem.addProperty("KIND", "AIRPORTGUIDEITEM");

                        OpenExecuter.execute(geoItem, false);
                    }
                    catch (Exception ex){
                        // nothing to do
                    }
                } catch (Exception exception) {

                }

            } break;
            // When code 1 is granted, the location provider starts. If the API client is already
            // connected, onConnected runs again, because addGeofence did nothing while the
            // permission was missing.
            case 1:
                try {
                    // If request is cancelled, the result arrays are empty.
                    if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        FRALocationProvider.getInstance().start();
                        if (googleApiClient != null && googleApiClient.isConnected()) {
                            onConnected(null);
                        }
                    }
                }
                catch (Exception e){
                    // ignore permission errors
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                int currentItem = viewPager.getCurrentItem();
                NavControllerFragment navController = adapter.getFragment(currentItem);

                // Pop Dialogs and normal Fragments
                if (navController.onBack()) {
                    return true;
                }

                // Show Exit only in Root Viewcontroller
                onShowExit();

                return true;
        }


        return super.onKeyDown(keyCode, event);
    }

    // abstract the exit dialog
    private void onShowExit(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setPositiveButton(FRAStrings.getLCIDString("EXIT.DIALOG.OK"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                System.exit(0);
            }
        });
        builder.setNegativeButton(FRAStrings.getLCIDString("EXIT.DIALOG.CANCEL"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // only dismisses the dialog
            }
        });

        builder.setTitle(FRAStrings.getLCIDString("EXIT.DIALOG.TITLE"));
        builder.setMessage(FRAStrings.getLCIDString("EXIT.DIALOG.MESSAGE"));
        builder.create().show();

    }

    /**
     * Only creates and connects the client; the geofence itself is added later in onConnected.
     */
    private void createGoogleApiAndSetGeoTrigger() {
        createGoogleApi();
    }

    /**
     * Builds the client once with this activity as its connection callbacks, then calls connect on
     * every call.
     */
    private void createGoogleApi() {
        Log.d(TAG, "createGoogleApi()");
        if ( googleApiClient == null ) {
            googleApiClient = new GoogleApiClient.Builder( this )
                    .addConnectionCallbacks( this )
                    .addOnConnectionFailedListener( this )
                    .addApi( LocationServices.API )
                    .build();
        }

        googleApiClient.connect();
    }

    /**
     * Ignores intents without a data URI; otherwise passes the URI's host and its full string to
     * the dispatcher below.
     */
    public void handleDeeplink(Intent intent){
        if(intent.getData() != null){
                final String url = intent.getData().toString();

                String host = intent.getData().getHost();

                handleDeeplink(host, url);
        }
    }

    /**
     * Dispatches on the host, ignoring case, and strips the matching prefix from the URL to get
     * the argument. For a route, the remainder is split at "=": "/d=X" gives parts ["/d", "X"],
     * and X is used as the destination ID. A remainder without "=" gives one part and the method
     * returns. The route starts at the current location when one is known; otherwise only the
     * destination is passed.
     */
    public void handleDeeplink(String host, String url){
        if(host.equalsIgnoreCase("route")){
            String path = url.replace("fraapp://route", "");
            String[] parts = path.split("=");
            if(parts != null && parts.length < 2){
                return;
            }

            String destinationAoeId = "";
            if(parts[0].equalsIgnoreCase("/d")){
                destinationAoeId = parts[1];
            }

            GeoItem destinationGeoItem = FRAData.getInstance().getItemByAoeID(destinationAoeId);
            if (destinationGeoItem == null){
                return;
            }
            NamedGeoPoint destinationNamedGeoPoint = new NamedGeoPoint(destinationGeoItem);
            destinationNamedGeoPoint.displayName = destinationGeoItem.getProperty("NAME");

            FRALocation myLocation = FRALocationProvider.getInstance().currentLocation;
            if(myLocation == null){
                RouteTools.showRouteV2(destinationNamedGeoPoint);
            }else{
                NamedGeoPoint currentLocation = new NamedGeoPoint();
                currentLocation.latitude = myLocation.latitude;
                currentLocation.longitude = myLocation.longitude;
                currentLocation.level = myLocation.level;
                currentLocation.displayName = FRAStrings.getLCIDString("CHOOSELOCATION.MYLOCATION");
                currentLocation.kind = NamedGeoPointKind.CURRENT_LOCATION;
                RouteTools.showRouteModalV2(currentLocation, destinationNamedGeoPoint);
            }
        }else if(host.equalsIgnoreCase("aem")){
            // The remainder after the prefix is used as a content path to look up the item to
            // open.
            String path = url.replace("fraapp://aem", "");
            GeoItem geoItem = FRAData.getInstance().getItemByContentPath(path);
            OpenExecuter.execute(geoItem, true);
        }else if(host.equalsIgnoreCase("waitingtimes") || host.equalsIgnoreCase("fraapp://waitingtimes")){
            OpenExecuter.execute(OpenExecuter.CommandID_WaitingTimes, true);
        }else if(host.equalsIgnoreCase("departures")) {
            // A remainder after "departures/" is passed as the argument with true; with nothing
            // after the prefix, the departures list opens. The arrivals branch below does the same
            // with false.
            String path = url.replace("fraapp://departures/", "");

            // we have got a departure
            if(path.length() > 0){
                 TestAsync testAsync = new TestAsync(path, true);
                 testAsync.execute();
            }else{
                OpenExecuter.execute(OpenExecuter.CommandID_Departures, true);
            }
        }else if(host.equalsIgnoreCase("arrivals")) {
            String path = url.replace("fraapp://arrivals/", "");

            // we have got an arrival
            if(path.length() > 0){
                 TestAsync testAsync = new TestAsync(path, false);
                 testAsync.execute();
            }else{
                OpenExecuter.execute(OpenExecuter.CommandID_Arrivals, true);
            }
        }else if(host.equalsIgnoreCase("onlineshop")){
            OpenExecuter.execute(OpenExecuter.CommandID_Webshop, true);
        }
        else if(host.equalsIgnoreCase("url")){
            String path = url.replace("fraapp://url/", "");
            String launchUrl = "https://" + path;
            launchebView(launchUrl);
        }
    }

    /**
     * Opens the URL as a plain-URL item whose name is the active tab's label.
     */
    private void launchebView(String url){
        GeoItem webviewItem = new GeoItem();
        webviewItem.addProperty("URL", url);
        webviewItem.addProperty("NAME", tabIdToLcString(getActiveTabID()));
        webviewItem.addProperty("KIND", KindConsts.KindConsts_PlainUrl);

        OpenExecuter.execute(webviewItem, false);
    }

    /**
     * Maps each of the four tabs to its localized label; any other value gives an empty string.
     */
    private String tabIdToLcString(TabID tabID) {
        switch(tabID){
            case Home:
                return FRAStrings.getLCIDString("TAB.HOME");
            case Flights:
                return FRAStrings.getLCIDString("TAB.FLIGHTS");
            case Watchlist:
                return FRAStrings.getLCIDString("TAB.WATCHLIST");
            case Shop:
                return FRAStrings.getLCIDString("TAB.SHOP");
        }

        return "";
    }

    /**
     * Cleans up and drops any previous loader before creating a new one, so only one reload is
     * active, and its result arrives through delegate.
     */
    private void onExecuteDataReloadTimer(){

        if (dataLoader != null){
            dataLoader.clean();
            dataLoader = null;
        }

        dataLoader = new FRADataLoader(TabsActivity.this, "", true, delegate, true);
    }

    /**
     * When the fragment manager already holds fragments, as after the activity is recreated from
     * saved state, the adapter gets no tabs added here. Otherwise the tabs are added as Home,
     * Flights, Watchlist, Shop, the order getPageIndex mirrors with 0 to 3. An offscreen limit of
     * 5 is above the four pages, so every page stays alive.
     */
    private void setupViewPager(ViewPager viewPager) {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null && fragments.size() != 0) {
            adapter = new TabPagerAdapter(getSupportFragmentManager());
            viewPager.setAdapter(adapter);
            viewPager.setOffscreenPageLimit(5);
        } else {
            adapter = new TabPagerAdapter(getSupportFragmentManager());
            adapter.add(TabID.Home);
            adapter.add(TabID.Flights);
            adapter.add(TabID.Watchlist);
            adapter.add(TabID.Shop);

            viewPager.setAdapter(adapter);
            viewPager.setOffscreenPageLimit(5);
        }
    }

    /**
     * Returns early when the current instance is finishing. With Play services available, it
     * queues RegistrationIntentService with the MAC address under job ID 8; enqueue errors are
     * only logged.
     */
    public void registerWithNotificationHubs(String macAddress){
        if(TabsActivity.getInstance().isFinishing()){
            return;
        }

        if (checkPlayServices()) {
            // Enqueue the registration work
            try {
                Intent intent = new Intent(this, RegistrationIntentService.class);
                intent.putExtra("MAC", macAddress);
                JobIntentService.enqueueWork(this, RegistrationIntentService.class, 8, intent);
            }catch (Exception e){
                Log.d(getClass().toString(), "Caught error:" + e.getMessage());
            }
        }
    }

    /**
     * Returns false whenever Play services are unavailable: a resolvable error shows the system
     * dialog under request code 9000, and any other error finishes the activity.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST)
                        .show();
            } else {
                finish();
            }
            return false;
        }

        return true;
    }

    @Override
    protected void onResume() {
        // Runs only on the first resume, while no survey timer exists. onExecuteSurveyTimer checks
        // right away and schedules a recall, and that schedule is then replaced by one using the
        // first-time delay. The result is a check now, the next one after the first-time delay,
        // and later ones at the recall interval.
        if (surveyTask == null && surveyTimer == null)
        {
            onExecuteSurveyTimer();

            if (surveyTimer != null){
                surveyTimer.cancel();
            }
            surveyTimer = new Timer();
            surveyTask = new TimerTask() {
                public void run() {
                    onExecuteSurveyTimer();
                }
            };
            surveyTimer.schedule(surveyTask, SurveyConsts.getSurveyFirstTime());
        }

        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Mirrors the order in setupViewPager; any ID other than the first three maps to the last
     * page, 3.
     */
    private int getPageIndex(TabID tabID) {
        if (tabID == TabID.Home) return 0;
        if (tabID == TabID.Flights) return 1;
        if (tabID == TabID.Watchlist) return 2;

        // TabID.Shop
        return 3;
    }

    @Override
    public void onTabSelected(TabID tabID) {

        int index = getPageIndex(tabID);

        viewPager.setCurrentItem(index, false);

        tabButtons.setActiveTabID(tabID);

        if(tabID == TabID.Shop){
            WebViewFragment shopFragment = getInstance().getShopFragment();

            if(shopFragment != null){
                shopFragment.loadUrl(false);
            }
        }

    }

    /**
     * Pushes onto the current tab's own stack, so each tab keeps its own history; this is skipped
     * while the activity is finishing.
     */
    public void pushNavFragment(TabsNavFragment fragment) {
        if (isFinishing()) return;
        int currentItem = viewPager.getCurrentItem();
        NavControllerFragment navController = adapter.getFragment(currentItem);
        navController.pushNavFragment(fragment);
    }

    /**
     * Tab switching goes through the tab buttons; any exception is only logged.
     */
    public void showTab(TabID tabId, boolean animated) {
        try {
            tabButtons.switchTo(tabId);
        }catch(Exception e){
            Log.d(getClass().toString(),"Caught error:"+e.getMessage());
        }
    }

    @Override
    public void onBackPressed() {
        int currentItem = viewPager.getCurrentItem();
        NavControllerFragment navController = adapter.getFragment(currentItem);

        if(navController.onBack()){
            return;
        }

        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if(onWatchlistChanged != null){
            unregisterReceiver(onWatchlistChanged);
        }

        if(onUpdateFRAData != null){
            unregisterReceiver(onUpdateFRAData);
        }

        if(onWatchlistFlightsChanged != null){
            unregisterReceiver(onWatchlistFlightsChanged);
        }

        if(onPushReceived != null){
            unregisterReceiver(onPushReceived);
        }

        if(onDarksiteUpdated != null){
            unregisterReceiver(onDarksiteUpdated);
        }

        if (surveyTimer != null){
            surveyTimer.cancel();
        }

        if (googleApiClient != null){
            googleApiClient.disconnect();
        }

        super.onDestroy();
    }

    @Override
    public void onFRADataLoaded(FRAData data) {
        if(data == null){
            // Silently Fail
            return;
        }

        FRAData.setInstance(data);

        Watchlist.getInstance().reloadWatchlist(null, this);

        showTravelInfoIfChanged(FRAData.getInstance().ikTravelInfo);

        BroadcastEvents.fireEvent(TabsActivity.getInstance(), "com.calterix.android.fraapp.data.ACTION_UPDATE_FRA_DATA");
    }

    /**
     * Looks only at the first travel-info item; a null or empty list throws and is logged.
     */
    private void showTravelInfoIfChanged(ArrayList<GeoItem> infos) {
        try {
            GeoItem info = infos.get(0);

            travelInfoChanged(info);

        }catch(Exception e){
            Log.d(getClass().toString(),"Caught error:"+e.getMessage());
        }
    }

    /**
     * Compares a hash of NAME followed by BODY with the stored one. When nothing is stored yet,
     * the hash is saved and true is returned. An equal hash returns false, and a different one is
     * saved and returns true; for example, stored "123" and new "456" store "456" and return true.
     */
    private boolean travelInfoChanged(GeoItem info) {
        String hashcodeString = FRASettings.getString(this, FRASettings.SETTINGS_TRAVELINFOS_HASH,"");

        if(hashcodeString.equals("")){
            // first time ever, show it
            String travelInfoHash = String.valueOf((info.getProperty("NAME") +
                                                    info.getProperty("BODY")).hashCode());
            FRASettings.setString(this, FRASettings.SETTINGS_TRAVELINFOS_HASH, travelInfoHash);
            return true;
        }else{
            String newTravelInfoHash = String.valueOf((info.getProperty("NAME") +
                    info.getProperty("BODY")).hashCode());
            if(hashcodeString.equals(newTravelInfoHash)) {
                return false;
            }else{
                FRASettings.setString(this, FRASettings.SETTINGS_TRAVELINFOS_HASH, newTravelInfoHash);
                return true;
            }
        }

    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        double lat = 50.047476;
        double lng = 8.577399;
        LatLng latLng = new LatLng(lat, lng);
        Geofence fence = createGeofence(latLng, GEOFENCE_RADIUS);
        GeofencingRequest geofenceRequest = createGeofenceRequest(fence);
        addGeofence(geofenceRequest);
    }

    /**
     * The fence never expires and reports both entering and leaving. Because it always uses the
     * same request ID, adding it again replaces the earlier registration instead of adding a
     * second one.
     */
    private Geofence createGeofence(LatLng latLng, float radius ) {
        Log.d(TAG, "createGeofence");
        return new Geofence.Builder()
                .setRequestId(GEOFENCE_REQ_ID)
                .setCircularRegion( latLng.latitude, latLng.longitude, radius)
                .setExpirationDuration( Geofence.NEVER_EXPIRE )
                .setTransitionTypes( Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT )
                .build();
    }

    // Create a Geofence Request
    private GeofencingRequest createGeofenceRequest(Geofence geofence ) {
        // With the initial trigger set to enter, a device that is already inside the circle when
        // the fence is added gets an enter transition right away.
        Log.d(TAG, "createGeofenceRequest");
        return new GeofencingRequest.Builder()
                .setInitialTrigger( GeofencingRequest.INITIAL_TRIGGER_ENTER )
                .addGeofence( geofence )
                .build();
    }

    /**
     * Registers the request only when fine location is granted; otherwise nothing is added until
     * the permission result for code 1 calls onConnected again. The outcome is delivered to
     * onResult.
     */
    private void addGeofence(GeofencingRequest request) {
        Log.d(TAG, "addGeofence");
        if (checkPermission())
            LocationServices.GeofencingApi.addGeofences(
                    googleApiClient,
                    request,
                    createGeofencePendingIntent()
            ).setResultCallback(this);
    }

    private boolean checkPermission() {
        Log.d(TAG, "checkPermission()");
        // Check whether location permission was granted
        return (ContextCompat.checkSelfPermission( this, Manifest.permission.ACCESS_FINE_LOCATION )
                == PackageManager.PERMISSION_GRANTED );
    }

    // Create a pending intent that triggers GeofenceTrasitionService when a geofence transition occurs
    private PendingIntent createGeofencePendingIntent() {
        // Transitions start GeofenceTrasitionService. FLAG_UPDATE_CURRENT with the same request
        // code and intent reuses any existing pending intent and updates its extras.
        Log.d(TAG, "createGeofencePendingIntent");
        if ( geoFencePendingIntent != null )
            return geoFencePendingIntent;

        Intent intent = new Intent( this, GeofenceTrasitionService.class);
        return PendingIntent.getService(
                this, GEOFENCE_REQ_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT );
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Hides the soft keyboard using the pager's window token; failures are only logged.
     */
    public void closeKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) TabsActivity.getInstance().getInstance().getSystemService(
                    getInstance().INPUT_METHOD_SERVICE);

            imm.hideSoftInputFromWindow(viewPager.getWindowToken(), 0);
        }catch(Exception e){
            Log.d(getClass().toString(),"Caught error:"+e.getMessage());
        }
    }

    /**
     * Looks only in the stack of the currently shown page and returns the fragment only when it is
     * a HomeFragment, so another active tab gives null. The three getters below follow the same
     * pattern.
     */
    public HomeFragment getHomeFragment() {
        int currentItem = viewPager.getCurrentItem();
        NavControllerFragment navController = adapter.getFragment(currentItem);
        TabsNavFragment lastFragment = navController.getLastFragment(0);

        if(lastFragment instanceof HomeFragment){
            return (HomeFragment)lastFragment;
        }

        return null;
    }

    public FlightsFragment getFlightsFragment(){
        int currentItem = viewPager.getCurrentItem();
        NavControllerFragment navController = adapter.getFragment(currentItem);
        TabsNavFragment lastFragment = navController.getLastFragment(1);

        if(lastFragment instanceof FlightsFragment){
            return (FlightsFragment)lastFragment;
        }

        return null;
    }

    public WatchlistFragment getWatchlistFragment(){
        int currentItem = viewPager.getCurrentItem();
        NavControllerFragment navController = adapter.getFragment(currentItem);
        TabsNavFragment lastFragment = navController.getLastFragment(2);

        if(lastFragment instanceof WatchlistFragment){
            return (WatchlistFragment)lastFragment;
        }

        return null;
    }

    public WebViewFragment getShopFragment(){
        int currentItem = viewPager.getCurrentItem();
        NavControllerFragment navController = adapter.getFragment(currentItem);
        TabsNavFragment lastFragment = navController.getLastFragment(4);

        if(lastFragment instanceof WebViewFragment){
            return (WebViewFragment)lastFragment;
        }

        return null;
    }

    /**
     * True when the current tab's navigation controller reports an active map fragment.
     */
    public boolean isMapActive(){
        int currentItem = viewPager.getCurrentItem();
        NavControllerFragment navController = adapter.getFragment(currentItem);

        if(navController.hasActiveMapFragment()){
            return true;
        }

        return false;
    }

    /**
     * Pushes onto the current tab's stack in the same way as pushNavFragment, and is also skipped
     * while finishing.
     */
    public void pushMapFragment(TabsNavFragment fragment) {
        if (isFinishing()) return;
        int currentItem = viewPager.getCurrentItem();
        NavControllerFragment navController = adapter.getFragment(currentItem);
        navController.pushNavFragment(fragment);
    }

    /**
     * Pops the top of the current tab's stack, whatever fragment is there.
     */
    public void popMapFragment(){
        int currentItem = viewPager.getCurrentItem();
        NavControllerFragment navController = adapter.getFragment(currentItem);
        navController.onBack();
    }

    /**
     * Always uses page 1, the Flights tab, whichever tab is showing, and logs only when the
     * fragment found is a FlightsFragment.
     */
    public void logFlightsFragment() {
        NavControllerFragment navController = adapter.getFragment(1);
        TabsNavFragment lastFragment = navController.getLastFragment(1);

        if(lastFragment instanceof FlightsFragment){
            FlightsFragment flightsFragment = (FlightsFragment)lastFragment;
            flightsFragment.log();
        }
    }

    /**
     * Returns the navigation stack of the given tab, located through getPageIndex.
     */
    public ArrayList<TabsNavFragment> getFragmentForTabID(TabID tabID) {
        int pageIndex = getPageIndex(tabID);
        NavControllerFragment fragment = adapter.getFragment(pageIndex);
        return fragment.getFragments();
    }

    /**
     * Pops the current tab's stack with or without animation, depending on the argument.
     */
    public void popFragment(boolean withAnimation){
        int currentItem = viewPager.getCurrentItem();
        NavControllerFragment navController = adapter.getFragment(currentItem);
        navController.onBack(withAnimation);
    }

    /**
     * Reads the active tab from the tab buttons rather than from the pager's current page.
     */
    public TabID getActiveTabID(){
        return tabButtons.getActiveTabID();
    }

    @Override
    public void onResult(@NonNull Status status) {

    }
}
