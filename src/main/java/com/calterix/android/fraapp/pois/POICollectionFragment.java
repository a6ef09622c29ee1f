/*
 * Lists points of interest, either from one category or around a picked location, and narrows them
 * as the user types. newInstance stores the query GeoItem and the point in fields.
 * onCreateCompatible reads the KIND, builds the base list once with createItems and shows it
 * through createCurrentItems with an empty filter. Each search text from SearchController re-runs
 * createCurrentItems over that same base list and refreshes the adapter, and ending the search
 * finishes the fragment.
 */
package com.calterix.android.fraapp.pois;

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
import com.calterix.android.fraapp.data.NamedGeoPoint;
import com.calterix.android.fraapp.general.OpenExecuter;
import com.calterix.android.fraapp.general.SearchController;
import com.calterix.android.fraapp.listitems.POIItem;
import com.calterix.android.fraapp.search.SearchProviderDelegate;
import com.calterix.android.fraapp.tableview.TableAdapter;
import com.calterix.android.fraapp.tableview.TableItem;
import com.calterix.android.fraapp.tableview.TableItemComparator;
import com.calterix.android.fraapp.tableview.TableItemCreator;
import com.calterix.android.fraapp.tableview.TableItemProperty;
import com.calterix.android.fraapp.tabs.TabsNavFragment;
import com.calterix.android.geoitems.GeoItem;

import java.util.ArrayList;
import java.util.Collections;

public class POICollectionFragment extends TabsNavFragment implements SearchProviderDelegate
{

	private ListView listItems;
	private TableAdapter tableAdapter;
	private ArrayList<TableItem> currentItems;
	private ArrayList<GeoItem> items;
	private SearchController searchController;
	
	/**
	 * Must be set, as newInstance does, before onCreateCompatible runs, because its KIND property
	 * picks the list source.
	 */
	public GeoItem item;
	String kind;
	/**
	 * Reference point for the AROUNDME case; createItems passes it to POITools.getNearestPOI.
	 */
	NamedGeoPoint nearestPoint;
	
	@Override
	public void onFocusSearch(Boolean hasFocus) {	}

	@Override
	protected void onCreateCompatible(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_poicollection);
		
		
		kind = item.getProperty("KIND");
		
				
		// Computed once here; later searches only filter this list and never reload it.
		this.items = createItems();
		
		// init list
		listItems = (ListView)findViewById(R.id.listView);		
		currentItems = createCurrentItems("");
		tableAdapter = new TableAdapter(getContext(), currentItems);

		listItems.setAdapter(tableAdapter);	
		
