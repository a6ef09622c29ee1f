/*
 * Ties a barcode scan to the activity lifecycle. onResume creates the camera manager and wires the
 * viewfinder to it. It then opens the camera at once if the preview surface already exists, or
 * waits for surfaceCreated. Opening the camera creates the DecoderActivityHandler, which starts
 * preview and decoding. onPause stops that handler, then releases the camera. hasSurface is shared
 * by the lifecycle and surface callbacks and decides which path opens the camera.
 */
package com.calterix.android.fraapp.scanner.decode;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.google.zxing.BarcodeFormat;
import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.scanner.CameraManager;
import com.calterix.android.fraapp.scanner.ViewfinderView;

import java.io.IOException;
import java.util.Collection;

/**
 * Base screen of a barcode scan: camera preview in preview_view, the viewfinder in
 * viewfinder_view (both in the subclass's layout) and decoding while resumed. The subclass gets
 * each result through handleDecode.
 */
public abstract class DecoderActivity extends Activity implements IDecoderActivity, SurfaceHolder.Callback {

	private static final String TAG = DecoderActivity.class.getSimpleName();

	protected DecoderActivityHandler handler = null;
	protected ViewfinderView viewfinderView = null;
	protected CameraManager cameraManager = null;
	protected boolean hasSurface = false;
	protected Collection<BarcodeFormat> decodeFormats = null;
	protected String characterSet = null;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Keeps the screen on while the preview runs.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		handler = null;
		hasSurface = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (cameraManager == null)
			cameraManager = new CameraManager(getApplication());
		// Looked up once. The subclass must have set its layout by now, or findViewById returns
		// null and setCameraManager throws.
		if (viewfinderView == null) {
			viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
			viewfinderView.setCameraManager(cameraManager);
		}
		SurfaceHolder surfaceHolder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		if (hasSurface)
			initCamera(surfaceHolder);
		else
			surfaceHolder.addCallback(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the handler before the camera is released, so no frame is requested from a closed
		// camera. Setting it to null makes initCamera build a new one on the next resume.
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		cameraManager.closeDriver();
		// While a surface still exists, the callback stays registered, so a later surfaceDestroyed
		// still resets hasSurface.
		if (!hasSurface) {
			SurfaceHolder surfaceHolder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
			surfaceHolder.removeCallback(this);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The guard stops a repeated surfaceCreated from opening the camera a second time.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public ViewfinderView getViewfinder() {
		return viewfinderView;
	}

	@Override
	public Handler getHandler() {
		return handler;
	}

	@Override
	public CameraManager getCameraManager() {
		return cameraManager;
	}

	protected void initCamera(SurfaceHolder surfaceHolder) {
		try {
			// Passes the viewfinder's size so the framing rectangle matches the drawn view. Before
			// layout these are 0, and CameraManager then falls back to the preview size.
			cameraManager.openDriver(surfaceHolder, viewfinderView.getWidth(), viewfinderView.getHeight());
			if (handler == null)
				handler = new DecoderActivityHandler(this, decodeFormats, characterSet, cameraManager);
		} catch (IOException ioe) {
			// A failed open is only logged: no handler is created, so no preview or decoding runs
			// until the next resume.
			Log.w(TAG, ioe);
		} catch (RuntimeException e) {
			Log.w(TAG, "Unexpected error initializing camera", e);
		}
	}
}
