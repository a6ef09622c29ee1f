/*
 * Wires the bottom bar's buttons to the map view: one toggles 3D mode with animation, the other
 * steps through location tracking modes. Each button's selected state mirrors the map state it
 * controls. applyTrackingMode repaints the location button on the UI thread, so it can be called
 * from any thread.
 */
package com.calterix.android.fraapp.map;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;

import com.calterix.android.fraapp.R;
import com.calterix.android.maps.MapTrackingMode;
import com.calterix.android.maps.MapView;

public class MapBottomBarView
{
	private View bottomBarView;
	private Activity activity;
	private MapView mapView;
	private ImageButton button3D;
	private ImageButton buttonMyLocation;
	
	public MapBottomBarView(View bottomBarView,Activity activity,MapView mapView)
	{
		this.mapView = mapView;
		this.bottomBarView = bottomBarView;
		this.activity = activity;
		initButtons();
	}
	
	private void initButtons()
	{		
		if(this.bottomBarView!=null)
		{
			button3D = (ImageButton)this.bottomBarView.findViewById(R.id.button3D);
			button3D.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) 
				{		
					onButton3D();
				}
				
			});
		}
		
		buttonMyLocation = (ImageButton)this.bottomBarView.findViewById(R.id.buttonMyLocation);
		buttonMyLocation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) 
			{		
				onButtonMyLocation();
			}
			
		});
	}
	
	/**
	 * Cycles Position, then PositionAndCompass, then None, then back to Position; any other mode
	 * is left as it is. The button is then redrawn from the mode the map reports back, not from
	 * the one requested.
	 */
	protected void onButtonMyLocation()
    {
		MapTrackingMode trackingMode = mapView.getTrackingMode();

        if(trackingMode== MapTrackingMode.Position)
        	mapView.setTrackingMode(MapTrackingMode.PositionAndCompass);
        else if(trackingMode== MapTrackingMode.PositionAndCompass)
        	mapView.setTrackingMode(MapTrackingMode.None);
        else if(trackingMode== MapTrackingMode.None)
        	mapView.setTrackingMode(MapTrackingMode.Position);        	

        applyTrackingMode(mapView.getTrackingMode());
    }
	
	/**
	 * Apply the tracking mode on the UI.
	 * @param trackingMode
	 */
	public void applyTrackingMode(final MapTrackingMode trackingMode)
    {
    	// Both tracking modes mark the button selected, each with its own icon; None and any other
    	// mode show the unselected free icon.
    	activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				if(trackingMode==MapTrackingMode.Position) 
				{ 
					buttonMyLocation.setImageResource(R.drawable.map_trackpos); 
					buttonMyLocation.setSelected(true);
				}
				else if(trackingMode==MapTrackingMode.PositionAndCompass) 
				{
					buttonMyLocation.setImageResource(R.drawable.map_trackpos_orientation); 					
					buttonMyLocation.setSelected(true);
				}
		        else 
		        {
		        	buttonMyLocation.setSelected(false);
		        	buttonMyLocation.setImageResource(R.drawable.map_free);
		        }								
			}
		});
       
    }
	
	private void onButton3D()
	{
		// The button's selected state follows the 3D flag just requested, so it matches even while
		// the animation runs.
		if(!mapView.isUse3D())
		{
			mapView.animUse3D(true);
			button3D.setSelected(true);
		}
		else
		{
			mapView.animUse3D(false);
			button3D.setSelected(false);
		}			
	}

}
