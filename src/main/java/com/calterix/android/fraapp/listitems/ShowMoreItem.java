/*
 * A row whose label is set to the localized SEARCH.SHOW.MORE string each time setTableItem is
 * called. The item itself is kept only so that getTableItem can return it to callers.
 */
package com.calterix.android.fraapp.listitems;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.FRAStrings;
import com.calterix.android.fraapp.tableview.TableItem;

public class ShowMoreItem extends RelativeLayout {

	private TableItem tableItem;
	private TextView textShowMore;

	public ShowMoreItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ShowMoreItem(Context context) {
		super(context);
	}
	
	public void setTableItem(TableItem tableItem_p){
		tableItem = tableItem_p;
		updateViews();
	}
	
	public TableItem getTableItem(){
		return tableItem;
	}

	private void updateViews() {
		textShowMore = (TextView) findViewById(R.id.textView1);
		textShowMore.setText(FRAStrings.getLCIDString("SEARCH.SHOW.MORE"));
	}
	
}
