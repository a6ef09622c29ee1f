/*
 * Receives push bundles and turns plain hub messages into flight notifications. Each receive first
 * makes sure the notification channel exists. If SASCollector reports that it handled the bundle,
 * only a delegate that opens deep links is installed. Otherwise a non-empty "message" extra is
 * posted as a notification and three broadcast events are fired. generateNotification scans
 * running processes to see whether the app's process is in the foreground. When it is and
 * TabsActivity exists, it also opens FlightNotificationActivity, and in every case it posts a
 * notification using the static id counter.
 */
package com.calterix.android.fraapp.splashscreen;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.BroadcastEvents;
import com.calterix.android.fraapp.flights.FlightNotificationActivity;
import com.calterix.android.fraapp.tabs.TabsActivity;
import com.microsoft.windowsazure.notifications.NotificationsHandler;
import com.ralnoro.mkt.mobile.sdk.SASCollector;
import com.ralnoro.mkt.mobile.sdk.iam.SASMobileMessagingDelegate;

import java.util.List;

public class MyHandler extends NotificationsHandler {
	/**
	 * The same id is used to create the channel and to build every notification, so the two must
	 * stay equal.
	 */
	private static String CHANNEL_ID = "fra";
	/**
	 * A counter shared by all instances that serves as both notification id and PendingIntent
	 * request code; the first post uses 0, the next uses 1, so earlier notifications are not
	 * replaced.
	 */
	private static int id = 0;
	public static final int NOTIFICATION_ID = 1;
	NotificationCompat.Builder builder;
	Context ctx;
	private NotificationManager mNotificationManager;

	/**
	 * Rewritten by each generateNotification call. It is true only while a process named
	 * com.calterix.android.fraapp is in the foreground.
	 */
	public static Boolean appIsInForeground = false;

	@Override
	public void onReceive(Context context, Bundle bundle) {

		createNotificationChannel(context);

		// When the collector takes the bundle, no notification is built here and the message extra
		// is not read.
		if(SASCollector.getInstance().handleMobileMessage(bundle)){

			SASCollector.getInstance().setMobileMessagingDelegate(new SASMobileMessagingDelegate() {

				@Override
				public void action(String deepLink) {
					if (deepLink != null){
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
						// NEW_TASK is required to start an activity from a context that is not an
						// activity.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				}

				@Override
				public void dismissed() {

				}
			});

		}else {
			ctx = context;
			String nhMessage = bundle.getString("message");
			// A missing or empty message is ignored entirely, so no notification and no
			// broadcasts.
			if (nhMessage != null && nhMessage.length() != 0) {
				onFlight(context,nhMessage);
			}
		}
	}

	private void createNotificationChannel(Context context) {
		// Create the NotificationChannel, but only on API 26+ because
		// the NotificationChannel class is new and not in the support library
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			CharSequence name = "frachannel";
			String description = "channel for fraapp";
			int importance = NotificationManager.IMPORTANCE_DEFAULT;
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
			channel.setDescription(description);
			// Register the channel with the system; you can't change the importance
			// or other notification behaviors after this
			NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
			notificationManager.createNotificationChannel(channel);
		}
	}

	protected void onFlight(Context context,String nhMessage) {
		generateNotification(context, nhMessage, null);
		// The broadcasts are fired after the notification is posted; receivers registered for
		// these action strings react to the push.
		BroadcastEvents.fireEvent(context, "com.calterix.android.fraapp..data.ACTION_LIVESCREEN_FLIGHTSCHANGED");
		BroadcastEvents.fireEvent(context, "com.calterix.android.fraapp.data.ACTION_FLIGHTS_WATCHLIST_UPDATE");
		BroadcastEvents.fireEvent(context, "com.calterix.android.fraapp.data.ACTION_PUSH_RECEIVED");
	}

	private static void generateNotification(Context context, String message, String otherNumber) {
		// Reset before the scan so a true from an earlier call does not carry over; if the scan
		// throws, it stays false.
		appIsInForeground = false;
		//get a list of running processes
		ActivityManager am = (ActivityManager)
				context.getSystemService(Context.ACTIVITY_SERVICE);

		try {
			List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
			for (int i = 0; i < procInfos.size(); i++) {

				// Importance 100 is ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND.
				if (procInfos.get(i).processName.equals("com.calterix.android.fraapp")
						&& procInfos.get(i).importance == 100) // foreground
				{
					appIsInForeground = true;
				}
			}
		}
		catch (Exception e) {
			Log.d(MyHandler.class.toString(),"Caught error");
		}

		// Only the foreground-with-TabsActivity case differs: it shows the dialog activity as well
		// as the notification, while the other two branches only post the notification.
		if(appIsInForeground == true && TabsActivity.getInstance()!= null) {
			// SHOW DIALOG NOTIFICATION
			Intent flightIntent;
			flightIntent = new Intent(context, FlightNotificationActivity.class );
			flightIntent.putExtra("MESSAGE",message);
			TabsActivity.getInstance().startActivity(flightIntent);
			createNotificationInCenter(context, message, id);
		}
		else if(appIsInForeground == false && TabsActivity.getInstance()!= null) {
			// SHOW NOTIFICATION IN CENTER
			createNotificationInCenter(context, message, id);
		}
		else {
			createNotificationInCenter(context, message, id);
		}


	}

	private static void createNotificationInCenter(Context context, String message, int notificationId) {
		id++;
		NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

		// For "Gate A12\nDelayed" the title is "Gate A12" and the text "Delayed"; with no newline,
		// split yields one element, so the title is the whole message.
		String title[] = message.split("\n");
		if(title.length < 2){
			title = new String[]{message, ""};
		}
		// The PendingIntent to launch our activity if the user selects this notification
		PendingIntent contentIntent = null;

		Intent flightIntent = new Intent(context, FlightNotificationActivity.class );
		flightIntent.putExtra("MESSAGE",message);
		// The request code equals the notification id, so each notification keeps its own intent;
		// FLAG_UPDATE_CURRENT only replaces extras when a code repeats.
		contentIntent = PendingIntent.getActivity(context, notificationId, flightIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// With no newline, indexOf gives -1 and substring(0) returns the whole message, so the
		// text repeats the title; for "A\nB\nC" the text is "B\nC".
		String contentSubTitle = message.substring( message.indexOf("\n") + 1);


		Notification notification = new NotificationCompat.Builder(context,CHANNEL_ID)
				.setContentTitle( title[0] )
				.setSmallIcon(R.drawable.appicon)
				.setContentText( contentSubTitle )
				.setContentIntent(contentIntent)
				.setAutoCancel(true)
				.setDefaults(Notification.DEFAULT_LIGHTS
						| Notification.DEFAULT_VIBRATE
						| Notification.DEFAULT_SOUND)
				.build();

		notificationManager.notify(notificationId, notification);
	}
}
