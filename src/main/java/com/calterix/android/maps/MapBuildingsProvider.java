/*
 * Chooses the building nearest the map centre from items loaded by a GeoItemProvider and installs
 * it on the MapView, together with its properties and levels. The constructor first tries locally
 * stored data. update() requests the visible region and re-evaluates with the items already held,
 * and OnLoaded re-evaluates when new items arrive.
 */
package com.calterix.android.maps;

import android.graphics.Canvas;

import java.util.ArrayList;

// ##############################

class MapBuildingsProvider implements IGeoItemProviderCallback {

	private final MapView mapView;
	private final GeoItemProvider geoItemProvider;

	// ##############################

	public MapBuildingsProvider(MapView mapView) {
		this.mapView = mapView;
		geoItemProvider = new GeoItemProvider(mapView, "BUILDINGS", new int[] { 12 }, this);

		// Any failure during the local load, such as an empty list making get(0) throw, is
		// swallowed and leaves no building set.
		try {
			if (geoItemProvider.hasLocalFile()) {
				ArrayList<GeoItem> result = geoItemProvider.loadFromLocalData();				

				// Only the first locally stored item is applied.
				applyCurrentBuilding((GeoAreaItem) result.get(0));
			}

		} catch (Exception e) {

		}
	}

	// ##############################

	public void update(Canvas canvas) {
		if (mapView.isAnimating())
			return;

		Projection proj = mapView.getProjection();
		GeoPoint topLeft = proj.fromPixels(0, 0);
		GeoPoint bottomRight = proj.fromPixels(canvas.getWidth(),
				canvas.getHeight());

		geoItemProvider.start(mapView.getZoomLevel(), topLeft.getLatitude(),
				topLeft.getLongitude(), bottomRight.getLatitude(),
				bottomRight.getLongitude());

		// Re-evaluates with the items already held, before the new request completes.
		applyCurrentBuilding();
	}

	// ##############################

	protected void applyCurrentBuilding(GeoAreaItem areaItem) {
		// The same UID keeps the existing building object and skips the redraw.
		if (mapView.building != null
				&& mapView.building.uid.equals(areaItem.getUid())) {
			return;
		}

		MapBuilding building = new MapBuilding(areaItem.getUid());

		// Properties are copied over, and MapBuilding upper-cases their keys.
		for (String key : areaItem.properties.keySet()) {
			building.addProperty(key, areaItem.getProperty(key));
		}

		building.locationID = areaItem.locationID;

		// LEVELS and LEVELNAMES are parallel, semicolon-separated lists. With "0;1;2" and "A;B",
		// level 2 is named "2". A missing or empty LEVELS property gives a building without
		// levels; a non-numeric LEVELS entry throws NumberFormatException.
		String levels = areaItem.getProperty("LEVELS");
		String[] levelsArr = levels.isEmpty() ? new String[0] : levels.split(";");
		String[] levelNamesArr = areaItem.getProperty("LEVELNAMES").split(";");

		for (int i = 0; i < levelsArr.length; i++) {
			int level = Integer.parseInt(levelsArr[i]);
			String name = levelsArr[i];

			if (i < levelNamesArr.length) {
				name = levelNamesArr[i];
			}

			building.getLevels().add(new MapLevel(level, name));
		}

		mapView.building = building;

		mapView.redraw();

	}

	// ##############################

	protected void applyCurrentBuilding() {
		// choose closest building
		double minDist = Double.POSITIVE_INFINITY;
		GeoAreaItem building = null;

		ArrayList<GeoItem> items = geoItemProvider.getGeoItems();
		for (GeoItem item : items) {
			if (item instanceof GeoAreaItem == false)
				continue;

			GeoAreaItem areaItem = (GeoAreaItem) item;
			RelRect rect = areaItem.getRelSurroundingRect();

			// Distance from the map centre to the item's bounding rectangle, or infinity when no
			// centre is available.
			double dist = mapView != null && mapView.centre != null
					? GeoMath.distToRect(rect, new RelPoint(mapView.centre.x,
							mapView.centre.y))
					: Double.POSITIVE_INFINITY;

			// Equal distances let the later item win, so with no centre, where every distance is
			// infinite, the last area item is chosen.
			if (dist > minDist)
				continue;

			minDist = dist;
			building = areaItem;
		}

		if (building != null) {
			applyCurrentBuilding(building);		
		} else {
			// With no area items the building is cleared and the level is reset to 0, with a
			// redraw only if a building was set.
			if (mapView.building != null) {
				mapView.building = null;
				mapView.level = 0;
				mapView.redraw();	
			}			
		}
	}

	// ##############################

	public void stop() {
		geoItemProvider.stop();
	}

	// ##############################

	@Override
	public void OnLoaded(ArrayList<GeoItem> items) {		
		applyCurrentBuilding();		
	}

	@Override
	public void OnCancel() {
	}

	@Override
	public void OnError() {
	}

}
