/*
 * Shows one glossary entry, passed in the intent as a serialized GeoItem, as a list of rows:
 * picture, headline, HTML body and a watchlist button. Tapping the button starts an add or remove
 * operation that shows a progress dialog. The list is rebuilt and the dialog dismissed only when
 * the watchlist-changed broadcast arrives. The receiver is registered in onCreate and unregistered
 * in onDestroy, so the two calls must stay paired.
 */
package com.calterix.android.fraapp.glossary;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.FRAStrings;
import com.calterix.android.fraapp.general.TitleBarView;
import com.calterix.android.fraapp.listitems.ButtonItem;
import com.calterix.android.fraapp.splashscreen.BaseActivity;
import com.calterix.android.fraapp.tableview.TableAdapter;
import com.calterix.android.fraapp.tableview.TableItem;
import com.calterix.android.fraapp.tableview.TableItemCreator;
import com.calterix.android.fraapp.watchlist.Watchlist;
import com.calterix.android.fraapp.watchlist.WatchlistOperations;
import com.calterix.android.geoitems.GeoItem;

import java.util.ArrayList;

public class GlossaryDetailsActivity extends BaseActivity
{
    TitleBarView viewTop;

    /**
     * Holds the activity so the anonymous click listener and receiver can pass it on.
     */
    private Activity             activity  = null;
    private ListView        listItems;
    private ArrayList<TableItem> currentItems;
    private TableAdapter tableAdapter;

    private GeoItem geoItem;
    /**
     * Set only by the click handler; it stays null if the watchlist changes before any tap on this
     * screen.
     */
    private ProgressDialog dialog;
    private BroadcastReceiver onWatchlistChanged;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Load the view
        setContentView(R.layout.activity_glossary_details);

        // Get the objects
        activity = this;
        // The intent must carry extras with a GEOITEM entry; onCreate has no fallback.
        geoItem = (GeoItem)getIntent().getExtras().getSerializable("GEOITEM");

        // The title bar
        final View viewTopInflate = this.findViewById(R.id.view_home_top);
        viewTop                   = new TitleBarView(viewTopInflate, this);
        viewTop.setDropDownDelegate(null);

        // Set the title
        if(!geoItem.getProperty("NAVTITLE").equals(""))
        {
            // The title prefers NAVTITLE, then NAME, then PAGETITLE, and uses the value as a key
            // for getLCIDString. If all three are empty, the title is left unchanged.
            viewTop.updateTitle(FRAStrings.getLCIDString(geoItem.getProperty("NAVTITLE")));
        }
        else if(!geoItem.getProperty("NAME").equals(""))
        {
            viewTop.updateTitle(FRAStrings.getLCIDString(geoItem.getProperty("NAME")));
        }
        else if(!geoItem.getProperty("PAGETITLE").equals(""))
        {
            viewTop.updateTitle(FRAStrings.getLCIDString(geoItem.getProperty("PAGETITLE")));
        }

        // Get the list view and its items
        listItems    = findViewById(R.id.listView);
        currentItems = createCurrentItems();

        // Assign them
        tableAdapter = new TableAdapter(this, currentItems);
        listItems.setAdapter(tableAdapter);
        listItems.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                if (view instanceof ButtonItem)
                {
                    // The object string is compared with the same literals that createCurrentItems
                    // passes to createButton; rows whose view is not a ButtonItem are ignored.
                    final String tableObject = (String)((ButtonItem)view).tableItem.obj;

                    if(tableObject.equals("ADDTOFAV"))
                    {
                        // Add the item to the watchlist
                        dialog = WatchlistOperations.addToWatchlistWithProgressWindow(activity, geoItem);
                    }
                    else if(tableObject.equals("REMOVEFROMFAV"))
                    {
                        // Remove the item from the watchlist
                        dialog = WatchlistOperations.removeFromWatchlistWithProgressWindow(activity, geoItem);
                    }
                }
            }
        });

        // Create the broadcast receiver
        onWatchlistChanged = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // Create the table items again and assign them
                currentItems = createCurrentItems();
                // A new adapter replaces the old one, so the button switches between add and
                // remove to match the watchlist.
                tableAdapter = new TableAdapter(activity, currentItems);
                listItems.setAdapter(tableAdapter);

                // Close the progress window
                try
                {
                    // dialog is null when the change did not start from a tap here; the catch
                    // absorbs that case as well as a dialog that is already gone.
                    dialog.dismiss();
                }
                catch (Exception e) {}
            }
        };

        // Register the intent filter
        final IntentFilter intentFilter = new IntentFilter();
        // Any broadcast with this action refreshes the screen, including watchlist changes made
        // elsewhere in the app.
        intentFilter.addAction("com.calterix.android.fraapp.data.ACTION_WATCHLIST_CHANGED");
        registerReceiver(onWatchlistChanged, intentFilter);
    }


    //!
    //! Create the table items
    //!
    private ArrayList<TableItem> createCurrentItems()
    {
        final ArrayList<TableItem> items = new ArrayList<>();

        // Picture
        items.add(TableItemCreator.createPicture("", "logo_default_arrival"));

        // Title of the glossary item
        int darkGreen = Color.rgb(130, 175, 50);
        // Headline order is the reverse of the title order: PAGETITLE, then NAME, then NAVTITLE.
        // The value is shown as is, not looked up as a key, and only PAGETITLE uses the headline
        // without spacing.
        if(!geoItem.getProperty("PAGETITLE").equals(""))
        {
            String title = geoItem.getProperty("PAGETITLE");
            items.add(TableItemCreator.createHeadlineNoSpacing(title, darkGreen));
        }
        else if(!geoItem.getProperty("NAME").equals(""))
        {
            String title = geoItem.getProperty("NAME");
            items.add(TableItemCreator.createHeadline(title, darkGreen));
        }
        else if(!geoItem.getProperty("NAVTITLE").equals(""))
        {
            String title = geoItem.getProperty("NAVTITLE");
            items.add(TableItemCreator.createHeadline(title, darkGreen));
        }

        // Spacing
        items.add(TableItemCreator.createSpacing(10));

        // Description
        String html = geoItem.getProperty("BODY");
        TableItem tab = TableItemCreator.createDescription(html,true);
        items.add(tab);

        // Add the action buttons
        if (Watchlist.getInstance().contains(geoItem))
        {
            // Membership is checked again on each rebuild, so after a broadcast the button label
            // and its REMOVEFROMFAV or ADDTOFAV tag match the current watchlist.
            items.add(TableItemCreator.createButton(FRAStrings.getLCIDString("FLIGHTDETAILS.BUTTON.REMOVEFROMFAV"), "REMOVEFROMFAV", 0));
        }
        else
        {
            items.add(TableItemCreator.createButton(FRAStrings.getLCIDString("FLIGHTDETAILS.BUTTON.ADDTOFAV"), "ADDTOFAV", 0));
        }

        return items;
    }


    //!
    //! Unregister the receiver when the activity is destroyed
    //!
    @Override
    protected void onDestroy()
    {
        // Unregister the watchlist receiver
        if(onWatchlistChanged != null)
        {
            // Pairs with registerReceiver in onCreate; without it the receiver would stay
            // registered after the activity is destroyed.
            unregisterReceiver(onWatchlistChanged);
        }

        super.onDestroy();
    }

}
