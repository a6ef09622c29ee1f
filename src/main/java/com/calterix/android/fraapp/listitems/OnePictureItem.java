/*
 * A row that only stores and returns its TableItem. setTableItem touches no child views, so
 * whatever the inflated layout shows stays unchanged.
 */
package com.calterix.android.fraapp.listitems;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.calterix.android.fraapp.tableview.TableItem;

public class OnePictureItem extends RelativeLayout {

	private TableItem tableItem;

	public OnePictureItem(Context context) {
		super(context);
	}

	public OnePictureItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTableItem(TableItem item) {
		tableItem = item;
	}

	public TableItem getTableItem() {
		return tableItem;
	}
}
