/*
 * Routes map requests from the tab navigation to MapV2Activity. The newInstance factories store a
 * start point, a start-point list or a filter id in the arguments. onCreateCompatible then starts
 * the activity with those values as extras, or passes the point or list to the running activity
 * through its static instance. onResume starts the activity each time the fragment resumes, and
 * onDestroy asks it to move back. Most delegate methods are empty.
 */
package com.calterix.android.fraapp.map_v2;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.calterix.android.fraapp.data.FRAData;
import com.calterix.android.fraapp.data.FRAStrings;
import com.calterix.android.fraapp.data.GeoItemComparator;
import com.calterix.android.fraapp.data.NamedGeoPoint;
import com.calterix.android.fraapp.general.TitleBarButtonKind;
import com.calterix.android.fraapp.general.TitleBarButtonProviderDelegate;
import com.calterix.android.fraapp.general.TitleBarDropDownDelegate;
import com.calterix.android.fraapp.location.FRALocation;
import com.calterix.android.fraapp.location.IReturnLocation;
import com.calterix.android.fraapp.pois.POITools;
import com.calterix.android.fraapp.search.SearchProviderDelegate;
import com.calterix.android.fraapp.tableview.TableItem;
import com.calterix.android.fraapp.tabs.TabsActivity;
import com.calterix.android.fraapp.tabs.TabsNavFragment;
import com.calterix.android.geoitems.GeoItem;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Holds no map view itself; all drawing and filter state live in MapV2Activity.
 */
public class MapV2Fragment extends TabsNavFragment implements TitleBarDropDownDelegate, TitleBarButtonProviderDelegate, SearchProviderDelegate, IReturnLocation, CloseDelegate {

    public NamedGeoPoint startPoint;
    public ArrayList<NamedGeoPoint> startPoints;

    @Override
    protected void onCreateCompatible(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent();

        String filterId = bundle.getString("FILTER");
        startPoint = (NamedGeoPoint) bundle.getSerializable("STARTPOINT");
        startPoints = (ArrayList<NamedGeoPoint>) bundle.getSerializable("STARTPOINTS");

        // With no running activity, the whole bundle is forwarded as extras so the activity's
        // onCreate reads the same STARTPOINT, STARTPOINTS and FILTER keys.
        if ( MapV2Activity.getInstance() == null ) {
            Intent intent = new Intent(TabsActivity.getInstance(), MapV2Activity.class);
            intent.putExtras(bundle);
            TabsActivity.getInstance().startActivity(intent);
        } else if ( filterId == null || filterId.length() <= 0 ) {
            if ( startPoint != null ) {

                if ( MapV2Activity.getInstance() != null ) {
                    MapV2Activity.getInstance().setSelectedItem(startPoint);
                }
            } else if ( startPoints != null && startPoints.size() > 0 ) {
                if ( MapV2Activity.getInstance() != null ) {
                    MapV2Activity.getInstance().setStartPoints(startPoints);
                }
            }
        }
    }

    private void setFocusPOIs(ArrayList<NamedGeoPoint> points) {
        ArrayList annotations = new ArrayList();
        for (NamedGeoPoint point : points) {
            try {
                annotations.add(POITools.getNearestPOI(point));
            } catch (Exception ex) {
                Log.d(this.getClass().toString(), "Caught error:" + ex.getMessage());
            }
        }
    }


    @Override
    public void onResume() {
        // This intent carries no extras, so start points and filters reach the activity only
        // through onCreateCompatible.
        Intent intent = new Intent(TabsActivity.getInstance(), MapV2Activity.class);
        TabsActivity.getInstance().startActivity(intent);
        super.onResume();
    }

    @Override
    public void onDestroy() {
        if ( MapV2Activity.getInstance() != null ){
            // moveToBack brings TabsActivity forward and sends the map task to the background.
            MapV2Activity.getInstance().moveToBack();
        }
        super.onDestroy();
    }

    @Override
    public void startSearch() {

    }

    @Override
    public void endSearch() {
    }

    /**
     * Puts the point under STARTPOINT, the key read by onCreateCompatible and by
     * MapV2Activity.onCreate; the title comes from the localized MAP.TITLE string.
     */
    public static TabsNavFragment newInstance(NamedGeoPoint inputState) {

        MapV2Fragment fragment = new MapV2Fragment();
        Bundle args = new Bundle();
        fragment.setTitle(FRAStrings.getLCIDString("MAP.TITLE"));
        fragment.setArguments(args);

        args.putSerializable("STARTPOINT", inputState);

        return fragment;
    }

    /**
     * Puts the list under STARTPOINTS; the activity zooms to its first entry.
     */
    public static TabsNavFragment newInstance(ArrayList<NamedGeoPoint> points) {

        MapV2Fragment fragment = new MapV2Fragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        fragment.setTitle(FRAStrings.getLCIDString("MAP.TITLE"));

        args.putSerializable("STARTPOINTS", points);

        return fragment;
    }

    /**
     * Puts the filter id under FILTER; MapV2Activity preselects it only when the string is
     * non-empty.
     */
    public static TabsNavFragment newInstance(String filterId) {

        MapV2Fragment fragment = new MapV2Fragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        fragment.setTitle(FRAStrings.getLCIDString("MAP.TITLE"));

        args.putSerializable("FILTER", filterId);

        return fragment;
    }


    @Override
    public void onFocusSearch(Boolean on) {

    }

    @Override
    public void onDropDownClose() {

    }

    @Override
    public ArrayList<TableItem> createDropDownItems(String filterString) {

        // Returns an empty list, so this fragment shows no drop-down options.
        ArrayList<TableItem> items = new ArrayList<TableItem>();

        return items;
    }

    /**
     * Returns a copy of the shared categories sorted by PRIORITY; an empty NAME is replaced by the
     * ID on the shared GeoItem objects themselves.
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
        comparator.key = "PRIORITY";
        comparator.multi = 1;
        Collections.sort(categories, comparator);

        return categories;
    }

    @Override
    public void onDropDownItemSelected(TableItem item, String filterString) {
    }


    @Override
    public void onTitleBarButton(TitleBarButtonKind buttonKind) {

        if ( buttonKind == TitleBarButtonKind.search ) {

        } else if ( buttonKind == TitleBarButtonKind.filter ) {

        }
    }

    @Override
    public void onLocationChanged(FRALocation location) {
        updateMyLocation(location);
    }

    private void updateMyLocation(FRALocation location) {
    }

    @Override
    public void onCloseMap() {

        // Closing pops the map fragment from TabsActivity, which in turn triggers onDestroy here.
        TabsActivity.getInstance().popMapFragment();
    }

    @Override
    public void updateSearch(String searchString) {

    }

    public void setCurrentCategory(String catUID, boolean inMapPoint) {
    }
}
