/*
 * Shows the details of one GeoItem as a table: a picture, a headline, a description, a watchlist
 * button and related references. Tapping the button starts an add or remove with a progress
 * dialog. Tapping a link row opens its target through OpenExecuter. A broadcast receiver,
 * registered in onCreateCompatible and unregistered in onDestroy, rebuilds the table when the
 * watchlist changes so the button flips, then dismisses the dialog. The item must be set through
 * newInstance before the fragment is created.
 */
package com.calterix.android.fraapp.information;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.FRAStrings;
import com.calterix.android.fraapp.general.IKClassesTools;
import com.calterix.android.fraapp.general.OpenExecuter;
import com.calterix.android.fraapp.general.TitleBarView;
import com.calterix.android.fraapp.listitems.ButtonItem;
import com.calterix.android.fraapp.listitems.LinkItem;
import com.calterix.android.fraapp.tableview.TableAdapter;
import com.calterix.android.fraapp.tableview.TableItem;
import com.calterix.android.fraapp.tableview.TableItemCreator;
import com.calterix.android.fraapp.tabs.TabsNavFragment;
import com.calterix.android.fraapp.watchlist.Watchlist;
import com.calterix.android.fraapp.watchlist.WatchlistOperations;
import com.calterix.android.geoitems.GeoItem;

import java.util.ArrayList;

public class IKInformationDetailsFragment extends TabsNavFragment {


    TitleBarView viewTop;
    private GeoItem item;
    private TableAdapter tableAdapter;
    private ListView listItems;
    private ArrayList<TableItem> currentItems;
    /**
     * Holds the progress dialog of the last watchlist action so the change receiver can close it.
     */
    private ProgressDialog dialog;
    private BroadcastReceiver onWatchlistChanged;

    @Override
    protected void onCreateCompatible(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ikinformation_details);

        //----------------------------------------------------------------------------------------------------
        // create initial list
        //----------------------------------------------------------------------------------------------------
        listItems = (ListView) findViewById(R.id.listView);

        currentItems = createCurrentItems();

