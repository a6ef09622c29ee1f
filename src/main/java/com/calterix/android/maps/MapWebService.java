/*
 * Asks the tile web service for the offline-maps bundle of an API key through the inherited call,
 * parses the XML reply and stamps the key on the result; a null parse result is returned as is.
 */
package com.calterix.android.maps;

class MapWebService extends BaseWebService {

	private static final String ServiceURL = "https://tilesservices.webservices.maps.example/MapServices.asmx";
	private static final String NAMESPACE = "http://tilesservices.webservice.maps.example";

	public MapWebService() {
		super(ServiceURL, NAMESPACE);
	}

	public OfflineMapsResult getOfflineMaps(String apiKey, int maxZoomLevel) {
		String result = super.call("GetOfflineMapsBundle", "<apiKey>" + apiKey + "</apiKey>");

		OfflineMapsResultParser parser = new OfflineMapsResultParser();
		OfflineMapsResult ret = parser.parse(result);
		if (ret != null) {
			ret.apiKey = apiKey;
		}

		return ret;
	}

}
