/*
 * Renders map points of interest onto a Canvas, one pass per call to draw. draw must come first:
 * it resets the overlap tracker and caches the current level, dp-to-pixel sizes and a zoom scale
 * in fields that every helper reads. Cached position squares, bitmaps and text labels are drawn
 * first without overlap checks. Fixed features follow, chosen by zoom level and isWayDisplayed: a
 * dashed skyline path, terminal and skyline-station circles, gate areas and the gates list. Those
 * badges claim screen rectangles through canDraw, so a badge overlapping an earlier one is
 * skipped, and the draw order decides which wins.
 */
package com.calterix.android.fraapp.map_v2;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;
import android.text.Layout.Alignment;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.calterix.android.fraapp.data.FRAData;
import com.calterix.android.fraapp.map.MapResolutionTools;
import com.calterix.android.geoitems.GeoItem;
import com.calterix.android.geoitems.GeoPosItem;
import com.calterix.android.maps.GeoPoint;
import com.calterix.android.maps.MapView;
import com.calterix.android.maps.Projection;

import java.util.ArrayList;

public class MapPOICacheDrawer 
{
	/**
	 * Rectangles claimed in the current pass. It is replaced by a new instance at the start of
	 * every draw, so badges from the previous frame do not block new ones.
	 */
	private MapOccupiedAreas occupiedAreas;

	/**
	 * Horizontal pixel gap between two fixed reference points, divided by 2000 (see getZoomScale).
	 * It grows as the map zooms in, and it scales the gate badges and their text.
	 */
	private float zoomScale;

	/**
	 * Level shown by the map view, copied in draw. mustDraw keeps only gates on this level.
	 */
	private int currentLevel;

	/**
	 * Switches which fixed features draw shows. With false, terminals, gate areas and gates are
	 * drawn at every zoom level.
	 */
	private boolean isWayDisplayed = false;

	/**
	 * Each pixelN field holds toPixel of the dp value in its name, and all are refreshed at the
	 * start of each draw.
	 */
	private float pixel3;

	private float pixel5;

	private float pixel9;

	private float pixel10;

	private float pixel11;

	private float pixel14;

	private float pixel20;

	private float pixel22;
	
	/**
	 * Gate POIs assigned from outside. When null, drawGates draws nothing; each gate needs a
	 * posItem with a position and a level.
	 */
	public ArrayList<MapPOI> gates;
	
	/**
	 * Converts density-independent units to screen pixels through MapResolutionTools; the pixelN
	 * fields cache its results.
	 */
	protected float toPixel(float dp)
	{
		return MapResolutionTools.transformDPToPixel(dp);
	}

	/**
	 * Draws each cached bitmap stretched from its full size into a square centred on its position,
	 * over a white filled square. mpi.width is used as the half side, so width 12 gives a 24-pixel
	 * square; bitmap filtering smooths the scaling.
	 */
	protected void drawImageCollection(Canvas c, Projection proj, MapPOICache cache)
	{
		for (MapPOICacheImage mpi : cache.images)
		{
			GeoPosItem gp= mpi.item;
			Point pt = proj.toPixels(new GeoPoint(gp.getPos().getLatitude(), gp.getPos().getLongitude()));

			Paint pnt = new Paint();
			pnt.setFlags(Paint.ANTI_ALIAS_FLAG);
			pnt.setFilterBitmap(true);

			pnt.setStyle(Paint.Style.FILL_AND_STROKE);
			pnt.setColor(Color.WHITE);
			pnt.setStrokeWidth(1.0f);

			float displaySize = (zoomScale * 0.4f);
			if (displaySize < 0.4f)
				displaySize = 0.4f;

			float halfWidth = mpi.width;
			float halfHeight = halfWidth;

			RectF r = new RectF(pt.x - halfWidth, pt.y - halfHeight, pt.x + halfWidth, pt.y + halfHeight);
			c.drawRect(r, pnt);
			c.drawBitmap(mpi.image ,new Rect(0, 0, mpi.image.getWidth(), mpi.image.getHeight()), r, pnt);
		}
	}

