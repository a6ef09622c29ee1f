/*
 * Responds to Firebase token refreshes by reading the device MAC through FRAMac and queueing
 * RegistrationIntentService work with it. The work is queued only when Google Play services
 * reports SUCCESS. If the service is missing and the error is user-resolvable, a system error
 * notification is shown instead and nothing is queued.
 */
package com.calterix.android.fraapp.splashscreen;

import android.content.Intent;
import android.util.Log;

import androidx.core.app.JobIntentService;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.calterix.android.fraapp.data.FRAMac;

public class MyInstanceIDService extends FirebaseInstanceIdService {

	private static final String TAG = "MyInstanceIDService";
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	@Override
	public void onTokenRefresh() {
		try {
			String mac = FRAMac.getMac(this);
			registerWithNotificationHubs(mac);
		}catch (Exception e){
			// A failure from getMac or from queueing is only logged, so no registration happens
			// for this refresh.
			Log.e("fraapp3.0" , "registerWithNotificationHubs!");
		}
	}

	//REGISTRATION EXTERNAL CALL

	public void registerWithNotificationHubs(String mac) {
		if( checkPlayServices() ) {
			try {
				Intent intent = new Intent(this, RegistrationIntentService.class);
				intent.putExtra("MAC", mac);
				// JobIntentService needs the same job id each time work is queued for a given
				// service class; here that id is 8.
				JobIntentService.enqueueWork(this, RegistrationIntentService.class, 8, intent);
			} catch (Exception e) {
				Log.d(getClass().toString(), "Caught error:" + e.getMessage());
			}
		}
	}

	private boolean checkPlayServices(){
		GoogleApiAvailability googleAPI =  GoogleApiAvailability.getInstance();
		int result =  googleAPI.isGooglePlayServicesAvailable(this);
		if(result != ConnectionResult.SUCCESS) {
			if (googleAPI.isUserResolvableError(result)) {
				googleAPI.showErrorNotification(this, result);
			}
			return false;
		}
		return true;
	}


}
