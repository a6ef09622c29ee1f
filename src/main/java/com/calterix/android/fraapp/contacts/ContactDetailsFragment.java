/*
 * Shows one GeoItem contact as a table of rows and lets the user act on them. newInstance stores
 * the item in the fragment arguments and sets the title; onCreateCompatible reads the item back,
 * builds the rows with createCurrentItems and handles taps on them. Button rows add the item to
 * the watchlist or remove it, showing a progress dialog. Phone, email and link rows open the
 * dialer, a mail chooser or a viewer. A broadcast receiver rebuilds the rows whenever the
 * watchlist changes and closes the dialog, and onDestroy unregisters that receiver.
 */
package com.calterix.android.fraapp.contacts;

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
import com.calterix.android.fraapp.data.FRAStrings;
import com.calterix.android.fraapp.general.IKClassesTools;
import com.calterix.android.fraapp.general.OpenExecuter;
import com.calterix.android.fraapp.general.PhoneNumberUtils;
import com.calterix.android.fraapp.listitems.ButtonItem;
import com.calterix.android.fraapp.listitems.LinkItem;
import com.calterix.android.fraapp.listitems.OneLineItemButton;
import com.calterix.android.fraapp.tableview.TableAdapter;
import com.calterix.android.fraapp.tableview.TableItem;
import com.calterix.android.fraapp.tableview.TableItemCreator;
import com.calterix.android.fraapp.tableview.TableItemProperty;
import com.calterix.android.fraapp.tabs.TabsNavFragment;
import com.calterix.android.fraapp.watchlist.Watchlist;
import com.calterix.android.fraapp.watchlist.WatchlistOperations;
import com.calterix.android.geoitems.GeoItem;

import java.util.ArrayList;

public class ContactDetailsFragment extends TabsNavFragment {

    /**
     * The contact being shown. It is read from the arguments in onCreateCompatible and used by
     * createCurrentItems and by the watchlist actions.
     */
    private GeoItem geoItem;

    private ListView listItems;
    private TableAdapter tableAdapter;
    /**
     * Replaced with a freshly built list on every rebuild rather than changed in place.
     */
    private ArrayList<TableItem> currentItems;

    /**
     * Progress window from the last watchlist button tap, kept so the watchlist receiver can
     * dismiss it. It stays null until such a tap happens.
     */
    private ProgressDialog dialog;

