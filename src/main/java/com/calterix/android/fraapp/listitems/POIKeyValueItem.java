/*
 * A key/value row. setTableItem looks up the key and value text views, then writes the
 * KeyValue_Key and KeyValue_Value properties into them. The views are looked up on each call, so
 * the layout must be inflated first; the public tableItem field lets other code read the bound
 * item.
 */
package com.calterix.android.fraapp.listitems;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.tableview.TableItem;
import com.calterix.android.fraapp.tableview.TableItemProperty;

public class POIKeyValueItem extends RelativeLayout {

	public TableItem tableItem;
	private TextView keyText;
	private TextView valueText;
	private Activity activity;

	public POIKeyValueItem(Context context) {
		super(context);
	}

	public POIKeyValueItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTableItem(TableItem item) {
		tableItem = item;
		updateView();
		
		String key = tableItem.getString(TableItemProperty.KeyValue_Key);
		String value = tableItem.getString(TableItemProperty.KeyValue_Value);

		keyText.setText(key);
		valueText.setText(value);
	}

	private void updateView() {
		keyText = (TextView) findViewById(R.id.keyText);
		valueText = (TextView) findViewById(R.id.valueText);
	}
}
