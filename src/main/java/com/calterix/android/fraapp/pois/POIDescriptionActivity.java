/*
 * Shows the full DESCRIPTION text of one GeoItem as a two-row table below a localized title bar.
 * The GeoItem arrives as the GEOITEM extra that POIDetailsFragment.onDescription sends.
 */
package com.calterix.android.fraapp.pois;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.FRAStrings;
import com.calterix.android.fraapp.general.SubTitleBarView;
import com.calterix.android.fraapp.splashscreen.BaseActivity;
import com.calterix.android.fraapp.tableview.TableAdapter;
import com.calterix.android.fraapp.tableview.TableItem;
import com.calterix.android.fraapp.tableview.TableItemCreator;
import com.calterix.android.geoitems.GeoItem;

import java.util.ArrayList;

public class POIDescriptionActivity extends BaseActivity {
	
	SubTitleBarView viewTop;
	private ListView listItems;
	private TableAdapter tableAdapter;
	private ArrayList<TableItem> currentItems;
	private GeoItem item;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_poidescription);
		
		View rootView = findViewById(R.id.view_home_top);
        viewTop = new SubTitleBarView(rootView,this);
        
        Intent intent = getIntent();
        // item must be set before createCurrentItems runs, since that method reads its
        // DESCRIPTION.
        item = (GeoItem)intent.getSerializableExtra("GEOITEM");
        
        viewTop.updateTitle(FRAStrings.getLCIDString("POIDETAILS.DESCRIPTION"));
        
	    // init list
 		listItems = (ListView)findViewById(R.id.listView);		
 		currentItems = createCurrentItems();
 		tableAdapter = new TableAdapter(this, currentItems);

 		listItems.setAdapter(tableAdapter);	
        
        
        
        
	}
	
	/**
	 * Gives a spacing row of 10 followed by the description as a text row; the list is built once
	 * and never refreshed.
	 */
	private ArrayList<TableItem> createCurrentItems()
	{
		ArrayList<TableItem> itemCollection = new ArrayList<TableItem>();
		
		TableItem spacingHalf = TableItemCreator.createSpacing(10);						
		itemCollection.add(spacingHalf);
		
		String description = item.getProperty("DESCRIPTION");
		TableItem teaserItem = TableItemCreator.createDescription(description, false);						
		itemCollection.add(teaserItem);
		
		
		return itemCollection;
	}
	
	
}
