package com.ralnoro.mkt.mobile.sdk.util;

import com.ralnoro.mkt.mobile.sdk.SASCollector;
import com.ralnoro.mkt.mobile.sdk.domain.SessionData;

import java.security.SecureRandom;

/**
 * Load IDs: the current time in ms, then 16 random bits XORed with the device ID seed, as hex.
 */
public class AndroidXorIdProvider {

    private final SecureRandom random = new SecureRandom();

    public String generateLoadId() {
        int seed = 0;
        SessionData sessionData = SASCollector.getInstance().getSessionData();
        if (sessionData != null && sessionData.getDeviceIdSeed() >= 0) {
            seed = sessionData.getDeviceIdSeed();
        }
        int low = (random.nextInt(0x10000) ^ seed) & 0xFFFF;
        return String.format("%x%04x", System.currentTimeMillis(), low);
    }
}
