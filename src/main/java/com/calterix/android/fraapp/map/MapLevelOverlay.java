/*
 * Draws nothing; on every map draw it works out which building the map centre is in and keeps the
 * shared MapLevelView in step with the map's level and tile URL extension. A changed level or
 * extension refreshes the level list. A changed building also adjusts the map level, picks the
 * extension for the new building and scrolls the list. mapLevelController must be assigned before
 * the first draw.
 */
package com.calterix.android.fraapp.map;

import android.graphics.Canvas;

import com.calterix.android.fraapp.data.FRABuilding;
import com.calterix.android.maps.GeoPoint;
import com.calterix.android.maps.MapView;
import com.calterix.android.maps.Overlay;

public class MapLevelOverlay extends Overlay {


	public MapLevelView mapLevelController;

	@Override
	public void onDraw(Canvas canvas, MapView mapView, boolean shadow) {

		int level = mapView.getLevel();
        int zoomLevel = mapView.getZoomLevel();
        
        FRABuilding building = FRABuilding.FRABuilding_None;
        GeoPoint center = mapView.getMapCenter();
        
        // P1 needs zoom 18 or more and a centre inside this inclusive latitude/longitude box.
        // Otherwise longitude alone splits T1 (below 8.58129) from T2, so building is always P1,
        // T1 or T2 from here on.
        if(zoomLevel >= 18 && isInside(center, 50.0499802714511,8.56389844808379,50.0516314049423,8.56855612556885))
        {
        	building = FRABuilding.FRABuilding_P1;
        }
        else if(center.getLongitude() < 8.58129)
        {
        	building = FRABuilding.FRABuilding_T1;
        }
        else
        {
        	building = FRABuilding.FRABuilding_T2;
        }
        
        
        Boolean bUpdate = false;
        Boolean bScrollToCurrentLevel = false;
        
        // A level set elsewhere or a new tile extension both mean the list rows must be rebuilt.
        if(level != mapLevelController.level
        		|| !mapView.getSeverTileExtURL().equals(mapLevelController.serverTileExtUrl))
        {
        	bUpdate = true;
        	mapLevelController.level = level;
        	mapLevelController.serverTileExtUrl = mapView.getSeverTileExtURL();
        }
        
        if(building != mapLevelController.building)
       	{
        	// the overview level is reset when switching to a terminal building
        	if((building == FRABuilding.FRABuilding_T1 ||
                    building == FRABuilding.FRABuilding_T2)
                    && level == MapLevelView.OverviewLevel)
            {
                // Example: leaving P1 at level 3 for T1 sets level 0, and the T1 row for level 0
                // then supplies the extension.
                level = 0;
                mapView.setLevel(level);
            }

        	// clamp the level to -3
            if(level < -3)
                level = -3;
            // Example: level -5 (U4 in T2) becomes -3 when moving to T1. setLevel runs before
            // applyServerTileExtURL because that method matches rows against mapView.getLevel().
            mapView.setLevel(level);

        	bUpdate = true;
        	bScrollToCurrentLevel = true;
        	mapLevelController.building = building;
        	mapLevelController.applyServerTileExtURL(mapView);
        	// Cached after applying, so the next draw sees no mismatch and does not refresh again.
        	mapLevelController.serverTileExtUrl = mapView.getSeverTileExtURL();
       	}

        if(bUpdate)
        	mapLevelController.updateLevels();

        if(bScrollToCurrentLevel)
        	mapLevelController.scrollToCurrentLevel();
        
        
	}

	/**
	 * Bounds are inclusive on all four sides.
	 */
	private boolean isInside(GeoPoint point,
			double latMin, double lonMin,
			double latMax, double lonMax)
	{
		if (point.getLatitude() < latMin) return false;
		if (point.getLatitude() > latMax) return false;
		if (point.getLongitude() < lonMin) return false;
		if (point.getLongitude() > lonMax) return false;

		return true;
		
	}

	@Override
	public void onDrawFinished(Canvas canvas, MapView mapView, boolean shadow) {
	}

}
