/*
 * A two-column text row. setTableItem looks up both text views and writes the leftItem and
 * rightItem properties into them. It then aligns the right-hand text according to the alignment
 * property.
 */
package com.calterix.android.fraapp.listitems;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.tableview.TableItem;
import com.calterix.android.fraapp.tableview.TableItemProperty;

public class OnlyTextItem extends RelativeLayout {

	private TextView left;
	private TextView right;
	private TableItem tableItem;

	public OnlyTextItem(Context context) {
		super(context);
	}

	public OnlyTextItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTableItem(TableItem item) {
		tableItem = item;
		updateView();

		left.setText(tableItem.getString(TableItemProperty.leftItem));
		right.setText(tableItem.getString(TableItemProperty.rightItem));
		// alignment defaults to an empty string, so equals never runs on null. Only the exact
		// values LEFT and RIGHT change the gravity, both centred vertically. Any other value, for
		// example "left" in lower case, leaves the right view's gravity as the layout or an
		// earlier binding set it.
		if (tableItem.getString(TableItemProperty.alignment, "").equals("LEFT"))
			right.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		else if (tableItem.getString(TableItemProperty.alignment, "")
				.equals("RIGHT"))
			right.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
	}

	private void updateView() {
		left = (TextView) findViewById(R.id.textView1);
		right = (TextView) findViewById(R.id.textView2);
	}

}
