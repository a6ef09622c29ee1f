/*
 * Shows a single travel or passenger notice as a picture, a headline and body text. newInstance
 * chooses the notice, the first entry of FRAData's ikTravelInfo or ikPassengerInfo, and stores it
 * before creation. createCurrentItems then builds the rows from its NAME and BODY properties.
 */
package com.calterix.android.fraapp.travelinfo;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.ListView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.FRAData;
import com.calterix.android.fraapp.data.FRAStrings;
import com.calterix.android.fraapp.tableview.TableAdapter;
import com.calterix.android.fraapp.tableview.TableItem;
import com.calterix.android.fraapp.tableview.TableItemCreator;
import com.calterix.android.fraapp.tabs.TabsNavFragment;
import com.calterix.android.geoitems.GeoItem;

import java.util.ArrayList;

public class TravelDetailsFragment extends TabsNavFragment {

    private ArrayList<TableItem> currentItems;
    private ListView listItems;
    private TableAdapter tableAdapter;

    private GeoItem geoItem;

    @Override
    protected void onCreateCompatible(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travel_details);
        findViewById(R.id.view_home_top);

        this.listItems = (ListView)findViewById(R.id.listView);
        this.currentItems = createCurrentItems();
        this.tableAdapter = new TableAdapter(getContext(), currentItems);
        this.listItems.setAdapter(this.tableAdapter);
    }


    /**
     * The traffic picture row is always added. When no notice was found, geoItem stays null and
     * the list holds only that picture, and an empty NAME or BODY drops its row.
     */
    private ArrayList<TableItem> createCurrentItems(){
        ArrayList<TableItem> result = new ArrayList<TableItem>();

        result.add( TableItemCreator.createPicture("", "icon_traffic_big"));

        if(this.geoItem != null && this.geoItem.getProperty("NAME").equals("") == false)
            result.add( TableItemCreator.createHeadline(this.geoItem.getProperty("NAME"), Color.rgb(255, 200, 25)) );
        if(this.geoItem != null && this.geoItem.getProperty("BODY").equals("") == false)
            result.add( TableItemCreator.createDescription(this.geoItem.getProperty("BODY"), true) );


        return result;
    }

    /**
     * Returns an instance of this Fragment
     */
    public static TabsNavFragment newInstance(boolean b_travel) {

        TravelDetailsFragment fragment = new TravelDetailsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        // The title is LIVE.TRAVELINFO for both flag values.
        fragment.setTitle(FRAStrings.getLCIDString("LIVE.TRAVELINFO"));

        // True selects travel info and false passenger info; each branch checks the singleton, the
        // list and its size, so a missing or empty list leaves geoItem null rather than throwing.
        if(b_travel == true){
            if(FRAData.getInstance() != null && FRAData.getInstance().ikTravelInfo != null && FRAData.getInstance().ikTravelInfo.size() > 0)
                fragment.geoItem = FRAData.getInstance().ikTravelInfo.get(0);
        }
        else
        {
            if(FRAData.getInstance() != null && FRAData.getInstance().ikPassengerInfo != null && FRAData.getInstance().ikPassengerInfo.size() > 0)
                fragment.geoItem = FRAData.getInstance().ikPassengerInfo.get(0);
        }


        return fragment;
    }

}
