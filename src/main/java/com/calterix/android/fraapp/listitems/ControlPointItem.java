/*
 * Row for a control-point GeoItem. It shows the name on the first line and STATUS on the second.
 * The third line holds the location text followed by the LINES property, one entry per line.
 * setTableItem resolves the views before filling them.
 */
package com.calterix.android.fraapp.listitems;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.GeoItemTools;
import com.calterix.android.fraapp.tableview.TableItem;
import com.calterix.android.geoitems.GeoItem;

public class ControlPointItem extends RelativeLayout 
{	
	private TextView firstText;
	private TextView secondText;
	private TextView thirdText;
	private TableItem tableItem;
	
	public ControlPointItem(Context context)
	{
		super(context);
	}
	
	public ControlPointItem(Context context, AttributeSet attrs) {
	    super(context, attrs);
	}
	
	public void setTableItem(TableItem tableItem)
	{
		this.tableItem = tableItem;
		updateView();
		updateTexts();
	}
	
	private void updateTexts() {
		
		// Unlike the other rows here there is no null guard, so tableItem and its obj must both be
		// set.
		GeoItem controlPointItem = (GeoItem) tableItem.obj;
		
		String el = controlPointItem.getProperty("LINES");
		
		firstText.setText(controlPointItem.getProperty("NAME"));
		secondText.setText(controlPointItem.getProperty("STATUS"));
		
		String location = GeoItemTools.getLocationText(controlPointItem);
		
		// LINES must be present, since it is dereferenced directly. For example, location
		// "Terminal 1" and LINES "L1;L2" give "Terminal 1\nL1\nL2".
		String linesText = el.replaceAll(";", "\n");
		
		String fullString = location +"\n"+ linesText;
		
		thirdText.setText(fullString);
	}
	
	private void updateView() {
		
		firstText = (TextView) findViewById(R.id.textView1);	
		secondText = (TextView) findViewById(R.id.textView2);
		thirdText = (TextView) findViewById(R.id.textView3);
	}
	
	public TableItem getTableItem()
	{
		return tableItem;
	}
}
