package com.calterix.android.fraapp.general;

import com.calterix.android.maps.BaseWebService;

/**
 * SOAP 1.2 client of the app's web services. The service URLs come from the data bundle already
 * rewritten to https, and BaseWebService's HttpURLConnection speaks TLS for them.
 */
public class BaseWebServiceHTTPS extends BaseWebService {

	public BaseWebServiceHTTPS(String url, String namespace) {
		super(url, namespace);
	}
}
