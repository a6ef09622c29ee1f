/*
 * Builds the account tab's rows from the shared FRAData.myFra items and sends taps on them to
 * login, a browser, web views, settings or logout. When logged in, the first three sorted items
 * fill an image grid header titled with the stored user name, later items are filtered by
 * registration type, and a logout button is appended; when logged out, a header and login and
 * signup buttons are shown. Some taps rebuild the rows through notifyDataSetChanged, which keeps
 * the adapter and swaps its items, while the watchlist broadcast receiver installs a new adapter.
 * The receiver is registered in onCreateCompatible and unregistered in onDestroy.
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

public class MyAccountFragment extends TabsNavFragment implements ImageGrid3x1Item.Delegate{

    private ListView listItems;
    private ArrayList<TableItem> currentItems;
    private TableAdapter tableAdapter;

    private ArrayList<TableItem> createCurrentItems()
    {
        ArrayList<TableItem> items = new ArrayList<TableItem>();
        new FRAData();
        FRAData data = FRAData.getInstance();

        // Missing data or an empty myFra list yields no rows at all, not even the logout button.
        if(data == null || data.myFra == null || data.myFra.size() == 0)
            return items;

        GeoItemComparator comparator = new GeoItemComparator();
        comparator.key = "PRIORITY";
        comparator.multi = 1;
        // Sorts the shared myFra list in place by PRIORITY; which items land in the grid depends
        // on this order.
        Collections.sort(data.myFra, comparator);

        Boolean hasItems = false;
        Boolean headlineSet = false;
        String accountType = "";

        Boolean logged;
        // The registration type is read under the key "regType" only while logged in; otherwise it
        // stays empty and no account-type branch matches.
        if(OAuthTools.getLogStatus())
            accountType = FRASettings.getString(this, "regType", "");

        if(OAuthTools.getLogStatus())
            logged = true;
        else
            logged = false;

        // hasItems is true only when logged in, so the trailing 20 of spacing appears only in that
        // state.
        if(logged)
            hasItems = true;

        ArrayList<GeoItem> familyItems = new ArrayList<GeoItem>();

        for(GeoItem item:data.myFra )
        {
            if(logged)
            {
                // the first three items fill the image grid at the top
                if(familyItems.size() < 3)
                {
                    // The continue keeps grid items out of the rows. Example: with sorted items P1
                    // to P5, P1 to P3 go to the grid and only P4 and P5 reach the filters below.
                    familyItems.add(item);
                    continue;
                }

                // For BASIC, SHOP and LP accounts, items with STATE BASIC and ART LOGIN or
                // LISTITEM become a row plus a separator.
                if((accountType.equals("BASIC"))||(accountType.equals("SHOP"))||(accountType.equals("LP")))
                {
                    if(item.getProperty("STATE").equals("BASIC"))
                    {
                        if((item.getProperty("ART").equals("LOGIN"))||(item.getProperty("ART").equals("LISTITEM")))
                        {
                            items.add(TableItemCreator.createHomeListItem(item));
                            items.add(TableItemCreator.createHomeSeperator());
                        }
                    }

                }
                // SHOP and LP accounts also list items with STATE OHP; a BASIC account instead
                // gets each SIGNUP item with STATE BASIC as 60 of spacing plus a sign-in account
                // button.
                if((accountType.equals("SHOP"))||(accountType.equals("LP")))
                {
                    if(item.getProperty("STATE").equals("OHP"))
                    {
                        items.add(TableItemCreator.createHomeListItem(item));
                        items.add(TableItemCreator.createHomeSeperator());
                    }
                }
                else if(accountType.equals("BASIC"))
                {
                    if((item.getProperty("ART").equals("SIGNUP")))
                    {
                        if(item.getProperty("STATE").equals("BASIC"))
                        {
                            items.add(TableItemCreator.createSpacing(60));
                            items.add(TableItemCreator.createAccButton(OpenExecuter.CommandID_SignIn, item, 0));
                        }
                    }
                }
            }
            else
            {
                // Logged-out pass: items with STATE LOGGEDOUT and ART LOGIN or SIGNUP yield rows,
                // with the header block added once before the first such item; a SIGNUP item gets
                // a plain button only when its ID is "myfra", compared without case.
                if(item.getProperty("STATE").equals("LOGGEDOUT"))
                {
                    if((item.getProperty("ART").equals("LOGIN"))||(item.getProperty("ART").equals("SIGNUP")))
                    {
                        if(!headlineSet)
                        {
                            items.add(TableItemCreator.createListTitleItem(FRAStrings.getLCIDString("MYFRA.TITLEBAR.TITLE")));
                            items.add(TableItemCreator.createSpacing(10));
                            items.add(TableItemCreator.createHeadline(FRAStrings.getLCIDString("MYFRA.TAB.MYACCOUNT.TYPE.BASIS"), Color.rgb(147, 166, 209)));
                            items.add(TableItemCreator.createDescription(FRAStrings.getLCIDString("MYFRA.TAB.BASIS.DESCRIPTION"), false));
                            items.add(TableItemCreator.createSpacing(30));
                            headlineSet = true;
                        }

                        if(item.getProperty("ART").equals("LOGIN"))
                        {
                            items.add(TableItemCreator.createSpacing(10));
                            items.add(TableItemCreator.createAccButton(OpenExecuter.CommandID_Login, item, 0));
                        }
                        if(item.getProperty("ART").equals("SIGNUP") && item.getProperty("ID").equalsIgnoreCase("myfra"))
                            items.add(TableItemCreator.createButton(item.getProperty("NAME"), item, 0));
                    }
                }
            }
        }

        if(hasItems)
        {
            items.add(TableItemCreator.createSpacing(20));
        }

        if(logged)
        {
            String userName = FRASettings.getString(getContext(), FRASettings.Settings_Oauth_UserName, "");

            // The grid goes to index 0 only when exactly three items were collected. Example: a
            // logged-in user with two myFra items gets just the 20 of spacing and the logout
            // button.
            if(familyItems.size() == 3)
                items.add(0, TableItemCreator.createImageGrid3x1TitleItem(familyItems.get(0), familyItems.get(1), familyItems.get(2), this, userName));

            // This button's object is the String "LOGOUT" rather than a GeoItem, which is how the
            // click handler tells it apart from the other buttons.
            items.add(TableItemCreator.createButton(FRAStrings.getLCIDString("MYFRA.SETTINGS.LOGOUT"), "LOGOUT", 0));
        }

        return items;
    }

    /**
     * Rebuilds the rows and pushes them into the existing adapter, keeping currentItems and the
     * adapter's list the same, then tells the list view to redraw.
     */
    public void notifyDataSetChanged()
    {
        currentItems = createCurrentItems();
        tableAdapter.setItems(currentItems);
        tableAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreateCompatible(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_myaccount);

        listItems = (ListView)findViewById(R.id.listView);
        currentItems = createCurrentItems();

        tableAdapter = new TableAdapter(getContext(), currentItems);
        listItems.setAdapter(tableAdapter);

        listItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The branch is chosen by the class of the clicked row view; the clicked item is
                // read at position i of currentItems.
                TableItem clickedItem = currentItems.get(i);

                if(view instanceof AccButtonItem)
                {
                    // LOGIN with STATE LOGGEDOUT starts OAuthActivity; SIGNUP with STATE BASIC
                    // opens the item's URL through ACTION_VIEW.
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
                    // Rebuilds the rows after every account-button tap, even when neither
                    // condition matched.
                    notifyDataSetChanged();

                }
                else if(view instanceof HomeListItem)
                {
                    // Both LISTITEM branches push a web view for the item, so any list item opens
                    // one; a LOGIN item with STATE BASIC opens the settings screen instead.
                    GeoItem item = (GeoItem)((HomeListItem)view).getTableItem().obj;
                    if(item.getProperty("ART").equals("LISTITEM") && !item.getProperty("ID").equals("lpnews"))
                    {
                        TabsNavFragment homeItemFragment = WebViewFragment.newInstance(item);
                        TabsActivity.getInstance().pushNavFragment(homeItemFragment);
                    }
                    else if (item.getProperty("ART").equals("LISTITEM") && item.getProperty("ID").equals("lpnews"))
                    {
                        TabsNavFragment homeItemFragment = WebViewFragment.newInstance(item);
                        TabsActivity.getInstance().pushNavFragment(homeItemFragment);
                    }
                    else if(item.getProperty("ART").equals("LOGIN") && item.getProperty("STATE").equals("BASIC"))
                    {
                        MyFraSettingsFragment familyCardFragment = MyFraSettingsFragment.newInstance();
                        TabsActivity.getInstance().pushNavFragment(familyCardFragment);
                    }
                }
                else if(view instanceof ButtonItem)
                {
                    if(clickedItem.obj instanceof String)
                    {
                        // Reads the String from the view's own TableItem; only the value LOGOUT,
                        // compared without case, logs the user out before the rows are rebuilt.
                        String logout = (String)((ButtonItem) view).tableItem.obj;
                        if(logout.equalsIgnoreCase("LOGOUT"))
                            OAuthTools.loggedout();

                        notifyDataSetChanged();
                    }
                    else
                    {
                        // GeoItem buttons open the item's URL only for SIGNUP with STATE
                        // LOGGEDOUT; the rows are rebuilt either way.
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

                        notifyDataSetChanged();
                    }
                }
                else if(view instanceof MemberCardItem)
                {
                    MemberCardDetailsFragment memberCardFragment = MemberCardDetailsFragment.newInstance();
                    TabsActivity.getInstance().pushNavFragment(memberCardFragment);
                }
                else
                    OpenExecuter.execute(clickedItem.obj, false);
            }
        });

        // Rebuilds the rows and installs a new adapter built on the TabsActivity instance,
        // replacing currentItems so click positions match the shown rows.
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

        TrackingTools.getInstance().sendCustomTrackingPath(FRAStrings.getLCIDString("MYFRA.TAB.MYACCOUNT"));
    }

    @Override
    public NavTitleBarButtonKind getAssociatedTitleButton() {
        return NavTitleBarButtonKind.MyAccount;
    }

    private BroadcastReceiver onWatchlistChanged;

    @Override
    public void onDestroy() {
        // The null check and reset below ensure the receiver is unregistered at most once.
        if(onWatchlistChanged != null)
        {
            getContext().unregisterReceiver(onWatchlistChanged);
            onWatchlistChanged = null;
        }
        super.onDestroy();
    }

    @Override
    public void gridItemSeleted(GeoItem item) {

        // Any of the three grid tiles, which are the first three sorted myFra items, opens a web
        // view for that item.
        TabsNavFragment homeItemFragment = WebViewFragment.newInstance(item);
        TabsActivity.getInstance().pushNavFragment(homeItemFragment);
    }
}
