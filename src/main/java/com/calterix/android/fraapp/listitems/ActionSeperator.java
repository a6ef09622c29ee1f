/*
 * A LinearLayout row that only holds the TableItem passed to setTableItem, keeping it in a public
 * field so callers can read it back.
 */
package com.calterix.android.fraapp.listitems;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.calterix.android.fraapp.tableview.TableItem;

public class ActionSeperator extends LinearLayout 
{
	public TableItem tableItem;

	public void setTableItem(TableItem item)
	{
		this.tableItem = item;	
	}
	
	public ActionSeperator(Context context) {
		super(context);
	}
	
	public ActionSeperator(Context context, AttributeSet attrs) {
	    super(context, attrs);
	}
}
