/*
 * Lists every article in FRAData's ikArticles, sorted by NAME, as contact rows below a title bar.
 * The GeoItem passed in the intent supplies only the title. Tapping a row hands that row's GeoItem
 * to OpenExecuter.
 */
package com.calterix.android.fraapp.infoclasses;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.FRAData;
import com.calterix.android.fraapp.data.GeoItemComparator;
import com.calterix.android.fraapp.general.OpenExecuter;
import com.calterix.android.fraapp.general.TitleBarView;
import com.calterix.android.fraapp.listitems.ContactItem;
import com.calterix.android.fraapp.splashscreen.BaseActivity;
import com.calterix.android.fraapp.tableview.TableAdapter;
import com.calterix.android.fraapp.tableview.TableItem;
import com.calterix.android.fraapp.tableview.TableItemCreator;
import com.calterix.android.geoitems.GeoItem;

import java.util.ArrayList;
import java.util.Collections;

public class ICTestActivity extends BaseActivity {

    TitleBarView viewTop;
    private GeoItem item;
    private TableAdapter tableAdapter;
    private ListView listItems;
    private ArrayList<TableItem> currentItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ictest);

        //----------------------------------------------------------------------------------------------------
        // get the item from the previous activity
        //----------------------------------------------------------------------------------------------------
        Bundle extras = getIntent().getExtras();
        // The starting intent must carry a serializable GeoItem under GEOITEM. Missing extras or a
        // missing item make the lines below throw.
        item = (GeoItem) extras.getSerializable("GEOITEM");

        //----------------------------------------------------------------------------------------------------
        // setup title bar
        //----------------------------------------------------------------------------------------------------
        View viewTopLayout = findViewById(R.id.view_home_top);
        viewTop = new TitleBarView(viewTopLayout, this);
        // With no drop-down delegate, the title bar offers no drop-down selection here.
        viewTop.setDropDownDelegate(null);
        viewTop.updateTitle(item.getProperty("NAME"));
        //----------------------------------------------------------------------------------------------------


        //----------------------------------------------------------------------------------------------------
        // create initial list
        //----------------------------------------------------------------------------------------------------
        listItems = (ListView) findViewById(R.id.listView);

        // The list is built once at creation and is not rebuilt later.
        currentItems = createCurrentItems();

        tableAdapter = new TableAdapter(this, currentItems);
        listItems.setAdapter(tableAdapter);
        listItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                // Only contact rows react to taps. Their table item's obj is the GeoItem that
                // createContactItem was given.
                if (view instanceof ContactItem) {
                    GeoItem item = (GeoItem) ((ContactItem) view).getTableItem().obj;
                    OpenExecuter.execute(item, false);
                }

            }
        });
    }


    /**
     * Returns one contact row per article, in the order set by the sort.
     */
    private ArrayList<TableItem> createCurrentItems() {
        ArrayList<TableItem> items = new ArrayList<>();

        FRAData data = FRAData.getInstance();
        GeoItemComparator comparator = new GeoItemComparator();


        //----------------------------------------------------------------------------------------------------
        // sort the articles by name
        //----------------------------------------------------------------------------------------------------
        comparator.key = "NAME";
        // The comparator compares the NAME property with multi set to 1.
        comparator.multi = 1;
        // Sorts the shared list held by FRAData in place, so every other user of ikArticles sees
        // this order afterwards.
        Collections.sort(data.ikArticles, comparator);
        //----------------------------------------------------------------------------------------------------

        for (GeoItem geoItem : data.ikArticles) {
            TableItem ti = TableItemCreator.createContactItem(geoItem);
            items.add(ti);
        }

        return items;
    }
}
