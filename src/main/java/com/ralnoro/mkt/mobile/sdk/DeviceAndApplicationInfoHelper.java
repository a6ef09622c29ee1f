/*
 * Builds a list of EventMeta name and value pairs that describe the SDK version, OS, device,
 * carrier and screen, plus the current language. The device part is computed on the first call and
 * cached in a static list; every call returns a new list that copies the cache and adds two
 * language entries read fresh from the context. If the first call gets a null context, the cache
 * keeps only the five Build-based entries, and later calls never add carrier or screen data.
 */
package com.ralnoro.mkt.mobile.sdk;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.ralnoro.mkt.mobile.sdk.domain.EventMeta;
import com.ralnoro.mkt.mobile.sdk.util.SLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DeviceAndApplicationInfoHelper {

    private static final String TAG = DeviceAndApplicationInfoHelper.class.getSimpleName();

    /**
     * Null until the first buildDeviceInfo call fills it; after that it is only read.
     */
    static private List<EventMeta> cachedDeviceInfo;

    static public List<EventMeta> buildDeviceInfo(Context context) {
        if(cachedDeviceInfo == null) {
            cachedDeviceInfo = new ArrayList<EventMeta>();
            //mobile_sdk_version
            SLog.i(TAG, "SDK Version: %s", BuildInfo.VERSION);
            cachedDeviceInfo.add(new EventMeta("mobile_sdk_version", BuildInfo.VERSION));

            //platform - Android devices
            cachedDeviceInfo.add(new EventMeta("mobile_platform", "Android"));

            //mobile_platform_version
            cachedDeviceInfo.add(new EventMeta("mobile_platform_version", Build.VERSION.RELEASE));

            //mobile_device_model
            cachedDeviceInfo.add(new EventMeta("mobile_device_model", Build.MODEL));

            //mobile_device_mfg
            cachedDeviceInfo.add(new EventMeta("mobile_device_mfg", Build.MANUFACTURER));

            if(context != null) {
                TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
                if(telephonyManager != null) {
                    //mobile_carrier_name
                    String carrierName = telephonyManager.getNetworkOperatorName();
                    if(carrierName != null && carrierName.length() > 0) {
                        cachedDeviceInfo.add(new EventMeta("mobile_carrier_name", telephonyManager.getNetworkOperatorName()));
                    }
                    //mobile_country_code
                    //mobile_network_code
                    String networkOperator = telephonyManager.getNetworkOperator();
                    // The operator string is country code then network code, so "310260" splits
                    // into "310" and "260"; a string shorter than 3 characters, including an empty
                    // one, makes substring throw, and the catch just logs it.
                    if(networkOperator != null) {
                        try {
                            String mcc = networkOperator.substring(0, 3);
                            String mnc = networkOperator.substring(3);

                            if(mcc != null && mcc.length() > 0) {
                                cachedDeviceInfo.add(new EventMeta("mobile_country_code", mcc));
                            }

                            // mnc is empty when the operator string is exactly 3 characters long,
                            // and then no network code entry is added.
                            if(mnc != null && mnc.length() > 0) {
                                cachedDeviceInfo.add(new EventMeta("mobile_network_code", mnc));
                            }
                        } catch (Exception e) {
                            SLog.w(TAG, "Invalid network operator: " + networkOperator);
                        }
                    }
                }
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);

                DisplayMetrics metrics = new DisplayMetrics();
                display.getMetrics(metrics);
                // Pixels divided by dots per inch give physical inches, e.g. 1920/480 = 4.0 and
                // 1080/480 = 2.25, a diagonal of about 4.59 that is compared with the tablet
                // threshold.
                float yInches= metrics.heightPixels/metrics.ydpi;
                float xInches= metrics.widthPixels/metrics.xdpi;
                double diagonalInches = Math.sqrt(Math.pow(yInches, 2) + Math.pow(xInches, 2));

                String deviceType = "phone";
                if (diagonalInches >= MobileEventConstants.TABLET_MIN_SCREEN_SIZE) {
                    // 6.5inch device or bigger
                    deviceType = "tablet";
                }

                cachedDeviceInfo.add(new EventMeta("mobile_device_type", deviceType));
                // Height and width are the pixel sizes from getSize, stored as decimal strings.
                cachedDeviceInfo.add(new EventMeta("mobile_screen_height", Integer.toString(size.y)));
                cachedDeviceInfo.add(new EventMeta("mobile_screen_width", Integer.toString(size.x)));
            } else {
                SLog.w(TAG, "Context is null, unable to determine carrier or display data.");
            }
        }

        // A fresh copy is returned so that adding the language entries, or a caller's own changes,
        // never alters the cache.
        List<EventMeta> deviceInfo = new ArrayList<EventMeta>();
        deviceInfo.addAll(cachedDeviceInfo);

        if(context != null && context.getResources() != null && context.getResources().getConfiguration() != null) {
            //mobile_app_language
            String locale = localeToString(context.getResources().getConfiguration().locale);
            // App and device language both come from the same configuration locale, so the two
            // entries always hold equal values.
            deviceInfo.add(new EventMeta("mobile_app_language", locale));
            deviceInfo.add(new EventMeta("mobile_device_language", locale));
        } else {
            SLog.w(TAG, "Unable to determine language from available context data.");
        }

        return deviceInfo;
    }

    /**
     * Returns an empty string for a null locale, otherwise just the lowercased language part, so
     * en_US gives "en".
     */
    static private String localeToString(Locale locale) {
        if (locale == null)
            return "";
        return locale.getLanguage().toLowerCase();
    }
}
