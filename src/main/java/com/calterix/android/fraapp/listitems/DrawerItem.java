/*
 * Drawer entry row: setTableItem keeps the item and shows its drawer-item headline. getTableItem
 * hands the item back, for example to find what the row stands for after a tap.
 */
package com.calterix.android.fraapp.listitems;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.tableview.TableItem;
import com.calterix.android.fraapp.tableview.TableItemProperty;

/**
 * Drawer entry; obj is the menu GeoItem or a command id string.
 */
public class DrawerItem extends RelativeLayout {

	public TableItem tableItem;

	public DrawerItem(Context context) {
		super(context);
	}

	public DrawerItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTableItem(TableItem tableItem) {
		this.tableItem = tableItem;

		// Needs a TextView with id text1 in the inflated layout; a missing headline shows as empty
		// text.
		TextView tv = (TextView) findViewById(R.id.text1);
		tv.setText(tableItem.getString(TableItemProperty.DrawerItemHeadline, ""));
	}

	public TableItem getTableItem() {
		return tableItem;
	}
}
