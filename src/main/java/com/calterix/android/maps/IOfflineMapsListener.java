/*
 * Told of an offline maps download's progress, and of its end with success or failure.
 */
package com.calterix.android.maps;

public interface IOfflineMapsListener {
	void onOfflineMapsDownloaded(OfflineMaps offlineMaps, boolean success);

	void onOfflineMapsDownload(OfflineMaps offlineMaps, float progress);
}
