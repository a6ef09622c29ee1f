package com.calterix.android.fraapp.map_v2;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;

import com.calterix.android.geoitems.GeoPosItem;
import com.calterix.android.maps.GeoPoint;
import com.calterix.android.maps.Projection;

/**
 * A gate: a filled circle with its short title inside, drawn before all other pois.
 */
public class Gate extends DrawablePoi {

	private float ICON_SCALE = 0.65f;
	
	public Gate(GeoPosItem location, LoadSubcategoryTask subcategory, int minZoom, int maxLevel, String gateName) {
		super(location, subcategory, minZoom, maxLevel, gateName);
	}
	
	@Override
	public MapOccupiedAreas draw(Canvas canvas, Projection projection, GeoPosItem gate, PixelMappings pixelMappings, 
			MapOccupiedAreas mapOccupiedAreas, RectF screen){
		
		resetBoundingBox();
		
		final Point point = projection.toPixels(new GeoPoint(gate.getPos().getLatitude(), gate.getPos().getLongitude()));
		
		// The circle radius; e.g. getPixel22() = 40 gives 26, a 52 px circle.
		final float offset = pixelMappings.getPixel22() * ICON_SCALE;
		
		final RectF rect = new RectF(point.x - offset, point.y - offset, point.x + offset, point.y + offset);
		// If the circle cannot be placed, nothing is drawn and nothing is registered.
		if (!canDraw(screen, mapOccupiedAreas, rect)){
			return mapOccupiedAreas;
		}
		
		final Paint pg = new Paint();
		pg.setFlags(Paint.ANTI_ALIAS_FLAG);
		pg.setFilterBitmap(true);
		pg.setStyle(Paint.Style.FILL_AND_STROKE);
		pg.setColor(Color.rgb(54, 105, 168));
		pg.setStrokeWidth(1.0f);
		
		canvas.drawCircle(point.x, point.y, offset, pg);
		
		// SHORTTITLE must be present, as toUpperCase is called on it directly.
		String caption = gate.getProperty("SHORTTITLE");
		caption = caption.toUpperCase();
		caption = caption.replace("Gate", "");
		caption = caption.replace("gate", "");
		caption = caption.replace("GATE", "");
		// Trimmed after the word is removed so leftover spaces don't shift the centred text.
		caption = caption.trim();
		
		float pixelFontSize = pixelMappings.getPixel9();

		if(pixelFontSize > pixelMappings.getPixel14()) {
			pixelFontSize = pixelMappings.getPixel14();
		}
		
		final float max_size = (100 * pixelFontSize) / 9;

		// The caption font is 1.5 times the capped size; the radius sets the layout width.
		drawGateText(canvas, caption, new PointF(point.x, point.y), max_size, pixelFontSize * 1.5f, offset);
		
		// Only the circle's rectangle was claimed; the caption lies inside it and is not checked.
		registerBoundingBox(mapOccupiedAreas);
		
		return mapOccupiedAreas;
	}
	
	/**
	 * Draws the gate caption inside the gate circle.
	 * @param canvas The canvas to draw on
	 * @param caption The caption text
	 * @param point The gate center
	 * @param max_size Unused
	 * @param fontSize The font size
	 * @param offset The radius of the gate circle
	 * @return always {@code true}
	 */
	protected boolean drawGateText(Canvas canvas, String caption, PointF point, float max_size, float fontSize, float offset){
		StaticLayout staticLayout = LayoutTool.createGateLayout(caption, (int)(offset * 2), fontSize, Layout.Alignment.ALIGN_CENTER);

		// Only left and top are used: the text is as wide as the circle and starts offset/2 + 3 px
		// above the centre, e.g. 16 px for a radius of 26.
		final RectF screenRect = new RectF(point.x - offset, point.y - (offset / 2.0f) + (-3), point.x + offset, point.y - offset);

		drawGateLayout(canvas, staticLayout, screenRect);
		return true;
	}
	
	/**
	 * Draws the given {@link StaticLayout}
	 * @param canvas The canvas to draw on
	 * @param staticLayout The layout to draw
	 * @param rect The target area
	 */
	protected void drawGateLayout(Canvas canvas, StaticLayout staticLayout, RectF rect){
		canvas.save();
		canvas.translate(rect.left, rect.top);
		staticLayout.draw(canvas);
		canvas.restore();
	}
}