        tableAdapter = new TableAdapter(getContext(), currentItems);
        listItems.setAdapter(tableAdapter);
        listItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                if (view instanceof ButtonItem) {
                    // A button row's obj is the action string chosen in createCurrentItems, either
                    // ADDTOFAV or REMOVEFROMFAV.
                    String action = (String) ((ButtonItem) view).tableItem.obj;


                    if (action.equals("ADDTOFAV")) {
                        dialog = WatchlistOperations.addToWatchlistWithProgressWindow(getContext(), item);
                    } else if (action.equals("REMOVEFROMFAV")) {
                        dialog = WatchlistOperations.removeFromWatchlistWithProgressWindow(getContext(), item);
                    }
                } else if (view instanceof LinkItem) {
                    Object target = ((LinkItem) view).getTableItem().obj;

                    OpenExecuter.execute(target, false);

                }
            }
        });




        //----------------------------------------------------------------------------------------------------
        // Broadcast receiver
        //----------------------------------------------------------------------------------------------------
        onWatchlistChanged = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // The table is rebuilt before dismiss. If no dialog was opened from this screen,
                // dialog is null, and the resulting exception is caught and logged after the list
                // has already been refreshed.
                try {
                    currentItems = createCurrentItems();
                    tableAdapter = new TableAdapter(getContext(), currentItems);
                    listItems.setAdapter(tableAdapter);

                    dialog.dismiss();
                } catch (Exception ex) {
                    Log.d(this.getClass().toString(), "Caught error:" + ex.getMessage());
                }
            }
        };
        //----------------------------------------------------------------------------------------------------
        IntentFilter intentWatchlistChanged = new IntentFilter();
        intentWatchlistChanged.addAction("com.calterix.android.fraapp.data.ACTION_WATCHLIST_CHANGED");
        // Registered on the context, so it stays active until onDestroy unregisters it.
        getContext().registerReceiver(onWatchlistChanged, intentWatchlistChanged);
        //----------------------------------------------------------------------------------------------------


    }

    @Override
    public void onDestroy() {
        // The null check and reset keep a second onDestroy from unregistering again, which would
        // throw IllegalArgumentException.
        if (onWatchlistChanged != null) {
            getContext().unregisterReceiver(onWatchlistChanged);
            onWatchlistChanged = null;
        }
        super.onDestroy();
    }

    /**
     * Builds the rows in display order. getProperty results are compared with equals, so each
     * property read here must not be null.
     */
    private ArrayList<TableItem> createCurrentItems() {
        ArrayList<TableItem> items = new ArrayList<>();

        items.add(TableItemCreator.createPicture(item.getProperty("PICTURE"), ""));
        items.add(TableItemCreator.createSpacing(10));


        // The headline takes the first non-empty value among PAGETITLE, NAME and NAVTITLE, drawn
        // in RGB 130, 175, 50. If all three are empty, no headline is added.
        if (!item.getProperty("PAGETITLE").equals("")) {
            items.add(TableItemCreator.createHeadline(item.getProperty("PAGETITLE"), Color.rgb(130, 175, 50)));
        } else if (!item.getProperty("NAME").equals("")) {
            items.add(TableItemCreator.createHeadline(item.getProperty("NAME"), Color.rgb(130, 175, 50)));
        } else if (!item.getProperty("NAVTITLE").equals("")) {
            items.add(TableItemCreator.createHeadline(item.getProperty("NAVTITLE"), Color.rgb(130, 175, 50)));
        }

        // BODY is used when non-empty, otherwise LONGDESC, even if LONGDESC is empty.
        if (!item.getProperty("BODY").equals("")) {
            items.add(TableItemCreator.createDescription(item.getProperty("BODY"), true));
        } else
            items.add(TableItemCreator.createDescription(item.getProperty("LONGDESC"), true));

        // The button's label and action follow current watchlist membership, which is why the
        // receiver rebuilds the list after a change.
        if (Watchlist.getInstance().contains(item))
            items.add(TableItemCreator.createButton(FRAStrings.getLCIDString("FLIGHTDETAILS.BUTTON.REMOVEFROMFAV"),
                    "REMOVEFROMFAV", 0));
        else
            items.add(TableItemCreator.createButton(FRAStrings.getLCIDString("FLIGHTDETAILS.BUTTON.ADDTOFAV"),
                    "ADDTOFAV", 0));

        IKClassesTools ikClassesTools = new IKClassesTools(item);


        // The "more" headline and its spacing appear only when there is at least one picture or
        // text reference.
        if (ikClassesTools.createRefPictures2().size() > 0 || ikClassesTools.createRefText().size() > 0) {
            items.add(TableItemCreator.createSpacing(10));
            items.add(TableItemCreator.createMoreHeadline(FRAStrings.getLCIDString("NEWS.MORE")));
            items.add(TableItemCreator.createSpacing(10));
        }

        if (ikClassesTools.createRefPictures2().size() > 0) {


            items.addAll(ikClassesTools.createRefPictures2());
        }

        // A separator sets text references apart from the picture references above them.
        if (ikClassesTools.createRefText().size() > 0) {
            items.add(TableItemCreator.createSeperator());
            items.addAll(ikClassesTools.createRefText());
        }

        return items;

    }


    /**
     * The title uses NAVTITLE, then NAME, then PAGETITLE, the reverse order of the headline. The
     * value is used as a key into the localized strings.
     */
    public static TabsNavFragment newInstance(GeoItem item) {

        IKInformationDetailsFragment testFragment = new IKInformationDetailsFragment();
        Bundle args = new Bundle();
        testFragment.setArguments(args);
        testFragment.item = item;

        if (!item.getProperty("NAVTITLE").equals("")) {
            testFragment.updateTitle(FRAStrings.getLCIDString(item.getProperty("NAVTITLE")));
        } else if (!item.getProperty("NAME").equals("")) {
            testFragment.updateTitle(FRAStrings.getLCIDString(item.getProperty("NAME")));
        } else if (!item.getProperty("PAGETITLE").equals("")) {
            testFragment.updateTitle(FRAStrings.getLCIDString(item.getProperty("PAGETITLE")));
        }
        return testFragment;
    }
}
