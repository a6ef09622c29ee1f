/*
 * Builds the watchlist tab as a list of table rows drawn from the shared Watchlist result, and
 * rebuilds those rows when the watchlist-changed callback arrives, when edit mode changes, or when
 * a row is clicked. onCreateCompatible starts a reload, builds the first rows, and wires up the
 * click and pull-to-refresh listeners. A pull-to-refresh starts another reload through doUpdate,
 * and the isLoading and disableRefreshing flags keep a second one from starting. The reload result
 * does not come back here directly; it reaches the fragment only through the Watchlist singleton
 * and its change event.
 */
package com.calterix.android.fraapp.watchlist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.FRAData;
import com.calterix.android.fraapp.data.FRAStrings;
import com.calterix.android.fraapp.flights.Flight;
import com.calterix.android.fraapp.flights.FlightsHintProvider;
import com.calterix.android.fraapp.general.IOnRefreshListListener;
import com.calterix.android.fraapp.general.OpenExecuter;
import com.calterix.android.fraapp.general.RefreshableListView;
import com.calterix.android.fraapp.listitems.FLightOldItem;
import com.calterix.android.fraapp.listitems.WatchlistEditItem;
import com.calterix.android.fraapp.tableview.TableAdapter;
import com.calterix.android.fraapp.tableview.TableItem;
import com.calterix.android.fraapp.tableview.TableItemCreator;
import com.calterix.android.fraapp.tableview.TableItemProperty;
import com.calterix.android.fraapp.tabs.TabsActivity;
import com.calterix.android.fraapp.tabs.TabsNavFragment;
import com.calterix.android.geoitems.GeoItem;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The WatchlistFragment handles the list-view, where the watchlist-items can be edited or selected.
 *
 */
public class WatchlistFragment extends TabsNavFragment implements IOnRefreshListListener {
	
    /**
     * Pull-to-refresh list; its refresh listener is this fragment, registered at the end of
     * onCreateCompatible.
     */
    private RefreshableListView listItems;
    /**
     * Created only after the first createCurrentItems call in onCreateCompatible, which is why
     * disableRefreshing checks it for null.
     */
    private FlightsHintProvider flightsHintProvider;
    
    /**
     * Rows shown right now; the click handler looks rows up here by position, so this must stay
     * the same list that was handed to the adapter.
     */
    private ArrayList<TableItem> currentItems;
    private TableAdapter adapter;
    /**
     * Plain thread whose only job is to call reloadWatchlist; the data itself arrives later
     * through the Watchlist callback.
     */
    private Thread threadLoading;
    
    /**
     * Set by doUpdate and cleared again by disableRefreshing, which every row rebuild calls; while
     * it is true, refresh and onRefreshBegin start no new reload.
     */
    private boolean isLoading;
    private boolean disableRefreshing;
    private boolean editMode = false;
    
    /**
     * Objects that resetWatchlistItems adds back to the watchlist and releaseWatchlistItems
     * discards.
     */
    private ArrayList<Object> watchlistCancel = new ArrayList<Object>();
    
    /**
     * Besides setting the flag, this ends any loading state, so each rebuild through
     * createCurrentItems also stops the hint's loading display.
     */
    private void disableRefreshing() {
        disableRefreshing = true;
        if (flightsHintProvider != null)
            flightsHintProvider.setLoadingData(false);
        isLoading = false;
    }
    
    /**
     * Assigned in onCreateCompatible, so it stays null until a fragment has been created.
     */
    private static WatchlistFragment instance;
    /**
     * get the most recently created instance of the fragment
     * @return Instance of the WatchlistFragment class
     */
    public static WatchlistFragment getInstance(){
        return instance;
    }    
       
    
    private void enableRefreshing() {
        disableRefreshing = false;
    }    
    
