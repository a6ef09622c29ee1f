/*
 * Shows a single headline in a list row and takes the text from the TableItem's payload, which
 * must be a String.
 */
package com.calterix.android.fraapp.listitems;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.tableview.TableItem;

public class HeadLineItem extends LinearLayout{
	
	private TableItem tableItem;

	private TextView textHeadline;
	
	public void setTableItem(TableItem ti) {
		tableItem = ti;
		updateView();
		textHeadline.setText((String)tableItem.obj);
	}
	
	private void updateView() {
		textHeadline=(TextView)findViewById(R.id.textHeadline);
	}
	
	public HeadLineItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public HeadLineItem(Context context) {
		super(context);
	}

	/**
	 * Works only after setTableItem, because textHeadline is looked up there.
	 */
	public void setColor(int color) {
		textHeadline.setTextColor(color);
	}
}
