/*
 * Lists airline items under a search box that filters them as the user types. onCreateCompatible
 * copies the airlines from FRAData once into items, after sorting that shared list by NAME.
 * createCurrentItems then filters and sorts them and turns each one into an airline row plus a
 * separator. SearchController calls updateSearch with the typed text, which refills the existing
 * adapter. Tapping a row hides the keyboard and opens the item through OpenExecuter, and endSearch
 * closes the screen.
 */
package com.calterix.android.fraapp.airlines;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.FRAData;
import com.calterix.android.fraapp.data.FRAStrings;
import com.calterix.android.fraapp.data.GeoItemComparator;
import com.calterix.android.fraapp.general.OpenExecuter;
import com.calterix.android.fraapp.general.SearchController;
import com.calterix.android.fraapp.listitems.IKAirlineItem;
import com.calterix.android.fraapp.search.SearchProviderDelegate;
import com.calterix.android.fraapp.tableview.TableAdapter;
import com.calterix.android.fraapp.tableview.TableItem;
import com.calterix.android.fraapp.tableview.TableItemCreator;
import com.calterix.android.fraapp.tabs.TabsNavFragment;
import com.calterix.android.geoitems.GeoItem;

import java.util.ArrayList;
import java.util.Collections;

public class IKAirlinesFragment extends TabsNavFragment implements SearchProviderDelegate {


    private ArrayList<TableItem> currentItems;
    private TableAdapter tableAdapter;
    private ListView listItems;

    /**
     * Airline items copied once in onCreateCompatible; every filter pass reads this list rather
     * than FRAData.
     */
    private ArrayList<GeoItem> items;

    private SearchController searchController;


    @Override
    protected void onCreateCompatible(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ikairlines);


        items = createItems();


        listItems = ((ListView)findViewById(R.id.listView));

        currentItems = createCurrentItems("");
        tableAdapter = new TableAdapter(getContext(),currentItems);
        listItems.setAdapter(tableAdapter);


        listItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick( AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                // Every tap first hides the soft keyboard, then opens the GeoItem stored in the
                // airline row's tableItem.obj.
                InputMethodManager imm = (InputMethodManager)listItems.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);imm.hideSoftInputFromWindow(listItems.getWindowToken(), 0);

                if (arg1 instanceof IKAirlineItem) {

                    IKAirlineItem item = (IKAirlineItem) arg1;

                    GeoItem gitem = (GeoItem) item.getTableItem().obj;
                    OpenExecuter.execute(gitem, false);
                }

            }
        });

        listItems.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

                // The keyboard is hidden when scrolling stops or when a touch scroll begins.
                if (i == AbsListView.OnScrollListener.SCROLL_STATE_IDLE || i == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    InputMethodManager imm = (InputMethodManager)listItems.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);imm.hideSoftInputFromWindow(listItems.getWindowToken(), 0);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });

        View viewSearch = findViewById(R.id.view_search);
        searchController = new SearchController(viewSearch, this, this);
        searchController.setHint("Airlines...");
    }

    private ArrayList<TableItem> createCurrentItems(String filter) {

        ArrayList<TableItem> items = new ArrayList<TableItem>();

        ArrayList<GeoItem> filteredItems = new ArrayList<>();

        // The loop reads this.items because the local items holds the rows being built. An empty
        // filter keeps every airline, but items with an empty NAME are always dropped.
        for (GeoItem item : this.items) {

            if (filter.length() == 0 || fullfillsFilter(item, filter)) {
                if (item.getProperty("NAME").length() != 0) {
                    filteredItems.add(item);
                }
            }
        }


        GeoItemComparator itemComparator = new GeoItemComparator();
        itemComparator.key = "NAME";
        itemComparator.multi = 1;
        // The filtered list is sorted by NAME again, with the same comparator settings as
        // createItems.
        Collections.sort(filteredItems, itemComparator);


        // Each airline adds two rows, an airline row and a separator, so n matches give 2n rows.
        for (GeoItem item : filteredItems) {


            items.add(TableItemCreator.createIKAirline(item));
            items.add(TableItemCreator.createSeperator());

        }


        return items;
    }


    private boolean fullfillsFilter(GeoItem item, String filter) {

        // Case-insensitive substring match on NAME or SEARCH. For example, the filter "exa"
        // becomes "EXA" and matches the NAME "Air Example".
        String title = item.getProperty("NAME").toUpperCase();
        String text = item.getProperty("SEARCH").toUpperCase();
        filter = filter.toUpperCase();

        if (title.contains(filter) || text.contains(filter)) {
            return true;
        } else {
            return false;
        }

    }



    private ArrayList<GeoItem> createItems() {

        ArrayList<GeoItem> items = new ArrayList<GeoItem>();

        FRAData data = FRAData.getInstance();

        GeoItemComparator itemComparator = new GeoItemComparator();
        itemComparator.key = "NAME";
        itemComparator.multi = 1;
        // Sorts the shared FRAData list in place, so other readers of ikAirlines also see it in
        // NAME order. The loop then copies its references into a new list.
        Collections.sort(data.ikAirlines, itemComparator);


        for (GeoItem item : data.ikAirlines) {
            items.add(item);
        }


        return items;
    }


    @Override
    public void updateSearch(String searchtext) {
        // The existing adapter is reused here: its rows are replaced and the list is notified,
        // instead of a new adapter being built.
        currentItems = createCurrentItems(searchtext);
        tableAdapter.setItems(currentItems);
        tableAdapter.notifyDataSetChanged();
    }


    @Override
    public void endSearch() {
        // Ending the search closes the whole screen.
        finish();
    }


    @Override
    public void onFocusSearch(Boolean active) {

    }


    public static TabsNavFragment newInstance() {
        IKAirlinesFragment f = new IKAirlinesFragment();
        Bundle bdl = new Bundle();
        f.setArguments(bdl);

        // "Airlines" is used as the key passed to FRAStrings.getLCIDString for the title.
        f.setTitle(FRAStrings.getLCIDString("Airlines"));


        return f;
    }


    @Override
    public void startSearch() {

    }
}
