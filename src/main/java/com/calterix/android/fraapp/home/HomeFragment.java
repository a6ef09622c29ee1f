/*
 * Builds the home screen as one list of table rows and turns taps on those rows into navigation.
 * The rows come in a fixed order: a search field, then any live warning, travel info and passenger
 * info sections, then most-read guide tiles, all sorted together by their Sort property. Favourite
 * buttons and teaser modules follow, and a bottom spacing row ends the list. Every row is rebuilt
 * from FRAData and DarksiteLiveScreenUpdater.event whenever loaded data or the polled event
 * changes. The click handler picks its action from the class of the tapped row view. Once the
 * fulltext search controller has been created, the layout is no longer rebuilt.
 */
package com.calterix.android.fraapp.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.darksite.DarksiteActivity;
import com.calterix.android.fraapp.darksite.DarksiteEvent;
import com.calterix.android.fraapp.darksite.DarksiteLiveScreenUpdater;
import com.calterix.android.fraapp.data.FRAData;
import com.calterix.android.fraapp.data.FRAStrings;
import com.calterix.android.fraapp.data.GeoItemComparator;
import com.calterix.android.fraapp.data.KindConsts;
import com.calterix.android.fraapp.general.OpenExecuter;
import com.calterix.android.fraapp.listitems.ButtonItem;
import com.calterix.android.fraapp.listitems.DarksiteItem;
import com.calterix.android.fraapp.listitems.FLightOldItem;
import com.calterix.android.fraapp.listitems.HomeListItem;
import com.calterix.android.fraapp.listitems.MostReadLineItem;
import com.calterix.android.fraapp.listitems.MostReadSingleItem;
import com.calterix.android.fraapp.listitems.SearchFieldItem;
import com.calterix.android.fraapp.listitems.WatchlistEditItem;
import com.calterix.android.fraapp.myfra.MyFraSettingsFragment;
import com.calterix.android.fraapp.search.FulltextSearchController;
import com.calterix.android.fraapp.search.SearchKind;
import com.calterix.android.fraapp.search.SearchProviderDelegate;
import com.calterix.android.fraapp.tableview.TableAdapter;
import com.calterix.android.fraapp.tableview.TableItem;
import com.calterix.android.fraapp.tableview.TableItemComparator;
import com.calterix.android.fraapp.tableview.TableItemCreator;
import com.calterix.android.fraapp.tableview.TableItemProperty;
import com.calterix.android.fraapp.tableview.TableItemTools;
import com.calterix.android.fraapp.tabs.TabsActivity;
import com.calterix.android.fraapp.tabs.TabsNavFragment;
import com.calterix.android.fraapp.watchlist.Watchlist;
import com.calterix.android.fraapp.watchlist.WatchlistOperations;
import com.calterix.android.geoitems.GeoItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

// Fragment based on a tab item
public class HomeFragment extends TabsNavFragment implements SearchProviderDelegate {

    // current table view items
    private ArrayList<TableItem> currentItems;

    // table view adapter
    private TableAdapter tableAdapter;

    // fulltext search
    private FulltextSearchController fulltextSearchController;

    /**
     * Stays null until onCreateCompatible sets the content view, so createCurrentItems must not
     * run before then; onUpdateFRAData checks this field for that reason.
     */
    private ListView listItems;

    // current live event
    private DarksiteEvent event;

    /**
     * Set to the fragment on each onCreateCompatible call; no other assignment is shown.
     */
    private static HomeFragment instance;

    /**
     * Returns a section title and a warning row only when the polled event exists and is active;
     * otherwise it returns an empty list, which also decides whether createHome adds its 10-unit
     * spacing.
     */
    private Collection<? extends TableItem> createWarning() {

        ArrayList<TableItem> result = new ArrayList<TableItem>();

        if (event != null && event.active) {
            TableItem title = TableItemCreator.createHomeSection(FRAStrings.getLCIDString("LIVE.WARNING"), "WARNINGS");
            result.add(title);

            TableItem warning = TableItemCreator.createHomeWarning(event);
            result.add(warning);
        }

        return  result;
    }

