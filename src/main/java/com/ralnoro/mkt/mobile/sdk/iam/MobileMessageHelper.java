/*
 * Routes incoming mobile messages either to an on-screen message or to a system notification.
 * In-app messages with the large or small template are shown as a dialog fragment or as a fragment
 * laid over the activity's content view, after the graphic is fetched in the background; both
 * kinds share one fragment tag, so any message already showing is closed first. Push notifications
 * are posted only when no activity is current: the graphic, if any, is fetched first, then
 * showNotification builds a styled notification whose tap starts SASCollectorIntentService through
 * a one-shot PendingIntent, with a channel applied when the Android level and saved preferences
 * allow it.
 */
package com.ralnoro.mkt.mobile.sdk.iam;

import android.app.Activity;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.ralnoro.mkt.mobile.sdk.SASCollector;
import com.ralnoro.mkt.mobile.sdk.SASCollectorIntentService;
import com.ralnoro.mkt.mobile.sdk.tasks.DownloadRemoteImageTask;
import com.ralnoro.mkt.mobile.sdk.util.SLog;

import java.io.File;
import java.io.FileInputStream;
import java.util.Map;

/**
 * A Helper class for In-App Messaging (IAM). 
 */
public class MobileMessageHelper {

	private static final String TAG = MobileMessageHelper.class.getSimpleName();
	/**
	 * Both fragment kinds are added under this one tag, which is how closeExistingIAM finds
	 * whichever message is currently on screen.
	 */
	private static final String MM_FRAGMENT_TAG = "sas.mobile.message.tag";
	
	
	/**
	 * Handle an In-App Message (IAM)
	 * 
	 * @param context
	 * @param pd A PushData object which contains information about the IAM
	 * @param rawPushData The original JSON structure for the message, for rendering at a later time.
	 */
	public void handleInAppMessage(Context context, PushData pd, String rawPushData) {
		
		// Calling equals on the literal lets a null template fall through without an exception;
		// any template other than these two is ignored.
		if("creative.mobileInAppMessage.large".equals(pd.template)) {
			
			handleInAppMessageDialog(context, pd, rawPushData);
		} else if("creative.mobileInAppMessage.small".equals(pd.template)) {
			
			handleInAppMessageFragment(context, pd, rawPushData);
		}
	}
	
	
	private void handleInAppMessageDialog(final Context context, final PushData pd, final String rawPushData) {
		final Activity currentActivity = SASCollector.getInstance().getCurrentActivity();
		
		// The activity is captured now, before the download starts, so the message is attached to
		// the activity that was current when it arrived.
		if(currentActivity != null && pd.content != null && pd.content.graphic != null) {
			// The old message is closed before the download starts, so it is gone even if the new
			// one never gets shown.
			closeExistingIAM(currentActivity);
			
			// Pre-load image before launching fragment dialog.
			DownloadRemoteImageTask.Callback callback = new DownloadRemoteImageTask.Callback() {
				
				// The string from the download task is passed on unchanged as the "bmp_parcel"
				// argument, next to the raw JSON that the fragment renders later.
				public void complete(String bmpParcel) {
					
					SLog.d(TAG, "Creating large mobile message");
					
					LargeMessageFragment dialogFragment = new LargeMessageFragment();
					
					Bundle args = new Bundle();
					args.putString("push_data", rawPushData);
					args.putString("bmp_parcel", bmpParcel);
					dialogFragment.setArguments(args);
					
			        // The check runs in the callback because the activity can finish while the
			        // image is downloading, and adding a fragment to it then would fail.
			        if(isActivityGone(currentActivity)) {
			        	SLog.i(TAG, "Activity no longer available, unable to show mobile message");
			        	return;
			        }
			        // commitAllowingStateLoss is used because the callback can arrive after the
			        // activity has saved its state, when a plain commit throws
			        // IllegalStateException.
			        currentActivity.getFragmentManager()
			        	.beginTransaction()
			        	.add(dialogFragment, MM_FRAGMENT_TAG)
			        	.commitAllowingStateLoss();
				}
			};
			
			DownloadRemoteImageTask task = new DownloadRemoteImageTask(context, callback);
			task.execute(pd.content.graphic);
		} else {
			SLog.i(TAG, "No current activity, unable to show mobile message");
		}
	}
	
	
	private void handleInAppMessageFragment(final Context context, final PushData pd, final String rawPushData) {
		final Activity currentActivity = SASCollector.getInstance().getCurrentActivity();
		
		if(currentActivity != null && pd.content != null && pd.content.graphic != null) {
			closeExistingIAM(currentActivity);
			
			// Pre-load image before creating fragment.
			DownloadRemoteImageTask.Callback callback = new DownloadRemoteImageTask.Callback() {
				
				public void complete(String bmpParcel) {
					
					SLog.d(TAG, "Creating small mobile message");
					
					SmallMessageFragment fragment = new SmallMessageFragment();
					
					Bundle args = new Bundle();
					args.putString("push_data", rawPushData);
					args.putString("bmp_parcel", bmpParcel);
					fragment.setArguments(args);
					
					if(isActivityGone(currentActivity)) {
						SLog.i(TAG, "Activity no longer available, unable to show mobile message");
						return;
					}
					// Unlike the dialog, this fragment is placed into android.R.id.content, the
					// activity's root content view, so it appears inside the current screen.
					currentActivity.getFragmentManager()
						.beginTransaction()
						.add(android.R.id.content, fragment, MM_FRAGMENT_TAG)
						.commitAllowingStateLoss();
				}
			};
			
			DownloadRemoteImageTask task = new DownloadRemoteImageTask(context, callback);
			task.execute(pd.content.graphic);			
		} else {
			SLog.i(TAG, "No current activity, unable to show mobile message");
		}
	}
	
	
	/**
	 * Handle a push notification message.
	 * 
	 * @param appContext
	 * @param pd A PushData object which contains information about the message
	 * @param attrs Key value map containing additional message information.
	 */
	public void handlePushNotification(final Context appContext, final PushData pd, final Map<String, String> attrs) {
		
		Activity currentActivity = SASCollector.getInstance().getCurrentActivity();
		if(currentActivity != null) {
			
			SLog.d(TAG, "Ignoring push notification, app is in focus.");
		} else {
			if(pd.content.graphic != null) {
				DownloadRemoteImageTask.Callback callback = new DownloadRemoteImageTask.Callback() {
					
					// The string from the download task replaces the remote graphic reference, and
					// showNotification then opens it as a local file.
					public void complete(String graphic) {
						
						pd.content.graphic = graphic;
						String spotId = attrs.get("spot_id");			
						showNotification(appContext, pd, spotId);						
					}
				};
				
				DownloadRemoteImageTask task = new DownloadRemoteImageTask(appContext, callback);
				task.execute(pd.content.graphic);
			} else {
				String spotId = attrs.get("spot_id");			
				showNotification(appContext, pd, spotId);
			}
			
			// This runs right after the download is started, not when it completes, so the event
			// is recorded even if the notification later fails to build.
			SASCollector.getInstance().addAppEvent("spot_viewable", attrs);
		}
	}	
	
	
	/**
	 * The cast keeps only the low 32 bits of the millisecond clock, so the id can be negative. The
	 * same id serves as the notify id and as the PendingIntent request code, so each notification
	 * gets its own intent; two notifications built in the same millisecond would share an id.
	 */
	private void showNotification(final Context context, final PushData pd, final String spotId) {
		
		// notification id derived from the current time
		int notificationId = (int) System.currentTimeMillis();
		
		NotificationCompat.Style style;
		
		SharedPreferences prefs = context.getSharedPreferences("com.ralnoro.mkt.mobile.sdk.SASCollector", Context.MODE_PRIVATE);
		
		ApplicationInfo ai;
		int iconResId;
		try {
			ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			
			// A saved icon resource overrides the application's own icon when one is stored.
			iconResId = prefs.getInt("mobile.message.icon.resource", ai.icon);
		} catch (PackageManager.NameNotFoundException e) {
			SLog.e(TAG, "Error loading application info: " + e.getMessage());
			// Without application info there is no icon or fallback title, so the notification is
			// dropped.
			return;
		}
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		
		// With no graphic the body is shown as expandable big text.
		if(pd.content.graphic == null) {
			
			style = new NotificationCompat.BigTextStyle().bigText(pd.content.body);
			
			if(pd.content.title != null) {
				((NotificationCompat.BigTextStyle) style).setBigContentTitle(pd.content.title);
			}
		} else {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(new File(pd.content.graphic));
				Bitmap bmp = BitmapFactory.decodeStream(fis);
				if(bmp != null) {
					// bigLargeIcon(null) hides the large icon in the expanded view so the picture
					// is not shown twice; collapsed, the same bitmap is used as the large icon.
					style = new NotificationCompat.BigPictureStyle().bigPicture(bmp)
						.bigLargeIcon(null)
						.setSummaryText(pd.content.body);
					
					builder.setLargeIcon(bmp);
					
					if(pd.content.title != null) {
						((NotificationCompat.BigPictureStyle) style).setBigContentTitle(pd.content.title);
					}
				} else {
					SLog.e(TAG, "Error loading notification graphic");
					// A graphic that cannot be decoded drops the whole notification rather than
					// falling back to text style.
					return;
				}
			} catch (Exception e) {
				SLog.e(TAG, "Error loading notification graphic: " + e.getClass().getSimpleName() + " " + e.getMessage());
				return;
			} finally {
				if(fis != null) {
					try {
						fis.close();
					} catch (Exception e) {
						SLog.w(TAG, "Error closing notification graphic: " + e.getMessage());
					}
				}
			}
		}
		
