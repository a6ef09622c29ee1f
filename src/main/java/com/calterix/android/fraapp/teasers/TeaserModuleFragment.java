/*
 * Shows a module's inline teasers and referenced items as a tappable list. newInstance stores the
 * module GeoItem and picks a title. On creation, createCurrentItems gets the sorted items from
 * TeaserTools and wraps each as a list row. Tapping a teaser row hands its GeoItem to
 * OpenExecuter.
 */
package com.calterix.android.fraapp.teasers;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.FRAStrings;
import com.calterix.android.fraapp.general.OpenExecuter;
import com.calterix.android.fraapp.general.TitleBarView;
import com.calterix.android.fraapp.listitems.TeaserListItem;
import com.calterix.android.fraapp.tableview.TableAdapter;
import com.calterix.android.fraapp.tableview.TableItem;
import com.calterix.android.fraapp.tableview.TableItemCreator;
import com.calterix.android.fraapp.tabs.TabsNavFragment;
import com.calterix.android.geoitems.GeoItem;

import java.util.ArrayList;

public class TeaserModuleFragment extends TabsNavFragment {


    TitleBarView viewTop;

    private ArrayList<TableItem> currentItems;
    private ListView listItems;
    private TableAdapter tableAdapter;


    /** The geo item containing all provided data for this fragment */
    public GeoItem geoItem;


    @Override
    protected void onCreateCompatible(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teaser_module);
        this.listItems = (ListView)findViewById(R.id.listView);
        this.currentItems = createCurrentItems();
        this.tableAdapter = new TableAdapter(getContext(), currentItems);
        this.listItems.setAdapter(this.tableAdapter);

        this.listItems = (ListView)findViewById(R.id.listView);
        this.currentItems = createCurrentItems();
        this.tableAdapter = new TableAdapter(getContext(), currentItems);
        this.listItems.setAdapter(this.tableAdapter);

        this.listItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Separator rows are not TeaserListItem views, so taps on them do nothing.
                if(view instanceof TeaserListItem){
                    TableItem current_ti = ((TeaserListItem)view).getTableItem();
                    OpenExecuter.execute( (GeoItem) current_ti.obj, false);
                }
            }
        });
    }

    /**
     * geoItem must already be set by newInstance, since it is dereferenced without a null check;
     * each item is followed by a separator, so three teasers produce six rows.
     */
    private ArrayList<TableItem> createCurrentItems() {
        ArrayList<TableItem> result = new ArrayList<TableItem>();

        ArrayList<GeoItem> teaser_geoItems = TeaserTools.getGeoItemsOfModul(geoItem);
        geoItem.getProperty("ORDER");

        for(GeoItem item : teaser_geoItems){
            result.add(TableItemCreator.createTeaserListItem(item));
            result.add(TableItemCreator.createSeperator());
        }

        return result;
    }

    /**
     * Returns an instance of this Fragment
     */
    public static TabsNavFragment newInstance(GeoItem master) {

        // The module item is kept in a plain field, not in the arguments bundle, which stays
        // empty.
        TeaserModuleFragment fragment = new TeaserModuleFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);

        // Starts from the generic collection title and replaces it with the first non-empty value
        // of NAVTITLE, NAME and PAGETITLE, looked up through FRAStrings; for example, an empty
        // NAVTITLE and a NAME of "Shops" give the localized string for "Shops".
        fragment.setTitle(FRAStrings.getLCIDString("POICOLLECTION.TITLE"));
        fragment.geoItem = master;
        if(master.getProperty("NAVTITLE").equals("") == false){
            fragment.setTitle(FRAStrings.getLCIDString(master.getProperty("NAVTITLE")));
        }
        else if(master.getProperty("NAME").equals("") == false){
            fragment.setTitle(FRAStrings.getLCIDString(master.getProperty("NAME")));
        }
        else if(master.getProperty("PAGETITLE").equals("") == false){
            fragment.setTitle(FRAStrings.getLCIDString(master.getProperty("PAGETITLE")));
        }

        return fragment;
    }

}
