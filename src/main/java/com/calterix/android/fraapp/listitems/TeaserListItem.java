/*
 * Row view that shows a single title for a table item whose obj is a GeoItem. setTableItem stores
 * the item, looks up the label view in the inflated layout, then fills it, so the layout must
 * already contain textView1 when it is called.
 */
package com.calterix.android.fraapp.listitems;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.tableview.TableItem;
import com.calterix.android.geoitems.GeoItem;

public class TeaserListItem extends RelativeLayout {
	
	private TableItem tableItem;
	private TextView labelLine;
	
	public void setTableItem(TableItem ti) {
		tableItem = ti;		
		
		updateView();
		
		setTexts();
	}
	
	/**
	 * Uses the first non-empty value of NAVTITLE, NAME and PAGETITLE. If all three are empty, the
	 * label keeps the text it had before, which shows when the view is bound again to another
	 * item.
	 */
	private void setTexts() {
		GeoItem gi = (GeoItem)tableItem.obj;
		if (!gi.getProperty("NAVTITLE").equals("")) {
			labelLine.setText(gi.getProperty("NAVTITLE"));
		} else if (!gi.getProperty("NAME").equals("")) {
			labelLine.setText(gi.getProperty("NAME"));
		} else if (!gi.getProperty("PAGETITLE").equals("")) {
			labelLine.setText(gi.getProperty("PAGETITLE"));
		}
	}
	
	private void updateView() {
		labelLine = (TextView) findViewById(R.id.textView1);
		
	}
	
	public TeaserListItem(Context context) {
		super(context);
		
		
	}
	
	public TeaserListItem(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		
		
	}
	
	
	/**
	 * Returns the item last passed to setTableItem, or null before the first bind.
	 */
	public TableItem getTableItem() {
		return tableItem;
	}

}
