/*
 * Hosts the map screen. onCreate builds the MapView and its overlays: the POI layer is inserted at
 * index 0, ahead of the level overlay added before it, and the category, sync and annotation
 * overlays follow. It also wires the title bar, level and bottom-bar controllers to the view, then
 * applies the start point or start-point list and the filter from the launch extras and saved
 * settings. The set _selectedAOECategories is the shared filter state; drop-down taps and
 * setCurrentCategory change it and push it into the category overlay. Fixes from the
 * FRALocationProvider singleton reach the map's own-location marker through onLocationChanged. A
 * static instance lets MapV2Fragment reach the running activity.
 */
package com.calterix.android.fraapp.map_v2;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.FRAData;
import com.calterix.android.fraapp.data.FRASettings;
import com.calterix.android.fraapp.data.FRAStrings;
import com.calterix.android.fraapp.data.GeoItemComparator;
import com.calterix.android.fraapp.data.NamedGeoPoint;
import com.calterix.android.fraapp.general.ScreenOrientation;
import com.calterix.android.fraapp.general.TitleBarButtonKind;
import com.calterix.android.fraapp.general.TitleBarButtonProviderDelegate;
import com.calterix.android.fraapp.general.TitleBarDropDownDelegate;
import com.calterix.android.fraapp.location.FRALocation;
import com.calterix.android.fraapp.location.FRALocationProvider;
import com.calterix.android.fraapp.location.IReturnLocation;
import com.calterix.android.fraapp.map.MapAnnotationView;
import com.calterix.android.fraapp.map.MapLevelOverlay;
import com.calterix.android.fraapp.map.MapLevelView;
import com.calterix.android.fraapp.map.MapTools;
import com.calterix.android.fraapp.mapwarnings.MapWarningsController;
import com.calterix.android.fraapp.pois.POITools;
import com.calterix.android.fraapp.search.SearchProviderDelegate;
import com.calterix.android.fraapp.splashscreen.BaseActivity;
import com.calterix.android.fraapp.tableview.TableItem;
import com.calterix.android.fraapp.tableview.TableItemCreator;
import com.calterix.android.fraapp.tableview.TableItemKind;
import com.calterix.android.fraapp.tableview.TableItemProperty;
import com.calterix.android.fraapp.tabs.TabButtonsCtrl;
import com.calterix.android.fraapp.tabs.TabID;
import com.calterix.android.fraapp.tabs.TabsActivity;
import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.maps.GeoPoint;
import com.calterix.android.maps.MapView;
import com.calterix.android.maps.MyLocation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

/**
 * Acts as the delegate for the title bar drop-down, search, close, location and tab callbacks, so
 * most interface methods here are driven by those controllers rather than called directly.
 */
public class MapV2Activity extends BaseActivity implements TitleBarDropDownDelegate, TitleBarButtonProviderDelegate, SearchProviderDelegate, IReturnLocation, CloseDelegate, TabButtonsCtrl.Listener {

    TextView tvFilter;
    private View filterView;
    public MapView mapView;
    private MapLevelOverlay mapLevelsOverlay;
    private MapPOILayer poiLayer;
    public NamedGeoPoint startPoint;
    public ArrayList<NamedGeoPoint> startPoints;
    /**
     * Holds lowercased category uids and the area-filter settings keys together; the category
     * overlay receives this same set each time it changes.
     */
    private HashSet<String> _selectedAOECategories;
    private MapSyncLayer mapSyncLayer;
    private ListView tablePOIs;
    public MapTitleController mapTitleController;
    private MapLevelView levelController;
    private MapCategoryOverlay categoryOverlay;
    /**
     * Set in onCreate and cleared in onDestroy only while it still points at this activity, so
     * MapV2Fragment.getInstance() callers see null when no map is alive.
     */
    static MapV2Activity instance;
    private MapAnnotationView mapAnnotationController;
    private MapAnnotationOverlay annotationOverlay ;
    private MapWarningsController mapWarningsController;
    private MapBottomBarController bottomBarController;
    private TabButtonsCtrl tabButtons;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        ScreenOrientation.changeToPortraitMode(this);
        MapV2Activity.instance = this;

        // Loading starts before layout so the loader can already be working by the time the POI
        // layer receives it further down.
        SubcategoryLoader subcatLoader = new SubcategoryLoader();
        subcatLoader.startLoadItems();