    @Override
    protected void onCreateCompatible(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // INIT
        // --------------------------
        setContentView(R.layout.activity_contact_details);

        listItems = (ListView) findViewById(R.id.listView);
        // Needs the arguments Bundle that newInstance sets. The cast expects the GeoItem stored
        // under the GEOITEM key.
        geoItem = (GeoItem) getArguments().getSerializable("GEOITEM");

        // CREATE AND SET LIST
        // --------------------------
        currentItems = createCurrentItems();
        // createCurrentItems reads geoItem, which newInstance put into the arguments.
        tableAdapter = new TableAdapter(getContext(), currentItems);
        listItems.setAdapter(tableAdapter);

        // Taps are dispatched on the type of the row view: ButtonItem, OneLineItemButton or
        // LinkItem. Any other row ignores the tap.
        listItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                if (view instanceof ButtonItem) {
                    // obj holds the group name that createCurrentItems gave the button, either
                    // ADDTOFAV or REMOVEFROMFAV. The returned dialog is kept so the receiver can
                    // close it once the change is broadcast.
                    String btngroupname = (String) ((ButtonItem) view)
                            .tableItem.obj;
                    if (btngroupname.equals("ADDTOFAV")) {
                        dialog = WatchlistOperations
                                .addToWatchlistWithProgressWindow(getActivity(),
                                        geoItem);
                    } else {
                        if (btngroupname.equals("REMOVEFROMFAV")) {
                            dialog = WatchlistOperations
                                    .removeFromWatchlistWithProgressWindow(
                                            getActivity(), geoItem);
                        }
                    }
                } else {
                    if (view instanceof OneLineItemButton) {
                        OneLineItemButton btn = ((OneLineItemButton) view);
                        // The kinds tested here, PHONE, EMAIL and LINK, are the ones
                        // createCurrentItems passes when it creates these rows.
                        String linkKind = btn.getTableItem().getString(
                                TableItemProperty.LinkKind);
                        if (linkKind.equals("PHONE")) {
                            String phoneNumberRaw = btn.getTableItem()
                                    .getString(TableItemProperty.rightItem);
                            String tmpPhoneNumber = PhoneNumberUtils
                                    .cleanNumber(phoneNumberRaw);

                            // Open dialer with specified phone number
                            Intent intent = new Intent(
                                    Intent.ACTION_DIAL,
                                    Uri.parse("tel:"
                                            + tmpPhoneNumber));
                            startActivity(intent);
                        } else if (linkKind.equals("EMAIL")) {
                            // Removes a localized "Email: " prefix if the right-hand text carries
                            // one, so that only the address remains.
                            String emailAddress = btn
                                    .getTableItem()
                                    .getString(TableItemProperty.rightItem)
                                    .replace(
                                            FRAStrings
                                                    .getLCIDString("IKSTRING.EMAIL")
                                                    + ": ", "");

                            // A plain-text ACTION_SEND shown through a chooser lets the user pick
                            // the mail app. The subject and body start empty.
                            Intent mailIntent = new Intent(
                                    Intent.ACTION_SEND);
                            mailIntent.setType("text/plain");
                            mailIntent.putExtra(
                                    android.content.Intent.EXTRA_EMAIL,
                                    new String[]{emailAddress});
                            mailIntent
                                    .putExtra(
                                            android.content.Intent.EXTRA_SUBJECT,
                                            "");
                            mailIntent
                                    .putExtra(
                                            android.content.Intent.EXTRA_TEXT,
                                            "");
                            view.getContext().startActivity(
                                    Intent.createChooser(mailIntent, ""));

                        } else if (linkKind.equals("LINK")) {
                            // Removes the localized "Website: " prefix so only the link is opened.
                            String link = btn
                                    .getTableItem()
                                    .getString(TableItemProperty.rightItem)
                                    .replace(
                                            FRAStrings
                                                    .getLCIDString("IKSTRING.WEBSITE")
                                                    + ": ", "");
                            // For a row built from a LINK value x, the text "Website: x" becomes
                            // "x". trim then drops any whitespace left at the ends before parsing.
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(link.trim())));
                        }
                    } else {
                        if (view instanceof LinkItem) {
                            LinkItem linkItem = (LinkItem) view;
                            OpenExecuter.execute(
                                    linkItem.getTableItem().obj, false);
                        }
                    }
                }
            }
        });

        // Receive notification to update gui at favorite change
        onWatchlistChanged = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    currentItems = createCurrentItems();
                    tableAdapter = new TableAdapter(getActivity(), currentItems);
                    listItems.setAdapter(tableAdapter);
                } catch (Exception exp) {

                }
                try {
                    // dialog is still null when the change did not come from a button tap here;
                    // the catch absorbs that.
                    dialog.dismiss();
                } catch (Exception exp) {

                }
            }

        };

        // Register for watchlist=favorite changes
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.calterix.android.fraapp.data.ACTION_WATCHLIST_CHANGED");
        // The receiver is registered on the context, so it lives on until onDestroy unregisters
        // it.
        getContext().registerReceiver(onWatchlistChanged, intentFilter);

    }

    // Triggered at watchlist changed
    private BroadcastReceiver onWatchlistChanged;

    @Override
    public void onDestroy() {
        // Checking for null and then clearing the field means a second onDestroy skips
        // unregistering. Unregistering a receiver that is no longer registered throws
        // IllegalArgumentException.
        if (onWatchlistChanged != null) {
            getContext().unregisterReceiver(onWatchlistChanged);
            onWatchlistChanged = null;
        }
        super.onDestroy();
    }

    /**
     * Builds rows in a fixed order: picture, title, contact name, description, phones, emails,
     * position, link, watchlist button, then references. Each property row is added only when its
     * value is not the empty string.
     */
    private ArrayList<TableItem> createCurrentItems() {
        ArrayList<TableItem> currentItems = new ArrayList<>();

        if (!geoItem.getProperty("PICTURE").equals("")) {
            currentItems.add(TableItemCreator.createPicture(
                    geoItem.getProperty("PICTURE"), ""));
        }

        if (!geoItem.getProperty("REFTITLE").equals("")) {

            // Semicolons in the title are shown as commas, so "A;B" reads "A,B".
            currentItems.add(TableItemCreator.createHeadline(geoItem
                    .getProperty("REFTITLE").replace(";", ","), 0));
        }
        if (!geoItem.getProperty("CONTACTNAME").equals("")) {
            // The contact name is a headline drawn in green.
            currentItems.add(TableItemCreator.createHeadline(
                    geoItem.getProperty("CONTACTNAME"),
                    Color.rgb(130, 175, 50)));
        }

        // The long description takes priority; the short one is used only when the long one is
        // empty.
        if (!geoItem.getProperty("LONGDESC").equals("")) {
            currentItems.add(TableItemCreator.createDescription(
                    geoItem.getProperty("LONGDESC"), false));
        } else {
            if (!geoItem.getProperty("SHORTDESC").equals("")) {
                currentItems.add(TableItemCreator.createDescription(
                        geoItem.getProperty("SHORTDESC"), false));
            }
        }

        // Phone
        if (!geoItem.getProperty("PHONE").equals("")) {
            // Watch out for field seperator ;
            String tmp = geoItem.getProperty("PHONE");
            // Example: "12345;12;67890" splits into three parts. "12" is dropped because its
            // length is not over 4, "12345" gets the Phone label and "67890" gets a row without a
            // label. The length is tested before trim, so spaces count.
            String strArray[] = tmp.split(";");

            if (tmp.length() != 0) {
                boolean phoneStringCreated = false;
                for (String currentString : strArray) {
                    // Only show entries longer than 4 characters
                    if (currentString.length() > 4) {
                        // Only the first entry that is shown carries the localized Phone label;
                        // the rest use the form without a label.
                        if (!phoneStringCreated) {
                            currentItems.add(TableItemCreator
                                    .createOneLineItemButton(FRAStrings
                                            .getLCIDString("IKSTRING.PHONE"), currentString.trim(), "PHONE"));
                            phoneStringCreated = true;
                        } else {
                            currentItems.add(TableItemCreator
                                    .createOneLineItemButton(
                                            currentString.trim(), "PHONE"));
                        }
                    }
                }
            }
        }
        // Email
        if (!geoItem.getProperty("EMAIL").equals("")) {
            // Watch out for field seperator ;
            String tmp = geoItem.getProperty("EMAIL");
            // There is no length filter here. split keeps empty parts in the middle, so "a;;b"
            // makes three rows, the middle one empty.
            String strArray[] = tmp.split(";");

            if (tmp.length() != 0) {
                boolean mailStringCreated = false;
                for (String currentString : strArray) {
                    if (!mailStringCreated) {
                        currentItems.add(TableItemCreator
                                .createOneLineItemButton(FRAStrings
                                        .getLCIDString("IKSTRING.EMAIL"), currentString.trim(),
                                        "EMAIL"));
                        mailStringCreated = true;
                    } else {
                        currentItems.add(TableItemCreator
                                .createOneLineItemButton(currentString.trim(),
                                        "EMAIL"));
                    }
                }
            }
        }

        // Position
        if (!geoItem.getProperty("POSITION").equals("")) {
            currentItems.add(TableItemCreator.createOneLineItem(geoItem
                    .getProperty("POSITION")));
        }

        // link
        if (!geoItem.getProperty("LINK").equals("")) {
            // The localized "Website: " label is part of the row text itself, which is why the tap
            // handler strips it off again.
            currentItems.add(TableItemCreator
                    .createOneLineItemButton(
                            FRAStrings.getLCIDString("IKSTRING.WEBSITE") + ": "
                                    + geoItem.getProperty("LINK"), "LINK"));
        }
        // Add To Fav Button
        if (Watchlist.getInstance().contains(geoItem)) {
            // Watchlist membership decides which button is shown. Its group name string is what
            // the tap handler reads back to choose between adding and removing.
            currentItems.add(TableItemCreator.createButton(FRAStrings
                    .getLCIDString("FLIGHTDETAILS.BUTTON.REMOVEFROMFAV"),
                    "REMOVEFROMFAV", 0));
        } else {
            currentItems.add(TableItemCreator.createButton(FRAStrings
                    .getLCIDString("FLIGHTDETAILS.BUTTON.ADDTOFAV"),
                    "ADDTOFAV", 0));
        }

        // IKREFERENCES & IKREFTEXT
        IKClassesTools ikctools = new IKClassesTools(geoItem);
        // Each call to createRefPictures2 or createRefText builds its list again. The "more"
        // headline, with spacing above and below, is added once when either list has entries.
        if (ikctools.createRefPictures2().size() > 0
                || ikctools.createRefText().size() > 0) {
            // if at least one picture or text is found a "more" headline is added
            currentItems.add(TableItemCreator.createSpacing(10));
            currentItems.add(TableItemCreator
                    .createMoreHeadline(FRAStrings
                            .getLCIDString("NEWS.MORE")));
            currentItems.add(TableItemCreator.createSpacing(10));
        }
        if (ikctools.createRefPictures2().size() > 0) {
            // addall RefPictures to currentItems
            currentItems.addAll(ikctools.createRefPictures2());
        }
        if (ikctools.createRefText().size() > 0) {
            // A separator comes before the reference texts only; the pictures follow the headline
            // spacing directly.
            currentItems.add(TableItemCreator.createSeperator());
            currentItems.addAll(ikctools.createRefText());
        }

        // The list always ends with the watchlist button or the reference rows that follow it.
        return currentItems;
    }

    /**
     * Creates the fragment with its arguments and title. The title comes from the first non-empty
     * value among NAVTITLE, NAME and PAGETITLE, which is used as an LCID string key. If all three
     * are empty, no title is set.
     */
    public static TabsNavFragment newInstance(GeoItem info) {
        ContactDetailsFragment fragment = new ContactDetailsFragment();
        Bundle args = new Bundle();

        // The GeoItem travels in the arguments, so a recreated fragment reads it again.
        args.putSerializable("GEOITEM", info);

        fragment.setArguments(args);

        if (!info.getProperty("NAVTITLE").equals("")) {
            fragment.updateTitle(FRAStrings.getLCIDString(
                    info.getProperty("NAVTITLE")));
        } else if (!info.getProperty("NAME").equals("")) {
            fragment.updateTitle(FRAStrings
                    .getLCIDString(info.getProperty("NAME")));
        } else if (!info.getProperty("PAGETITLE").equals("")) {
            fragment.updateTitle(FRAStrings.getLCIDString(
                    info.getProperty("PAGETITLE")));
        }
        return fragment;
    }
}