	/**
	 * Projects two fixed geographic points and takes only the horizontal pixel gap between them,
	 * divided by 1000 and then by 2. For example, a gap of 600 pixels gives 0.3. The result is not
	 * clamped here; each caller applies its own minimum.
	 */
	protected float getZoomScale(Projection proj)
	{
		Point pt1 = proj.toPixels(new GeoPoint(50.049485, 8.579534, 0));
		Point pt2 = proj.toPixels(new GeoPoint(50.048529, 8.568694, 0));

		int pixelDistance = Math.abs(pt1.x - pt2.x);
		float meterDistance = 1000.0f;
		float zoomScale = ((float) pixelDistance) / meterDistance / 2.0f;
		return zoomScale;
	}

	/**
	 * Draws each cached position as a square pixel5 wide, centred on the projected point, filled
	 * with its colour and outlined in white. These squares claim no space in occupiedAreas, so
	 * later badges can cover them.
	 */
	protected void drawPOIPosCollection(Canvas c, Projection proj, MapPOICache cache)
	{
		float pixelDiv2 = pixel5/2;

		for (MapPOICachePos mcp : cache.posCollection)
		{
			Point pt = proj.toPixels(new GeoPoint(mcp.item.getPos().getLatitude(), mcp.item.getPos().getLongitude()));

			RectF rectOuter = new RectF(pt.x - pixelDiv2, pt.y - pixelDiv2, pt.x + pixelDiv2, pt.y + pixelDiv2);

			Paint pnt = new Paint();
			pnt.setAntiAlias(true);
			pnt.setColor(mcp.color);
			pnt.setStyle(Paint.Style.FILL);
			c.drawRect(rectOuter, pnt);

			pnt.setColor(Color.argb(255, 255, 255, 255));
			pnt.setStyle(Paint.Style.STROKE);
			pnt.setStrokeWidth(1.0f);
			c.drawRect(rectOuter, pnt);
			
			// The clickable POI records where it was drawn in this frame.
			if (mcp.clickablePOI != null)
				mcp.clickablePOI.posInPixel = pt;
		}

	}

	/**
	 * Draws the layout twice: first in white, shifted one pixel right and down, then in black at
	 * the rectangle's corner, giving dark text with a light edge. The layout's own paint is
	 * recoloured each time, so it is left black afterwards.
	 */
	protected void drawStaticLayout(Canvas c, StaticLayout sl, RectF outerRect)
	{
		c.save();
		TextPaint p1 = sl.getPaint();
		p1.setColor(Color.argb(255, 255, 255, 255));
		c.translate(outerRect.left+1.0f, outerRect.top+1.0f);
		sl.draw(c);
		c.restore();

		c.save();
		TextPaint p2 = sl.getPaint();
		p2.setColor(Color.argb(255, 0, 0, 0));
		c.translate(outerRect.left, outerRect.top);
		sl.draw(c);
		c.restore();
	}

	/**
	 * Lays out the text centred in a column of the given width, passing a 1000-pixel height bound
	 * to LayoutTool. The column is placed so that the centre of its top edge sits on pt. Only the
	 * rectangle's top-left corner is used for drawing, and the result is true in every case.
	 */
	protected boolean drawBottom(Canvas c, String text, PointF pt, float width, float fontSize)
	{
		RectF outerRect = new RectF(0, 0, width, 1000);

		StaticLayout sl = LayoutTool.createStaticLayout(text, outerRect, fontSize, Layout.Alignment.ALIGN_CENTER);

		int height = sl.getHeight();

		float halfWidth = width / 2;

		RectF textRect = new RectF(pt.x - halfWidth, pt.y, pt.x + halfWidth, pt.y + height);

		drawStaticLayout(c, sl, textRect);
		return true;
	}

