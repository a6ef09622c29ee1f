/*
 * Shows flight lists in a tab with a toggle between arrivals, departures and an all-flights view,
 * a pull-to-refresh list, and a search box that filters local data. doUpdate loads data on a
 * background thread and keeps the newest arrivals or departures result in fields and in
 * SearchLocalData. It then posts back to the UI thread, where onLoadFinished rebuilds the rows
 * through updateFlights and createCurrentItems. The selected kind lives in the static flightKind,
 * which the loader, createCurrentItems, getFlightResult and doSearch all read. onCreateCompatible
 * must run first, because it binds the views that the button handlers and updateFlights use.
 */
package com.calterix.android.fraapp.flights;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.allflights.AllFlights_SearchController;
import com.calterix.android.fraapp.data.BroadcastEvents;
import com.calterix.android.fraapp.data.FRAStrings;
import com.calterix.android.fraapp.general.IOnRefreshListListener;
import com.calterix.android.fraapp.general.OpenExecuter;
import com.calterix.android.fraapp.general.RefreshableListView;
import com.calterix.android.fraapp.general.TitleBarDropDownDelegate;
import com.calterix.android.fraapp.general.TrackingTools;
import com.calterix.android.fraapp.listitems.FlightItemItem;
import com.calterix.android.fraapp.search.SearchLocalData;
import com.calterix.android.fraapp.tableview.TableAdapter;
import com.calterix.android.fraapp.tableview.TableItem;
import com.calterix.android.fraapp.tableview.TableItemCreator;
import com.calterix.android.fraapp.tableview.TableItemKind;
import com.calterix.android.fraapp.tabs.TabsActivity;
import com.calterix.android.fraapp.tabs.TabsNavFragment;

import java.util.ArrayList;

public class FlightsFragment extends TabsNavFragment implements TitleBarDropDownDelegate, IOnRefreshListListener {

	TextView labelLastUpdate;
	LinearLayout button_arrivals;
	LinearLayout button_departures;
	LinearLayout button_plan;
	TextView text_arrivals;
	TextView text_departures;
	TextView text_plan;
	/**
	 * Static, so every instance shares the chosen kind and it outlives one fragment object;
	 * switchToArrivals and switchToDepartues write it directly when there is no context.
	 */
	public static FlightKind flightKind = FlightKind.Arrival;
	private FlightsHintProvider flightsHintProvider;

	private RefreshableListView listItems;

	private ArrayList<TableItem> currentItems;
	private TableAdapter tableAdapter;
	/**
	 * Cleared after the first load result reaches either the handler or onLoadFinished; the
	 * handler redraws from the UI thread only while it is still true.
	 */
	private Boolean firstTime=true;
	/**
	 * Set in onCreateCompatible, so getInstance returns null until a fragment has been created.
	 */
	private static FlightsFragment instance;
	private Flight flightClicked;
	private AllFlights_SearchController allFlights_SearchController;
	/**
	 * Set true by doUpdate and set false by the handler and by onLoadFinished; refresh and
	 * onRefreshBegin start nothing while it is true.
	 */
	private Boolean isLoading;
	private Thread threadLoading;
	private EditText search;
	/**
	 * Latest loaded result for each kind. The loading thread writes these and the UI thread reads
	 * them, and a new result replaces the old one only when its timestamp differs.
	 */
	private FlightsResult currentDepartures;
	private FlightsResult currentArrivals;

	public static FlightsFragment getInstance()
	{
		return instance;
	}

