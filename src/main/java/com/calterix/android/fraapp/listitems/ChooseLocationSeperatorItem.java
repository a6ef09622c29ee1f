/*
 * A LinearLayout separator row that stores its TableItem. updateView only looks up the headline
 * view and sets no text, so the header shows whatever the layout supplies.
 */
package com.calterix.android.fraapp.listitems;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.tableview.TableItem;

public class ChooseLocationSeperatorItem extends LinearLayout 
{
	private TableItem tableItem;

	public ChooseLocationSeperatorItem(Context context) 
	{
		super(context);
	}
	
	public ChooseLocationSeperatorItem(Context context, AttributeSet attrs) {
	    super(context, attrs);
	}
	
	public void setTableItem(TableItem tableItem)
	{
		this.tableItem = tableItem;
		updateView();
	}
	
	private void updateView() 
	{
		TextView textViewHeader = (TextView) findViewById(R.id.headline);
	}
}
