/*
 * Builds the menu screen as a list. Menu items other than the one with ID UPDATE are merged with
 * the teaser modules meant for the menu, each is given a zero-padded PRIORITY, and they are sorted
 * by it. The sorted items become link rows under a single title row, and debug rows may follow at
 * the end. Tapping any row pops the current fragment and passes the row's object to OpenExecuter.
 * Creating the screen also sends a tracking path named after the menu title.
 */
package com.calterix.android.fraapp.menu;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.FRAData;
import com.calterix.android.fraapp.data.FRAStrings;
import com.calterix.android.fraapp.data.FRAVersion;
import com.calterix.android.fraapp.data.GeoItemComparator;
import com.calterix.android.fraapp.general.OpenExecuter;
import com.calterix.android.fraapp.general.TrackingTools;
import com.calterix.android.fraapp.tableview.TableAdapter;
import com.calterix.android.fraapp.tableview.TableItem;
import com.calterix.android.fraapp.tableview.TableItemCreator;
import com.calterix.android.fraapp.tableview.TableItemKind;
import com.calterix.android.fraapp.tabs.NavTitleBarButtonKind;
import com.calterix.android.fraapp.tabs.TabsActivity;
import com.calterix.android.fraapp.tabs.TabsNavFragment;
import com.calterix.android.geoitems.GeoItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class MenuFragment extends TabsNavFragment {

    private ArrayList<TableItem> currentItems;
    private ListView listItems;
    private TableAdapter tableAdapter;

    /**
     * Keeps teaser modules whose SCREENS value contains MENUE or ALL anywhere as a substring; a
     * module with no SCREENS value is left out.
     */
    private Collection<? extends GeoItem> getTeaserModules() {
        ArrayList<GeoItem> teaserModules = new ArrayList<GeoItem>();
        FRAData data = FRAData.getInstance();
        List<GeoItem> allTeaserModules = data.teaserModules;
        for (GeoItem teaserM : allTeaserModules) {
            String screens = teaserM.getProperty("SCREENS");
            if ((screens != null) && (screens.contains("MENUE") || screens.contains("ALL"))) {
                teaserModules.add(teaserM);
            }
        }
        return teaserModules;
    }

    /**
     * Rewrites PRIORITY as five zero-padded digits so that string sorting matches numeric order: 7
     * becomes 00007 and sorts before 12, which becomes 00012. A missing or empty value becomes
     * 09999 and sorts last. The change is written onto the shared GeoItem, so it persists after
     * this screen. A non-numeric value makes parseInt throw.
     */
    private void updatePriority(GeoItem teaserM) {
        // Priority
        int prio = 9999;
        String strPrio = teaserM.getProperty("PRIORITY");
        if (strPrio != null) {
            if (strPrio.length() != 0) {
                prio = Integer.parseInt(strPrio);
            }
        }
        strPrio = String.format("%05d", prio);
        teaserM.addProperty("PRIORITY", strPrio);
    }

    protected ArrayList<TableItem> createCurrentItems() {
        ArrayList<TableItem> tableItems = new ArrayList<TableItem>();

        // Menu-Items
        FRAData data = FRAData.getInstance();
        ArrayList<GeoItem> menuItems = new ArrayList<>();

        // Every menu item needs an ID here, because a null ID would throw on equals.
        for (GeoItem item : data.menuItems) {
            String id = item.getProperty("ID");
            if (!id.equals("UPDATE")) menuItems.add(item);
        }

        // Teaser Modules if Teaser
        menuItems.addAll(getTeaserModules());
        // Normalize priority for sorting
        for (GeoItem teaserM : menuItems) {
            updatePriority(teaserM);
        }

        // Sorting for Priority
        GeoItemComparator comparator = new GeoItemComparator();
        comparator.key = "PRIORITY";
        comparator.multi = 1;
        Collections.sort(menuItems, comparator);

        // Create Table Items
        tableItems.add(TableItemCreator.createListTitleItem(FRAStrings.getLCIDString("IKSTRING.CONTACT") + " & " + FRAStrings.getLCIDString("SEARCH.INFORMATION")));


        for (GeoItem item : menuItems) {
            String id = item.getProperty("ID");
            // Leaves out items with priority 0 (padded to 00000) and the listed IDs. Each item
            // that is shown is followed by a separator row. Teaser modules are checked here as
            // well, so they also need an ID.
            if (!item.getProperty("PRIORITY").equals("00000") && !id.equalsIgnoreCase("SOCIAL") && !id.equalsIgnoreCase("HOTLINES") && !id.equalsIgnoreCase("HOTLINESHOTLINES") && !id.equalsIgnoreCase("RATE-APP") && !id.equalsIgnoreCase("TAX-REFUND")) // No Priorty for not used elements
            {
                tableItems.add(TableItemCreator.createLink(item.getProperty("NAME"), item));
                tableItems.add(TableItemCreator.createSeperator());
            }
        }

        // Debug
        if (FRAVersion.displayDebugMenu()) {
            tableItems.add(TableItemCreator.createDrawerItem("Debug-Info", OpenExecuter.CommandID_Debug));
            tableItems.add(TableItemCreator.createDrawerSeperator());
        }

        if (FRAVersion.displayDebugPositionMenu()) {
            tableItems.add(TableItemCreator.createDrawerItem("Debug-Position", OpenExecuter.CommandID_DebugPosition));
        }

        return tableItems;
    }

    @Override
    protected void onCreateCompatible(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_guide);

        // Views
        listItems = (ListView) findViewById(R.id.listView);
        // The rows are built once, when the view is created, so later changes to FRAData are not
        // shown until the view is created again.
        currentItems = createCurrentItems();
        tableAdapter = new TableAdapter(getContext(), currentItems);
        listItems.setAdapter(tableAdapter);
        listItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final TabsActivity activity = TabsActivity.getInstance();
                // The fragment is popped first, and the tapped row is then looked up in the
                // adapter's current list. Every kind of row, link or not, is passed to
                // OpenExecuter the same way.
                activity.popFragment(false);

                TableItem tableItem = tableAdapter.getItems().get(position);
                if (tableItem.itemKind == TableItemKind.Link) {
                    OpenExecuter.execute(tableItem.obj, false);
                } else {
                    OpenExecuter.execute(tableItem.obj, false);
                }
            }
        });

        TrackingTools.getInstance().sendCustomTrackingPath(FRAStrings.getLCIDString("MENU.TITLE"));
    }

    @Override
    public NavTitleBarButtonKind getAssociatedTitleButton() {
        return NavTitleBarButtonKind.Menu;
    }

}
