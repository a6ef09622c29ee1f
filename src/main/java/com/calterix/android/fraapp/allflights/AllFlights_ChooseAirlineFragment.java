/*
 * Lets the user pick the airline filter of the shared all-flights settings from a list grouped
 * under first-letter headings. The list starts from the airlines in FRAData and is rebuilt from
 * SearchLocalData each time the search text changes. Both builders yield the same layout, with a
 * no-selection row first and the current choice checked. Tapping a row writes the airline name, or
 * an empty string for no selection, into the settings, fires onChanged so the delegate can react,
 * and leaves the screen. The soft keyboard is hidden on tap, on scroll and on the Done or Next
 * key.
 */
package com.calterix.android.fraapp.allflights;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.FRAData;
import com.calterix.android.fraapp.data.FRAStrings;
import com.calterix.android.fraapp.data.GeoItemComparator;
import com.calterix.android.fraapp.listitems.OptionItemNoBox;
import com.calterix.android.fraapp.search.SearchKind;
import com.calterix.android.fraapp.search.SearchLocalData;
import com.calterix.android.fraapp.tableview.TableAdapter;
import com.calterix.android.fraapp.tableview.TableItem;
import com.calterix.android.fraapp.tableview.TableItemCreator;
import com.calterix.android.fraapp.tabs.TabsActivity;
import com.calterix.android.fraapp.tabs.TabsNavFragment;
import com.calterix.android.geoitems.GeoItem;

import java.util.ArrayList;
import java.util.Collections;

public class AllFlights_ChooseAirlineFragment extends TabsNavFragment {

	/**
	 * The shared object from AllFlightSettingsData, so a choice made here is seen by every screen
	 * that holds it.
	 */
	private AllFlightSettings settings;
	private TableAdapter tableAdapter;
	private ArrayList<TableItem> currentItems;
	private EditText search;
	private AllFlights_SearchController allFlights_SearchController;

	private ListView listItems;
	
    @Override
    protected void onCreateCompatible(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_flights__choose_airline);

		allFlights_SearchController = new AllFlights_SearchController(getContext());
		allFlights_SearchController.setLayout(findViewById(R.id.allFlightsView));
		
		settings = AllFlightSettingsData.getInstance().getSettings();
		
		listItems = (ListView)findViewById(R.id.listView);
		
		currentItems = createCurrentItems();

		tableAdapter = new TableAdapter(getContext(), currentItems);