        Bundle bundle = getIntent().getExtras();

        setContentView(R.layout.activity_map_v2);
        tablePOIs = (ListView) findViewById(R.id.listViewBottom);

        // Both area filters are forced on each time the map opens, so the checks further down
        // always add these two keys to the selection.
        FRASettings.set(this, FRASettings.SETTINGS_MAPFILTER_SECURITYAREA, true);
        FRASettings.set(this, FRASettings.SETTINGS_MAPFILTER_PUBLICAREA, true);

        FRALocationProvider.getInstance().setScanFrequencyHigh();

        String filterId = null;
        if ( bundle != null ) {
            filterId = bundle.getString("FILTER");
        }

        _selectedAOECategories = new HashSet<String>();
        // A missing or empty FILTER extra leaves the selection empty here; only a non-empty id is
        // preselected.
        if ( filterId != null && filterId.length() != 0 ) {
            _selectedAOECategories.add(filterId);
        }

        mapAnnotationController = new MapAnnotationView(this);
        annotationOverlay = new MapAnnotationOverlay(this);

        mapView = (MapView) findViewById(R.id.mapView);
        // Extra query text appended to each tile request URL.
        String extParams = "&"+"others=bede7e27-0e25-4b45-bfb6-537c1d635855:0";
        mapView.setSeverTileExtURL(extParams);


        mapView.setMinZoomLevel(22);

        mapView.setAnimationTimerMyLocation(300);

        tabButtons = (TabButtonsCtrl) findViewById(R.id.tabButtons);
        tabButtons.setListener(this);

        // Initial overview at zoom 16; a start point or start-point list below replaces it with a
        // zoom to level 21.
        MapTools.zoomToOverviewMapCentre(mapView, 16);

        View titleBar = findViewById(R.id.view_map_title);
        mapTitleController = new MapTitleController(titleBar, this);
        mapTitleController.setDropDownDelegate(this);
        mapTitleController.setSearchDelegate(this);
        mapTitleController.setCloseDelegate(this);

        View mapWarningCtrlView = findViewById(R.id.mapWarningsController);
        mapWarningsController = new MapWarningsController(mapWarningCtrlView, this);

        if ( bundle != null ) {
            startPoint = (NamedGeoPoint) bundle.getSerializable("STARTPOINT");
        }

        if ( bundle != null ) {
            // Unchecked cast: the extra must have been stored as an ArrayList of NamedGeoPoint, as
            // MapV2Fragment.newInstance does.
            startPoints = (ArrayList<NamedGeoPoint>) bundle.getSerializable("STARTPOINTS");
        }

        View levelCtrlView = findViewById(R.id.levelCtrl);
        levelController = new MapLevelView(levelCtrlView, this, mapView);
        View bottomBarView = findViewById(R.id.map_bottom_bar_controller);
        bottomBarController = new MapBottomBarController(this, bottomBarView, mapView);

        mapLevelsOverlay = new MapLevelOverlay();
        mapLevelsOverlay.mapLevelController = levelController;

        mapView.getOverlays().add(mapLevelsOverlay);

        // Registering as delegate routes later fixes to onLocationChanged; the immediate call
        // shows the last known fix, and updateMyLocation ignores a null one.
        FRALocationProvider.getInstance().delegate = this;
        updateMyLocation(FRALocationProvider.getInstance().currentLocation);

        poiLayer = new MapPOILayer(subcatLoader);
        poiLayer.drawPanoramaViews = true;
        poiLayer.annotationOverlay = annotationOverlay;
        // Index 0 places the POI layer before the level overlay already in the list.
        mapView.getOverlays().add(0, poiLayer);

        categoryOverlay = new MapCategoryOverlay(this);
        mapView.getOverlays().add(categoryOverlay);


        //If we have a specified startpoint, zoom to it
        if ( startPoint != null ) {
            // A single start point wins over a list; setSelectedItem zooms and highlights on the
            // UI thread.
            setSelectedItem(startPoint);
        } else if ( startPoints != null && startPoints.size() > 0 ) {

            // Only the first point of the list sets the zoom position; the overlay receives the
            // whole list.
            categoryOverlay.setStartPoints(startPoints);
            NamedGeoPoint mapPoint = startPoints.get(0);
            MapTools.zoomToPoint(mapView, new GeoPoint(mapPoint.latitude, mapPoint.longitude, mapPoint.level), 21);

        }

