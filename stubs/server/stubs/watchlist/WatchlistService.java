package stubs.watchlist;

import com.calterix.android.fraapp.flights.Flight;
import com.calterix.android.fraapp.flights.FlightKind;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubs.flights.FlightsService;
import stubs.net.Soap;

/**
 * Stands in for the SOAP watchlist service, the bundle's WEBSERVICE item "WatchlistWebService":
 * Add, Remove and Get keep each device's list (by the deviceUID the app sends) and answer with it,
 * sorted into sections, together with the flights it names: the flights of the flight list whose
 * URL suffix matches go out as Arrivals/Departures, days of the flight plan as
 * FlightPlanArrivals/FlightPlanDepartures, each as Base64 of a gzipped flight list of version 3.
 * AddPushProvider keeps the device's push registration.
 */
public class WatchlistService implements HttpHandler
{
	private static final String NAMESPACE = "http://watchlist.webservices.example/";
	private static final List<String> SECTIONS = Arrays.asList("Flight", "Location", "Article", "Airline", "Parking", "Contact");

	private final List<Flight> flights;
	private final List<Map<String, String>> plan;
	/** deviceUID to its items, URL to type, in the order added. */
	public final Map<String, LinkedHashMap<String, String>> lists = new HashMap<String, LinkedHashMap<String, String>>();
	/** deviceUID to the last AddPushProvider parameters. */
	public final Map<String, Map<String, String>> pushProviders = new HashMap<String, Map<String, String>>();

	public WatchlistService(List<Flight> flights, List<Map<String, String>> plan)
	{
		this.flights = flights;
		this.plan = plan;
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException
	{
		String request = Soap.read(exchange);
		String method = Soap.method(request);
		String device = Soap.param(request, "deviceUID");
		LinkedHashMap<String, String> list = lists.computeIfAbsent(device, k -> new LinkedHashMap<String, String>());
		if (method.equals("AddPushProvider")) {
			Map<String, String> registration = new HashMap<String, String>();
			for (String name : new String[] { "deviceToken", "lcid", "deviceType", "pushFlights", "pushTravelInfos" })
				registration.put(name, Soap.param(request, name));
			pushProviders.put(device, registration);
			Soap.reply(exchange, method, NAMESPACE, "true");
			return;
		} else if (method.equals("Add")) {
			List<String> urls = Soap.params(request, "URL");
			List<String> types = Soap.params(request, "Type");
			for (int i = 0; i < urls.size(); i++)
				list.put(urls.get(i), types.get(i));
		} else if (method.equals("Remove")) {
			for (String url : Soap.params(request, "string"))
				list.remove(url);
		} else if (!method.equals("Get")) {
			Soap.fault(exchange);
			return;
		}
		Soap.reply(exchange, method, NAMESPACE, reply(list));
	}

	private String reply(LinkedHashMap<String, String> list) throws IOException
	{
		List<Flight> arrivals = new ArrayList<Flight>(), departures = new ArrayList<Flight>();
		List<Flight> planArrivals = new ArrayList<Flight>(), planDepartures = new ArrayList<Flight>();
		List<Map.Entry<String, String>> items = new ArrayList<Map.Entry<String, String>>(list.entrySet());
		items.sort((a, b) -> rank(a.getValue()) - rank(b.getValue()));
		StringBuilder xml = new StringBuilder();
		for (Map.Entry<String, String> item : items) {
			if (item.getValue().equals("Flight")) {
				String suffix = item.getKey().substring(item.getKey().lastIndexOf('/') + 1).toLowerCase();
				Flight flight = find(suffix);
				if (flight != null) {
					(flight.kind == FlightKind.Arrival ? arrivals : departures).add(flight);
				} else if ((flight = fromPlan(suffix)) != null) {
					(flight.kind == FlightKind.Arrival ? planArrivals : planDepartures).add(flight);
				}
			}
			xml.append("<WatchlistItem><URL>").append(item.getKey()).append("</URL><Section>")
					.append(section(item.getValue())).append("</Section><Type>").append(item.getValue())
					.append("</Type></WatchlistItem>");
		}
		return "<Arrivals>" + base64(arrivals) + "</Arrivals><Departures>" + base64(departures) + "</Departures>"
				+ "<FlightPlanArrivals>" + base64(planArrivals) + "</FlightPlanArrivals>"
				+ "<FlightPlanDepartures>" + base64(planDepartures) + "</FlightPlanDepartures>"
				+ "<Items>" + xml + "</Items>";
	}

	private static int rank(String type)
	{
		int i = SECTIONS.indexOf(type);
		return i < 0 ? SECTIONS.size() : i;
	}

	/** "Flight" gives "flights", looked up by the app as WATCHLIST.SECTION.FLIGHTS. */
	private static String section(String type)
	{
		return type.equals("Parking") ? "parking" : type.toLowerCase() + "s";
	}

	private Flight find(String suffix)
	{
		for (Flight f : flights)
			if (f.getURLSuffix().equals(suffix)) return f;
		return null;
	}

	/** A suffix [d|a]yyyyMMdd[fln].html naming a day of a flight plan entry, as a flight of that day. */
	private Flight fromPlan(String suffix)
	{
		if (!suffix.matches("[da]\\d{8}.+\\.html")) return null;
		String typ = suffix.startsWith("d") ? "D" : "A";
		String fln = suffix.substring(9, suffix.length() - 5);
		for (Map<String, String> entry : plan) {
			if (!entry.get("TYP").equals(typ) || !entry.get("FLN").replace(" ", "").equalsIgnoreCase(fln)) continue;
			Flight f = new Flight(typ.equals("D") ? FlightKind.Departure : FlightKind.Arrival);
			f.fln = entry.get("FLN");
			f.st = suffix.substring(1, 9) + entry.get(typ.equals("D") ? "STD" : "STA").replace(":", "");
			f.tml = entry.get("TER");
			f.rou = entry.get("AIR_CODE");
			f.roun = entry.get("AIR_NAME");
			f.to_from = entry.get("AIR_NAME");
			f.typ = entry.get("AIRCRAFT");
			f.cs_list = entry.get("CODESHARES").isEmpty() ? new String[0] : entry.get("CODESHARES").split(";");
			return f;
		}
		return null;
	}

	private static String base64(List<Flight> list) throws IOException
	{
		return Base64.getEncoder().encodeToString(FlightsService.encode(list, 3, 3));
	}
}
