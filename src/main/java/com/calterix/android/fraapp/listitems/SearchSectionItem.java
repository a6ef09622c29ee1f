/*
 * Section header row: setTableItem stores the item, looks up the headline view and writes into it
 * the text stored under SearchSectionHeadline.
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
 * This class gives a simple GUI to set the headline of a section.
 * 
 */
public class SearchSectionItem extends RelativeLayout {

	private TextView headline;

	public TableItem tableItem;

	public void setTableItem(TableItem tableItem_p) {

		tableItem = tableItem_p;

		// The lookup happens on every call instead of once after inflation, so it must come before
		// the text is set, or headline would still be null.
		updateViews();

		String headlineText = tableItem.getString(TableItemProperty.SearchSectionHeadline);
		headline.setText(headlineText);
	}

	private void updateViews() {
		headline = (TextView) findViewById(R.id.textView1);
	}

	public SearchSectionItem(Context context, AttributeSet atrribite) {
		super(context, atrribite);
	}

	public SearchSectionItem(Context context) {
		super(context);

	}
}
