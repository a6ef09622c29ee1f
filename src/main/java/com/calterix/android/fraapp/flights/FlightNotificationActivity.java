/*
 * Shows the text passed in the "MESSAGE" extra as a title-less alert dialog when a TabsActivity
 * instance exists. Otherwise it hands the message to the app's launch intent, finishes and starts
 * that intent. In the dialog path the OK button, a cancel and the back key each call finish(), so
 * closing the dialog also closes this activity.
 */
package com.calterix.android.fraapp.flights;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.FRASettings;
import com.calterix.android.fraapp.general.ScreenOrientation;
import com.calterix.android.fraapp.tabs.TabsActivity;

/**
 * Dialog für notifications
 */
public class FlightNotificationActivity extends Activity {
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
		// change screen orientation to portrait mode
    	ScreenOrientation.changeToPortraitMode(this);

    	Intent intent = getIntent();
    	Bundle bundleExtras = intent.getExtras();
    	// Declared final so the anonymous Runnable below can read it; the same text is either
    	// shown here or forwarded under the same "MESSAGE" key.
    	final String message = bundleExtras.getString("MESSAGE");
    	
    	TabsActivity instance = TabsActivity.getInstance();
    	
    	
    	// A null instance means the tabs screen is not running, so the message is passed to the
    	// launch intent instead of shown here; FLAG_ACTIVITY_NEW_TASK lets that intent start from
    	// an activity that is already finishing.
    	if(instance == null){
    		Intent openPFRAppIntent = getPackageManager().getLaunchIntentForPackage("com.calterix.android.fraapp");
    		openPFRAppIntent.putExtra("MESSAGE", message);
    		openPFRAppIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		
    		// start the app
			finish();
			
			// The push-initial flag is set back to false before the launch intent is started.
			FRASettings.set(FlightNotificationActivity.this, FRASettings.SETTINGS_PUSH_INITIAL_DONE, false);
			startActivity(openPFRAppIntent);
    		
    	}else {
    		
    		// start the dialog
    		runOnUiThread(new Runnable() {
    			// Replaces each "<br>" with a newline because the dialog shows plain text, so
    			// "A<br>B" appears on two lines.
    			public void run() {
		    		// set the message
		    		String text = message.replaceAll("<br>", "\n");
		    	       	
	    	       	// create alert dialog
	    	    	AlertDialog.Builder builder = new AlertDialog.Builder(FlightNotificationActivity.this, R.style.MyAlertDialogStyle);
					
					// ok handling
					DialogInterface.OnClickListener okOnClickListener = new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int whichButton) {
							finish();
					    }
					};
					
					// ok button listener
					builder.setPositiveButton(R.string.ok_button, okOnClickListener);
					
					// Cancel-Button Handling
					builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface d) {
							finish();
						}
					});
					
					builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
						public boolean onKey(DialogInterface d, int keys, KeyEvent event) {
							// The back key cancels the dialog and ends the activity; returning
							// false leaves the key event unconsumed, so other key handlers still
							// receive it.
							if (keys == KeyEvent.KEYCODE_BACK)
							{
								d.cancel();
								finish();
							}
							
							return false;
						}
					});
					
					
					// set the title
					builder.setTitle(getString(R.string.app_name));
					
					// set the message
					builder.setMessage(text);
					
					// create alert dialog
					AlertDialog alert = builder.create();
					
					// show the alert dialog
					alert.show();
				}
    		});
    	}
	}
	
    /**
     * Back finishes the activity and returns true to consume the key; every other key goes to the
     * default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
}
