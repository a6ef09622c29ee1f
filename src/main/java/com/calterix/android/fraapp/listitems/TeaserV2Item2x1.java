/*
 * Two-tile teaser that binds two titles and two images from one GeoItem, with the keys ending in 1
 * for the first tile and in 2 for the second. Each image opens its own URL. setTableItem returns
 * without touching the views when the item or its obj is null. Otherwise setGeoItem resolves the
 * four child views, sets the texts, starts both image loads through loadImage and installs the
 * click handlers.
 */
package com.calterix.android.fraapp.listitems;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.general.ImageLoader;
import com.calterix.android.fraapp.general.OpenExecuter;
import com.calterix.android.fraapp.tableview.TableItem;
import com.calterix.android.geoitems.GeoItem;

public class TeaserV2Item2x1 extends RelativeLayout {

	public TeaserV2Item2x1(Context context) {
		super(context);
	}
	
	public TeaserV2Item2x1(Context context, AttributeSet attrs) {
        super(context, attrs);		
    }
	
	public TeaserV2Item2x1(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
	}

	protected void onFinishInflate() {
		
		super.onFinishInflate();
	}
	
	public void setTableItem(TableItem tableItem) {
		
		// A null item or payload leaves the tile showing whatever it was last bound to.
		if (tableItem == null) return;
		if (tableItem.obj == null) return;
		
		setGeoItem((GeoItem)tableItem.obj);
	}
	
	public void setGeoItem(final GeoItem geoItem) {

		ImageView iv1 = (ImageView)findViewById(R.id.image1);
		ImageView iv2 = (ImageView)findViewById(R.id.image2);
		
		TextView tv1 = (TextView)findViewById(R.id.label1);
		TextView tv2 = (TextView)findViewById(R.id.label2);
		

		
		String text1 = geoItem.getProperty("TITLE1");
		// A missing title leaves the label's previous text in place rather than clearing it.
		if (text1 != null) {
			tv1.setText(text1);
		}
		
		String text2 = geoItem.getProperty("TITLE2");
		if (text2 != null) {
			tv2.setText(text2);
		}
			
		String image1 = geoItem.getProperty("IMAGE1");
		loadImage(iv1,image1);
		

		String image2 = geoItem.getProperty("IMAGE2");
		loadImage(iv2,image2);
		
		
		// The open target is built inside onClick, so geoItem's properties are read at tap time;
		// geoItem is final so the listener can capture it. KIND, URL1 and TITLE1 become KIND, URL
		// and NAME.
		iv1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick (final View v) {
				
				final GeoItem openObj = new GeoItem();
				openObj.addProperty("KIND", geoItem.getProperty("KIND"));
				openObj.addProperty("URL", geoItem.getProperty("URL1"));
				openObj.addProperty("NAME", geoItem.getProperty("TITLE1"));
				OpenExecuter.execute(openObj, false);
			}
			
		});
		
		// Same as the first tile, but with URL2 and TITLE2; both tiles share the one KIND value.
		iv2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick (final View v) {
				
				final GeoItem openObj = new GeoItem();
				openObj.addProperty("KIND", geoItem.getProperty("KIND"));
				openObj.addProperty("URL", geoItem.getProperty("URL2"));
				openObj.addProperty("NAME", geoItem.getProperty("TITLE2"));
				OpenExecuter.execute(openObj, false);
			}
			
		});
	}
	
	
	/**
	 * Shared by both tiles. It paints the view grey, then has a new ImageLoader bound to that view
	 * load imagePath, passing the background_grey_light drawable id resolved by name (0 if
	 * absent).
	 */
	private void loadImage(ImageView iv,String imagePath) {
	
		iv.setBackgroundColor(Color.argb(0xFF, 0xB2, 0xB2, 0xB2));
		
		ImageLoader loader = new ImageLoader(iv);
		String packageName = iv.getContext().getPackageName();
		int background_grey_light = iv.getContext().getResources().getIdentifier("background_grey_light", "drawable", packageName);
		
		loader.loadImage(imagePath, background_grey_light);
		
	}
}
