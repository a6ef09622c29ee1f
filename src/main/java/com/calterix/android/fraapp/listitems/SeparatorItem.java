/*
 * A separator row with no behaviour of its own; it only keeps the TableItem it was given, so
 * callers can read it back through the public field.
 */
package com.calterix.android.fraapp.listitems;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.calterix.android.fraapp.tableview.TableItem;

/**
 * This class is a simple class to draw a separator.
 * 
 */
public class SeparatorItem extends LinearLayout {

	public TableItem tableItem;

	public void setTableItem(TableItem tableItem_p) {
		tableItem = tableItem_p;
	}

	public SeparatorItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SeparatorItem(Context context) {
		super(context);
	}
}
