package com.ralnoro.mkt.mobile.sdk.iam;

import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;
import com.ralnoro.mkt.mobile.sdk.SASCollector;
import com.ralnoro.mkt.mobile.sdk.util.SLog;

/**
 * Listen for Google Cloud Messaging (GCM) messages.
 * <p>
 * Add the following manifest entry under your &lt;application&gt; 
 * tag to enable GCM and Push Notifications.
 * <pre>{@code
		<service
			android:name="com.ralnoro.mkt.mobile.sdk.iam.SASGCMListenerService"
			android:exported="false" >
			<intent-filter>
				<action android:name="com.google.android.c2dm.intent.RECEIVE" />
			</intent-filter>
		</service>		
 * }</pre>
 */
public class SASGCMListenerService extends GcmListenerService {
	
	private static final String TAG = SASGCMListenerService.class.getSimpleName();
	
	
	/**
	 * Passes the received message on to the collector.
 	 */
	@Override
	public void onMessageReceived(String from, Bundle data) {
		SLog.d(TAG, "Received GCM message from %s", from);
		
		// Only the data bundle is forwarded; the sender is used for logging alone.
		SASCollector.getInstance().handleMobileMessage(data);
	}
}
