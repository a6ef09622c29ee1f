/*
 * A one-line row whose text is the row's obj, which must be a String. Both fields are public, so
 * other code can read the view and the item directly; headline stays null until setTableItem has
 * run.
 */
package com.calterix.android.fraapp.listitems;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.tableview.TableItem;

public class OneLineItem extends RelativeLayout {

	public TextView headline;
	public TableItem tableItem;
	
	public OneLineItem(Context context) {
		super(context);
	}

	public OneLineItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setTableItem(TableItem item) {
		tableItem = item;
		updateView();
	}
	
	private void updateView() {
		headline = (TextView) findViewById(R.id.textView1);
		headline.setText((String) tableItem.obj);
	}
}
