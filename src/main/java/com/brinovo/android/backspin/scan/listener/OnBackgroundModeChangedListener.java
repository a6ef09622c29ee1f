package com.brinovo.android.backspin.scan.listener;

/**
 * Told when the scanner switches between foreground and background (low frequency) scanning.
 */
public interface OnBackgroundModeChangedListener {

    void onBackgroundModeChanged(boolean enabled);
}
