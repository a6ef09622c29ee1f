package com.google.android.gms.gcm;

/**
 * Stand-in for play-services-gcm's GoogleCloudMessaging (the library is not served): the scope
 * of push tokens.
 */
public class GoogleCloudMessaging {

    public static final String INSTANCE_ID_SCOPE = "GCM";
}
