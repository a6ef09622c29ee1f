package com.ralnoro.ia.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * An activity that is handed the object it shows when it starts. The object waits under a key
 * that the intent carries and stays there while the activity lives, so an activity recreated for
 * a configuration change gets it again; softDestroy is true in onDestroy for such a recreation.
 */
public abstract class LaggingActivity extends Activity {

	private static final String EXTRA_OBJECT_KEY = LaggingActivity.class.getName() + ".objectKey";

	private static final Map<String, Object> objects = new HashMap<String, Object>();

	private static int lastKey = 0;

	boolean softDestroy = false;

	private String objectKey;

	static void start(Context context, Class<? extends LaggingActivity> activityClass, Object object) {
		String key;
		synchronized (objects) {
			key = Integer.toString(++lastKey);
			objects.put(key, object);
		}
		Intent intent = new Intent(context, activityClass);
		intent.putExtra(EXTRA_OBJECT_KEY, key);
		if (!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		objectKey = getIntent().getStringExtra(EXTRA_OBJECT_KEY);
		Object object;
		synchronized (objects) {
			object = objects.get(objectKey);
		}
		if (object == null) {
			// the process was restarted and the object is gone
			finish();
			return;
		}
		onCreate(savedInstanceState, object);
	}

	abstract void onCreate(Bundle savedInstanceState, Object object);

	@Override
	public Object onRetainNonConfigurationInstance() {
		softDestroy = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	protected void onDestroy() {
		if (!softDestroy) {
			synchronized (objects) {
				objects.remove(objectKey);
			}
		}
		super.onDestroy();
	}
}
