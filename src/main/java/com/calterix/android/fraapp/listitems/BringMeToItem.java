/*
 * Home-screen block of five buttons, each labelled with one entry of FRAData.homeButtons and
 * leading to it. onFinishInflate finds the five button layouts. updateView then sorts the shared
 * homeButtons list in place by PRIORITY, writes the names of entries 0 to 4 into the buttons and
 * attaches click listeners. Each listener reads its entry again from FRAData at tap time and opens
 * the map at that entry's REF through MapTools. setTableItem only stores the item, and the button
 * content does not depend on it.
 */
package com.calterix.android.fraapp.listitems;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.FRAData;
import com.calterix.android.fraapp.data.GeoItemComparator;
import com.calterix.android.fraapp.map.MapTools;
import com.calterix.android.fraapp.tableview.TableItem;
import com.calterix.android.geoitems.GeoItem;

import java.util.Collections;

public class BringMeToItem extends RelativeLayout 
{	
	public TableItem tableItem;
	
	RelativeLayout button1;
	RelativeLayout button2;
	RelativeLayout button3;
	RelativeLayout button4;
	RelativeLayout button5;
	
	public void setTableItem(TableItem item)
	{
		this.tableItem = item;		
	}
	
	private void updateView() {
		
		FRAData fraData = FRAData.getInstance();
		
		GeoItemComparator geoItemComparator = new GeoItemComparator();
		// The sort key is the PRIORITY property of each GeoItem.
		geoItemComparator.key = "PRIORITY";
		geoItemComparator.multi = 1;

		// sort result list by priority property
		if(fraData != null && fraData.homeButtons != null)
		{
			// Sorting changes the list held by FRAData itself, so every other reader of
			// homeButtons sees the new order. The listeners' fixed indexes rely on that order
			// still holding at tap time.
			Collections.sort(fraData.homeButtons, geoItemComparator);
	
			// The list needs at least five entries. With fewer, get throws
			// IndexOutOfBoundsException here during inflation.
			GeoItem button = fraData.homeButtons.get(0);
			TextView btext = (TextView) button1.findViewById(R.id.text_bring_me_to_button);
			btext.setText(button.getProperty("NAME"));
			
			button = fraData.homeButtons.get(1);
			btext = (TextView) button2.findViewById(R.id.text_bring_me_to_button);
			btext.setText(button.getProperty("NAME"));
			
			button = fraData.homeButtons.get(2);
			btext = (TextView) button3.findViewById(R.id.text_bring_me_to_button);
			btext.setText(button.getProperty("NAME"));
			
			button = fraData.homeButtons.get(3);
			btext = (TextView) button4.findViewById(R.id.text_bring_me_to_button);
			btext.setText(button.getProperty("NAME"));
			
			button = fraData.homeButtons.get(4);
			btext = (TextView) button5.findViewById(R.id.text_bring_me_to_button);
			btext.setText(button.getProperty("NAME"));

			// Listeners are attached only when the data exists. With no FRAData or no homeButtons,
			// the buttons keep their layout text and have no click handler.
			setOnClickListeners();
		}
	}
	
	private void setOnClickListeners() {
		
		button1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// The entry is looked up by index at tap time rather than captured at bind time,
				// and the other four buttons work the same way. If homeButtons is re-sorted or
				// replaced, a button opens whatever now sits at its index while its label still
				// shows the old name.
				GeoItem item = FRAData.getInstance().homeButtons.get(0);
				String ref = item.getProperty("REF");
				showMap(ref);
			}
		});
		
		button2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				GeoItem item = FRAData.getInstance().homeButtons.get(1);
				String ref = item.getProperty("REF");
				showMap(ref);
			}
		});
		
		button3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				GeoItem item = FRAData.getInstance().homeButtons.get(2);
				String ref = item.getProperty("REF");
				showMap(ref);
			}
		});
		
		button4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				GeoItem item = FRAData.getInstance().homeButtons.get(3);
				String ref = item.getProperty("REF");
				showMap(ref);
			}
		});
		
		button5.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				GeoItem item = FRAData.getInstance().homeButtons.get(4);
				String ref = item.getProperty("REF");
				showMap(ref);
			}
		});
	}
	
	protected void showMap(String ref)
	{		
		MapTools.showMap(ref);
	}

	private void findButtons()
	{
		button1 = (RelativeLayout) findViewById(R.id.button1);
		button2 = (RelativeLayout) findViewById(R.id.button2);
		button3 = (RelativeLayout) findViewById(R.id.button3);
		button4 = (RelativeLayout) findViewById(R.id.button4);
		button5 = (RelativeLayout) findViewById(R.id.button5);
	}
	
	public BringMeToItem(Context context)
	{
		super(context);
	}
	
	public BringMeToItem(Context context, AttributeSet attrs) {
	    super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		
		// The buttons must be found before updateView, which dereferences all five fields.
		findButtons();
		updateView();
	}
}
