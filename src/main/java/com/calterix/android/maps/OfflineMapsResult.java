/*
 * Parsed bundle reply: the revision, the bundle URLs and the requesting API key.
 */
package com.calterix.android.maps;

import java.util.ArrayList;

class OfflineMapsResult {

	public String apiKey;
	public int revision;
	public ArrayList<String> tiles = new ArrayList<String>();

}
