/*
 * Shows search results in a ListView, grouped into titled sections of at most three rows until the
 * user taps show more. applyFilter raises searchId and starts a SearchThread with it. onSearchDone
 * accepts a result only when its id matches the latest one, or is 0, and rebuilds the rows on the
 * UI thread through createCurrentItems. That method sorts items by section code, section title and
 * name, then inserts headers, separators, show-more rows and an optional web-results row.
 * lastResult and showMoreClickCount carry state from one result to later show-more taps, and taps
 * and scrolls hide the keyboard.
 */
package com.calterix.android.fraapp.search;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.FRAStrings;
import com.calterix.android.fraapp.data.KindConsts;
import com.calterix.android.fraapp.flights.Flight;
import com.calterix.android.fraapp.flights.FlightKind;
import com.calterix.android.fraapp.general.OpenExecuter;
import com.calterix.android.fraapp.listitems.AirportItem;
import com.calterix.android.fraapp.listitems.ContactItem;
import com.calterix.android.fraapp.listitems.FlightItemItem;
import com.calterix.android.fraapp.listitems.NewsItem;
import com.calterix.android.fraapp.listitems.POIItem;
import com.calterix.android.fraapp.listitems.ProductItem;
import com.calterix.android.fraapp.listitems.ShowMoreItem;
import com.calterix.android.fraapp.tableview.TableAdapter;
import com.calterix.android.fraapp.tableview.TableItem;
import com.calterix.android.fraapp.tableview.TableItemComparator;
import com.calterix.android.fraapp.tableview.TableItemCreator;
import com.calterix.android.fraapp.tableview.TableItemProperty;
import com.calterix.android.geoitems.GeoItem;

import java.util.ArrayList;

public class SearchResultView implements ISearchResult {
    private ListView listItems = null;
    private ArrayList<TableItem> currentItems = null;
    private TableAdapter tableAdapter = null;

    private SearchKind searchKind = SearchKind.SearchKind_All;
    private String currentFilter = null;
    private SearchSource searchSource = SearchSource.Local;
    /**
     * Click counts per section title; each click raises that section's limit by 30 rows. A new
     * list is made for every accepted result.
     */
    private SectionList showMoreClickCount = new SectionList();
    /**
     * Raised by each applyFilter; a search that finishes with an older id is ignored.
     */
    private int searchId = 1;
    /**
     * The unlimited items of the last accepted result, kept so a show-more tap can rebuild the
     * rows without searching again.
     */
    private ArrayList<Object> lastResult = null;

    private Activity activity;
    private SearchProvider provider;

