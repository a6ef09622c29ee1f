/*
 * Builds the loyalty tab's rows from the shared FRAData.myFra items, filtered by login status and
 * the stored registration type, and sends taps on those rows to login, a browser, or a pushed
 * fragment. onCreateCompatible builds the rows, installs the adapter and the click listener, and
 * registers a receiver that rebuilds the list on the watchlist-changed broadcast; onDestroy
 * unregisters that receiver. Taps on the three tiles of the member-card grid come back through
 * gridItemSeleted. The click listener indexes currentItems by position, so that field must always
 * be the same list the current adapter shows.
 */
package com.calterix.android.fraapp.myfra;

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
import com.calterix.android.fraapp.data.FRAData;
import com.calterix.android.fraapp.data.FRASettings;
import com.calterix.android.fraapp.data.FRAStrings;
import com.calterix.android.fraapp.data.GeoItemComparator;
import com.calterix.android.fraapp.general.OpenExecuter;
import com.calterix.android.fraapp.general.TrackingTools;
import com.calterix.android.fraapp.home.WebViewFragment;
import com.calterix.android.fraapp.listitems.AccButtonItem;
import com.calterix.android.fraapp.listitems.ButtonItem;
import com.calterix.android.fraapp.listitems.HomeListItem;
import com.calterix.android.fraapp.listitems.ImageGrid3x1Item;
import com.calterix.android.fraapp.listitems.MemberCardItem;
import com.calterix.android.fraapp.membercard.BarCodeFragment;
import com.calterix.android.fraapp.membercard.MemberCardDetailsFragment;
import com.calterix.android.fraapp.oauth.OAuthActivity;
import com.calterix.android.fraapp.oauth.OAuthTools;
import com.calterix.android.fraapp.tableview.TableAdapter;
import com.calterix.android.fraapp.tableview.TableItem;
import com.calterix.android.fraapp.tableview.TableItemCreator;
import com.calterix.android.fraapp.tabs.NavTitleBarButtonKind;
import com.calterix.android.fraapp.tabs.TabsActivity;
import com.calterix.android.fraapp.tabs.TabsNavFragment;
import com.calterix.android.geoitems.GeoItem;

import java.util.ArrayList;
import java.util.Collections;

public class LoyalityFragment extends TabsNavFragment implements ImageGrid3x1Item.Delegate{

    private ListView listItems;
    private ArrayList<TableItem> currentItems;
    private TableAdapter tableAdapter;

