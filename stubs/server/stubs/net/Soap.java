package stubs.net;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * SOAP 1.2 plumbing of the stand-ins: reads the method and parameters of a request as the app's
 * BaseWebService sends it, and answers with &lt;MethodResponse&gt;&lt;MethodResult&gt;.
 */
public class Soap
{
	private static final Pattern METHOD = Pattern.compile("<soap12:Body>\\s*<(\\w+)[\\s>/]");

	public static String read(HttpExchange exchange) throws IOException
	{
		return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** The name of the element inside the body, or "". */
	public static String method(String request)
	{
		Matcher m = METHOD.matcher(request);
		return m.find() ? m.group(1) : "";
	}

	/** The text of the first element of that name, entities decoded; "" when there is none. */
	public static String param(String request, String name)
	{
		List<String> all = params(request, name);
		return all.isEmpty() ? "" : all.get(0);
	}

	public static List<String> params(String request, String name)
	{
		List<String> result = new ArrayList<String>();
		Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(request);
		while (m.find()) {
			result.add(m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
					.replace("&apos;", "'").replace("&amp;", "&").trim());
		}
		return result;
	}

	public static void reply(HttpExchange exchange, String method, String namespace, String result) throws IOException
	{
		byte[] reply = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap12:Envelope xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\"><soap12:Body>"
				+ "<" + method + "Response xmlns=\"" + namespace + "\"><" + method + "Result>" + result
				+ "</" + method + "Result></" + method + "Response></soap12:Body></soap12:Envelope>")
				.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/soap+xml; charset=utf-8");
		exchange.sendResponseHeaders(200, reply.length);
		OutputStream out = exchange.getResponseBody();
		out.write(reply);
		out.close();
	}

	/** For a method the service does not have. */
	public static void fault(HttpExchange exchange) throws IOException
	{
		exchange.sendResponseHeaders(500, -1);
		exchange.close();
	}
}
