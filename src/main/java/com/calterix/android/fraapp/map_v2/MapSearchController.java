/*
 * Drives the POI search list over the map. Opening the list fills it with every named location.
 * Each later filter string rebuilds the list on the UI thread. Tapping a result either centers the
 * map on the items named in its LOCATION property, or on the item's own coordinates when those are
 * marked valid.
 */
package com.calterix.android.fraapp.map_v2;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.FRAData;
import com.calterix.android.fraapp.data.NamedGeoPoint;
import com.calterix.android.fraapp.listitems.POIItem;
import com.calterix.android.fraapp.map.MapTools;
import com.calterix.android.fraapp.tableview.TableAdapter;
import com.calterix.android.fraapp.tableview.TableItem;
import com.calterix.android.fraapp.tableview.TableItemComparator;
import com.calterix.android.fraapp.tableview.TableItemCreator;
import com.calterix.android.fraapp.tableview.TableItemProperty;
import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.geoitems.GeoPosItem;

import java.util.ArrayList;

public class MapSearchController {


    private Activity activity;
    private MapTitleController mapTitleController;
    private View searchLayout;
    private boolean searchActive = false;

    public ListView listItems;
    private ArrayList<TableItem> currentItems;
    private TableAdapter tableAdapter;

    public MapSearchController(View searchLayout,Activity activity,MapTitleController mapTitleController) {
        this.activity = activity;
        this.searchLayout = searchLayout;
        this.mapTitleController = mapTitleController;

        listItems = (ListView) searchLayout.findViewById(R.id.listView);
        listItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {


                // Only rows shown as POIItem that wrap a GeoItem react; separators and other rows
                // are ignored.
                if (view instanceof POIItem) {
                    Object obj = ((POIItem) view).getTableItem().obj;
                    if (obj instanceof GeoItem) {

                        GeoItem item = (GeoItem) obj;

                        // A non-empty LOCATION means the entry refers to other items by UID, so
                        // those items are resolved instead of using the entry's own position.
                        if(!item.getProperty("LOCATION").equalsIgnoreCase("")) {

                            ArrayList<GeoItem> items = new ArrayList<>();
                            if (!item.getProperty("LOCATION").equals("")) {
                                try {
                                    String itemUid = item.getProperty("LOCATION");
                                    String[] itemUids = null;

                                    // "a;b" is looked up as two UIDs. A value without a semicolon
                                    // is looked up as a single UID.
                                    if (itemUid.contains(";")) {
                                        itemUids = itemUid.split(";");
                                    }

                                    if (itemUids == null) {
                                        items.add(FRAData.getInstance().getItemByUID(itemUid));
                                    } else {
                                        items = FRAData.getInstance().getItemsByUID(itemUids);
                                    }
                                } catch (Exception e) {
                                    // If the lookup throws, the click is abandoned and the map is
                                    // not moved.
                                    return;
                                }
                                
                                // Only the first resolved item is shown. The search stays open on
                                // this path, unlike the coordinate path below.
                                MapTools.showMap(new NamedGeoPoint(items.get(0)));
                            }
                        } else if(item.getProperty("COORDVALID").equals("TRUE")){
                            GeoPosItem posItem = (GeoPosItem)item;
                            NamedGeoPoint point = new NamedGeoPoint(posItem);
                            point.displayName = item.getProperty("NAME");
                            MapTools.showMap(point);
                            mapTitleController.stopSearch();

                        }
                    }
                }

            }
        });


        // Setting any click listener makes the layout clickable, so taps on its background are
        // absorbed instead of reaching views behind it.
        searchLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

    }

    public void fadeOut() {
        searchLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Each opening rebuilds the adapter with an empty filter, so an earlier search text is not
     * kept.
     */
    public void fadeIn() {

        searchLayout.setVisibility(View.VISIBLE);
        startSearch();

    }

    /**
     * Creates the adapter that updateItems later refills, so fadeIn must run before updateItems
     * has any effect.
     */
    private void startSearch() {

        currentItems = createCurrentItems("");
        tableAdapter = new TableAdapter(searchLayout.getContext(), currentItems);
        listItems.setAdapter(tableAdapter);
    }

    /**
     * An empty filter keeps every location. Items with an empty NAME are always skipped. Results
     * are sorted by headline, then subline.
     */
    private ArrayList<TableItem> createCurrentItems(String filter) {
        ArrayList<TableItem> temp = new ArrayList<TableItem>();

        for (GeoItem geoItem : FRAData.getInstance().locations) {

            if (filter.length() != 0 && !fullfillsFilter(geoItem, filter))
                continue;

            if (geoItem.getProperty("NAME").length() == 0)
                continue;

            TableItem item = TableItemCreator.createPOIItem(geoItem);
            temp.add(item);
        }

        TableItemComparator comparator = new TableItemComparator();
        comparator.addSortProperty(TableItemProperty.POIItem_Headline);
        comparator.addSortProperty(TableItemProperty.POIItem_Subline);
        comparator.sort(temp);

        ArrayList<TableItem> sectionList = new ArrayList<TableItem>();
        // A separator follows every item, including the last, so 3 matches produce 6 rows.
        for (TableItem item : temp) {
            sectionList.add(item);
            sectionList.add(TableItemCreator.createSeperator());
        }

        return sectionList;
    }

    /**
     * Case-insensitive substring match against NAME, SEARCH or KEYWORDS. Filter "gate" matches the
     * name "Gate B".
     */
    private boolean fullfillsFilter(GeoItem geoItem, String filter) {
        String name = geoItem.getProperty("NAME");
        String sName = geoItem.getProperty("SEARCH");
        String keywords = geoItem.getProperty("KEYWORDS");

        name = name.toUpperCase();
        sName = sName.toUpperCase();
        filter = filter.toUpperCase();

        if (name.contains(filter) || sName.contains(filter)) {
            return true;
        }

        if (keywords.toUpperCase().contains(filter)) {
            return true;
        }

        return false;
    }

    /**
     * Posts the rebuild to the UI thread, so it can be called from any thread. The adapter keeps
     * its identity and only its items are swapped.
     */
    public void updateItems(final String filter) {

        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    currentItems = createCurrentItems(filter);
                    tableAdapter.setItems(currentItems);
                    tableAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                }
            }
        });
    }


}
