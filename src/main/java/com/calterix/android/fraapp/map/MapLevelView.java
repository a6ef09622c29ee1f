/*
 * Drives the floor picker beside the map: a header naming the current building and a list of that
 * building's floors. building, level and serverTileExtUrl are shared with MapLevelOverlay, which
 * updates them while drawing and then calls updateLevels, applyServerTileExtURL and
 * scrollToCurrentLevel. Each floor row comes from a fixed table per building and carries a map
 * level plus a tile URL extension. Tapping a row pushes both to the map, switches tracking off and
 * rebuilds the list.
 */
package com.calterix.android.fraapp.map;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.FRABuilding;
import com.calterix.android.fraapp.listitems.LevelItem;
import com.calterix.android.fraapp.tableview.TableAdapter;
import com.calterix.android.fraapp.tableview.TableItem;
import com.calterix.android.fraapp.tableview.TableItemCreator;
import com.calterix.android.fraapp.tableview.TableItemProperty;
import com.calterix.android.maps.MapTrackingMode;
import com.calterix.android.maps.MapView;

import java.util.ArrayList;

public class MapLevelView 
{	
	public FRABuilding building = FRABuilding.FRABuilding_None;	
	
	/**
	 * Map level used as the overview; MapLevelOverlay resets it to 0 when entering T1 or T2.
	 */
	public static final int OverviewLevel = 3;
	
	public int level = 0;
	public String serverTileExtUrl = "";
	
	private Activity activity;
	private View levelCtrl;
	private TextView levelArea;
	private ListView listViewCtrl;
	private TableAdapter tableAdapter;
	private ArrayList<TableItem> currentItems;
	private MapView mapView;
	
	/**
	 * Sentinel for a row with no P1 or P2 extension; it must differ from every real overlay level.
	 */
	private static final int InvalidLevel = 9999999;
	
