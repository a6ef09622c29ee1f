/*
 * Shows a news entry from a GeoItem: its name, its display timestamp, its long description and a
 * logo, plus an EditController. setTableItem first looks up all child views and registers this row
 * as the controller's callback. It then fills the texts, gives the controller the GeoItem and the
 * EditMode flag, and starts loading the logo.
 */
package com.calterix.android.fraapp.listitems;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.general.ImageLoader;
import com.calterix.android.fraapp.tableview.TableItem;
import com.calterix.android.fraapp.tableview.TableItemProperty;
import com.calterix.android.geoitems.GeoItem;

public class NewsItem extends RelativeLayout implements IEditCallback {

	private ImageView image;
	private ImageView arrow;
	private TextView textLine1;
	private TextView textLine2;
	private TextView textLine3;
	private EditController editController;
	private TableItem tableItem;

	public NewsItem(Context context) {
		super(context);
	}

	public NewsItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTableItem(TableItem item) {
		tableItem = item;
		updateViews();
		updateTexts();
	}

	private void updateTexts() {
		GeoItem item = (GeoItem) tableItem.obj;

		// With no GeoItem the row keeps whatever texts and image it showed before, which a reused
		// row would still display.
		if (item == null)
			return;

		textLine1.setText(item.getProperty("NAME"));
		textLine2.setText(item.getProperty("DISPLAYTS"));
		textLine3.setText(item.getProperty("LONGDESC"));
		String logo = item.getProperty("LOGO");

		ImageLoader imageLoader = new ImageLoader(image);
		editController.setGeoItem(item);
		// EditMode defaults to false, so items built without that property pass false to the
		// controller.
		editController.isRemoveable(tableItem.getBoolean(
				TableItemProperty.EditMode, false));

		// The grey background drawable is looked up by name in this app's package and passed to
		// the loader as the second argument, next to the LOGO value.
		String packName = this.getContext().getPackageName();
		int drawableId = this.getContext().getResources()
				.getIdentifier("background_grey", "drawable", packName);
		imageLoader.loadImage(logo, drawableId);
	}

	private void updateViews() {
		textLine1 = (TextView) findViewById(R.id.textView1);
		textLine2 = (TextView) findViewById(R.id.textView2);
		textLine3 = (TextView) findViewById(R.id.textView3);
		arrow = (ImageView) findViewById(R.id.imageView2);
		editController = (EditController) findViewById(R.id.editController);
		// The callback is set on every bind, before updateTexts configures the controller.
		editController.setCallback(this);
		image = (ImageView) findViewById(R.id.imageView1);

	}

	public TableItem getTableItem() {
		return tableItem;
	}

	/**
	 * Required by IEditCallback; this row does nothing when the editable state changes.
	 */
	@Override
	public void isEditable(boolean editable) {

	}
}
