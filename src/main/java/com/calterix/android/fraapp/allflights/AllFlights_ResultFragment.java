/*
 * Shows the flights returned by a timetable search as a list and opens the details screen for the
 * tapped flight. The flights are handed over through newInstance and turned into rows once, on
 * creation. A tap on a flight row pushes a details fragment onto the tab navigation stack.
 */
package com.calterix.android.fraapp.allflights;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.FRAStrings;
import com.calterix.android.fraapp.general.TitleBarView;
import com.calterix.android.fraapp.listitems.FlightPlanListItem;
import com.calterix.android.fraapp.tableview.TableAdapter;
import com.calterix.android.fraapp.tableview.TableItem;
import com.calterix.android.fraapp.tableview.TableItemCreator;
import com.calterix.android.fraapp.tabs.TabsActivity;
import com.calterix.android.fraapp.tabs.TabsNavFragment;

import java.util.ArrayList;

public class AllFlights_ResultFragment extends TabsNavFragment {

    TitleBarView viewTop;

    private ListView listItems;
    private ArrayList<TableItem> currentItems;
    private TableAdapter tableAdapter;

    private AllFlightSettings settings;
    /**
     * Search results set by newInstance, held in this field rather than in the arguments bundle.
     */
    private ArrayList<FlightPlanItem> items;

    public static TabsNavFragment newInstance(ArrayList<FlightPlanItem> items,String name)
    {


        AllFlights_ResultFragment tabsNavFragment = new AllFlights_ResultFragment();

        Bundle args = new Bundle();

        tabsNavFragment.setArguments(args);
        tabsNavFragment.items = items;
        tabsNavFragment.setTitle(FRAStrings.getLCIDString("SEARCHFLIGHT.RESULT"));
        return tabsNavFragment;
    }


    @Override
    protected void onCreateCompatible(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_all_flights_result);

        settings = AllFlightSettingsData.getInstance().getSettings();

        listItems = (ListView)findViewById(R.id.listView);

        currentItems = createCurrentItems();

        tableAdapter = new TableAdapter(getContext(),currentItems);

        listItems.setAdapter(tableAdapter);
        listItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Only flight rows open details; the row's TableItem carries the FlightPlanItem in
                // obj, and rows without an object are ignored.
                if(view instanceof FlightPlanListItem)
                {
                    FlightPlanListItem listItem = (FlightPlanListItem)view;

                    TableItem tableItem = listItem.getTableItem();
                    if(tableItem.obj != null)
                    {
                        FlightPlanItem item = (FlightPlanItem)tableItem.obj;
                        TabsNavFragment toPush = AllFlights_DetailsFragment.newInstance(item);
                        TabsActivity activity = TabsActivity.getInstance();
                        activity.pushNavFragment(toPush);
                    }

                }
            }
        });
    }


    /**
     * Adds each flight followed by a separator, or a single no-result info row when there are
     * none; if items is null the loop throws, the error is logged and an empty list is returned.
     */
    private ArrayList<TableItem> createCurrentItems()
    {
        ArrayList<TableItem> items = new ArrayList<TableItem>();

        try {
            for(FlightPlanItem item : this.items)
            {
                items.add(TableItemCreator.createFlightPlanItem(item));
                items.add(TableItemCreator.createSeperator());
            }

            if(items.size() == 0)
            {
                items.add(TableItemCreator.createInfoItemView(FRAStrings.getLCIDString("SEARCHFLIGHT.NORESULT")));
            }

        }
        catch (Exception e)
        {
            Log.d(getClass().toString(), "Caught error:"+e.getMessage());
        }
        return items;
    }


}
