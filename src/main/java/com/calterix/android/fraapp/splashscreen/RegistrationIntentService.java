/*
 * Background work that registers this device with the Notification Hub using a tag built from its
 * MAC, then passes the FCM token to SASCollector. The registration id and the token are stored in
 * the default SharedPreferences. A new registration is made only when no id is stored or when the
 * stored token differs from the current one.
 */
package com.calterix.android.fraapp.splashscreen;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.JobIntentService;

import com.google.firebase.iid.FirebaseInstanceId;
import com.calterix.android.fraapp.data.FRAMac;
import com.microsoft.windowsazure.messaging.NotificationHub;
import com.microsoft.windowsazure.messaging.Registration;
import com.ralnoro.mkt.mobile.sdk.SASCollector;

public class RegistrationIntentService extends JobIntentService {

	private static final String TAG = "RegIntentService";

	private NotificationHub hub;

	@Override
	protected void onHandleWork(Intent intent) {
		String mac = null;

		 // The MAC from the intent extra is preferred; FRAMac is read only when the extra is
		 // missing or empty.
		 if(intent != null && intent.getExtras()!= null)
		     mac =(String) intent.getExtras().get("MAC");

		 if(mac != null && mac.length()>0){
			 // Colons are removed and "A" is prepended, so "01:23:45:67:89:ab" becomes
			 // "A0123456789ab".
			 mac = "A"+mac.replaceAll(":","");
		 }else {

			 try{
				 // If getMac throws, or returns null so that replaceAll throws, the exception is
				 // logged and mac stays null for the registration below.
				 mac = FRAMac.getMac(this);
				 mac = "A"+mac.replaceAll(":","");
			 }catch (Exception e ){
                 Log.d(getClass().toString(),"Caught error:"+e.getMessage());

			 }

		 }

        // Notification Hub registration
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		try {

            String FCM_Token= FirebaseInstanceId.getInstance().getToken();
			String regID = prefs.getString("registrationID", null);

			// This is the first-run path: with no id stored, registration always happens.
			if (regID == null) {

				Registration regSetting = new NotificationHub(NotificationSettings.HubName,
						NotificationSettings.HubListenConnectionString, this).register(FCM_Token, mac);
				regID = regSetting.getRegistrationId();
				String message = "New NH Registration Successfully - RegId : " + regID;
				Log.d("registrationID",message);
				SASCollector.getInstance().registerForMobileMessages(FCM_Token);

				// Save registrationID and FCM token for later use
				prefs.edit().putString("registrationID", regID ).apply();
				prefs.edit().putString("FCMtoken", FCM_Token ).apply();
			} else {
                String FCMtoken = prefs.getString("FCMtoken", "");
                // The stored token defaults to "", so a missing stored value or a null current
                // token still leads to re-registration.
                if(!FCMtoken.equals(FCM_Token)){
                    Registration regSetting = new NotificationHub(NotificationSettings.HubName,
                            NotificationSettings.HubListenConnectionString, this).register(FCM_Token, mac);
                    regID = regSetting.getRegistrationId();
                    String message = "New NH Registration Successfully - RegId : " + regID;
                    Log.d("registrationID",message);
                    SASCollector.getInstance().registerForMobileMessages(FCM_Token);

                    // Save registrationID and FCM token for later use
                    prefs.edit().putString("registrationID", regID ).apply();
                    prefs.edit().putString("FCMtoken", FCM_Token ).apply();

                }else {
                    // When the tokens match, the existing registration is kept and nothing is sent
                    // to the hub or SASCollector.
                    String message = "Previously Registered Successfully - RegId : " + regID;
                }

			}

		} catch (Exception e) {
			// Any failure, such as a network error, lands here and leaves the stored id and token
			// unchanged.
			Log.e("registrationID", "Failed to complete registration", e);
		}
	}
}
