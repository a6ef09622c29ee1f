package com.calterix.android.fraapp.map_v2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;

import com.calterix.android.geoitems.GeoPosItem;
import com.calterix.android.maps.GeoPoint;
import com.calterix.android.maps.Projection;

/**
 * A poi drawn either as an icon with its caption below, or as a small dot whose caption goes to
 * the first free side. Every rectangle it paints is first claimed through canDraw, then handed to
 * the occupied areas in one step at the end of draw.
 */
public class BasicPoi extends DrawablePoi {
	
	private boolean textOnly;
	
	private PixelMappings pixelMappings;
	
	private MapOccupiedAreas mapOccupiedAreas;
	
	private RectF screen;
	
	public BasicPoi(GeoPosItem location, LoadSubcategoryTask subcategory, int minZoom, int maxLevel, boolean textOnly, String title) {
		super(location, subcategory, minZoom, maxLevel, title);
		this.textOnly = textOnly;
	}


	@Override
	public MapOccupiedAreas draw(Canvas canvas, Projection projection,
			GeoPosItem poi, PixelMappings pixelMappings, MapOccupiedAreas mapOccupiedAreas, RectF screen) {
		
		// Must run first: canDraw appends to the bounding box, so without this rectangles from the
		// previous frame would be registered again.
		resetBoundingBox();
		
		// The drawing helpers read these fields, not parameters, so they must be set before any
		// helper is called.
		this.pixelMappings = pixelMappings;
		this.mapOccupiedAreas = mapOccupiedAreas;
		this.screen = screen;
		
		// Until the icon task has finished, nothing is drawn, but registerBoundingBox still runs
		// with the empty box.
		if(this.getSubcategory().isLoaded()) {
			Bitmap b = this.getSubcategory().getBitmap();
			
			if(textOnly) {
				this.drawTextOnly(canvas, projection, poi);
				
			} else {
				
				// A failed download leaves a null bitmap, so an icon poi then draws nothing, not
				// even its caption.
				if(b != null) {
					// The caption is drawn only if the icon was placed; the icon half size is used
					// as margin so the caption starts below the icon, and only the bottom side is
					// tried.
					if(this.drawImage(canvas, projection, poi, b, null)) {
						this.drawPOIText(canvas, projection, poi, this.calcPoiSize(), true);
					}
				}
			}
		}
		
		// Registers whatever was claimed, e.g. the icon alone when its caption found no room.
		registerBoundingBox(mapOccupiedAreas);
		return mapOccupiedAreas;
	}
	
	/**
	 * Draws the pois icon.
	 * @param canvas The canvas to draw on
	 * @param projection The map projection
	 * @param poi The poi to draw
	 * @param image The icon bitmap
	 * @param mapPOI Unused
	 * @return {@code true} if drawing is successful. {@code false} otherwise
	 */
	private boolean drawImage(Canvas canvas, Projection projection, GeoPosItem poi, Bitmap image, MapPOI mapPOI){
		final Point point = projection.toPixels(new GeoPoint(poi.getPos().getLatitude(), poi.getPos().getLongitude()));
		final Paint paint = new Paint();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setFilterBitmap(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.TRANSPARENT);
		paint.setStrokeWidth(1.0f);
		
		final Paint paintFill = new Paint();
		paintFill.setFlags(Paint.ANTI_ALIAS_FLAG);
		paintFill.setFilterBitmap(true);
		paintFill.setStyle(Paint.Style.FILL_AND_STROKE);
		paintFill.setColor(Color.WHITE);
		paintFill.setStrokeWidth(1.0f);
		
		// Half the icon size; e.g. getPixel22() = 40 gives 26, a 52 x 52 square centred on the
		// poi.
		final float offset = this.calcPoiSize();
		final RectF rect = new RectF(point.x - offset, point.y - offset, point.x + offset, point.y + offset);
		
		final boolean canDraw = canDraw(screen, mapOccupiedAreas, rect);
		if (canDraw){
			// The whole bitmap is scaled into the square, whatever its aspect ratio.
			canvas.drawBitmap(image, new Rect(0, 0, image.getWidth(), image.getHeight()), rect, paintFill);
			canvas.drawRect(rect, paint);
		} else {
			return false;
		}
		
		return true;
	}
	
	private float calcPoiSize(){
		return pixelMappings.getPixel22() * 0.65f;
	}
	
	private void drawTextOnly(Canvas canvas, Projection projection, GeoPosItem poi){
		if(this.drawPoiDot(canvas, projection, poi, Color.BLACK, null)){
			drawPOIText(canvas, projection, poi);
		}
	}
	
