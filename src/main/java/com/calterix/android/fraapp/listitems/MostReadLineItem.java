/*
 * Shows three most-read entries in one row. setTableItem looks up the three ButtonMostRead
 * children. It then takes the first three GeoItems from the row's list, wraps each in a new
 * MostReadItem TableItem, and hands that wrapper and the GeoItem itself to the matching button.
 */
package com.calterix.android.fraapp.listitems;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.tableview.TableItem;
import com.calterix.android.fraapp.tableview.TableItemKind;
import com.calterix.android.geoitems.GeoItem;

import java.util.ArrayList;

public class MostReadLineItem extends RelativeLayout {

	private TableItem tableItem;
	/**
	 * Looked up again on every setTableItem call, so these stay null until the first call.
	 */
	ButtonMostRead button1, button2, button3;

	public MostReadLineItem(Context context) {
		super(context);
	}

	public MostReadLineItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@SuppressWarnings("unchecked")
	public void setTableItem(TableItem item) {
		tableItem = item;

		button1 = (ButtonMostRead) findViewById(R.id.button1);
		button2 = (ButtonMostRead) findViewById(R.id.button2);
		button3 = (ButtonMostRead) findViewById(R.id.button3);
		
		// obj must be a list holding at least three GeoItems; fewer throws
		// IndexOutOfBoundsException, and entries after index 2 are ignored.
		ArrayList<GeoItem> buttonItems = (ArrayList<GeoItem>) item.obj;
		
		GeoItem geoItem1 = buttonItems.get(0);
		button1.setTableItem(new TableItem(TableItemKind.MostReadItem, geoItem1));
		button1.showWithGeoItem(geoItem1);
		
		GeoItem geoItem2 = buttonItems.get(1);
		button2.setTableItem(new TableItem(TableItemKind.MostReadItem, geoItem2));
		button2.showWithGeoItem(geoItem2);
		
		GeoItem geoItem3 = buttonItems.get(2);
		button3.setTableItem(new TableItem(TableItemKind.MostReadItem, geoItem3));
		button3.showWithGeoItem(geoItem3);

		updateView();
	}

	private void updateView() {
	}
}
