/*
 * Fills a product row from a GeoItem carried as the TableItem's object. NAME and SUBLINE go into
 * the two text views, and the LOGO URL is loaded into the image through ImageLoader with a grey
 * drawable as the fallback resource.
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

public class ProductItem extends RelativeLayout {

	private ImageView image;
	private TextView headline;
	private TextView subline;
	private TableItem tableItem;

	public ProductItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ProductItem(Context context) {
		super(context);

	}

	public void setTableItem(TableItem tableItem_p) {
		tableItem = tableItem_p;

		// Child views are looked up on every call, since this class does not override
		// onFinishInflate.
		updateViews();

		// The cast throws ClassCastException if the item's object is not a GeoItem.
		GeoItem item = (GeoItem) tableItem.obj;
		headline.setText(item.getProperty("NAME"));
		subline.setText(item.getProperty("SUBLINE"));
		String imageURL = item.getProperty("LOGO");

		ImageLoader imageLoader = new ImageLoader(image);
		String packageName = getContext().getPackageName();
		  
		int drawaebleImgResource = getContext().getResources().getIdentifier(
				  "background_grey", "drawable", packageName);
		imageLoader.loadImage(imageURL, drawaebleImgResource);
	}

	private void updateViews() {
		image = (ImageView) findViewById(R.id.imageView1);
		headline = (TextView) findViewById(R.id.textView1);
		subline = (TextView) findViewById(R.id.textView2);

	}

	public TableItem getTableItem() {
		return tableItem;
	}

}
