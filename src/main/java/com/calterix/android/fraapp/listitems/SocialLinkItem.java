/*
 * Shows a social link row. The name label and logo image are looked up after inflation and again
 * in setTableItem. They are then filled from the GeoItem held as the item's object, with the LOGO
 * URL loaded through ImageLoader.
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

public class SocialLinkItem extends RelativeLayout{

	private ImageView image;
	private TextView labelName;
	private TableItem tableItem;

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		findUIElements();
	}

	private void findUIElements() {
		labelName = (TextView)findViewById(R.id.textName);
		image = (ImageView) findViewById(R.id.imageView);
	}

	public SocialLinkItem(Context context,AttributeSet attrs){
		super(context,attrs);
	}
	
	public SocialLinkItem(Context context){
		super(context);
	}
	
	public void setTableItem(TableItem tableItem_p){
		tableItem = tableItem_p;
		
		findUIElements();
		
		updateView();
	}
	
	private void updateView(){
			GeoItem item = (GeoItem) tableItem.obj;
			labelName.setText(item.getProperty("NAME"));
			String logoImageURL = item.getProperty("LOGO");
			
			ImageLoader imageLoader = new ImageLoader(image);
			// 0 is passed as the fallback resource, which is never a valid Android resource id,
			// unlike the named drawables that the product and picture rows pass.
			imageLoader.loadImage(logoImageURL, 0);
	}
	
	public TableItem getTableItem(){
		return tableItem;
	}
	
}
