/*
 * Row view showing one DarksiteEvent: its headline on the first line and its plain body on the
 * second, with carriage returns turned into newlines.
 */
package com.calterix.android.fraapp.listitems;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.darksite.DarksiteEvent;
import com.calterix.android.fraapp.general.LinkEnabledTextView;
import com.calterix.android.fraapp.tableview.TableItem;

public class DarksiteItem extends LinearLayout {

	private TableItem tableItem;

	private TextView headline;
	private TextView subline;
	private TextView description;
	
	public DarksiteItem(Context context) {
		super(context);
	}
	
	public DarksiteItem(Context context, AttributeSet attrs){
		super(context, attrs);
	}

	public void setTableItem(TableItem tableItem) {
		this.tableItem  = tableItem;
		updateView();
	}
	
	public TableItem getTableItem(){
		return tableItem;
	}

	private void updateView() {

		headline = (TextView)findViewById(R.id.textLine1);
		// The view with id textLine2 must be a LinkEnabledTextView, otherwise the cast throws;
		// after that it is used only through the TextView API.
		subline = (LinkEnabledTextView)findViewById(R.id.textLine2);
		
		DarksiteEvent e = (DarksiteEvent) tableItem.obj;
		headline.setText(e.headline);
		// Each "\r" is replaced on its own, so "a\r\nb" becomes "a\n\nb" with an empty line
		// between the parts.
		subline.setText(e.plainBody.replace("\r", "\n"));
		
	}
	
}
