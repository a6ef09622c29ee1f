/*
 * Lets the user pick a start or destination point for a route and hands it back to the caller as a
 * NamedGeoPoint under the "RESULT" extra. With an empty search it shows a fixed menu: current
 * location (for a start only) and picking on the map. Typing in the top controller calls
 * updateSearch, which rebuilds the list from the matching POIs. Picking on the map is handed to
 * ChooseLocationMapActivity, and its result is passed through onActivityResult to this screen's
 * caller.
 */
package com.calterix.android.fraapp.route_v2.chooselocation;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.FRAData;
import com.calterix.android.fraapp.data.FRAStrings;
import com.calterix.android.fraapp.data.NamedGeoPoint;
import com.calterix.android.fraapp.general.TitleBarView;
import com.calterix.android.fraapp.listitems.ChooseLocationItem;
import com.calterix.android.fraapp.listitems.POIItem;
import com.calterix.android.fraapp.location.FRALocation;
import com.calterix.android.fraapp.location.FRALocationProvider;
import com.calterix.android.fraapp.splashscreen.BaseActivity;
import com.calterix.android.fraapp.tableview.TableAdapter;
import com.calterix.android.fraapp.tableview.TableItem;
import com.calterix.android.fraapp.tableview.TableItemComparator;
import com.calterix.android.fraapp.tableview.TableItemCreator;
import com.calterix.android.fraapp.tableview.TableItemProperty;
import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.geoitems.GeoPosItem;

import java.util.ArrayList;
import java.util.Collections;

