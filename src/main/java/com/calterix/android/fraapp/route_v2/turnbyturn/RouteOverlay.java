package com.calterix.android.fraapp.route_v2.turnbyturn;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.FRAPos2D;
import com.calterix.android.fraapp.map.MapResolutionTools;
import com.calterix.android.fraapp.route_v2.data.Route;
import com.calterix.android.fraapp.route_v2.data.RoutePosition;
import com.calterix.android.fraapp.route_v2.data.RouteStep;
import com.calterix.android.fraapp.route_v2.start.RouteOverlayLevelChangeTapDelegate;
import com.calterix.android.maps.GeoMath;
import com.calterix.android.maps.GeoPoint;
import com.calterix.android.maps.MapTileSystem;
import com.calterix.android.maps.MapView;
import com.calterix.android.maps.Overlay;
import com.calterix.android.maps.Projection;
import com.calterix.android.maps.RelPoint;

import java.util.ArrayList;

/**
 * Draws the current route on the current level. Creates simple arrows to draw way lines and shows level change symbols.
 */
public class RouteOverlay extends Overlay {

    /*all icons for levle change, markert, ...*/
    private final Bitmap imageUp, imageDown, imageDot, imageDest, imageStairsUp, imageStairsDown,
            imageLiftUp, imageLiftDown;
    private RouteProvider routeProvider; //reference to route
    /**
     * Map-icon scale; with 0.5, size is (int)(0.5 * 45) = 22 px, so level-change tap boxes reach 2
     * * 22 = 44 px to each side of the icon center.
     */
    float factor = 0.5f; //scale of map icons
    int size = (int) (factor * 45);

    private RouteStep routeStep; //current route step

    public RouteOverlayLevelChangeTapDelegate delegate; //for level changes
    /**
     * When false only the white direction arrow is left out; route lines and markers are still
     * drawn.
     */
    private boolean drawDirection = true; //show direction like arrow
    /**
     * Stores level change points for tapping on them
     */
    private ArrayList<RouteOverlayFloorChange> drawnFloorChanges = new ArrayList<RouteOverlayFloorChange>();

    // region Init

