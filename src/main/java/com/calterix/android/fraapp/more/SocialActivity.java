/*
 * Shows the social links from the FRAData singleton, sorted by PRIORITY and leaving out those with
 * priority "00", and opens a tapped link's URL. createCurrentItems builds rows in pairs, each
 * entry followed by a separator, for a TableAdapter. The click listener reads the URL property of
 * the GeoItem held by the tapped row and starts an ACTION_VIEW intent for it.
 */
package com.calterix.android.fraapp.more;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.FRAData;
import com.calterix.android.fraapp.data.FRAStrings;
import com.calterix.android.fraapp.data.GeoItemComparator;
import com.calterix.android.fraapp.general.TitleBarView;
import com.calterix.android.fraapp.listitems.SocialLinkItem;
import com.calterix.android.fraapp.splashscreen.BaseActivity;
import com.calterix.android.fraapp.tableview.TableAdapter;
import com.calterix.android.fraapp.tableview.TableItem;
import com.calterix.android.fraapp.tableview.TableItemCreator;
import com.calterix.android.geoitems.GeoItem;

import java.util.ArrayList;
import java.util.Collections;

public class SocialActivity extends BaseActivity {
	
	private TableAdapter tableAdapter;
	private ArrayList<TableItem> currentItems;
	
	private ListView listItems; 
	
	TitleBarView viewTop;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_social);
		
		View topView = findViewById(R.id.view_home_top);
		viewTop = new TitleBarView(topView, this);
		viewTop.updateTitle(FRAStrings.getLCIDString("SOCIAL.TITLE"));
		
		listItems = (ListView) findViewById(R.id.listView);
		currentItems = createCurrentItems();
		
		tableAdapter = new TableAdapter(this, currentItems);
		listItems.setAdapter(tableAdapter);
		listItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int arg2,
					long arg3) {
				// Any failure here is logged at debug level and the tap does nothing. Examples are
				// a failing view cast, a missing URL that makes Uri.parse throw, or no app that
				// can open the link.
				try{		
					TableItem rawTableItem = ((SocialLinkItem)view).getTableItem();			
					GeoItem socialLink =(GeoItem) rawTableItem.obj;
					
					String url = socialLink.getProperty("URL");							
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
				}
				catch(Exception e){
					Log.d(this.getClass().toString(),"Caught error:" + e.getMessage());
				}
				
			}
		});
	}
	
	private ArrayList<TableItem> createCurrentItems(){
		ArrayList<TableItem> items = new ArrayList<TableItem>();
		FRAData data = FRAData.getInstance();
		GeoItemComparator comparator = new GeoItemComparator();
		comparator.key = "PRIORITY";
		comparator.multi = 1;
		
		// Sorting happens in place on the shared list and before the filter below, so hidden links
		// still take their sorted place in the singleton.
		Collections.sort(data.socialLinks, comparator);
		
		for(GeoItem socialLink : data.socialLinks){
			// Links with priority "00" are not listed
			if(!socialLink.getProperty("PRIORITY").equals("00")){
				// Each listed link adds two rows, the link and a separator after it.
				items.add(TableItemCreator.createSocialLink(socialLink));
				items.add(TableItemCreator.createSeperator());
			}
		}
		
		return items;
	}	
}
