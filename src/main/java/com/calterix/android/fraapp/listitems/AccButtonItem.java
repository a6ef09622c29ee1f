/*
 * Holds the TableItem shown by a RelativeLayout list row and hands it back through getTableItem;
 * setTableItem also triggers updateViews.
 */
package com.calterix.android.fraapp.listitems;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.calterix.android.fraapp.tableview.TableItem;

public class AccButtonItem extends RelativeLayout {

	private TableItem tableItem;
	
	public AccButtonItem(Context context) {
		super(context);

	}

	public AccButtonItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Replaces any earlier item; getTableItem returns whatever was passed last, including null.
	 */
	public void setTableItem(TableItem item)
	{
		this.tableItem = item;
		
		updateViews();
	}

	private void updateViews() {

	}
	
	public TableItem getTableItem()
	{
		return this.tableItem;
	}

}