    /**
     * Appends one or more rows per watchlist item to the given list. An edit header comes before
     * the first valid item. A section title and a white separator come whenever a valid item's
     * section differs from the last one, so sections A, A, B give: header, title A, row, row,
     * title B, row. If no item is valid, a single empty-watchlist row is added instead.
     */
    private void applyWatchlist(ArrayList<TableItem> currentItems)
    {
       boolean headerAdded = false;
        
       // Copying the shared result into a local keeps the whole loop on one result object, even if
       // Watchlist swaps current in the meantime.
       WatchlistResult w = Watchlist.getInstance().current;
       
        String lastSection = "";
        for(WatchlistItem item : w.items)
        {
            if ((headerAdded == false) && (WatchlistTool.isWatchlistItemValid(item)))
            {
                //item is valid, so include header
                headerAdded = true;
                currentItems.add(TableItemCreator.createWatchlistEdit(editMode));
            }
                        
            // lastSection starts as an empty string, so the first valid item opens a section
            // unless its own section is empty.
            if (lastSection.equals(item.section) == false && WatchlistTool.isWatchlistItemValid(item))
            {
                lastSection = item.section;
                // Locale.ROOT keeps the upper-cased string key the same on every device locale;
                // Turkish, for example, would otherwise turn "i" into a dotted capital.
                currentItems.add(TableItemCreator.createHomeSectionWatchlist(FRAStrings.getLCIDString("WATCHLIST.SECTION." + item.section.toUpperCase(Locale.ROOT)), (String) null));
                currentItems.add(TableItemCreator.createSeperatorWhite());
            } 
                        
            if (item.type.equals(WatchlistItemType.Flight))
            {
                String itemURL = item.url;
                // The flight lists are searched in this order: arrivals, departures, flight-plan
                // departures, flight-plan arrivals; the first list that knows the URL wins.
                if (w.arrivals != null && w.arrivals.getFlightByURL(itemURL) != null)
                {
                    currentItems.add(TableItemCreator.createHomeFlightWatchlist(w.arrivals.getFlightByURL(itemURL), editMode));
                }
                else if (w.departures != null && w.departures.getFlightByURL(itemURL) != null)
                {
                    currentItems.add(TableItemCreator.createHomeFlightWatchlist(w.departures.getFlightByURL(itemURL), editMode));
                }
                else if (w.flightPlanDepartures != null && w.flightPlanDepartures.getFlightByURL(itemURL) != null)
                {
                    Flight f = w.flightPlanDepartures.getFlightByURL(itemURL);
                    // Marks the Flight object held inside the shared result itself, so the flag is
                    // still there on later rebuilds.
                    f.isFlightPlan = true;
                    currentItems.add(TableItemCreator.createHomeFlightWatchlist(f, editMode));                            
                }
                else if (w.flightPlanArrivals != null && w.flightPlanArrivals.getFlightByURL(itemURL) != null)
                {
                    Flight f = w.flightPlanArrivals.getFlightByURL(itemURL);
                    f.isFlightPlan = true;
                    currentItems.add(TableItemCreator.createHomeFlightWatchlist(f, editMode));
                }
                else
                {
                    // The flight is in none of the four lists; the click handler below removes
                    // items whose row view is a FLightOldItem.
                    currentItems.add(TableItemCreator.createOldFlight(item));  
                }
                currentItems.add(TableItemCreator.createSeperator());                
            }
            else if (item.type.equals(WatchlistItemType.Location))
            {
                // Location items are looked up by AoE id, while the content types below are looked
                // up by content path.
                GeoItem poi = FRAData.getInstance().getItemByAoeID(item.url);
                //only create and add FRA service m_items if they exist:
                if (poi != null)
                {
                    currentItems.add(TableItemCreator.createPOIItem(poi, editMode));
                    currentItems.add(TableItemCreator.createSeperator());
                }
            }
            else if 
                    (
                                
                (
    	    		item.type == WatchlistItemType.Service ||
    	    		item.type == WatchlistItemType.Glossary ||
    	    		item.type == WatchlistItemType.Information ||
                    item.type == WatchlistItemType.Airline ||
                    item.type == WatchlistItemType.Airport ||
    	    		item.type == WatchlistItemType.Article || 
    	    		item.type == WatchlistItemType.Parking || 
    	    		item.type == WatchlistItemType.Contact
    	    		)
    	    		)
            {
                // Each listed type gets its own row type.
                GeoItem service = FRAData.getInstance().getItemByContentPath(item.url);
                //only create and add FRA service m_items if they exist:
                if (service != null)
                {
                    if (item.type == WatchlistItemType.Article){
                        currentItems.add(TableItemCreator.createNewsItem(service, editMode));
                    }
                    else if (item.type == WatchlistItemType.Airline){
                        currentItems.add(TableItemCreator.createIKAirline(service, editMode));
                    }                    
                    else if (item.type == WatchlistItemType.Parking){
                        currentItems.add(TableItemCreator.createParkingItem(service, editMode));
                    }
                    else if (item.type == WatchlistItemType.Contact){
                        currentItems.add(TableItemCreator.createContactItem(service, editMode));
                    }
                    else if (item.type == WatchlistItemType.Service){
                        currentItems.add(TableItemCreator.createIKService(service, editMode));
                    }
                    else if (item.type == WatchlistItemType.Glossary){
                        currentItems.add(TableItemCreator.createIKGlossary(service, editMode));
                    }
                    else if (item.type == WatchlistItemType.Information){
                        currentItems.add(TableItemCreator.createIKInformation(service, editMode));
                    }
                    else if (item.type == WatchlistItemType.Airport){
                        currentItems.add(TableItemCreator.createAirportItem(service, editMode));
                    }
                    
                    currentItems.add(TableItemCreator.createSeperator());
                }
            }
            else{
                // Any other type, such as Travel or FlightPlan, is shown as a plain text row
                // naming its type and url.
                currentItems.add(TableItemCreator.createInfoItemView("object of type " + item.type + " and uid " + item.url + " unknown"));
                currentItems.add(TableItemCreator.createSeperatorWhite());                
            }
        }
        
        if (headerAdded == false)
        {
            currentItems.add(TableItemCreator.createWatchlistEmpty());
        }
    }
    
