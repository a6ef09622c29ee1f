package com.calterix.android.fraapp.general;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.WindowManager;

/**
 * Class to change the screen orientation of an activity to portraitmode.
 */
public class ScreenOrientation
{
    /**
     * Function to change the mod to portraitmode if the window is fullscreen
     */
    public static void changeToPortraitMode(Activity activity)
    {
        // Windows without FLAG_FULLSCREEN keep their requested orientation unchanged.
        if(isFullScreen(activity))
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Function to check whether the activity window is in fullscreen mode
     */
    private static boolean isFullScreen(Activity activity)
    {
        // Masks the window flags so that only the fullscreen bit is compared.
        return ((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
