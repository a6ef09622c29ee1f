package com.calterix.android.fraapp.map_v2;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.calterix.android.maps.Projection;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The drawable pois is used to merge the gates and the poilist together.
 * The list of all visible pois is separated into gates and the other
 * pois. The gates are first draw on the map, then the poi list groups.
 */
public class DrawablePois {

	/**
	 * Gates are always drawn before every poi group, so they take free areas first.
	 */
	private ArrayList<Gate> gates;
	
	/**
	 * Poi groups; the group at the highest index is drawn first.
	 */
	private ArrayList<BasicPoi> pois[];
	
	public DrawablePois(ArrayList<Gate> gates, ArrayList<BasicPoi> pois[]) {
		this.gates = gates;
		this.pois = pois;
	}
	
	/**
	 * This is the main draw method. It calls for each the draw method and
	 * this isn't done asynchron. {@link BasicPoi#draw(Canvas, Projection, com.calterix.android.geoitems.GeoPosItem, PixelMappings, MapOccupiedAreas, RectF)} 
	 * is called. Drawing always starts with fresh occupied areas.
	 * @param canvas The canvas to draw the poi on
	 * @param projection The projection to convert from GPS to screen
	 * @param pixelMappings The pixel mappings to use
	 * @param mapOccupiedAreas Ignored
	 * @param screen The current screen view
	 * @return The new occupied areas by other pois
	 */
	public MapOccupiedAreas draw(Canvas canvas, Projection projection, PixelMappings pixelMappings, MapOccupiedAreas mapOccupiedAreas, RectF screen) {
		
		// The argument is discarded so areas from the previous frame never block this one.
		mapOccupiedAreas = new MapOccupiedAreas();
		
		/**
		 * First register all gates
		 */
		mapOccupiedAreas = drawGates(canvas, projection, pixelMappings, mapOccupiedAreas, screen);
		
		/**
		 * Than register all other pois
		 */
		mapOccupiedAreas = drawPois(canvas, projection, pixelMappings, mapOccupiedAreas, screen);
		
		return mapOccupiedAreas;
	}
	
	
	/**
	 * The method to draw the gates. It starts by selecting the first gate.
	 * Then calls on the gate draw to be executed.
	 * @param canvas The canvas to draw the gate on
	 * @param projection The map projection
	 * @param pixelMappings The pixel mappings
	 * @param mapOccupiedAreas The occupied areas
	 * @param screen The current visible screen
	 * @return The new {@link MapOccupiedAreas}
	 */
	private MapOccupiedAreas drawGates(Canvas canvas, Projection projection, PixelMappings pixelMappings, MapOccupiedAreas mapOccupiedAreas, RectF screen) {
		for (Gate g : gates) {
			// Each draw receives and returns the running occupied areas, so each item sees
			// everything placed before it.
			mapOccupiedAreas = g.draw(canvas, projection, g.getLocation(), pixelMappings, mapOccupiedAreas, screen);
		}	
		return mapOccupiedAreas;
	}
	
	
	/**
	 * This is the method to draw the pois. It starts with the last poi group
	 * and ends with the first one; pois drawn earlier take the free areas first.
	 * @param canvas THe canvas to draw the pois on
	 * @param projection The map projection
	 * @param pixelMappings The pixel mappings
	 * @param mapOccupiedAreas The occupied areas
	 * @param screen The current visible screen
	 * @return The new {@link MapOccupiedAreas}
	 */
	private MapOccupiedAreas drawPois(Canvas canvas, Projection projection, PixelMappings pixelMappings, MapOccupiedAreas mapOccupiedAreas, RectF screen) {
		// Highest index first, so later groups win free space over earlier ones; a null group
		// would throw here.
		for (int i = (pois.length - 1); i >= 0; i--) {
			for (BasicPoi basicPoi : pois[i]) {
				mapOccupiedAreas = basicPoi.draw(canvas, projection, basicPoi.getLocation(), pixelMappings, mapOccupiedAreas, screen);
			}
		}
		return mapOccupiedAreas;
	}
	
	/**
	 * Returns a list of all visible gates
	 * @return A list of all {@link Gate}
	 */
	public ArrayList<Gate> getGates() {
		return gates;
	}
	
	/**
	 * Returns a list of all visible pois.
	 * @return A list of all {@link BasicPoi}
	 */
	public ArrayList<BasicPoi>[] getPois() {
		return pois;
	}
	
	/**
	 * Resets the array of all visible poi
	 * @param pois the new array
	 */
	public void setPois(ArrayList<BasicPoi>[] pois) {
		this.pois = pois;
	}
}
