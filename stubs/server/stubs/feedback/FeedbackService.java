package stubs.feedback;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubs.net.Soap;

/**
 * Stands in for the SOAP feedback service, the bundle's WEBSERVICE item "FeedbackWebService"
 * (SendFeedback): decodes the Base64 data the app sends (the app's FraSerializer layout: version,
 * count, then per pair its version, key and value) and keeps each feedback as its key/value pairs.
 * A payload it cannot read is answered with false.
 */
public class FeedbackService implements HttpHandler
{
	public final List<Map<String, String>> received = new ArrayList<Map<String, String>>();

	@Override
	public void handle(HttpExchange exchange) throws IOException
	{
		String request = Soap.read(exchange);
		if (!Soap.method(request).equals("SendFeedback")) {
			Soap.fault(exchange);
			return;
		}
		boolean ok;
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(
					Base64.getDecoder().decode(Soap.param(request, "data"))));
			in.readShort();
			int count = in.readInt();
			Map<String, String> feedback = new LinkedHashMap<String, String>();
			for (int i = 0; i < count; i++) {
				in.readShort();
				feedback.put(string(in), string(in));
			}
			synchronized (received) {
				received.add(feedback);
			}
			ok = true;
		} catch (IOException | IllegalArgumentException e) {
			ok = false;
		}
		Soap.reply(exchange, "SendFeedback", "http://app30.webservices.example/", String.valueOf(ok));
	}

	private static String string(DataInputStream in) throws IOException
	{
		char[] chars = new char[in.readInt()];
		for (int i = 0; i < chars.length; i++)
			chars[i] = in.readChar();
		return new String(chars);
	}
}
