/*
 * Shows a headline and a row of three tappable image frames, each filled from one GeoItem in the
 * TableItem's list. Child views are looked up in onFinishInflate, so setTableItem has to come
 * after inflation. updateView then sets the names and images and installs click listeners. Each
 * listener passes the tapped GeoItem to the Delegate taken from the TableItem.
 */
package com.calterix.android.fraapp.listitems;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.general.ImageLoader;
import com.calterix.android.fraapp.tableview.TableItem;
import com.calterix.android.fraapp.tableview.TableItemProperty;
import com.calterix.android.geoitems.GeoItem;

import java.util.ArrayList;

public class ImageGrid3x1Item extends RelativeLayout {
	
	private ImageView image1,image2,image3;
	private TextView tv1,tv2,tv3;
	private RelativeLayout background1,background2,background3;
	private TextView title;
	/**
	 * Set through setTableItem and null until then; while it is null, updateView does nothing.
	 */
	public TableItem tableItem;
	/**
	 * Read again from the TableItem's Delegate property on every update, and may be null.
	 */
	private Delegate delegate;

	public void setTableItem(TableItem tableItem) {
		this.tableItem = tableItem;
		// Needs findUIElements to have run already, because updateView writes straight into title
		// and the labels.
		updateView();
	}

	public ImageGrid3x1Item(Context context) {
		super(context);
	}

	public ImageGrid3x1Item(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		findUIElements();
		// Returns at once while tableItem is null, so the view is only filled when setTableItem
		// runs.
		updateView();
	}
	
	private void findUIElements() {
		image1 = (ImageView) findViewById(R.id.image1);
		image2 = (ImageView) findViewById(R.id.image2);
		image3 = (ImageView) findViewById(R.id.image3);
		tv1 = (TextView) findViewById(R.id.label1);
		tv2 = (TextView) findViewById(R.id.label2);
		tv3 = (TextView) findViewById(R.id.label3);
		background1 = (RelativeLayout) findViewById(R.id.image1Frame);
		background2 = (RelativeLayout) findViewById(R.id.image2Frame);
		background3 = (RelativeLayout) findViewById(R.id.image3Frame);
		title = (TextView) findViewById(R.id.title);
	}
	
	private void updateView() {
		// Both guards keep the row blank until it is given a TableItem that carries a list.
		if (tableItem == null) {
			return;
		}
		if (tableItem.obj == null) {
			return;
		}
		@SuppressWarnings("unchecked")
		final ArrayList<GeoItem> items = (ArrayList<GeoItem>) tableItem.obj;
		delegate = (Delegate) tableItem.getObject(TableItemProperty.Delegate);
		title.setText(tableItem.getString(TableItemProperty.HomeSection_Headline));
		
		ArrayList<ImageView> images = new ArrayList<ImageView>();
		images.add(image1);
		images.add(image2);
		images.add(image3);
		
		ArrayList<TextView> labels = new ArrayList<TextView>();
		labels.add(tv1);
		labels.add(tv2);
		labels.add(tv3);
		
		tv1.setText(items.get(0).getProperty("NAME"));
		tv2.setText(items.get(1).getProperty("NAME"));
		tv3.setText(items.get(2).getProperty("NAME"));
		
		// A non-empty GRID_IMAGE names a drawable that is looked up by name in the app's own
		// package, so "foo" resolves "@drawable/foo". Otherwise the LIST_ICON value goes to
		// ImageLoader with placeholder 0. GRID_IMAGE must not be null here, since length() is
		// called on it.
		if (items.get(0).getProperty("GRID_IMAGE").length() != 0) {
			int id = getResources().getIdentifier("@drawable/" + items.get(0).getProperty("GRID_IMAGE"), "drawable", getContext().getPackageName());
			image1.setImageResource(id);
		} else {
			new ImageLoader(image1).loadImage(items.get(0).getProperty("LIST_ICON"), 0);
		}
		if (items.get(1).getProperty("GRID_IMAGE").length() != 0) {
			int id = getResources().getIdentifier("@drawable/" + items.get(1).getProperty("GRID_IMAGE"), "drawable", getContext().getPackageName());
			image2.setImageResource(id);
		} else {
			new ImageLoader(image2).loadImage(items.get(1).getProperty("LIST_ICON"), 0);
		}
		if (items.get(2).getProperty("GRID_IMAGE").length() != 0) {
			int id = getResources().getIdentifier("@drawable/" + items.get(2).getProperty("GRID_IMAGE"), "drawable", getContext().getPackageName());
			image3.setImageResource(id);
		} else {
			new ImageLoader(image3).loadImage(items.get(2).getProperty("LIST_ICON"), 0);
		}
		
		// Each listener captures the final items list and its own fixed index. It reads delegate
		// only when tapped, so a null delegate turns the tap into a no-op.
		background1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (delegate != null) {
					delegate.gridItemSeleted(items.get(0));
				}
			}
			
			
		});
		background2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (delegate != null) {
					delegate.gridItemSeleted(items.get(1));
				}
			}
			
			
		});
		background3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (delegate != null) {
					delegate.gridItemSeleted(items.get(2));
				}
			}
			
			
		});

	}
	
	/**
	 * Callback supplied through the TableItem's Delegate property; it receives the GeoItem whose
	 * frame was tapped.
	 */
	public interface Delegate {
		public void gridItemSeleted(GeoItem item);
	}

}
