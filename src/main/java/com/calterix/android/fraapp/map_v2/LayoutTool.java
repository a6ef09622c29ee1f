/*
 * Builds wrapped text layouts for map captions: black text for poi captions, wrapped to the width
 * of a given rectangle, and bold white text for gate labels, wrapped to an integer width. Both use
 * a line spacing multiplier of 1, no extra spacing and no font padding.
 */
package com.calterix.android.fraapp.map_v2;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

public class LayoutTool {
	
	protected static StaticLayout createStaticLayout(String caption, RectF maxSize, float pixelFontSize, Layout.Alignment alignment){	
		final TextPaint textPaint = new TextPaint();
		textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		textPaint.setColor(Color.argb(255, 0, 0, 0));
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(pixelFontSize);
		// The width is cut to an int and the rectangle's height is ignored, so the layout grows
		// downward as lines wrap.
		return new StaticLayout(caption, textPaint, (int)maxSize.width(), alignment, 1, 0, false);
	}	
	
	protected static StaticLayout createGateLayout(String caption, int maxSize, float pixelFontSize, Layout.Alignment alignment){	
		final TextPaint textPaint = new TextPaint();
		textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(pixelFontSize);
		textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
		textPaint.setColor(Color.WHITE);
		return new StaticLayout(caption, textPaint, maxSize, alignment, 1, 0, false);
	}	
}
