package com.calterix.android.fraapp.scanner;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;

/**
 * Opens the camera, runs its preview and hands single preview frames to the decoder. The
 * framing rectangle is the square of the screen in which barcodes are read.
 */
public class CameraManager {

	private Camera camera;
	private boolean previewing;
	private int previewWidth, previewHeight;
	private int viewWidth, viewHeight;
	private Rect framingRect;

	public CameraManager(Context context) {
	}

	/**
	 * Opens the camera on the given surface; width and height are the size of the view the
	 * preview is shown in (0 when it is not laid out yet).
	 */
	public synchronized void openDriver(SurfaceHolder holder, int width, int height) throws IOException {
		if (camera == null) {
			camera = Camera.open();
			if (camera == null)
				throw new IOException("no camera");
		}
		camera.setPreviewDisplay(holder);
		Camera.Size size = camera.getParameters().getPreviewSize();
		previewWidth = size.width;
		previewHeight = size.height;
		viewWidth = width > 0 ? width : previewWidth;
		viewHeight = height > 0 ? height : previewHeight;
		framingRect = null;
	}

	public synchronized void closeDriver() {
		if (camera != null) {
			camera.release();
			camera = null;
			previewing = false;
		}
	}

	public synchronized void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public synchronized void stopPreview() {
		if (camera != null && previewing) {
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewing = false;
		}
	}

	/**
	 * The next preview frame goes to handler as message what, with the frame size as arg1/arg2.
	 */
	public synchronized void requestPreviewFrame(final Handler handler, final int what) {
		if (camera != null && previewing) {
			camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
				@Override
				public void onPreviewFrame(byte[] data, Camera camera) {
					handler.obtainMessage(what, previewWidth, previewHeight, data).sendToTarget();
				}
			});
		}
	}

	/**
	 * Centred square of 3/4 of the view's shorter side, in view coordinates.
	 */
	public synchronized Rect getFramingRect() {
		if (camera == null)
			return null;
		if (framingRect == null) {
			int side = Math.min(viewWidth, viewHeight) * 3 / 4;
			int left = (viewWidth - side) / 2;
			int top = (viewHeight - side) / 2;
			framingRect = new Rect(left, top, left + side, top + side);
		}
		return framingRect;
	}

	/**
	 * The framing rectangle in preview frame coordinates.
	 */
	public synchronized Rect getFramingRectInPreview() {
		Rect rect = getFramingRect();
		if (rect == null)
			return null;
		return new Rect(rect.left * previewWidth / viewWidth, rect.top * previewHeight / viewHeight,
				rect.right * previewWidth / viewWidth, rect.bottom * previewHeight / viewHeight);
	}

	public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
		Rect rect = getFramingRectInPreview();
		if (rect == null)
			return null;
		return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top, rect.width(), rect.height(), false);
	}
}