	protected boolean drawTop(Canvas c, String text, PointF pt, float width, float fontSize)
	{
		RectF outerRect = new RectF(0, 0, width, 1000);

		StaticLayout sl = LayoutTool.createStaticLayout(text, outerRect, fontSize, Layout.Alignment.ALIGN_CENTER);

		int height = sl.getHeight();

		float halfWidth = width / 2;

		// The rectangle ends at pt.y, so the text sits above the point.
		RectF textRect = new RectF(pt.x - halfWidth, pt.y - height, pt.x + halfWidth, pt.y);

		drawStaticLayout(c, sl, textRect);
		return true;
	}

	/**
	 * Right-aligned text in a column that ends at pt.x, centred vertically on pt.y. The half
	 * height is integer division, so a height of 31 places the top 15 pixels above pt.y.
	 */
	protected boolean drawLeft(Canvas c, String text, PointF pt, float width, float fontSize)
	{
		RectF outerRect = new RectF(0, 0, width, 1000);

		StaticLayout sl = LayoutTool.createStaticLayout(text, outerRect, fontSize, Layout.Alignment.ALIGN_OPPOSITE);

		int height = sl.getHeight();
		int halfHeight = height / 2;

		RectF textRect = new RectF(pt.x - width, pt.y - halfHeight, pt.x, pt.y + halfHeight);

		drawStaticLayout(c, sl, textRect);
		return true;
	}

	/**
	 * Mirror of drawLeft: left-aligned text in a column that starts at pt.x, centred vertically on
	 * pt.y.
	 */
	protected boolean drawRight(Canvas c, String text, PointF pt, float width, float fontSize)
	{
		RectF outerRect = new RectF(0, 0, width, 1000);

		StaticLayout sl = LayoutTool.createStaticLayout(text, outerRect, fontSize, Layout.Alignment.ALIGN_NORMAL);

		int height = sl.getHeight();
		int halfHeight = height / 2;

		RectF textRect = new RectF(pt.x, pt.y - halfHeight, pt.x + width, pt.y + halfHeight);

		drawStaticLayout(c, sl, textRect);
		return true;
	}

	/**
	 * Places each cached label beside its projected position. Top and bottom labels move pixel3
	 * away vertically, and left and right labels move pixel5 away horizontally, so the text clears
	 * the position square, which is pixel5 wide. An orientation that matches none of the four
	 * draws nothing.
	 */
	protected void drawTexts(Canvas c, Projection proj, MapPOICache cache)
	{
		for (MapPOICacheText mct : cache.textCollection)
		{
			GeoPosItem gp = mct.item;
			Point ptPOI = proj.toPixels(new GeoPoint(gp.getPos().getLatitude(), gp.getPos().getLongitude()));
			float width = mct.width;
			float fontSize = mct.fontSize;

			if (mct.orientation == MapPOICacheTextOrientation.Bottom)
			{
				PointF ptDraw = new PointF(ptPOI.x, ptPOI.y + pixel3);
				drawBottom(c, mct.text, ptDraw, width, fontSize);
			}
			else if (mct.orientation == MapPOICacheTextOrientation.Right)
			{
				PointF ptDraw = new PointF(ptPOI.x + pixel5, ptPOI.y);
				drawRight(c, mct.text, ptDraw, width, fontSize);
			}
			else if (mct.orientation == MapPOICacheTextOrientation.Left)
			{
				PointF ptDraw = new PointF(ptPOI.x - pixel5, ptPOI.y);
				drawLeft(c, mct.text, ptDraw, width, fontSize);
			}
			else if (mct.orientation == MapPOICacheTextOrientation.Top)
			{
				PointF ptDraw = new PointF(ptPOI.x, ptPOI.y - pixel3);
				drawTop(c, mct.text, ptDraw, width, fontSize);
			}

		}
	}



