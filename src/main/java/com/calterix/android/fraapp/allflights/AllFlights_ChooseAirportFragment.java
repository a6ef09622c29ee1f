/*
 * Lets the user pick one airport, or none, as a filter in the shared flight settings. On creation
 * it lists the airports held in FRAData, sorted by name and grouped under first-letter headings,
 * with a "no selection" row on top. Each change to the search field replaces the rows with local
 * airport search results built the same way. Tapping an option row writes the airport's name and
 * code into the settings object from AllFlightSettingsData, or empty strings for the "no
 * selection" row, then calls onChanged and closes the screen. The soft keyboard is hidden on tap,
 * on scroll and on the Done or Next key.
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
import com.calterix.android.fraapp.tabs.TabsNavFragment;
import com.calterix.android.geoitems.GeoItem;

import java.util.ArrayList;
import java.util.Collections;

public class AllFlights_ChooseAirportFragment extends TabsNavFragment {

	private ListView listItems;
	/**
	 * Rows first handed to the adapter; doSearch later gives the adapter a new list through
	 * setItems and leaves this field as it was.
	 */
	private ArrayList<TableItem> currentItems;
	private TableAdapter tableAdapter;
	private AllFlightSettings settings;
	private AllFlights_SearchController allFlights_SearchController;
	
	private EditText search;
	
	@Override
	protected void onCreateCompatible(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.activity_all_flights__choose_airport);
		
		allFlights_SearchController = new AllFlights_SearchController(getContext());
		allFlights_SearchController.setLayout(findViewById(R.id.allFlightsView));
		
		settings = AllFlightSettingsData.getInstance().getSettings();

		listItems = (ListView) findViewById(R.id.listView);
		// Must run after settings is assigned above, because the rows read settings.airportCode to
		// decide which one shows as selected.
		currentItems = createCurrentItems();
		tableAdapter = new TableAdapter(getContext(), currentItems);
		
		listItems.setAdapter(tableAdapter);
		listItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Only option rows react; a tap on any other kind of row view does nothing.
				if (view instanceof OptionItemNoBox) {
				    InputMethodManager imm = (InputMethodManager)listItems.getContext().getSystemService(
				      Context.INPUT_METHOD_SERVICE);
				    imm.hideSoftInputFromWindow(listItems.getWindowToken(), 0);
				
					// obj is the GeoItem that was passed to createOptionNoBoxItem when the row was
					// built, so the "no selection" row yields null here.
					GeoItem geoItem = (GeoItem)((OptionItemNoBox)view).getTableItem().obj;
					
					if (geoItem == null) {
						// Results of no selection option
						settings.airportName = "";
						settings.airportCode = "";
					} else {
						// getting the airport name and the abbreviation code
						settings.airportName = geoItem.getProperty("NAME");
						settings.airportCode = geoItem.getProperty("CODE");
					}
					// Runs after both fields are written, so listeners see name and code together;
					// finish then closes this screen.
					settings.onChanged();
					finish();
				}
			}
			
		});
		
		listItems.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any change of scroll state, such as the start of a drag, hides the keyboard so
				// it does not cover the list.
				InputMethodManager imm = (InputMethodManager)listItems.getContext().getSystemService(
					      Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(listItems.getWindowToken(), 0);
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		search = (EditText) findViewById(R.id.textSearchFlights);
		search.setHint(FRAStrings.getLCIDString("FLIGHTS.SEARCH.AIRPORT"));
		search.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every edit, including deleting the last character, rebuilds the whole list from
				// a new search.
				doSearch(s.toString());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
					// keyboard closing
				    InputMethodManager imm = (InputMethodManager)listItems.getContext().getSystemService(
				      Context.INPUT_METHOD_SERVICE);
				    imm.hideSoftInputFromWindow(listItems.getWindowToken(), 0);	
				}
				// Returning false leaves the editor's default handling of the action in place
				// after the keyboard is hidden.
				return false;
			}
		});
	}

	/**
	 * Runs an airport search for the typed text, sorts the hits by their NAME property and builds
	 * rows in the same layout as createCurrentItems. Hits that are not GeoItems are skipped.
	 */
	private void doSearch(String input) {
		
		SearchKind kind = SearchKind.Airports;
		
		ArrayList result = SearchLocalData.getInstance().search(kind, input);
		ArrayList<TableItem> items = new ArrayList<TableItem>();
		
		items.add(TableItemCreator.createOptionNoBoxItem(
				FRAStrings.getLCIDString("SEARCHFLIGHT.NOSELECTION"), 
				settings.airportCode.equals(""), null));
		
		items.add(TableItemCreator.createSeperator());
		
		FRAData.getInstance();
		
		GeoItemComparator comparator = new GeoItemComparator();
		comparator.key = "NAME";
		comparator.multi = 1;
		Collections.sort(result, comparator);
		
		// Starts as a single space, so the first name beginning with any other character always
		// opens a section. For example, the sorted names Berlin, Bremen and Cairo give a B heading
		// before Berlin, none before Bremen and a C heading before Cairo.
		String lastName = " ";
		for (Object resultItem : result) {
			if (!(resultItem instanceof GeoItem)) {
				continue;
			}

			GeoItem geoItem = (GeoItem)resultItem;
			String name = geoItem.getProperty("NAME");
			String code = geoItem.getProperty("CODE");
			
			// A name of length zero gets no heading but still gets its option row under the
			// current section.
			if(name.length() > 0) {
				// First letters are compared upper-cased, so "berlin" and "Bremen" fall under the
				// same B heading.
				if(!(name.substring(0, 1).toUpperCase().equalsIgnoreCase(lastName.substring(0, 1).toUpperCase()))) {
					items.add(TableItemCreator.createListSection(name.substring(0, 1).toUpperCase()));
					items.add(TableItemCreator.createSeperator());
					lastName = name.substring(0, 1).toUpperCase();					
				}
			}
			
			items.add(TableItemCreator.createOptionNoBoxItem(name, 
					settings.airportCode.equals(code), geoItem));
			items.add(TableItemCreator.createSeperator());	
		}
		
		// setting the new item list to the listview
		tableAdapter.setItems(items);
		// The adapter does not redraw from setItems alone, so this notification makes the list
		// show the new rows.
		tableAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Builds the rows for the initial list from FRAData's flightPlanAirports.
	 */
	private ArrayList<TableItem> createCurrentItems() {

		ArrayList<TableItem> items = new ArrayList<>();
		
		items.add(TableItemCreator.createOptionNoBoxItem(
				FRAStrings.getLCIDString("SEARCHFLIGHT.NOSELECTION"), 
				settings.airportCode.equals(""), null));
		
		items.add(TableItemCreator.createSeperator());
		
		FRAData data = FRAData.getInstance();
		
		GeoItemComparator comparator = new GeoItemComparator();
		comparator.key = "NAME";
		comparator.multi = 1;
		// Collections.sort reorders the list held by FRAData in place, so other readers of
		// flightPlanAirports also see it sorted by name.
		Collections.sort(data.flightPlanAirports, comparator);
		
		String lastName = " ";
		for (GeoItem geoItem : data.flightPlanAirports) {
			String name = geoItem.getProperty("NAME");
			String code = geoItem.getProperty("CODE");
			
			if(name.length() > 0) {
				if(!(name.substring(0, 1).toUpperCase().equalsIgnoreCase(lastName.substring(0, 1).toUpperCase()))) {
					items.add(TableItemCreator.createListSection(name.substring(0, 1).toUpperCase()));
					items.add(TableItemCreator.createSeperator());
					lastName = name.substring(0, 1).toUpperCase();					
				}
			}
			
			items.add(TableItemCreator.createOptionNoBoxItem(name, 
					settings.airportCode.equals(code), geoItem));
			items.add(TableItemCreator.createSeperator());	
		}
		
		return items;
	}
	
	/**
	 * Creates the screen with an empty arguments bundle and a localized title.
	 */
	public static TabsNavFragment newInstance() {
		AllFlights_ChooseAirportFragment f = new AllFlights_ChooseAirportFragment();
		
		Bundle args = new Bundle();
		f.setArguments(args);
		
		f.setTitle(FRAStrings.getLCIDString("SEARCHFLIGHT.AIRPORT"));
		
		return f;
	}
}
