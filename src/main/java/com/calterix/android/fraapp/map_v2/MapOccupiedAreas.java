/*
 * Collects screen rectangles already taken by drawn POIs and by fixed areas, so isExcluded can
 * tell whether a new rectangle overlaps any of them.
 */
package com.calterix.android.fraapp.map_v2;

import android.graphics.RectF;

import java.util.ArrayList;

public class MapOccupiedAreas {
	private final ArrayList<DrawablePoi> rects = new ArrayList<DrawablePoi>();
	private final ArrayList<RectF> areas = new ArrayList<RectF>();
	
	public void clear() {
		this.rects.clear();
		this.areas.clear();
	}
	
	/**
	 * Each POI can supply several boxes. Any intersection returns true, and with nothing stored
	 * the result is false.
	 */
	public boolean isExcluded(RectF rect) {
		
		for(DrawablePoi poi : rects) {
			for(RectF boundingBox : poi.getBoundingBox()) {
				if(RectF.intersects(boundingBox, rect)) return true;
			}
		}
		for(RectF area : areas) {
			if(RectF.intersects(area, rect)) return true;
		}
		
		
		return false;
	}
	
	public void exclude(DrawablePoi poi) {
		rects.add(poi);
	}
	
	public void exclude(RectF rect) {
		areas.add(rect);
	}
	
	/**
	 * Returns the live list, not a copy.
	 */
	public ArrayList<DrawablePoi> getRects() {
		return this.rects;
	}
}
