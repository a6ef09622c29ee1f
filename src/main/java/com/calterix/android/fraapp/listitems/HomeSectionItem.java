/*
 * Plain home section header: it shows the item's HomeSection_Headline and hides the more button
 * when the item has no obj. It attaches no click handler, and binding runs both at inflation and
 * in setTableItem.
 */
package com.calterix.android.fraapp.listitems;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.tableview.TableItem;
import com.calterix.android.fraapp.tableview.TableItemProperty;

public class HomeSectionItem extends RelativeLayout {

	public TableItem tableItem;

	public void setTableItem(TableItem tableItem) {
		this.tableItem = tableItem;
		updateView();
	}

	public HomeSectionItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HomeSectionItem(Context context) {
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
		if (tableItem != null) {
			// When an obj is present, the button's visibility is left as it is.
			if (tableItem.obj == null) {
				findViewById(R.id.button_more).setVisibility(GONE);
			}
		}
	}

}
