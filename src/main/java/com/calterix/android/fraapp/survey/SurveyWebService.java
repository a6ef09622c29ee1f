/*
 * Wraps two survey service operations: GetSurveyV2 fetches the survey due for a device and
 * session, and SetSurveyResult reports the user's answer. Each builds an XML body from fixed
 * elements and hands it with the operation name to the inherited call. It then turns the response
 * into a parsed result or a success flag.
 */
package com.calterix.android.fraapp.survey;

import com.calterix.android.fraapp.data.FRAData;
import com.calterix.android.fraapp.data.FRALCID;
import com.calterix.android.fraapp.data.FRAServer;
import com.calterix.android.fraapp.general.BaseWebServiceHTTPS;

public class SurveyWebService extends BaseWebServiceHTTPS {

    private static String serviceNamespace = "http://survey.webservices.example/";

    public SurveyWebService(String userUID, String sessionUID) {
    	super(FRAData.getInstance().getWebServiceByName("SurveyWebService"), serviceNamespace);
    }
    
    public SurveyWebService() {
    	super(FRAData.getInstance().getWebServiceByName("SurveyWebService"), serviceNamespace);
    }
    
    public SurveyResult getSurvey(String userUID, String sessionUID, SurveyMode surveyMode) {

        String result = null;
        StringBuilder sb = new StringBuilder();
        sb.append("<hash>YOUR_SERVICE_HASH</hash>");
        sb.append("<mode>");
        // Any mode other than Eval, including null, is sent as Live.
        if (surveyMode == SurveyMode.SurveyModeEval) {
        	sb.append("Eval");
        }
        else {
        	sb.append("Live");
        }
        sb.append("</mode>");
        sb.append("<deviceUID>").append(userUID).append("</deviceUID>");
        sb.append("<sessionUID>").append(sessionUID).append("</sessionUID>");
        sb.append("<lcid>" + FRALCID.getLCID() + "</lcid>");
        result = super.call("GetSurveyV2", sb.toString());

        // A null or empty response returns null, so callers must check before reading fields.
        if (result != null && result.length() != 0) {

        	SurveyResultParser _parser = new SurveyResultParser();
            _parser.parse(result);

            return _parser.result;

        } else {

        	return null;
        }
    }
    
    public Boolean setSurvey(String userUID, String surveyUID, SurveyState surveyState, SurveyMode surveyMode) {

        String result = null;
        StringBuilder sb = new StringBuilder();
        sb.append("<hash>YOUR_SERVICE_HASH</hash>");
        sb.append("<deviceUID>").append(userUID).append("</deviceUID>");
        // Unlike getSurvey, the report carries the server name and no session or language.
        sb.append("<server>").append(FRAServer.getServerAsString()).append("</server>");
        sb.append("<surveyUID>").append(surveyUID).append("</surveyUID>");
        sb.append("<state>").append(toString(surveyState)).append("</state>");
        sb.append("<mode>");
        if (surveyMode == SurveyMode.SurveyModeEval) {
        	sb.append("Eval");
        }
        else {
        	sb.append("Live");
        }
        sb.append("</mode>");

        result = super.call("SetSurveyResult", sb.toString());

        // Success means only that some non-empty response came back; its content is not read.
        if (result != null && result.length() != 0) {
        	return true;
        } else {
        	return false;
        }
        
    }

	/**
	 * Maps a state to its service name; null yields an empty string.
	 */
	private String toString(SurveyState surveyState) {
		if (surveyState == SurveyState.SurveyState_Undef) return "Undef";
		else if (surveyState == SurveyState.SurveyState_Ignore) return "Ignore";
		else if (surveyState == SurveyState.SurveyState_Later) return "Later";
		else if (surveyState == SurveyState.SurveyState_Executed) return "Executed";
		else return "";
	}

}
