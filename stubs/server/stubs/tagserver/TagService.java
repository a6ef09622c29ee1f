package stubs.tagserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the marketing tag server (the mid-tier of com.ralnoro.mkt.mobile.sdk,
 * MidtierServices) under the SDK's tag.server address:
 * POST /e/{tenant} receives and keeps events (body: the event list, content type
 * application/vnd.sas.tag.event+json;version=1); PUT /tokens/{tenant}/{device} keeps a push token;
 * DELETE /device/{tenant}/{device} detaches the device's identity; GET
 * /geofences/{tenant}/{app}?latitude=&longitude= answers the places it is given that lie within
 * RANGE_METERS of the location, with a bounding region of half that range around it (404 when it
 * was given no places). Ad spots get a plain stand-in: GET /spots/{tenant}/{device}/{app}/{spot}
 * answers the URL of /ads/{spot}, a small HTML ad (tags the SDK appends as /key=value are
 * ignored). A request without the _SI_M_SID session cookie gets one
 * ({session}.{idle minutes}.{max minutes}). A tenant that is shut down gets 422 everywhere.
 * It speaks plain HTTP/1.1 itself, one request a connection, as the SDK matches the header name
 * "Set-Cookie" exactly (the JDK's HttpServer writes it "Set-cookie").
 */
public class TagService
{
	/** A request as read, and the reply to it. */
	private static class Exchange
	{
		String method, rawPath, rawQuery, cookie, contentType, body;
		int status = 404;
		String replyType, reply, setCookie;
	}

	public static final double RANGE_METERS = 20000;

	/** One event as received. */
	public static class Event
	{
		public String tenant, deviceId, appId, eventType, loadId;
		public long csi;
		public final Map<String, String> details = new LinkedHashMap<String, String>();
	}

	/** A geofence to serve, as in places.json. */
	public static class Place
	{
		public String id;
		public double latitude, longitude;
		public float radius;
		public List<String> beacons;
	}

	private final List<Place> places;
	private final List<Event> events = Collections.synchronizedList(new ArrayList<Event>());
	private final Map<String, String> tokens = new ConcurrentHashMap<String, String>();
	private final List<String> detached = Collections.synchronizedList(new ArrayList<String>());
	private final Set<String> shutDownTenants = ConcurrentHashMap.newKeySet();
	private volatile int sessionIdleMinutes = 2, sessionMaxMinutes = 10;
	private ServerSocket server;

	public TagService(List<Place> places)
	{
		this.places = places;
	}

	/** A JSON array of places: id, latitude, longitude, radius (m), beacons (UUIDs). */
	public static List<Place> load(Reader json)
	{
		return new Gson().fromJson(json, new TypeToken<List<Place>>() {}.getType());
	}

	/** Serves on 127.0.0.1 at a free port; the base address is then getURL(). */
	public TagService start() throws IOException
	{
		server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		Thread acceptor = new Thread(new Runnable() {
			@Override
			public void run()
			{
				while (!server.isClosed()) {
					try {
						final Socket socket = server.accept();
						new Thread(new Runnable() {
							@Override
							public void run()
							{
								serve(socket);
							}
						}, "TagService connection").start();
					} catch (IOException e) {
						// closed by stop()
					}
				}
			}
		}, "TagService");
		acceptor.setDaemon(true);
		acceptor.start();
		return this;
	}

	public void stop()
	{
		try {
			server.close();
		} catch (IOException e) {
			// already closed
		}
	}

	public String getURL()
	{
		return "http://127.0.0.1:" + server.getLocalPort();
	}

	public List<Event> getEvents()
	{
		synchronized (events) {
			return new ArrayList<Event>(events);
		}
	}

	/** The push token of a device, keyed "{tenant}/{device}". */
	public String getToken(String tenant, String deviceId)
	{
		return tokens.get(tenant + "/" + deviceId);
	}

	/** The devices whose identity was detached, as "{tenant}/{device}". */
	public List<String> getDetached()
	{
		synchronized (detached) {
			return new ArrayList<String>(detached);
		}
	}

	/** From now on every request of the tenant gets 422, the server's kill switch for the SDK. */
	public void shutDownTenant(String tenant)
	{
		shutDownTenants.add(tenant);
	}

	public void setSessionLimits(int idleMinutes, int maxMinutes)
	{
		sessionIdleMinutes = idleMinutes;
		sessionMaxMinutes = maxMinutes;
	}

	/** Reads one request from the connection, answers it and closes the connection. */
	private void serve(Socket socket)
	{
		try {
			InputStream in = socket.getInputStream();
			String[] requestLine = line(in).split(" ");
			Exchange exchange = new Exchange();
			exchange.method = requestLine[0];
			URI uri = URI.create(requestLine[1]);
			exchange.rawPath = uri.getRawPath();
			exchange.rawQuery = uri.getRawQuery();
			int length = 0;
			for (String header = line(in); !header.isEmpty(); header = line(in)) {
				int colon = header.indexOf(':');
				if (colon < 0)
					continue;
				String name = header.substring(0, colon).trim(), value = header.substring(colon + 1).trim();
				if (name.equalsIgnoreCase("Content-Length"))
					length = Integer.parseInt(value);
				else if (name.equalsIgnoreCase("Cookie"))
					exchange.cookie = value;
				else if (name.equalsIgnoreCase("Content-Type"))
					exchange.contentType = value;
			}
			exchange.body = new String(in.readNBytes(length), StandardCharsets.UTF_8);
			try {
				handle(exchange);
			} catch (RuntimeException e) {
				exchange.status = 400;
				exchange.replyType = "text/plain";
				exchange.reply = String.valueOf(e);
			}
			byte[] reply = exchange.reply == null ? new byte[0] : exchange.reply.getBytes(StandardCharsets.UTF_8);
			StringBuilder head = new StringBuilder("HTTP/1.1 " + exchange.status + " " + reason(exchange.status) + "\r\n");
			if (exchange.setCookie != null)
				head.append("Set-Cookie: ").append(exchange.setCookie).append("\r\n");
			if (exchange.replyType != null)
				head.append("Content-Type: ").append(exchange.replyType).append("\r\n");
			if (exchange.status != 204)
				head.append("Content-Length: ").append(reply.length).append("\r\n");
			head.append("Connection: close\r\n\r\n");
			OutputStream out = socket.getOutputStream();
			out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
			out.write(reply);
			out.flush();
		} catch (IOException | RuntimeException e) {
			// the client went away
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
				// closed already
			}
		}
	}

	private static String line(InputStream in) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (int b = in.read(); b != -1 && b != '\n'; b = in.read()) {
			if (b != '\r')
				bytes.write(b);
		}
		return bytes.toString(StandardCharsets.ISO_8859_1);
	}

	private static String reason(int status)
	{
		switch (status) {
		case 200: return "OK";
		case 204: return "No Content";
		case 400: return "Bad Request";
		case 404: return "Not Found";
		case 415: return "Unsupported Media Type";
		case 422: return "Unprocessable Entity";
		default: return "Status";
		}
	}

	private void handle(Exchange exchange) throws IOException
	{
		if (exchange.cookie == null || !exchange.cookie.contains("_SI_M_SID=")) {
			exchange.setCookie = "_SI_M_SID=" + UUID.randomUUID().toString().replace("-", "")
					+ "." + sessionIdleMinutes + "." + sessionMaxMinutes + "; Path=/";
		}
		String method = exchange.method;
		String[] path = exchange.rawPath.substring(1).split("/");
		for (int i = 0; i < path.length; i++)
			path[i] = URLDecoder.decode(path[i], "UTF-8");
		if (path.length > 1 && !path[0].equals("ads") && shutDownTenants.contains(path[1])) {
			reply(exchange, 422, null, null);
		} else if (method.equals("POST") && path.length == 2 && path[0].equals("e")) {
			postEvents(exchange, path[1]);
		} else if (method.equals("PUT") && path.length == 3 && path[0].equals("tokens")) {
			JsonObject body = JsonParser.parseString(exchange.body).getAsJsonObject();
			tokens.put(path[1] + "/" + path[2], body.get("token").getAsString());
			reply(exchange, 204, null, null);
		} else if (method.equals("DELETE") && path.length == 3 && path[0].equals("device")) {
			detached.add(path[1] + "/" + path[2]);
			reply(exchange, 204, null, null);
		} else if (method.equals("GET") && path.length == 3 && path[0].equals("geofences")) {
			geofences(exchange);
		} else if (method.equals("GET") && path.length == 5 && path[0].equals("spots")) {
			JsonObject redirect = new JsonObject();
			redirect.addProperty("url", getURL() + "/ads/" + path[4]);
			reply(exchange, 200, "application/json", redirect.toString());
		} else if (method.equals("GET") && path.length >= 2 && path[0].equals("ads")) {
			reply(exchange, 200, "text/html; charset=utf-8", "<html><body style=\"margin:0\">"
					+ "<div data-creativeid=\"" + path[1] + "-creative\" data-taskid=\"" + path[1] + "-task\">"
					+ "<a href=\"" + getURL() + "/ads/" + path[1] + "\">" + path[1] + "</a></div></body></html>");
		} else {
			reply(exchange, 404, null, null);
		}
	}

	private void postEvents(Exchange exchange, String tenant)
	{
		if (!"application/vnd.sas.tag.event+json;version=1".equals(exchange.contentType)) {
			reply(exchange, 415, null, null);
			return;
		}
		JsonArray list = JsonParser.parseString(exchange.body).getAsJsonArray();
		List<Event> received = new ArrayList<Event>();
		for (JsonElement element : list) {
			JsonObject json = element.getAsJsonObject();
			Event event = new Event();
			event.tenant = tenant;
			event.deviceId = string(json, "deviceId");
			event.appId = string(json, "appId");
			event.eventType = string(json, "eventType");
			event.loadId = string(json, "loadId");
			event.csi = json.has("csi") ? json.get("csi").getAsLong() : 0;
			if (json.has("eventDetails")) {
				for (JsonElement detail : json.getAsJsonArray("eventDetails")) {
					JsonObject d = detail.getAsJsonObject();
					event.details.put(string(d, "name"), string(d, "value"));
				}
			}
			received.add(event);
		}
		events.addAll(received);
		reply(exchange, 204, null, null);
	}

	private void geofences(Exchange exchange) throws IOException
	{
		if (places.isEmpty()) {
			reply(exchange, 404, null, null);
			return;
		}
		Map<String, String> query = new LinkedHashMap<String, String>();
		String rawQuery = exchange.rawQuery;
		for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		double latitude = Double.parseDouble(query.get("latitude"));
		double longitude = Double.parseDouble(query.get("longitude"));
		JsonArray regions = new JsonArray();
		for (Place place : places) {
			if (distance(latitude, longitude, place.latitude, place.longitude) <= RANGE_METERS)
				regions.add(region(place.id, place.latitude, place.longitude, place.radius, place.beacons));
		}
		JsonObject container = new JsonObject();
		container.add("regions", regions);
		container.add("boundingRegion", region("bounds", latitude, longitude, (float) (RANGE_METERS / 2), null));
		reply(exchange, 200, "application/json", container.toString());
	}

	private static JsonObject region(String id, double latitude, double longitude, float radius, List<String> beacons)
	{
		JsonObject region = new JsonObject();
		region.addProperty("id", id);
		region.addProperty("latitude", latitude);
		region.addProperty("longitude", longitude);
		region.addProperty("radius", radius);
		JsonArray list = new JsonArray();
		if (beacons != null) {
			for (String uuid : beacons) {
				JsonObject beacon = new JsonObject();
				beacon.addProperty("beaconUUID", uuid);
				list.add(beacon);
			}
		}
		region.add("beacons", list);
		return region;
	}

	/** Great-circle distance in metres. */
	private static double distance(double lat1, double lon1, double lat2, double lon2)
	{
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private static String string(JsonObject json, String name)
	{
		JsonElement value = json.get(name);
		return value == null || value.isJsonNull() ? null : value.getAsString();
	}

	private static void reply(Exchange exchange, int status, String type, String body)
	{
		exchange.status = status;
		exchange.replyType = type;
		exchange.reply = body;
	}
}