    /**
     * Adds a title and a link row only when FRAData holds a non-empty ikTravelInfo list; a null
     * instance, a null list or an empty list all give no rows.
     */
    private Collection<? extends TableItem> createTravelInfo() {

        ArrayList<TableItem> result = new ArrayList<TableItem>();

        FRAData data = FRAData.getInstance();

        if (data != null && (data.ikTravelInfo != null) && (data.ikTravelInfo.size() != 0)) {

            TableItem title = TableItemCreator.createHomeSection(FRAStrings.getLCIDString("LIVE.TRAVELINFO"), "TRAVELINFO");
            result.add(title);

            TableItem link = TableItemCreator.createHomeTravelInfo();
            result.add(link);
        }

        return  result;
    }

    /**
     * Uses the same rule as createTravelInfo, applied to ikPassengerInfo.
     */
    private Collection<? extends TableItem> createPassengerInfo() {

        ArrayList<TableItem> result = new ArrayList<TableItem>();

        FRAData data = FRAData.getInstance();

        if (data != null && (data.ikPassengerInfo != null) && (data.ikPassengerInfo.size() != 0)) {

            TableItem title = TableItemCreator.createHomeSection(FRAStrings.getLCIDString("LIVE.PASSENGERINFO"), "PASSENGERINFO");
            result.add(title);

            TableItem link = TableItemCreator.createHomePassengerInfo();
            result.add(link);
        }

        return  result;
    }

    /**
     * A 30-unit spacing row and the button row go through the same applyPriority call, with
     * sections "1" and "A", that createTiles uses; both rows are added only when favButtons is
     * non-empty.
     */
    private Collection<? extends TableItem> createFavButtons() {
        ArrayList<TableItem> result = new ArrayList<TableItem>();

        FRAData data = FRAData.getInstance();

        if (data != null && (data.favButtons != null) && (data.favButtons.size() != 0)) {
            TableItem spacing = TableItemCreator.createSpacing(30);
            result.add(spacing);

            TableItem buttons = TableItemCreator.createFavButtons();
            result.add(buttons);

            TableItemTools.applyPriority(result, "1", "A");
        }

        return result;
    }

    /**
     * Sorts the shared teaserV2modules list in place, so FRAData keeps the SORT order afterwards.
     * The result starts with a 20-unit spacing row, and every module adds a 10-unit spacing row
     * even when it has no image and gets no teaser row. Example: modules with 1, 0 and 2 images
     * give spacing 20, 1x1, 10, 10, 2x1, 10.
     */
    private Collection<? extends TableItem> createTeaserModules() {

        FRAData data = FRAData.getInstance();

        ArrayList<GeoItem> teaser = data.teaserV2modules;
        Collections.sort(teaser, new TeaserV2Comparator());

        ArrayList<TableItem> result = new ArrayList<TableItem>();

        result.add(TableItemCreator.createSpacing(20));

        for(GeoItem t: teaser) {
            int imgCount = itemImageCount(t);

            if (imgCount == 1) {
                result.add(TableItemCreator.createTeaser1x1(t));
            } else if (imgCount == 2) {
                result.add(TableItemCreator.createTeaser2x1(t));
            }

            result.add(TableItemCreator.createSpacing(10));
        }

        return  result;
    }

    /**
     * Counts how many of IMAGE1 and IMAGE2 are set and non-empty, giving 0 to 2. A module with
     * only IMAGE2 set counts as 1 and still gets a 1x1 teaser.
     */
    private int itemImageCount(GeoItem item) {
        int result = 0;

        if ((item.getProperty("IMAGE1") != null && !item.getProperty("IMAGE1").isEmpty()) ) {
            result++;
        }

        if ((item.getProperty("IMAGE2") != null && !item.getProperty("IMAGE2").isEmpty()) ) {
            result++;
        }

        return  result;
    }

