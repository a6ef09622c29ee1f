/*
 * An option row with only a title and no checkbox. The title view is looked up in onFinishInflate,
 * so it is ready before any setTableItem call. setTableItem then writes the Option_Headline
 * property, defaulting to an empty string, and a null item leaves the title unchanged.
 */
package com.calterix.android.fraapp.listitems;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.tableview.TableItem;
import com.calterix.android.fraapp.tableview.TableItemProperty;

public class OptionItemNoBox extends RelativeLayout {

	private TextView title;
	public TableItem tableItem;
	
	public OptionItemNoBox(Context context) {
		super(context);
	}
	
	public OptionItemNoBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		updateViewControls();
	}
	
	private void updateViewControls() {
		title = (TextView) findViewById(R.id.checkBoxTitle);
	}
	
	public void setTableItem(TableItem item) {
		tableItem = item;
		updateView();
	}
	
	private void updateView() {
		if (tableItem != null) {
			title.setText(tableItem.getString(TableItemProperty.Option_Headline, ""));
		}		
	}

	public TableItem getTableItem() {
		return tableItem;
	}	
}