	/**
	 * Per-frame entry point. The order below matters, because the fixed badges drawn later are
	 * rejected wherever earlier ones already claimed space.
	 */
	public void draw(Canvas c, MapView mapView, MapPOICache cache)
	{				
		// A fresh tracker means only rectangles claimed in this pass count.
		occupiedAreas = new MapOccupiedAreas();
		
		int zoomLevel = MapPOITools.getMapZoom(mapView);
		currentLevel = mapView.getLevel();
		
		// Sizes are recomputed on every call, and the helpers read these fields, so they must be
		// set before any drawing.
		pixel3 = toPixel(3);
		pixel5 = toPixel(5);
		pixel9 = toPixel(9);
		pixel10 = toPixel(10);
		pixel11 = toPixel(11);
		pixel14 = toPixel(14);
		pixel20 = toPixel(20);
		pixel22 = toPixel(22);
		
		Projection proj = mapView.getProjection();

		// This must come before drawGateAreas and drawGates, which scale by it.
		zoomScale = getZoomScale(proj);
		
		drawPOIPosCollection(c, proj, cache);
		
		drawImageCollection(c, proj, cache);
		
		drawTexts(c, proj, cache);
		
		// Worked cases with isWayDisplayed false: zoom 0 draws the skyline, terminals, gate areas
		// and gates; zoom 1 adds the skyline stations; zoom 2 draws only terminals, gate areas and
		// gates. With true at zoom 2, it draws the skyline, the skyline stations and the gates.
		if (zoomLevel <= 1 || isWayDisplayed)
			drawSkyline(c, proj);
		
		if (zoomLevel <= 1 || !isWayDisplayed)
			drawTerminals(c, proj, cache);
	
		if (zoomLevel == 1 || isWayDisplayed)
			drawSkylineStations(c, proj, cache);
	
		if (zoomLevel <= 0 || !isWayDisplayed)
			drawGateAreas(c, proj, cache);
	
		if (zoomLevel >= 1 || !isWayDisplayed)	
			drawGates(c, proj, cache);
	
		

	}
	
