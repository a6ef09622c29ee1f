package stubs.flights;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.Reader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubs.net.Soap;

/**
 * Stands in for the SOAP flight plan service, the bundle's WEBSERVICE item "FlightPlanWebService"
 * (GetFlightPlan). It answers from the plan entries it is given: each entry's tags (FLN, TER, OPD,
 * TYP, FROM, TO, AIR_NAME, AIR_CODE, STA, STD, AIRCRAFT, DURATION, STOPS, CODESHARES) go out as a
 * FlightPlanItem block, a tag with no value left out (a nonstop flight has no STOPS); its AIRLINE
 * names the airline the search may ask for. Filters: kind
 * (1 from FRA = TYP D, 0 to FRA = TYP A), airport (name or code), airline, date (dd.MM.yyyy
 * within FROM..TO on an operating day of OPD), time (HH:mm, not before the time at FRA) and flight
 * number; an empty parameter does not filter.
 */
public class FlightPlanService implements HttpHandler
{
	private static final String[] WEEKDAYS = { "Su|So", "Mo", "Tu|Di", "We|Mi", "Th|Do", "Fr", "Sa" };

	private final List<Map<String, String>> plan;

	public FlightPlanService(List<Map<String, String>> plan)
	{
		this.plan = plan;
	}

	/** A JSON array of objects, one per plan entry, with the tags above as keys. */
	public static List<Map<String, String>> load(Reader json)
	{
		return new Gson().fromJson(json, new TypeToken<List<LinkedHashMap<String, String>>>() {}.getType());
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException
	{
		String request = Soap.read(exchange);
		if (!Soap.method(request).equals("GetFlightPlan")) {
			Soap.fault(exchange);
			return;
		}
		StringBuilder items = new StringBuilder();
		for (Map<String, String> entry : search(Soap.param(request, "kind"), Soap.param(request, "airport"),
				Soap.param(request, "airline"), Soap.param(request, "date"), Soap.param(request, "time"),
				Soap.param(request, "flightNumber"))) {
			items.append("<FlightPlanItem>");
			for (Map.Entry<String, String> tag : entry.entrySet()) {
				if (tag.getValue().isEmpty()) continue;
				items.append('<').append(tag.getKey()).append('>').append(tag.getValue())
						.append("</").append(tag.getKey()).append('>');
			}
			items.append("</FlightPlanItem>");
		}
		Soap.reply(exchange, "GetFlightPlan", "http://webservices.example/", items.toString());
	}

	private synchronized List<Map<String, String>> search(String kind, String airport, String airline, String date,
			String time, String flightNumber)
	{
		List<Map<String, String>> result = new ArrayList<Map<String, String>>();
		String typ = "1".equals(kind) ? "D" : "A";
		for (Map<String, String> entry : plan) {
			if (!typ.equals(entry.get("TYP"))) continue;
			if (!airport.isEmpty() && !airport.equalsIgnoreCase(entry.get("AIR_NAME"))
					&& !airport.equalsIgnoreCase(entry.get("AIR_CODE"))) continue;
			if (!airline.isEmpty() && !airline.equalsIgnoreCase(entry.get("AIRLINE"))) continue;
			if (!date.isEmpty() && !operates(entry, date)) continue;
			String atFra = "D".equals(typ) ? entry.get("STD") : entry.get("STA");
			if (!time.isEmpty() && atFra.compareTo(time) < 0) continue;
			if (!flightNumber.isEmpty() && !entry.get("FLN").replace(" ", "").toUpperCase()
					.contains(flightNumber.replace(" ", "").toUpperCase())) continue;
			result.add(entry);
		}
		return result;
	}

	private static boolean operates(Map<String, String> entry, String date)
	{
		SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
		try {
			Calendar day = Calendar.getInstance();
			day.setTime(format.parse(date));
			if (day.getTime().before(format.parse(entry.get("FROM"))) || day.getTime().after(format.parse(entry.get("TO"))))
				return false;
			for (String name : WEEKDAYS[day.get(Calendar.DAY_OF_WEEK) - 1].split("\\|")) {
				if (entry.get("OPD").contains(name)) return true;
			}
			return false;
		} catch (ParseException e) {
			return false;
		}
	}
}
