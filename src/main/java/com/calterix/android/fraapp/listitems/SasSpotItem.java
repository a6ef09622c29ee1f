/*
 * Turns a list row into an ad slot. setTableItem finds the ad view and attaches a
 * SasSpotItemDelegate, which makes the ad visible once it has loaded. It then starts loading the
 * ad whose id is stored under the item's SasId property.
 */
package com.calterix.android.fraapp.listitems;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.tableview.TableItem;
import com.calterix.android.fraapp.tableview.TableItemProperty;
import com.ralnoro.mkt.mobile.sdk.ads.SASCollectorAd;

public class SasSpotItem extends RelativeLayout {

	private SASCollectorAd advertisement;
	private TableItem tableItem;
	
	public SasSpotItem(Context context) {
		super(context);
	}
	
	public SasSpotItem(Context context,AttributeSet attrs){
		super(context,attrs);
	}
	
	public void setTableItem(TableItem tableItem_p){
		
		tableItem = tableItem_p;
		advertisement = (SASCollectorAd) findViewById(R.id.sasAd);
		advertisement.setDelegate(new SasSpotItemDelegate());
		
		String sasId = tableItem.getString(TableItemProperty.SasId);

		advertisement.load(sasId,null);
	}
}
