package com.calterix.android.fraapp.general;

import android.app.Activity;
import android.widget.Toast;

import com.calterix.android.fraapp.R;

/**
 * Confirms with a short toast that an item landed in the watchlist.
 */
public class ToastSuccessController 
{
	private Activity activity;

	public ToastSuccessController(Activity activity)
	{
		this.activity = activity;
	}

	public void makeSuccessToast()
	{
		Toast.makeText(activity, R.string.features_watchlist_added, Toast.LENGTH_SHORT).show();
	}
}
