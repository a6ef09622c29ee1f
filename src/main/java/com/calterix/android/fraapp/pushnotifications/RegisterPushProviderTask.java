/*
 * Registers this device for push notifications with the watchlist web service on a background
 * thread, and retries until the service reports success. setMac must be called before the thread
 * starts, because run reads both the MAC and the context that it stores.
 */
package com.calterix.android.fraapp.pushnotifications;

import android.content.Context;
import android.util.Log;

import com.calterix.android.fraapp.data.FRASettings;
import com.calterix.android.fraapp.watchlist.WatchlistWebService;

public class RegisterPushProviderTask extends Thread
{
	
	private String mac;
	private Context context;
	
	public void run()
	{
		try
		{
			while(true)
			{
				// load the current settings
				Boolean flights = FRASettings.get(context, FRASettings.SETTINGS_PUSH_FLIGHTS, true);
				Boolean travelInfos = FRASettings.get(context, FRASettings.SETTINGS_PUSH_TRAVELINFOS, true);
				
				// call the webservice to register push
				WatchlistWebService service = new WatchlistWebService();
				try
				{
					// The device id is "A" plus the MAC with its colons removed, so
					// "00:11:22:33:44:55" becomes "A001122334455". The two push settings are read
					// again on every attempt.
					Boolean success = service.addPushProvider("A" + mac.replaceAll(":", ""), mac, flights, travelInfos, context);
					if(success)
						return;
					// After a failed attempt the thread waits ten seconds before it retries. If
					// that sleep is interrupted, the stack trace is printed and the loop retries
					// at once.
					this.sleep(10000);
				}
				catch(InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}
		catch(OutOfMemoryError e)
		{
			System.gc();
			Log.d(this.getClass().toString(), "Caught error:" + e.getMessage());
		}
	}
	
	public void setMac(String mac, Context context)
	{
		this.mac = mac;
		this.context = context;
	}
}