    protected ArrayList<TableItem> createCurrentItems()
    {
        ArrayList<TableItem> items = new ArrayList<TableItem>();
        new FRAData();
        FRAData data = FRAData.getInstance();

        // With no data or no items, an empty list is returned and the list view shows no rows.
        if(data == null || data.myFra == null || data.myFra.size() == 0)
            return items;

        GeoItemComparator comparator = new GeoItemComparator();
        comparator.key = "PRIORITY";
        comparator.multi = 1;
        // Sorts the shared myFra list in place by its PRIORITY property, so the order of rows
        // below follows that sort and other readers of FRAData see the same order.
        Collections.sort(data.myFra, comparator);

        Boolean hasItems = false;
        Boolean headlineSet = false;
        String accountType = "";

        // accountType stays empty while logged out, so none of the account-type branches in the
        // loop can match then.
        if(OAuthTools.getLogStatus())
            accountType = FRASettings.getString(TabsActivity.getInstance(), FRASettings.Settings_Oauth_RegistrationType, "");

        Boolean logged;
        String userName;
        if(OAuthTools.getLogStatus())
        {
            userName = FRASettings.getString(TabsActivity.getInstance(), FRASettings.Settings_Oauth_UserName, "");
            logged = true;
        }
        else
        {
            logged = false;
        }

        // Guards the grid header so it is inserted at most once, however many LP list items
        // follow.
        boolean isLoyalityItem = false;
        for(GeoItem item:data.myFra )
        {
            // Logged-out pass: only items with STATE LOGGEDOUT and ART LOGIN or SIGNUP yield rows,
            // and the header block of title, spacing, headline, description and spacing is added
            // once, before the first such item.
            if((!logged && item.getProperty("STATE").equals("LOGGEDOUT")))
            {
                if((item.getProperty("ART").equals("LOGIN"))||(item.getProperty("ART").equals("SIGNUP")))
                {
                    if(!headlineSet)
                    {
                        items.add(TableItemCreator.createListTitleItem(FRAStrings.getLCIDString("MYFRA.TITLEBAR.TITLE")));
                        items.add(TableItemCreator.createSpacing(10));
                        items.add(TableItemCreator.createHeadline(FRAStrings.getLCIDString("MYFRA.TAB.LOYALITY"), Color.rgb(147, 166, 209)));
                        items.add(TableItemCreator.createDescription(FRAStrings.getLCIDString("MYFRA.TAB.LOYALITY.DESCRIPTION"), false));
                        items.add(TableItemCreator.createSpacing(30));
                        headlineSet = true;
                    }

                    if(item.getProperty("ART").equals("LOGIN"))
                    {
                        items.add(TableItemCreator.createSpacing(10));
                        // A LOGIN item becomes an account button bound to the login command; a
                        // SIGNUP item gets a plain button only when its ID is "lp", compared
                        // without case.
                        items.add(TableItemCreator.createAccButton(OpenExecuter.CommandID_Login, item, 0));
                    }
                    if(item.getProperty("ART").equals("SIGNUP") && item.getProperty("ID").equalsIgnoreCase("lp"))
                        items.add(TableItemCreator.createButton(item.getProperty("NAME"), item, 0));
                }
            }
            // Logged-in pass: a BASIC or SHOP account gets a sign-in account button for each
            // SIGNUP item whose STATE is BASIC, while an LP account gets list rows from LISTITEM
            // items whose STATE is LP.
            if(logged)
            {
                if(((accountType.equals("BASIC"))||(accountType.equals("SHOP"))) && item.getProperty("ART").equals("SIGNUP"))
                {
                    if(item.getProperty("STATE").equals("BASIC"))
                        items.add(TableItemCreator.createAccButton(OpenExecuter.CommandID_SignIn, item, 0));
                }

                if(accountType.equals("LP"))
                {
                    if(item.getProperty("ART").equals("LISTITEM"))
                    {
                        if(item.getProperty("STATE").equals("LP"))
                        {
                            if(!isLoyalityItem)
                            {
                                GeoItem qr = new GeoItem();
                                qr.addProperty("NAME", FRAStrings.getLCIDString("MYFRA.MEMBERCARD.DETAIL.QRCODE"));
                                qr.addProperty("GRID_IMAGE", "qrcode");
                                qr.setKind("QRCODE");
                                GeoItem mc = new GeoItem();
                                mc.addProperty("NAME", FRAStrings.getLCIDString("MYFRA.MEMBERCARD.DETAIL.TITLE"));
                                mc.addProperty("GRID_IMAGE", "membercard");
                                mc.setKind("MEMBERCARD");
                                GeoItem bc = new GeoItem();
                                bc.addProperty("NAME", FRAStrings.getLCIDString("MYFRA.MEMBERCARD.DETAIL.BARCODE"));
                                bc.addProperty("GRID_IMAGE", "barcode");
                                bc.setKind("BARCODE");
                                // Inserted at index 0 rather than appended, so the grid stays
                                // above every list row however far down the sorted list the first
                                // LP item lies. Each tile's kind (QRCODE, MEMBERCARD, BARCODE) is
                                // what gridItemSeleted later checks to choose a screen.
                                items.add(0, TableItemCreator.createImageGrid3x1TitleItem(qr, mc, bc, this, FRAStrings.getLCIDString("MYFRA.TAB.LOYALITY")));
                                isLoyalityItem = true;
                            }

                            // Items with ID lpnews add nothing; every other LP item adds a row
                            // plus a separator. Example: sorted items A (id x), B (id lpnews) and
                            // C (id y) give grid, A, separator, C, separator, which is five rows.
                            if(!item.getProperty("ID").equalsIgnoreCase("lpnews"))
                            {
                                items.add(TableItemCreator.createHomeListItem(item));
                                items.add(TableItemCreator.createHomeSeperator());
                            }
                        }
                    }
                }

            }
        }

        if(hasItems)
        {
            items.add(TableItemCreator.createSpacing(60));
        }

        return items;
    }

