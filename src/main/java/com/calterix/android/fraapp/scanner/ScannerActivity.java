/*
 * Hosts a camera barcode scanner and acts on the decoded text. onResume lazily creates the
 * CameraManager and viewfinder, then opens the camera right away if the preview surface exists, or
 * otherwise waits for surfaceCreated. initCamera creates a DecoderActivityHandler, which delivers
 * results to handleDecode. handleDecode stops the camera through onPause and classifies the text
 * on a background thread. Failed lookups show alert dialogs on the UI thread; their OK button,
 * Back and the title-bar button all restart scanning by calling onResume again. inScanMode tells
 * Back whether to leave the screen or restart the preview.
 */
package com.calterix.android.fraapp.scanner;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;
import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.FRAStrings;
import com.calterix.android.fraapp.general.TitleBarViewWithTextButton;
import com.calterix.android.fraapp.general.TitleBarWithTextButtonDelegate;
import com.calterix.android.fraapp.scanner.decode.DecoderActivity;
import com.calterix.android.fraapp.scanner.decode.DecoderActivityHandler;
import com.calterix.android.fraapp.scanner.decode.IDecoderActivity;
import com.calterix.android.fraapp.scanner.tools.ScanParserTools;
import com.calterix.android.fraapp.scanner.tools.ScanResultKind;
import com.calterix.android.fraapp.splashscreen.BaseActivity;

import java.io.IOException;
import java.util.Collection;

public class ScannerActivity extends BaseActivity  implements TitleBarWithTextButtonDelegate, IDecoderActivity, SurfaceHolder.Callback{

    /**
     * True while the preview is scanning; false from a decode until Back or onOptions restarts it.
     */
    private boolean inScanMode = false;
    protected int HEIGHT;
    protected int WIDTH;

    private static final String TAG = DecoderActivity.class.getSimpleName();

    TitleBarViewWithTextButton viewTop;

    /**
     * Non-null only while decoding runs: initCamera creates it and onPause quits and clears it.
     */
    protected DecoderActivityHandler handler = null;
    protected ViewfinderView viewfinderView = null;
    protected CameraManager cameraManager = null;
    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed; it decides whether onResume opens the
     * camera directly or waits for the callback.
     */
    protected boolean hasSurface = false;
    /**
     * Both stay null here and are passed unchanged to the DecoderActivityHandler.
     */
    protected Collection<BarcodeFormat> decodeFormats = null;
    protected String characterSet = null;

    private TextView hint;
    private TextView bottom;

