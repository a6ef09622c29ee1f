/*
 * Shows a callout box over the map for one selected geo item, and opens panorama items directly
 * instead. setSelectedItem stores the map and item, builds the box at a screen point through
 * createRects, then fades it in. syncWithMapView rebuilds the box at the item's newly projected
 * point. View work goes through the activity's runOnUiThread, which runs at once when already on
 * the UI thread and is queued otherwise. Tapping the box opens the item's details, and its route
 * button asks for a route to the item.
 */
package com.calterix.android.fraapp.map;

import android.app.Activity;
import android.graphics.Point;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.GeoItemTools;
import com.calterix.android.fraapp.data.NamedGeoPoint;
import com.calterix.android.fraapp.general.OpenExecuter;
import com.calterix.android.fraapp.route_v2.data.RouteTools;
import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.geoitems.GeoPosItem;
import com.calterix.android.maps.GeoPoint;
import com.calterix.android.maps.MapView;

public class MapAnnotationView
{	
	/**
	 * Last callout built; it stays set after fadeOut removes it from the layout.
	 */
	private View					anotation;
	private Activity 				activity;
	private MapView 				mapView;
	/**
	 * Item the callout shows; fadeOut clears it, and createRects and both tap handlers do nothing
	 * while it is null.
	 */
	private GeoItem 				selectedItem;
	/**
	 * Layout params of the last built callout, in pixels.
	 */
	private RelativeLayout.LayoutParams params;
	
	public MapAnnotationView(Activity activity)
	{		
		this.activity = activity;	
	}
	
	/**
	 * Fade out annotation view.
	 */
	public void fadeOut()
	{		
		// Nothing can be removed until a map has been given and a callout built.
		if(mapView==null) return;
		if(anotation==null) return;
		
		activity.runOnUiThread(new Runnable(){
			public void run() {
				
				Animation animation = AnimationUtils.loadAnimation(mapView.getContext(), R.anim.fade_out_fast);						
				// Clearing the item here makes later taps and syncWithMapView calls do nothing.
				selectedItem = null;
				anotation.setVisibility(View.INVISIBLE);
				ViewGroup mapContainer = (ViewGroup)(mapView.getParent());
				mapContainer.removeView(anotation);
			}			
		});				
	}
	
	/**
	 * Removes the callout from the map's parent without clearing the selected item.
	 */
	private void removeAnno()
	{
		activity.runOnUiThread(new Runnable(){
			public void run() {
								
				anotation.setVisibility(View.INVISIBLE);
				ViewGroup mapContainer = (ViewGroup)(mapView.getParent());
				mapContainer.removeView(anotation);
			}			
		});					
	}
	
	/**
	 * Fade in annotation view.
	 */
	public void fadeIn()
	{
		// Starts the fade-in on the calling thread; createRects posts through runOnUiThread, which
		// runs at once on the UI thread, so from there this animates the newly built callout.
		if(anotation!=null)
		{
			Animation animation = AnimationUtils.loadAnimation(mapView.getContext(), R.anim.fade_in_fast);
			anotation.startAnimation(animation);
			anotation.setVisibility(View.VISIBLE);		
		}
	}
	
	/**
	 * Set the selected item.
	 */
	public void setSelectedItem(GeoItem item,Point pos,MapView mapView)
	{
		// Panorama items open directly, and neither the stored map nor the callout changes; item
		// and its KIND property must be non-null here.
		if(item.getProperty("KIND").equalsIgnoreCase("PANORAMA")) {
			OpenExecuter.execute(item,false);
			return;
		}
		
		this.mapView = mapView;	
		this.selectedItem = item;
		// The callout is built before fadeIn because fadeIn acts on the view that createRects
		// assigns.
		createRects(pos);
		
		if(this.selectedItem==null)
			fadeOut();
		else
			fadeIn();
	}
	
	/**
	 * Create the annotation view and place it above the given position.
	 */
	private void createRects(final Point pos)
	{
		if(this.selectedItem==null) return;
		
		activity.runOnUiThread(new Runnable(){
			public void run() {
										
				try
				{
					// Places the 168x88 dp box so the anchor point is 57 dp right of its left edge
					// and 46 dp below its top (88 + 18 - 60). At density 2, an anchor at (400,
					// 600) gives leftMargin 286 and topMargin 508.
					int x = (int)(pos.x-MapResolutionTools.transformDPToPixel(57)); 
					int y = (int)(pos.y-MapResolutionTools.transformDPToPixel(88)-MapResolutionTools.transformDPToPixel(18));

					LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
					View view = inflater.inflate(R.layout.element_map_anotation, null);
									
					ImageButton buttonRoute = (ImageButton)view.findViewById(R.id.buttonRoute);
					buttonRoute.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							onStartNavigation();
						}
					});
					
					params = new RelativeLayout.LayoutParams((int)MapResolutionTools.transformDPToPixel(168),(int)MapResolutionTools.transformDPToPixel(88));
					params.leftMargin = x;	
					params.topMargin = y + (int)MapResolutionTools.transformDPToPixel(60);
										
					ViewGroup mapContainer = (ViewGroup)(mapView.getParent());
					// Any earlier callout is detached first, so only one stays in the container.
					if(anotation!=null && anotation.getParent()!=null)
						((ViewGroup)anotation.getParent()).removeView(anotation);
					mapContainer.addView(view, params);
					
					view.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							onShowDetails();
						}
					});

					TextView title = (TextView)view.findViewById(R.id.textView1);
					title.setText(selectedItem.getProperty("NAME"));

					TextView subtitle = (TextView)view.findViewById(R.id.textView2);
					subtitle.setText(GeoItemTools.getLocationText(selectedItem));

					// The new view becomes the tracked callout only after it is fully set up; an
					// exception above leaves the previous reference in place.
					anotation = view;
				}
				catch(Exception e)
				{
					// Errors are logged at debug level and not rethrown.
					Log.d(this.getClass().toString(), "Caught error:" + e.getMessage());
				}				
			}			
		});				
	}	
	
	private void onStartNavigation()
	{
		activity.runOnUiThread(new Runnable(){
			public void run() {
										
				// Checked inside the posted task because fadeOut may clear the item before the
				// task runs.
				if(selectedItem==null) return;
				RouteTools.showRoute(new NamedGeoPoint(selectedItem));
			}				
		});
	}
	
	protected void onShowDetails()
	{
		// Hands the item to OpenExecuter with the same false flag that setSelectedItem uses for
		// panoramas.
		if(selectedItem==null) return;
		OpenExecuter.execute(selectedItem,false);
	}
	
	/**
	 * Synchronize with map view.
	 * @param view
	 */
	public void syncWithMapView(MapView view)
	{
		if(selectedItem==null) return;
		
		// Assumes the selected item is a GeoPosItem, because any other GeoItem fails the cast. Its
		// coordinates are projected to current screen pixels and the callout is rebuilt there, so
		// the box tracks the item's screen position.
		GeoPoint geo = new GeoPoint(((GeoPosItem)selectedItem).getPos().getLatitude(),((GeoPosItem)selectedItem).getPos().getLongitude());
		Point pos = view.getProjection().toPixels(geo);
		
		createRects(pos);
	}
}
