/*
 * Draws the point-of-interest markers for the current floor and zoom on the map, and turns taps
 * and long presses into POI selection or a route request. The first onDraw loads the location
 * list, groups it once through MapPoiPrioritizer, and caches the result. Each later draw filters
 * that cached set by floor and zoom bucket and lets DrawablePois paint it. The painted set is kept
 * in occupiedAreas. Both touch handlers search that set for the POI nearest the finger.
 */
package com.calterix.android.fraapp.map_v2;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;

import com.calterix.android.fraapp.data.FRAData;
import com.calterix.android.fraapp.data.NamedGeoPoint;
import com.calterix.android.fraapp.route_v2.data.RouteTools;
import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.geoitems.GeoPosItem;
import com.calterix.android.maps.GeoPoint;
import com.calterix.android.maps.MapView;
import com.calterix.android.maps.Overlay;
import com.calterix.android.maps.Projection;

import java.util.ArrayList;

public class MapPOILayer extends Overlay {


    /**
     * Taken from FRAData once; init returns early when it is already set, so later data changes
     * are not picked up.
     */
    private ArrayList<GeoItem> allLocationPOIs;
    /**
     * Assigned from outside; both tap handlers call it without a null check, so it must be set
     * before the first tap that finds painted POIs.
     */
    public MapAnnotationOverlay annotationOverlay;
    private RectF screen;
    private Projection projection;
    /**
     * The result of the last draw, which is passed back into the next draw. It stays null until
     * something has been painted, and until then both tap handlers return false.
     */
    private MapOccupiedAreas occupiedAreas;
    /**
     * Null until the first onDraw, and never rebuilt after that.
     */
    private DrawablePois prioritizedPois;
    private SubcategoryLoader imageLoader;
    public boolean drawPanoramaViews = false;

