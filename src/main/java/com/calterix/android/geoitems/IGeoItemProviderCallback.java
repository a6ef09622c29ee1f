package com.calterix.android.geoitems;

import java.util.ArrayList;

/**
 * Told by the GeoItemProvider, on the UI thread, how a load ended.
 */
public interface IGeoItemProviderCallback {
	void OnLoaded(GeoItemProvider provider, ArrayList<GeoItem> items);

	void OnError(GeoItemProvider provider);

	void OnCancel(GeoItemProvider provider);

	void onFinished(GeoItemProvider provider);
}
