package com.calterix.android.fraapp.listitems;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.tableview.TableItem;
import com.calterix.android.fraapp.tableview.TableItemProperty;

/**
 * A class that just shows a headline.
 * 
 */
public class SettingsItem extends RelativeLayout{

	private TextView headline;
	public TableItem tableItem;

	/**
	 * Sets the item and shows its headline.
	 * 
	 * @param tableItem_p
	 *            the {@link TableItem} whose headline is shown.
	 */
	public void setTableItem(TableItem tableItem_p) {
		tableItem = tableItem_p;
		// The lookup must come before setTexts, otherwise headline is still null there.
		updateView();
		setTexts();
	}

	

	
	private void setTexts(){
		// The text comes from the POIItem_Headline property, not from a separate settings key.
		headline.setText(tableItem.getString(TableItemProperty.POIItem_Headline));
	}

	private void updateView() {
		headline = (TextView)findViewById(R.id.textView1);
	}

	public SettingsItem(Context context,AttributeSet attrs){
		super(context,attrs);
	}
	
	public SettingsItem(Context context){
		super(context);
	}
	
	public TableItem getTableItem(){
		return tableItem;
	}
}