        mapSyncLayer = new MapSyncLayer(this.bottomBarController);
        mapView.getOverlays().add(mapSyncLayer);
        mapView.getOverlays().add(this.annotationOverlay);


        // Rebuilds the selection from stored settings: the three area keys plus each category
        // whose lowercased uid is stored as true.
        if ( FRASettings.get(this, FRASettings.SETTINGS_MAPFILTER_OPENED, false) ) {
            this._selectedAOECategories.add(FRASettings.SETTINGS_MAPFILTER_OPENED);
        }
        if ( FRASettings.get(this, FRASettings.SETTINGS_MAPFILTER_SECURITYAREA, true) ) {
            this._selectedAOECategories.add(FRASettings.SETTINGS_MAPFILTER_SECURITYAREA);
        }
        if ( FRASettings.get(this, FRASettings.SETTINGS_MAPFILTER_PUBLICAREA, true) ) {
            this._selectedAOECategories.add(FRASettings.SETTINGS_MAPFILTER_PUBLICAREA);
        }

        for ( GeoItem aoeCategory : getCategories() ) {
            // Uids are lowercased so they match the keys written by the drop-down and checked in
            // getTitleForCategory.
            String id = aoeCategory.getUid().toString().toLowerCase();
            if ( FRASettings.get(this,  id, false) == true )  {
                this._selectedAOECategories.add(id);
            }

        }
        categoryOverlay.setSelectedCategories(_selectedAOECategories);