		builder.setStyle(style);
		builder.setSmallIcon(iconResId);
		
		if(pd.content.title != null) {
			builder.setContentTitle(pd.content.title);
		} else {
			// Without a title, the application's label is used as the notification title.
			builder.setContentTitle(context.getPackageManager().getApplicationLabel(ai));
		}
		builder.setContentText(pd.content.body);
		
		builder.setAutoCancel(true);	// auto-cancel after user taps the notification
		
		// register intent with SASCollectorIntentService
		Intent intent = new Intent(context, SASCollectorIntentService.class);
		intent.setAction(SASCollectorIntentService.ACTION_NOTIFICATION_OPENED);
		intent.putExtra(SASCollectorIntentService.EXTRA_NOTIFICATION_ID, notificationId);
		intent.putExtra(SASCollectorIntentService.EXTRA_NOTIFICATION_CREATIVE_ID, pd.creativeId);
		intent.putExtra(SASCollectorIntentService.EXTRA_NOTIFICATION_TASK_ID, pd.taskId);
		intent.putExtra(SASCollectorIntentService.EXTRA_NOTIFICATION_EVENT_ID, pd.eventId);
		intent.putExtra(SASCollectorIntentService.EXTRA_NOTIFICATION_SPOT_ID, spotId);
		
		// only the first action is attached to the notification
		if(pd.actions != null && pd.actions.length > 0) {
			
			// Only the first action's event and link reach the intent; any further actions are
			// ignored.
			SLog.d(TAG, "Adding action: %s %s", pd.actions[0].event, pd.actions[0].link);
			
			intent.putExtra(SASCollectorIntentService.EXTRA_NOTIFICATION_ACTION_EVENT_ID, pd.actions[0].event);
			intent.putExtra(SASCollectorIntentService.EXTRA_NOTIFICATION_ACTION_LINK, pd.actions[0].link);
		} else {
			SLog.w(TAG, "No actions in message.");
		}
		
