/*
 * Lists the travel information items held by FRAData under a fixed title bar. onCreate sets up the
 * title, builds the rows through createCurrentItems and attaches a TableAdapter. Tapping a teaser
 * row passes its GeoItem to OpenExecuter.
 */
package com.calterix.android.fraapp.travelinfo;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.FRAData;
import com.calterix.android.fraapp.data.FRAStrings;
import com.calterix.android.fraapp.data.GeoItemComparator;
import com.calterix.android.fraapp.general.OpenExecuter;
import com.calterix.android.fraapp.general.TitleBarView;
import com.calterix.android.fraapp.listitems.TeaserListItem;
import com.calterix.android.fraapp.splashscreen.BaseActivity;
import com.calterix.android.fraapp.tableview.TableAdapter;
import com.calterix.android.fraapp.tableview.TableItem;
import com.calterix.android.fraapp.tableview.TableItemCreator;
import com.calterix.android.geoitems.GeoItem;

import java.util.ArrayList;
import java.util.Collections;

public class TravelActivity extends BaseActivity {

    TitleBarView viewTop;
    private ArrayList<TableItem> currentItems;
    private ListView listItems;
    private TableAdapter tableAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travel);

        // The title bar view is found in the activity layout and wrapped by TitleBarView together
        // with this activity.
        View v_top = findViewById(R.id.view_home_top);
        this.viewTop = new TitleBarView(v_top, this);
        this.viewTop.setDropDownDelegate(null);
        this.viewTop.updateTitle(FRAStrings.getLCIDString("LIVE.TRAVELINFO"));

        this.listItems = (ListView)findViewById(R.id.listView);
        this.currentItems = createCurrentItems();
        this.tableAdapter = new TableAdapter(this, currentItems);
        this.listItems.setAdapter(this.tableAdapter);

        this.listItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only teaser rows react; separator rows are ignored.
                if(view instanceof TeaserListItem){
                    TableItem current_ti = ((TeaserListItem)view).getTableItem();
                    OpenExecuter.execute((GeoItem) current_ti.obj, false);
                }
            }
        });

    }

    /**
     * Called once from onCreate, whose TableAdapter is given the returned list.
     */
    private ArrayList<TableItem> createCurrentItems() {
        ArrayList<TableItem> result = new ArrayList<TableItem>();
        FRAData fra_data = FRAData.getInstance();

        // Copies the items into a new list so sorting does not reorder FRAData's ikTravelInfo
        // collection itself.
        ArrayList<GeoItem> travel_data = new ArrayList<GeoItem>();
        for(GeoItem item : fra_data.ikTravelInfo){
            travel_data.add(item);
        }

        //Sortieren der Daten
        GeoItemComparator comparator = new GeoItemComparator();
        // Sorts by the TS property with multi set to -1, the opposite sign of the 1 that
        // TeaserTools uses with its own key.
        comparator.key = "TS";
        comparator.multi = -1;
        Collections.sort(travel_data, comparator);

        for(GeoItem geo : travel_data){
            // Only the exact value TRUE hides an item, so "true" or an empty HIDDEN still shows;
            // each shown item adds a teaser row and a separator.
            if(geo.getProperty("HIDDEN").equals("TRUE") == false){
                result.add(TableItemCreator.createTeaserListItem(geo));
                result.add(TableItemCreator.createSeperator());
            }
        }

        return result;
    }
}