    public MapPOILayer(SubcategoryLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    /**
     * On the first call the leading draw paints nothing because prioritizedPois is still null; the
     * data is then loaded and grouped and drawn in the same frame. Later calls only run the
     * leading draw.
     */
    @Override
    public void onDraw(Canvas canvas, MapView mapView, boolean shadow) {

        draw(canvas, mapView);

        if (this.prioritizedPois == null) {
            init(mapView);
            this.prioritizedPois = new MapPoiPrioritizer().prioritize(allLocationPOIs, imageLoader);
            draw(canvas, mapView);
        }
    }

    private void draw(Canvas canvas, MapView mapView) {
        if (this.prioritizedPois != null) {

            int level = mapView.getLevel();
            // The zoom bucket (1 to 4) from MapPOITools, not the raw map zoom, is what mustDraw
            // compares against.
            int zoom = MapPOITools.getMapZoom(mapView);
            Log.e("Zoom", "Zoom=" + zoom);
            DrawablePois drawablePois = filterPois(this.prioritizedPois, level, zoom);

            this.projection = mapView.getProjection();
            PixelMappings mappings = new PixelMappings(mapView);
            this.screen = new RectF(0, 0, mapView.getWidth(), mapView.getHeight());

            // The previous occupied areas go in and the new ones replace them, so tap hit-testing
            // always uses what was last painted.
            this.occupiedAreas = drawablePois.draw(canvas, projection, mappings, this.occupiedAreas, screen);
        }
    }

    private void init(MapView mapView) {

        if (allLocationPOIs != null) {
            return;
        }
        allLocationPOIs = FRAData.getInstance().locations;
    }

    /**
     * Builds a new DrawablePois that keeps the same number of priority slots as the input, but
     * holds only the entries mustDraw accepts. The cached prioritized set is left untouched.
     */
    private DrawablePois filterPois(DrawablePois pois, int level, int zoom) {
        int n = pois.getPois().length;

        ArrayList<Gate> gates = new ArrayList<Gate>();
        ArrayList<BasicPoi>[] pricrityPois = new ArrayList[n];

        for (Gate g : pois.getGates()) {
            if (mustDraw(g, level, zoom)) {
                gates.add(g);
            }
        }

        for (int i = 0; i < n; i++) {
            pricrityPois = filterPoisOfPriorityX(pricrityPois, i, pois.getPois()[i], level, zoom);
        }

        return new DrawablePois(gates, pricrityPois);
    }

    private ArrayList<BasicPoi>[] filterPoisOfPriorityX(ArrayList<BasicPoi>[] filteredPois, int priority, ArrayList<BasicPoi> pois, int level, int zoom) {
        filteredPois[priority] = new ArrayList<BasicPoi>();

        for (BasicPoi p : pois) {
            if (mustDraw(p, level, zoom)) {
                filteredPois[priority].add(p);
            }
        }
        return filteredPois;
    }


    /**
     * Rejects a POI that is on another floor or whose minimum zoom is above the current bucket.
     */
    protected boolean mustDraw(DrawablePoi p, int level, int zoom) {

        if (p.getLocation().getPos().getLevel() != level) return false;
        if (p.getMinZoom() > zoom) return false;
        if (p.getMaxLevel() < zoom) return false;

        return true;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event, MapView mapView) {
        return super.onTouchEvent(event, mapView);
    }

    /**
     * Finds the POI nearest the tap among the last painted ones on the current floor. It selects
     * that POI if it lies within 50 pixels and otherwise hides the annotation. Once areas exist,
     * the tap is always consumed.
     */
    @Override
    public boolean onSingleTapConfirmed(MotionEvent e, MapView mapView) {
        if (occupiedAreas == null) {
            return false;
        }

        int selectionDist = 50;

        DrawablePoi selectedPoi = null;

        int level = mapView.getLevel();
        Projection projection = mapView.getProjection();
        android.graphics.Point onscreen = new android.graphics.Point((int) e.getX(), (int) e.getY());

        int minDist = Integer.MAX_VALUE;
        for (DrawablePoi poi : occupiedAreas.getRects()) {
            if (poi.getLocation().getPos().getLevel() != level) {
                continue;
            }
            android.graphics.Point p = projection.toPixels(new GeoPoint(poi.getLocation().getPos().getLatitude(), poi.getLocation().getPos().getLongitude()));
            int dist = dist(p, onscreen);
            // Only a strictly greater distance is skipped, so among equally near POIs the last one
            // in iteration order wins.
            if (dist > minDist) {
                continue;
            }
            minDist = dist;
            selectedPoi = poi;
        }
        if (selectedPoi == null || minDist > selectionDist) {
            annotationOverlay.fadeOut();
        } else {
            select(selectedPoi.getLocation(), mapView);
        }
        return true;
    }

    /**
     * Passes the item's screen position to the annotation overlay, which uses it to place the
     * bubble, then forces a redraw so the bubble appears.
     */
    private void select(GeoPosItem geoPosItem, MapView mapView) {

        GeoPoint p = new GeoPoint(geoPosItem.getPos().getLatitude(), geoPosItem.getPos().getLongitude(), geoPosItem.getPos().getLevel());
        android.graphics.Point onscreen = mapView.getProjection().toPixels(p);

        annotationOverlay.setSelectedItem(geoPosItem, onscreen);
        mapView.redraw();
    }

    /**
     * Euclidean distance in pixels, truncated: (0,0) to (3,4) gives 5, and (0,0) to (1,1) gives 1.
     */
    private int dist(android.graphics.Point p1, android.graphics.Point p2) {

        float xd = p1.x - p2.x;
        float yd = p1.y - p2.y;
        return (int) Math.sqrt((xd * xd) + (yd * yd));
    }

    /**
     * Uses the same nearest-POI search as a single tap, but with a 40-pixel radius. Pressing near
     * a POI selects it. Pressing elsewhere opens the route dialog with the pressed spot as a via
     * point.
     */
    @Override
    public boolean onLongPress(MotionEvent e, MapView mapView) {


        try {
            if (occupiedAreas == null) {
                return false;
            }

            DrawablePoi selectedPoi = null;

            int level = mapView.getLevel();
            Projection projection = mapView.getProjection();
            android.graphics.Point onscreen = new android.graphics.Point((int) e.getX(), (int) e.getY());

            int minDist = Integer.MAX_VALUE;
            for (DrawablePoi poi : occupiedAreas.getRects()) {
                if (poi.getLocation().getPos().getLevel() != level) {
                    continue;
                }
                android.graphics.Point p = projection.toPixels(new GeoPoint(poi.getLocation().getPos().getLatitude(), poi.getLocation().getPos().getLongitude()));
                int dist = dist(p, onscreen);
                if (dist > minDist) {
                    continue;
                }
                minDist = dist;
                selectedPoi = poi;
            }
            // no POI near the press: offer a route via the pressed map position
            if (selectedPoi == null || minDist > 40) {
                annotationOverlay.fadeOut();
                GeoPoint p = projection.fromPixels((int) e.getX(), (int) e.getY());
                // The pixel-to-geo conversion gives only latitude and longitude, so the floor is
                // taken from the map view.
                com.calterix.android.geoitems.GeoPoint geoPoint = new com.calterix.android.geoitems.GeoPoint(p.getLatitude(), p.getLongitude(), mapView.getLevel());
                NamedGeoPoint via = new NamedGeoPoint(geoPoint);
                via.displayName = "VIA MAP";
                RouteTools.showRouteModalV2(via);
                return true;
            } else {
                select(selectedPoi.getLocation(), mapView);
            }
        } catch (Exception e1) {

        }


        // Reached after a POI was selected or when the search threw, leaving the result to the
        // base overlay.
        return super.onLongPress(e, mapView);
    }

    @Override
    public void onDrawFinished(Canvas canvas, MapView mapView, boolean shadow) {


    }
}
