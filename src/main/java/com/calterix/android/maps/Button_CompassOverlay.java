package com.calterix.android.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

/**
 * Draws the compass and handles the user interaction with it.
 */
class Button_CompassOverlay extends Overlay
{
	/**
	 * The rectangle of the drawn compass.
	 */
	private RectF rectCompass;
	
	/**
	 * Constructor.
	 */
	public Button_CompassOverlay(MapView mapView)
	{
		
	}

	
	/**
	 * Converts DP to pixel and applies transform scale.
	 */
	protected float toPixel(float dp)
	{
		// Dividing by 1.5 makes every size two thirds of what transformDPToPixel returns, so
		// toPixel(150) equals the plain conversion of 100 dp.
		return MapResolutionTools.transformDPToPixel(dp) / 1.5f;
	}
	
	
	/**
	 * rectCompass is cleared first, so an early return (angle within 2 degrees of north, bitmaps
	 * not loaded) leaves no tap target until a later draw sets it again.
	 */
	@Override
	public void onDraw(Canvas canvas, MapView mapView, boolean shadow) 
	{
		// reset
		rectCompass = null;
		
		// get mouse rotation angle
		double angleInDegree = mapView.getRotationInDegrees() + mapView.mouseCurrentRotationAngle;
		
		// do not draw compass rotated to 0 degree or less than that (handle with float error)
		if (Math.abs(angleInDegree) < 2.0)
			return;
		
		// load resources
		ResourceBitmaps resources = ResourceBitmaps.getInstance(mapView);
		if (!resources.isLoaded())
			return;

		// get compass position
		PointF compassPos = new PointF(toPixel(50), toPixel(150) + mapView.getMapTopSpacing());
		
		// draw bitmap
		canvas.save();
		// The canvas turns around the compass centre, so the bitmap spins in place.
		canvas.rotate((float)angleInDegree, compassPos.x, compassPos.y);
		
		Bitmap bitmap = resources.getBitmapCompass();
		float scale = toPixel(0.65f);
		float width = bitmap.getWidth() * scale;
		float height = bitmap.getHeight() * scale;
		// The hit square uses the larger bitmap side plus 5 px and stays unrotated, because
		// rectCompass is compared with raw touch coordinates; a 40x30 bitmap gives a 45x45 square.
		float maxDimension = Math.max(width, height);
		
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		Rect source = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		RectF dest = new RectF(compassPos.x - width/2, compassPos.y - height/2, 
							   compassPos.x + width/2, compassPos.y + height/2);
		canvas.drawBitmap(bitmap, source, dest, paint);
		
		// create the applicable rectangle to listen the clicks
		rectCompass = new RectF(compassPos.x - (maxDimension + 5.0f)/2, compassPos.y - (maxDimension + 5.0f)/2, 
				 				compassPos.x + (maxDimension + 5.0f)/2, compassPos.y + (maxDimension + 5.0f)/2);
		
		// restore canvas
		canvas.restore();
	}


	@Override
	public void onDrawFinished(Canvas canvas, MapView mapView, boolean shadow) 
	{
		
	}
	
	
	/**
	 * Checks if the mouse is hit by the last screen event.
	 */
	protected boolean isHit(MotionEvent event, MapView mapView)
	{
		// check if rectangle was hit
		if (rectCompass == null)
			return false;
		
		// The test uses the rectangle from the last onDraw, so taps match what was last drawn.
		if (!rectCompass.contains(event.getX(), event.getY()))
			return false;
		
		// if all tests passed, then the button was hit by the user
		return true;
	}
	
	
	/**
	 * Called whenever the user single taps the screen and it has been recognized as a definite
     * tap (it won't be called if a double tap occurs). Returns true if the tap was on the 
     * compass. This will inform MapView (which is overlay manager) that the event was already
     * handled and that other overlays don't have to get this event.
	 */
	@Override
	public boolean onSingleTapConfirmed(MotionEvent event, MapView mapView)
	{
		if (!isHit(event, mapView))	
			return false;	// compass not hit, so no reaction for this overlay
		
		// compass button was hit, reset rotation
		mapView.trackingMode = MapTrackingMode.None;
		mapView.animateToRotationInDegrees(0.0);
		return true;
	}


	@Override
	public String getLayerName()
	{
		return "ButtonCompassOverlay";
	}
	
}
