/*
 * Declares an activity that adds nothing to BaseActivity's behaviour.
 */
package com.calterix.android.fraapp.travelinfo;

import com.calterix.android.fraapp.splashscreen.BaseActivity;

public class TravelNotificationActivity extends BaseActivity {
}
