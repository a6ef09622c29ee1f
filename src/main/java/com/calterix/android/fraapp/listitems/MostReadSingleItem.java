/*
 * Shows one most-read entry as a name and a picture. setTableItem stores the row's item, then
 * looks up the text and image views. It fills the text from the GeoItem's NAME property and starts
 * loading its PICTURENEW image into the image view.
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
import com.calterix.android.geoitems.GeoItem;

public class MostReadSingleItem extends RelativeLayout {

	private TableItem tableItem;
	private TextView textTop;
	private ImageView image;

	public MostReadSingleItem(Context context) {
		super(context);
	}

	public MostReadSingleItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTableItem(TableItem item) {
		tableItem = item;

		updateView();
	}

	private void updateView() {
		textTop = (TextView) findViewById(R.id.textView1);
		image = (ImageView) findViewById(R.id.imageView);

		// obj must be a GeoItem for this row kind; there is no null check here, unlike NewsItem.
		GeoItem geoItem = (GeoItem) tableItem.obj;
		String logo = geoItem.getProperty("PICTURENEW");

		textTop.setText(geoItem.getProperty("NAME"));
		// A new ImageLoader is bound to the image view on each update and given 0 as its second
		// argument.
		ImageLoader imageLoader = new ImageLoader(image);
		imageLoader.loadImage(logo, 0);
	}
}
