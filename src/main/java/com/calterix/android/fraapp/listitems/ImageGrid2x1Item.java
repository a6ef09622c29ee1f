/*
 * A two-image grid tile whose TableItem obj holds a list. onFinishInflate resolves both images and
 * labels once, and updateView passes them, in matching order, to ImageGridTools for layout and
 * wires each image's click to execute with its index. setTableItem calls updateView directly, so
 * it relies on onFinishInflate having already filled the view fields.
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
import com.calterix.android.fraapp.tableview.TableItemProperty;

import java.util.ArrayList;

public class ImageGrid2x1Item extends RelativeLayout {
	private ImageView image1;
	private ImageView image2;

	private TextView tv1;
	private TextView tv2;

	/**
	 * Public and read by the click listeners at click time, so replacing it changes what a later
	 * click acts on.
	 */
	public TableItem tableItem;

	public void setTableItem(TableItem tb) {
		tableItem = tb;
		updateView();
	}

	public ImageGrid2x1Item(Context context) {
		super(context);
	}

	public ImageGrid2x1Item(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		findUIElements();
		// At this point an item is normally not yet set, so updateView returns at its first check.
		updateView();
	}

	private void findUIElements() {
		image1 = (ImageView) findViewById(R.id.image1);
		image2 = (ImageView) findViewById(R.id.image2);

		tv1 = (TextView) findViewById(R.id.label1);
		tv2 = (TextView) findViewById(R.id.label2);
	}

	private void updateView() {
		// A null item or a null obj is a no-op, which makes the call from onFinishInflate
		// harmless.
		if (tableItem == null) {
			return;
		}

		if (tableItem.obj == null) {
			return;
		}

		// obj must be an ArrayList, or this cast throws ClassCastException.
		ArrayList<?> homeItems = (ArrayList<?>) tableItem.obj;

		// The views are listed so that position 0 is image1 and label1 and position 1 is image2
		// and label2, matching the indices passed to execute below.
		ArrayList<ImageView> images = new ArrayList<ImageView>();
		images.add(image1);
		images.add(image2);

		ArrayList<TextView> labels = new ArrayList<TextView>();
		labels.add(tv1);
		labels.add(tv2);
		
		// LogoImage defaults to false, so applySquareLayout is used only when the item sets it to
		// true; otherwise applyLayout is used.
		if(tableItem.getBoolean(TableItemProperty.LogoImage, false))	{
			ImageGridTools.applySquareLayout(tableItem, images, labels);
		}else{
			ImageGridTools.applyLayout(tableItem, images, labels);
		}	
		

		// Listeners are replaced on each update; image1 passes index 0 and image2 passes index 1.
		image1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				ImageGridTools.execute(tableItem, 0);
			}
		});

		image2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				ImageGridTools.execute(tableItem, 1);
			}
		});
	}
}
