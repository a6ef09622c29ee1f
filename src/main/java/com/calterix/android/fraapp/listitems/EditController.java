/*
 * Edit bar for a list entry that holds one object and offers either a location button or a remove
 * button. The location click opens a map for a GeoItem, through linked items named in its LOCATION
 * property or through its own coordinates; the remove click removes the object from the watchlist.
 * isRemoveable switches between the two modes and reports the mode to an optional callback.
 */
package com.calterix.android.fraapp.listitems;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.FRAData;
import com.calterix.android.fraapp.data.NamedGeoPoint;
import com.calterix.android.fraapp.map.MapTools;
import com.calterix.android.fraapp.watchlist.WatchlistOperations;
import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.geoitems.GeoPosItem;

import java.util.ArrayList;

public class EditController extends RelativeLayout {

	private RelativeLayout location;
	private ImageView remove;
	private View line;
	private Object item;
	private IEditCallback callback;
	/**
	 * Gate for showing the location button and line when remove mode ends; both flags start as
	 * true.
	 */
	private Boolean locationVisible = true;
	private Boolean lineVisible = locationVisible;

	public EditController(Context context) {
		super(context);
	}
	
	public EditController(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		location = (RelativeLayout)findViewById(R.id.location);
		location.setOnClickListener(new OnClickListener() {
			
			/**
			 * Show map if GeoItem has node or position
			 */
			@Override
			public void onClick(View v) {
				if(item instanceof GeoItem){
					final GeoItem garden = (GeoItem) item;
					// LOCATION holds one UID or several separated by ";". Example: "A;B" is split
					// into {"A","B"} and looked up with getItemsByUID, while "A" alone goes
					// through getItemByUID.
					if(!garden.getProperty("LOCATION").equalsIgnoreCase("")){
						
	    				ArrayList<GeoItem> li = new ArrayList<GeoItem>();
						
						if(!garden.getProperty("LOCATION").equals("")){
							String split = "";
			        		try{
		       					split = garden.getProperty("LOCATION");
		       					String[] split2 = null;

		       					if(split.contains(";")){
		       						split2 = split.split(";");
		       					}
		       					if(split2 == null){
		       						li.add(FRAData.getInstance().getItemByUID( split ));
		       					}else{
		       						li = FRAData.getInstance().getItemsByUID(split2);
		       					}

				        	} catch (Exception e) {  }
			        		
		   					if(!li.isEmpty()){
		   						// With several linked items only the first is shown on the map.
		   						MapTools.showMap(new NamedGeoPoint(li.get(0)));
		   					}

						}
					}else if(garden.getProperty("COORDVALID").equals("TRUE")){
						// Requires the object to also be a GeoPosItem, otherwise the cast throws.
						final GeoPosItem place = (GeoPosItem) item;
						NamedGeoPoint namedGeoPoint = new NamedGeoPoint(place);
						namedGeoPoint.displayName = garden.getProperty("NAME");
						MapTools.showMap(namedGeoPoint);
					}
				}
			}
		});

		remove = (ImageView)findViewById(R.id.remove);
		line = (View)findViewById(R.id.line);
		
		remove.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Uses whatever object was last given to setGeoItem.
				WatchlistOperations.removeFromWatchlist(item);
			}
		});
	}
	
	
	/**
	 * The null checks let this run before inflation. Remove mode hides location and line with GONE
	 * and shows the remove icon; the other mode hides the icon and brings back location and line
	 * only if their flags allow it. The callback is told the mode in both cases.
	 */
	public void isRemoveable(Boolean removable){
		if(removable){
			if(location != null){location.setVisibility(View.GONE);}
			if(line != null){ line.setVisibility(View.GONE);}
			if(remove != null){remove.setVisibility(View.VISIBLE);}
		}else{
			if(location != null && locationVisible){location.setVisibility(View.VISIBLE);}
			if(line != null && lineVisible){line.setVisibility(View.VISIBLE);}
			if(remove != null){remove.setVisibility(View.GONE);}
		}
		if(callback != null){
			callback.isEditable(removable);
		}

	}
	
	/**
	 * Stores the object used by both click handlers; it may be of any type, but only GeoItems
	 * react to the location click.
	 */
	public void setGeoItem(Object item){
		this.item = item;
		if(item instanceof GeoItem){
			final GeoItem item2 = (GeoItem)item;
		}
	}
	
	/**
	 * The object is stored regardless of fromDetail.
	 */
	public void setGeoItem(Object item, boolean fromDetail){
		this.item = item;
		if(!fromDetail){
			if(item instanceof GeoItem){
				final GeoItem item2 = (GeoItem)item;
			}
		}
	}
	
	public void setCallback(IEditCallback callback) {
		this.callback = callback;
	}

	public Boolean getLineVisible() {
		return lineVisible;
	}

	public void setLineVisible(boolean lineVisible) {
	}

	public void setLocationVisible(boolean locationVisible) {
	}

}