	@Override
	protected void onCreateCompatible(Bundle savedInstanceState) {

		// Assigned before anything else, so getInstance already returns this fragment while the
		// rest of creation runs.
		instance = this;

		super.onCreate(savedInstanceState);

		// only create layout in first call
		if(button_arrivals!=null) return;

		setContentView(R.layout.fragment_flights_view);

		labelLastUpdate = (TextView)findViewById(R.id.LastUpdateText);

		// Must run before setButtonTitles, because it binds the text views that method writes to.
		setLayouts();
		setButtonTitles();
		View v = findViewById(R.id.view_home_top);

		// Created only once per fragment object, then attached to the all-flights layout.
		if(allFlights_SearchController==null)
			allFlights_SearchController = new AllFlights_SearchController(getContext());

		allFlights_SearchController.setLayout(findViewById(R.id.allFlightsView));

		initHintProvider();

		// Every fresh layout starts on arrivals.
		setFlightKind(FlightKind.Arrival);

		// Marks the arrivals button without writing a tracking path.
		setSelectecButton(false);

		this.setTitle(FRAStrings.getLCIDString("FLIGHTS.TITLE"));

		listItems.setListener(this);
		// Builds rows from whatever results are already held, if any; the load started below fills
		// the list later.
		currentItems = createCurrentItems();

		tableAdapter = new TableAdapter(getActivity(), currentItems);

		listItems.setAdapter(tableAdapter);
		listItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Only flight row views open anything; taps on separator or info rows are ignored.
				if(view instanceof FlightItemItem) {

					FlightItemItem vi = (FlightItemItem) view;
					TableItem item = vi.getTableItem();
					if(item.itemKind == TableItemKind.Flight) {
						// Remembered so that scrollToLastClickedFlight can bring this flight back
						// into view after the list is rebuilt.
						flightClicked = (Flight) item.obj;
						OpenExecuter.execute(item.obj, false);
					}
				}
			}
		});

		updateFlights();
	}

	/**
	 * Any failure is swallowed and leaves flightsHintProvider null; doUpdate tries to create it
	 * again in that case.
	 */
	private void initHintProvider() {

		try {
			View v = findViewById(R.id.acitvity_flights_view);
			flightsHintProvider = new FlightsHintProvider(v);
		}catch (Exception ex){}
	}

	/**
	 * Writes a tracking path only when called from log(). It marks the button for the current kind
	 * as selected but does not deselect the other two.
	 */
	private void setSelectecButton(boolean doTracking) {

		if(flightKind == FlightKind.Arrival) {
			if(doTracking) {
				TrackingTools.getInstance().writeTrackingPath(null, this, "");
			}
			button_arrivals.setSelected(true);
		}
		else if(flightKind == FlightKind.Departure){
			if(doTracking) {
				TrackingTools.getInstance().writeTrackingPath(null, this, "");
			}
			button_departures.setSelected(true);
		}
		else{
			if(doTracking) {
				TrackingTools.getInstance().writeTrackingPath(null, this, "");
			}
			button_plan.setSelected(true);
		}
	}

	@Override
	public ArrayList<TableItem> createDropDownItems(String searchTerm) {
		return null;
	}

	@Override
	public void onDropDownItemSelected(TableItem item, String searchTerm) {

	}

	@Override
	public void onDropDownClose() {

	}

	/**
	 * The parameter hides the static field, so the class-qualified name is needed to write it.
	 */
	public void setFlightKind(final FlightKind flightKind) {

		try {
			FlightsFragment.flightKind = flightKind;
		}catch(Exception ex){}

	}

	public FlightKind getFlightKind()
	{
		return FlightsFragment.flightKind;
	}

	private void setButtonTitles() {
		text_plan.setText(  FRAStrings.getLCIDString ("FLIGHTS.ALLFLIGHTS") );
		text_departures.setText( FRAStrings.getLCIDString ("FLIGHTS.DEPARTURES") );
		text_arrivals.setText( FRAStrings.getLCIDString ("FLIGHTS.ARRIVALS") );
	}

	private void setLayouts() {

		listItems = ((RefreshableListView)findViewById(R.id.refreshListView));

		button_arrivals = (LinearLayout)findViewById(R.id.button_arrivals);
		button_arrivals.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				arrivalAction();
			}
		});

		button_departures = (LinearLayout)findViewById(R.id.button_departures);
		button_departures.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				departuresAction();
			}
		});

		button_plan = (LinearLayout)findViewById(R.id.button_plan);
		button_plan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				flightPlanAction();
			}
		});

		text_arrivals = (TextView)findViewById(R.id.text_arrivals);
		text_departures = (TextView)findViewById(R.id.text_departures);
		text_plan = (TextView)findViewById(R.id.text_plan);

		search  = (EditText)findViewById(R.id.textSearchFlights);
		search.setHint(FRAStrings.getLCIDString("FLIGHTS.SEARCH.PLACEHOLDER"));
		search.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable arg0) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
										  int arg2, int arg3) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {

				// Runs on every change to the text, including the clear at the start of each tab
				// action.
				doSearch(s.toString());
			}

		});
		search.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				// Enter only hides the keyboard; returning true consumes the key event.
				if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
						(keyCode == KeyEvent.KEYCODE_ENTER)) {
					InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
					return true;
				}

				return false;
			}
		});


	}

	/**
	 * Searches the locally held departures when the kind is Departure and the arrivals otherwise,
	 * using the query in lower case. Each matching flight becomes a flight row followed by a
	 * separator, and the rows replace the shared adapter's items.
	 */
	private void doSearch(String query)
	{
		final SearchLocalData localSearch = SearchLocalData.getInstance();

		ArrayList<Object> objects = new ArrayList<Object>();

		if(flightKind==FlightKind.Departure)
			objects.addAll(localSearch.searchInFlights(localSearch.departures, query.toLowerCase()));
		else objects.addAll(localSearch.searchInFlights(localSearch.arrivals, query.toLowerCase()));


		ArrayList<TableItem> searchItems = new ArrayList<TableItem>();

		for (Object o : objects)
		{
			 // Results that are not Flight objects are dropped.
			 if (o instanceof Flight){
				final Flight item = (Flight) o;
				searchItems.add(TableItemCreator.createFlight(item));
				searchItems.add(TableItemCreator.createSeperator());
			 } 
			
		}

		tableAdapter.setItems(searchItems);
		tableAdapter.notifyDataSetChanged();
		listItems.setAdapter(tableAdapter);
	}

	/**
	 * Clearing the search fires the text watcher, so doSearch runs once with the previous kind.
	 * updateFlights then redraws the new kind from memory before doUpdate fetches fresh data.
	 */
	public void arrivalAction() {
		search.setText("");
		flightKind = FlightKind.Arrival;
		setFlightKind(flightKind);
		button_arrivals.setSelected(true);
		button_departures.setSelected(false);
		button_plan.setSelected(false); 
		updateFlights();
		doUpdate(); 
		TrackingTools.getInstance().keepModule = true;
		TrackingTools.getInstance().writeTrackingPath(null, this, "");
	}

	public void departuresAction() {
		search.setText("");
		flightKind = FlightKind.Departure;
		setFlightKind(flightKind);
		button_arrivals.setSelected(false);
		button_departures.setSelected(true);
		button_plan.setSelected(false); 
		updateFlights();
		doUpdate();
		TrackingTools.getInstance().keepModule = true;
		TrackingTools.getInstance().writeTrackingPath(null, this, "");
	}

	/**
	 * With AllFlights, doUpdate fetches arrivals, because only Departure selects the departures
	 * call.
	 */
	private void flightPlanAction() {
		search.setText("");
		flightKind = FlightKind.AllFlights;
		setFlightKind(flightKind);
		button_arrivals.setSelected(false);
		button_departures.setSelected(false);
		button_plan.setSelected(true); 
		updateFlights();
		doUpdate();
		TrackingTools.getInstance().keepModule = true;
		TrackingTools.getInstance().writeTrackingPath(null, this, "");
	}

	/**
	 * A percent of 1 or more means the list was pulled far enough. For example, 0.6 only shows the
	 * hint, while 1.0 starts one refresh unless a load is already running.
	 */
	@Override
	public void onRefreshBegin(float percent) {
		if(percent>=1)
			if(!isLoading)
				refresh();
		flightsHintProvider.setPullProgress(percent);
	}

	@Override
	public void onRefreshEnd() {
		flightsHintProvider.stopPullProgress();
	}

	protected void refresh()
	{
		if(isLoading) return;
		doUpdate();
	}

	/**
	 * Fires the watchlist update broadcast, marks loading, and fetches the current kind on a new
	 * thread. Each result reaches the UI twice: as a handler message and as an onLoadFinished
	 * call.
	 */
	private void doUpdate()
	{
		BroadcastEvents.fireEvent(getContext(), "com.calterix.android.fraapp.data.ACTION_FLIGHTS_WATCHLIST_UPDATE");
		isLoading = true;

		if(flightsHintProvider!=null)
			flightsHintProvider.setLoadingData(true);
		else { 
				initHintProvider();						
		}
		try {
			// The kind is captured now, so switching tabs during the load still files the result
			// under the kind that was requested.
			final FlightKind loadKind = FlightsFragment.flightKind;
			threadLoading = new Thread(new Runnable() {
				public void run() {
					{
						try {
							FlightsWebService service = new FlightsWebService();

							FlightsResult r = null;
							if (loadKind == FlightKind.Departure) {
								r = service.getDepartures(false);
							} else {
								r = service.getArrivals(false);
							}

							// A null result or one with zero flights counts as no data and is
							// reported as code 0.
							Boolean hasData = (r != null && r.getFlights().length > 0);

							int code = 0;

							if (!hasData) {
								handler.sendEmptyMessage(0);
							} else {

								if (loadKind == FlightKind.Departure) {
									// When the timestamp is the same, the earlier object is kept.
									if (currentDepartures == null || !r.getTimestamp().equals(currentDepartures.getTimestamp()))
										currentDepartures = r;
								} else {

									if (currentArrivals == null || !r.getTimestamp().equals(currentArrivals.getTimestamp()))
										currentArrivals = r;
								}

								// Both results are published so that doSearch can filter whichever
								// kind is shown.
								SearchLocalData.getInstance().arrivals = currentArrivals;
								SearchLocalData.getInstance().departures = currentDepartures;

								// Codes: 2 means the result came from cache, 1 means it was
								// fetched fresh.
								if(r.isCached()) {
									handler.sendEmptyMessage(2);
									code = 2;
								}										
								else {
									handler.sendEmptyMessage(1);
									code = 1;
								}
							}

							final int resultCode = code;
							// getActivity() is called from the loading thread; if it returns null,
							// the resulting exception lands in the catch below.
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									onLoadFinished(resultCode);
								}
							});
						} catch (Exception e) {
							// Any exception, including one from posting to the UI thread, sends
							// only code 0, so onLoadFinished is not called on this path.
							handler.sendEmptyMessage(0);
						}
					}
				}
			});

			threadLoading.setName("Loading Flights");

			threadLoading.start();
		}catch (Exception ex){}
	}

	/**
	 * Receives codes 0 (no data), 1 (fresh) and 2 (cached). It stops the loading hint and clears
	 * isLoading.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			flightsHintProvider.setLoadingData(false);
			isLoading = false;
			
			// hascache is true only for code 1.
			Boolean hascache = msg.what==1;
			Boolean hasdata = msg.what>0;
			
			if(hasdata)
			{
				// update result view
				if(firstTime==true)
				{
					// Redraws only on the first successful load; onLoadFinished covers every later
					// one.
					TabsActivity.getInstance().runOnUiThread(new Runnable() {
						public void run() {
							updateFlights();
						}
					});
				}
				firstTime = false;	
			}
			else
			{
				int count = 0;
				if(currentItems!=null)
					count = currentItems.size();
				if(!hascache && count == 0)
				{
					if(firstTime==true)
					{
						
					}
				}					
			}			
			firstTime = false;			
		}
	};


	/**
	 * A positive code rebuilds the rows. Code 0 installs an empty list only when there is no
	 * adapter or the adapter is empty, so rows that are already shown stay on screen.
	 */
	private void onLoadFinished(int resultCode) {

		isLoading = false;
		
		if(resultCode>0) {
			updateFlights();

			firstTime = false;	
		}
		else
		{
			if(tableAdapter == null || tableAdapter.isEmpty() )
			{
				setNoFlights();
			}
		}
		
		firstTime = false;	
	}

	private void setNoFlights()
	{
		currentItems = new ArrayList<TableItem>();
		tableAdapter = new TableAdapter(listItems.getContext(), currentItems);
		listItems.setAdapter(tableAdapter);
	}
	
	/**
	 * Non-empty search text takes priority: doSearch shows the filtered rows and the full list is
	 * not rebuilt. Any exception is swallowed.
	 */
	public void updateFlights() {

		try {

			final String query = search.getText().toString();
			if (query!=null &&  query.length()>0)
			{
				doSearch(query);		
				return;
			}

			currentItems = createCurrentItems();
			// the list's own context: a load that ends while a page is on top of this one finds
			// the fragment without one, and an adapter without it inflates no rows
			tableAdapter = new TableAdapter(listItems.getContext(), currentItems);
			listItems.setAdapter(tableAdapter);

			scrollToLastClickedFlight();
		}catch(Exception ex){}
	}

	/**
	 * flightOnPos returns a 1-based row count, and the selection goes two rows above it. For
	 * example, pos 7 gives setSelection(5); pos 1, 2 or -1 does not scroll.
	 */
	private void scrollToLastClickedFlight() {

         if(flightClicked==null)
        	 return;
         
		 int pos = flightOnPos(currentItems, flightClicked);
  
		 if(pos>2)
		 listItems.setSelection(pos-2);
		 
	}


	/**
	 * AllFlights shows the search controller and returns no rows. Map returns no rows and leaves
	 * the label unchanged. Arrival and Departure build a flight row plus a separator for each
	 * flight and update the last-update label.
	 */
	protected ArrayList<TableItem> createCurrentItems() {

		ArrayList<TableItem> flightTableItems = new ArrayList<TableItem>();

		if(flightKind == FlightKind.AllFlights)
		{
			allFlights_SearchController.setVisibility(true);
		}
		else if(flightKind == FlightKind.Map)
		{

		}
		else {

			allFlights_SearchController.setVisibility(false);

			Boolean hasData = false;
			Flight[] flights = null;

			FlightsResult result = getFlightResult();
			if(result!=null) {

				flights = result.getFlights();

				String lastKey = "";

				for (Flight f : flights) {

					String key = FlightTools.getHour(f.st);
					if(!key.equals(lastKey)) {
						lastKey = key;
					}

					flightTableItems.add(new TableItem(TableItemKind.Flight, f));
					flightTableItems.add(TableItemCreator.createSeperator());

					hasData = true;
				}

				// A loaded result with zero flights yields a single no-result info row.
				if(!hasData) {

					String s = FRAStrings.getLCIDString("SEARCH.NORESULT");
					flightTableItems.add(TableItemCreator.createInfoItemView(s));
				}
			}

			// Shows "---" until a result for this kind has been loaded.
			if(result==null) {
				labelLastUpdate.setText("---");
			} else {
				StringBuilder a = new StringBuilder().append( FRAStrings.getLCIDString("FLIGHTS.LASTUPDATE"));
				a.append(" " + result.getTimestamp());
				labelLastUpdate.setText(a);
			}
		}
		return flightTableItems;
	}

	/**
	 * Every kind other than Departure, including AllFlights and Map, maps to the arrivals result.
	 */
	public FlightsResult getFlightResult() {
		if (flightKind == FlightKind.Departure) {
			return currentDepartures;
		}
		return currentArrivals;
	}

	/**
	 * Without a context the views are not usable, so only the static kind is stored.
	 */
	public void switchToArrivals()  {

		if(getContext()!=null)
			arrivalAction();
		else flightKind = FlightKind.Arrival;
	}

	public void switchToDepartues() {

		if(getContext()!=null)
			departuresAction();
		else flightKind = FlightKind.Departure;

	}

	/**
	 * A fresh load starts every time the fragment starts, before super.onStart runs.
	 */
	@Override
	public void onStart()
	{
		doUpdate();
		super.onStart();
	}

	/**
	 * Counts every row, including separators, so the result is 1-based. Rows whose object is null
	 * are counted but not compared. A match needs the same flight number and scheduled time
	 * concatenated. Returns -1 when nothing matches.
	 */
	private int flightOnPos(ArrayList<TableItem> items, Flight f1)
	{
		int pos = 0;
		for(TableItem item:items) {

			pos++;
			Flight f2 = (Flight)item.obj;

            if(f2==null) continue;

			if( (f2.fln + f2.st).equals((f1.fln + f1.st)) )
				return pos;
		}
		return -1;

	}
	
	public static TabsNavFragment newInstance() {
	       FlightsFragment fragment = new FlightsFragment();
	       Bundle args = new Bundle();
	       fragment.setArguments(args);
	       fragment.setTitle( FRAStrings.getLCIDString("TAB.FLIGHTS") );
	       return fragment;
	}

	/**
	 * Posted through TabsActivity's UI thread; does nothing when no TabsActivity instance exists.
	 */
	public void scrollToTop() {

		 if(TabsActivity.getInstance()!=null) 
		 TabsActivity.getInstance().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					listItems.setSelection(0);
				}			
			});
	}

	public void log() {
		
		setSelectecButton(true);
	}
}
