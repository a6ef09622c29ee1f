/*
 * Draws the map's single annotation as a callout bitmap above its geo position when it belongs to
 * the current level, with a headline and body text on top. The callout's rectangle from the last
 * draw is kept so that onSingleTapConfirmed can turn taps inside it into annotation clicks.
 */
package com.calterix.android.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.MotionEvent;

class MapAnnotationOverlay extends Overlay {
	
	/**
	 * Null when nothing was drawn; tap handling depends on onDraw having run first.
	 */
	private RectF currentAnnotationRect;
	
	public MapAnnotationOverlay(MapView map) {
		
	}
		
	// ######################################	
	
	protected StaticLayout createStaticLayout(String text, RectF rect, float textSizeInPixels, Layout.Alignment alignment) {
		// The black set here is replaced with grey in drawStaticLayout before drawing.
		TextPaint textPaint = new TextPaint();
		textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		textPaint.setColor(Color.argb(255, 0, 0, 0));		
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(textSizeInPixels);		
				
		// Text wraps to the rectangle's width with normal line spacing and no extra spacing.
		StaticLayout staticLayout = new StaticLayout(text, textPaint, (int)rect.width(), alignment, 1.0f, 0.0f, false);
		
		return staticLayout;
	}
	
	// ######################################	
	
	protected void drawStaticLayout(Canvas canvas, StaticLayout staticLayout, float x, float y) {
		canvas.save();
		
		// Clips to 250 x 20 dp from (x, y), so with 18 dp text only about one line shows and the
		// rest is cut off.
		float width = MapResolutionTools.transformDPToPixel(250);
		float height = MapResolutionTools.transformDPToPixel(20);
		
		canvas.clipRect(x, y, x +  width, y + height);
		
		// Changes the layout's own paint, so the grey stays on this layout.
		staticLayout.getPaint().setColor(Color.argb(255, 118, 118, 118));
		
		canvas.translate(x, y);
		staticLayout.draw(canvas);
		
		canvas.restore();		
	}

	// ######################################
	
	@Override	
	public void onDraw(Canvas canvas, MapView map, boolean shadow) {				
		// Cleared first so that every early return leaves no stale tap target.
		currentAnnotationRect = null;
		
		MapAnnotation mapAnnotation = map.getMapAnnotation();		
		if (mapAnnotation == null) {
			return;
		}
		
		if (mapAnnotation.getLevel() != map.level) {
			return;			
		}
		
		ResourceBitmaps resourcesBitmaps = ResourceBitmaps.getInstance(map);
		if (resourcesBitmaps.isLoaded() == false) return;
		
		Bitmap bmpAnnotation = resourcesBitmaps.getBitmapAnnotation();		
		if (bmpAnnotation == null) return;	
		
		float scrWidth = MapResolutionTools.transformDPToPixel(250);
		float scrHeight = MapResolutionTools.transformDPToPixel(70);
		
		Projection proj = map.getProjection();
		
		
		Point centerPoint = proj.toPixels(new GeoPoint(mapAnnotation.getLatitude(), mapAnnotation.getLongitude()));		
		
		// The callout is 250 x 70 dp, centred horizontally on the point, with its bottom edge on
		// the point.
		RectF rectAnnotation = new RectF(centerPoint.x - scrWidth / 2, centerPoint.y - scrHeight, 
				centerPoint.x + scrWidth / 2, centerPoint.y);
		
		// A separate copy is needed because rectAnnotation's right edge is narrowed below.
		currentAnnotationRect = new RectF(centerPoint.x - scrWidth / 2, centerPoint.y - scrHeight, 
				centerPoint.x + scrWidth / 2, centerPoint.y);
		
		Paint paint = new Paint();
		paint.setFilterBitmap(true);
		paint.setAntiAlias(true);
		
		Rect bmpRect = new Rect(0, 0, bmpAnnotation.getWidth(), bmpAnnotation.getHeight());
		canvas.drawBitmap(bmpAnnotation, bmpRect, rectAnnotation, paint);
		
		// Text wraps 20 dp short of the callout's right edge.
		rectAnnotation.right -= MapResolutionTools.transformDPToPixel(20);
		
		StaticLayout headlineLayout = createStaticLayout(mapAnnotation.getHeadline(), rectAnnotation, 
				MapResolutionTools.transformDPToPixel(18), Layout.Alignment.ALIGN_NORMAL);
		
		// The headline starts 10 dp in from the left and 5 dp below the top.
		drawStaticLayout(canvas, headlineLayout, 
				centerPoint.x - scrWidth / 2 + MapResolutionTools.transformDPToPixel(10), 
				centerPoint.y - scrHeight + MapResolutionTools.transformDPToPixel(5));		
		
		
		StaticLayout textLayout = createStaticLayout(mapAnnotation.getText(), rectAnnotation, 
				MapResolutionTools.transformDPToPixel(18), Layout.Alignment.ALIGN_NORMAL);
		
		
		// The body starts 10 dp above the vertical middle, that is 25 dp below the top of a 70 dp
		// callout.
		drawStaticLayout(canvas, textLayout, 
				centerPoint.x - scrWidth / 2 + MapResolutionTools.transformDPToPixel(10), 
				centerPoint.y - scrHeight / 2 - MapResolutionTools.transformDPToPixel(10));
		
	}
	
	// ######################################
	
	@Override
	public boolean onSingleTapConfirmed(MotionEvent event, MapView map) {
		// A tap inside the callout is consumed even when no listener is set or the annotation is
		// gone.
		if (currentAnnotationRect != null) {			
			if (currentAnnotationRect.contains(event.getX(), event.getY()) == true) {
				MapAnnotation mapAnnotation = map.getMapAnnotation();
				
				if (map.onAnnotationClickListener != null && mapAnnotation != null) {
					map.onAnnotationClickListener.onAnnotationClick(mapAnnotation.getTag());				
				}
				
				return true;
			}
		}

		return false;
	}
	
	// ######################################	

	@Override
	public void onDrawFinished(Canvas canvas, MapView map, boolean shadow) {

	}

	// ######################################	
}
