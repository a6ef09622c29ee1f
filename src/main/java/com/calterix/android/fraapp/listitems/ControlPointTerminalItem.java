/*
 * Heading row whose only content is a title. setTableItem looks up the title view and shows
 * tableItem.obj. That object must be a String or null, since it is cast directly and any other
 * type throws ClassCastException.
 */
package com.calterix.android.fraapp.listitems;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.tableview.TableItem;

public class ControlPointTerminalItem extends LinearLayout
{
	private TextView title;
	private TableItem tableItem;

	public ControlPointTerminalItem(Context context)
	{
		super(context);
	}

	public ControlPointTerminalItem(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setTableItem(TableItem tableItem)
	{
		this.tableItem = tableItem;
		updateView();
	}

	private void updateView()
	{

		title = (TextView) findViewById(R.id.textControlPointTerminal);
		title.setText((String) this.tableItem.obj);
	}
}
