/*
 * Static settings that RegistrationIntentService reads: the hub name and the listen connection
 * string passed to NotificationHub when the device registers.
 */
package com.calterix.android.fraapp.splashscreen;

public class NotificationSettings {

    public static String HubName = "YOUR_HUB_NAME";
    public static String HubListenConnectionString = "Endpoint=sb://notification-hub.example/;SharedAccessKeyName=DefaultListenSharedAccessSignature;SharedAccessKey=YOUR_SHARED_ACCESS_KEY";
    public static String SenderId =  "YOUR_SENDER_ID";

}
