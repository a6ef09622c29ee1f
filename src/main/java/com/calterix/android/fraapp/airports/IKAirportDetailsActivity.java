/*
 * Shows the details of one airport handed over in the intent as a GeoItem. createCurrentItems
 * turns its properties into table rows, including the airport's current local time and an add or
 * remove watchlist button, and a TableAdapter puts them in the ListView. A button tap starts the
 * watchlist change with a progress dialog. The receiver for the watchlist-changed broadcast then
 * rebuilds all rows, so the button flips, and closes that dialog. The receiver is registered in
 * onCreate and unregistered in onDestroy.
 */
package com.calterix.android.fraapp.airports;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.FRAStrings;
import com.calterix.android.fraapp.general.IKClassesTools;
import com.calterix.android.fraapp.general.OpenExecuter;
import com.calterix.android.fraapp.general.TitleBarView;
import com.calterix.android.fraapp.listitems.ButtonItem;
import com.calterix.android.fraapp.listitems.LinkItem;
import com.calterix.android.fraapp.splashscreen.BaseActivity;
import com.calterix.android.fraapp.tableview.TableAdapter;
import com.calterix.android.fraapp.tableview.TableItem;
import com.calterix.android.fraapp.tableview.TableItemCreator;
import com.calterix.android.fraapp.watchlist.Watchlist;
import com.calterix.android.fraapp.watchlist.WatchlistOperations;
import com.calterix.android.geoitems.GeoItem;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class IKAirportDetailsActivity extends BaseActivity {
	
	/**
	 * Keeps this activity reachable from the anonymous listener and receiver below, where this
	 * refers to the inner object.
	 */
	private Activity activity;
	
	/**
	 * Progress dialog of the last add or remove started here; it stays null until a button is
	 * tapped, and the receiver dismisses it.
	 */
	private ProgressDialog dialog;
	
	private BroadcastReceiver onWatchlistChanged;
	
	private GeoItem item;
	
	private ListView listItems;
	
	private TableAdapter tableAdapter;
		
	private ArrayList<TableItem> currentItems;
	
	TitleBarView viewTop;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_airport_details);
		
		activity = this;
		
		View viewroot = findViewById(R.id.view_home_top);
		viewTop = new TitleBarView(viewroot, this);
		
		// Every later lookup reads properties of this item, so the intent must carry it under the
		// GEOITEM key.
		item = (GeoItem)getIntent().getSerializableExtra("GEOITEM");
		
		// The title gives priority to NAVTITLE, then NAME, then PAGETITLE.
		if (!item.getProperty("NAVTITLE").equals("")) {
			viewTop.updateTitle(FRAStrings.getLCIDString(item.getProperty("NAVTITLE")));
		}
		else if (!item.getProperty("NAME").equals("")) {
			viewTop.updateTitle(FRAStrings.getLCIDString(item.getProperty("NAME")));
		}
		else if (!item.getProperty("PAGETITLE").equals("")) {
			viewTop.updateTitle(FRAStrings.getLCIDString(item.getProperty("PAGETITLE")));
		}
		
		
		
		viewTop.setDropDownDelegate(null);
		
		listItems = (ListView)findViewById(R.id.listView);
		
		currentItems = createCurrentItems();
		
		tableAdapter = new TableAdapter(this, currentItems);
		
		listItems.setAdapter(tableAdapter);
		listItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		    @Override
		    public void onItemClick(AdapterView<?> a, View v, int i, long id) {
		    	if (v instanceof ButtonItem)
		    	{
		    		// The action string is the obj the button row was created with in
		    		// createCurrentItems, so it reflects the watchlist state when the rows were
		    		// last built.
		    		String action = (String)(((ButtonItem)v).tableItem.obj);
		    		// Keeping the returned dialog lets onWatchlistChanged close it once the change
		    		// is broadcast.
		    		if (action.equals("ADDTOFAV"))
		    			dialog = WatchlistOperations.addToWatchlistWithProgressWindow(activity, item);
		    		else if (action.equals("REMOVEFROMFAV"))
		    			dialog = WatchlistOperations.removeFromWatchlistWithProgressWindow(activity, item);
		    	}
		    	else if (v instanceof LinkItem)
		    	{
		    		LinkItem btnItem = (LinkItem)v;
                    Object obj = btnItem.getTableItem().obj;
                    OpenExecuter.execute(obj, false);
		    	}
		    }
		});
		
		onWatchlistChanged = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// Rebuilding all rows checks Watchlist membership again, so the button switches
				// between add and remove; a new adapter is set instead of refreshing the old one.
				currentItems = createCurrentItems();		        
		        tableAdapter = new TableAdapter(activity, currentItems);		        
		        listItems.setAdapter(tableAdapter);
				
				// When no add or remove was started on this screen, dialog is still null and the
				// empty catch absorbs the exception from dismiss.
				try { dialog.dismiss(); } catch (Exception e) { }
			}
		};
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.calterix.android.fraapp.data.ACTION_WATCHLIST_CHANGED");
		// Any broadcast with this action refreshes the page, whether or not this screen caused it.
		registerReceiver(onWatchlistChanged, intentFilter);
	}
	
	/**
	 * Builds the rows in display order from the item's properties; it runs at creation and again
	 * on each watchlist change, each time from scratch.
	 */
	private ArrayList<TableItem> createCurrentItems() {		
		ArrayList<TableItem> newItems = new ArrayList<TableItem>();
		
		newItems.add(TableItemCreator.createPicture(item.getProperty("PICTURE"), ""));

		
		if (!item.getProperty("PAGETITLE").equals("")) {
			// The headline checks the same three properties as the title but in the opposite
			// order, starting with PAGETITLE, and uses the raw value without getLCIDString.
			newItems.add(TableItemCreator.createHeadlineNoSpacing(item.getProperty("PAGETITLE"), Color.rgb(130, 175, 50)));
		} 
		else if (!item.getProperty("NAME").equals("")) {
			newItems.add(TableItemCreator.createHeadlineNoSpacing(item.getProperty("NAME"), Color.rgb(130, 175, 50)));
		}
		else if (!item.getProperty("NAVTITLE").equals("")) {
			newItems.add(TableItemCreator.createHeadlineNoSpacing(item.getProperty("NAVTITLE"), Color.rgb(130, 175, 50)));
		}
		
		newItems.add(TableItemCreator.createOnlyTextItem(FRAStrings.getLCIDString("IKSTRING.IATA"), item.getProperty("IATA")));
		newItems.add(TableItemCreator.createOnlyTextItem(FRAStrings.getLCIDString("IKSTRING.ICAO"), item.getProperty("ICAO")));
		newItems.add(TableItemCreator.createOnlyTextItem(FRAStrings.getLCIDString("IKSTRING.COUNTRY"), item.getProperty("COUNTRY")));
		newItems.add(TableItemCreator.createOnlyTextItem(FRAStrings.getLCIDString("IKSTRING.CURRENCY"), item.getProperty("CURRENCY")));
		// The continent text is a localized string whose key is REGION. plus the upper-cased
		// REGION property, so eu gives the key REGION.EU.
		newItems.add(TableItemCreator.createOnlyTextItem(FRAStrings.getLCIDString("IKSTRING.CONTINENT"), FRAStrings.getLCIDString("REGION." + item.getProperty("REGION").toUpperCase())));
				
		int current = 0;
		Date date = new Date();
		
		// Use the summer offset while the current date lies inside the summer period.
		try {
			// Offsets are whole hours; if UTCOFFSET is not an integer, parseInt throws and current
			// stays 0, while a failure in any summer value leaves current at the UTCOFFSET value.
			current = Integer.parseInt(item.getProperty("UTCOFFSET"));
			int summer = Integer.parseInt(item.getProperty("UTCSUMMER"));
			String sidStart = item.getProperty("UTCSUMMER_START");
			String sidEnd = item.getProperty("UTCSUMMER_END");
			
			// Summer bounds are read as year, month, day, hour and minute in the device's default
			// time zone, and the test below excludes both ends.
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm");
			Date dateStart = format.parse(sidStart);
			Date dateEnd = format.parse(sidEnd);

			if (date.after(dateStart) && date.before(dateEnd))
				current = summer;
		} catch (Exception e) { }
		
		DateFormat dform = DateFormat.getTimeInstance(DateFormat.SHORT);
		
		for (String id : TimeZone.getAvailableIDs())
		{
		}
		
		if (current < 0)
		{
			dform.setTimeZone(TimeZone.getTimeZone("UTC")); 
		}
		else
		{
			dform.setTimeZone(TimeZone.getTimeZone("UTC"));
		}
		
		// Shifting now by the offset in hours and then formatting in UTC yields the airport's
		// wall-clock time: with current 2 and 10:00 UTC the row shows 12:00 in the short time
		// format.
		date = new Date(new Date().getTime() + current * 60 * 60 * 1000);
		
		String strTime = dform.format(date);
		
		newItems.add(TableItemCreator.createOnlyTextItem(FRAStrings.getLCIDString("IKSTRING.ACTUALTIME"), strTime));
				
		// Only the first non-empty of BODY, LONGDESC and SHORTDESC is shown, and the true flag
		// goes only with BODY.
		if (!item.getProperty("BODY").equals("")) {
			newItems.add(TableItemCreator.createDescription(item.getProperty("BODY"), true));
		}
		else if (!item.getProperty("LONGDESC").equals("")) {
			newItems.add(TableItemCreator.createDescription(item.getProperty("LONGDESC"), false));
		}
		else if (!item.getProperty("SHORTDESC").equals("")) {
			newItems.add(TableItemCreator.createDescription(item.getProperty("SHORTDESC"), false));
		}
		
		if (Watchlist.getInstance().contains(item)) {
			newItems.add(TableItemCreator.createButton(FRAStrings.getLCIDString("FLIGHTDETAILS.BUTTON.REMOVEFROMFAV"), "REMOVEFROMFAV", 0));
		}
		else {
			newItems.add(TableItemCreator.createButton(FRAStrings.getLCIDString("FLIGHTDETAILS.BUTTON.ADDTOFAV"), "ADDTOFAV", 0));
		}
		
		IKClassesTools tools = new IKClassesTools(item);
		
		// The heading and its spacing appear only when at least one reference list is non-empty;
		// picture references come first, and text references get a separator in front.
		if (tools.createRefPictures2().size() > 0 
		|| tools.createRefText().size() > 0) {
			newItems.add(TableItemCreator.createSpacing(10));
			newItems.add(TableItemCreator.createMoreHeadline(FRAStrings.getLCIDString("NEWS.MORE")));
			newItems.add(TableItemCreator.createSpacing(10));
		}
		
		if (tools.createRefPictures2().size() > 0) {
			newItems.addAll(tools.createRefPictures2());
		}
		
		if (tools.createRefText().size() > 0) {
			newItems.add(TableItemCreator.createSeperator());
			newItems.addAll(tools.createRefText());
		}
		
		return newItems;
	}
	
	protected void onDestroy() {
		// Unregisters only if the receiver was created, pairing with registerReceiver in onCreate.
		if (onWatchlistChanged != null)
			unregisterReceiver(onWatchlistChanged);
		super.onDestroy();
	}
	
}
