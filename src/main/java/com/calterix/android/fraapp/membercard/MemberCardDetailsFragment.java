/*
 * Shows the member card followed by two selectable rows, barcode and QR code, each followed by a
 * separator, in a ListView backed by TableAdapter. Tapping a SettingsItem row reads its key and
 * pushes a BarCodeFragment of that kind onto the TabsActivity navigation stack; taps on other row
 * views do nothing. The card's name, membership ID, member-since date and status are read from
 * FRASettings under plain string keys, with "" as the default.
 */
package com.calterix.android.fraapp.membercard;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.FRASettings;
import com.calterix.android.fraapp.data.FRAStrings;
import com.calterix.android.fraapp.listitems.OnePictureItem;
import com.calterix.android.fraapp.listitems.SettingsItem;
import com.calterix.android.fraapp.tableview.TableAdapter;
import com.calterix.android.fraapp.tableview.TableItem;
import com.calterix.android.fraapp.tableview.TableItemCreator;
import com.calterix.android.fraapp.tableview.TableItemProperty;
import com.calterix.android.fraapp.tabs.TabsActivity;
import com.calterix.android.fraapp.tabs.TabsNavFragment;

import java.util.ArrayList;

public class MemberCardDetailsFragment extends TabsNavFragment {

    private ListView listItems;

    private ArrayList<TableItem> currentItems;

    private TableAdapter tableAdapter;

    @Override
    protected void onCreateCompatible(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_card_details);

        listItems = (ListView) findViewById(R.id.listView);

        currentItems = createCurrentItems();

        tableAdapter = new TableAdapter(getContext(), currentItems);
        listItems.setAdapter(tableAdapter);
        listItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Only SettingsItem views carry the KeyValue_Key this handler switches on.
                if (view instanceof SettingsItem) {
                    String identifier = ((SettingsItem) view).getTableItem().getString(TableItemProperty.KeyValue_Key);

                    // A key other than "BARCODE" or "QRCODE" leaves fragment null, and that null
                    // is still passed to pushNavFragment.
                    BarCodeFragment fragment = null;
                    if (identifier.equals("BARCODE")) {
                        fragment = BarCodeFragment.newInstance("BARCODE");
                    } else if (identifier.equals("QRCODE")) {
                        fragment = BarCodeFragment.newInstance("QRCODE");
                    }
                    TabsActivity.getInstance().pushNavFragment(fragment);
                } else {
                    if (view instanceof OnePictureItem) {
                    }
                }
            }
        });
    }

    /**
     * Builds six items in this order: the card, a separator, the barcode row, a separator, the QR
     * row and a separator. The second argument of each settings item is the key the click handler
     * matches, so the two must stay identical.
     */
    private ArrayList<TableItem> createCurrentItems() {
        ArrayList<TableItem> items = new ArrayList<TableItem>();

        String name = FRASettings.getString(this, "userName", "");
        String membershipId = FRASettings.getString(this, "membershipId", "");
        String memberSince = FRASettings.getString(this, "memberSince", "");
        String membershipStatus = FRASettings.getString(this, "statusLevel", "");

        items.add(TableItemCreator.createMemberCard(name, membershipId, memberSince, membershipStatus));
        items.add(TableItemCreator.createSeperator());

        items.add(TableItemCreator.createSettingsItem(FRAStrings.getLCIDString("MYFRA.MEMBERCARD.DETAIL.BARCODE"), "BARCODE"));
        items.add(TableItemCreator.createSeperator());
        items.add(TableItemCreator.createSettingsItem(FRAStrings.getLCIDString("MYFRA.MEMBERCARD.DETAIL.QRCODE"), "QRCODE"));
        items.add(TableItemCreator.createSeperator());

        return items;
    }

    /**
     * The arguments bundle stays empty because this screen reads everything it needs from
     * FRASettings when it is created.
     */
    public static MemberCardDetailsFragment newInstance() {
        MemberCardDetailsFragment fragment = new MemberCardDetailsFragment();

        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);

        fragment.setTitle(FRAStrings.getLCIDString("MYFRA.MEMBERCARD.DETAIL.TITLE"));

        return fragment;
    }
}
