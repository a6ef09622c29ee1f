/*
 * A search-box row whose hint text is localized once, when inflation finishes; setTableItem only
 * records the item and changes nothing on screen.
 */
package com.calterix.android.fraapp.listitems;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.FRAStrings;
import com.calterix.android.fraapp.tableview.TableItem;

public class SearchFieldItem extends RelativeLayout {

	public TableItem tableItem;
	private TextView textSearch;

	
	public void setTableItem(TableItem tableItem_p){
		tableItem = tableItem_p;
	}
	
	private void updateView(){
		textSearch = (TextView) findViewById(R.id.editTextSearch);
		textSearch.setHint(FRAStrings.getLCIDString("SEARCH.HINT"));
	}
	
	public SearchFieldItem(Context context,AttributeSet attrs){
		super(context,attrs);
	}
	
	public SearchFieldItem(Context context){
		super(context);
	}
	
	/**
	 * The search field is a child from the layout, so it can be found only after inflation has
	 * finished.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		updateView();
	}
}
