package com.brinovo.android.backspin.common.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Helpers for strings.
 */
public class StringUtil {

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /**
     * Returns the SHA-1 hash of the UTF-8 bytes of s as lower case hex digits.
     */
    public static String hashSha1(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Removes prefix, ignoring case, from the start of s once, if s starts with it.
     */
    public static TruncateResult truncateStart(String s, String prefix) {
        if (s.regionMatches(true, 0, prefix, 0, prefix.length())) {
            return new TruncateResult(s.substring(prefix.length()));
        }
        return new TruncateResult(s);
    }

    /**
     * Removes suffix, ignoring case, from the end of s once, if s ends with it.
     */
    public static TruncateResult truncateEnd(String s, String suffix) {
        int start = s.length() - suffix.length();
        if (start >= 0 && s.regionMatches(true, start, suffix, 0, suffix.length())) {
            return new TruncateResult(s.substring(0, start));
        }
        return new TruncateResult(s);
    }

    public static class TruncateResult {
        public final String Result;

        TruncateResult(String result) {
            Result = result;
        }
    }

    /**
     * Builds a "key=value, key=value" description, for toString methods.
     */
    public static class Builder {
        private final StringBuilder builder = new StringBuilder();

        public Builder add(String key, Object value) {
            if (builder.length() > 0) {
                builder.append(", ");
            }
            builder.append(key).append('=').append(value);
            return this;
        }

        @Override
        public String toString() {
            return builder.toString();
        }
    }
}