    @Override
    public void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);
        setContentView(R.layout.activity_location_assistent_qr);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        handler = null;
        hasSurface = false;
        inScanMode = true;

        View viewContainerTop = this.findViewById(R.id.view_home_top);
        viewTop = new TitleBarViewWithTextButton(viewContainerTop,this);

        viewTop.setDropDownDelegate(null);
        viewTop.setDelegate(this);
        viewTop.setButtonLabel(FRAStrings.getLCIDString("SCANNER.BUTTON.NEWSCAN"));
        viewTop.updateTitle(FRAStrings.getLCIDString("SCANNER.TITLE"));

        hint = (TextView) findViewById(R.id.textHint);
        hint.setText(FRAStrings.getLCIDString("SCANNER.FRAME.INFOLABEL"));

        bottom = (TextView) findViewById(R.id.textHintLower);
        // Joins the four localized hint lines, each followed by a newline.
        bottom.setText(FRAStrings.getLCIDString("SCANNER.BOTTOM.INFOLABEL")+"\n"+
                FRAStrings.getLCIDString("SCANNER.BOTTOM.BOARDINGPASS")+"\n"+
                FRAStrings.getLCIDString("SCANNER.BOTTOM.GUIDETABLE")+"\n"+
                FRAStrings.getLCIDString("SCANNER.BOTTOM.LOCATIONCODE")+"\n"
        );
        }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        Log.v(TAG, "onResume()");

        // Created only once, so onResume can be called again from Back, the dialogs and onOptions
        // and still reuse the same manager and viewfinder.
        if(cameraManager == null) {
            cameraManager = new CameraManager(getApplication());
        }

        if(viewfinderView == null){
            viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
            viewfinderView.setCameraManager(cameraManager);
        }

        viewfinderView.getWidth();
        viewfinderView.getHeight();
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();

        // The camera can only open on an existing surface; otherwise this activity registers for
        // surfaceCreated, which calls initCamera itself.
        if (hasSurface) {
            initCamera(surfaceHolder);

        } else {
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // The decoding handler is stopped before the camera driver is closed. Clearing the field
        // makes the next initCamera build a fresh handler.
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }

        cameraManager.closeDriver();

        // A callback registered by onResume is removed if the surface never appeared, so a late
        // surfaceCreated cannot open the camera after the pause.
        if (!hasSurface) {
            SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
            SurfaceHolder surfaceHolder = surfaceView.getHolder();
            surfaceHolder.removeCallback(this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // In scan mode Back leaves. After a decode it restarts the preview instead and returns to
        // scan mode.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if(inScanMode){
                finish();
            }else{
                // Calling onResume directly reopens the camera and decoding by the same path used
                // in the lifecycle.
                onResume();
                inScanMode = true;
            }
            // Back is consumed in both branches, so the base class never handles it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        Log.i(TAG, "surfaceCreated");
        if (holder == null) {
            Log.e(TAG, "*** WARNING *** surfaceCreated() gave us a null surface!");
        }
        // The guard means initCamera runs only once per surface lifetime. A null holder is logged
        // but still passed on.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        Log.i(TAG, "surfaceDestroyed");
        hasSurface = false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        Log.i(TAG, "surfaceChanged");

    }

    @Override
    public ViewfinderView getViewfinder()
    {
        return viewfinderView;
    }


    @Override
    public Handler getHandler()
    {
        return handler;
    }

    @Override
    public CameraManager getCameraManager()
    {
        return cameraManager;
    }


    /**
     * Draws a straight segment between two decoded result points with the given paint.
     */
    protected static void drawLine(Canvas canvas, Paint paint, ResultPoint a, ResultPoint b)
    {
        canvas.drawLine(a.getX(), a.getY(), b.getX(), b.getY(), paint);
    }

    protected void initCamera(SurfaceHolder surfaceHolder)
    {
        try {
            // The viewfinder's current size is passed to the driver; before layout both values are
            // 0.
            int w = viewfinderView.getWidth();
            int h = viewfinderView.getHeight();
            cameraManager.openDriver(surfaceHolder, w, h);
            // An existing handler is kept, so only the first successful open after a pause creates
            // one.
            if (handler == null) {
                handler = new DecoderActivityHandler(this, decodeFormats, characterSet, cameraManager);
            }
        } catch (IOException ioe) {
            Log.w(TAG, ioe);
        } catch (RuntimeException e) {
            Log.w(TAG, "Unexpected error initializing camera", e);
        }
    }

    private static ParsedResult parseResult(Result rawResult)
    {
        // The ZXing ResultParser turns the raw decode into a typed result; its display text is
        // what gets classified.
        return ResultParser.parseResult(rawResult);
    }

    @Override
    public void handleDecode(Result rawResult, Bitmap barcode)
    {
        final ParsedResult parsedResult = parseResult(rawResult);
        final String bernd = parsedResult.getDisplayResult();
        // Pausing stops the decoder and closes the camera, so no further decodes arrive while this
        // result is being handled.
        onPause();
        inScanMode = false;


        // Classification and lookup run off the calling thread; every dialog is posted back
        // through runOnUiThread.
        Thread logicThread = new Thread(){
            public void run(){
                workOnScanResult(bernd);
            }
        };
        logicThread.start();
    }

    private void workOnScanResult(String displayResult) {

        // Each search method returning true leads to an alert. For Flight, false finishes the
        // screen; for LocationCode and NavigationCode, false does nothing here. Any other kind
        // always shows the generic alert.
        switch (ScanParserTools.getKind(displayResult))
        {
            case Flight:
            {

                if (ScanParserTools.searchFlight(displayResult)) {
                    wrongCodeFlightAlert();
                } else {
                    // Any exception thrown by finish is ignored.
                    try{
                        finish();
                    }catch (Exception ex){
                    }
                }

            }break;

            case LocationCode:{

                if (ScanParserTools.searchQRCode(displayResult)) {
                    wrongCodeQRAlert();
                }

            }break;

            case NavigationCode:{
                if (ScanParserTools.searchNavigation(displayResult)) {
                    wrongCodeAlert();
                }
            }break;

            default:
            {
               wrongCodeAlert();
            }
            break;
        }
    }

    /**
     * Shared by the three alert methods; it holds the builder of the most recent alert.
     */
    private  AlertDialog.Builder dialog;
    private void wrongCodeQRAlert(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // No dialog is built once the activity is finishing, for example after the Flight
                // branch has called finish.
                if(!isFinishing()) {
                    dialog = new AlertDialog.Builder(ScannerActivity.this)

                            .setTitle(FRAStrings.getLCIDString("SCANNER.LOCATION.NOTFOUNDTITLE"))
                            .setMessage(FRAStrings.getLCIDString("SCANNER.LOCATION.NOTFOUNDMESSAGE"))
                            .setPositiveButton(FRAStrings.getLCIDString("FEEDBACK.OKAY.BUTTON"), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Pressing OK restarts the camera and decoding so that a new
                                    // scan can be made.
                                    onResume();
                                }
                            });

                    dialog.show();
                }
            }
        });
    }

    private void wrongCodeFlightAlert(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if(!isFinishing()) {
                    dialog = new AlertDialog.Builder(ScannerActivity.this)

                            .setTitle(FRAStrings.getLCIDString("SCANNER.FLIGHTALERT.NOTFOUNDTITLE"))
                            .setMessage(FRAStrings.getLCIDString("SCANNER.FLIGHTALERT.NOTFOUNDMESSAGE"))
                            .setPositiveButton(FRAStrings.getLCIDString("FEEDBACK.OKAY.BUTTON"), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    onResume();
                                }
                            });

                    dialog.show();
                }

            }
        });
    }

    /**
     * Used both for codes of unknown kind and for failed navigation lookups.
     */
    protected void wrongCodeAlert(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if(!isFinishing()) {
                    dialog = new AlertDialog.Builder(ScannerActivity.this)

                            .setTitle(FRAStrings.getLCIDString("SCANNER.CODE.WRONGCODETITLE"))
                            .setMessage(FRAStrings.getLCIDString("SCANNER.CODE.WRONGCODEMESSAGE"))
                            .setPositiveButton(FRAStrings.getLCIDString("FEEDBACK.OKAY.BUTTON"), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    onResume();
                                }
                            });

                    dialog.show();
                }
            }
        });
    }

    @Override
    public void onOptions() {
        onResume();
        inScanMode = true;
    }
}
