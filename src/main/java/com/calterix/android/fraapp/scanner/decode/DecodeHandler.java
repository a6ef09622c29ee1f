/*
 * Runs on the decode thread's looper. Each decode message carries a preview frame with its width
 * and height in arg1 and arg2. The frame is cropped to the framing rectangle and read by the
 * MultiFormatReader. Every decode message gets exactly one reply to the result handler: success
 * with the Result, or failure. That reply is what keeps DecoderActivityHandler's frame-request
 * loop going.
 */
package com.calterix.android.fraapp.scanner.decode;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.scanner.CameraManager;

import java.util.Map;

/**
 * Decodes the preview frames on the decode thread and answers the screen's handler with
 * decode_succeeded (the Result) or decode_failed.
 */
final class DecodeHandler extends Handler {

	private final Handler resultHandler;
	private final CameraManager cameraManager;
	private final MultiFormatReader multiFormatReader = new MultiFormatReader();

	DecodeHandler(Looper looper, Handler resultHandler, CameraManager cameraManager, Map<DecodeHintType, Object> hints) {
		super(looper);
		this.resultHandler = resultHandler;
		this.cameraManager = cameraManager;
		multiFormatReader.setHints(hints);
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == R.id.decode)
			decode((byte[]) message.obj, message.arg1, message.arg2);
	}

	private void decode(byte[] data, int width, int height) {
		Result result = null;
		// This is null once the camera is closed, and that frame is then reported as failed.
		LuminanceSource source = cameraManager.buildLuminanceSource(data, width, height);
		if (source != null) {
			try {
				// HybridBinarizer turns the cropped luminance into black and white;
				// decodeWithState uses the hints set in the constructor.
				result = multiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			} catch (ReaderException e) {
				// nothing found in this frame
			} finally {
				// Resets after every attempt, found or not, so nothing of this frame carries into
				// the next one.
				multiFormatReader.reset();
			}
		}
		if (result != null)
			Message.obtain(resultHandler, R.id.decode_succeeded, result).sendToTarget();
		else
			Message.obtain(resultHandler, R.id.decode_failed).sendToTarget();
	}
}
