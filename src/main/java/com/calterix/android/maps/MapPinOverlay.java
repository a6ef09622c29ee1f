package com.calterix.android.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Draws the map's single pin only when it lies on the displayed level. The bottom-centre of the
 * bitmap sits on the pin's geo position.
 */
public class MapPinOverlay extends Overlay {

	public MapPinOverlay(MapView mapView) {
	}

	@Override
	public void onDraw(Canvas canvas, MapView mapView, boolean shadow) {
		// Get Pin to display:
		MapPin mapPin = mapView.getMapPin();
		if (mapPin == null) {
			return;
		}

		// Is it on the displayed level?
		if (mapPin.getLevel() != mapView.level) {
			return;
		}

		// Get the picture we want to display:
		ResourceBitmaps bitmaps = ResourceBitmaps.getInstance(mapView);
		if (!bitmaps.isLoaded()) {
			return;
		}
		Bitmap pin = bitmaps.getBitmapPin();
		if (pin == null) {
			return;
		}

		// Get the pixel size of the pin at this resolution:
		float pinWidth = MapResolutionTools.transformDPToPixel(pin.getWidth());
		float pinHeight = MapResolutionTools.transformDPToPixel(pin.getHeight());
		// Make pin smaller: divided by 1.5:
		pinWidth /= 1.5f;
		pinHeight /= 1.5f;

		// Get position of the pin on map:
		Point position = mapView.getProjection().toPixels(new GeoPoint(mapPin.getLatitude(), mapPin.getLongitude()));

		// Calculate position of pin on screen:
		RectF dst = new RectF(position.x - pinWidth / 2, position.y - pinHeight, //
				position.x + pinWidth / 2, position.y);

		// Draw it:
		Paint paint = new Paint();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		canvas.drawBitmap(pin, new Rect(0, 0, pin.getWidth(), pin.getHeight()), dst, paint);
	}

	@Override
	public void onDrawFinished(Canvas canvas, MapView mapView, boolean shadow) {
		// nothing to do

	}

	@Override
	public String getLayerName() {
		return "MapPinOverlay";
	}

}
