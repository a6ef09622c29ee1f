/*
 * Drawer section header that shows the DrawerSectionHeadline property of its table item, or an
 * empty string when the property is absent.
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
 * Drawer Section Element.
 * 
 */
public class DrawerSectionItem extends RelativeLayout {
	
	public TableItem tableItem;
	
	public void setTableItem(TableItem tableItem){
		
		this.tableItem = tableItem;
		
		updateView();
	}

	/**
	 * Called from onFinishInflate and from setTableItem; with no item set it does not touch the
	 * view.
	 */
	private void updateView() {
		if(tableItem != null){
			
			TextView tv = (TextView)findViewById(R.id.textSection);
			
			tv.setText(
					tableItem.getString(TableItemProperty.DrawerSectionHeadline, ""));
			
		}
	}
	
	public DrawerSectionItem(Context context) {
		super(context);
	}

	public DrawerSectionItem(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	
	protected void onFinishInflate(){
		super.onFinishInflate();
		updateView();
	}

}