    /**
     * Initializes and draws current route on given map view
     *
     * @param view the map (base map only)
     * @param provider the route provider to get current route
     */
    public RouteOverlay(MapView view, RouteProvider provider, boolean drawDirection) {
        // All icons are decoded once here and reused on every redraw.
        Context context = view.getContext();
        routeProvider = provider;
        this.drawDirection = drawDirection;


        // Images to draw

        imageUp = BitmapFactory.decodeResource(context.getResources(), R.drawable.way_up);
        imageDown = BitmapFactory.decodeResource(context.getResources(), R.drawable.way_down);
        imageDot = BitmapFactory.decodeResource(context.getResources(), R.drawable.way_dot);
        imageDest = BitmapFactory.decodeResource(context.getResources(), R.drawable.way_map_dest);
        imageStairsUp = BitmapFactory
                .decodeResource(context.getResources(), R.drawable.way_stairs_up);
        imageStairsDown = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.way_stairs_down);
        imageLiftUp = BitmapFactory.decodeResource(context.getResources(), R.drawable.way_lift_up);
        imageLiftDown = BitmapFactory
                .decodeResource(context.getResources(), R.drawable.way_lift_down);
    }

    // endregion

    // region Events

    @Override
    public void onDraw(Canvas canvas, final MapView view, boolean shadow) {
        // create new overlays on every redraw
        drawnFloorChanges = new ArrayList<RouteOverlayFloorChange>();

        // Get required settings
        Projection projection = view.getProjection();
        int currentLevel = view.getLevel();

        //check route provider
        RouteProvider routeProvider = this.routeProvider;
        // Read through a local copy, so cleanUp clearing the field during a draw cannot cause a
        // null dereference; after cleanUp nothing is drawn.
        if (routeProvider == null) {
            return;
        }

        //check current route
        final Route route = routeProvider.route;
        // Returning here leaves drawnFloorChanges empty (it was reset above), so taps are ignored
        // while there is no route.
        if (route == null) {
            return;
        }

        // Draw all steps without 3D style (Bounding box)
        for (RouteStep step : route.steps) {
            //only, if route step and map match
            if (step.getLevel() != currentLevel) {
                continue;
            }
            // First pass draws only the wide translucent underlay for every step; finishing all
            // underlays before any center line keeps one step's underlay from covering another
            // step's center line.
            drawStep(canvas, view, step, projection, true); //bounding box
        }

        // Draw all steps 3D style
        for (RouteStep step : route.steps) {
            //only, if route step and map match
            if (step.getLevel() != currentLevel) {
                continue;
            }
            drawStep(canvas, view, step, projection, false); //clean way
        }

        // Draw field as first position
        RouteStep startStep = route.steps.get(0);
        // An empty steps list throws here, so a route needs at least one step. Markers are drawn
        // after both line passes, and each later pass (dots, level-change icons, destination,
        // arrow) paints over the previous one.
        drawMapDot(canvas, view, startStep.startLocation, startStep);

        // Draw dots for floor changes
        for (RouteStep step : route.steps) {
            if (!isNextFloorChange(step)) {
                continue;
            }
            // drawMapDot draws this dot only if its position is on the shown level.
            drawMapDot(canvas, view, step.nextStep.startLocation, step.nextStep);
        }

        // Draw icons
        for (RouteStep step : route.steps) {
            //only steps followed by a level change
            if (!isNextFloorChange(step)) {
                continue;
            }//end if
            //draw level change
            drawFloorChange(canvas, view, step);
        } //end icons

        // Add final destination on last floor
        drawMapDest(canvas, view, route.endLocation);

        // direction arrow
        drawDirection(canvas, view);
    }//end ondraw

    @Override
    public void onDrawFinished(Canvas canvas, MapView view, boolean shadow) {
    }

    /**
     * Draws direction arrow in route overlay
     *
     * @param canvas View
     * @param view   map view
     */
    private void drawDirection(Canvas canvas, MapView view) {
        // required data
        RouteStep step = routeStep;
        if (step == null) {
            return;
        }//end if

        // if level of step doesn't much current level then don't draw direction arrow
        if (step.getLevel() != view.getLevel()) {
            return;
        }//end if
        // The arrow connects the end of this step to the start of the next, so a last step gets no
        // arrow.
        if (routeStep.nextStep == null) {
            return;
        }//end if
        // Across a level change the next step's points belong to another level, so no arrow is
        // drawn.
        if (isNextFloorChange(routeStep)) {
            return;
        }//end if

        /*if middle shown, then draw arrow*/
        if (drawDirection) {
            drawDirectionArrow(canvas, view);
        }
    }//end drawDirection  ()

    /**
     * Returns a new list with the given positions in reverse order
     *
     * @param position positions to reverse
     * @return reversed list
     */
    protected ArrayList<FRAPos2D> invert(ArrayList<FRAPos2D> position) {
        //new invert list
        ArrayList<FRAPos2D> invertedList = new ArrayList<FRAPos2D>();

        //fill new inverted list
        for (FRAPos2D point : position) {
            // Inserting at the front reverses the order: [a, b, c] becomes [c, b, a]. The input
            // list is left unchanged.
            invertedList.add(0, point);
        }//end for iterate through input points

        //return inverted lists
        return invertedList;
    }//end invert

    /**
     * Builds a triangle for the last usable segment, walking back from the end of the list.
     * Returns null when no segment is longer than 8 px, including lists with fewer than 2 points.
     */
    protected Path createArrow(ArrayList<FRAPos2D> position) {
        //all required attributes
        Point pickedPoint = null, pickedNextPoint = null;
        boolean intersectionFound = false;
        int positionEnd = position.size() - 1;

        //size of arrow
        double radius = MapResolutionTools.transformDPToPixel(9);

        // find intersection
        for (int currentPosIndex = positionEnd; currentPosIndex > 0; currentPosIndex--) {
            //check current points
            FRAPos2D point1 = position.get(currentPosIndex + 0);
            FRAPos2D point2 = position.get(currentPosIndex - 1);

            //create point
            pickedPoint = new Point(point1.x, point1.y);
            pickedNextPoint = new Point(point2.x, point2.y);

            //calcaute distance
            double distance = GeoMath.distance(pickedPoint, pickedNextPoint);
            // Segments of 8 px or less are skipped, so points lying almost on top of each other do
            // not set the direction.
            if (distance > 8) {
                intersectionFound = true;
                break;
            }//end if

        }//end iterate over position

        //if no intersection found then return
        if (!intersectionFound) {
            return null;
        }//end if

        // found
        double deltaX = pickedPoint.x - pickedNextPoint.x;
        double deltaY = pickedPoint.y - pickedNextPoint.y;
        // Angle of the segment from the earlier point to the later one, so the arrow points in
        // list order.
        double angle = Math.atan2(deltaY, deltaX);

        //new shape to draw
        final float pickedPointx = pickedPoint.x;
        final float pickedPointy = pickedPoint.y;
        Path arrow = new Path();
        // With base = picked point - radius * direction, the first vertex reduces to the picked
        // point itself (the tip). The other two sit at base ± radius perpendicular, giving a head
        // 2 * radius wide and radius long.
        arrow.moveTo(
                (float) ((pickedPointx - (float) (radius * Math.cos(angle))) + radius * Math
                        .cos(angle)),
                (float) ((pickedPointy - (float) (radius * Math.sin(angle))) + radius * Math
                        .sin(angle)));
        arrow.lineTo((float) ((pickedPointx - (float) (radius * Math.cos(angle))) + radius * Math
                        .cos(angle + Math.PI / 2)),
                (float) ((pickedPointy - (float) (radius * Math.sin(angle))) + radius * Math
                        .sin(angle + Math.PI / 2)));
        arrow.lineTo((float) ((pickedPointx - (float) (radius * Math.cos(angle))) + radius * Math
                        .cos(angle + Math.PI / 2 + Math.PI)),
                (float) ((pickedPointy - (float) (radius * Math.sin(angle))) + radius * Math
                        .sin(angle + Math.PI / 2 + Math.PI)));
        arrow.close();

        //return path
        return arrow;
    }//end createArrow()


    /**
     * Draws white arrow on route
     *
     * @param canvas View
     * @param view   map view
     */
    private void drawDirectionArrow(Canvas canvas, MapView view) {
        //settings
        Projection projection = view.getProjection();

        //get two lists and invert first one
        ArrayList<FRAPos2D> firstPart = toFRAPos2DCollection(routeStep, projection);
        ArrayList<FRAPos2D> secondPart = toFRAPos2DCollection(routeStep.nextStep, projection);
        // After inverting, the first entries are the last points of the current step.
        firstPart = invert(firstPart);

        ArrayList<FRAPos2D> allConnectedPos = new ArrayList<FRAPos2D>();
        final int countOfCheckPos = 3;

        //first part is inverted for calculations
        for (int i = 0; i < countOfCheckPos; i++) {
            if (i < firstPart.size()) {
                // Inserting at the front restores travel order. With current step A..E and next
                // step F..I, the two loops build [C, D, E, F, G, H]: at most 3 points from each
                // side of the junction.
                allConnectedPos.add(0, firstPart.get(i));
            }//end if
        }//end for

        //then add second part and also limit count of positions to check
        for (int i = 0; i < countOfCheckPos; i++) {
            if (i < secondPart.size()) {
                allConnectedPos.add(secondPart.get(i));
            }//end if
        }//end for

        //if no valid count of points then return
        if (allConnectedPos.size() < countOfCheckPos) {
            // Fewer than 3 points around the junction draws no arrow.
            return;
        }//end if

        float wayDirectionConturLineWidth = 8;

        // draw
        if (allConnectedPos.size() < 2) {
            return;
        }//end if


        // May be null; both drawPath calls below check for that.
        Path arrow = createArrow(allConnectedPos);

        Paint pa = new Paint();
        pa.setAntiAlias(true);
        pa.setStrokeCap(Paint.Cap.ROUND);
        pa.setStrokeJoin(Paint.Join.ROUND);
        pa.setStyle(Paint.Style.STROKE);

        pa.setStrokeWidth(
                MapResolutionTools.transformDPToPixel(wayDirectionConturLineWidth + 2) / 2);
        // Blue outline pass. It is stroked wider than the white center line drawn later, so a blue
        // rim stays visible around it.
        pa.setColor(Color.argb(204, 79, 99, 168));

        for (int i = 0; i < allConnectedPos.size() - 1; i++) {
            canvas.drawLine(allConnectedPos.get(i).x, allConnectedPos.get(i).y,
                    allConnectedPos.get(i + 1).x, allConnectedPos.get(i + 1).y, pa);
        }

        // Miter join keeps the arrow head's corners sharp, while the lines keep round joins.
        pa.setStrokeJoin(Paint.Join.MITER);
        if (arrow != null) {
            canvas.drawPath(arrow, pa);
        }

        /*MiddleLine*/
        pa.setStrokeWidth(MapResolutionTools.transformDPToPixel(wayDirectionConturLineWidth) / 2);
        pa.setColor(Color.argb(204, 255, 255, 255));

        Path pfeil_weiss = new Path();
        for (int i = 0; i < allConnectedPos.size(); i++) {
            if (i == 0) {
                pfeil_weiss.moveTo(allConnectedPos.get(i).x, allConnectedPos.get(i).y);
            } else {
                pfeil_weiss.lineTo(allConnectedPos.get(i).x, allConnectedPos.get(i).y);
            } //end if
        } //end for somethings

        canvas.drawPath(pfeil_weiss, pa);

        // Arrow head outline is redrawn fully opaque so it stands out over the translucent center
        // line.
        pa.setColor(Color.argb(255, 255, 255, 255));

        if (arrow != null) {
            canvas.drawPath(arrow, pa);
        }

    }

    // endregion

    // region Helper

    /**
     * Draws a icon (grey pin) on destination point in map
     *
     * @param canvas View
     * @param view   map view
     */
    private void drawMapDest(Canvas canvas, MapView view, RoutePosition position) {
        //pos must be on level
        if (position.level != view.getLevel()) {
            return;
        } //end if

        //draw bitmap on destination
        GeoPoint geoPoint = new GeoPoint(position.latitude, position.longitude);
        Projection projection = view.getProjection();
        projection.toPixels(geoPoint);
        drawImage(canvas, projection, geoPoint, imageDest);
    }

    /**
     * Circles, stairs, lift icons
     *
     * @param canvas View
     * @param view   map view
     * @param step   current route step
     */
    private void drawFloorChange(Canvas canvas, MapView view, RouteStep step) {
        //check conditions
        if (step.getLevel() != view.getLevel()) {
            return;
        } //end if

        //if no floor change
        if (step.nextStep == null) {
            return;
        } //end if

        //if no next floor change
        if (!isNextFloorChange(step)) {
            return;
        } //end if

        Bitmap floorChange;
        // travelObjectName must be non-null. Any value other than ESCALATOR or STAIRS
        // (case-insensitive) gets the lift icons.
        if (step.travelObjectName.equalsIgnoreCase("ESCALATOR") || step.travelObjectName
                .equalsIgnoreCase("STAIRS")) {
            //check if stairs (escalator) or elvator
            floorChange =
                    RouteTurnByTurnTools.getLevelChangeKind(step) == RouteTurnByTurnLevelChangeKind.Up ? imageStairsUp : imageStairsDown;
        } else { //LIFT
            floorChange =
                    RouteTurnByTurnTools.getLevelChangeKind(step) == RouteTurnByTurnLevelChangeKind.Up ? imageLiftUp : imageLiftDown;
        }//end if else elavtor/stairs (or escalator/stairs)

        //conver position
        GeoPoint geoPoint = new GeoPoint(step.endLocation.latitude, step.endLocation.longitude);

        //project new bitmap on canvas
        Projection projection = view.getProjection();
        Point get = projection.toPixels(geoPoint);
        // Tap box is ±2 * size = ±44 px around the icon, in raw pixels. Tapping it reports the
        // level after the change.
        RouteOverlayFloorChange rectangle = new RouteOverlayFloorChange(
                new Rect((get.x - size * 2), get.y - size * 2, get.x + (size * 2),
                        (get.y + size * 2)), step.nextStep.getLevel());

        //add all change point (rectangles) to list
        drawnFloorChanges.add(rectangle);

        // Draw
        drawImage(canvas, projection, geoPoint, floorChange, 0.65f);
    }//end drawFloorChange

    /**
     * @param step
     * @return true, if route step and next route step are on different floor
     */
    private boolean isNextFloorChange(RouteStep step) {
        //next step is also on same level, then no floor change for this step , because next
        // steps stay on level and
        // only first step for level with line circles ...
        if (step.nextStep == null) {
            // The last step has no next step, so it never counts as a floor change.
            return false;
        }

        return step.nextStep.getLevel() != step.getLevel();
    }

    // region Drawing

    /**
     * Draws a small circle on map at start and at level changes
     *
     * @param canvas        View
     * @param view          MapView
     * @param position      single route position
     * @param giveStartStep for which start position
     */
    private void drawMapDot(Canvas canvas, MapView view, RoutePosition position,
                            RouteStep giveStartStep) {
        //check is map level freaking matches with position on route!!!
        if (position.level != view.getLevel()) {
            return;
        }

        //draw image
        GeoPoint geoPoint = new GeoPoint(position.latitude, position.longitude);
        Projection projection = view.getProjection();
        Point pixels3 = projection.toPixels(geoPoint);

        // The dot becomes a ±40 px tap box leading to the previous step's level. Steps without a
        // previous step add no tap target.
        if (giveStartStep.prevStep != null) {
            Rect rect = new Rect((pixels3.x - 40), pixels3.y - 40, pixels3.x + 40, pixels3.y + 40);
            RouteOverlayFloorChange drawRoute = new RouteOverlayFloorChange(rect,
                    giveStartStep.prevStep.getLevel());
            drawnFloorChanges.add(drawRoute);
        }

        //add
        drawImage(canvas, projection, geoPoint, imageDot);
    }

    /**
     * Draws on canvas a given image with a specific scale cropped to bounding box
     *
     * @param canvas     Canvas
     * @param projection Projection
     * @param item       GeoPoint
     * @param image      Bitmap
     * @param scale      float
     */
    protected void drawImage(Canvas canvas, Projection projection, GeoPoint item, Bitmap image,
                             float scale) {
        //project new bitmap on canvas
        GeoPoint geoPoint = new GeoPoint(item.getLatitude(), item.getLongitude());
        Point get = projection.toPixels(geoPoint);

        //paint image
        Paint painter = new Paint();
        painter.setFlags(Paint.ANTI_ALIAS_FLAG);
        painter.setFilterBitmap(true);
        painter.setStyle(Paint.Style.STROKE);
        painter.setColor(Color.WHITE);
        painter.setStrokeWidth(1);

        //Bild groessengerechnet für pixel density
        float delta = MapResolutionTools.transformDPToPixel(30);
        // With scale 0.65 the square is 2 * 0.65 * 30 = 39 dp wide. The bitmap is stretched to a
        // square whatever its aspect ratio.
        delta *= scale; //necessary because level change symbol need to be smaller

        //bounds
        RectF destRect = new RectF(get.x - delta, get.y - delta, get.x + delta, get.y + delta);

        //draw bitmap to bounding box
        Rect sourceRect = new Rect(0, 0, image.getWidth(), image.getHeight());
        canvas.drawBitmap(image, sourceRect, destRect, painter);
    }

    /**
     * Draws on canvas a given image cropped to bounding box
     *
     * @param canvas     Canvas
     * @param projection Projection
     * @param item       GeoPoint
     * @param image      Bitmap
     */
    protected void drawImage(Canvas canvas, Projection projection, GeoPoint item, Bitmap image) {
        //project new bitmap on canvas
        GeoPoint geoPoint = new GeoPoint(item.getLatitude(), item.getLongitude());
        Point get = projection.toPixels(geoPoint);

        //paint image
        Paint painter = new Paint();
        painter.setFlags(Paint.ANTI_ALIAS_FLAG);
        painter.setFilterBitmap(true);
        painter.setStyle(Paint.Style.STROKE);
        painter.setColor(Color.WHITE);
        painter.setStrokeWidth(1);

        //Bild groessengerechnet für pixel density
        float delta = MapResolutionTools.transformDPToPixel(30);

        //bounds
        RectF destRect = new RectF((get.x - (factor * delta)), (get.y - (factor * delta)),
                (get.x + (factor * delta)), (get.y + delta * factor));

        //draw bitmap to bounding box
        Rect sourceRect = new Rect(0, 0, image.getWidth(), image.getHeight());
        // Half-size is 30 dp * factor, so with factor 0.5 the icon fills a 30 dp square. The
        // aspect ratio is ignored.
        canvas.drawBitmap(image, sourceRect, destRect, painter);
    }//end darwImage

    /**
     * Draw way for current level
     *
     * @param canvas
     * @param view
     * @param step   route step to draw
     */
    private void drawStep(Canvas canvas, MapView view, RouteStep step,
                          final Projection projection,
                          boolean drawWay3D) {
        //list
        ArrayList<FRAPos2D> lines = toFRAPos2DCollection(step, projection);

        //Uebergibt berechnung
        drawWayPart(view, canvas, lines, drawWay3D);
    }//end drawStep

    /**
     * Converts a geo point to screen coordinates through the map's relative coordinates, ignoring
     * perspective.
     */
    protected PointF toPixels(MapView neuMap, GeoPoint mapCenter) {
        //hol mir map scale relpoint
        RelPoint centerRelPoint = MapTileSystem.latLongToRelPoint(mapCenter.getLatitude(),
                mapCenter.getLongitude());

        //conver
        PointF projectRelPoint = neuMap.getRelProjection()
                .relPointToScreenWithoutPerspective(centerRelPoint.x, centerRelPoint.y);

        //result
        return projectRelPoint;
    }

    /**
     * Offsets the map center by pixelDistance on both axes and measures the projected diagonal on
     * screen. Dividing by sqrt(2) gives the length per axis, e.g. a 14.14 px diagonal gives 10 px.
     * The result is never below minValue.
     */
    protected double getDistanceInPixels(MapView neuMap, float pixelDistance, double minValue) {
        GeoPoint mapCenter = neuMap.getMapCenter();
        GeoPoint latlong = MapTileSystem
                .pixelPosToLatLong(mapCenter.getLatitude(), mapCenter.getLongitude(),
                        pixelDistance, pixelDistance);
        //convert rel point (0-1 based)
        RelPoint pos = MapTileSystem
                .latLongToRelPoint(latlong.getLatitude(), latlong.getLongitude());


        //abstand zu mir, zu restlichem zeugs
        PointF screenMax = neuMap.getRelProjection().relPointToScreenWithoutPerspective(pos.x, pos.y);
        PointF screenMapCenter = toPixels(neuMap, mapCenter);

        double distance = GeoMath.distance(screenMax, screenMapCenter);

        //create hypot of two lines
        distance = distance / Math.sqrt(2);

        //hypot
        if (distance < minValue) {
            return minValue;
        }//end if

        //wieder normal
        return distance;
    }//end getDistanceInPixels()

    /**
     * Draws way line for current route part
     *
     * @param pathPoints
     * @param drawWay3D
     */
    protected void drawWayPart(MapView mapView, Canvas canvas, ArrayList<FRAPos2D> pathPoints,
                               boolean drawWay3D) {
        //funktioniert nur, wenn positionen vorhanden sind
        if (pathPoints.size() < 2) {
            // Fewer than 2 points cannot form a line, so nothing is drawn.
            return;
        } //end if

        // Stroke widths are half the converted values: half of 22 dp for the underlay and half of
        // 11 dp for the center line.
        float lineWidthInDP = 22;
        float lineWidth3DInDP = 11;

        Paint pa = new Paint();

        pa.setAntiAlias(true);
        pa.setDither(true);
        pa.setStrokeCap(Paint.Cap.ROUND);
        pa.setStrokeJoin(Paint.Join.ROUND);
        pa.setStyle(Paint.Style.STROKE);

        double lineWidth = MapResolutionTools.transformDPToPixel(lineWidthInDP);
        double lineWidth3D = MapResolutionTools.transformDPToPixel(lineWidth3DInDP);

        //unterste Linie
        pa.setStrokeWidth((float) (lineWidth / 2));
        // true draws the translucent underlay (alpha 123); false draws the opaque center line in
        // the same blue.
        pa.setColor(Color.argb(123, 79, 99, 169));

        Path pfeil_schwarz = new Path();
        /*Way with/without 3D style*/
        if (drawWay3D) {
            // translucent lower line
            for (int i = 0; i < pathPoints.size(); i++)
                if (i == 0) {
                    pfeil_schwarz.moveTo(pathPoints.get(i).x, pathPoints.get(i).y);
                } else {
                    pfeil_schwarz.lineTo(pathPoints.get(i).x, pathPoints.get(i).y);
                }

            canvas.drawPath(pfeil_schwarz, pa);
        } else {
            /* opaque middle line*/
            pa.setStrokeWidth((float) (lineWidth3D / 2));
            pa.setColor(Color.argb(255, 79, 99, 169));
            Path pfeil_blau = new Path();
            for (int i = 0; i < pathPoints.size(); i++)
                if (i == 0) {
                    pfeil_blau.moveTo(pathPoints.get(i).x, pathPoints.get(i).y);
                } else {
                    pfeil_blau.lineTo(pathPoints.get(i).x, pathPoints.get(i).y);
                }
            canvas.drawPath(pfeil_blau, pa);
        }
    }//end drawWayPart

    /**
     * Converts the polyline of a route step to screen positions
     *
     * @param step
     * @return
     */
    private ArrayList<FRAPos2D> toFRAPos2DCollection(RouteStep step, final Projection projection) {
        //new points
        ArrayList<FRAPos2D> convertedList = new ArrayList<FRAPos2D>();

        //go through lat/long list
        for (RoutePosition pos : step.polyline) {
            // An empty polyline yields an empty list. Screen positions are whole pixels.
            GeoPoint point = new GeoPoint(pos.latitude, pos.longitude);
            Point ppp = projection.toPixels(point);
            FRAPos2D cPoint = new FRAPos2D();
            cPoint.x = ppp.x;
            cPoint.y = ppp.y;
            convertedList.add(cPoint);
        }//end for toFRAPos2D Lists
        return convertedList;
    }//end toFRAPos2D

    private void addLinesToContext(MapView view, ArrayList<FRAPos2D> points) {
    }

    // endregion

    // endregion

    // region Properties

    /**
     * Sets step (current) which is drawn with highlighted direction arrow
     *
     * @param routeStep the current step or NULL to reset
     */
    public void setRouteStep(RouteStep routeStep) {
        // null turns the direction arrow off on the next redraw.
        this.routeStep = routeStep;
    }

    // endregion

    // region Actions

    /**
     * Clean up all resources to minimize memory leaks
     */
    public void cleanUp() {
        // After this, onDraw returns before drawing anything and taps return false.
        routeProvider = null;
        delegate = null;
    }

    // endregion

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e, MapView mapView) {
        try {
            // Wenn kein Delegate gefunden wird keine Aktion ausführen
            final RouteOverlayLevelChangeTapDelegate localDelegate = delegate;
            if (localDelegate == null) {
                // Returning false leaves the tap to the map.
                return false;
            }//end if

            //check all change points on map and test if coordinate match change point
            for (RouteOverlayFloorChange levelChangePt : drawnFloorChanges) {
                int posX = (int) e.getX();
                int posY = (int) e.getY();
                // Boxes are tested in drawing order, so where a dot's box overlaps an icon's box,
                // the dot (added first) decides the level. Returning true consumes the tap.
                if (levelChangePt.rect.contains(posX, posY)) {
                    localDelegate.onLevelChangedTapped(levelChangePt.level);
                    return true;
                }//end if

            }//end for
        } catch (Exception e1) {

        } //end try

        return false;
    }//end onSingleTap
}//end routeOverlay
