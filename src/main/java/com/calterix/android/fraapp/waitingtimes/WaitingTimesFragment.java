/*
 * Lists waiting times at control points, grouped by terminal, and starts a route to a point when
 * its row is tapped. onCreateCompatible builds the list with only header rows and then calls
 * refresh, which starts a WaitingTimesThread. That thread calls onLoadFinished in the background.
 * The callback moves to the UI thread, stores the result and rebuilds the rows through
 * createCurrentItems. An empty or failed load opens a retry dialog. A pull gesture that reaches
 * full progress starts another load unless isLoading shows that one is already running.
 */
package com.calterix.android.fraapp.waitingtimes;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.FRAData;
import com.calterix.android.fraapp.data.FRAStrings;
import com.calterix.android.fraapp.data.GeoItemComparator;
import com.calterix.android.fraapp.data.NamedGeoPoint;
import com.calterix.android.fraapp.flights.FlightTools;
import com.calterix.android.fraapp.flights.FlightsHintProvider;
import com.calterix.android.fraapp.general.IOnRefreshListListener;
import com.calterix.android.fraapp.general.RefreshableListView;
import com.calterix.android.fraapp.listitems.ControlPointItem;
import com.calterix.android.fraapp.route_v2.data.RouteTools;
import com.calterix.android.fraapp.tableview.TableAdapter;
import com.calterix.android.fraapp.tableview.TableItem;
import com.calterix.android.fraapp.tableview.TableItemCreator;
import com.calterix.android.fraapp.tabs.TabsActivity;
import com.calterix.android.fraapp.tabs.TabsNavFragment;
import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.geoitems.GeoPoint;
import com.calterix.android.geoitems.GeoPosItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;