public class ChooseLocationActivity extends BaseActivity implements ChooseLocationTopDelegate
{
	private TableAdapter tableAdapter;
	TitleBarView viewTop;
	ChooseLocationTopController topController;
	ChooseLocationTopDelegate delegate;
	/**
	 * Start or Dest, set from the caller's request code in onCreate and passed on to the top
	 * controller and the map screen.
	 */
	private ChooseLocationKind kind;
	private ArrayList<TableItem> currentItems;
	private ListView listItems;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_location);
		
		delegate = this;
		
		// extract kind
		int requestCode = getIntent().getExtras().getInt("REQUESTCODE", 0);
		if(requestCode == 0)
			this.kind = ChooseLocationKind.Start;
		else
			this.kind = ChooseLocationKind.Dest;
		
		// controllers
		View topView = findViewById(R.id.chooseLocationTop);
		topController = new ChooseLocationTopController(this, topView, delegate, kind);
		View homeTop = findViewById(R.id.view_home_top);
		viewTop = new TitleBarView(homeTop, this);
		viewTop.updateTitle(FRAStrings.getLCIDString("LOCASSISTENT.TITLE"));
		
		// fill list
		listItems = (ListView)findViewById(R.id.listView);
		// An empty filter gives the fixed menu instead of a POI list.
		currentItems = this.createCurrentItems("");
		tableAdapter = new TableAdapter(this, currentItems);
		listItems.setAdapter(tableAdapter);
		
		// listen to click events
		listItems.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				if(view instanceof POIItem)
				{
					POIItem item = (POIItem)view;
					// The table item's obj holds the tapped GeoPosItem. The -1 below is
					// Activity.RESULT_OK, so the caller receives this POI as its result.
					NamedGeoPoint point = new NamedGeoPoint((GeoPosItem)item.getTableItem().obj);
					Intent intent = getIntent();
					intent.putExtra("RESULT", point);
					setResult(-1, intent);
					finish();
				}
				else if(view instanceof ChooseLocationItem)
				{
					ChooseLocationItem item = (ChooseLocationItem)view;
					String cmd = (String)item.getTableItem().obj;
					if(cmd.equalsIgnoreCase("MAP"))
					{
						Intent intent = getIntent();
						intent = new Intent(ChooseLocationActivity.this, ChooseLocationMapActivity.class);
						intent.putExtra("KIND", kind);
						// The point chosen on the map comes back through onActivityResult.
						startActivityForResult(intent, 0);	
					}
					else if(cmd.equalsIgnoreCase("MYLOCATION"))
					{
						FRALocationProvider provider = FRALocationProvider.getInstance();
						FRALocation currentLocation = provider.currentLocation;
						// When no position is known yet, the tap is ignored and the screen stays
						// open.
						if(currentLocation == null)
							return;
						NamedGeoPoint namedPoint = new NamedGeoPoint();
						namedPoint.latitude = currentLocation.latitude;
						namedPoint.longitude = currentLocation.longitude;
						namedPoint.level = currentLocation.level;
						namedPoint.displayName = FRAStrings.getLCIDString("CHOOSELOCATION.MYLOCATION");
						namedPoint.kind = NamedGeoPointKind.CURRENT_LOCATION;
						Intent intent = getIntent();
						intent.putExtra("RESULT", namedPoint);
						setResult(-1, intent);
						finish();
					}
				}
			}
		});
	}

	// create the current items for the table
	private ArrayList<TableItem> createCurrentItems(String filter)
	{
		// An empty filter gives a separator, then the "my location" entry and a separator for
		// Start only, then the "map" entry and a closing separator. Otherwise the list holds every
		// location that passes fullfillsFilter, each followed by a separator. If nothing matches,
		// the list is empty.
		ArrayList<TableItem> items = new ArrayList<TableItem>();
		
		// not filtering
		if(filter.length() == 0)
		{
			items.add(TableItemCreator.createChooseLocationItemSeperator());
			if(kind == ChooseLocationKind.Start)
			{
				items.add(TableItemCreator.createChooseLocationItem(
						FRAStrings.getLCIDString("CHOOSELOCATION.MYLOCATION"),
						"chooselocation_current",
						"MYLOCATION"));
				items.add(TableItemCreator.createChooseLocationItemSeperator());
			}
			items.add(TableItemCreator.createChooseLocationItem(
					FRAStrings.getLCIDString("CHOOSELOCATION.MAP"),
					"chooselocation_map",
					"MAP"));
			items.add(TableItemCreator.createChooseLocationItemSeperator());
			return items;
		}
		
		// filtering
		ArrayList<TableItem> poiItems = new ArrayList<TableItem>();
		FRAData data = FRAData.getInstance();
		for(GeoItem item : data.locations)
		{
			if(!fullfillsFilter(item, filter))
				continue;
			TableItem tableItem = TableItemCreator.createPOIItem(item);
			poiItems.add(tableItem);
		}
		// sort the list
		TableItemComparator comparator = new TableItemComparator();
		// Items with the same headline are ordered by their subline.
		comparator.addSortProperty(TableItemProperty.POIItem_Headline);
		comparator.addSortProperty(TableItemProperty.POIItem_Subline);
		Collections.sort(poiItems, comparator);
		
		// add seperator after each item
		for(TableItem poiItem : poiItems)
		{
			items.add(poiItem);
			items.add(TableItemCreator.createSeperator());
		}
		return items;
	}

	// returns true, if the given filter is fullfilled by the given item
	private boolean fullfillsFilter(GeoItem item, String filter)
	{
		// Matching is a case-insensitive substring search on NAME or SEARCH, so the filter "gate"
		// matches the NAME "Gate B12". Items with an empty NAME never match. Both properties are
		// read before any check, so every location needs both of them.
		String name = item.getProperty("NAME").toUpperCase();
		String search = item.getProperty("SEARCH").toUpperCase();
		if(name.length() == 0)
			return false;
		
		filter = filter.toUpperCase();
		if(name.contains(filter))
			return true;
		if(search.contains(filter))
			return true;
		return false;
	}
	
	@Override
	public void updateSearch(String str)
	{
		// Called on every text change. Clearing the field brings back the fixed menu.
		currentItems = this.createCurrentItems(str);
		tableAdapter.setItems(currentItems);
		tableAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data)
	{
		try
		{
			// The map screen's back button finishes without a result, so data is null here. The
			// exception that follows is swallowed, and this screen stays open. Otherwise the
			// chosen point is passed back to the caller with RESULT_OK.
			NamedGeoPoint point = (NamedGeoPoint)data.getSerializableExtra("RESULT");
			Intent intent = this.getIntent();
			intent.putExtra("RESULT", point);
			setResult(-1, intent);
			finish();
		}
		catch(Exception e)
		{
			
		}
	}
}
