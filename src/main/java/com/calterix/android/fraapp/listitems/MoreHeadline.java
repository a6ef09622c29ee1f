/*
 * A list row that shows one headline string from its TableItem, optionally in a custom colour.
 * setTableItem looks up the title view before writing to it, so it must only be called once the
 * row's layout has been inflated.
 */
package com.calterix.android.fraapp.listitems;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.tableview.TableItem;
import com.calterix.android.fraapp.tableview.TableItemProperty;

public class MoreHeadline extends LinearLayout {

	private TextView textTitle;
	private TableItem tableItem;
	
	public void setTableItem(TableItem item) {
		tableItem = item;
		updateView();
		updateTexts();
	}

	private void updateTexts() {
		// obj must hold a String for this row kind; any other type makes the cast throw
		// ClassCastException.
		textTitle.setText((String) tableItem.obj);
		
		// check if we have to change font color (data must deliver)
		int color = tableItem.getInt(TableItemProperty.Color);
		// A stored colour of 0 counts as "no colour given", so the layout's own text colour is
		// kept.
		if (color != 0)
			textTitle.setTextColor(color);
	}

	private void updateView() {
		textTitle = (TextView) findViewById(R.id.textViewMoreHeadline);
	}

	public MoreHeadline(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public MoreHeadline(Context context) {
		super(context);
	}
}
