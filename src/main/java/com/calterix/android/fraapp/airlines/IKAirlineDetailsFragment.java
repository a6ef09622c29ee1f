/*
 * Shows the details of one airline item as a list of table rows and reacts to taps on them.
 * newInstance stores the item and picks a title. onCreateCompatible builds the rows through
 * createCurrentItems, binds them to a TableAdapter and registers a receiver for watchlist-change
 * broadcasts. Each tap is dispatched on the row's view class and a command or link-kind string,
 * leading to watchlist add or remove, map, route, contact details, the dialer or an email chooser.
 * Rebuilds replace both currentItems and the adapter; they are triggered by taps and by the
 * watchlist broadcast, which also dismisses the pending progress dialog, and onDestroy unregisters
 * that receiver.
 */
package com.calterix.android.fraapp.airlines;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.contacts.ContactDetailsFragment;
import com.calterix.android.fraapp.data.FRAData;
import com.calterix.android.fraapp.data.FRAStrings;
import com.calterix.android.fraapp.data.GeoItemTools;
import com.calterix.android.fraapp.data.NamedGeoPoint;
import com.calterix.android.fraapp.general.PhoneNumberUtils;
import com.calterix.android.fraapp.general.TitleBarView;
import com.calterix.android.fraapp.listitems.ButtonItem;
import com.calterix.android.fraapp.listitems.DescriptionHeadline;
import com.calterix.android.fraapp.listitems.LinkItem;
import com.calterix.android.fraapp.listitems.OneLineItemButton;
import com.calterix.android.fraapp.map.MapTools;
import com.calterix.android.fraapp.route_v2.data.RouteTools;
import com.calterix.android.fraapp.tableview.TableAdapter;
import com.calterix.android.fraapp.tableview.TableItem;
import com.calterix.android.fraapp.tableview.TableItemCreator;
import com.calterix.android.fraapp.tableview.TableItemProperty;
import com.calterix.android.fraapp.tabs.TabsActivity;
import com.calterix.android.fraapp.tabs.TabsNavFragment;
import com.calterix.android.fraapp.watchlist.Watchlist;
import com.calterix.android.fraapp.watchlist.WatchlistOperations;
import com.calterix.android.geoitems.GeoItem;

import java.util.ArrayList;

public class IKAirlineDetailsFragment extends TabsNavFragment {

    /**
     * The airline shown. newInstance assigns it directly rather than through the arguments bundle,
     * and every row builder and click handler reads it.
     */
    public GeoItem item;

    /**
     * Rows currently bound to listItems. They are replaced wholesale, together with tableAdapter,
     * on every rebuild.
     */
    private ArrayList<TableItem> currentItems;
    private TableAdapter tableAdapter;
    private ListView listItems;


    /**
     * Progress window returned by the watchlist add or remove call; the watchlist broadcast
     * receiver dismisses it.
     */
    private ProgressDialog dialog;


    private Activity activity;
    /**
     * Registered in onCreateCompatible and unregistered in onDestroy. It rebuilds the rows so that
     * the add/remove button matches the watchlist.
     */
    private BroadcastReceiver onWatchlistChanged;

    /**
     * These flags are set to true by LinkItem taps and cleared by DescriptionHeadline taps with
     * the matching command, and each change is followed by a rebuild.
     */
    private Boolean changeInfOpen = false;
    private Boolean morning = false;
    private Boolean dayBefore = false;

    TitleBarView viewTop;


    @Override
    protected void onCreateCompatible(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ikairline);

        // Cached so the anonymous listener and receiver can pass it to the watchlist operations
        // and to new adapters.
        activity = getActivity();

        listItems = ((ListView)findViewById(R.id.listView));
        currentItems = createCurrentItems();
        tableAdapter = new TableAdapter(getContext(), currentItems);
        listItems.setAdapter(tableAdapter);

