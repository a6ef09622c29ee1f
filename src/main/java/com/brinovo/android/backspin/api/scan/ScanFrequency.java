package com.brinovo.android.backspin.api.scan;

/**
 * Frequency (power mode) used for scanning.
 */
public enum ScanFrequency {
    AUTO,
    LOW,
    HIGH
}
