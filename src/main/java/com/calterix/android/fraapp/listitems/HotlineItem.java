/*
 * A list row that shows a GeoItem's NAME and PHONE properties in two text views. setTableItem
 * stores the item, looks up the child views by id and then fills them, so the layout must already
 * be inflated and contain textView1 and textView2.
 */
package com.calterix.android.fraapp.listitems;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.tableview.TableItem;
import com.calterix.android.geoitems.GeoItem;

public class HotlineItem extends RelativeLayout {
	
	private TableItem tableItem;	
	
	private TextView textHeadline;
	private TextView textSubline;
	
	public TableItem getTableItem() {
		return tableItem;
	}

	public HotlineItem(Context context) {
		super(context);
		
	}

	public HotlineItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTableItem(TableItem tableItem) {
		this.tableItem = tableItem;
		updateViews();
		
		// The item's obj is cast straight to GeoItem; any other type throws ClassCastException.
		GeoItem geoItem = (GeoItem) this.tableItem.obj;
		
		textHeadline.setText(geoItem.getProperty("NAME"));
		textSubline.setText(geoItem.getProperty("PHONE"));
	}
	
	private void updateViews(){
		textHeadline = (TextView) findViewById(R.id.textView1);
		textSubline = (TextView) findViewById(R.id.textView2);
	}

}
