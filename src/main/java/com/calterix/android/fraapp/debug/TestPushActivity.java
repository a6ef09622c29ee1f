/*
 * Debug screen that sends a custom app event through SASCollector after a delay. The event ID and
 * a run-in-background flag are loaded from settings on create and saved again on each button
 * press. The event is then sent either at once or on the next onPause. Sending starts a background
 * task that waits five seconds before adding the event, and the activity finishes right after
 * starting it.
 */
package com.calterix.android.fraapp.debug;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.FRASettings;
import com.ralnoro.mkt.mobile.sdk.SASCollector;

import java.util.HashMap;
import java.util.Map;

public class TestPushActivity extends AppCompatActivity  {
	
	private Button triggerEventButton;
	private CheckBox eventInBackgroundCheckbox;
	private EditText eventIdField;
	/**
	 * Set by testPush when the checkbox is ticked and consumed in onPause; eventId holds the ID
	 * that will be sent then.
	 */
	private boolean pushWhenInBackground = false;
	private String eventId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_push);
		triggerEventButton = (Button) findViewById(R.id.triggerEventButton);
		eventInBackgroundCheckbox = (CheckBox) findViewById(R.id.eventInBackgroundCheckbox);
		eventIdField = (EditText) findViewById(R.id.eventIdField);

		// The defaults fraapp_test1 and false apply when nothing has been saved yet.
		String _eventId = FRASettings.getString(this, DebugSettings.TestPush_EventID, "fraapp_test1");
		boolean runInBackground = DebugSettings.get(this, DebugSettings.TestPush_runInBackground, false);

		eventIdField.setText(_eventId);
		eventInBackgroundCheckbox.setChecked(runInBackground);

		triggerEventButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				triggerEvent();
			}
		});
	}
	
	private void triggerEvent() {
		String eid = eventIdField.getText().toString();
		boolean bg = eventInBackgroundCheckbox.isChecked();
		FRASettings.setString(getApplicationContext(), DebugSettings.TestPush_EventID, eid);
		FRASettings.set(getApplicationContext(), DebugSettings.TestPush_runInBackground, bg);
		testPush(eid, bg);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cleared before pushing, so a later pause does not send the same event again.
		if(pushWhenInBackground) {
			pushWhenInBackground = false;
			tryAsyncPush(eventId);
		}
		
	}

	private void testPush(final String eid, boolean pushInBackground) {
		eventId = eid;
		pushWhenInBackground = pushInBackground;
		// Otherwise the push waits until onPause, which runs when the user leaves this screen.
		if(!pushWhenInBackground) {
			tryAsyncPush(eventId);
		}
	}

	private void tryAsyncPush(final String eid) {
		final Map<String,String> attrs = new HashMap<String, String>();
		// Every event carries the single attribute language=DEU.
		attrs.put("language","DEU");
		Log.i("SAS-Custom","Button for send  beacon EnterZone event clicked");
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
			    try {
			    	// wait five seconds before sending the event
			    	Log.i("SAS-Custom","Now it should wait");
			        // Sleeps on the worker thread, not the UI thread. An interruption or a
			        // collector exception is only printed.
			        Thread.sleep(5000);
			        Log.i("SAS-Custom","Now it should continue");
					Log.i("SAS-Custom","Sending SAS Event now");
					SASCollector collector =  SASCollector.getInstance();
					collector.addAppEvent(eid,attrs);
			    } catch (Exception e) {
			        e.printStackTrace();
			    }
				return null;
			}

		}.execute();
		// Closes the screen right after scheduling the task; the task still runs its delay and
		// send after the activity finishes.
		finish();
	}
}
