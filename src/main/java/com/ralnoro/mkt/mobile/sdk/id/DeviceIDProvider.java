package com.ralnoro.mkt.mobile.sdk.id;

import android.content.Context;
import android.provider.Settings;

/**
 * Class that provides devices IDs.
 *
 */
public class DeviceIDProvider implements IDProvider {

    /** Application context */
    private Context context = null;

    /**
     * Constructor
     * @param c Application context
     */
    public DeviceIDProvider(Context c) {
        this.context = c;
    }

    /* (non-Javadoc)
     * @see com.ralnoro.mkt.mobile.sdk.id.IDProvider#generateID()
     */
    public String generateID() {
        String deviceId = null;
        // Returns the platform's ANDROID_ID secure setting. It is read through the context's
        // content resolver, so the context must be non-null.
        deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return deviceId;
    }

}
