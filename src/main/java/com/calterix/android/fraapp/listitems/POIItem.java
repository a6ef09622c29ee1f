/*
 * Shows a point of interest from a GeoItem: a localised name, a location line, a logo image and an
 * EditController. setTableItem first looks up the child views and registers this row as the
 * controller's callback. It then fills the texts, hands the GeoItem and the EditMode flag to the
 * controller, and starts loading the logo.
 */
package com.calterix.android.fraapp.listitems;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.FRAStrings;
import com.calterix.android.fraapp.data.GeoItemTools;
import com.calterix.android.fraapp.data.OpeningHours;
import com.calterix.android.fraapp.general.ImageLoader;
import com.calterix.android.fraapp.tableview.TableItem;
import com.calterix.android.fraapp.tableview.TableItemProperty;
import com.calterix.android.geoitems.GeoItem;

public class POIItem extends RelativeLayout implements IEditCallback {

	private TextView labelLine1;
	private TextView labelLine2;
	private TableItem tableItem;
	private ImageView arrow;
	private ImageView image;
	private EditController editController;

	public POIItem(Context context) {
		super(context);
	}

	public POIItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTableItem(TableItem item) {
		tableItem = item;
		updateViews();
		setTexts();
	}

	private void setTexts() {
		// A missing item or GeoItem leaves every view with its previous contents.
		if (tableItem == null || tableItem.obj == null)
			return;
		GeoItem item = (GeoItem) tableItem.obj;
		// NAME goes through FRAStrings.getLCIDString before it is shown, while the second line is
		// built by GeoItemTools from the whole item rather than from a single property.
		labelLine1.setText(FRAStrings.getLCIDString(item.getProperty("NAME")));
		labelLine2.setText(GeoItemTools.getLocationText(item));
		String logo = item.getProperty("LOGO");

		ImageLoader imageLoader = new ImageLoader(image);
		OpeningHours openings = new OpeningHours(item.getProperty("OPENINGHOURS"));
		openings.isOpened();

		editController.setGeoItem(item);
		// EditMode defaults to false when the item does not carry it.
		editController.isRemoveable(tableItem.getBoolean(
				TableItemProperty.EditMode, false));

		// The logo load starts last, after the controller is configured, with 0 as the loader's
		// second argument.
		imageLoader.loadImage(logo, 0);
	}

	private void updateViews() {
		labelLine1 = (TextView) findViewById(R.id.textView1);
		labelLine2 = (TextView) findViewById(R.id.textView2);
		editController = (EditController) findViewById(R.id.editController);
		editController.setCallback(this);
		arrow = (ImageView) findViewById(R.id.imageView2);
		image = (ImageView) findViewById(R.id.imageView);

	}

	public TableItem getTableItem() {
		return tableItem;
	}

	/**
	 * Required by IEditCallback; this row ignores changes of the editable state.
	 */
	@Override
	public void isEditable(boolean editable) {

	}

}
