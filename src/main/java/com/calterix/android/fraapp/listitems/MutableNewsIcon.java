/*
 * A list row that shows the DescriptionText property of its TableItem in a single text view.
 * setTableItem looks up the view first and then writes the text. getTableItem returns the stored
 * item.
 */
package com.calterix.android.fraapp.listitems;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.tableview.TableItem;
import com.calterix.android.fraapp.tableview.TableItemProperty;

public class MutableNewsIcon extends RelativeLayout {

	private TableItem tableItem;
	private TextView tv1;

	public MutableNewsIcon(Context context) {
		super(context);
	}

	public MutableNewsIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTableItem(TableItem item) {
		tableItem = item;
		updateView();
		setTexts();
	}

	private void setTexts() {
		// Depends on updateView having run first, since tv1 is only assigned there.
		tv1.setText(tableItem.getString(TableItemProperty.DescriptionText));
	}

	private void updateView() {
		tv1 = (TextView) findViewById(R.id.textView1);
	}

	public TableItem getTableItem() {
		return tableItem;
	}
}
