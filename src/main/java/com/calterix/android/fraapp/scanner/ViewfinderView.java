/*
 * Draws on the UI thread from the camera manager's framing rectangle. Draws a translucent black
 * shade over the four bands around the rectangle, a white outline on it, and yellow dots for the
 * result points reported since the last draw. Points arrive from the decode thread through
 * addPossibleResultPoint, so the list is locked on both sides and emptied by each draw. Nothing is
 * drawn until setCameraManager has been called and the camera is open.
 */
package com.calterix.android.fraapp.scanner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Darkens the screen outside the camera manager's framing rectangle, frames it, and shows the
 * points the decoder found so far.
 */
public class ViewfinderView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private CameraManager cameraManager;
	private List<ResultPoint> possibleResultPoints = new ArrayList<ResultPoint>();

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCameraManager(CameraManager cameraManager) {
		this.cameraManager = cameraManager;
	}

	public void drawViewfinder() {
		invalidate();
	}

	public void addPossibleResultPoint(ResultPoint point) {
		synchronized (possibleResultPoints) {
			possibleResultPoints.add(point);
		}
		// This uses postInvalidate rather than invalidate because the reader's point callback
		// calls this method on the decode thread.
		postInvalidate();
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (cameraManager == null)
			return;
		Rect frame = cameraManager.getFramingRect();
		if (frame == null)
			return;
		int width = canvas.getWidth();
		int height = canvas.getHeight();

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0x60000000);
		// Draws a full-width top band, strips left and right of the frame, then a full-width
		// bottom band. For example, a 1080x1920 view gets an 810 square at 135,555, leaving bands
		// 555 tall above and below it.
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4);
		paint.setColor(0xffffffff);
		canvas.drawRect(frame, paint);

		// the points are found in preview coordinates
		Rect previewFrame = cameraManager.getFramingRectInPreview();
		// Points are relative to the cropped preview area, so they are scaled by frame size over
		// crop size and then shifted by the frame's corner. With a 1920x1080 preview that crop is
		// 240 to 1680, 1440 wide, so scaleX is 810/1440 = 0.5625.
		float scaleX = frame.width() / (float) previewFrame.width();
		float scaleY = frame.height() / (float) previewFrame.height();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xffffd700);
		synchronized (possibleResultPoints) {
			for (ResultPoint point : possibleResultPoints)
				canvas.drawCircle(frame.left + point.getX() * scaleX, frame.top + point.getY() * scaleY, 6, paint);
			// Each point is shown in one draw only.
			possibleResultPoints.clear();
		}
	}
}
