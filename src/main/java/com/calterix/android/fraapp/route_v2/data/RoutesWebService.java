/*
 * Asks a remote routing service for a route between two points and returns it as a parsed Route.
 * calcRoute wraps the start and destination coordinates, their levels, the current language id and
 * the hash in XML elements. It sends them through the base class call as CalcRoute, parses the
 * reply with RouteParser and links the steps before returning.
 */
package com.calterix.android.fraapp.route_v2.data;

import com.calterix.android.fraapp.data.FRAData;
import com.calterix.android.fraapp.data.FRALCID;
import com.calterix.android.fraapp.data.NamedGeoPoint;
import com.calterix.android.fraapp.general.BaseWebServiceHTTPS;

public class RoutesWebService extends BaseWebServiceHTTPS {
	// Namespace of the Webservice
	private static final String NAMESPACE = "http://routes.webservices.example/";
	// Webservice
	private static final String ServiceURL = FRAData.getInstance().getWebServiceByName("RoutesWebService");
		
	public RoutesWebService() {
		super(ServiceURL, NAMESPACE);
	}
	private String hash;
	public RoutesWebService(String hash, String serviceURL) {
		super(serviceURL, NAMESPACE);
		this.hash = hash;
	}
	public Route calcRoute(NamedGeoPoint start, NamedGeoPoint dest)
	{
		try {
			String startlatVal = "<startlat>" + start.latitude +"</startlat>";
			String startlonVal = "<startlon>" + start.longitude +"</startlon>";
			String startlevelVal = "<startlevel>" + start.level +"</startlevel>";
			String endlatVal = "<endlat>" + dest.latitude +"</endlat>";
			String endlonVal = "<endlon>" + dest.longitude +"</endlon>";
			String endlevelVal = "<endlevel>" + dest.level +"</endlevel>";
			String lcidVal = "<lcid>" + FRALCID.getLCID() +"</lcid>";
			
			String response = super.call("CalcRoute", 
					"<hash>" + (hash != null ? hash : "YOUR_SERVICE_HASH") + "</hash>" + startlatVal + startlonVal + startlevelVal + endlatVal + endlonVal + endlevelVal + lcidVal);
			RouteParser parser = new RouteParser();
			parser.parse(response);
			Route result = parser.result;
			result.linkSteps();
			return result;
			
		}catch (Exception e) {
			// Any exception, from the call, the parsing or a missing result, ends in null, so
			// callers must check for it.
			return null;
		}
	}
}