		for(String key : intent.getExtras().keySet()) {
			SLog.d(TAG, "Outbound Intent extra: %s=%s", key, intent.getExtras().get(key));
		}
		
		// FLAG_ONE_SHOT lets the PendingIntent fire once; FLAG_IMMUTABLE is added only from API
		// 23, where the flag first exists.
		int flags = PendingIntent.FLAG_ONE_SHOT;
		if(Build.VERSION.SDK_INT >= 23) {
			flags |= PendingIntent.FLAG_IMMUTABLE;
		}
		PendingIntent pending = PendingIntent.getService(context, notificationId, intent, flags);
		
		builder.setContentIntent(pending);
		// The channel has to be set on the builder before build, so this runs just before the
		// notification is built.
		checkForNotificationChannel(context, builder);
		
		Notification notification = builder.build();
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(notificationId, notification);
	}
	
	
	/**
	 * The channel ID is set only on API 26 and up, when the builder has setChannelId and the
	 * chosen channel exists and is not blocked; on every other path the builder is left without a
	 * channel.
	 */
	private void checkForNotificationChannel(Context context, NotificationCompat.Builder builder) {
		
		if(Build.VERSION.SDK_INT >= 26) {
			
			SharedPreferences prefs = context.getSharedPreferences("com.ralnoro.mkt.mobile.sdk.SASCollector", Context.MODE_PRIVATE);			
			String channelId = prefs.getString("push.notification.channel.id", null);
			
			// Hedge against support-v4 library that does NOT support setChannelId -> NoSuchMethodError.
			try {
				// getMethod throws NoSuchMethodException rather than returning null when the
				// method is missing, so the catch below is what handles an older support library.
				if(builder.getClass().getMethod("setChannelId", String.class) == null) {
					// should not happen
					throw new Exception("No setChannelId method found.");
				}
			} catch(Exception e) {
				SLog.w(TAG, "Error accessing notification channel API, support-v4 library dependency may need update.");
				return;
			}
			
			if(channelId == null) {
				SLog.d(TAG, "Using default notification channel.");	
				// "miscellaneous" is the ID Android uses for its default notification channel.
				channelId = "miscellaneous";		// default channel
			}
			
			// check notification channel
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			NotificationChannel channel = manager.getNotificationChannel(channelId);
			
			if(channel == null) {
				// channel was not registered by the app
				SLog.e(TAG, "Notification channel %s not found", channelId);
				return;
			}
			
			// A channel the user has set to no importance is treated as blocked, so no channel ID
			// is set.
			if(channel.getImportance() == NotificationManager.IMPORTANCE_NONE) {
				SLog.w(TAG, "Notification channel is blocked.");
				return;
			}
			
			builder.setChannelId(channelId);
		} else {
			SLog.i(TAG, "Pre-8.0 Android level, skipping notification channel.");
		}
	}
	
	
	private static boolean isActivityGone(Activity activity) {
		// isDestroyed only exists from API 17, so older levels rely on isFinishing alone.
		return activity.isFinishing() || (Build.VERSION.SDK_INT >= 17 && activity.isDestroyed());
	}
	
	
	private void closeExistingIAM(Activity currentActivity) {
		
		Fragment fragment = currentActivity.getFragmentManager().findFragmentByTag(MM_FRAGMENT_TAG);
		if(fragment != null) {

			SLog.d(TAG, "Closing existing mobile message.");
			// A large message is a dialog fragment, so dismiss both closes it and removes the
			// fragment; a small one is removed from the activity with a transaction.
			if(fragment instanceof LargeMessageFragment) {
				
				// dialog will close itself, remove fragment from activity
				((LargeMessageFragment) fragment).dismiss();
			} else if(fragment instanceof SmallMessageFragment) {
				
				// close in place
				currentActivity.getFragmentManager()
					.beginTransaction()
					.remove(fragment)
					.commit();
			} else {
				// shouldn't happen
				SLog.e(TAG, "Unexpected fragment type (%s) for tag (%s)", fragment.getClass().getName(), MM_FRAGMENT_TAG);
			}
		}		
	}
}
