/*
 * Sends a GetFlightPlan request through the inherited HTTPS call and turns the reply into
 * FlightPlanItem objects with FlightPlanItemParser. The request body is a run of XML elements
 * built by string concatenation, and every string argument goes through escapeXml first. The
 * no-argument constructor looks up its endpoint URL in FRAData under the name FlightPlanWebService
 * and uses the fixed namespace; the other constructor takes both from the caller.
 */
package com.calterix.android.fraapp.allflights;

import com.calterix.android.fraapp.data.FRAData;
import com.calterix.android.fraapp.general.BaseWebServiceHTTPS;

import java.util.ArrayList;

public class FlightPlanWebService extends BaseWebServiceHTTPS {

	private static final String funcName = "GetFlightPlan";
	private static String serviceNamespace = "http://webservices.example/";
	private static final String hash = "YOUR_SERVICE_HASH";

	public FlightPlanWebService(String url, String namespace) {
		super(url, namespace);
	}

	public FlightPlanWebService() {
		super(FRAData.getInstance().getWebServiceByName("FlightPlanWebService"), serviceNamespace);
	}

	public ArrayList<FlightPlanItem> getFlightPlan(String lcid, int kind,
			String airport, String airline, String date, String time,
			String flightNumber) {
		String para = "<hash>" + hash + "</hash>" + "<lcid>" + escapeXml(lcid)
				+ "</lcid>" + "<kind>" + kind + "</kind>" + "<airport>"
				+ escapeXml(airport) + "</airport>" + "<airline>"
				+ escapeXml(airline) + "</airline>"
				+ "<date>" + escapeXml(date) + "</date>" + "<time>"
				+ escapeXml(time) + "</time>"
				+ "<flightNumber>";
		// A null flight number leaves the element empty, so the body ends with
		// <flightNumber></flightNumber>.
		if (flightNumber == null) {
			para += "";
		} else {
			para += escapeXml(flightNumber);
		}

		para += "</flightNumber>";
		String sRet = super.call(funcName, para);
		FlightPlanItemParser fpp = new FlightPlanItemParser();
		fpp.parse(sRet);
		// The caller receives the parser's own items list.
		return fpp.items;
	}

	// Escapes XML special characters so values cannot alter the request body
	private static String escapeXml(String value) {
		if (value == null) {
			return null;
		}
		// The ampersand must be replaced first; otherwise the "&" in "&lt;" would become
		// "&amp;lt;".
		return value.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&apos;");
	}
}