public class WaitingTimesFragment extends TabsNavFragment implements
		IOnLoadFinished, IOnRefreshListListener
{
	/**
	 * Latest successful result. It stays null until a load succeeds, and until then only the
	 * header rows are built.
	 */
	public WaitingTimeEntries currentWaitingTimeEntries;

	private RefreshableListView listItems;
	/**
	 * Set when a load starts and cleared on the UI thread when the load ends. onRefreshBegin
	 * checks it so that a pull does not start a second thread.
	 */
	private Boolean isLoading;
	private ArrayList<TableItem> currentItems;
	private TableAdapter tableAdapter;
	private WaitingTimesThread threadLoading;
	
	private TextView labelLastUpdate;
	
	/**
	 * This fragment acting as the load callback, handed to each loader thread.
	 */
	IOnLoadFinished result;
	
	/** Called when the fragment is first created. */
	@Override
	protected void onCreateCompatible(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	    
		setContentView(R.layout.fragment_waiting_times);
		
		final IOnLoadFinished result = this;
		this.result = result;
		
		isLoading = false;
		
		//set up loading hints
		View v = findViewById(R.id.activity_waiting_times);
		// Must be created before refresh is called below, because doUpdate calls setLoadingData on
		// it straight away.
		flightsHintProvider = new FlightsHintProvider(v);
		
		// Assigned before createCurrentItems runs, because that method writes the last-update
		// text.
		labelLastUpdate = (TextView) findViewById(R.id.LastUpdateText);
		
		// ListItems
		listItems = (RefreshableListView) findViewById(R.id.listView);
		
		// currentWaitingTimeEntries is still null here, so this builds only the headline, picture
		// and subline, and the label shows ---.
		currentItems = createCurrentItems();
		tableAdapter = new TableAdapter(TabsActivity.getInstance(), currentItems);
		listItems.setAdapter(tableAdapter);
		
		//Setup onClick() Listener
		listItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Taps on rows whose view is not a ControlPointItem are ignored.
				if (view instanceof ControlPointItem) {
					ControlPointItem controlPoint = (ControlPointItem) view;
					// The row's object is the GeoPosItem built in createCurrentItems, so its NAME
					// property holds the entry's name for the route start.
					GeoPosItem controlPointGeo = (GeoPosItem) controlPoint.getTableItem().obj;
					
					NamedGeoPoint startPoint = new NamedGeoPoint(controlPointGeo);
					startPoint.displayName = controlPointGeo.getProperty("NAME");
					RouteTools.showRoute(startPoint);
				}
			}
		});
		
		//Setup onRefresh() Listener
		listItems.setListener(this);

		// refresh first data
		refresh(false);
	}

	/**
	 * Loads data from server
	 */
	private void refresh(boolean isPullRefresh)
	{
		doUpdate(isPullRefresh);
	}

	private FlightsHintProvider flightsHintProvider;
	/**
	 * Each call starts a new thread. onRefreshBegin is the only caller that checks isLoading
	 * first; the first load and the retry button do not.
	 */
	private void doUpdate(boolean isPullRefresh)
	{
		isLoading = true;
		flightsHintProvider.setLoadingData(isPullRefresh);
		
		// Start background thread
		threadLoading = new WaitingTimesThread();
		threadLoading.setName("Loading WaitingTimes");
		final IOnLoadFinished result = this.result;
		threadLoading.iOnLoadFinished = result;
		threadLoading.start();
	}

	/**
	 * Builds the table rows from currentWaitingTimeEntries and also updates the last-update label.
	 * Entries are grouped by terminal, and each group is sorted by SORT. Each group is then added
	 * as spacing, a coloured terminal header, and a control point row plus a separator per entry.
	 */
	private ArrayList<TableItem> createCurrentItems()
	{
		ArrayList<TableItem> items = new ArrayList<TableItem>();

		// add heading
		String text = FRAStrings.getLCIDString("WAITINGTIMES.TEASER.HEADER");
		items.add(TableItemCreator.createHeadline(text, 0));

		// add picture
		items.add(TableItemCreator.createPicture("", "list_waitingtimes_header"));

		// add description
		text = FRAStrings.getLCIDString("WAITINGTIMES.TEASER.SUBLINE");
		TableItem description = TableItemCreator.createSubline(text);
		items.add(description);

		if (currentWaitingTimeEntries != null)
		{
			HashMap<String, ArrayList<GeoPosItem>> terminalItems = new HashMap<String, ArrayList<GeoPosItem>>();
			
			//create items from waiting times
			for (WaitingTimeEntry entry : currentWaitingTimeEntries.items)
			{
				//get sort data
				GeoItem curCPGeo = getItemForEntry(entry);
				
				// The first entry seen for a terminal creates that terminal's list.
				if (!terminalItems.containsKey(entry.terminal))
				{
					terminalItems.put(entry.terminal, new ArrayList<GeoPosItem>());
				}
				
				GeoPosItem posItem = new GeoPosItem();
				posItem.addProperty("STATUS", entry.text);
				posItem.addProperty("LINES", entry.lines);
				posItem.addProperty("NAME", entry.name);
				posItem.addProperty("TERMINAL", entry.terminal);
				posItem.addProperty("AREA", entry.area);
				posItem.addProperty("FLOOR", entry.floor);
				
				if (curCPGeo != null && curCPGeo.hasProperty("SORT")) {
					posItem.addProperty("SORT", curCPGeo.getProperty("SORT"));
				} else {
					// An entry with no matching control point, or with no SORT property, gets the
					// fallback 999999 so that every item has a SORT key for the comparator.
					posItem.addProperty("SORT", "999999");
				}
				
				posItem.setPos(new GeoPoint(entry.latitude, entry.longitude, entry.level));
				terminalItems.get(entry.terminal).add(posItem);
			}
			
			//sort each item list
			for (ArrayList<GeoPosItem> itemsInTerminal : terminalItems.values()) {
				GeoItemComparator comp = new GeoItemComparator();
				comp.key = "SORT";
				comp.multi = 1;
				
				// Each terminal's items are sorted by their SORT property.
				Collections.sort(itemsInTerminal, comp);
			}
			
			//create view items 
			for (Object terminal : terminalItems.keySet().toArray())
			{
				String terminalValue = (String) terminal;
				String display = FRAStrings.getLCIDString("FLIGHT.TERMINAL_FORMAT")
						.replace("[TERMINAL]", terminalValue);
				items.add(TableItemCreator.createSpacing(20));
				
				// The header for terminal "1" is orange (219, 102, 36); every other terminal gets
				// light blue (120, 194, 250).
				if (terminal.equals("1")) {
					items.add(TableItemCreator
							.createControlPointTerminal(
									display,
									Color.rgb(219, 102, 36)));
				} else {
					items.add(TableItemCreator
							.createControlPointTerminal(
									display,
									Color.rgb(120, 194, 250)));
				}

				for (GeoPosItem entry : terminalItems.get(terminal))
				{
					items.add(TableItemCreator.createControlPoint(entry));
					items.add(TableItemCreator.createSeperator());
				}
			}
		}

		// Update "last update"-TextView
		if (currentWaitingTimeEntries == null)
		{
			labelLastUpdate.setText("---");
		}
		else
		{
			// update last update field
			String updatedTime = FlightTools
					.getDate(currentWaitingTimeEntries.ts)
					+ " "
					+ FlightTools.getTime(currentWaitingTimeEntries.ts);

			labelLastUpdate.setText(updatedTime);
		}

		return items;
	}

	/**
	 * Searches the control points one by one for an ID that equals the entry id, ignoring case, so
	 * "cp12" matches "CP12". Points without an ID are skipped, and null means no match.
	 */
	private GeoItem getItemForEntry(WaitingTimeEntry entry) {
		for (GeoItem curCPGeo : FRAData.getInstance().controlPoints)
		{
			if (!curCPGeo.hasProperty("ID"))
			{
				continue;
			}
			
			String id = curCPGeo.getProperty("ID");
			if (id.equalsIgnoreCase(entry.id))
			{
				return curCPGeo;
			}
		}
		
		return null;
	}

	@Override
	public void onLoadFinished(final WaitingTimeEntries result)
	{
		// Runs on the loader thread. Every field and view change here is posted to the UI thread.
		TabsActivity.getInstance().runOnUiThread(new Runnable()
		{
			public void run()
			{
				isLoading = false;
				flightsHintProvider.setLoadingData(false);
				
				// load successful
				if (result != null && result.items.size() != 0)
				{
					// reload data for display
					currentWaitingTimeEntries = result;
					currentItems = createCurrentItems();
					// Gives the adapter the new list, then tells it to redraw the rows.
					tableAdapter.setItems(currentItems);
					tableAdapter.notifyDataSetChanged();
				}
				else
				{
					onRetryDialog();
				}
			}
		});
	}
	
	private void onRetryDialog()
	{
		try {
			// No dialog is shown once the activity is finishing. Any exception from building or
			// showing the dialog is only logged.
			if (isFinishing() == false)
			{
				AlertDialog.Builder dialog = new AlertDialog.Builder(TabsActivity
						.getInstance());
				dialog.setPositiveButton(FRAStrings
						.getLCIDString("WAITINGTIMES.ERROR.CANCEL"),
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								// nothing to do
							}
						});
				// The negative button is the retry action and reloads as if from a pull. The
				// positive button only closes the dialog.
				dialog.setNegativeButton(FRAStrings
						.getLCIDString("WAITINGTIMES.ERROR.RETRY"),
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								// retry webservice
								refresh(true);
							}
						});
				dialog.setTitle(FRAStrings
						.getLCIDString("WAITINGTIMES.ERROR.TITLE"));
				dialog.setMessage(FRAStrings
						.getLCIDString("WAITINGTIMES.ERROR.MESSAGE"));
				dialog.create().show();
			}
		} catch (Exception e) {
			Log.d(getClass().toString(), "Caught error:" + e.getMessage());
		}
	}

	/**
	 * Factory used by the tab navigation. It creates the fragment with empty arguments and a
	 * localized title.
	 */
	public static TabsNavFragment newInstance()
	{
		TabsNavFragment f = new WaitingTimesFragment();
	    Bundle args = new Bundle();
	    f.setArguments(args);
	    f.setTitle(FRAStrings.getLCIDString("WAITINGTIMES.TITLE"));
	 	return f;
	}

	/**
	 * Called as the pull gesture moves. Reaching 1.0 starts a reload only when no load is running,
	 * and doUpdate sets isLoading at once, so later events at or above 1.0 start nothing during
	 * that load. The pull hint is updated in every case.
	 */
	public void onRefreshBegin(float progress)
	{
		if (progress >= 1.0f && isLoading == false)
		{
			refresh(true);
		}
		
		flightsHintProvider.setPullProgress(progress);
	}

	public void onRefreshEnd()
	{
		flightsHintProvider.stopPullProgress();
	}
}
