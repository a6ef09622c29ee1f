/*
 * Calls the GetCNY function of the currency web service with empty input and turns the XML reply
 * into a CurrencyResult through CurrencyParser.
 */
package com.calterix.android.fraapp.taxrefund;

import com.calterix.android.fraapp.data.FRAData;
import com.calterix.android.fraapp.general.BaseWebServiceHTTPS;

public class CurrencyWebService extends BaseWebServiceHTTPS {

	private static final String fraCurrencyService = FRAData.getInstance().getWebServiceByName("CurrencyWebService");
	private static final String fraCurrencyXMLNS = "http://queryservices.example/";
	private static final String apiKey = "YOUR_API_KEY";
	private static final String funcName = "GetCNY";
	
	
	public CurrencyWebService() {
		super(fraCurrencyService, fraCurrencyXMLNS);
	}

	public CurrencyWebService(String url, String xmlns) {
		super(url, xmlns);
	}
	

	/** gets cny and transform it from XML to object */
	public CurrencyResult getCNY() {
		
		String input =  "";
		
		//perform webservice call
		String result = call(funcName, input);

		CurrencyParser parser = new CurrencyParser();
		parser.parse(result);
		
		// Null unless the parser found Valid, TS and a numeric Val, because a new parser starts
		// with a null result.
		return parser.result; 
	}
}
