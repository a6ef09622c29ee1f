/*
 * A text row that shows the TableItem's object directly as its text. setTableItem looks up the
 * text view on each call and casts the object to String, so any other object type throws
 * ClassCastException.
 */
package com.calterix.android.fraapp.listitems;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.tableview.TableItem;

public class SublineItem extends LinearLayout{

	private TableItem tableItem;
	private TextView textSubline;

	public void setTableItem(TableItem tableItem_p){
		tableItem= tableItem_p;
		updateView();
		textSubline.setText((String) tableItem.obj);
	}
	
	private void updateView() {
		textSubline = (TextView) findViewById(R.id.textSubline);
	}
	
	public SublineItem(Context context,AttributeSet attrs){
		super(context,attrs);
	}
	
	public SublineItem(Context context){
		super(context);
	}

}
