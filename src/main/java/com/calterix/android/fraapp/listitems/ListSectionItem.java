package com.calterix.android.fraapp.listitems;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.tableview.TableItem;

/**
 * Section header row whose text is the TableItem's obj, which must be a String; the item is kept
 * for getTableItem.
 */
public class ListSectionItem extends RelativeLayout {
	
	private TableItem tableItem;
	private TextView textHeadline;

	public void setTableItem(TableItem tableItem) {
		this.tableItem = tableItem;
		
		updateView();
		
		// A non-String obj makes the cast throw, and a null obj shows empty text.
		String headline = (String) this.tableItem.obj;
		textHeadline.setText(headline);
	}
	
	public TableItem getTableItem() {
		
		return tableItem;
		
	}
	
	private void updateView() {
		
		textHeadline = (TextView) findViewById(R.id.textView1);
		
	}

	public ListSectionItem(Context context) {
		super(context);
	}

	public ListSectionItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
}
