/*
 * A row that shows the leftItem and rightItem properties of its TableItem in a left and a right
 * text view. setTableItem stores the item, then looks up both views before writing the texts. The
 * public fields expose the item and the views, which stay null until that first call.
 */
package com.calterix.android.fraapp.listitems;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.tableview.TableItem;
import com.calterix.android.fraapp.tableview.TableItemProperty;

public class OneLineItemButton extends RelativeLayout {

	public TableItem tableItem;
	public TextView leftText;
	public TextView rightText;
	
	public OneLineItemButton(Context context) {
		super(context);
	}

	public OneLineItemButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setTableItem(TableItem item) {
		tableItem = item;
		updateView();
	}
	
	private void updateView() {
		leftText = (TextView) findViewById(R.id.textView1);
		rightText = (TextView) findViewById(R.id.textView2);
		
		String leftItem = tableItem.getString(TableItemProperty.leftItem);
		String rightItem = tableItem.getString(TableItemProperty.rightItem);
		
		leftText.setText(leftItem);
		rightText.setText(rightItem);
	}

	public TableItem getTableItem() {
		return tableItem;
	}	
}