	/**
	 * Draws the pois dot
	 * @param canvas The canvas to draw on
	 * @param projection The map projection
	 * @param poi The poi to draw
	 * @param color The fill color of the dot
	 * @param mapPOI Unused
	 * @return {@code true} if drawing is successful. {@code false} otherwise
	 */
	protected boolean drawPoiDot(Canvas canvas, Projection projection, GeoPosItem poi, int color, MapPOI mapPOI){

		// Half of getPixel5(), so the square dot is getPixel5() wide; e.g. 10 gives a 10 x 10 dot.
		final float offset = pixelMappings.getPixel5() / 2.0f;
		final Point point = projection.toPixels(new GeoPoint(poi.getPos().getLatitude(), poi.getPos().getLongitude()));
		final RectF rect = new RectF(point.x - offset , point.y - offset, point.x + offset, point.y + offset);
		
		if (canDraw(screen, mapOccupiedAreas, rect)){
			final Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setColor(color);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRect(rect, paint);
			// Black fill first, then a 1 px white outline over the same square.
			paint.setColor(Color.argb(255, 255, 255, 255));
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(1.0f);
			canvas.drawRect(rect, paint);
			
		} else {
			return false;
		}
		return true;
	}
	
	protected void drawPOIText(Canvas canvas, Projection projection, GeoPosItem poi){
		// Text-only pois use a 1 px margin and may place the caption on any of the four sides.
		drawPOIText(canvas, projection, poi, 1.0f, false);
	}
	
	/**
	 * Draws the poi caption below the poi, or, unless only the bottom is allowed,
	 * at the first free position of right, left and top.
	 * @param canvas The canvas to draw on
	 * @param projection The map projection
	 * @param poi The poi whose caption is drawn
	 * @param margin The distance between poi and caption
	 * @param onlyBottom Whether only the bottom position is tried
	 */
	protected void drawPOIText(Canvas canvas, Projection projection, GeoPosItem poi, float margin, boolean onlyBottom){
		
		// The font size is getPixel9(), capped at getPixel14().
		float fontSize = (pixelMappings.getPixel9() * 1.0f);
		
		
		if(fontSize > pixelMappings.getPixel14()) {
			fontSize = pixelMappings.getPixel14();
		}
		
		// Captions wrap at 100/9 of the font size; e.g. font size 18 gives 200 px.
		final float max_size = (100  * fontSize) / 9; 
		final Point point = projection.toPixels(new GeoPoint(poi.getPos().getLatitude(), poi.getPos().getLongitude()));
		// With "%s" a missing NAME property becomes the text "null".
		String caption = String.format("%s", poi.getProperty("NAME"));
		
		boolean drawed = false;
		
		// The result is ignored here: if the bottom is taken, no caption is drawn.
		if (onlyBottom){
			drawBottom(canvas, caption, new PointF(point.x, point.y + pixelMappings.getPixel3()), max_size, fontSize, margin);
		} else {
			// Sides are tried in the order bottom, right, left, top; the first free one wins and
			// later sides are not tried.
			drawed = drawBottom(canvas, caption, new PointF(point.x, point.y + pixelMappings.getPixel3()), max_size, fontSize, margin);
			
			if (!drawed) {
				drawed = drawRight(canvas, caption, new PointF(point.x + pixelMappings.getPixel5(), point.y), max_size, fontSize, margin);
			}
			
			if (!drawed) {
				drawed = drawLeft(canvas, caption, new PointF(point.x - pixelMappings.getPixel5(), point.y), max_size, fontSize, margin);
			}		
			
			if (!drawed) {
				drawTop(canvas, caption, new PointF(point.x, point.y - pixelMappings.getPixel3()), max_size, fontSize, margin);
			}
		}

	}
	
	/**
	 * Draws the poi captions on the bottom of the poi icon.
	 * @param canvas The canvas to draw on
	 * @param caption The caption text
	 * @param point The anchor point
	 * @param max_size The maximum caption width
	 * @param fontSize The font size
	 * @param margin The distance to the anchor point
	 * @return {@code true} if drawing is successful. {@code false} otherwise
	 */
	protected boolean drawBottom(Canvas canvas, String caption, PointF point, float max_size, float fontSize, float margin){
		// Only the width matters; the layout computes its own height from the wrapped text.
		final RectF maxSize = new RectF(0, 0, max_size, 1000);
		StaticLayout staticLayout = LayoutTool.createStaticLayout(caption, maxSize, fontSize, Layout.Alignment.ALIGN_CENTER);
		int height = staticLayout.getHeight();

		// The claimed area always spans the full max_size width centred on the anchor, so a short
		// caption still occupies the whole width.
		final RectF screenRect = new RectF(point.x - (max_size / 2.0f), point.y + margin, point.x + (max_size / 2.0f), point.y + height + margin);
		if (canDraw(screen, mapOccupiedAreas, screenRect)){
			drawStaticLayout(canvas, staticLayout, screenRect);
		} else {
			return false;
		}
		return true;
	}
	
