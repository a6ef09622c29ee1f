/*
 * Home section header that shows the item's HomeSection_Headline, optionally in the item's Color,
 * along with a more button. When the item carries an obj, tapping more opens it through
 * OpenExecuter; otherwise the button is hidden. Binding runs at inflation and again in
 * setTableItem.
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

public class HomeSectionColoredItem extends RelativeLayout {

	public TableItem tableItem;

	public void setTableItem(TableItem tableItem) {
		this.tableItem = tableItem;
		updateView();
	}

	public HomeSectionColoredItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HomeSectionColoredItem(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		updateView();
	}

	private void updateView() {
		
		if (tableItem != null) {
			TextView headline = ((TextView) findViewById(R.id.text_home_section));
			headline.setText(tableItem
					.getString(TableItemProperty.HomeSection_Headline));
			// A Color of 0 counts as unset and keeps the layout's text color; any other int is
			// applied as the color value.
			if(tableItem.getInt(TableItemProperty.Color) != 0){
				headline.setTextColor(tableItem.getInt(TableItemProperty.Color));
				
			}
		}
		
		//Use this when obj not initialized
		if (tableItem != null) {
			if (tableItem.obj != null) {
				LinearLayout more = (LinearLayout) findViewById(R.id.button_more);
				more.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// Reads tableItem.obj at click time, so the item bound last is the one
						// opened.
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
