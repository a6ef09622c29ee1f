/*
 * Defines action strings for app-internal broadcasts and sends bare Intents carrying them through
 * a Context, optionally with one boolean extra.
 */
package com.calterix.android.fraapp.data;

import android.content.Context;
import android.content.Intent;

public class BroadcastEvents {

    /**
     * Receivers match on the exact string value, not the constant name, so changing a value means
     * every IntentFilter registered for it must use the new string.
     */
    public static final String ACTION_ZOOM_BUTTON_PRESSED = "com.calterix.android.fraapp.data.ACTION_ZOOM_BUTTON_PRESSED";
    public static final String ACTION_CHAR_BOXES = "com.calterix.android.fraapp.data.ACTION_CHAR_BOXES";
    public static final String ACTION_RECOGNIZED_TEXT = "com.calterix.android.fraapp.data.ACTION_RECOGNIZED_TEXT";
    public static final String ACTION_ERROR_PROCESSING_PICTURE = "com.calterix.android.fraapp.data.ACTION_FEEDBACK_RETRY";

    public static final String ACTION_FEEDBACK_RETRY = "com.calterix.android.fraapp..data.ACTION_FEEDBACK_RETRY";
    public static final String ACTION_FRAPOIS_LOADED = "com.calterix.android.fraapp.data.ACTION_FRAPOIS_LOADED";
    public static final String ACTION_PANORAMA_SAVED = "com.calterix.android.fraapp.data.ACTION_PANORAMA_SAVED";
    public static final String ACTION_CLOSE_ROUTE = "com.calterix.android.fraapp.data.ACTION_CLOSE_ROUTE";
    public static final String ACTION_MAC_INPUT_VALID = "com.calterix.android.fraapp.data.ACTION_MAC_INPUT_VALID";
    public static final String ACTION_MAC_INPUT_INVALID = "com.calterix.android.fraapp.data.ACTION_MAC_INPUT_INVALID";
    public static final String ACTION_PARK_TIMES_CHANGED = "com.calterix.android.fraapp.data.ACTION_PARK_TIMES_CHANGED";
    public static final String ACTION_PARK_VALUES_CHANGED = "com.calterix.android.fraapp.data.ACTION_PARK_VALUES_CHANGED";
    public static final String ACTION_FLIGHTS_WATCHLIST_UPDATE = "com.calterix.android.fraapp.data.ACTION_FLIGHTS_WATCHLIST_UPDATE";
    public static final String ACTION_LIVESCREEN_FLIGHTSCHANGED = "com.calterix.android.fraapp..data.ACTION_LIVESCREEN_FLIGHTSCHANGED";
    public static final String ACTION_LIVESCREEN_DARKSITE_UPDATED = "com.calterix.android.fraapp.data.ACTION_LIVESCREEN_DARKSITE_UPDATED";
    public static final String ACTION_WATCHLIST_CHANGED = "com.calterix.android.fraapp.data.ACTION_WATCHLIST_CHANGED";
    public static final String ACTION_PUSH_RECEIVED = "com.calterix.android.fraapp.data.ACTION_PUSH_RECEIVED";
    public static final String ACTION_SURVEY_CHECK = "com.calterix.android.fraapp.data.ACTION_SURVEY_CHECK";
    public static final String ACTION_PICTURE_PROCESS_REQUEST_DONE = "com.calterix.android.fraapp.data.ACTION_PICTURE_PROCESS_REQUEST_DONE";
    public static final String ACTION_SIGN_TRANSLATOR_LANG_CHANGED = "com.calterix.android.fraapp.data.ACTION_SIGN_TRANSLATOR_LANG_CHANGED";
    public static final String ACTION_AOE_LOGIN_UPDATED = "com.calterix.android.fraapp.data.ACTION_AOE_LOGIN_UPDATED";
    public static final String ACTION_UPDATE_FRA_DATA = "com.calterix.android.fraapp.data.ACTION_UPDATE_FRA_DATA";

	
	/**
	 * The Intent names no component or package, so every receiver registered for the action gets
	 * it. context must be non-null; the darksite updater passes TabsActivity.getInstance().
	 */
	public static void fireEvent(Context context, String action) {
		Intent intent = new Intent();
		intent.setAction(action);
		context.sendBroadcast(intent);
	}	
	
	/**
	 * The boolean is always stored under the key ACTION_WATCHLIST_CHANGED whatever the action, so
	 * receivers of any action read it with that key, for example
	 * getBooleanExtra(ACTION_WATCHLIST_CHANGED, false).
	 */
	public static void fireEvent(Context context, String action, boolean extra) {
		Intent intent = new Intent();
		intent.setAction(action);
		intent.putExtra(ACTION_WATCHLIST_CHANGED, extra);
		context.sendBroadcast(intent);
	}
}
