/*
 * Overlay that draws the map view's route info text, when it is non-empty, inside a translucent
 * blue rounded box with a white border near the top of the view, below the view's top spacing.
 */
package com.calterix.android.maps;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

class Route_InfoOverlay extends Overlay
{
  private final MapView mapView;
    
  public Route_InfoOverlay(MapView mapView)
  {
    this.mapView = mapView;
  }
    
    /**
     * Draws nothing in this pass; all drawing happens in onDraw.
     */
    @Override
    public void onDrawFinished(Canvas canvas, MapView mapView, boolean shadow)
    {
        // dont paint
    }
    
  @Override
  public void onDraw(Canvas canvas, MapView mapView, boolean shadow)
  {
    // Reads the text from the mapView parameter, not the stored field; null or empty text draws
    // nothing.
    final CharSequence infoText = mapView.getRouteInfo();
        if ((infoText == null)||
            (infoText.length()==0))
            return;
    
    // Called before any DP conversion below so those conversions use this view's context; the box
    // spans 7dp in from each side and from 7dp to 57dp below the top spacing.
    MapResolutionTools.applyResolution(mapView.getContext());

        // draw background-rectangle
	RectF roundRect = new RectF(MapResolutionTools.transformDPToPixel(7), MapResolutionTools.transformDPToPixel(7.0f)+mapView.getMapTopSpacing(), mapView.getWidth() - MapResolutionTools.transformDPToPixel(7), MapResolutionTools.transformDPToPixel(57.0f)+mapView.getMapTopSpacing());
        Paint paint = new Paint();
	paint.setAntiAlias(true);
	paint.setColor(Color.argb(220, 53, 115, 196));
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(roundRect, MapResolutionTools.transformDPToPixel(5), MapResolutionTools.transformDPToPixel(5), paint);
        
        // draw border
        paint.setStrokeWidth(MapResolutionTools.transformDPToPixel(2));
        paint.setColor(Color.argb(255, 255, 255, 255));
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRoundRect(roundRect, MapResolutionTools.transformDPToPixel(5), MapResolutionTools.transformDPToPixel(5), paint);
        
        // draw text-info
	TextPaint textPaint = new TextPaint();
        final boolean bold = true;
        final boolean antiAlias = true;
        
        textPaint.setARGB(255, 255, 255, 255);
        textPaint.setTextSize(MapResolutionTools.transformDPToPixel(16));
        textPaint.setFakeBoldText(bold);
        textPaint.setAntiAlias(antiAlias);

	canvas.save();
	// Text starts 15dp from the left and gets the view width minus 30dp, e.g. 450px of a 480px
	// view at one pixel per dp, leaving 15dp on each side; restore then undoes the translation.
	canvas.translate(MapResolutionTools.transformDPToPixel(15), MapResolutionTools.transformDPToPixel(10)+mapView.getMapTopSpacing());
	StaticLayout layout = new StaticLayout(infoText, textPaint, (int)(mapView.getWidth() - MapResolutionTools.transformDPToPixel(30)), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0, true);
	layout.draw(canvas);
	canvas.restore();
  }
}
