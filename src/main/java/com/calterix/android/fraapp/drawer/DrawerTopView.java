/*
 * Row at the head of the drawer list: setTableItem keeps the item and shows its drawer-top
 * headline in the text1 view.
 */
package com.calterix.android.fraapp.drawer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.tableview.TableItem;
import com.calterix.android.fraapp.tableview.TableItemProperty;

/**
 * Head of the drawer list, showing its headline.
 */
public class DrawerTopView extends RelativeLayout {

	public TableItem tableItem;

	public DrawerTopView(Context context) {
		super(context);
	}

	public DrawerTopView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTableItem(TableItem tableItem) {
		this.tableItem = tableItem;

		// The layout must already hold a TextView with id text1; an item without a headline shows
		// an empty text.
		TextView tv = (TextView) findViewById(R.id.text1);
		tv.setText(tableItem.getString(TableItemProperty.DrawerTopHeadline, ""));
	}
}