	/**
	 * Draws the poi captions on the top of the poi icon.
	 * @param canvas The canvas to draw on
	 * @param caption The caption text
	 * @param point The anchor point
	 * @param max_size The maximum caption width
	 * @param fontSize The font size
	 * @param margin The distance to the anchor point
	 * @return {@code true} if drawing is successful. {@code false} otherwise
	 */
	protected boolean drawTop(Canvas canvas, String caption, PointF point, float max_size, float fontSize, float margin){
		final RectF maxSize = new RectF(0, 0, max_size, 1000);
		StaticLayout staticLayout = LayoutTool.createStaticLayout(caption, maxSize, fontSize, Layout.Alignment.ALIGN_CENTER);
		int height = staticLayout.getHeight();
		// Mirror of drawBottom: the caption ends margin pixels above the anchor.
		final RectF screenRect = new RectF(point.x - (max_size / 2.0f), point.y - height - margin, point.x + (max_size / 2.0f), point.y - margin);
		if (canDraw(screen, mapOccupiedAreas, screenRect)){
			drawStaticLayout(canvas, staticLayout, screenRect);
		} else {
			return false;
		}
		return true;
	}
	
	/**
	 * Draws the poi captions on the left of the poi icon.
	 * @param canvas The canvas to draw on
	 * @param caption The caption text
	 * @param point The anchor point
	 * @param max_size The maximum caption width
	 * @param fontSize The font size
	 * @param margin The distance to the anchor point
	 * @return {@code true} if drawing is successful. {@code false} otherwise
	 */
	protected boolean drawLeft(Canvas canvas, String caption, PointF point, float max_size, float fontSize, float margin){
		final RectF maxSize = new RectF(0, 0, max_size, 1000);
		// Opposite alignment pushes each line against the right edge, next to the poi.
		StaticLayout layout = LayoutTool.createStaticLayout(caption, maxSize, fontSize, Layout.Alignment.ALIGN_OPPOSITE);
		int height = layout.getHeight();
		// Vertically centred on the anchor; integer halving drops one pixel for odd heights.
		final RectF screenRect = new RectF(point.x - max_size - margin, point.y - (height / 2), point.x - margin, point.y + (height / 2));
		if (canDraw(screen, mapOccupiedAreas, screenRect)){
			drawStaticLayout(canvas, layout, screenRect);
		} else {
			return false;
		}
		return true;
	}
	
	/**
	 * Draws the poi captions on the right of the poi icon.
	 * @param canvas The canvas to draw on
	 * @param caption The caption text
	 * @param point The anchor point
	 * @param max_size The maximum caption width
	 * @param fontSize The font size
	 * @param margin The distance to the anchor point
	 * @return {@code true} if drawing is successful. {@code false} otherwise
	 */
	protected boolean drawRight(Canvas canvas, String caption, PointF point, float max_size, float fontSize, float margin){
		final RectF maxSize = new RectF(0, 0, max_size, 1000);
		StaticLayout layout = LayoutTool.createStaticLayout(caption, maxSize, fontSize, Layout.Alignment.ALIGN_NORMAL);
		int height = layout.getHeight();
		// Normal alignment keeps the text against the left edge, next to the poi.
		final RectF screenRect = new RectF(point.x + margin, point.y - (height / 2), point.x + max_size + margin, point.y + (height / 2));
		if (canDraw(screen, mapOccupiedAreas, screenRect)){
			drawStaticLayout(canvas, layout, screenRect);
		} else {
			return false;
		}
		return true;	
	}
	
	/**
	 * Draws the given {@link StaticLayout} with a white shadow offset by one pixel.
	 * @param canvas The canvas to draw on
	 * @param staticLayout The layout to draw
	 * @param rect The target area
	 */
	protected void drawStaticLayout(Canvas canvas, StaticLayout staticLayout, RectF rect){
		// The white copy is drawn first, 1 px down and right, so the black text ends up on top.
		// The layout's paint is changed in place and is left black.
		canvas.save();
		staticLayout.getPaint().setColor(Color.argb(255, 255, 255, 255));
		canvas.translate(rect.left + 1, rect.top + 1);
		staticLayout.draw(canvas);
		canvas.restore();
		canvas.save();
		staticLayout.getPaint().setColor(Color.argb(255, 0, 0, 0));
		canvas.translate(rect.left, rect.top);
		staticLayout.draw(canvas);
		canvas.restore();
	}
}
