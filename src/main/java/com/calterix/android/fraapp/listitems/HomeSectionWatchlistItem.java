/*
 * Watchlist section header: it shows the item's HomeSection_Headline and a more button that opens
 * the item's obj through OpenExecuter, or hides that button when there is no obj. Binding runs at
 * inflation, when tableItem is still null and nothing changes, and again in setTableItem.
 */
package com.calterix.android.fraapp.listitems;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.general.OpenExecuter;
import com.calterix.android.fraapp.tableview.TableItem;
import com.calterix.android.fraapp.tableview.TableItemProperty;

public class HomeSectionWatchlistItem extends RelativeLayout {

	public TableItem tableItem;

	public void setTableItem(TableItem tableItem) {
		this.tableItem = tableItem;
		updateView();
	}

	public HomeSectionWatchlistItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HomeSectionWatchlistItem(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		updateView();
	}

	private void updateView() {
		if (tableItem != null) {
			((TextView) findViewById(R.id.text_home_section))
					.setText(tableItem
							.getString(TableItemProperty.HomeSection_Headline));
		}
		
		//Use this when obj not initialized
		
		if (tableItem != null) {
			//pressing the arrow in the upper right corner of the whatchlist
			if (tableItem.obj != null) {
				LinearLayout more = (LinearLayout) findViewById(R.id.button_more);
				more.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						// tableItem is read when the click happens, so the button opens whatever
						// item is bound at that moment, not the one present when the listener was
						// set.
						OpenExecuter.execute(tableItem.obj, false);
					}
				});
			} else {
				((LinearLayout) findViewById(R.id.button_more))
						.setVisibility(GONE);
			}
		}
		
		
			
	}

}