    /**
     * Returns a fresh list on each call. The disable/enable pair leaves disableRefreshing false
     * and isLoading false. A 60-unit spacing row always comes last.
     */
    private ArrayList<TableItem> createCurrentItems()
    {
        disableRefreshing();
        
        ArrayList<TableItem> currentItems = new ArrayList<TableItem>();    
        
        enableRefreshing();
        
        applyWatchlist(currentItems);
        
        // add spacing as last item of the list
        currentItems.add(TableItemCreator.createSpacingWatchlist(60));        
        
        return currentItems;
    }    
    
    /**
     * Before onCreateCompatible has run, adapter is null; the resulting NullPointerException is
     * caught and only logged.
     */
    public void notifyDataSetChanged(){        
        try
        {
            // Replacing currentItems and giving the same list to the adapter keeps click positions
            // in line with the rows on screen.
            currentItems = createCurrentItems();
            adapter.setItems(currentItems);
            adapter.notifyDataSetChanged();  
        }
        catch (Exception err)
        {
            Log.d(getClass().toString(), "Caught error:" + err.getMessage()); 
        }        
    }
    
    @Override
    public void onWatchlistChanged(Context context, Intent intent) {
        try
        {
            boolean forceAdapterSync = intent.getBooleanExtra("com.calterix.android.fraapp.data.ACTION_WATCHLIST_CHANGED", true);
            currentItems = createCurrentItems();
            adapter.setItems(currentItems);
            adapter.notifyDataSetChanged();
                
            //loading event came when refreshing view was running, so now stop the view
            if (isLoading)
            {
                isLoading = false;
                flightsHintProvider.setLoadingData(false);
            }    
        }
        catch (Exception err)
        {
            Log.d(getClass().toString(), "Caught error:" + err.getMessage());
        }
    }
    
    @Override
    public void onWatchlistFlightsChanged(Context context, Intent intent) {
        // A change to watched flights triggers a full reload; the rows are rebuilt only once the
        // watchlist-changed callback arrives.
        Watchlist.getInstance().reloadWatchlist(null, this.getActivity());
    }
    public WatchlistFragment() {
    }
    
