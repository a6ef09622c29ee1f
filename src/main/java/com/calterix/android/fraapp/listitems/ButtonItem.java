/*
 * Row that shows one text label taken from its TableItem's ButtonHeadline property. The label is
 * refreshed both in setTableItem and in onFinishInflate; the inflate-time call returns early while
 * no item is set yet.
 */
package com.calterix.android.fraapp.listitems;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.tableview.TableItem;
import com.calterix.android.fraapp.tableview.TableItemProperty;

public class ButtonItem extends RelativeLayout
{
	public TableItem tableItem;
	private TextView buttonTitle;
	
	public ButtonItem(Context context)
	{
		super(context);
	}
	
	public ButtonItem(Context context, AttributeSet attrs) {
	    super(context, attrs);
	}
	
	public void setTableItem(TableItem tableItem)
	{
		this.tableItem = tableItem;
		updateView();
	}
	
	private void updateView() {
		
		if (tableItem == null)
			return;
		
		buttonTitle = (TextView) findViewById(R.id.textButton);		
		// A missing headline falls back to "", which clears any text the view held.
		String title = tableItem.getString(TableItemProperty.ButtonHeadline,"");
		buttonTitle.setText(title);
	}
	

	@Override
	protected void onFinishInflate() 
	{
		super.onFinishInflate();
		
		updateView();
	}
}
