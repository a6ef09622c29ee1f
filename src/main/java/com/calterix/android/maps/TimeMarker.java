package com.calterix.android.maps;

/**
 * Measures the milliseconds passed since the last marker; without a marker, since 1970.
 */
class TimeMarker {
	private long marker = 0;

	public void setTimeMarker() {
		marker = System.currentTimeMillis();
	}

	public long getTimePassed() {
		return System.currentTimeMillis() - marker;
	}
}
