/*
 * Told how a load of geo items ended: with the loaded items, a cancel, or an error.
 */
package com.calterix.android.maps;

import java.util.ArrayList;

interface IGeoItemProviderCallback {
	void OnLoaded(ArrayList<GeoItem> items);

	void OnCancel();

	void OnError();
}
