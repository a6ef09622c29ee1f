/*
 * A selectable option row with a title and a checkbox image. The child views are looked up once,
 * when inflation finishes. setTableItem then writes the Option_Headline text and picks the active
 * or inactive checkbox icon from the Option_Checked flag.
 */
package com.calterix.android.fraapp.listitems;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.tableview.TableItem;
import com.calterix.android.fraapp.tableview.TableItemProperty;

public class OptionItem extends RelativeLayout {

	private TextView title;
	private ImageView checkBox;
	public TableItem tableItem;
	
	public OptionItem(Context context) {
		super(context);
	}
	
	public OptionItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		// The views are found here rather than in setTableItem, so setTableItem must only be
		// called on an inflated row or title and checkBox are still null.
		updateViewControls();
	}
	
	private void updateViewControls() {
		title = (TextView) findViewById(R.id.checkBoxTitle);
		checkBox = (ImageView) findViewById(R.id.checkBox);
	}
	
	public void setTableItem(TableItem item) {
		tableItem = item;
		updateView();
	}
	
	private void updateView() {
		// A null item leaves the title unchanged but still falls through to the inactive checkbox
		// below.
		if (tableItem != null) {
			title.setText(tableItem.getString(TableItemProperty.Option_Headline, ""));
		}
		
		// Option_Checked defaults to false, so an item without it is drawn unchecked.
		if (tableItem != null && tableItem.getBoolean(TableItemProperty.Option_Checked, false)) {
			checkBox.setImageResource(R.drawable.icon_checkbox_active);
		} else {
			checkBox.setImageResource(R.drawable.icon_checkbox_inactive);
		}
	}

	public TableItem getTableItem() {
		return tableItem;
	}	
}