    @Override
    protected void onCreateCompatible(Bundle savedInstanceState) {
        // Set first, so getInstance already returns this fragment while the rest of the setup
        // runs.
        instance = this;
        
        setContentView(R.layout.fragment_watchlist);
        // Asynchronous, so the rows built just below come from whatever Watchlist.current holds at
        // this moment, not from this reload.
        Watchlist.getInstance().reloadWatchlist(null, this.getActivity());
        
        currentItems = new ArrayList<TableItem>();    
        
        listItems = (RefreshableListView) findViewById(R.id.listItems);
        
        // Runs while flightsHintProvider is still null, which relies on the null check in
        // disableRefreshing.
        currentItems = this.createCurrentItems();
        
        adapter = new TableAdapter(getContext(), currentItems);
        listItems.setAdapter(adapter);
            
        listItems.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int index, long id) {                
                
                // index is the adapter position; this works because the adapter and currentItems
                // always hold the same list.
                TableItem tableItem = currentItems.get(index);

                // Removal request plus an immediate rebuild; the rebuild still shows the row,
                // because current only changes when the server result comes back.
                if (itemView instanceof FLightOldItem)
                {
                    WatchlistOperations.trackRemoveInSAS(WatchlistOperations.getItemIdentifier(tableItem.obj));
                    Watchlist.getInstance().removeFromWatchlist(tableItem.obj);
                    notifyDataSetChanged();
                }
                else if (itemView instanceof WatchlistEditItem)
                {
                    WatchlistEditItem editItem = (WatchlistEditItem)itemView;
                    TableItem	item = editItem.getTableItem();
                    // The click reads edit mode from the header row and can only switch edit mode
                    // on; setEditMode is the shown way to switch it off.
                    boolean	editMode = item.getBoolean(TableItemProperty.EditMode, false);
                
                    if (editMode == false)
                        WatchlistFragment.this.editMode = true;
                                    
                    notifyDataSetChanged();
                }  
                else
                {
                    // Every other row, including headers and separators, is handed to OpenExecuter
                    // with its object.
                    OpenExecuter.execute(tableItem.obj, false);
                } 
            }
        });
        
        View rootLayout = findViewById(R.id.rootLayout);
        flightsHintProvider = new FlightsHintProvider(rootLayout);
        
        // Registered last, because onRefreshBegin and doUpdate use flightsHintProvider, which
        // exists only from the line above.
        listItems.setListener(this);
    }
    
    @Override    
    public void onRefreshBegin(float progressPercentage) {        
        if (disableRefreshing)            
            return;
        
        // A reload starts only once the pull reaches 100 percent (1F) and no reload is running;
        // the progress is passed on to the hint in every case.
        if ((progressPercentage >= 1F) && (!isLoading))
        {
            refresh();
        }
        
        flightsHintProvider.setPullProgress(progressPercentage);
    }
    
    protected void refresh() {
        
        if (disableRefreshing)
            return;
    
        if (isLoading)
            return;
    
        doUpdate(true);
    }     
    
    /**
     * isLoading is set before the thread starts, so repeated pulls during the hand-off cannot
     * start a second reload.
     */
    private void doUpdate(Boolean forceReload)
    {
        isLoading = true;
        flightsHintProvider.setLoadingData(forceReload);
        
        threadLoading = new Thread(new Runnable(){
            @Override
            public void run()
            {
                Watchlist.getInstance().reloadWatchlist(null, WatchlistFragment.this.getActivity());
            }
        });
        threadLoading.start();
    }    
    
    @Override
    public void onRefreshEnd() {
        flightsHintProvider.stopPullProgress();
    }

    /**
     * Rebuilds the rows right away, so every row picks up the new edit flag.
     */
    public void setEditMode(boolean isEditMode) {
        editMode = isEditMode;
        notifyDataSetChanged();
    }

    /**
     * Each held object goes out as its own add request, with tracking, through
     * WatchlistOperations; the list is then cleared so nothing is added twice.
     */
    public void resetWatchlistItems()
    {
        if (watchlistCancel.size() > 0)
        {
            for (Object object : watchlistCancel)
            {
                WatchlistOperations.addToWatchlist(object);
            }
            watchlistCancel.clear();
        }
    }

    public void releaseWatchlistItems()
    {
        watchlistCancel.clear();
    }

    /**
     * Supplies an empty arguments bundle and a localized tab title.
     */
    public static TabsNavFragment newInstance() {
        WatchlistFragment fragment = new WatchlistFragment();
        fragment.setArguments(new Bundle());
        fragment.setTitle(FRAStrings.getLCIDString("TAB.WATCHLIST"));
        return fragment;
    }

    /**
     * The selection is made on the TabsActivity UI thread and is skipped when no TabsActivity
     * instance exists.
     */
    public void scrollToTop() {
        if (TabsActivity.getInstance() != null) {
            TabsActivity.getInstance().runOnUiThread(new Runnable() {
                public void run() {
                    listItems.setSelection(0);
                }
            });
        }
    }
}
