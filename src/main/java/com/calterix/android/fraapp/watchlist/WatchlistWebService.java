/*
 * Calls the watchlist web service to add, remove and fetch a device's watchlist and to register it
 * for push. Each request method builds an XML parameter fragment by string concatenation and
 * passes it with an operation name to call from BaseWebServiceHTTPS. Add, Remove and Get run the
 * reply through a new WatchlistParser and return its result, or null when the reply is null or
 * empty, while addPushProvider only looks for a true result element. The endpoint is looked up by
 * name in FRAData, so FRAData must know "WatchlistWebService" before an instance is built.
 */
package com.calterix.android.fraapp.watchlist;

import android.app.Activity;
import android.content.Context;

import com.calterix.android.fraapp.data.FRAData;
import com.calterix.android.fraapp.data.FRALCID;
import com.calterix.android.fraapp.data.FRAServer;
import com.calterix.android.fraapp.general.BaseWebServiceHTTPS;

import java.util.ArrayList;

public class WatchlistWebService extends BaseWebServiceHTTPS {

	private static String serviceNamespace 	= "http://watchlist.webservices.example/";

	public WatchlistWebService(String address, String nameSpace) {
		super(FRAData.getInstance().getWebServiceByName("WatchlistWebService"), serviceNamespace);
	}

	public WatchlistWebService() {
		super(FRAData.getInstance().getWebServiceByName("WatchlistWebService"), serviceNamespace);

	}

	/**
	 * Sends the items to the service and returns the watchlist parsed from the reply, or null when
	 * the reply is null or empty.
	 */
	public WatchlistResult Add(String sDeviceID, ArrayList<WatchlistItem> items) {
		WatchlistParser logic = new WatchlistParser();

		//setup parameters
		StringBuilder sbBody = new StringBuilder();

		sbBody.append("<hash>");
		sbBody.append("YOUR_SERVICE_HASH");
		sbBody.append("</hash>");

		sbBody.append("<ssoToken>");
		sbBody.append("");
		sbBody.append("</ssoToken>");

		sbBody.append("<deviceUID>");
		sbBody.append(sDeviceID);
		sbBody.append("</deviceUID>");

		sbBody.append("<lcid>");
		sbBody.append(FRALCID.getLCID());
		sbBody.append("</lcid>");

		sbBody.append("<server>");
		sbBody.append(FRAServer.getServerAsString());
		sbBody.append("</server>");

		sbBody.append("<items>");
		// Each item is sent with its URL and the toString of its type, the same text
		// WatchlistParser compares against when the reply is read.
		for(WatchlistItem item : items) {
			sbBody.append("<WatchlistItem>");
			sbBody.append("<URL>" + item.url 	+ "</URL>");
			sbBody.append("<Type>" + item.type 	+ "</Type>");
			sbBody.append("</WatchlistItem>");
		}
		sbBody.append("</items>");

		//webservice call
		String resp = call("Add", sbBody.toString());

		//parse response
		if(resp == null || resp.length() == 0) {
			return null;
		}
		logic.parse(resp);

		return logic.result;

	}
	
	/**
	 * Removes entries by URL only, because the type is not sent. With a null activity, the default
	 * LCID is used. Returns null when the reply is null or empty.
	 */
	public WatchlistResult Remove(String sDeviceID, ArrayList<WatchlistItem> items, Activity activity) {
		WatchlistParser logic = new WatchlistParser();
		
		//setup parameters
		StringBuilder sbBody = new StringBuilder();
		
		sbBody.append("<hash>");
		sbBody.append("YOUR_SERVICE_HASH");
		sbBody.append("</hash>");

		sbBody.append("<server>");
		sbBody.append(FRAServer.getServerAsString());
		sbBody.append("</server>");
		
		sbBody.append("<ssoToken>");
		sbBody.append("");
		sbBody.append("</ssoToken>");
		
		sbBody.append("<deviceUID>");
		sbBody.append(sDeviceID);
		sbBody.append("</deviceUID>");
		
		// Each URL goes in its own <string> element inside <urls>.
		sbBody.append("<urls>");
		for(WatchlistItem item : items) {
			sbBody.append("<string>");
			sbBody.append(item.url);
			sbBody.append("</string>");
		}
		sbBody.append("</urls>");
		
		sbBody.append("<lcid>");
		if(activity != null) {
			sbBody.append(FRALCID.getLCID(activity));
		} else {
			sbBody.append(FRALCID.getLCID());
		}
		sbBody.append("</lcid>");
		
		//webservice call
		String resp = call("Remove", sbBody.toString());

		
		//parse response
		if(resp == null || resp.length() == 0) {
			return null;
		}
		logic.parse(resp);
		
		return logic.result;
		
	}


	/**
	 * Returns true only when the reply contains
	 * <AddPushProviderResult>true</AddPushProviderResult> verbatim; a null or empty reply, or any
	 * other content, gives false.
	 */
	public boolean addPushProvider(String devToken, String devId, Boolean pushFlight, Boolean pushIK, Context context) {

		//setup parameters
		String partDevId 					= "<deviceUID>" 	+ devId + "</deviceUID>";
		String partDevToken 				= "<deviceToken>" 	+ devToken 	+ "</deviceToken>";
		String partLCID						= "<lcid>" 			+ FRALCID.getLCID(context) 	+ "</lcid>";
		// The device type is always ANDROID for this client.
		String partDeviceType				= "<deviceType>ANDROID</deviceType>";
		// The flags are written as lowercase true or false through toBool.
		String partPushFlights				= "<pushFlights>" 		+ toBool(pushFlight) + "</pushFlights>";
		String partPushTravelInfos			= "<pushTravelInfos>" 	+ toBool(pushIK)   	 + "</pushTravelInfos>";
		String body							= "<hash>YOUR_SERVICE_HASH</hash>" + "<ssoToken></ssoToken>" + partDevId + partDevToken + partLCID + partDeviceType + partPushFlights + partPushTravelInfos;

		//webservice call
		String resp = call("AddPushProvider", body);

		boolean bSuccess = false;

		// parse response
		if(resp != null && resp.length() != 0) {
			String exTrue = "<AddPushProviderResult>true</AddPushProviderResult>";
			if(resp.contains(exTrue)) {
				bSuccess = true;
			}
		}

		return bSuccess;
	}


	/**
	 * A null Boolean throws NullPointerException when unboxed in the if, so callers must pass
	 * non-null flags.
	 */
	private String toBool(Boolean value) {
		if(value) {
			return "true";
		} else {
			return "false";
		}
	}




	/**
	 * Server and LCID both come from the given activity; the reply is parsed only when non-empty,
	 * otherwise null is returned.
	 */
	public WatchlistResult Get(String sDeviceID, Activity activity) {
		WatchlistResult wlResult = null;
		String server	 			= FRAServer.getServerAsString(activity);
		String partDevId 			= "<deviceUID>" 	+ sDeviceID + "</deviceUID>";
		String partLCID				= "<lcid>" 			+ FRALCID.getLCID(activity) 	+ "</lcid>";
		String body					= "<hash>YOUR_SERVICE_HASH</hash>"
				+ "<server>" 		+ server 							+ "</server>"
				+ "<ssoToken></ssoToken>" 	+ partDevId + partLCID;


		//webservice call
		String resp = call("Get", body);

		//parse response and provide wl result
		if(resp != null && resp.length() != 0) {
			WatchlistParser logic = new WatchlistParser();
			logic.parse(resp);
			wlResult = logic.result;
		}

		return wlResult;
	}
}
