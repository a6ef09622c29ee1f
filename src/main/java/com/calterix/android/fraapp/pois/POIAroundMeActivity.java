/*
 * Asks the user for a location by starting ChooseLocationActivity, then turns the returned point
 * into an around-me POI list. onActivityResult wraps the point in a GeoItem with KIND AROUNDME,
 * pushes a POICollectionFragment onto the shared TabsActivity and finishes, so this activity shows
 * nothing of its own after the pick.
 */
package com.calterix.android.fraapp.pois;

import android.content.Intent;
import android.os.Bundle;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.NamedGeoPoint;
import com.calterix.android.fraapp.route_v2.chooselocation.ChooseLocationActivity;
import com.calterix.android.fraapp.splashscreen.BaseActivity;
import com.calterix.android.fraapp.tabs.TabsActivity;
import com.calterix.android.fraapp.tabs.TabsNavFragment;
import com.calterix.android.geoitems.GeoItem;

public class POIAroundMeActivity extends BaseActivity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_poiaround_me);

		Intent namedGeoPointActivity = new Intent(this,ChooseLocationActivity.class);
		namedGeoPointActivity.putExtra("REQUESTCODE", 0);
		// Request code 0 tells onActivityResult to read the point from the RESULT extra.
		startActivityForResult(namedGeoPointActivity, 0);

	}
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Cancelling, or returning no data, closes the activity without pushing a list.
		if(data == null || resultCode != RESULT_OK)
		{
			finish();
			return;
		}
		
		NamedGeoPoint geop = null;
		if (requestCode == 0)
		{
			geop = (NamedGeoPoint)data.getSerializableExtra("RESULT");
		}
		
		if(requestCode == 1)
		{
			geop = (NamedGeoPoint)data.getSerializableExtra("CHOOSE_POI");
		}
						
		GeoItem gi = new GeoItem();
		gi.addProperty("KIND", "AROUNDME");
		TabsNavFragment tabsNavFragment = POICollectionFragment.newInstance(gi,geop);

		TabsActivity ta = TabsActivity.getInstance();
		ta.pushNavFragment(tabsNavFragment);
		finish();

		
	}
	

}
