/*
 * Draws pin bitmaps on the map for two sets: the start points given through setStartPoints, and
 * POIs from FRAData.locations. The POIs are filtered by selected category, area settings, opening
 * hours, map level and visible bounds. Pins are 8 dp, or 15 dp with the large bitmap at map zoom 3
 * or more. The filtered POI list is kept in currentPOIs and rebuilt on every non-shadow draw, and
 * the shadow pass reuses it.
 */
package com.calterix.android.fraapp.map_v2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.FRAData;
import com.calterix.android.fraapp.data.FRASettings;
import com.calterix.android.fraapp.data.NamedGeoPoint;
import com.calterix.android.fraapp.data.OpeningHours;
import com.calterix.android.fraapp.map.MapResolutionTools;
import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.geoitems.GeoPosItem;
import com.calterix.android.maps.GeoPoint;
import com.calterix.android.maps.MapView;
import com.calterix.android.maps.Overlay;
import com.calterix.android.maps.Projection;

import java.util.ArrayList;
import java.util.HashSet;

public class MapCategoryOverlay extends Overlay {
	/**
	 * Both bitmaps are decoded once in the constructor and reused on every draw.
	 */
	private final Bitmap imagePinLarge;
	private final Bitmap imagePin;
	
	  /**
	   * A null or empty set turns off POI pins completely, while start points are still drawn.
	   */
	  HashSet<String> selectedCategories;
	  ArrayList<GeoItem> currentPOIs;
	
	public MapCategoryOverlay(Context context) {
		  imagePinLarge = BitmapFactory.decodeResource(context.getResources(), R.drawable.map_category_pin_large);
		  imagePin = BitmapFactory.decodeResource(context.getResources(), R.drawable.map_category_pin);
	  }
	  
	public void onDraw(Canvas canvas, MapView mapView, boolean shadow) {
		float w = MapResolutionTools.transformDPToPixel(8);
		float h = MapResolutionTools.transformDPToPixel(8);

		// At zoom 3 or more both sides become 15 dp and the large bitmap is used.
		boolean large = MapPOITools.getMapZoom(mapView) >= 3;	
		if (large) {
			h =  MapResolutionTools.transformDPToPixel(15);
			w =  MapResolutionTools.transformDPToPixel(15);
		}
		Projection proj = mapView.getProjection();
		
		// Centers
		if (startPoints != null && startPoints.size() > 0) {

		for (NamedGeoPoint namedGeopoint : startPoints) {
			GeoPoint geopoint = new GeoPoint(namedGeopoint.latitude, namedGeopoint.longitude);
			
			Point point = proj.toPixels(geopoint);

			Paint paint = new Paint();
			paint.setFlags(Paint.ANTI_ALIAS_FLAG);
			paint.setFilterBitmap(true);
			paint.setStyle(Style.STROKE);
			paint.setColor(Color.WHITE);
			paint.setStrokeWidth(1);

			// The rectangle is centred on the point. For example, if 15 dp come to 30 px, a point
			// at (200, 300) gives 185..215 by 285..315.
			RectF destRect = new RectF((point.x - (w/2f)), (point.y - (h/2f)), (point.x + (w/2f)), (point.y + (h/2f)));

			if (large) {
				// The source rectangle covers the whole bitmap, so the image is scaled to fit
				// destRect.
				canvas.drawBitmap(imagePinLarge, new Rect(0,0,imagePinLarge.getWidth(),imagePinLarge.getHeight()), destRect, paint);	
			} else {
				canvas.drawBitmap(imagePin, new Rect(0,0,imagePin.getWidth(),imagePin.getHeight()), destRect, paint);
			}
		}
		}
		
		// POI pins
		if (this.selectedCategories != null && this.selectedCategories.size() != 0) {
			
			 // The list is rebuilt when nothing is cached or on the non-shadow pass, so panning or
			 // a changed filter shows up on the next normal draw.
			 if (currentPOIs == null || !shadow) currentPOIs = getCurrentPOIs(mapView);
			 if (currentPOIs == null) return;
			
			for (GeoItem poi : currentPOIs) {
				 // Each location is assumed to be a GeoPosItem.
				 GeoPosItem posItem = (GeoPosItem) poi;
			 
				GeoPoint geopoint = new GeoPoint(posItem.getPos().getLatitude(), posItem.getPos().getLongitude());
				
				Point point = proj.toPixels(geopoint);
	
				Paint paint = new Paint();
				paint.setFlags(Paint.ANTI_ALIAS_FLAG);
				paint.setFilterBitmap(true);
				paint.setStyle(Style.STROKE);
				paint.setColor(Color.WHITE);
				paint.setStrokeWidth(1);
	
				RectF destRect = new RectF((point.x - (w/2f)), (point.y - (h/2f)), (point.x + (w/2f)), (point.y + (h/2f)));
	
				if (large) {
					canvas.drawBitmap(imagePinLarge, new Rect(0,0,imagePinLarge.getWidth(),imagePinLarge.getHeight()), destRect, paint);	
				} else {
					canvas.drawBitmap(imagePin, new Rect(0,0,imagePin.getWidth(),imagePin.getHeight()), destRect, paint);
				}
			}
			
		}

		return;
	}
	
