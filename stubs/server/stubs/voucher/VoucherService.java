package stubs.voucher;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the parking voucher service, the bundle's WEBSERVICE item "VoucherWebService"
 * (GET ?voucher=&amp;start=&amp;end=, dates dd.MM.yyyy): a voucher holds when it is one of the
 * vouchers it is given and the parking period lies within that voucher's validity. Reply: JSON
 * {"valid": true|false}.
 */
public class VoucherService implements HttpHandler
{
	public static class Voucher
	{
		String code, from, to;
	}

	private final Map<String, Voucher> vouchers = new HashMap<String, Voucher>();

	/** A JSON array of {code, from, to}. */
	public VoucherService(Reader json)
	{
		for (Voucher v : new Gson().fromJson(json, Voucher[].class))
			vouchers.put(v.code, v);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException
	{
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		Voucher v = vouchers.get(query.get("voucher"));
		boolean valid = false;
		if (v != null) {
			SimpleDateFormat day = new SimpleDateFormat("dd.MM.yyyy");
			day.setLenient(false);
			try {
				valid = !day.parse(query.get("start")).before(day.parse(v.from))
						&& !day.parse(query.get("end")).after(day.parse(v.to));
			} catch (ParseException | NullPointerException e) {
				valid = false;
			}
		}
		byte[] reply = ("{\"valid\":" + valid + "}").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, reply.length);
		OutputStream out = exchange.getResponseBody();
		out.write(reply);
		out.close();
	}
}
