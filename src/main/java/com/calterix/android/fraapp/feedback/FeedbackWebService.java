/*
 * Sends serialized feedback to a web service over HTTPS. The endpoint URL is looked up by name
 * from FRAData once, when the class is loaded. sendFeedback Base64-encodes the bytes, calls the
 * SendFeedback operation with hash and data arguments, and turns the XML reply into a boolean.
 */
package com.calterix.android.fraapp.feedback;

import com.calterix.android.fraapp.data.FRAData;
import com.calterix.android.fraapp.data.FRADataBase64;
import com.calterix.android.fraapp.general.BaseWebServiceHTTPS;

import java.util.TreeMap;

public class FeedbackWebService extends BaseWebServiceHTTPS
{
	/* Konstanten */
	private static final String NAMESPACE = "http://app30.webservices.example/";

	private static final String ServiceURL = FRAData.getInstance().getWebServiceByName("FeedbackWebService");

	public FeedbackWebService()
	{
		super(ServiceURL, NAMESPACE);

	}

	/* Service Funktionen */
	public Boolean sendFeedback(byte[] data)
	{
		String encodedData = new String(FRADataBase64.encode(data, 0, data.length));

		TreeMap<String, String> webServiceArguments = new TreeMap<String, String>();

		webServiceArguments.put("hash", "YOUR_FEEDBACK_SERVICE_HASH");
		webServiceArguments.put("data", encodedData);

		String resultXMLString = super.call("SendFeedback", webServiceArguments);

		// Both sides are lowercased so the match ignores case; a reply containing
		// <SendFeedbackResult>TRUE</SendFeedbackResult> counts as success, and any other reply as
		// failure.
		resultXMLString = resultXMLString.toLowerCase();
		String compareString = "<sendfeedbackresult>true</sendfeedbackresult>"
				.toLowerCase();

		Boolean result = resultXMLString.contains(compareString);

		return result;
	}

}
