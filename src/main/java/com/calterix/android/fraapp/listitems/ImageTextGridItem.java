package com.calterix.android.fraapp.listitems;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.tableview.TableItem;

/**
 * Shows one headline, description and picture taken from the first GeoItem of its TableItem,
 * filled in by ImageGridTools.
 */
public class ImageTextGridItem extends RelativeLayout {

	private TextView headLine;
	private TextView labelLine;
	private ImageView image;
	private TableItem tableItem;

	/**
	 * Children are looked up first because ImageGridTools writes into them. obj must be a non-null
	 * GeoItem list, since the tools cast it and call isEmpty on it.
	 */
	public void setTableItem(TableItem tableItem) {
		this.tableItem = tableItem;
		updateView();
		ImageGridTools.applyLayout(this.tableItem, image, headLine, labelLine);
	}

	public ImageTextGridItem(Context context) {
		super(context);
	}

	public ImageTextGridItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void updateView() {
		
		headLine = (TextView) findViewById(R.id.textView1);
		labelLine = (TextView) findViewById(R.id.textView2);
		image = (ImageView) findViewById(R.id.imageView1);
		
	}

}
