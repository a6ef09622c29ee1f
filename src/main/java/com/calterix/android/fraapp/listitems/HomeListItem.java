/*
 * Home list row that shows a GeoItem's NAME and, when it has a LIST_ICON address, loads that
 * picture into an image view. setTableItem looks up the two views before filling them. The image
 * is made visible before loading and again in either loader callback.
 */
package com.calterix.android.fraapp.listitems;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.ILoadPictureCallback;
import com.calterix.android.fraapp.general.ImageLoader;
import com.calterix.android.fraapp.tableview.TableItem;
import com.calterix.android.geoitems.GeoItem;
import com.koushikdutta.async.future.FutureCallback;

public class HomeListItem extends RelativeLayout implements
		ILoadPictureCallback, FutureCallback<ImageView> {

	public TableItem tableItem;
	private TextView labelLine;
	private ImageView image;

	public TableItem getTableItem() {
		return tableItem;
		
	}

	public void setTableItem(TableItem tableItem) {
		this.tableItem = tableItem;
		// Must precede setTexts, which uses the views found here; no lookup happens at inflation.
		updateView();
		setTexts();
	}

	private void setTexts() {
		GeoItem item = (GeoItem) tableItem.obj;
		labelLine.setText(item.getProperty("NAME"));
		String picUrl = item.getProperty("LIST_ICON");
		// Without an icon address, the image keeps whatever visibility the layout gave it.
		if (picUrl == null || picUrl.length() <= 0) {
			return;
		}
		
		image.setVisibility(View.VISIBLE);
		ImageLoader loader = new ImageLoader(image);
		loader.loadImage(picUrl, this, 0);
	}

	private void updateView() {
		labelLine = (TextView) findViewById(R.id.textView1);
		image = (ImageView) findViewById(R.id.image);
	}

	public HomeListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HomeListItem(Context context) {
		super(context);
	}


	@Override
	public void onLoadFinished(ImageView imageView) {
		image.setVisibility(View.VISIBLE);
	}

	/**
	 * The ILoadPictureCallback and FutureCallback paths end the same way, so the image is shown
	 * whichever one the loader reports through, even when onCompleted carries an exception.
	 */
	@Override
	public void onCompleted(Exception arg0, ImageView arg1) {
		image.setVisibility(View.VISIBLE);
	}
}