	private ArrayList<GeoItem> getCurrentPOIs(MapView mapView) {
		 int level = mapView.getLevel();
		 FRAData instance = FRAData.getInstance();
		 
		 ArrayList<GeoItem> visible = new ArrayList<GeoItem>();
		 
		 Projection proj = mapView.getProjection();
		 // The visible box comes from the view's two opposite corners. Taking min and max makes
		 // the box correct whichever corner maps to the larger latitude or longitude.
		 GeoPoint topLeft = proj.fromPixels(0, 0);
		 int height = mapView.getHeight();
		 GeoPoint bottomRight = proj.fromPixels(mapView.getWidth(), height);
		 double latMin = Math.min(topLeft.getLatitude(), bottomRight.getLatitude());
		 double latMax = Math.max(topLeft.getLatitude(), bottomRight.getLatitude());
		 double lonMin = Math.min(topLeft.getLongitude(), bottomRight.getLongitude());
		 double lonMax = Math.max(topLeft.getLongitude(), bottomRight.getLongitude());
		 
		 outer:
		 for (GeoItem genericItem : instance.locations) {
			 GeoPosItem posItem  = (GeoPosItem) genericItem;
			 
			 // COORDVALID must equal TRUE, ignoring case. Other values, including an empty one,
			 // drop the item.
			 if (!posItem.getProperty("COORDVALID").equalsIgnoreCase("TRUE")) continue;
			 
			 // Category
			 if (this.selectedCategories != null && this.selectedCategories.size() != 0) {
				 String catString = posItem.getProperty("CATEGORIES");
			
				 // CATEGORIES is a semicolon-separated list of ids, and an empty list drops the
				 // item. The item is kept if any id is selected, for example "3;12" with {"12"}
				 // selected.
				 if (catString.length() == 0) continue;
				 String[] nrs = catString.split(";");
				 
				 boolean found = false;
				 for (String category : nrs) {
					 if (this.selectedCategories.contains(category)) {
						 found = true;
						 break;
					 }
				 }
				 
				 if (!found) continue;
			 }
			 
			 // Filter
			 if (FRASettings.get(mapView.getContext(), FRASettings.SETTINGS_MAPFILTER_SECURITYAREA, true) == true && FRASettings.get(mapView.getContext(), FRASettings.SETTINGS_MAPFILTER_PUBLICAREA, true) == false) {
				 if (genericItem.getProperty("LANDSIDE").equals("True")) continue;
			 }
			 
			 if (FRASettings.get(mapView.getContext(), FRASettings.SETTINGS_MAPFILTER_PUBLICAREA, true) == true && FRASettings.get(mapView.getContext(), FRASettings.SETTINGS_MAPFILTER_SECURITYAREA, true) == false) {
			 	 if (genericItem.getProperty("LANDSIDE").equals("False")) continue;
			 }
			 
			 // Opened
			 if (FRASettings.get(mapView.getContext(), FRASettings.SETTINGS_MAPFILTER_OPENED, false) == true && !genericItem.getProperty("OPENINGHOURS").equals("")) {
				 if (!isOpened(genericItem.getProperty("OPENINGHOURS"))) continue;
			 }
			 
			 // Level and visible area
			 if (posItem.getPos().getLevel() != level) continue;
			 if (posItem.getPos().getLatitude()  < latMin) continue;
			 if (posItem.getPos().getLatitude()  > latMax) continue;
			 
			 if (posItem.getPos().getLongitude()  < lonMin) continue;
			 if (posItem.getPos().getLongitude()  > lonMax) continue;
			 
			 visible.add(genericItem);
		 }
		 return visible;
	}
	
	
	/**
	 * Parsing and the open-now check are both done by OpeningHours.
	 */
	public boolean isOpened(String raw) {
		OpeningHours opening = new OpeningHours(raw);
		return opening.isOpened();
	}
	
	@Override
	public void onDrawFinished(Canvas canvas, MapView mapview, boolean shadow) {
		
	}
	
	/**
	 * The caller's set is stored as is, so later changes to it affect the next draw.
	 */
	public void setSelectedCategories(HashSet<String> selected) {
		this.selectedCategories = selected;
	}
	
	ArrayList<NamedGeoPoint> startPoints;
	public void setStartPoints(ArrayList<NamedGeoPoint> startPoints) {
		this.startPoints = startPoints;
	}
}