	/**
	 * Draws a badge for each gate area in the FRAData singleton: a rounded square pixel22 wide,
	 * scaled by displaySize, showing its NAME in white. Every item must be a GeoPosItem, or the
	 * cast throws.
	 */
	private void drawGateAreas(Canvas c, Projection proj, MapPOICache cache)
	{
		ArrayList<GeoItem> gateAreas = FRAData.getInstance().gateAreas;
		float pixel = pixel22;

		// The badge scale is zoomScale/4 but never below 1, so badges only grow when zoomed in:
		// zoomScale 2 gives 1.0, and zoomScale 8 gives 2.0.
		float displaySize = (zoomScale * 0.25f);
		if (displaySize < 1.0f)
			displaySize = 1.0f;

		float dirRectWidth = pixel * displaySize;;
		float dirRectHeight = pixel * displaySize;;


		for (GeoItem item : gateAreas)
		{
			// Get the text
			String gateNumber = item.getProperty("NAME");
			
			// Get the screen position
			GeoPosItem geoItem = (GeoPosItem) item;
			Point pt = proj.toPixels(new GeoPoint(geoItem.getPos().getLatitude(), geoItem.getPos().getLongitude()));
	
			float dirRectHalfWidth = dirRectWidth / 2;
			float dirRectHalfHeight = dirRectHeight / 2;
	
			// Draw a rectangle with outline and white text
			RectF rectTerminal = new RectF(pt.x - dirRectHalfWidth, pt.y - dirRectHalfHeight, pt.x + dirRectHalfWidth, pt.y + dirRectHalfHeight);
	
			if (!canDraw(rectTerminal))
				continue;
	
			Paint pnt = new Paint();		
				
			pnt.setAntiAlias(true);
			pnt.setStyle(Style.FILL);
			pnt.setColor(Color.argb(255, 0, 0, 145));
			c.drawRoundRect(rectTerminal, 3.0f, 3.0f, pnt);
	
			pnt.setStyle(Style.STROKE);
			pnt.setStrokeWidth(1.0f);
			pnt.setColor(Color.argb(255, 255, 255, 255));
			c.drawRoundRect(rectTerminal, 3.0f, 3.0f, pnt);
	
			// Prepare the paint for a normal text 
			TextPaint tp = new TextPaint();
			tp.setStyle(Paint.Style.FILL_AND_STROKE);
			tp.setStrokeWidth(1.0f);
			tp.setColor(Color.argb(255, 255, 255, 255));
			tp.setAntiAlias(true);
			tp.setTextSize(pixel9*displaySize);
			
			// Get the layout with multiple lines to show it one or two
			// lines.
			int width = (int) dirRectWidth;
			// The layout is twice the badge width and is shifted left by the full badge width, so
			// the centred text lands centred on pt.x. Text wider than the badge therefore spills
			// past its sides.
			StaticLayout sl = new StaticLayout(gateNumber, tp, width*2, Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
	
			// Draw the layout to the specified position
			c.save();
			// Moving up by half the layout height centres the text vertically on the point.
			c.translate(pt.x - dirRectWidth, pt.y - sl.getHeight()/2);
			sl.draw(c);
			c.restore();
		}
	}

	/**
	 * Like drawGateAreas, but for the gates list. Each badge is twice as wide as it is tall
	 * (pixel20 by pixel10, times displaySize) and shows the GATE property, or empty text when that
	 * is absent. A gate is drawn only if it is on the current level and does not overlap an
	 * earlier badge.
	 */
	protected void drawGates(Canvas c, Projection proj, MapPOICache cache)
	{
		float displaySize = (zoomScale * 0.25f);
		if (displaySize < 1.0f)
			displaySize = 1.0f;

		float dirRectWidth = pixel20 * displaySize;;
		float dirRectHeight = pixel10 * displaySize;;

		if (gates == null)
			return;
			
		for (MapPOI poi : gates)
		{
			if (!mustDraw(poi))
				continue;
			
			Point pt = proj.toPixels(new GeoPoint(poi.posItem.getPos().getLatitude(), poi.posItem.getPos().getLongitude())); ;
							
			float dirRectHalfWidth = dirRectWidth / 2;
			float dirRectHalfHeight = dirRectHeight / 2;
		
			RectF rectTerminal = new RectF(pt.x - dirRectHalfWidth, pt.y - dirRectHalfHeight, pt.x + dirRectHalfWidth, pt.y + dirRectHalfHeight);
			
			if (!canDraw(rectTerminal))
				continue;
			
			// Draw a rounded rectangle with outline
			Paint pnt = new Paint();
	
			
			pnt.setAntiAlias(true);
			pnt.setStyle(Style.FILL);
			pnt.setColor(Color.argb(255, 0, 0, 145));
			c.drawRoundRect(rectTerminal, 3.0f, 3.0f, pnt);
	
			pnt.setStyle(Style.STROKE);
			pnt.setStrokeWidth(1.0f);
			pnt.setColor(Color.argb(255, 255, 255, 255));
		
			c.drawRoundRect(rectTerminal, 3.0f, 3.0f, pnt);
			
			// Prepare the paint for a normal text 
			TextPaint tp = new TextPaint();
			tp.setStyle(Paint.Style.FILL_AND_STROKE);
			tp.setStrokeWidth(1.0f);
			tp.setColor(Color.argb(255, 255, 255, 255));
			tp.setAntiAlias(true);
			tp.setTextSize(pixel9*displaySize);
	
			// Get the layout with multiple lines to show it one or two
			// lines
			String dirText = poi.getProperty("GATE", "");
			int width = (int) dirRectWidth;
			StaticLayout sl = new StaticLayout(dirText, tp, width*2, Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
	
			// Draw the layout to the specified position
			c.save();
			c.translate(pt.x - dirRectWidth, pt.y - sl.getHeight()/2);
			sl.draw(c);
			c.restore();
			
			// Only gates drawn in this pass get a new posInPixel; skipped gates keep their
			// previous value.
			poi.posInPixel = pt;
		}	
	}
	
	/**
	 * Test and claim in one step. A rectangle free of earlier claims is recorded and accepted; one
	 * that hits an excluded area is rejected and not recorded.
	 */
	private boolean canDraw(RectF rectF)
	{
		if (occupiedAreas.isExcluded(rectF))
			return false;
		occupiedAreas.exclude(rectF);
		return true;
	}

	
	private boolean mustDraw(MapPOI poi)
	{
		if (poi.posItem.getPos().getLevel() == currentLevel)
			return true;
		return false;
	}
	
	/**
	 * Projects six fixed points and joins them in order into one dashed polyline. The dash and the
	 * gap are each twice pixel3, the line is pixel3 wide, and the ends are round. The path claims
	 * no space in occupiedAreas, so badges may cover it.
	 */
	protected void drawSkyline(Canvas c, Projection proj)
	{
		ArrayList<Point> points = new ArrayList<Point>();
		points.add(proj.toPixels(new GeoPoint(50.0474671381834, 8.56857741128133)));
		points.add(proj.toPixels(new GeoPoint(50.0491526389297, 8.56975254470751)));
		points.add(proj.toPixels(new GeoPoint(50.0499998959893, 8.57315203783323)));
		points.add(proj.toPixels(new GeoPoint(50.0509192600327, 8.57753080881411)));
		points.add(proj.toPixels(new GeoPoint(50.05082011293, 8.58209144568237)));
		points.add(proj.toPixels(new GeoPoint(50.0520729717735, 8.58714172147821)));

		Paint pnt = new Paint();

		pnt.setStyle(Paint.Style.STROKE);
		pnt.setAntiAlias(true);
		pnt.setColor(Color.argb(255, 0, 0, 145));
		pnt.setStrokeCap(Cap.ROUND);
		pnt.setStrokeJoin(Join.ROUND);
		pnt.setStrokeWidth(pixel3);
		pnt.setPathEffect(new DashPathEffect(new float[] {pixel3*2, pixel3*2}, 0.0f));
		
		Path pth = new Path();
		pth.moveTo(points.get(0).x, points.get(0).y);
		for (int pointPos = 1; pointPos < points.size(); pointPos++)
			pth.lineTo(points.get(pointPos).x, points.get(pointPos).y);
		
		c.drawPath(pth, pnt);
	}

	/**
	 * Draws each terminal from FRAData as a circle pixel22 across, with a white outline and its
	 * NAME in white at half that size. The name "1" gets one fill colour and every other name gets
	 * another. Every item must be a GeoPosItem, or the cast throws.
	 */
	protected void drawTerminals(Canvas c, Projection proj, MapPOICache cache)
	{
		ArrayList<GeoItem> terminals = FRAData.getInstance().terminals;

		for (GeoItem item : terminals)
		{
			GeoPosItem geoItem = (GeoPosItem) item;
			
			Point pt = proj.toPixels(new GeoPoint(geoItem.getPos().getLatitude(), geoItem.getPos().getLongitude())); 
			
			float halfWidth = pixel22 / 2;
			float halfHeight = pixel22 / 2;
			RectF rectTerminal = new RectF(pt.x - halfWidth, pt.y - halfHeight, pt.x + halfWidth, pt.y + halfHeight);
			
			// An overlapping terminal is skipped; later terminals are still tried.
			if (!canDraw(rectTerminal))
				continue;
			
			String name = item.getProperty("NAME");
			
			Paint pnt;
			pnt = new Paint();
			pnt.setStrokeWidth(1.0f);
			
			if (name.equalsIgnoreCase("1"))
				pnt.setColor(Color.argb(255, 237, 115, 28));
			else
				pnt.setColor(Color.argb(255, 0, 170, 235));
			
			pnt.setStyle(Style.FILL);
			pnt.setAntiAlias(true);
			pnt.setFilterBitmap(true);
			pnt.setStrokeWidth(1.0f);
			pnt.setTextSize(pixel22);
			c.drawArc(rectTerminal, 0, 360, true, pnt);

			pnt.setStrokeWidth(1.0f);
			pnt.setColor(Color.argb(255, 255, 255, 255));
			pnt.setStyle(Style.STROKE);
			c.drawArc(rectTerminal, 0, 360, true, pnt);
			
			pnt.setStyle(Paint.Style.FILL_AND_STROKE);
			pnt.setStrokeWidth(1.0f);
			pnt.setTextAlign(Align.CENTER);
			
			TextPaint tp = new TextPaint();
			tp.setStyle(Paint.Style.FILL_AND_STROKE);
			tp.setStrokeWidth(1.0f);
			tp.setColor(Color.argb(255, 255, 255, 255));
			tp.setAntiAlias(true);
			tp.setTextSize(pixel22 / 2);
			
			// The cast applies to halfWidth before the doubling, so a halfWidth of 16.5 gives a
			// layout width of 32, not 33.
			StaticLayout sl = new StaticLayout(name, tp, (int) halfWidth*2, Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
			c.save();
			c.translate(pt.x - halfWidth, pt.y - sl.getHeight() / 2);
			sl.draw(c);
			c.restore();

			
		}
	}
	

	/**
	 * Three fixed stations, each drawn as a circle pixel20 across in the gate badges' fill colour,
	 * with its label at pixel10. Their points are the first, third and last points of the skyline
	 * path.
	 */
	protected void drawSkylineStations(Canvas c, Projection proj, MapPOICache cache)
	{
		ArrayList<MapPOICacheSkylineStation> skylineStations = new ArrayList<MapPOICacheSkylineStation>();
		skylineStations.add(new MapPOICacheSkylineStation(new GeoPoint(50.0474671381834, 8.56857741128133), "A,Z"));
		skylineStations.add(new MapPOICacheSkylineStation(new GeoPoint(50.0499998959893, 8.57315203783323), "B,C"));
		skylineStations.add(new MapPOICacheSkylineStation(new GeoPoint(50.0520729717735, 8.58714172147821), "D,E"));
		
		for (MapPOICacheSkylineStation station : skylineStations)
		{
			Point pt = proj.toPixels(station.geoPoint);
			
			
			float halfWidth = pixel20 / 2;
			float halfHeight = pixel20 / 2;
			RectF rectTerminal = new RectF(pt.x - halfWidth, pt.y - halfHeight, pt.x + halfWidth, pt.y + halfHeight);
			
			// As with terminals, an overlapping station is skipped; later stations are still tried.
			if (!canDraw(rectTerminal))
				continue;
			
			Paint pnt;
			pnt = new Paint();
			pnt.setStrokeWidth(1.0f);
			
			pnt.setColor(Color.argb(255, 0, 0, 145));
			pnt.setStyle(Style.FILL);
			
			pnt.setAntiAlias(true);
			pnt.setFilterBitmap(true);
			pnt.setStrokeWidth(1.0f);
			pnt.setTextSize(pixel22);
			c.drawArc(rectTerminal, 0, 360, true, pnt);

			pnt.setStrokeWidth(1.0f);
			pnt.setColor(Color.argb(255, 255, 255, 255));
			pnt.setStyle(Style.STROKE);
			c.drawArc(rectTerminal, 0, 360, true, pnt);
			
			pnt.setStyle(Paint.Style.FILL_AND_STROKE);
			pnt.setStrokeWidth(1.0f);
			pnt.setTextAlign(Align.CENTER);
			
			TextPaint tp = new TextPaint();
			tp.setStyle(Paint.Style.FILL_AND_STROKE);
			tp.setStrokeWidth(1.0f);
			tp.setColor(Color.argb(255, 255, 255, 255));
			tp.setAntiAlias(true);
			tp.setTextSize(pixel10);
			
			StaticLayout sl = new StaticLayout(station.text, tp, (int) halfWidth*2, Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
			c.save();
			c.translate(pt.x - halfWidth, pt.y - sl.getHeight() / 2);
			sl.draw(c);
			c.restore();
			
		}
		
	}
}
