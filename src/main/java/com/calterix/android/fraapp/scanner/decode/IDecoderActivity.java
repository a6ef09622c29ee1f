/*
 * Contract for a scanning screen: it exposes its viewfinder, message handler and camera manager,
 * and receives each decoded result with its barcode bitmap.
 */
package com.calterix.android.fraapp.scanner.decode;

import android.graphics.Bitmap;
import android.os.Handler;

import com.google.zxing.Result;
import com.calterix.android.fraapp.scanner.CameraManager;
import com.calterix.android.fraapp.scanner.ViewfinderView;

public interface IDecoderActivity {

	public ViewfinderView getViewfinder();

	public Handler getHandler();

	public CameraManager getCameraManager();

	public void handleDecode(Result rawResult, Bitmap barcode);

}
