package com.ralnoro.mkt.mobile.sdk.iam;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.google.android.gms.iid.InstanceIDListenerService;
import com.ralnoro.mkt.mobile.sdk.SASCollector;
import com.ralnoro.mkt.mobile.sdk.util.SLog;

import java.io.IOException;

/**
 * Get token for Google Cloud Messaging (GCM) mobile instance.
 * <p>
 * Add the following manifest entry under your &lt;application&gt; 
 * tag to enable GCM and Push Notifications.
 * <pre>{@code
		<service
			android:name="com.ralnoro.mkt.mobile.sdk.iam.SASInstanceIDListenerService"
			android:exported="false">
			<intent-filter>
				<action android:name="com.google.android.gms.iid.InstanceID" />
			</intent-filter>
		</service>
 * }</pre>
 * 
 * This service receives callbacks if InstanceID is updated for the app (eg, after uninstall and reinstall).
 *
 */
public class SASInstanceIDListenerService extends InstanceIDListenerService {
	
	private static final String TAG = SASInstanceIDListenerService.class.getSimpleName();
	
	/**
	 * This must be set before a token refresh happens; while it is null, onTokenRefresh cannot
	 * fetch a new token and only logs an error.
	 */
	public static String authorizedEntity;
	

	/**
	 * Called when InstanceID is updated for the app (eg, after uninstall and reinstall).
	 */
	@Override
	public void onTokenRefresh() {
				
		if(authorizedEntity != null) {
			try {
				InstanceID instanceId = InstanceID.getInstance(this);
				// Blocks until the token is returned or an IOException is thrown.
				String token = instanceId.getToken(authorizedEntity, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);	// synchronous call
				
				SLog.d(TAG, "Push token received.");
				
				// Re-registers the collector with the refreshed token so messages keep reaching
				// this install.
				SASCollector.getInstance().registerForMobileMessages(token);
			} catch (IOException e) {
				// A failed fetch is not retried here, so the collector keeps its previous token.
				SLog.e(TAG, "Error getting token: " + e.getLocalizedMessage(), e);
			}
		} else {
			SLog.e(TAG, "Authorized entity not available, unable to update GCM token.");
		}		
	}
}
