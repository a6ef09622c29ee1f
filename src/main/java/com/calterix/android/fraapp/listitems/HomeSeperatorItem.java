/*
 * A LinearLayout list row that only keeps a public reference to its TableItem; setTableItem stores
 * it and changes no child view.
 */
package com.calterix.android.fraapp.listitems;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.calterix.android.fraapp.tableview.TableItem;

public class HomeSeperatorItem extends LinearLayout {

	public TableItem tableItem;
	
	public void setTableItem(TableItem tb) {
		tableItem = tb;
	}
	
	public HomeSeperatorItem(Context context) {
		super(context);
	}

	public HomeSeperatorItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}	
}
