/*
 * Shows the hotline entries from the shared FRAData singleton as a list sorted by their PRIORITY
 * property, and opens the phone dialer for a tapped entry. onCreate sets the localized title,
 * builds the rows through createCurrentItems and hands them to a TableAdapter. It then attaches a
 * click listener that reads the PHONE property of the GeoItem held by the tapped row.
 */
package com.calterix.android.fraapp.more;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.FRAData;
import com.calterix.android.fraapp.data.FRAStrings;
import com.calterix.android.fraapp.data.GeoItemComparator;
import com.calterix.android.fraapp.general.TitleBarView;
import com.calterix.android.fraapp.listitems.HotlineItem;
import com.calterix.android.fraapp.splashscreen.BaseActivity;
import com.calterix.android.fraapp.tableview.TableAdapter;
import com.calterix.android.fraapp.tableview.TableItem;
import com.calterix.android.fraapp.tableview.TableItemCreator;
import com.calterix.android.geoitems.GeoItem;

import java.util.ArrayList;
import java.util.Collections;

public class HotlinesActivity extends BaseActivity {
	
	private TableAdapter tableAdapter;
	private ArrayList<TableItem> currentItems;
	
	private ListView listItems; 
	
	TitleBarView viewTop;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_hotlines);
		
		View topView = findViewById(R.id.view_top);
		viewTop = new TitleBarView(topView, this);
		viewTop.updateTitle(FRAStrings.getLCIDString("HOTLINE.TITLE"));
		
		listItems = (ListView) findViewById(R.id.listView);
		currentItems = createCurrentItems();
		tableAdapter = new TableAdapter(this, currentItems);
		listItems.setAdapter(tableAdapter);
		listItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int arg2,
					long arg3) {
				// The tapped row's table item holds its hotline GeoItem in obj, which is cast back
				// here to read the number.
				TableItem rawTableItem = ((HotlineItem)view).getTableItem();			
				GeoItem hotline =(GeoItem) rawTableItem.obj;
				// ACTION_DIAL only fills the number into the dialer, so the user still has to
				// start the call.
				Intent callIntent = new Intent(Intent.ACTION_DIAL);
				callIntent.setData(Uri.parse("tel:" + hotline.getProperty("PHONE")));
				startActivity(callIntent);
			}
		});
	}
	
	private ArrayList<TableItem> createCurrentItems(){
		ArrayList<TableItem> items = new ArrayList<TableItem>();
		FRAData data = FRAData.getInstance();
		GeoItemComparator comparator = new GeoItemComparator();
		comparator.key = "PRIORITY";
		comparator.multi = 1;
		// Collections.sort reorders data.hotlines in place, so the shared singleton list keeps
		// this PRIORITY order for any other code that reads it.
		Collections.sort(data.hotlines, comparator);
		// Each hotline yields two rows, the entry and a separator after it, so three hotlines give
		// six rows.
		for(GeoItem hotline : data.hotlines){
			items.add(TableItemCreator.createHotline(hotline));
			items.add(TableItemCreator.createSeperator());
		}		
		return items;
	}	
}
