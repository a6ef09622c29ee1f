/*
 * Tracks the foreground activity and whether the app as a whole is focused by counting activity
 * starts against stops in foregroundCounter: a start that lifts the count from 0 to 1 records a
 * "focus" app event, and a stop that brings it back to 0 records "defocus". On that focus start,
 * if the SDK intent service exists and location monitoring is enabled, it either asks
 * SASCollectorIntentService for a location update when fine location is granted or sets
 * locationPromptStage to PROMPT. onActivityResumed then moves that stage along: PROMPT requests
 * the permission, and the next resume in RESPONSE reads the answer, requests the update if granted
 * and turns prompting off in shared preferences. ignoreActivityReload lets one reload pass without
 * changing the count.
 */
package com.ralnoro.mkt.mobile.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.ralnoro.mkt.mobile.sdk.util.SLog;

import java.util.concurrent.atomic.AtomicInteger;

public class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {

   private final String TAG = ActivityLifecycleListener.class.getSimpleName();


   /**
    * Starts true, so ignoreActivityReload() can be armed before any activity has started.
    */
   private boolean appIsFocused = true;   // app is initially in focus
   private boolean ignoreActivityReload = false;
   private boolean promptForLocationPerms = true;// overwritten from shared preferences in the constructor

   /**
    * Each place that requests an update clears this first, and no shown code sets it back, so this
    * instance requests at most one update.
    */
   private boolean syncLocation = true; //if true we will sync location
   /**
    * Holds the number of started activities not yet stopped; onActivityStopped never lets it drop
    * below 0.
    */
   private AtomicInteger foregroundCounter = new AtomicInteger();
   private Activity currentActivity = null;
   /**
    * Moves IDLE to PROMPT when a focus start finds no permission, PROMPT to RESPONSE when the
    * request is actually sent, and RESPONSE back to IDLE on the next resume.
    */
   private LocationPromptStage locationPromptStage = LocationPromptStage.IDLE;

   public ActivityLifecycleListener(Context context) {
      // Same file and key that onActivityResumed writes false to, so once the user has answered,
      // the prompt stays off across launches.
      SharedPreferences sharedPreferences = context.getSharedPreferences("com.ralnoro.mkt.mobile.sdk.SASCollector", Context.MODE_PRIVATE);
      promptForLocationPerms = sharedPreferences.getBoolean("location.permission.prompt.enable", true);
   }

   /**
    * Armed only while focused; while set, onActivityStopped ignores stops and the next
    * onActivityStarted is skipped and clears it, so a reload's stop and start leave the count and
    * focus events unchanged.
    */
   public void ignoreActivityReload() {
      if (appIsFocused) {
         SLog.d(TAG, "Ignoring next activity load.");
         ignoreActivityReload = true;
      }
   }

   public Activity getCurrentActivity() {
      return currentActivity;
   }

   /**
    * With activityStarted the count is reset to 0 before calling onActivityStarted, so it becomes
    * 1 and a focus event is recorded, unless a reload is being ignored.
    */
   public void setCurrentActivity(Activity currentActivity, boolean activityStarted) {
      this.currentActivity = currentActivity;
      if (activityStarted) {
         foregroundCounter.set(0);
         onActivityStarted(currentActivity);
      }
   }

