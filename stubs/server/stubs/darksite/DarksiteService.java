package stubs.darksite;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

import stubs.net.Soap;

/**
 * Stands in for the SOAP dark-site service, the bundle's WEBSERVICE item "DarksiteWebService"
 * (GetDarksite): answers with the emergency event it is given (headline, HTML body and plain
 * text), or with an inactive one while it has none.
 */
public class DarksiteService implements HttpHandler
{
	private String headline;
	private String body;
	private String plainBody;

	/** The event to report as active from now on; null headline: none. */
	public synchronized void setEvent(String headline, String body, String plainBody)
	{
		this.headline = headline;
		this.body = body;
		this.plainBody = plainBody;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException
	{
		String request = Soap.read(exchange);
		if (!Soap.method(request).equals("GetDarksite")) {
			Soap.fault(exchange);
			return;
		}
		String result;
		synchronized (this) {
			result = headline == null ? "<Active>false</Active><Headline></Headline><Body></Body><PlainBody></PlainBody>"
					: "<Active>true</Active><Headline>" + headline + "</Headline><Body>" + body + "</Body><PlainBody>"
							+ plainBody + "</PlainBody>";
		}
		Soap.reply(exchange, "GetDarksite", "http://fraapp30.webservices.example/", result);
	}
}