		// click handling
		listItems.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) 
			{  

				// hide keyboard
				InputMethodManager imm = (InputMethodManager)listItems.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(listItems.getWindowToken(), 0);
				
			
				// Only POIItem rows open anything; for any other row view the tap just hides the
				// keyboard.
				if(view instanceof POIItem)
				{
					POIItem poiItem = (POIItem) view;
					
					GeoItem geoItem = (GeoItem)poiItem.getTableItem().obj;
					OpenExecuter.execute(geoItem, false);
				}
				
				
			} 
		});
		
		listItems.setOnScrollListener(new AbsListView.OnScrollListener() 
		{

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) 
			{
				// Matches touch scrolling and idle but not flinging, so the keyboard is hidden
				// when the user drags the list or it comes to rest.
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
				{
					// hide keyboard
					InputMethodManager imm = (InputMethodManager)listItems.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(listItems.getWindowToken(), 0);
				}
					
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) 
			{
								
			}

		}) ;
		
				
		
		// init top view
		View rootView = findViewById(R.id.view_search);
        searchController = new SearchController(rootView,this,this);
        searchController.setHint(FRAStrings.getLCIDString("POICOLLECTION.TITLE")+"...");

		
        
        
	}
	
	/**
	 * For any kind other than AROUNDME, returns POITools' items of that category. For AROUNDME it
	 * finds the POI nearest nearestPoint and keeps every location whose AREA, LEVEL, LANDSIDE,
	 * TERMINAL and SCHENGEN values all equal that POI's, sorted by NAME. A location that differs
	 * only in SCHENGEN is dropped. Never returns null.
	 */
	private ArrayList<GeoItem> createItems()
	{
		
		ArrayList<GeoItem> categoryItems = new ArrayList<GeoItem>();
		
		// nach Kategorie
		if(kind.equals("AROUNDME") == false)
		{
			categoryItems.addAll(POITools.getItemsOfCategory(kind, true));
		}
				
		// wirklich nach Standort in der Umgebung suchen
		else
		{
			GeoItem current = POITools.getNearestPOI(nearestPoint);			
			if(current == null)
			{
				// No reference POI means no around-me results, and the empty list gives an empty
				// table.
				return categoryItems;
			}
							
			FRAData fraData = FRAData.getInstance();
			ArrayList<GeoItem> locations = fraData.locations;
			
			String [] attributes = {"AREA", "LEVEL", "LANDSIDE", "TERMINAL", "SCHENGEN"};
			
			for (GeoItem location : locations) 
			{
				Boolean isNearest = true;
				for(String attr : attributes)
				{
					String pref = current.getProperty(attr);
					String db = location.getProperty(attr);
					
					// The comparison is exact and case-sensitive, and the first attribute that
					// differs ends the check for that location.
					if(pref.equals(db) == false)
					{
						isNearest = false;
						break;
					}
					
				}
				
				if(isNearest)
				{
					categoryItems.add(location);
				}
			}
			
			// sort by name
			GeoItemComparator geoItemcomparator = new GeoItemComparator();
            geoItemcomparator.key = "NAME";
            geoItemcomparator.multi = 1;
            Collections.sort(categoryItems,geoItemcomparator);

		}
		
		return categoryItems;
	}
	
	/**
	 * Skips items with an empty NAME and keeps those matching the filter, or all of them when the
	 * filter is empty. Each kept item becomes a POI row; the rows are sorted by headline, then
	 * subline, and a separator follows every row, so three matches give six rows ending in a
	 * separator. Reads items, or all FRAData POIs when items is null.
	 */
	private ArrayList<TableItem> createCurrentItems(String _filter)
	{
        ArrayList<TableItem> itemCollection = new ArrayList<TableItem>();
        if(this.items != null)
        {
	        for (GeoItem geoItem : items)
			{				
				if(geoItem.getProperty("NAME").length() == 0)
				{
					continue;
				}
				
				Boolean fulfill = (_filter.length() == 0 || fullfillsFilter(geoItem, _filter.toUpperCase()));
				if(fulfill)
				{ 					
					TableItem tableItem = TableItemCreator.createPOIItem(geoItem);
					itemCollection.add(tableItem);
					
				}
			}
        }
        else
        {
	        // poi items
			FRAData fraData = FRAData.getInstance();
			ArrayList<GeoItem> pois = fraData.pois;
			for (GeoItem geoItem : pois)
			{				
				Boolean fulfill = (_filter.length() == 0 || fullfillsFilter(geoItem, _filter.toUpperCase()));
				if (fulfill == false || geoItem.getProperty("NAME").length() == 0)
				{
					continue;
				}
				
				TableItem tableItem = TableItemCreator.createPOIItem(geoItem);
				itemCollection.add(tableItem);

			}
        }
		
		// sort items
		TableItemComparator tableItemcomparator = new TableItemComparator();
        tableItemcomparator.addSortProperty(TableItemProperty.POIItem_Headline);
        tableItemcomparator.addSortProperty(TableItemProperty.POIItem_Subline);
        tableItemcomparator.sort(itemCollection);
                
        
        // add separators
        ArrayList<TableItem> finalItems = new ArrayList<TableItem>();
        for (TableItem item : itemCollection) 
        {
        	finalItems.add(item);
        	TableItem seperator = TableItemCreator.createSeperator();
        	finalItems.add(seperator);
		}
		
		return finalItems;
	}
    /**
     * Case-insensitive substring test on NAME and SEARCH; the caller upper-cases the filter, so a
     * typed "bar" matches a NAME of "Coffee Bar".
     */
    private boolean fullfillsFilter(GeoItem poi, String filter)
	{
		
		String name = poi.getProperty("NAME").toUpperCase();
		String search = poi.getProperty("SEARCH").toUpperCase();
		
		if(name.contains(filter) || search.contains(filter))
			return true;
		else
			return false;
		
	}
    
    /**
     * Maps SHOPS, RESTAURANTS or SERVICES to a fixed category ID and returns, as text, the UID of
     * the first aoeCategories entry with that ID; any other kind, or no matching entry, gives
     * null.
     */
    private String getCategoryForKind(String _kind)
    {
    	FRAData fraData = FRAData.getInstance();
    	ArrayList<GeoItem> categories = fraData.aoeCategories;
    	
    	for (GeoItem category : categories)
		{
    		String dbKind = null;
    		if(_kind.equals("SHOPS"))
    		{
    			dbKind = "einkaufen";
    			if(category.getProperty("ID").equals(dbKind))
    			{
    				return category.getUid().toString();
    			}
    		}
    		else if(_kind.equals("RESTAURANTS"))
    		{
    			dbKind = "essen-and-trinken";
    			if(category.getProperty("ID").equals(dbKind))
    			{
    				return category.getUid().toString();
    			}	
    		}
    		else if(_kind.equals("SERVICES"))
    		{
    			dbKind = "service";
    			if(category.getProperty("ID").equals(dbKind))
    			{
    				return category.getUid().toString();
    			}	
    		}
			
		}
    	
    	return null;
    	
    }

	@Override
	public void updateSearch(String _searchText)
	{
        // Filters the list built in onCreateCompatible, so clearing the search text brings back
        // every named item.
        currentItems = createCurrentItems(_searchText);
        tableAdapter.setItems(currentItems);
        tableAdapter.notifyDataSetChanged();
        
	}

	@Override
	public void startSearch() {
		
	}

	@Override
	public void endSearch() 
	{
		finish();
	}
	
	
	/**
	 * The arguments bundle stays empty; the item and the point go straight into fields, and the
	 * title is the localized POICOLLECTION.TITLE.
	 */
	public static TabsNavFragment newInstance(GeoItem _item, NamedGeoPoint _point)
	{

		POICollectionFragment m = new POICollectionFragment();

		// Supply  arguments.
		Bundle args = new Bundle();
		m.setArguments(args);
		m.setTitle(FRAStrings.getLCIDString("POICOLLECTION.TITLE"));
		
		m.item = _item;
		m.nearestPoint = _point;
		
		return m;
	}


}
