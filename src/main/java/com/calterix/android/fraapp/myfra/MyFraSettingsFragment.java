/*
 * Shows a settings list with two entries, notification settings and logout, each followed by a
 * separator row. The rows are built once in createCurrentItems and handed to a TableAdapter. The
 * click listener reads back the key string stored in each row to decide what to do: push the
 * notification SettingsFragment onto the tab navigation stack, or log out and close this screen.
 * newInstance sets the localized title before the fragment is shown.
 */
package com.calterix.android.fraapp.myfra;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.FRAStrings;
import com.calterix.android.fraapp.listitems.SettingsItem;
import com.calterix.android.fraapp.more.SettingsFragment;
import com.calterix.android.fraapp.oauth.OAuthTools;
import com.calterix.android.fraapp.tableview.TableAdapter;
import com.calterix.android.fraapp.tableview.TableItem;
import com.calterix.android.fraapp.tableview.TableItemCreator;
import com.calterix.android.fraapp.tableview.TableItemProperty;
import com.calterix.android.fraapp.tabs.TabsActivity;
import com.calterix.android.fraapp.tabs.TabsNavFragment;

import java.util.ArrayList;

public class MyFraSettingsFragment extends TabsNavFragment {

    private TableAdapter tableAdapter;
    private ListView listItems;
    private ArrayList<TableItem> currentItems;


    @Override
    protected void onCreateCompatible(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_fra_settings);

        //init views

        listItems = (ListView)findViewById(R.id.listView);
        // The list is built once here and not rebuilt afterwards, so the adapter holds the same
        // rows for the fragment's lifetime.
        currentItems = createCurrentItems();
        tableAdapter = new TableAdapter(getContext(), currentItems);
        listItems.setAdapter(tableAdapter);

        listItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Only SettingsItem views carry a routing key; any other row view falls through
                // with no action.
                if (view instanceof SettingsItem) {
                    SettingsItem settingsItem = (SettingsItem)view;
                    // The key is the second argument given to createSettingsItem in
                    // createCurrentItems, so these string literals must match the ones used there.
                    String nextFragment = settingsItem.getTableItem().getString(TableItemProperty.KeyValue_Key);
                    if (nextFragment.equals("NOTIFICATION")) {
                        TabsActivity tabsActivity = TabsActivity.getInstance();
                        tabsActivity.pushNavFragment(new SettingsFragment());
                    } else if (nextFragment.equals("LOGOUT")) {
                        // Login state is cleared before finish(), so the screen closes only after
                        // logout has run.
                        OAuthTools.loggedout();
                        finish();
                    }
                }
            }
        });

    }

    private ArrayList<TableItem> createCurrentItems() {
        ArrayList<TableItem> items = new ArrayList<TableItem>();

        // Row order here is the display order; each settings row pairs a localized label with the
        // routing key read by the click listener.
        items.add(TableItemCreator.createSettingsItem(FRAStrings.getLCIDString("MYFRA.SETTINGS.NOTIFICATION"), "NOTIFICATION"));
        items.add(TableItemCreator.createSeperator());
        items.add(TableItemCreator.createSettingsItem(FRAStrings.getLCIDString("MYFRA.SETTINGS.LOGOUT"), "LOGOUT"));
        items.add(TableItemCreator.createSeperator());

        return items;
    }


    public static MyFraSettingsFragment newInstance() {
        Bundle args = new Bundle();

        MyFraSettingsFragment fragment = new MyFraSettingsFragment();
        fragment.setArguments(args);
        // The title is set on the new instance before it is attached, using the localized
        // MYFRA.SETTINGS string.
        fragment.updateTitle(FRAStrings.getLCIDString("MYFRA.SETTINGS"));

        return fragment;
    }

}