    /**
     * The polled event is read again on every rebuild, so the warning rows always match the latest
     * poll. The search field is always the first row and the 60-unit spacing is always the last.
     */
    private ArrayList<TableItem> createCurrentItems() {
        ArrayList<TableItem> result = new ArrayList<TableItem>();

        // the last polled event gives the warning rows
        event = DarksiteLiveScreenUpdater.event;

        // Alpha 0 makes the list background fully transparent.
        listItems.setBackgroundColor(Color.argb(0, 0, 0, 0));

        // add search fied placehoder
        TableItem searchItem = TableItemCreator.createSearchField();
        result.add(searchItem);

        // add home items
        result.addAll(createHome());

        // bottom spacing
        TableItem spacing = TableItemCreator.createSpacing(60);
        result.add(spacing);

        return result;
    }

    /**
     * The three info sections and the tiles are sorted together, so a section can land between
     * tile rows depending on its sort key.
     */
    private Collection<? extends TableItem> createHome() {

        ArrayList<TableItem> result = new ArrayList<TableItem>();

        // create complex cells
        result.addAll(createWarning());
        result.addAll(createTravelInfo());
        result.addAll(createPassengerInfo());

        // The separating spacing row is added only if at least one info section produced rows.
        if (!result.isEmpty()) {
            TableItem spacing = TableItemCreator.createSpacing(10);
            result.add(spacing);
        }

        // create tiles
        result.addAll(createTiles());

        // comparator
        TableItemComparator comparator = new TableItemComparator();
        // Only rows gathered so far are sorted; the fav buttons and teasers are appended
        // afterwards, so they stay after every sorted row and keep their own order.
        comparator.addSortProperty(TableItemProperty.Sort);

        // sort....
        comparator.sort(result);

        // fav buttons after the sort: their sort keys are the tiles' own
        result.addAll(createFavButtons());

        // create teaser modules
        result.addAll(createTeaserModules());

        return result;
    }

    /**
     * Returns no tiles when there are fewer than two airport guide items. Otherwise it builds the
     * tile rows and applies the priority sections "1" and "A" to them.
     */
    private Collection<? extends TableItem> createTiles() {

        ArrayList<TableItem> result = new ArrayList<TableItem>();

        FRAData data = FRAData.getInstance();
        if (data.airportGuideItems.size() < 2) {
            return result;
        }

        applyTiles(result);

        // apply priority
        String fromSection = "1";
        String toSection = "A";
        TableItemTools.applyPriority(result, fromSection, toSection);

        return result;
    }

    /**
     * Keeps each guide item whose PRIORITY is not "0" and tags it with a localized MODULE label.
     * This changes the shared FRAData items themselves. The kept items are then sorted by
     * PRIORITY.
     */
    private void applyTiles(ArrayList<TableItem> result) {
        FRAData data = FRAData.getInstance();
        // get most read items
        ArrayList<GeoItem> mostReadItems = new ArrayList<GeoItem>();
        for (GeoItem item: data.airportGuideItems ) {
            final String priority = item.getProperty("PRIORITY");
            // keep every item except those with priority 0
            if (!priority.equals("0")) {
                mostReadItems.add(item);
                item.addProperty("MODULE", FRAStrings.getLCIDString("GUIDE.MOSTREADED"));
            }
        }

        // sort by prio now
        GeoItemComparator comparator = new GeoItemComparator();
        comparator.key = "PRIORITY";
        comparator.multi = 1;
        Collections.sort(mostReadItems, comparator);

        // iterate the items and create rows as long as there is something left
        int remaining = mostReadItems.size()%3;
        // Full rows take three items each from the front of the sorted list, and the leftover one
        // or two items each get a single row. Example: 8 items give rows 0-2 and 3-5, then single
        // rows for items 6 and 7. With 2 items, only the two single rows are made.
        if (mostReadItems.size() >= 3) {
            int pointer = 0;
            // Runs size/3 times, with pointer advancing by three each time, so it never reads past
            // the last full triple.
            for(int i=0; i< mostReadItems.size()/3; i++) {
                GeoItem tile1 = mostReadItems.get(pointer++);
                GeoItem tile2 = mostReadItems.get(pointer++);
                GeoItem tile3 = mostReadItems.get(pointer++);
                TableItem rowItem = TableItemCreator.createMostReadLine(tile1, tile2, tile3);
                result.add(rowItem);
            }
        }

        // Leftover items are the last size%3 entries, which are exactly the ones the triple loop
        // skipped.
        if (remaining != 0) {
            if (remaining == 1) {
                TableItem rowItem = TableItemCreator.createMostReadSingleLine(mostReadItems.get(mostReadItems.size()-1));
                result.add(rowItem);
            }
            if (remaining == 2) {
                GeoItem tile1 = mostReadItems.get(mostReadItems.size() - 2);
                GeoItem tile2 = mostReadItems.get(mostReadItems.size() - 1);
                {
                    TableItem rowItem1 = TableItemCreator.createMostReadSingleLine(tile1);
                    result.add(rowItem1);
                    TableItem rowItem2 = TableItemCreator.createMostReadSingleLine(tile2);
                    result.add(rowItem2);
                }
            }
        }
    }