   @Override
   public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
      SLog.d(TAG, "Activity created: %s", activity.getLocalClassName());
   }

   @Override
   public void onActivityStarted(Activity activity) {

      currentActivity = activity;

      SLog.d(TAG, "Activity started: " + activity.getLocalClassName());

      // Only the start that takes the count from 0 to 1 counts as regaining focus: A starts to 1
      // (focus), B starts to 2, A stops to 1, B stops to 0 (defocus).
      if (!ignoreActivityReload) {
         //check if we've just come back into the foreground
         if(foregroundCounter.incrementAndGet() == 1) {
            //If the sdk integration service isn't ready, don't ask for location since we can't send it.
            if(SASCollector.getInstance().getAppEnvironment() != null && SASCollector.getInstance().getAppEnvironment().hasSDKIntentService()) {
               // The cast requires SASCollector.getInstance() to return an InternalSingleton.
               if(!((InternalSingleton)SASCollector.getInstance()).getLocationMonitoringDisabled()) {
                  if (currentActivity.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                     // Only the stage is recorded here; the permission request is issued from
                     // onActivityResumed, which the lifecycle calls after onActivityStarted.
                     locationPromptStage = LocationPromptStage.PROMPT;
                  } else if (syncLocation) {
                     SLog.d(TAG, "Requesting location update.");
                     syncLocation = false; //avoids multiple activities requesting location (yes that happens)

                     //only call intent service to sync location if we have permissions to get it
                     Intent intent = new Intent(currentActivity, SASCollectorIntentService.class);
                     intent.setAction(SASCollectorIntentService.ACTION_REQUEST_LOCATION_UPDATE);
                     currentActivity.startService(intent);
                  }
               } else{
                  SLog.d(TAG, "Location monitoring is disabled.");
               }
            } else {
               SLog.d(TAG, "App environment not initialized or SDK Intent Service not registered, location will not be collected.");
            }
            // The focus event is recorded whatever happened with location above.
            appIsFocused = true;
            SASCollector.getInstance().addAppEvent("focus", null);
         }
         SLog.d(TAG, "Foreground counter : "+foregroundCounter.get());
      }
      else {
         SLog.d(TAG, "Ignoring due to activity reload.");
         ignoreActivityReload = false;
      }
   }

   /**
    * Unlike the focus path, missing permission leads straight to promptForLocationPermissions
    * instead of waiting for a resume.
    */
   public void doLocationUpdate() {
      if(currentActivity != null) {
         if(!SASCollector.getInstance().getAppEnvironment().hasSDKIntentService()) {
            SLog.d(TAG, "App does not have SASCollectorIntentService registered, location will not be sent.");
         } else {
            if (currentActivity.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
               promptForLocationPermissions();
            } else if (syncLocation) {
               SLog.d(TAG, "Requesting location update.");
               syncLocation = false; //avoids multiple activities requesting location (yes that happens)

               //only call intent service to sync location if we have permissions to get it
               Intent intent = new Intent(currentActivity, SASCollectorIntentService.class);
               intent.setAction(SASCollectorIntentService.ACTION_REQUEST_LOCATION_UPDATE);
               currentActivity.startService(intent);
            }
         }
      } else {
         SLog.w(TAG, "No current activity, unable to perform location update.");
      }
   }

   private void promptForLocationPermissions() {
      if(promptForLocationPerms) {
         // requestPermissions exists from API 23 (M); the stage becomes RESPONSE before the
         // request, so the resume after the system dialog handles the answer.
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            locationPromptStage = LocationPromptStage.RESPONSE;
            String[] perms = { Manifest.permission.ACCESS_FINE_LOCATION};
            currentActivity.requestPermissions(perms, 0); //0 is a placeholder
         } else {
            SLog.d(TAG, "OS Version unable to prompt for permission: "+ Build.VERSION.SDK_INT);
         }
      } else {
         SLog.d(TAG, "Prompting disabled by config.");
      }
   }

   @Override
   public void onActivityResumed(Activity activity) {

      SLog.d(TAG, "Activity resumed: %s %s", activity.getLocalClassName(), locationPromptStage.name());

      switch(locationPromptStage) {
         case PROMPT: {
            // If prompting is disabled or the OS is older than M, the stage stays PROMPT and each
            // later resume repeats this call.
            promptForLocationPermissions();
            break;
         }
         case RESPONSE: {
            // Cleared first, so each answer is handled on only one resume.
            locationPromptStage = LocationPromptStage.IDLE;

            if(activity.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
               SLog.d(TAG, "Activity still does not have location permissions, canceling delayed location update.");
            } else {
               if (syncLocation) {
                  SLog.d(TAG, "Requesting location update.");
                  syncLocation = false; //avoids multiple activities requesting location (yes that happens)

                  //only call intent service to sync location if we have permissions to get it
                  Intent intent = new Intent(activity, SASCollectorIntentService.class);
                  intent.setAction(SASCollectorIntentService.ACTION_REQUEST_LOCATION_UPDATE);
                  activity.startService(intent);
               }
            }
            // Whether or not permission was granted, prompting is turned off in memory and in
            // preferences; apply() writes the preference asynchronously.
            promptForLocationPerms = false;
            SharedPreferences sharedPreferences = activity.getSharedPreferences("com.ralnoro.mkt.mobile.sdk.SASCollector", Context.MODE_PRIVATE);
            sharedPreferences.edit().putBoolean("location.permission.prompt.enable", false).apply();
            break;
         }
      }
   }

   @Override
   public void onActivityPaused(Activity activity) {
      SLog.d(TAG, "Activity paused: %s", activity.getLocalClassName());
   }

   @Override
   public void onActivityStopped(Activity activity) {

      SLog.d(TAG, "Activity stopped: " + activity.getLocalClassName());

      if (!ignoreActivityReload) {
         //if the activity count goes to 0 the app is no longer in focus
         if (foregroundCounter.get() == 0 || foregroundCounter.decrementAndGet() == 0) {
            //set current activity to null because we are now defocused and no activity should have focus.
            currentActivity = null;
            appIsFocused = false;
            SASCollector.getInstance().addAppEvent("defocus", null);
         }
         SLog.d(TAG, "Foreground counter : "+foregroundCounter.get());
      }
      else {
         // The flag is left set here and cleared only by the next onActivityStarted.
         SLog.d(TAG, "Ignoring due to activity reload.");
      }
   }

   @Override
   public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
      SLog.d(TAG, "Activity save instance state: %s", activity.getLocalClassName());
   }

   @Override
   public void onActivityDestroyed(Activity activity) {
      SLog.d(TAG, "Activity destroyed: %s", activity.getLocalClassName());
   }

   enum LocationPromptStage {
      IDLE, PROMPT, RESPONSE;
   }

}