    public SearchResultView(View rootView, Activity activity) {
        listItems = (ListView) rootView.findViewById(R.id.listView);
        this.activity = activity;

        listItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String service = Context.INPUT_METHOD_SERVICE;
                InputMethodManager imm = (InputMethodManager) listItems.getContext().getSystemService(service);
                imm.hideSoftInputFromWindow(listItems.getWindowToken(), 0);

                // Each content row opens its TableItem's obj; a view of none of these classes does
                // nothing beyond hiding the keyboard.
                if (view instanceof NewsItem) {
                    NewsItem i_news = (NewsItem) view;
                    OpenExecuter.execute(i_news.getTableItem().obj, false);

                } else if (view instanceof ContactItem) {
                    ContactItem i_contact = (ContactItem) view;
                    OpenExecuter.execute(i_contact.getTableItem().obj, false);

                } else if (view instanceof AirportItem) {
                    AirportItem i_airport = (AirportItem) view;
                    OpenExecuter.execute(i_airport.getTableItem().obj, false);

                } else if (view instanceof POIItem) {
                    POIItem i_poi = (POIItem) view;
                    OpenExecuter.execute(i_poi.getTableItem().obj, false);

                } else if (view instanceof FlightItemItem) {
                    FlightItemItem i_flight = (FlightItemItem) view;
                    OpenExecuter.execute(i_flight.getTableItem().obj, false);

                } else if (view instanceof ProductItem) {
                    ProductItem i_product = (ProductItem) view;
                    OpenExecuter.execute(i_product.getTableItem().obj, false);

                } else if (view instanceof ShowMoreItem) {
                    ShowMoreItem item = (ShowMoreItem) view;
                    TableItem ti = item.getTableItem();
                    String section = (String) ti.obj;

                    // The section was registered when its header was built, so each tap raises its
                    // limit from 3 to 33, then 63, and so on.
                    if (showMoreClickCount.contains(section)) {
                        showMoreClickCount.incClickCount(section);
                    }

                    // The rebuild passes null as searchText, so the web-results row is not
                    // appended after a show-more tap; the existing adapter receives the new list.
                    currentItems = createCurrentItems(lastResult, null);
                    tableAdapter.setItems(currentItems);
                    tableAdapter.notifyDataSetChanged();
                }
            }
        });

        listItems.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Reaching idle or starting a touch scroll hides the keyboard; the fling state
                // does not.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    String service = Context.INPUT_METHOD_SERVICE;
                    InputMethodManager imm = (InputMethodManager) listItems.getContext().getSystemService(service);
                    imm.hideSoftInputFromWindow(listItems.getWindowToken(), 0);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    // ----------------------------------------------------------------------------------
    // region Search
    // ----------------------------------------------------------------------------------

    public void applyFilter(String filter, SearchKind kind) {
        currentFilter = filter;
        searchKind = kind;

        // Each call gets a new id, so a slower earlier search cannot overwrite a later result.
        searchId++;

        try {
            SearchThread searchThread = new SearchThread(this, currentFilter, searchKind, searchId);
            searchThread.setName("Searching");
            searchThread.start();
        } catch (OutOfMemoryError e) {
            System.gc();
        }
    }

    @Override
    public void onSearchDone(final ArrayList<Object> items, final SearchSource source, final int searchID,
                             final String searchText) {
        // create current items in ui thread
        ((Activity) listItems.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Id 0 always passes, whatever the current searchId. Click counts and lastResult
                // are replaced only for a result that passes.
                if (SearchResultView.this.searchId == searchID || searchID == 0) {
                    showMoreClickCount = new SectionList();
                    lastResult = items;
                    searchSource = source;
                    currentItems = createCurrentItems(items, searchText);

                    // Each accepted result gets a fresh adapter, unlike the show-more path, which
                    // reuses the current one.
                    tableAdapter = new TableAdapter(listItems.getContext(), currentItems);
                    listItems.setAdapter(tableAdapter);
                }
            }
        });
    }

    /**
     * Flights, Location, AOEProduct, article and contact items get their own rows; other geo kinds
     * the airport row, so that each opens on a tap. A null list gives no rows.
     */
    protected ArrayList<TableItem> createCurrentItems(ArrayList<Object> items, String searchText) {
        ArrayList<TableItem> newItems = new ArrayList<>();

        if (items == null)
            return newItems;

        ArrayList<TableItem> sortableItems = new ArrayList<>();

        // create tableitems
        for (Object emptyItem : items) {
            TableItem newItem = null;
            String kind = "";
            String name = "";

            if (emptyItem instanceof Flight) {
                Flight flight = (Flight) emptyItem;
                newItem = TableItemCreator.createFlight(flight);
                // Within a section, flights are ordered by st and geo items by their uppercase
                // NAME, which must be present.
                name = flight.st;
            } else if (emptyItem instanceof GeoItem) {
                GeoItem geoItem = (GeoItem) emptyItem;
                String prop = geoItem.getProperty("KIND");
                if (prop != null)
                    kind = prop;

                name = geoItem.getProperty("NAME").toUpperCase();

                if (kind.equals(KindConsts.KindConsts_Location))
                    newItem = TableItemCreator.createPOIItem(geoItem, false);
                else if (kind.equals(KindConsts.KindConsts_AOEProduct))
                    newItem = TableItemCreator.createProduct(geoItem);
                else if (kind.equals(KindConsts.KindConsts_IKArticle))
                    newItem = TableItemCreator.createNewsItem(geoItem);
                else if (kind.equals(KindConsts.KindConsts_IKContact))
                    newItem = TableItemCreator.createContactItem(geoItem);
                else
                    newItem = TableItemCreator.createAirportItem(geoItem);
            }

            // Objects that are neither Flight nor GeoItem produce no row and are dropped.
            if (newItem == null)
                continue;

            // write addional parameters to item
            getSectionSort(emptyItem);
            // Sort holds the section code, so "A01" departures come before "A02" arrivals, which
            // come before the "B" geo codes. Section holds the shown title, and Sort2 orders rows
            // inside a section.
            newItem.add(TableItemProperty.Sort, getSectionSort(emptyItem));
            newItem.add(TableItemProperty.Section, getSection(emptyItem));
            newItem.add(TableItemProperty.Sort2, name);

            sortableItems.add(newItem);
        }

        // sort tableitems
        TableItemComparator comparator = new TableItemComparator();
        comparator.addSortProperty(TableItemProperty.Sort);
        comparator.addSortProperty(TableItemProperty.Section);
        comparator.addSortProperty(TableItemProperty.Sort2);
        comparator.sort(sortableItems);

        String currentSection = "";
        int itemCount = 0;

        for (TableItem tableItem : sortableItems) {
            String section = tableItem.getString(TableItemProperty.Section);
            String sort = tableItem.getString(TableItemProperty.Sort);

            // headline
            if (!sort.equals(currentSection)) {
                newItems.add(TableItemCreator.createSearchSection(section));
                newItems.add(TableItemCreator.createSeperator());

                // Registered with 0 clicks so that show-more taps on this section can be counted.
                showMoreClickCount.addSection(new Section(section, 0));

                currentSection = sort;
                itemCount = 0;
            }

            // limit items to 3
            int limit = 3;
            if (showMoreClickCount.contains(section))
                limit += showMoreClickCount.getSectionWithName(section).getSectionClickedCount() * 30;

            if (itemCount < limit) {
                newItems.add(tableItem);
                newItems.add(TableItemCreator.createSeperator());
            } else if (itemCount == limit)
                newItems.add(TableItemCreator.createShowMoreItem(section));

            itemCount++;
        }

        // additional net search results
        if (searchText != null && !searchText.isEmpty() && !newItems.isEmpty()) {
            newItems.add(TableItemCreator.createHomeSeperator());
            newItems.add(TableItemCreator.createAdditionalResultsWebView(searchText));
        }

        return newItems;
    }

    // endregion

    // ----------------------------------------------------------------------------------
    // region search helper
    // ----------------------------------------------------------------------------------

    private String getSectionSort(Object o) {
        // Flights get "A01" or "A02". Geo items get "B" plus their position in the list below, so
        // a Location gives index 1 and "B01", and a kind not in the list gives "B09". Any other
        // object gets "C01".
        if (o instanceof Flight) {
            Flight f = (Flight) o;

            if (f.kind == FlightKind.Departure)
                return "A01";
            else
                return "A02";
        } else if (o instanceof GeoItem) {
            GeoItem geoItem = (GeoItem) o;
            String kind = geoItem.getProperty("KIND");
            if (kind == null)
                kind = "";

            ArrayList<String> sort = new ArrayList<>();
            sort.add(KindConsts.KindConsts_IKAirline);
            sort.add(KindConsts.KindConsts_Location);
            sort.add(KindConsts.KindConsts_IKArticle);
            sort.add(KindConsts.KindConsts_IKGlossary);
            sort.add(KindConsts.KindConsts_IKInformation);
            sort.add(KindConsts.KindConsts_IKContact);
            sort.add(KindConsts.KindConsts_IKService);
            sort.add(KindConsts.KindConsts_IKParking);
            sort.add(KindConsts.KindConsts_AOEProduct);

            int index = 0;

            for (String s : sort) {
                if (s.equals(kind))
                    break;
                index++;
            }

            // Padding to two digits gives every geo code the same length, so the codes order
            // correctly as strings.
            return "B" + String.format("%02d", index);
        } else
            return "C01";
    }

    private Object getSection(Object o) {
        // Header titles come from localized strings. A flight whose kind is not Departure counts
        // as an arrival, and unknown kinds or other objects get "---".
        if (o instanceof Flight) {
            Flight f = (Flight) o;

            if (f.kind == FlightKind.Departure)
                return FRAStrings.getLCIDString("SEARCH.DEPARTURES");
            else
                return FRAStrings.getLCIDString("SEARCH.ARRIVALS");

        } else if (o instanceof GeoItem) {
            GeoItem geoItem = (GeoItem) o;
            String kind = geoItem.getProperty("KIND");
            if (kind == null)
                kind = "";

            if (kind.equals(KindConsts.KindConsts_IKArticle))
                return FRAStrings.getLCIDString("SEARCH.ARTICLES");

            if (kind.equals(KindConsts.KindConsts_IKAirline))
                return FRAStrings.getLCIDString("SEARCH.AIRLINE");

            if (kind.equals(KindConsts.KindConsts_IKGlossary))
                return FRAStrings.getLCIDString("SEARCH.GLOSSARY");

            if (kind.equals(KindConsts.KindConsts_IKInformation))
                return FRAStrings.getLCIDString("SEARCH.INFORMATION");

            if (kind.equals(KindConsts.KindConsts_IKService))
                return FRAStrings.getLCIDString("SEARCH.SERVICES");

            if (kind.equals(KindConsts.KindConsts_IKParking))
                return FRAStrings.getLCIDString("SEARCH.PARKING");

            if (kind.equals(KindConsts.KindConsts_Location))
                return FRAStrings.getLCIDString("SEARCH.LOCATIONS");

            if (kind.equals(KindConsts.KindConsts_AOEProduct))
                return FRAStrings.getLCIDString("SEARCH.PRODUCTS");

            if (kind.equals(KindConsts.KindConsts_IKContact))
                return FRAStrings.getLCIDString("SEARCH.CONTACT");
        }

        return "---";
    }

    // endregion

    // ----------------------------------------------------------------------------------
    // region UI
    // ----------------------------------------------------------------------------------

    public void setSearchProvider(SearchProvider provider) {
        this.provider = provider;
    }

    public void setVisibility(Boolean visible) {
        // setSearchProvider must be called first, because the provider's title bar is shown and
        // hidden together with the list.
        if (listItems != null) {
            if (visible) {
                listItems.setVisibility(View.VISIBLE);
                provider.titleBar.setVisibility(View.VISIBLE);
            } else {
                listItems.setVisibility(View.GONE);
                provider.titleBar.setVisibility(View.GONE);
            }
        }
    }

    public void cleanUp() {
        activity = null;
        provider = null;
    }

    // endregion
}
