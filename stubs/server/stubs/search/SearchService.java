package stubs.search;

import com.calterix.android.fraapp.flights.Flight;
import com.calterix.android.fraapp.flights.FlightKind;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import stubs.flights.FlightsService;
import stubs.net.Soap;

/**
 * Stands in for the SOAP search service, the bundle's WEBSERVICE item "AOESearchWebService"
 * (SearchV2). It searches the corpus it is given (entries with Type, URL, Line1, Line2, ImageURL
 * and Text; URL is the AoeID of a Location and the UID of other items) and the flight list for the
 * term, case-insensitively (a flight also by the name or code of its airline), and answers with
 * the hits in sections (flights first, then by type as listed), the matching flights going out as
 * Arrivals/Departures: Base64 of a gzipped flight list of the requested flightVersion.
 */
public class SearchService implements HttpHandler
{
	private static final List<String> SECTIONS = Arrays.asList("Flight", "Location", "Airline", "Article", "Service",
			"Parking", "Contact", "Information", "Glossary", "Airport", "Product");

	private final List<Map<String, String>> corpus;
	private final List<Flight> flights;

	public SearchService(List<Map<String, String>> corpus, List<Flight> flights)
	{
		this.corpus = corpus;
		this.flights = flights;
	}

	/** A JSON array of corpus entries with the keys above. */
	public static List<Map<String, String>> load(Reader json)
	{
		return new Gson().fromJson(json, new TypeToken<List<Map<String, String>>>() {}.getType());
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException
	{
		String request = Soap.read(exchange);
		if (!Soap.method(request).equals("SearchV2")) {
			Soap.fault(exchange);
			return;
		}
		String term = Soap.param(request, "search").toLowerCase();
		int version = Integer.parseInt(Soap.param(request, "flightVersion"));
		List<Flight> arrivals = new ArrayList<Flight>(), departures = new ArrayList<Flight>();
		StringBuilder items = new StringBuilder();
		List<String> airlines = new ArrayList<String>();
		for (Map<String, String> entry : corpus)
			if ("Airline".equals(entry.get("Type")) && matches(term, entry.get("Line1"), entry.get("Line2")))
				airlines.add(entry.get("Line2") + " ");
		for (Flight f : flights) {
			if (!matches(term, f.fln, f.fln.replace(" ", ""), f.rou, f.roun, String.join(" ", f.cs_list))
					&& airlines.stream().noneMatch(f.fln::startsWith)) continue;
			(f.kind == FlightKind.Arrival ? arrivals : departures).add(f);
			item(items, "Flight", "/content/airport-site/de/reisende/passagiere.flight.suffix.html/" + f.getURLSuffix(),
					f.fln, f.roun, "");
		}
		for (String type : SECTIONS) {
			for (Map<String, String> entry : corpus) {
				if (!type.equals(entry.get("Type"))) continue;
				if (!matches(term, entry.get("Line1"), entry.get("Line2"), entry.get("Text"))) continue;
				item(items, type, entry.get("URL"), entry.get("Line1"), entry.get("Line2"), entry.get("ImageURL"));
			}
		}
		Soap.reply(exchange, "SearchV2", "http://search-webservices.example/",
				"<Arrivals>" + Base64.getEncoder().encodeToString(FlightsService.encode(arrivals, version, version))
				+ "</Arrivals><Departures>"
				+ Base64.getEncoder().encodeToString(FlightsService.encode(departures, version, version))
				+ "</Departures><Items>" + items + "</Items>");
	}

	private static boolean matches(String term, String... texts)
	{
		if (term.isEmpty()) return false;
		for (String text : texts)
			if (text != null && text.toLowerCase().contains(term)) return true;
		return false;
	}

	private static void item(StringBuilder items, String type, String url, String line1, String line2, String image)
	{
		items.append("<SearchResultItem><URL>").append(url).append("</URL><Line1>").append(line1)
				.append("</Line1><Line2>").append(line2 == null ? "" : line2).append("</Line2><ImageURL>")
				.append(image == null ? "" : image).append("</ImageURL><Type>").append(type)
				.append("</Type></SearchResultItem>");
	}
}
