/*
 * Shows the airlines sorted by name and, when one is tapped, broadcasts its name and terminal as
 * an airline ParkValue, then closes. createCurrentItems builds rows from FRAData's shared airline
 * list, and the click handler reads the GeoItem back from the tapped row to fill the result sent
 * with ACTION_PARK_VALUES_CHANGED.
 */
package com.calterix.android.fraapp.parkingassistent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.FRAData;
import com.calterix.android.fraapp.data.FRAStrings;
import com.calterix.android.fraapp.data.GeoItemComparator;
import com.calterix.android.fraapp.general.TitleBarView;
import com.calterix.android.fraapp.listitems.AirlineItem;
import com.calterix.android.fraapp.splashscreen.BaseActivity;
import com.calterix.android.fraapp.tableview.TableAdapter;
import com.calterix.android.fraapp.tableview.TableItem;
import com.calterix.android.fraapp.tableview.TableItemCreator;
import com.calterix.android.geoitems.GeoItem;

import java.util.ArrayList;
import java.util.Collections;

public class ParkAirlineActivity extends BaseActivity
{
	TitleBarView viewTop;

	private TableAdapter tableAdapter;
	private ArrayList<TableItem> currentItems;
	private ListView listItems;
	private Activity activity;
	/**
	 * Reused for every tap; each click overwrites type, value and terminal before broadcasting.
	 */
	private ParkValue value = new ParkValue();

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_park_airline);

		View topView = findViewById(R.id.view_top);
		viewTop = new TitleBarView(topView, this);
		viewTop.updateTitle(FRAStrings.getLCIDString("PARKASS.TITLE"));
		
		listItems = (ListView) findViewById(R.id.listView);

		currentItems = createCurrentItems();
		tableAdapter = new TableAdapter(this, currentItems);

		activity = this;
		
		listItems.setAdapter(tableAdapter);
		
		listItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				AirlineItem airlineItem = (AirlineItem) view;
				TableItem tableItem = airlineItem.getTableItem();
				// obj holds the GeoItem that createCurrentItems passed to createParkassAirline.
				GeoItem airline = (GeoItem) tableItem.obj;
				
				value.type = ParkResultType.airline;
				value.value = airline.getProperty("NAME");
				value.terminal = airline.getProperty("TERMINAL");
				
				Intent loadIntent = new Intent();
				// Same action as the accept broadcast in DatePickerActivity; the type field tells
				// an airline result from a time result.
				loadIntent.setAction("com.calterix.android.fraapp.data.ACTION_PARK_VALUES_CHANGED");
				loadIntent.putExtra(ParkValue.parkAction, value);
				
				activity.sendBroadcast(loadIntent);
				activity.finish();
			}
		});
	}

	/**
	 * Each airline row is followed by a separator, so n airlines give 2n rows, the last being a
	 * separator.
	 */
	private ArrayList<TableItem> createCurrentItems()
	{
		ArrayList<TableItem> currentItems = new ArrayList<TableItem>();
		FRAData frAData = FRAData.getInstance();

		GeoItemComparator geoItemComparator = new GeoItemComparator();
		geoItemComparator.key = "NAME";
		geoItemComparator.multi = 1;
		// Collections.sort reorders FRAData.ikAirlines itself, so the shared list stays sorted by
		// NAME for every other reader.
		Collections.sort(frAData.ikAirlines, geoItemComparator);
		
		for (GeoItem airline : frAData.ikAirlines)
		{
			currentItems.add(TableItemCreator.createParkassAirline(airline));
			currentItems.add(TableItemCreator.createSeperator());
		}
		return currentItems;
	}
}
