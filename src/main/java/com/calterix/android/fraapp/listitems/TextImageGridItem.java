/*
 * Grid cell that shows a headline, a label and an image for a table item, with all filling and
 * layout done by ImageGridTools.applyLayout. setTableItem first resolves the three child views
 * again, then passes them with the item to that helper.
 */
package com.calterix.android.fraapp.listitems;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.tableview.TableItem;

public class TextImageGridItem extends RelativeLayout {
	
	private TableItem tableItem;
	private TextView labelLine;
	private ImageView image;
	private TextView headLine;
	
	public void setTableItem(TableItem ti) {
		tableItem = ti;		
		
		updateView();
		
		// textView1 serves as the headline and textView2 as the label, as resolved in updateView;
		// the helper takes the image first, then the headline, then the label.
		ImageGridTools.applyLayout(tableItem, image, headLine, labelLine);
	}
	
	private void updateView() {
		headLine = (TextView) findViewById(R.id.textView1);
		labelLine = (TextView) findViewById(R.id.textView2);
		image = (ImageView) findViewById(R.id.imageView1);
	}
	
	public TextImageGridItem(Context context) {
		super(context);
	}
	
	public TextImageGridItem(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}
}
