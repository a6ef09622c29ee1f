/*
 * Keeps a count of started activities through the lifecycle callbacks, raising it in
 * onActivityStarted and lowering it in onActivityStopped, and after each change pushes the
 * resulting mode to ScanModule.
 */
package com.brinovo.android.backspin.scan.background;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.brinovo.android.backspin.scan.ScanModule;

/**
 * While the scan frequency is AUTO (0), scans in the background mode when none of the
 * application's activities is started, and in the foreground mode otherwise.
 */
public class AutoBackgroundScan implements Application.ActivityLifecycleCallbacks {

    /**
     * Started minus stopped activities; for example two starts and one stop leave 1, so foreground
     * mode is kept.
     */
    private int startedActivities;

    public AutoBackgroundScan(Application application) {
        application.registerActivityLifecycleCallbacks(this);
    }

    /**
     * Does nothing while the module is missing, destroyed or set to a nonzero scan frequency, so
     * such a setting is not changed here.
     */
    private void update() {
        ScanModule module = ScanModule.getInstance();
        if (module != null && !module.isDestroyed() && module.getScanFrequency() == 0) {
            module.setBackgroundMode(startedActivities == 0);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
        update();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivities--;
        update();
    }

    /**
     * The remaining callbacks are empty because only started and stopped change the count.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