    @Override
    protected void onCreateCompatible(Bundle savedInstanceState)
    {
        // Sets the layout before the list view is looked up by id in it.
        setContentView(R.layout.fragment_loyalty);

        listItems = (ListView)findViewById(R.id.listView);
        // Kept in a field because the click listener below maps the clicked position back to a
        // TableItem through this list.
        currentItems = createCurrentItems();

        tableAdapter = new TableAdapter(getContext(), currentItems);
        listItems.setAdapter(tableAdapter);

        listItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The branch is chosen by the class of the clicked row view, not by the TableItem;
                // the clicked item is read at position i of currentItems.
                TableItem clickedItem = currentItems.get(i);

                if(view instanceof HomeListItem)
                {
                    // HomeListItem rows read their GeoItem from the view's own TableItem. A
                    // LISTITEM other than lpnews opens a web view; the else-if skips lpnews list
                    // items, so tapping one does nothing, and of the remaining items only LOGIN
                    // with STATE BASIC opens the settings screen.
                    GeoItem item = (GeoItem)((HomeListItem)view).getTableItem().obj;

                    if(item.getProperty("ART").equals("LISTITEM") && !item.getProperty("ID").equals("lpnews"))
                    {
                        TabsNavFragment homeItemFragment = WebViewFragment.newInstance(item);
                        TabsActivity.getInstance().pushNavFragment(homeItemFragment);
                    }
                    else if(!(item.getProperty("ART").equals("LISTITEM") && item.getProperty("ID").equals("lpnews")))
                    {
                        if(item.getProperty("ART").equals("LOGIN") && item.getProperty("STATE").equals("BASIC"))
                        {
                            MyFraSettingsFragment familyCardFragment = MyFraSettingsFragment.newInstance();
                            TabsActivity.getInstance().pushNavFragment(familyCardFragment);
                        }
                    }
                }
                else if(view instanceof MemberCardItem)
                {
                    MemberCardDetailsFragment memberCardFragment = MemberCardDetailsFragment.newInstance();
                    TabsActivity.getInstance().pushNavFragment(memberCardFragment);
                }
                else if(view instanceof AccButtonItem)
                {
                    // Account buttons: LOGIN with STATE LOGGEDOUT starts OAuthActivity, and SIGNUP
                    // with STATE BASIC opens the item's URL through ACTION_VIEW. The two checks
                    // are independent ifs, not an else chain.
                    GeoItem item = (GeoItem)clickedItem.obj;

                    if(item.getProperty("ART").equals("LOGIN"))
                    {
                        if(item.getProperty("STATE").equals("LOGGEDOUT"))
                        {
                            Intent loginAdvisorIntent = new Intent(TabsActivity.getInstance(), OAuthActivity.class);
                            TabsActivity.getInstance().startActivity(loginAdvisorIntent);
                        }
                    }

                    if(item.getProperty("ART").equals("SIGNUP"))
                    {
                        if(item.getProperty("STATE").equals("BASIC"))
                        {
                            String url = item.getProperty("URL");

                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            startActivity(intent);
                        }
                    }
                }
                else if(view instanceof ButtonItem)
                {
                    // Plain buttons act only for SIGNUP items with STATE LOGGEDOUT, opening the
                    // item's URL in whatever app handles ACTION_VIEW for it.
                    GeoItem item = (GeoItem)clickedItem.obj;
                    if(item.getProperty("ART").equals("SIGNUP"))
                    {
                        if(item.getProperty("STATE").equals("LOGGEDOUT"))
                        {
                            String url = item.getProperty("URL");

                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(browserIntent);
                        }
                    }
                }
            }
        });

        // Rebuilds the rows and installs a new adapter built on the TabsActivity instance,
        // replacing both currentItems and the adapter so click positions still line up with the
        // shown rows.
        onWatchlistChanged = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                currentItems = createCurrentItems();
                tableAdapter = new TableAdapter(TabsActivity.getInstance(), currentItems);
                listItems.setAdapter(tableAdapter);
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.calterix.android.fraapp.data.ACTION_WATCHLIST_CHANGED");
        // Registered on the fragment's context; onDestroy unregisters it on that same context.
        getContext().registerReceiver(onWatchlistChanged, intentFilter);

        TrackingTools.getInstance().sendCustomTrackingPath(FRAStrings.getLCIDString("MYFRA.TAB.LOYALITY"));
    }

    @Override
    public NavTitleBarButtonKind getAssociatedTitleButton() {
        return NavTitleBarButtonKind.Loyality;
    }

    /**
     * Holds the receiver from onCreateCompatible until onDestroy; null means nothing is
     * registered.
     */
    private BroadcastReceiver onWatchlistChanged;

    @Override
    public void onDestroy()
    {
        // The null check and reset below ensure the receiver is unregistered at most once.
        if(onWatchlistChanged != null)
        {
            getContext().unregisterReceiver(onWatchlistChanged);
            onWatchlistChanged = null;
        }
        super.onDestroy();
    }

    @Override
    public void gridItemSeleted(GeoItem item)
    {
        // Kinds are compared without case; QRCODE and BARCODE both open BarCodeFragment with the
        // kind passed along, MEMBERCARD opens the member card details, and any other kind does
        // nothing.
        if(item.getKind().equalsIgnoreCase("QRCODE"))
        {
            BarCodeFragment fragment = BarCodeFragment.newInstance("QRCODE");
            TabsActivity.getInstance().pushNavFragment(fragment);
        }
        else if(item.getKind().equalsIgnoreCase("BARCODE"))
        {
            BarCodeFragment fragment = BarCodeFragment.newInstance("BARCODE");
            TabsActivity.getInstance().pushNavFragment(fragment);
        }
        else if(item.getKind().equalsIgnoreCase("MEMBERCARD"))
        {
            MemberCardDetailsFragment fragment = MemberCardDetailsFragment.newInstance();
            TabsActivity.getInstance().pushNavFragment(fragment);
        }
    }
}
