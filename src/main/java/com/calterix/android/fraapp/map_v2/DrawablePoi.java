package com.calterix.android.fraapp.map_v2;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.calterix.android.geoitems.GeoPosItem;
import com.calterix.android.maps.Projection;

import java.util.LinkedList;
import java.util.List;

/**
 * This class represents an poi which can be drawn on the map.
 */
public abstract class DrawablePoi {
	
	/**
	 * The location of the poi
	 */
	private GeoPosItem location;
	
	/**
	 * The corresponding subcategory
	 */
	private LoadSubcategoryTask subcategory;
	
	/**
	 * The minimum zoom level
	 */
	private int minZoom;
	
	/**
	 * The maximum level
	 */
	private int maxLevel;
	
	/**
	 * The pois title
	 */
	private String poiName;
	
	/**
	 * The bounding box of the draw poi. After {@link #draw(Canvas, Projection, GeoPosItem, PixelMappings, MapOccupiedAreas, RectF)}
	 * This value contains all {@link RectF}s which are painted on the canvas.
	 */
	private List<RectF> boundingBox = new LinkedList<RectF>();
	
	/**
	 * Create a new basic drawable poi 
	 */
	public DrawablePoi(GeoPosItem location, LoadSubcategoryTask subcategory, int minZoom, int maxLevel, String poiName) {
		this.location = location;
		this.subcategory = subcategory;
		this.minZoom = minZoom;
		this.maxLevel = maxLevel;
		this.poiName = poiName;
	}
	
	/**
	 * A new list rather than clear(), so a list obtained earlier from getBoundingBox keeps its
	 * rectangles.
	 */
	public void resetBoundingBox(){
		this.boundingBox = new LinkedList<RectF>();
	}
	
	/**
	 * A poi can only be drawn, if the poi it is in the visible area and
	 * if no other poi was already placed over th poi or if the poi doesn't
	 * overlay an other poi. 
	 * @param screenRect The current visible screen
	 * @param mapOccupiedAreas The poisoccupied areas
	 * @param mapPOIRect The poi area 
	 * @return {@code true} if the area is free and was added to the bounding box
	 */
	public boolean canDraw(RectF screenRect, MapOccupiedAreas mapOccupiedAreas, RectF mapPOIRect){
		// Without occupied areas nothing may be drawn.
		if (mapOccupiedAreas == null){
			return false;
		}
		// The rectangle must lie wholly on screen; a partly visible one is rejected.
		if (!screenRect.contains(mapPOIRect)){//is poi in visible area?
			return false;
		} else if (mapOccupiedAreas.isExcluded(mapPOIRect)){//is region already used?
			return false;
		} else {
			// Only this poi's own box is updated here. Other pois see the rectangle once
			// registerBoundingBox has been called.
			boundingBox.add(mapPOIRect);
			return true;
		}
	}

	/**
	 * Call once per draw pass, after all canDraw calls; rectangles claimed later are not handed
	 * over by this call.
	 */
	public void registerBoundingBox(MapOccupiedAreas mapOccupiedAreas){
		if (mapOccupiedAreas == null){
			return;
		}
		mapOccupiedAreas.exclude(this);
	}
	
	/**
	 * Return the pois location
	 * 
	 * @return The poi location
	 */
	public GeoPosItem getLocation() {
		return location;
	}
	
	/**
	 * Return the correspondent subcategory
	 * 
	 * @return The subcategory
	 */
	public LoadSubcategoryTask getSubcategory() {
		return subcategory;
	}
	
	/**
	 * Returns the minimum zoom level
	 * 
	 * @return The minimum zoom level
	 */
	public int getMinZoom() {
		return minZoom;
	}
	
	/**
	 * Returns the maximum level
	 * 
	 * @return The maximum level
	 */
	public int getMaxLevel() {
		return maxLevel;
	}

	/**
	 * Fetches the draw rectangles which are stored by the poi to
	 * calculate of the area the pois occupies when it is drawn on 
	 * the canvas.
	 * 
	 * @return The draw rectangle
	 */
	public List<RectF> getBoundingBox() {
		return boundingBox;
	}
	
	/**
	 * This is the main draw method which has to be implemented
	 * @param canvas The canvas the poi is drawn upon
	 * @param projection The projection to convert from GPS to screen coordinate
	 * @param location The poi location
	 * @param pixelMappings The pixel mappings
	 * @param occupiedAreas The current areas occupied by other pois
	 * @param screen The screen size
	 * @return The occupied areas after drawing
	 */
	public abstract MapOccupiedAreas draw(Canvas canvas, Projection projection,
			GeoPosItem location, PixelMappings pixelMappings, MapOccupiedAreas occupiedAreas, RectF screen);
}