    /**
     * A controller kept from an earlier tap makes this return at once, leaving the current view
     * untouched; instance is still updated first.
     */
    @Override
    protected void onCreateCompatible(Bundle savedInstanceState) {
        instance = this;

        // is fulltext controller set, then keep the visible fragment
        if (fulltextSearchController != null) {
            return;
        }

        // set content of this fragment
        setContentView(R.layout.fragment_home);

        // list view
        listItems = (ListView)findViewById(R.id.listView);

        // build table adapter items
        currentItems = createCurrentItems();
        tableAdapter = new TableAdapter(getContext(),this.currentItems);
        listItems.setAdapter(tableAdapter);
        // Actions depend on the row view's class, and the first matching branch wins. A view that
        // matches no branch opens its item through OpenExecuter.
        listItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Reads the currentItems field, not the list captured at creation, so after
                // onUpdateFRAData swaps in new rows the positions match the new adapter.
                TableItem item = currentItems.get(i);

                // the user clicked an old flight item
                if (view instanceof FLightOldItem) {
                    // remove item from watchlist
                    String ident = WatchlistOperations.getItemIdentifier(item.obj);
                    // The identifier is taken and tracked before the item is removed from the
                    // watchlist.
                    WatchlistOperations.trackRemoveInSAS(ident);
                    Watchlist.getInstance().removeFromWatchlist(item.obj);
                }
                else if (view instanceof DarksiteItem) {
                    // show darksite event
                    DarksiteEvent darksiteEvent = (DarksiteEvent)((DarksiteItem) view).getTableItem().obj;

                    // The TabsActivity instance serves as the context, and the event travels in
                    // the "event" extra.
                    Intent darksiteIntent = new Intent(TabsActivity.getInstance(), DarksiteActivity.class);
                    darksiteIntent.putExtra("event", darksiteEvent);
                    TabsActivity.getInstance().startActivity(darksiteIntent);

                } else if (view instanceof HomeListItem) {
                    GeoItem geoItem = (GeoItem)item.obj;

                    // Both LISTITEM branches do nothing; only a LOGIN item in state BASIC pushes
                    // the MyFRA settings page.
                    if (geoItem.getProperty("ART").equals("LISTITEM") && !geoItem.getProperty("ID").equals("lpnews")) {
                        // no action
                    } else if (geoItem.getProperty("ART").equals("LISTITEM") && geoItem.getProperty("ID").equals("lpnews")) {
                        // no action
                    } else if (geoItem.getProperty("ART").equals("LOGIN") && geoItem.getProperty("STATE").equals("BASIC")) {

                        // open MyFRA settings
                        MyFraSettingsFragment myFraSettingsFragment = MyFraSettingsFragment.newInstance();
                        TabsActivity.getInstance().pushNavFragment(myFraSettingsFragment);
                    }
                } else if (view instanceof ButtonItem) {
                    GeoItem geoItem = (GeoItem)item.obj;

                    // Only a SIGNUP item in state LOGGEDOUT opens its URL with ACTION_VIEW; any
                    // other button does nothing.
                    if (geoItem.getProperty("ART").equals("SIGNUP") && geoItem.getProperty("STATE").equals("LOGGEDOUT")) {
                        // browser
                        String url = geoItem.getProperty("URL");
                        Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(myIntent);
                    }
                } else if (view instanceof SearchFieldItem) {

                    // The controller stored here makes later onCreateCompatible calls return early
                    // and lets updateSearch pass text to it.
                    View viewFullSearch = getActivity().findViewById(R.id.view_full_search);
                    fulltextSearchController = new FulltextSearchController(viewFullSearch, SearchKind.SearchKind_All, HomeFragment.this);
                    fulltextSearchController.setVisibility(true);

                } else if (view instanceof MostReadLineItem) {

                    // do nothing

                } else if (view instanceof MostReadSingleItem) {

                    // show new page
                    GeoItem geoItem = (GeoItem)item.obj;
                    // A WEBVIEW item is reopened as a new plain-URL item carrying only its NAME,
                    // KIND and URL. It opens only when the URL is non-empty; otherwise the tap
                    // does nothing.
                    if (geoItem.getProperty("ID").equals("WEBVIEW")) {
                        GeoItem plainUrlItem = new GeoItem();
                        plainUrlItem.addProperty("NAME", geoItem.getProperty("NAME"));
                        plainUrlItem.addProperty("KIND", KindConsts.KindConsts_PlainUrl);

                        // open plain URL
                        String url = geoItem.getProperty("URL");
                        if (url != null && !url.isEmpty()) {
                            plainUrlItem.addProperty("URL", url);
                            OpenExecuter.execute(plainUrlItem, false);
                        }
                    } else {
                        OpenExecuter.execute(item.obj, false);
                    }
                } else if (view instanceof WatchlistEditItem) {
                    // do nothing here
                } else {
                    // open item
                    OpenExecuter.execute(item.obj, false);
                }
            }
        });
    }

    /**
     * Text is filtered only after a search field tap has created the controller; the other
     * delegate callbacks do nothing.
     */
    @Override
    public void updateSearch(String text) {
        if (fulltextSearchController != null) {
            fulltextSearchController.applyFilter(text);
        }
    }

    @Override
    public void endSearch() {

    }

    @Override
    public void onFocusSearch(Boolean isFocus) {

    }

    @Override
    public void startSearch() {

    }

    /**
     * Arguments are an empty bundle, and the title is the localized TAB.HOME string.
     */
    public static TabsNavFragment newInstance() {

        TabsNavFragment fragment = new HomeFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        fragment.setTitle(FRAStrings.getLCIDString("TAB.HOME"));

        return  fragment;
    }

    /**
     * Replaces the whole row list and the adapter rather than updating rows. Before the list view
     * exists, only the title changes.
     */
    @Override
    public void onUpdateFRAData(Context context, Intent intent) {
        // the loaded data gives the title and the rows; the list's own context, since a page on
        // top of this one leaves the fragment without one
        updateTitle(FRAStrings.getLCIDString("TAB.HOME"));
        if (listItems != null) {
            currentItems = createCurrentItems();
            tableAdapter = new TableAdapter(listItems.getContext(), this.currentItems);
            listItems.setAdapter(tableAdapter);
        }
    }

    /**
     * Runs the full rebuild, because createCurrentItems reads the updated event again.
     */
    @Override
    public void onDarksiteUpdated(Context context, Intent intent) {
        // the polled event gives the warning rows
        onUpdateFRAData(context, intent);
    }

    /**
     * The selection is posted to the UI thread through TabsActivity. Nothing happens when no
     * activity instance exists.
     */
    public void scrollToTop() {
        if (TabsActivity.getInstance() != null) {
            TabsActivity.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listItems.setSelection(0);
                }
            });
        }
    }

}
