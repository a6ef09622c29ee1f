package stubs.survey;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import stubs.net.Soap;

/**
 * Stands in for the SOAP survey service, the bundle's WEBSERVICE item "SurveyWebService".
 * GetSurveyV2 tells a device that the survey it is given is due until the device has answered it
 * (SetSurveyResult) with Executed or Ignore; after Later it is due again in the device's next
 * session. The answers are kept by device.
 */
public class SurveyService implements HttpHandler
{
	private static final String NAMESPACE = "http://survey.webservices.example/";

	private final String surveyUID;
	private final String url;
	/** deviceUID to its last answer (Undef, Ignore, Executed, Later). */
	public final Map<String, String> answers = new HashMap<String, String>();
	private final Map<String, String> sessions = new HashMap<String, String>();
	private final Map<String, String> answeredInSession = new HashMap<String, String>();

	public SurveyService(String surveyUID, String url)
	{
		this.surveyUID = surveyUID;
		this.url = url;
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException
	{
		String request = Soap.read(exchange);
		String method = Soap.method(request);
		String device = Soap.param(request, "deviceUID");
		if (method.equals("GetSurveyV2")) {
			String session = Soap.param(request, "sessionUID");
			sessions.put(device, session);
			String answer = answers.get(device);
			boolean due = answer == null || answer.equals("Undef")
					|| (answer.equals("Later") && !session.equals(answeredInSession.get(device)));
			Soap.reply(exchange, method, NAMESPACE, "<SurveyUID>" + surveyUID + "</SurveyUID><URL>" + url
					+ "</URL><MustExecute>" + due + "</MustExecute>");
		} else if (method.equals("SetSurveyResult") && Soap.param(request, "surveyUID").equals(surveyUID)) {
			answers.put(device, Soap.param(request, "state"));
			answeredInSession.put(device, sessions.get(device));
			Soap.reply(exchange, method, NAMESPACE, "true");
		} else {
			Soap.fault(exchange);
		}
	}
}
