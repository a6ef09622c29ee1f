package com.calterix.android.fraapp.listitems;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.tableview.TableItem;
import com.calterix.android.fraapp.tableview.TableItemProperty;

/**
 * Row that shows the TableItem's Link_Headline text and keeps the item so it can be read back
 * through getTableItem.
 */
public class LinkItem extends RelativeLayout {
	
	private TableItem tableItem;
	private TextView textHeadline;

	public void setTableItem(TableItem tableItem) {
		this.tableItem = tableItem;
		
		// The child lookup runs on every set, so this must follow inflation or textHeadline stays
		// null.
		updateView();
		
		String headline = this.tableItem.getString(TableItemProperty.Link_Headline);
		textHeadline.setText(headline);
	}
	
	public TableItem getTableItem() {
		
		return tableItem;
		
	}
	
	private void updateView() {
		
		textHeadline = (TextView) findViewById(R.id.linkHeadline);
		
	}

	public LinkItem(Context context) {
		super(context);
	}

	public LinkItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
}
