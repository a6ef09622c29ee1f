/*
 * Drives the scan loop on the main thread. The constructor builds the decode hints, starts a
 * decode thread with a DecodeHandler, starts the camera preview and requests the first frame. A
 * decode_failed reply requests the next frame, while decode_succeeded ends the loop and passes the
 * Result to the activity. The running flag is the shared switch: once it is false, every message
 * is ignored. DecoderActivity calls quitSynchronously before closing the camera.
 */
package com.calterix.android.fraapp.scanner.decode;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.scanner.CameraManager;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

/**
 * Runs on the screen's thread: starts the preview, asks the camera for frames, has them decoded
 * on a thread of their own and hands the first result to the activity.
 */
public class DecoderActivityHandler extends Handler {

	private final IDecoderActivity activity;
	private final CameraManager cameraManager;
	private final HandlerThread decodeThread;
	private final DecodeHandler decodeHandler;
	private boolean running;

	public DecoderActivityHandler(IDecoderActivity activity, Collection<BarcodeFormat> decodeFormats, String characterSet, CameraManager cameraManager) {
		// Bound to the main looper whatever thread constructs it, so activity callbacks and
		// viewfinder redraws run on the UI thread.
		super(Looper.getMainLooper());
		this.activity = activity;
		this.cameraManager = cameraManager;

		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// An empty format collection is treated like null and adds no hint, leaving the choice of
		// formats to the reader.
		if (decodeFormats != null && !decodeFormats.isEmpty())
			hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		if (characterSet != null)
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		final IDecoderActivity host = activity;
		// The reader calls this on the decode thread while a frame is being decoded.
		hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, new ResultPointCallback() {
			@Override
			public void foundPossibleResultPoint(ResultPoint point) {
				if (host.getViewfinder() != null)
					host.getViewfinder().addPossibleResultPoint(point);
			}
		});

		decodeThread = new HandlerThread("DecodeThread");
		decodeThread.start();
		// getLooper waits until the started thread has its looper, which is why start comes first.
		decodeHandler = new DecodeHandler(decodeThread.getLooper(), this, cameraManager, hints);

		running = true;
		// The preview has to be running first, because requestPreviewFrame does nothing while the
		// camera is not previewing.
		cameraManager.startPreview();
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage(Message message) {
		if (!running)
			return;
		if (message.what == R.id.restart_preview) {
			restartPreviewAndDecode();
		} else if (message.what == R.id.decode_succeeded) {
			// Clears the flag before handing over the result, so any replies or restart_preview
			// messages still queued are ignored and handleDecode runs once.
			running = false;
			activity.handleDecode((Result) message.obj, null);
		} else if (message.what == R.id.decode_failed) {
			cameraManager.requestPreviewFrame(decodeHandler, R.id.decode);
		}
	}

	private void restartPreviewAndDecode() {
		cameraManager.requestPreviewFrame(decodeHandler, R.id.decode);
		if (activity.getViewfinder() != null)
			activity.getViewfinder().drawViewfinder();
	}

	public void quitSynchronously() {
		running = false;
		// Stopping the preview also clears the pending one-shot frame callback, so no new frame is
		// sent to the decode thread.
		cameraManager.stopPreview();
		decodeThread.quit();
		try {
			// Waits at most 500 ms for the decode thread to end; an interrupt only cuts the wait
			// short.
			decodeThread.join(500);
		} catch (InterruptedException e) {
			// continue
		}
		// Drops any replies the decode thread posted before quitting, so none of them reach the
		// activity after pause.
		removeMessages(R.id.decode_succeeded);
		removeMessages(R.id.decode_failed);
	}
}
