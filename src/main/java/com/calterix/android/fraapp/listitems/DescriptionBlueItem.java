/*
 * Row view that shows a table item's object, cast to String, in a single text view.
 */
package com.calterix.android.fraapp.listitems;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.tableview.TableItem;

public class DescriptionBlueItem extends RelativeLayout {
	
	private TextView headline;
	private TableItem tableItem;

	public DescriptionBlueItem(Context context) {
		super(context);
	}
	
	public DescriptionBlueItem(Context context, AttributeSet attrs){
		super(context, attrs);
	}

	public void setTableItem(TableItem tableItem) {
		this.tableItem = tableItem;
		updateViews();
	}
	
	private void updateViews(){
		
		headline = (TextView)findViewById(R.id.textView1);
		// With a null item or null object the text is left as it was, so a reused row keeps what
		// it showed before; a non-String object throws ClassCastException.
		if(tableItem != null && tableItem.obj != null){
			headline.setText((String)tableItem.obj);
		}
		
	}
	

}
