package stubs.flights;

import com.calterix.android.fraapp.flights.Flight;
import com.calterix.android.fraapp.flights.FlightKind;
import com.calterix.android.fraapp.flights.Serializer;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

/**
 * Stands in for the airport's flight service, the bundle's WEBSERVICE item "FlightsWebService":
 * Flights/QueryFlights.aspx (every arrival or departure) and Flights/QueryFlight.aspx (one flight
 * by st and fln). It answers from the flight list it is given, gzipped, in the layout the app's
 * flights.Deserializer reads: serialize ID (short), timestamp, count (short), then each flight as
 * Flight.serialize writes it, with the baggage belt after an arrival from version 4 on.
 */
public class FlightsService implements HttpHandler
{
	private final List<Flight> flights;

	public FlightsService(List<Flight> flights)
	{
		this.flights = flights;
	}

	/**
	 * A JSON array of flights, with the field names of the app's Flight and kind Arrival|Departure.
	 * A time st or et given as HHmm alone is taken as today's.
	 */
	public static List<Flight> load(Reader json)
	{
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		List<Flight> list = new ArrayList<Flight>(Arrays.asList(new Gson().fromJson(json, Flight[].class)));
		for (Flight f : list) {
			if (f.st.length() == 4) f.st = today + f.st;
			if (f.et.length() == 4) f.et = today + f.et;
		}
		return list;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException
	{
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		byte[] reply = null;
		if (path.endsWith("/QueryFlights.aspx")) {
			FlightKind kind = kind(query.get("func"), "ARRIVALS", "DEPARTURES");
			if (kind != null) {
				int version = Integer.parseInt(query.getOrDefault("version", "4"));
				reply = encode(select(kind, null, null), version, version);
			}
		} else if (path.endsWith("/QueryFlight.aspx")) {
			FlightKind kind = kind(query.get("func"), "ARRIVAL", "DEPARTURE");
			String fln = query.get("fln");
			if (kind != null && fln != null) {
				// The app reads this reply as serialize ID 3 with each flight in format 2.
				reply = encode(select(kind, fln.replace('-', ' '), query.get("st")), 3, 2);
			}
		}
		if (reply == null) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		exchange.sendResponseHeaders(200, reply.length);
		OutputStream out = exchange.getResponseBody();
		out.write(reply);
		out.close();
	}

	private static FlightKind kind(String func, String arrival, String departure)
	{
		if (arrival.equalsIgnoreCase(func)) return FlightKind.Arrival;
		if (departure.equalsIgnoreCase(func)) return FlightKind.Departure;
		return null;
	}

	private synchronized List<Flight> select(FlightKind kind, String fln, String st)
	{
		List<Flight> result = new ArrayList<Flight>();
		for (Flight f : flights) {
			if (f.kind != kind) continue;
			if (fln != null && !f.fln.equalsIgnoreCase(fln)) continue;
			if (st != null && !f.st.equals(st)) continue;
			result.add(f);
		}
		return result;
	}

	public static byte[] encode(List<Flight> list, int serializeID, int flightVersion) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(new GZIPOutputStream(bytes));
		Serializer s = new Serializer(out);
		s.writeShort((short) serializeID);
		s.writeString(new SimpleDateFormat("dd.MM.yyyy HH:mm").format(new Date()));
		s.writeShort((short) list.size());
		for (Flight f : list) {
			f.serialize(s, flightVersion);
			if (flightVersion >= 4 && f.kind == FlightKind.Arrival) s.writeString(f.bb);
		}
		out.close();
		return bytes.toByteArray();
	}

	private static Map<String, String> query(String raw)
	{
		Map<String, String> map = new HashMap<String, String>();
		if (raw == null) return map;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return map;
	}
}
