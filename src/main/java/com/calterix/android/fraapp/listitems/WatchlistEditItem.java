/*
 * Watchlist header row that shows a localized headline and, depending on the bound item's EditMode
 * flag, either a button group or a single edit button. onFinishInflate resolves the views and
 * wires the finish button, which takes WatchlistFragment's singleton out of edit mode and then
 * calls releaseWatchlistItems. setTableItem must come after inflation, because initView reads the
 * buttons and editButton fields set there.
 */
package com.calterix.android.fraapp.listitems;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.FRAStrings;
import com.calterix.android.fraapp.tableview.TableItem;
import com.calterix.android.fraapp.tableview.TableItemProperty;
import com.calterix.android.fraapp.watchlist.WatchlistFragment;

public class WatchlistEditItem extends RelativeLayout {
	/**
	 * Group made visible only while EditMode is true.
	 */
	RelativeLayout buttons;
	Button finish;
	Button cancel;

	/**
	 * Visible only while EditMode is false, so after initView exactly one of buttons and
	 * editButton is shown.
	 */
	RelativeLayout editButton;
	TextView headline;
	TableItem tableItem;
	
	public WatchlistEditItem(Context context) {
        super(context);
        
    }
	
	public WatchlistEditItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        
    }
	
	@Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        
        headline = (TextView) findViewById(R.id.watchlistHeadline);
        headline.setText(FRAStrings.getLCIDString("WATCHLIST.EDIT.HEADLINE"));
        
        editButton = (RelativeLayout) findViewById(R.id.editButton);
        
        finish = (Button) findViewById(R.id.imageButton2);
        finish.setText(FRAStrings.getLCIDString("EDITBUTTON.FINISH"));
        finish.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Edit mode is turned off before the items are released. Both calls go to the
				// fragment singleton, not to this row's item.
				WatchlistFragment.getInstance().setEditMode(false);
				WatchlistFragment.getInstance().releaseWatchlistItems();
			}
		});
        
        
        
        buttons = (RelativeLayout) findViewById(R.id.buttons);
        editButton = (RelativeLayout) findViewById(R.id.editButton);
    }
	
	public void setTableItem(TableItem tableItem) {
		this.tableItem = tableItem;		
		
		initView ();
	}
	
	private void initView () {
		// A missing EditMode property counts as false, so an item without it shows the edit
		// button.
		boolean editMode = this.tableItem.getBoolean(TableItemProperty.EditMode, false);
		
		if (editMode) {
			
			buttons.setVisibility(View.VISIBLE);
			editButton.setVisibility(View.GONE);
			
		} else {
			
			buttons.setVisibility(View.GONE);
			editButton.setVisibility(View.VISIBLE);
			
		}
	}
	
	public TableItem getTableItem() {
		return tableItem;
	}
	

}
