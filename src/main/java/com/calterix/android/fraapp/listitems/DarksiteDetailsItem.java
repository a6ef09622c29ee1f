/*
 * Row view that, once a table item is set, looks up its three text views by id and writes fixed
 * strings into them. The item's object is cast to DarksiteEvent, so setting any other object type
 * fails with a ClassCastException before any text is written.
 */
package com.calterix.android.fraapp.listitems;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.darksite.DarksiteEvent;
import com.calterix.android.fraapp.tableview.TableItem;

public class DarksiteDetailsItem extends LinearLayout {

	/**
	 * Item last passed to setTableItem; read only during updateView.
	 */
	private TableItem tableItem;

	public DarksiteDetailsItem(Context context) {
		super(context);
	}
	
	public DarksiteDetailsItem(Context context, AttributeSet attrs){
		super(context, attrs);
	}

	/**
	 * Must be called after the layout with headline, subline1 and subline2 is inflated into this
	 * view, because updateView uses the findViewById results without null checks.
	 */
	public void setTableItem(TableItem tableItem) {
		this.tableItem  = tableItem;
		updateView();
	}

	private void updateView() {

		TextView headline = (TextView)findViewById(R.id.headline);
		TextView subline1 = (TextView)findViewById(R.id.subline1);
		TextView subline2 = (TextView)findViewById(R.id.subline2);
		
		// Throws ClassCastException if obj is not a DarksiteEvent, and NullPointerException if no
		// item was given.
		DarksiteEvent evt = (DarksiteEvent)tableItem.obj;
		headline.setText("tessssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssst");
		subline1.setText("tessssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssst tessssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssst tessssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssst");
		subline2.setText("tessssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssst tessssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssst tessssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssst");
		
	}
	
}
