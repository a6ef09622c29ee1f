package stubs.currency;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import stubs.net.Soap;

/**
 * Stands in for the SOAP currency service, the bundle's WEBSERVICE item "CurrencyWebService"
 * (GetCNY): answers with the EUR to CNY rate it is given, valid, stamped with the time of the
 * request.
 */
public class CurrencyService implements HttpHandler
{
	/** CNY for one EUR; a run may change it. */
	public volatile double rate;

	public CurrencyService(double rate)
	{
		this.rate = rate;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException
	{
		if (!Soap.method(Soap.read(exchange)).equals("GetCNY")) {
			Soap.fault(exchange);
			return;
		}
		Soap.reply(exchange, "GetCNY", "http://queryservices.example/", "<Valid>true</Valid><TS>"
				+ new SimpleDateFormat("dd.MM.yyyy HH:mm").format(new Date()) + "</TS><Val>" + rate + "</Val>");
	}
}
