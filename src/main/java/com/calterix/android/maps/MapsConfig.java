/*
 * Holds the tile server base URL for the whole process; setServerURL replaces it for every later
 * reader.
 */
package com.calterix.android.maps;

public class MapsConfig {

	private static String serverURL ="https://tilesservices.webservices.maps.example";

	public static String getServerURL() {
		return serverURL;
	}

	public static void setServerURL(String serverURL) {
		MapsConfig.serverURL = serverURL;
	}
}
