/*
 * A single-image grid tile. setTableItem stores the item, resolves the label and image views,
 * attaches a click listener to the image, and then hands the item and both views to
 * ImageGridTools.applyLayout. The lookup runs on every call, so setTableItem needs an inflated
 * layout.
 */
package com.calterix.android.fraapp.listitems;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.tableview.TableItem;

public class ImageGrid1x1Item extends RelativeLayout {

	private ImageView image;	
	private TextView labelLine; 
	
	private TableItem tableItem;
	
	/**
	 * The item is stored before updateView so the click listener and applyLayout both see it.
	 */
	public void setTableItem(TableItem tb) {
		tableItem = tb;
		updateView();
		
		ImageGridTools.applyLayout(tableItem, image, labelLine);
	}

	public ImageGrid1x1Item(Context context) {
		super(context);
	}

	public ImageGrid1x1Item(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	private void updateView() {
		labelLine = (TextView) findViewById(R.id.textView1);
		image = (ImageView) findViewById(R.id.imageView1);
		// The listener reads the tableItem field when clicked, so it always acts on the most
		// recently set item, passing index 0 to ImageGridTools.execute.
		image.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				ImageGridTools.execute(tableItem, 0);
			}
		});
	}

}