        // Dispatches on the tapped view's class. ButtonItem and LinkItem carry their command in
        // tableItem.obj, DescriptionHeadline in the Command property and OneLineItemButton in
        // LinkKind.
        listItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick( AdapterView<?> arg0, View arg1, int arg2, long arg3) {

            if (arg1 instanceof ButtonItem) {

                ButtonItem button = (ButtonItem) arg1;

                // The command strings matched here are the ones passed to createButton in
                // createCurrentItems: ADDTOFAV, REMOVEFROMFAV, MAP and NAVIGATION.
                String command = (String) button.tableItem.obj;
                if (command.equals("ADDTOFAV")) {
                    // The dialog is kept so the watchlist-changed receiver can close it once the
                    // change is broadcast.
                    dialog = WatchlistOperations.addToWatchlistWithProgressWindow(activity, item);
                } else if (command.equals("REMOVEFROMFAV")) {
                    dialog = WatchlistOperations.removeFromWatchlistWithProgressWindow(activity, item);
                } else if (command.equals("MAP")) {
                    onMap();
                } else if (command.equals("NAVIGATION")) {
                    onNavigate();
                }


            } else if (arg1 instanceof LinkItem) {

                // This local named item hides the field, so the airline is reached below through
                // IKAirlineDetailsFragment.this.item.
                LinkItem item = (LinkItem) arg1;

                String command = (String) item.getTableItem().obj;

                if (command.equals("CONTACT")) {
                    // The contact is looked up by the uid stored in IKCONTACT and pushed onto the
                    // tab's navigation stack.
                    GeoItem c = FRAData.getInstance().getItemByUID(IKAirlineDetailsFragment.this.item.getProperty("IKCONTACT"));

                    TabsNavFragment contactViewController = ContactDetailsFragment.newInstance(c);
                    TabsActivity.getInstance().pushNavFragment(contactViewController);

                } else if (command.equals("CHANGECOND")) {
                    // Opening a section sets its flag and rebuilds the rows with a new adapter;
                    // the DescriptionHeadline branch below clears the same flags.
                    changeInfOpen = true;
                    currentItems = createCurrentItems();
                    tableAdapter = new TableAdapter(activity, currentItems);
                    listItems.setAdapter(tableAdapter);
                } else if (command.equals("DAYBEFORE")) {
                    dayBefore = true;
                    currentItems = createCurrentItems();
                    tableAdapter = new TableAdapter(activity, currentItems);
                    listItems.setAdapter(tableAdapter);
                } else if (command.equals("MORNING")) {
                    morning = true;
                    currentItems = createCurrentItems();
                    tableAdapter = new TableAdapter(activity, currentItems);
                    listItems.setAdapter(tableAdapter);
                }


            } else if (arg1 instanceof DescriptionHeadline) {

                DescriptionHeadline item = (DescriptionHeadline) arg1;

                String command = item.getTableItem().getString(TableItemProperty.Command);
                if (command.equals("CHANGECOND")) {
                    // Tapping a headline with the same command clears the flag that the LinkItem
                    // branch set, then rebuilds.
                    changeInfOpen = false;
                    currentItems = createCurrentItems();
                    tableAdapter = new TableAdapter(activity, currentItems);
                    listItems.setAdapter(tableAdapter);
                } else if (command.equals("DAYBEFORE")) {
                    dayBefore = false;
                    currentItems = createCurrentItems();
                    tableAdapter = new TableAdapter(activity, currentItems);
                    listItems.setAdapter(tableAdapter);
                } else if (command.equals("MORNING")) {
                    morning = false;
                    currentItems = createCurrentItems();
                    tableAdapter = new TableAdapter(activity, currentItems);
                    listItems.setAdapter(tableAdapter);
                }


            } else if (arg1 instanceof OneLineItemButton) {

                OneLineItemButton item = (OneLineItemButton)arg1;

                String linkKind = item.getTableItem().getString(TableItemProperty.LinkKind);
                if (linkKind.equals("PHONE")) {
                    String number = item.getTableItem().getString(TableItemProperty.rightItem);
                    // The shown number is cleaned by PhoneNumberUtils before it becomes a tel:
                    // URI. ACTION_DIAL opens the dialer with the number filled in and does not
                    // place a call.
                    number = PhoneNumberUtils.cleanNumber(number);

                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse("tel:" + number));
                    startActivity(callIntent);


                } else if (linkKind.equals("EMAIL")) {
                    String rightItem = item.getTableItem().getString(TableItemProperty.rightItem);
                    // Removes the localized email label plus ": " wherever it occurs in the row
                    // text, leaving the address. A row without that text is passed on unchanged.
                    String address = rightItem.replace(FRAStrings.getLCIDString("IKSTRING.EMAIL") + ": ", "");

                    // ACTION_SEND with type text/plain and an empty subject and body is wrapped in
                    // a chooser, so the user picks the app that sends it.
                    Intent emailIntent = new Intent(
                            Intent.ACTION_SEND);
                    emailIntent.setType("text/plain");
                    emailIntent.putExtra(Intent.EXTRA_EMAIL,
                            new String[] { address });
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                    emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                    Context context = arg1.getContext();
                    context.startActivity(Intent.createChooser(emailIntent, ""));
                }

            }



            }
        });

        onWatchlistChanged = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any watchlist-change broadcast, whether from this screen or elsewhere, rebuilds
                // the rows so the add/remove button shows the new state.
                currentItems = createCurrentItems();
                tableAdapter = new TableAdapter(activity, currentItems);
                listItems.setAdapter(tableAdapter);

                // dialog is only set after an add or remove tap, so it may be null or already gone
                // here; any exception from dismiss is ignored.
                try {
                    dialog.dismiss();
                }
                catch(Exception e) {

                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        // The receiver fires only for broadcasts that carry this action string.
        intentFilter.addAction("com.calterix.android.fraapp.data.ACTION_WATCHLIST_CHANGED");
        getContext().registerReceiver(onWatchlistChanged, intentFilter);


    }


    @Override
    public void onDestroy() {
        // The null check and reset make a repeated onDestroy skip the unregister call, which
        // throws for a receiver that is no longer registered.
        if (onWatchlistChanged != null) {
            getContext().unregisterReceiver(onWatchlistChanged);
            onWatchlistChanged = null;
        }
        super.onDestroy();
    }


    private void onMap()
    {
        // LOCATION holds one uid or several separated by ';'. For example, "A;B" is split into
        // ["A","B"] and resolved with getItemsByUID, while "A" goes to getItemByUID.
        if (!item.getProperty("LOCATION").equals(""))
        {
            ArrayList<GeoItem> poiLocations;
            GeoItem poiLocation;

            try {
                poiLocations = null;
                poiLocation = null;

                String location = item.getProperty("LOCATION");
                String[] _l = null;
                if (location.contains(";"))
                    _l = location.split(";");

                if (_l == null)
                    poiLocation = FRAData.getInstance().getItemByUID(location);
                else
                    poiLocations = FRAData.getInstance().getItemsByUID(_l);


            }
            catch(Exception e)
            {
                // Any lookup failure resets both results, so the map is then shown with an empty
                // point list.
                poiLocations = null;
                poiLocation = null;
            }

            ArrayList<NamedGeoPoint> namedGeoPoints = new ArrayList<>();

            // The multi-uid result and the single item both feed one list of named points for the
            // map.
            if (poiLocations != null) {
                for (GeoItem poiItem : poiLocations) {
                    namedGeoPoints.add(new NamedGeoPoint(poiItem));
                }
            }

            if (poiLocation != null)
                namedGeoPoints.add(new NamedGeoPoint(poiLocation));

            MapTools.showMap(namedGeoPoints);
        }
    }


    private void onNavigate()
    {
        // Starts as an empty list so that a single resolved item can be added. The multi-uid
        // branch replaces it with the lookup result, which is why the null check below is needed.
        ArrayList<GeoItem> poiLocations = new ArrayList<>();
        if (!item.getProperty("LOCATION").equals("")) {

            try {
                String location = item.getProperty("LOCATION");
                String[] _l = null;
                if (location.contains(";"))
                    _l = location.split(";");

                if (_l == null)
                    poiLocations.add(FRAData.getInstance().getItemByUID(location));
                else
                    poiLocations = FRAData.getInstance().getItemsByUID(_l);

            }
            catch(Exception e)
            {

            }

            // Only the first resolved location is routed to, even when LOCATION lists several
            // uids; a missing or null first entry shows no route.
            if (poiLocations != null && poiLocations.size() > 0 && poiLocations.get(0) != null)
                RouteTools.showRoute(new NamedGeoPoint(poiLocations.get(0)));
        }
    }


    private ArrayList<TableItem> createCurrentItems() {
        ArrayList<TableItem> tableItems = new ArrayList<TableItem>();
        // Without an airline the screen closes itself, and an empty list is returned so the
        // adapter can still be built.
        if (item == null) {
            finish();
            return tableItems;
        }

        if (!item.getProperty("PICTURE").equals(""))
        {
            tableItems.add(TableItemCreator.createPicture(item.getProperty("PICTURE"), "", true, false));
        }

        // Headline priority: "PAGETITLE (CODE)" when both are set, e.g. "Title (XY)", otherwise
        // NAME, otherwise NAVTITLE. If none is set, no headline row is added.
        if (!item.getProperty("PAGETITLE").equals("") && !item.getProperty("CODE").equals("")) {
            tableItems.add(TableItemCreator.createHeadlineNoSpacing(item.getProperty("PAGETITLE") + " (" + item.getProperty("CODE") + ")", Color.rgb(130, 175, 50)));
        } else if (!item.getProperty("NAME").equals(""))
        {
            tableItems.add(TableItemCreator.createHeadline(item.getProperty("NAME"), Color.rgb(130, 175, 50)));
        } else if (!item.getProperty("NAVTITLE").equals(""))
        {
            tableItems.add(TableItemCreator.createHeadline(item.getProperty("NAVTITLE"), Color.rgb(130, 175, 50)));
        }

        if (!item.getProperty("LOCATION").equalsIgnoreCase(""))
        {
            // LOCATION is resolved the same way as in onMap. Only the first resolved item's
            // terminal area text is shown, followed by a spacer of 20.
            ArrayList<GeoItem> poiLocations = new ArrayList<>();

            String location = item.getProperty("LOCATION");
            String[] _l = null;
            if (location.contains(";"))
                _l = location.split(";");

            if (_l == null)
                poiLocations.add(FRAData.getInstance().getItemByUID(location));
            else
                poiLocations = FRAData.getInstance().getItemsByUID(_l);



            if (poiLocations != null && poiLocations.size() > 0 && poiLocations.get(0) != null)
            {
                tableItems.add(TableItemCreator.createHeadlineNoSpacing(GeoItemTools.getTerminalAreaText(poiLocations.get(0)), Color.rgb(80, 100, 170)));
                tableItems.add(TableItemCreator.createSpacing(20));
            }
        }


        if (!item.getProperty("CONNECTIONINFO").equals(""))
        {
            // Each non-empty check-in text becomes a clickable description headline with its
            // localized caption. The boolean argument is false for these four rows and true only
            // for the BODY row.
            TableItem airlineItem = TableItemCreator.createClickableDescriptionHeadline(item.getProperty("CONNECTIONINFO"), FRAStrings.getLCIDString("IKSTRING.CHECKIN"), false, "");
            tableItems.add(airlineItem);
        }


        if (!item.getProperty("CHECKIN_DAYBEFORE").equals(""))
        {
            TableItem airlineItem = TableItemCreator.createClickableDescriptionHeadline(item.getProperty("CHECKIN_DAYBEFORE"), FRAStrings.getLCIDString("IKSTRING.CHECKINDAYBEFORE"), false, "");
            tableItems.add(airlineItem);
        }

        if (!item.getProperty("CHECKIN_MORNING").equals(""))
        {
            TableItem airlineItem = TableItemCreator.createClickableDescriptionHeadline(item.getProperty("CHECKIN_MORNING"), FRAStrings.getLCIDString("IKSTRING.CHECKINDAYBEFORE.CONDITION"), false, "");
            tableItems.add(airlineItem);
        }

        if (!item.getProperty("CHECKIN_CONDITION").equals(""))
        {
            TableItem airlineItem = TableItemCreator.createClickableDescriptionHeadline(item.getProperty("CHECKIN_CONDITION"), FRAStrings.getLCIDString("IKSTRING.CONDITION.CHECKINDAYBEFORE"), false, "");
            tableItems.add(airlineItem);
        }




        if (!item.getProperty("BODY").equals("") && !item.getProperty("POIS.HINT").equals
                (""))
        {
            // BODY is shown only when the airline also has a non-empty POIS.HINT property; the
            // caption itself comes from the localized POIS.HINT string.
            TableItem airlineItem = TableItemCreator.createClickableDescriptionHeadline(item.getProperty("BODY"), FRAStrings.getLCIDString("POIS.HINT"), true, "");
            tableItems.add(airlineItem);
        }


        if (!item.getProperty("IKCONTACT").equals(""))
        {
            // Email and phone rows come from the linked contact item; if the uid resolves to
            // nothing, both are skipped.
            GeoItem contact = FRAData.getInstance().getItemByUID(item.getProperty("IKCONTACT"));
            if (contact != null)
            {
                String _mails = contact.getProperty("EMAIL");
                String[] mails = _mails.split(";");
                // Splitting an empty string yields one empty element, so an empty EMAIL is turned
                // into null and shows no rows. For example, "a@x; b@y" gives a labeled row "a@x",
                // then an unlabeled row "b@y" after trim.
                if (_mails.length() == 0)
                    mails = null;



                if (mails != null) {
                    for (int j = 0; j < mails.length; j++) {

                        if (j == 0) {
                            TableItem ktostalItem = TableItemCreator.createOneLineItemButton(FRAStrings.getLCIDString("IKSTRING.EMAIL"), mails[j].trim(), "EMAIL");
                            tableItems.add(ktostalItem);
                        } else {
                            TableItem ktostalItem = TableItemCreator.createOneLineItemButton(mails[j].trim(), "EMAIL");
                            tableItems.add(ktostalItem);
                        }


                    }
                }


                if (!contact.getProperty("PHONE").equals("") ) {

                    String _numbers = contact.getProperty("PHONE");
                    String[] numbers = _numbers.split(";");

                    if (_numbers.length() == 0)
                        numbers = null;

                    if (numbers != null) {
                        // only numbers longer than four characters are shown; the first shown one gets the label
                        int shown = 0;
                        for (int j = 0; j < numbers.length; j++) {

                            // The length is measured before trim, so surrounding spaces count. For
                            // example, "069;+49 69 1234" skips "069" (3 characters), and the
                            // second number gets the label because nothing was shown before it.
                            if (numbers[j].length() > 4) {

                                if (shown == 0) {
                                    TableItem ktostalItem = TableItemCreator.createOneLineItemButton(FRAStrings.getLCIDString("IKSTRING.PHONE"), numbers[j].trim(), "PHONE");
                                    tableItems.add(ktostalItem);
                                } else {
                                    TableItem ktostalItem = TableItemCreator.createOneLineItemButton(numbers[j].trim(), "PHONE");
                                    tableItems.add(ktostalItem);
                                }
                                shown++;


                            }
                        }
                    }
                }

            }
        }



        // The button's command decides which watchlist operation the click listener runs, and the
        // receiver's rebuild swaps the button after each change.
        if (Watchlist.getInstance().contains(item))
        {
            tableItems.add(TableItemCreator.createButton(FRAStrings.getLCIDString("FLIGHTDETAILS.BUTTON.REMOVEFROMFAV"), "REMOVEFROMFAV", 0));
        }
        else
            tableItems.add(TableItemCreator.createButton(FRAStrings.getLCIDString("FLIGHTDETAILS.BUTTON.ADDTOFAV"), "ADDTOFAV", 0));


        // The map and navigation buttons appear only when LOCATION is set, which onMap and
        // onNavigate also require.
        if (!item.getProperty("LOCATION").equalsIgnoreCase("")) {
            tableItems.add(TableItemCreator.createButton(FRAStrings.getLCIDString("POIDETAILS.BUTTON.MAP"), "MAP", 0));
        }
        if (!item.getProperty("LOCATION").equalsIgnoreCase("")) {
            tableItems.add(TableItemCreator.createButton(FRAStrings.getLCIDString("POIDETAILS.BUTTON.NAVIGATION"), "NAVIGATION", 0));
        }


        return tableItems;
    }


    /**
     * Returns the PHONE of the item with this uid, prefixed by four spaces.
     */
    private String getContactPhone(String uid) {

        GeoItem poiItem = FRAData.getInstance().getItemByUID(uid);
        String phoneString = "    " + poiItem.getProperty("PHONE");

        return phoneString;
    }



    /**
     * Title priority is NAVTITLE, then NAME, then PAGETITLE, each used as a key for
     * FRAStrings.getLCIDString; if all three are empty, no title is set. The arguments bundle
     * stays empty, and the airline is held only in the item field.
     */
    public static TabsNavFragment newInstance(GeoItem airline) {
        IKAirlineDetailsFragment f = new IKAirlineDetailsFragment();
        Bundle bdl = new Bundle();
        f.setArguments(bdl);

        if (!airline.getProperty("NAVTITLE").equals(""))
            f.setTitle(FRAStrings.getLCIDString(airline.getProperty("NAVTITLE")));
        else if (!airline.getProperty("NAME").equals(""))
            f.setTitle(FRAStrings.getLCIDString(airline.getProperty("NAME")));
        else if (!airline.getProperty("PAGETITLE").equals(""))
            f.setTitle(FRAStrings.getLCIDString(airline.getProperty("PAGETITLE")));

        f.item = airline;

        return f;
    }


}
