/*
 * Separator row of the drawer. It only keeps its TableItem, so the list row stays linked to its
 * item.
 */
package com.calterix.android.fraapp.listitems;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.calterix.android.fraapp.tableview.TableItem;

/**
 * Drawer separator line; it shows nothing of its item.
 */
public class DrawerSeperatorItem extends LinearLayout {

	public TableItem tableItem;

	public DrawerSeperatorItem(Context context) {
		super(context);
	}

	public DrawerSeperatorItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Nothing is drawn from the item.
	 */
	public void setTableItem(TableItem tableItem) {
		this.tableItem = tableItem;
	}
}
