/*
 * Wraps a GeoPosItem with public placement fields for drawing, plus a group id and a priority read
 * from the item's properties in the constructor.
 */
package com.calterix.android.fraapp.map_v2;

import android.graphics.Point;

import com.calterix.android.fraapp.general.ImageLoader;
import com.calterix.android.geoitems.GeoPosItem;

public class MapPOI {
	public Point posInPixel;
	public float area; 
	public String groupID = null;

	public final GeoPosItem posItem;
	public int color;
	public int sort = 0;

	public int priority;
	
	public int mapZoom = 0;
	
	public MapPOI(GeoPosItem gp) {
		posItem = gp;
		
		if (gp.hasProperty("SBB_GROUP")) {
			this.groupID = gp.getProperty("SBB_GROUP");
		}
		
		// priority stays 0 when the property is missing, empty or not an integer, because parse
		// errors are ignored.
		if (gp.hasProperty("PRIORITY") && gp.getProperty("PRIORITY").length() != 0) {
			String raw = gp.getProperty("PRIORITY");
			
			try {
				this.priority = Integer.parseInt(raw);
			} catch (Exception ex) {}
		}
	}
	
	/**
	 * A null or empty property value returns _default.
	 */
	public String getProperty(String name, String _default) {
		String val = posItem.getProperty(name);
		if (val == null || val.length() == 0) return _default;
		return val;
	}
	
	private ImageLoader imageLoader;
}