        // request the location permission; location updates start once it is granted
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            // Request code 1 matches the request made at the end of onCreate; the provider is
            // started only if it is not already running, and any exception is swallowed.
            if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (!FRALocationProvider.getInstance().running()) {
                    FRALocationProvider.getInstance().start();
                }
            }
        }
        catch (Exception e) {
        }
    }

    private void setFocusPOIs(ArrayList<NamedGeoPoint> points) {
        ArrayList annotations = new ArrayList();
        for (NamedGeoPoint point : points) {
            try {
                annotations.add(POITools.getNearestPOI(point));
            } catch (Exception ex) {
                // if the POI cannot be found: disregard
            }
        }
    }

    public static MapV2Activity getInstance() { return MapV2Activity.instance; }

    /**
     * Safe to call from any thread because the zoom and highlight are posted with runOnUiThread.
     */
    public void setSelectedItem(final NamedGeoPoint point) {

        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MapTools.zoomToPoint(mapView, new GeoPoint(point.latitude, point.longitude, point.level), 21);
                onHighlightItem(point);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Mirrors the tab selected in TabsActivity so the map's own tab bar stays in step after
        // returning.
        tabButtons.setActiveTabID(TabsActivity.getInstance().getActiveTabID());

    }

    /**
     * Callers must pass a non-empty list, because get(0) is read for the zoom; the overlay keeps
     * the whole list.
     */
    public void setStartPoints(ArrayList<NamedGeoPoint> points) {

        this.startPoints = points;
        categoryOverlay.setStartPoints(points);
        NamedGeoPoint mapPoint = startPoints.get(0);
        MapTools.zoomToPoint(mapView, new GeoPoint(mapPoint.latitude, mapPoint.longitude, mapPoint.level), 21);
    }

    public void onHighlightItem(final NamedGeoPoint point) {

        // The screen point comes from the current projection, so it reflects whatever zoom or
        // animation state the map has at this moment.
        Point screenPoint = mapView.getProjection().toPixels(new GeoPoint(point.latitude, point.longitude, point.level));
        annotationOverlay.setSelectedItem(POITools.getNearestPOI(point), screenPoint);

    }

    public void zoomToPos(GeoPoint mapPoint) {
        mapView.animateTo(mapPoint,19);
        mapView.animateTo(mapPoint, 19);
    }

    /**
     * Builds a short label from the selected categories in priority order. With one selected
     * category "Shops", the loop yields "Shops" (5 chars, returned as is). With two, it stops
     * after the first and appends ",...", giving "Shops,..." (9 chars, still returned).
     * "Restaurants" (11 chars) is over 10, so it is cut to substring(0,7) plus "...", giving
     * "Restaur...". With none selected, it returns the localized MAP.ALL string.
     */
    private String getTitleForCategory() {

        String filterString = "";
        for ( GeoItem aoeCategory : getCategories() ) {
            String id = aoeCategory.getUid().toString().toLowerCase();
            if ( _selectedAOECategories.contains(id)) {
                if (filterString.length() != 0 ) {
                    filterString += ",...";
                    break;
                } else {
                    filterString += aoeCategory.getProperty("NAME");
                }
            }
        }

        if (filterString.length() == 0 ) {
            return FRAStrings.getLCIDString("MAP.ALL");
        } else if ( filterString.length() > 10 ) {
            return filterString.substring(0, 7) + "...";
        } else {
            return filterString;
        }
    }

    @Override
    public void onDropDownClose() {
        // Restores the annotation bubble that createDropDownItems hid while the list was open.
        annotationOverlay.makeVisible();
    }

    @Override
    public ArrayList<TableItem> createDropDownItems(String filterString) {
        // Hides the annotation overlay so its bubble does not sit over the open drop-down.
        annotationOverlay.makeInvisible();
        ArrayList<TableItem> items = new ArrayList<TableItem>();
        // Fixed area options come first, each followed by a separator; their identifiers are the
        // same settings keys that onCreate adds to the selection.
        items.add(TableItemCreator.createOptionItem(FRAStrings.getLCIDString("MAPFILTER.ONLYOPENED"), FRASettings.get(this, FRASettings.SETTINGS_MAPFILTER_OPENED, false), FRASettings.SETTINGS_MAPFILTER_OPENED));
        items.add(TableItemCreator.createSeperator());
        items.add(TableItemCreator.createOptionItem(FRAStrings.getLCIDString("MAPFILTER.SECURITYAREA"), FRASettings.get(this, FRASettings.SETTINGS_MAPFILTER_SECURITYAREA, true), FRASettings.SETTINGS_MAPFILTER_SECURITYAREA));
        items.add(TableItemCreator.createSeperator());
        items.add(TableItemCreator.createOptionItem(FRAStrings.getLCIDString("MAPFILTER.PUBLICAREA"), FRASettings.get(this, FRASettings.SETTINGS_MAPFILTER_PUBLICAREA, true), FRASettings.SETTINGS_MAPFILTER_PUBLICAREA));
        items.add(TableItemCreator.createSeperator());

        for ( GeoItem aoeCategory : getCategories() ) {

            String title = aoeCategory.getProperty("NAME");
            String id = aoeCategory.getUid().toString().toLowerCase();
            // Category rows use the lowercased uid both as the settings key for their checked
            // state and as their identifier.
            items.add(TableItemCreator.createOptionItem(title, FRASettings.get(this,  id, false), id));
            items.add(TableItemCreator.createSeperator());
        }

        return items;
    }

    /**
     * Returns a sorted copy of the shared category list; the copy holds the same GeoItem objects,
     * so filling an empty NAME with the ID changes the shared items too.
     */
    private ArrayList<GeoItem> getCategories() {

        FRAData fraData = FRAData.getInstance();
        ArrayList<GeoItem> categories = new ArrayList<GeoItem>();
        categories.addAll(fraData.aoeCategories);
        for ( GeoItem category : categories ) {
            if ( category.getProperty("NAME").length() == 0 ) {
                category.addProperty("NAME", category.getProperty("ID"));
            }
        }

        GeoItemComparator comparator = new GeoItemComparator();
        // Orders categories by their PRIORITY property, which fixes the row order in the drop-down
        // and the first name used by getTitleForCategory.
        comparator.key = "PRIORITY";
        comparator.multi = 1;
        Collections.sort(categories, comparator);

        return categories;
    }

    @Override
    public void onDropDownItemSelected(TableItem item, String filterString) {
        if ( item.itemKind == TableItemKind.OptionItem ) {
            if ( item.obj instanceof  GeoItem ) {
                GeoItem aoeCategory = (GeoItem) item.obj;
                // Option_Checked is treated as the state before this tap: an unchecked item is
                // added to the selection and a checked one is removed.
                boolean checked = item.getBoolean(TableItemProperty.Option_Checked, false);

                String id = aoeCategory.getUid().toString().toLowerCase();
                if ( checked == false) {
                    _selectedAOECategories.add(id);

                } else {
                    _selectedAOECategories.remove(id);
                }
                this.mapTitleController.updateDropDownItems();
                this.categoryOverlay.setSelectedCategories(_selectedAOECategories);

            } else if ( item.obj instanceof  String ) {
                String settingName = item.obj.toString();
                boolean checked = item.getBoolean(TableItemProperty.Option_Checked, false);
                // String options persist the toggled state under their key, so onCreate restores
                // the same choice next time.
                FRASettings.set(this, settingName, !checked);
                if ( checked == false) {
                    _selectedAOECategories.add(settingName);
                } else {
                    _selectedAOECategories.remove(settingName);
                }
                // Refreshes the drop-down rows and then hands the updated set to the category
                // overlay.
                this.mapTitleController.updateDropDownItems();
                this.categoryOverlay.setSelectedCategories(_selectedAOECategories);
            }
        }
    }

    public MapView getMapView() {
        return mapView;
    }

    // toggles a category: unchecked ones are added to the selection, checked ones removed
    public void setCurrentCategory(String categoryId, boolean checked) {
        final String id = categoryId;
        final boolean wasChecked = checked;
        // The selection change, overlay update and redraw are posted to the UI thread so callers
        // on other threads can use this method.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ( wasChecked == false ) {
                    _selectedAOECategories.add(id);
                } else {
                    _selectedAOECategories.remove(id);
                }
                getTitleForCategory();
                categoryOverlay.setSelectedCategories(_selectedAOECategories);
                // Forces a repaint so the overlay change shows immediately.
                mapView.redraw();
            }
        });
    }

    @Override
    public void startSearch() {
        annotationOverlay.makeInvisible();
    }

    @Override
    public void endSearch() {
        annotationOverlay.makeVisible();
    }

    private void updateMyLocation(FRALocation location) {
        // Returns early when no fix exists yet or the map view is not set up.
        if ( location == null || mapView == null ) return;
        // The final true argument and the heading are passed straight through to the map's
        // own-location marker together with level and accuracy.
        MyLocation myLocation = new MyLocation(location.latitude, location.longitude, location.level, location.accuracy, true, location.heading);
        mapView.animateToMyLocation(myLocation);
    }

    @Override
    protected void onDestroy() {
        // Drops to low scan frequency and unregisters only when this activity is still the
        // delegate or static instance, so a newer map instance keeps its registration.
        this.mapWarningsController.cleanUp();
        this.mapWarningsController = null;
        FRALocationProvider.getInstance().setScanFrequencyLow();
        if ( FRALocationProvider.getInstance().delegate == this ) {
            FRALocationProvider.getInstance().delegate = null;
        }
        if ( MapV2Activity.instance == this ) {
            MapV2Activity.instance = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        // Scan frequency is lowered when the map leaves the screen and raised again in onRestart,
        // matching the high setting made in onCreate.
        FRALocationProvider.getInstance().setScanFrequencyLow();
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        FRALocationProvider.getInstance().setScanFrequencyHigh();
        super.onRestart();
    }

    @Override
    public void onLocationChanged(FRALocation location) {
        updateMyLocation(location);
    }

    @Override
    public void onBackPressed() {
        // Back does not finish the activity: the map fragment is popped from the tabs and the
        // whole task is sent to the background.
        TabsActivity.getInstance().popMapFragment();
        moveTaskToBack(true);
    }

    @Override
    public void onCloseMap() {
        TabsActivity.getInstance().popMapFragment();
    }

    /**
     * Brings TabsActivity forward in a new task if it exists, then sends this task back; any
     * failure while starting it is ignored so the task still moves back.
     */
    public void moveToBack() {
        try {
            if (TabsActivity.getInstance() != null) {

                Intent i = new Intent(this, TabsActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        } catch(Exception ignored) { }

        moveTaskToBack(true);
    }

    @Override
    public void onFocusSearch(Boolean on) {

    }

    @Override
    public void onTitleBarButton(TitleBarButtonKind buttonKind) {

        if ( buttonKind == TitleBarButtonKind.search ) {

        } else if ( buttonKind == TitleBarButtonKind.filter ) {

        }
    }

    @Override
    public void updateSearch(String text) {

    }

    @Override
    public void onTabSelected(TabID tabId) {
        // Leaves the map the same way as back, then lets TabsActivity switch to the chosen tab.
        TabsActivity.getInstance().popMapFragment();
        moveTaskToBack(true);
        TabsActivity.getInstance().onTabSelected(tabId);
    }
}