		listItems.setAdapter(tableAdapter);
		listItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		    @Override
		    public void onItemClick(AdapterView<?> a, View v, int i, long id) {
		    	// Only option rows react; section headings and separators fall through.
		    	if (v instanceof OptionItemNoBox) {	
					// hide keyboard
					InputMethodManager imm = (InputMethodManager)listItems.getContext().getSystemService(
						    Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(listItems.getWindowToken(), 0);
		    		
                    OptionItemNoBox btnItem = (OptionItemNoBox)v;
                    Object obj = btnItem.getTableItem().obj;
                    GeoItem geoItem = null;
                    
                    // A null obj marks the no-selection row that opens each list, and choosing it
                    // clears the filter.
                    if (obj == null)
                    {
                    	settings.airlineName = "";
                    }
                    else
                    {
                        geoItem = (GeoItem)obj;                    	
                    	settings.airlineName = geoItem.getProperty("NAME");
					}
                    
                    // The delegate is told before the screen closes, so it already sees the new
                    // name.
                    settings.onChanged();
                    
                    finish();                    
		    	}
		    }
		});
		
		listItems.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			// Any scroll state change, including the start of a drag, hides the keyboard so it
			// does not cover the list.
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// hide keyboard
				InputMethodManager imm = (InputMethodManager)listItems.getContext().getSystemService(
					    Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(listItems.getWindowToken(), 0);
				}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
		});
		
		
		search = (EditText) findViewById(R.id.textSearchFlights);
		search.setHint(FRAStrings.getLCIDString("FLIGHTS.SEARCH.AIRLINE"));		
		search.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every keystroke reruns the search and replaces all rows.
				doSearch(s.toString());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		search.setOnEditorActionListener(new EditText.OnEditorActionListener() {
		    @Override
		    public boolean onEditorAction(TextView v, int actionId,
		            KeyEvent event) {
		        if (actionId == EditorInfo.IME_ACTION_DONE
		                || actionId == EditorInfo.IME_ACTION_NEXT
		                 ) {
		        	// hide keyboard
		    		InputMethodManager imm = (InputMethodManager)listItems.getContext().getSystemService(
		    			    Context.INPUT_METHOD_SERVICE);
		    		imm.hideSoftInputFromWindow(listItems.getWindowToken(), 0);
		        }
		        // Returning false leaves the event unconsumed, so the editor still performs its
		        // default action after the keyboard is hidden.
		        return false;
		    }
		});
    }
    
    @Override
    public void finish()
    {
    	// Leaving is routed through the hosting TabsActivity's back handling instead of ending an
    	// activity, so it acts like the back key.
    	TabsActivity.getInstance().onBackPressed();
    }
	
	/**
	 * Builds the same layout as createCurrentItems but from the local search result; the adapter
	 * keeps its identity and only receives new items.
	 */
	private void doSearch(String strTextSearch) {		
		// The result is an untyped list, and entries that are not GeoItems are skipped below.
		ArrayList foundData = SearchLocalData.getInstance().search(SearchKind.Airlines, strTextSearch);
		
		ArrayList<TableItem> newItems = new ArrayList<TableItem>();

		newItems.add(TableItemCreator.createOptionNoBoxItem(FRAStrings.getLCIDString("SEARCHFLIGHT.NOSELECTION"), settings.airlineName.equals(""), null));
		newItems.add(TableItemCreator.createSeperator());
		
		FRAData.getInstance();
		
		String lastCharacter = " ";
		
		GeoItemComparator comparator = new GeoItemComparator();
		comparator.key = "NAME";
		comparator.multi = 1;
		// Sorting by NAME before grouping puts names with the same first letter next to each
		// other, so each letter gets one heading.
		Collections.sort(foundData, comparator);
        
		for(Object item : foundData)
        {
            if (!(item instanceof GeoItem)) continue;
            GeoItem geoItem = (GeoItem)item;
            String value = geoItem.getProperty("NAME");
            
            // lastCharacter starts as a space, so the first non-empty name opens a heading; the
            // compare ignores case, so Abc Air and ace air share heading A, and empty names get a
            // row but no heading.
            if (value.length() > 0 && !value.substring(0, 1).toUpperCase().equalsIgnoreCase(lastCharacter.substring(0, 1).toUpperCase()))
            {
            	newItems.add(TableItemCreator.createListSection(value.substring(0, 1).toUpperCase()));
            	newItems.add(TableItemCreator.createSeperator());
            	lastCharacter = value.substring(0, 1).toUpperCase();
            }
            
            // The row is checked when it equals the chosen name, and obj holds the GeoItem that
            // the click handler reads.
            newItems.add(TableItemCreator.createOptionNoBoxItem(value, settings.airlineName.equals(value), geoItem));
            newItems.add(TableItemCreator.createSeperator());
        }
		
		tableAdapter.setItems(newItems);
		tableAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Builds the first list from the full set of airlines in FRAData.
	 */
	private ArrayList<TableItem> createCurrentItems() {
		ArrayList<TableItem> newItems = new ArrayList<TableItem>();

		newItems.add(TableItemCreator.createOptionNoBoxItem(FRAStrings.getLCIDString("SEARCHFLIGHT.NOSELECTION"), settings.airlineName.equals(""), null));
		newItems.add(TableItemCreator.createSeperator());
		
		FRAData data = FRAData.getInstance();
		
		String lastCharacter = " ";
		
		GeoItemComparator comparator = new GeoItemComparator();
		comparator.key = "NAME";
		comparator.multi = 1;
		// Collections.sort reorders flightPlanAirlines in place, so the shared FRAData list keeps
		// this order afterwards.
		Collections.sort(data.flightPlanAirlines, comparator);
        
		for(GeoItem item : data.flightPlanAirlines)
        {
            String value = item.getProperty("NAME");
            
            // For sorted names Abc, Acme, Bravo this emits heading A, Abc, Acme, heading B, Bravo,
            // with a separator after each heading and each row.
            if (value.length() > 0 && value.substring(0, 1).toUpperCase().equalsIgnoreCase(lastCharacter.substring(0, 1).toUpperCase()) == false)
            {
            	newItems.add(TableItemCreator.createListSection(value.substring(0, 1).toUpperCase()));
            	newItems.add(TableItemCreator.createSeperator());
            	lastCharacter = value.substring(0, 1).toUpperCase();
            }
            
            newItems.add(TableItemCreator.createOptionNoBoxItem(value, settings.airlineName.equals(value), item));
            newItems.add(TableItemCreator.createSeperator());
        }
		
		return newItems;
	}
	
	/**
	 * Creates the picker with empty arguments and its localized airline title.
	 */
	public static TabsNavFragment newInstance() {
		TabsNavFragment fragment = new AllFlights_ChooseAirlineFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		
		fragment.setTitle(FRAStrings.getLCIDString("SEARCHFLIGHT.AIRLINE"));
		
		return fragment;
	}
}
