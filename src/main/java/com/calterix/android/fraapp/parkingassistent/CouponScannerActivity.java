/*
 * Scans a parking voucher code and hands its decoded text to the rest of the app as a ParkValue of
 * type voucher. onCreate prepares the value and the title bar. handleDecode receives a decoded
 * result and leaves scan mode; then, on a new thread, workOnScanResult stores the text, broadcasts
 * it with the park-values-changed action and finishes the activity. The alert methods show
 * localized error dialogs whose OK button calls onResume.
 */
package com.calterix.android.fraapp.parkingassistent;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;
import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.FRAStrings;
import com.calterix.android.fraapp.general.TitleBarView;
import com.calterix.android.fraapp.scanner.decode.DecoderActivity;
import com.calterix.android.fraapp.tabs.TabsActivity;

public class CouponScannerActivity extends DecoderActivity {

	/**
	 * Reused for every result; its type is fixed to voucher in onCreate and its value is replaced
	 * by each scan.
	 */
	private ParkValue value;
	/**
	 * True while scanning is active; back then closes the activity, otherwise back calls onResume.
	 */
	private boolean inScanMode = false;
	private TextView bottom, hint;
	TitleBarView viewTop;
	private AlertDialog.Builder dialog;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon_scanner);

		// scan mode is true
		inScanMode = true;
		value = new ParkValue();
		value.type = ParkResultType.voucher;
		
		
		View viewTop = findViewById(R.id.view_home_top);
		this.viewTop = new TitleBarView(viewTop, this);
		this.viewTop.setDropDownDelegate(null);
		
		this.viewTop.updateTitle(FRAStrings.getLCIDString("PARKASS.TITLE"));

		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int code, KeyEvent e) {
		if (code == KeyEvent.KEYCODE_BACK) {
			// Always consumes the back key: it finishes in scan mode and otherwise calls onResume,
			// which here only delegates to DecoderActivity.
			if (inScanMode) {
				finish();

			} else {
				onResume();
			}
			return true;
		}

		return super.onKeyDown(code, e);
	}

	private static ParsedResult parseResult(Result rawResult) {
		return ResultParser.parseResult(rawResult);
	}

	public void handleDecode(final Result rawResult, Bitmap barcode) {
        // ZXing's ResultParser classifies the raw result, and getDisplayResult gives its text
        // form, which becomes the voucher value.
        final String result=parseResult(rawResult).getDisplayResult();
        // Calls this activity's onPause, which only delegates to DecoderActivity, and leaves scan
        // mode so back no longer finishes.
        onPause();
        inScanMode=false;

        // workOnScanResult runs off the calling thread and touches only the value, the broadcast
        // and finish.
        Thread mythread=new Thread()
        {
            public void run()
            {
            	workOnScanResult(result);
            }
        };
        mythread.start();
	}

	

	private void workOnScanResult(String result) {
		this.value.value = result;
		
		Intent i = new Intent();
		i.setAction("com.calterix.android.fraapp.data.ACTION_PARK_VALUES_CHANGED");
		// The whole ParkValue travels as an extra under ParkValue.parkAction, so receivers of the
		// action read it from there.
		i.putExtra(ParkValue.parkAction, this.value);
		// Sent through the TabsActivity singleton rather than this activity's own context.
		TabsActivity.getInstance().sendBroadcast(i);
		finish();
		

	}

	private void wrongCodeQRAlert() {
		// The dialog is built and shown on the UI thread, so the alert methods can be called from
		// any thread; OK calls onResume.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				dialog = new AlertDialog.Builder(CouponScannerActivity.this)
						.setTitle(
								FRAStrings.getLCIDString("SCANNER.LOCATION.NOTFOUNDTITLE"))
						.setMessage(
								FRAStrings.getLCIDString("SCANNER.LOCATION.NOTFOUNDMESSAGE"))
						.setPositiveButton(
								FRAStrings.getLCIDString("FEEDBACK.OKAY.BUTTON"),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialogInterface,
											int which) {
										onResume();
									}
								});
				dialog.show();
			}
		});
	}

	private void wrongCodeFlightAlert() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				dialog = new AlertDialog.Builder(CouponScannerActivity.this)
						.setTitle(
								FRAStrings.getLCIDString("SCANNER.FLIGHTALERT.NOTFOUNDTITLE"))
						.setMessage(
								FRAStrings.getLCIDString("SCANNER.FLIGHTALERT.NOTFOUNDMESSAGE"))
						.setPositiveButton(
								FRAStrings.getLCIDString("FEEDBACK.OKAY.BUTTON"),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialogInterface,
											int which) {
										onResume();
									}
								});
				dialog.show();
			}
		});

	}

	/**
	 * Protected, unlike the other two alerts, so subclasses can call or override it; it shows the
	 * wrong-code title and message.
	 */
	protected void wrongCodeAlert() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				dialog = new AlertDialog.Builder(CouponScannerActivity.this)
						.setTitle(
								FRAStrings.getLCIDString("SCANNER.CODE.WRONGCODETITLE"))
						.setMessage(
								FRAStrings.getLCIDString("SCANNER.CODE.WRONGCODEMESSAGE"))
						.setPositiveButton(
								FRAStrings.getLCIDString("FEEDBACK.OKAY.BUTTON"),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialogInterface,
											int which) {
										onResume();
									}
								});
				dialog.show();
			}
		});
	}
}
