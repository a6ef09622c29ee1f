/*
 * Row with a headline and a copy text, both read from the table item's Dialog_Headline and
 * Dialog_Copy properties after the two text views are looked up.
 */
package com.calterix.android.fraapp.listitems;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.tableview.TableItem;
import com.calterix.android.fraapp.tableview.TableItemProperty;

/**
 * This Item contains a Headline and a text line.
 *
 */
public class DialogItem extends RelativeLayout {

	private TableItem tableItem;

	// Headline
	private TextView tv1;

	// Text
	private TextView tv2;


	public DialogItem(Context context) {
		super(context);
	}
	
	public DialogItem(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	

	/**
	 * The views must already be inflated and the item non-null, since setTexts uses both without
	 * checks.
	 */
	public void setTableItem(TableItem item) {
		this.tableItem  = item;
		
		updateView();
		setTexts();
	}
	
	
	private void setTexts() {
		// Uses the one-argument getString, so what appears for a missing property is whatever
		// TableItem returns in that case.
		tv1.setText(tableItem.getString(TableItemProperty.Dialog_Headline));
		tv2.setText(tableItem.getString(TableItemProperty.Dialog_Copy));
	}


	private void updateView() {
		tv1 = (TextView)findViewById(R.id.textView1);
		tv2 = (TextView)findViewById(R.id.textView2);
	}

	public TableItem getTableItem(){
		return tableItem;
	}
	
}
