/*
 * Shows the detail page of one news GeoItem as a table of rows: picture, an optional news marker,
 * headline, descriptions, body, a watchlist toggle button, and reference pictures and texts. It
 * must be created through newInstance, which stores the GeoItem and sets the title before
 * onCreateCompatible builds the rows from it. Link rows open their target through OpenExecuter,
 * and the button starts a watchlist add or remove with a progress dialog. A broadcast receiver is
 * registered in onCreateCompatible and removed in onDestroy. When the watchlist changes, it
 * rebuilds the rows, which flips the button and closes that dialog.
 */
package com.calterix.android.fraapp.news;

import android.app.Activity;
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

public class NewsDetailsFragment extends TabsNavFragment {

    private ListView listItems;
    private TableAdapter tableAdapter;
    /**
     * Set only by newInstance; every row is derived from its properties.
     */
    private GeoItem geoItem;
    private ArrayList<TableItem> currentItems;

    private Activity activity;
    /**
     * Holds the progress dialog from the last watchlist button press, so the broadcast receiver
     * can dismiss it once the change arrives.
     */
    private ProgressDialog dialog;
    private BroadcastReceiver onWatchlistChanged;

    @Override
    protected void onCreateCompatible(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_news_details);

        activity = getActivity();

        //init views
        listItems = (ListView)findViewById(R.id.listView);

        currentItems = createCurrentItems();
        tableAdapter = new TableAdapter(getContext(), currentItems);
        listItems.setAdapter(tableAdapter);

        listItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Link rows keep their target in the table item's obj field, which is passed to
                // OpenExecuter as is.
                if (view instanceof LinkItem) {
                    LinkItem linkItem = (LinkItem)view;
                    TableItem item = linkItem.getTableItem();
                    //item.obj is a link
                    OpenExecuter.execute(item.obj, false);
                } else if (view instanceof ButtonItem) {
                    ButtonItem buttonItem = (ButtonItem)view;
                    // A button row's obj is the command string given to createButton in
                    // createCurrentItems, either ADDTOFAV or REMOVEFROMFAV.
                    String command = (String)buttonItem.tableItem.obj;
                    if (command.equals("ADDTOFAV")) {
                        // The returned dialog stays open until the watchlist-changed broadcast
                        // arrives and the receiver dismisses it.
                        dialog = WatchlistOperations.addToWatchlistWithProgressWindow(activity, geoItem);
                    } else if (command.equals("REMOVEFROMFAV")) {
                        dialog = WatchlistOperations.removeFromWatchlistWithProgressWindow(activity, geoItem);
                    }
                }
            }
        });


        onWatchlistChanged = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    // The rows are rebuilt from scratch rather than patched, so the button's label
                    // and command follow the new watchlist state. The adapter gets the new list
                    // before notifyDataSetChanged redraws.
                    currentItems = createCurrentItems();
                    tableAdapter.setItems(currentItems);
                    tableAdapter.notifyDataSetChanged();
                    // Dismissing comes after the list update, so if it throws, the rows are
                    // already current and the error is only logged.
                    dialog.dismiss();
                } catch (Exception ex) {
                    Log.d(getClass().toString(), "Caught error:"+ex.getMessage());
                }

            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.calterix.android.fraapp.data.ACTION_WATCHLIST_CHANGED");
        // Registered on the fragment's context; onDestroy unregisters it on the same context so
        // the receiver does not outlive the screen.
        getContext().registerReceiver(onWatchlistChanged,  intentFilter);
    }

    @Override
    public void onDestroy() {
        // The null check and reset keep a second onDestroy call from unregistering twice, which
        // the platform rejects with an exception.
        if (onWatchlistChanged != null) {
            getContext().unregisterReceiver(onWatchlistChanged);
            onWatchlistChanged = null;
        }
        super.onDestroy();
    }


    private ArrayList<TableItem> createCurrentItems() {

        if (geoItem == null) {
            finish();
        }
        ArrayList<TableItem> items = new ArrayList<TableItem>();

        // Any exception while reading properties is logged, and the rows added so far are
        // returned, so a partial page is shown rather than none.
        try {
            items.add(TableItemCreator.createPicture(geoItem.getProperty("PICTURE"), "logo_default_arrival"));
            // NEWS equal to TRUE gives a fixed News marker. NEWS equal to FALSE with a non-empty
            // REFTITLE uses that title with semicolons turned into commas, e.g. "Travel;Parking"
            // becomes "Travel,Parking". Any other case adds no marker.
            if (geoItem.getProperty("NEWS").equals("TRUE")) {
                items.add(TableItemCreator.createMutableNewsIconItem("News"));
            } else if (geoItem.getProperty("NEWS").equals("FALSE") && geoItem.getProperty("REFTITLE").length() != 0) {
                items.add(TableItemCreator.createMutableNewsIconItem(geoItem.getProperty("REFTITLE").replace(";", ",")));
            }

            // The headline uses the first non-empty value of PAGETITLE, NAME and NAVTITLE, the
            // reverse of the order newInstance uses for the title.
            if (!geoItem.getProperty("PAGETITLE").equals("")) {
                items.add(TableItemCreator.createHeadline(geoItem.getProperty("PAGETITLE"), Color.rgb(130, 175, 50)));
            } else if (!geoItem.getProperty("NAME").equals("")) {
                items.add(TableItemCreator.createHeadline(geoItem.getProperty("NAME"), Color.rgb(130, 175, 50)));
            } else if (!geoItem.getProperty("NAVTITLE").equals("")) {
                items.add(TableItemCreator.createHeadline(geoItem.getProperty("NAVTITLE"), Color.rgb(130, 175, 50)));
            }

            items.add(TableItemCreator.createSpacing(10));

            // LONGDESC takes precedence over SHORTDESC, so at most one description row is added.
            // The BODY row below passes true where the descriptions pass false.
            if (!geoItem.getProperty("LONGDESC").equals("")) {
                items.add(TableItemCreator.createDescription(geoItem.getProperty("LONGDESC"), false));
            } else if (!geoItem.getProperty("SHORTDESC").equals("")) {
                items.add(TableItemCreator.createDescription(geoItem.getProperty("SHORTDESC"), false));
            }

            items.add(TableItemCreator.createSpacing(10));

            if (!geoItem.getProperty("BODY").equals("")) {
                items.add(TableItemCreator.createDescription(geoItem.getProperty("BODY"), true));
            }

            // The button's label and command depend on current watchlist membership, so only a
            // rebuild after a change swaps ADDTOFAV for REMOVEFROMFAV.
            if (Watchlist.getInstance().contains(geoItem)) {
                items.add(TableItemCreator.createButton(FRAStrings.getLCIDString("FLIGHTDETAILS.BUTTON.REMOVEFROMFAV"), "REMOVEFROMFAV", 0));
            } else {
                items.add(TableItemCreator.createButton(FRAStrings.getLCIDString("FLIGHTDETAILS.BUTTON.ADDTOFAV"), "ADDTOFAV", 0));
            }
            items.add(TableItemCreator.createSpacing(10));


            IKClassesTools ikClassTools = new IKClassesTools(geoItem);


            // The More headline and its spacing appear only when there is at least one reference
            // picture or text row. Pictures come first, then a separator and the text rows.
            if (ikClassTools.createRefPictures2().size() > 0 || ikClassTools.createRefText().size() > 0) {
                items.add(TableItemCreator.createSpacing(10));
                items.add(TableItemCreator.createMoreHeadline(FRAStrings.getLCIDString("NEWS.MORE")));
                items.add(TableItemCreator.createSpacing(10));
            }
            if (ikClassTools.createRefPictures2().size() > 0){
                items.addAll(ikClassTools.createRefPictures2());
            }


            if (ikClassTools.createRefText().size() > 0) {
                items.add(TableItemCreator.createSeperator());
                items.addAll(ikClassTools.createRefText());
            }



        } catch (Exception ex) {
            Log.d(getClass().toString(), "Caught error:"+ex.getMessage());
        }
        return items;
    }


    /**
     * Returns the base TabsNavFragment type. The GeoItem goes into a field rather than into the
     * arguments Bundle, which stays empty.
     */
    public static TabsNavFragment newInstance(GeoItem geoItem) {

        Bundle args = new Bundle();

        NewsDetailsFragment fragment = new NewsDetailsFragment();
        fragment.geoItem = geoItem;
        fragment.setArguments(args);

        //take care of right title
        if (geoItem != null) {
            String titelString = "";
            // The title comes from the first non-empty of NAVTITLE, NAME and PAGETITLE, looked up
            // through FRAStrings.getLCIDString. For example, an empty NAVTITLE and a NAME of "X"
            // gives the looked-up value for X.
            if (!geoItem.getProperty("NAVTITLE").equals("")) {
                titelString = geoItem.getProperty("NAVTITLE");
                titelString = FRAStrings.getLCIDString(titelString);
                fragment.setTitle(titelString);
            } else if (!geoItem.getProperty("NAME").equals("")){
                titelString = geoItem.getProperty("NAME");
                titelString = FRAStrings.getLCIDString(titelString);
                fragment.setTitle(titelString);
            } else if (!geoItem.getProperty("PAGETITLE").equals("")) {
                titelString = geoItem.getProperty("PAGETITLE");
                titelString = FRAStrings.getLCIDString(titelString);
                fragment.setTitle(titelString);
            }
        }
        return fragment;
    }

}