	public MapLevelView(View levelCtrl, Activity activ, MapView mapView)
	{	
		this.mapView = mapView;		
		this.levelCtrl 	= levelCtrl;
		this.activity = activ; 
	    levelArea = (TextView)levelCtrl.findViewById(R.id.textView1);
        listViewCtrl = (ListView)this.levelCtrl.findViewById(R.id.listViewCtrl);

        // Empty, so the overlay's first draw sees a mismatch whenever the map already has an
        // extension.
        serverTileExtUrl = "";
        level = this.mapView.getLevel();

        currentItems = createCurrentItems();
        tableAdapter = new TableAdapter(this.activity, currentItems);
        listViewCtrl.setAdapter(tableAdapter);
        listViewCtrl.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				if(view instanceof LevelItem)
				{
					LevelItem item = (LevelItem) view;
					TableItem titem = item.getTableItem();
					// Relies on the row's obj holding the Integer map level.
					int level = (Integer)titem.obj;
					String url = titem.getString(TableItemProperty.LevelItem_ServerTileExtURL);
					MapLevelView.this.serverTileExtUrl = url;
					MapLevelView.this.level = level;
					MapLevelView.this.mapView.setTrackingMode(MapTrackingMode.None);
					MapLevelView.this.mapView.setLevel(MapLevelView.this.level);
					MapLevelView.this.mapView.setSeverTileExtURL(MapLevelView.this.serverTileExtUrl);
					MapLevelView.this.mapView.redraw();
					// The list is rebuilt so the active row follows the new level.
					MapLevelView.this.updateLevels();

				}
			}
        });
	}
	
	void updateLevels()
	{
		String sLevel = "";
		// T2 below level -1 is shown as P2 because those rows carry P2 extensions; for example,
		// level -2 (U1) reads P2.
		if(building == FRABuilding.FRABuilding_T1)
    		sLevel = "T1";
    	else if(building == FRABuilding.FRABuilding_T2)
    	{
    		if(level > -2) 
    			sLevel = "T2";
    		else
    			sLevel = "P2";
    	}
    	else if(building == FRABuilding.FRABuilding_P1)
    		sLevel = "P1";
    	else if(building == FRABuilding.FRABuilding_P2)
    		sLevel = "P2";
    	
    	final String buildingText = sLevel;

    	activity.runOnUiThread(new Runnable() {
		     public void run() 
		     {
		    	
		    	 levelArea.setText(buildingText);
		    	 
		     }
		});            	

    	// With no building, the control is only made visible and the list keeps its rows.
    	if(building == FRABuilding.FRABuilding_None)
    	{
    		levelCtrl.setVisibility(View.VISIBLE);    		
    	}
    	else
    	{
    		
    		activity.runOnUiThread(new Runnable() {
    		     public void run() 
    		     {
    		    
    		    	 // A fresh adapter is built from the current building and level instead of
    		    	 // updating the old one.
    		    	 currentItems = createCurrentItems();
    		    	 tableAdapter = new TableAdapter(MapLevelView.this.activity, currentItems);
    		    	 MapLevelView.this.listViewCtrl.setAdapter(tableAdapter);
    		    	 
    		     }
    		});
    	}
	}
	
	private ArrayList<TableItem> createCurrentItems()
	{		
		ArrayList<TableItem> result = new ArrayList<TableItem>();		
		ArrayList<MapLevelItem> itemsOnMainMap = createLevels();				
		for(MapLevelItem levelItem:itemsOnMainMap)
		{
			String url = toServerTileExtURL(levelItem);
			// Only the level is compared, not the extension.
			Boolean currentActive = levelItem.level == level;
			result.add(TableItemCreator.createLevel(levelItem.label, levelItem.level, url, currentActive));			
		}			
		
        return result;
	}

	private String toServerTileExtURL(MapLevelItem item)
	{
		// A P1 level takes precedence over a P2 level, and a row with neither gets an empty
		// extension. Example: T2 row U1 (P2 level -1) yields the P2 suffix ending in ":-1".
		if(item.levelOfP1 != InvalidLevel)
		{
			return "&others=bede7e27-0e25-4b45-bfb6-537c1d635855:" + item.levelOfP1;
		}

		if(item.levelOfP2 != InvalidLevel)
		{
			return "&others=cee0e0ab-eca1-496b-8bd7-28c9f934586f:" + item.levelOfP2;
		}

		return "";
	}
	
	private ArrayList<MapLevelItem> createLevels()
	{
		ArrayList<MapLevelItem> result = new ArrayList<MapLevelItem>(); 
				
		// Rows run top floor first; None and P2 buildings get an empty list.
		if(building == FRABuilding.FRABuilding_T1)
    	{
        	// Each T1 row's P1 level is twice the map level plus 2; for example, map 0 gives P1 2
        	// and map -3 gives P1 -4.
        	result.add(createLevel(2, 6,InvalidLevel, "4"));
        	result.add(createLevel(1, 4,InvalidLevel, "3"));
        	result.add(createLevel(0, 2,InvalidLevel, "2"));
        	result.add(createLevel(-1, 0,InvalidLevel, "1"));
        	result.add(createLevel(-2,-2,InvalidLevel, "0"));
        	result.add(createLevel(-3,-4,InvalidLevel, "01"));
        	
    	}
    	else if(building == FRABuilding.FRABuilding_T2)
    	{
    		// T2 rows from -2 down carry a P2 level one above the map level; for example, -5 gives
    		// -4.
    		result.add(createLevel(2, InvalidLevel,InvalidLevel, "4"));
        	result.add(createLevel(1, InvalidLevel,InvalidLevel, "3"));
        	result.add(createLevel(0, InvalidLevel,InvalidLevel, "2"));
        	result.add(createLevel(-1, InvalidLevel,InvalidLevel, "1"));
        	result.add(createLevel(-2,InvalidLevel,-1, "U1"));
        	result.add(createLevel(-3,InvalidLevel,-2, "U2"));
        	result.add(createLevel(-4,InvalidLevel,-3, "U3"));
        	result.add(createLevel(-5,InvalidLevel,-4, "U4"));
        }
    	else if(building == FRABuilding.FRABuilding_P1)
    	{
			// The top four rows, and every other row below them, use map level 3 with a P1 overlay
			// level. Labels 10, 8, 6, 4 and 2 use map levels 2 down to -2 with a P2 overlay level.
			result.add(createLevel(3, 10, InvalidLevel, "14"));
			result.add(createLevel(3, 9, InvalidLevel, "13"));
			result.add(createLevel(3, 8, InvalidLevel, "12"));
			result.add(createLevel(3, 7, InvalidLevel, "11"));
        	result.add(createLevel(2,InvalidLevel, 10, "10"));
			result.add(createLevel(3, 5, InvalidLevel, "9"));
        	result.add(createLevel(1,InvalidLevel, 8, "8"));
			result.add(createLevel(3, 3, InvalidLevel, "7"));
        	result.add(createLevel(0,InvalidLevel, 6, "6"));
			result.add(createLevel(3, 1, InvalidLevel, "5"));
			result.add(createLevel(-1, InvalidLevel, 4, "4"));
			result.add(createLevel(3, -1, InvalidLevel, "3"));
			result.add(createLevel(-2,InvalidLevel, 2, "2"));
			result.add(createLevel(3, -3, InvalidLevel, "1"));
    	}
		
		return result;
	}
	
	private MapLevelItem createLevel(int level, int levelOfP1, int levelOfP2, String label)
	{
		MapLevelItem item = new MapLevelItem();
		item.level = level;
		item.label = label;
		item.levelOfP1 = levelOfP1;
		item.levelOfP2 = levelOfP2;
		return item;
	}
	
	/**
	 * Looks for the active level; the list selection is not changed.
	 */
	public void scrollToCurrentLevel()
	{		
		for(MapLevelItem item:createLevels())
		{
			String url = toServerTileExtURL(item);
			Boolean bActiveLevel = item.level == level && url.equals(serverTileExtUrl);
		}
	}
	
	/**
	 * Uses the first row whose level equals the map's level, so in P1 at level 3 the top row
	 * (label 14, P1 level 10) wins. With no match, for example level 5 or building None, the
	 * extension is cleared.
	 */
	public void applyServerTileExtURL(MapView mapView)
	{
		for(MapLevelItem levelItem:this.createLevels())
		{
			if(levelItem.level == mapView.getLevel())
			{
				mapView.setSeverTileExtURL(toServerTileExtURL(levelItem));
				return;
			}
			
		}
		mapView.setSeverTileExtURL("");
		return;

	}

	/**
	 * Drops the references to the map view and the activity; the other methods here need them and
	 * should not be called afterwards.
	 */
	public void cleanUp()
	{
		mapView = null;
		activity = null;
	}
	
}
