/*
 * Reads tiles.txt, floorplan.txt and an optional markers.txt beside it when constructed, then,
 * once start() has bound a loopback server on a free port (getURL() needs that first), sends each
 * request by its path to a SOAP tile query, a floor-plan PNG drawn from the areas of the requested
 * level, a marker PNG, or a /tiles/<revision>/<index> download built from the tile's XML with the
 * set variables substituted. Download addresses carry the current revision, so after setRevision
 * the older addresses answer 404. The nested Routes handler snaps both route ends onto their
 * nearest same-level way and runs Dijkstra over paths.txt.
 */
package stubs.content;

import com.calterix.android.geoitems.GeoItems;
import com.calterix.android.maps.HashTools;
import com.calterix.android.maps.MapTileSystem;
import com.calterix.android.maps.RelPoint;
import com.calterix.android.maps.Serializer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;

/**
 * Stands in for the content server of the map and geo-data library (the address MapsConfig
 * holds): the SOAP 1.2 tiles service /TilesServiceV2.asmx (GetRevisionOfTiles, GetRevision,
 * GetTilesByBoundingBox) and the tile files it lists, gzipped GeoItems in the binary format,
 * written with the project's own GeoItems/Serializer from readable GeoItems XML sources; and the
 * floor-plan images GetImage.aspx, 256 pixel PNG tiles drawn from the areas of floorplan.txt; and
 * the map library's marker and button images, {server}/<name>.png, plain shapes from markers.txt.
 * <p>
 * The tile list (tiles.txt) has one tile a line: tile name, level of details, tile x, tile y,
 * location id and the XML source file beside it: items (GeoPosItems), or areas (GeoAreaItems, for
 * the map view's buildings and 3D areas); "plain" after it serves the file uncompressed, as the map
 * view's own provider reads it. "${NAME}" in a source stands for the value the
 * host sets with setVariable, e.g. the address of the other stand-ins. Each floor-plan line is a
 * level, a fill colour (RRGGBB) and the corners as latitude,longitude.
 */
public class ContentService implements HttpHandler
{
	private static class Tile
	{
		String name;
		int levelOfDetails, x, y, locationID;
		File source;
		boolean plain;
	}

	private static class Area
	{
		int level;
		Color color;
		double[] latitudes, longitudes;
	}

	private final List<Tile> tiles = new ArrayList<Tile>();
	private final List<Area> areas = new ArrayList<Area>();
	private final Map<String, String[]> markers = new HashMap<String, String[]>();
	private final Map<String, String> variables = new ConcurrentHashMap<String, String>();
	private volatile int revision;
	private HttpServer server;

	public ContentService(File tileList, int revision) throws IOException
	{
		this.revision = revision;
		for (String line : Files.readAllLines(tileList.toPath(), StandardCharsets.UTF_8)) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			String[] f = line.split("\\s+");
			Tile tile = new Tile();
			tile.name = f[0];
			tile.levelOfDetails = Integer.parseInt(f[1]);
			tile.x = Integer.parseInt(f[2]);
			tile.y = Integer.parseInt(f[3]);
			tile.locationID = Integer.parseInt(f[4]);
			tile.source = new File(tileList.getParentFile(), f[5]);
			tile.plain = f.length > 6 && f[6].equals("plain");
			tiles.add(tile);
		}
		File floorPlan = new File(tileList.getParentFile(), "floorplan.txt");
		for (String line : Files.readAllLines(floorPlan.toPath(), StandardCharsets.UTF_8)) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			String[] f = line.split("\\s+");
			Area area = new Area();
			area.level = Integer.parseInt(f[0]);
			area.color = new Color(Integer.parseInt(f[1], 16));
			area.latitudes = new double[f.length - 2];
			area.longitudes = new double[f.length - 2];
			for (int i = 2; i < f.length; i++) {
				String[] corner = f[i].split(",");
				area.latitudes[i - 2] = Double.parseDouble(corner[0]);
				area.longitudes[i - 2] = Double.parseDouble(corner[1]);
			}
			areas.add(area);
		}
		File markerList = new File(tileList.getParentFile(), "markers.txt");
		for (String line : markerList.exists() ? Files.readAllLines(markerList.toPath(), StandardCharsets.UTF_8) : new ArrayList<String>()) {
			line = line.trim();
			if (!line.isEmpty() && !line.startsWith("#"))
				markers.put(line.split("\\s+")[0], line.split("\\s+"));
		}
	}

	/** Serves on 127.0.0.1 at a free port; the base address is then getURL(). */
	public ContentService start() throws IOException
	{
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		server.start();
		return this;
	}

	public void stop()
	{
		server.stop(0);
	}

	public String getURL()
	{
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** A new data revision: the clients see it with their next revision check. */
	public void setRevision(int revision)
	{
		this.revision = revision;
	}

	public int getRevision()
	{
		return revision;
	}

	public void setVariable(String name, String value)
	{
		variables.put(name, value);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException
	{
		String path = exchange.getRequestURI().getPath();
		byte[] reply = null;
		String type = "application/octet-stream";
		if (path.endsWith("/TilesServiceV2.asmx") && exchange.getRequestMethod().equals("POST")) {
			String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
			String result = soap(body);
			if (result != null) {
				reply = result.getBytes(StandardCharsets.UTF_8);
				type = "application/soap+xml; charset=utf-8";
			}
		} else if (path.endsWith("/GetImage.aspx")) {
			Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
			reply = image(Integer.parseInt(query.get("levelofdetails")), Integer.parseInt(query.get("tilex")),
					Integer.parseInt(query.get("tiley")), Integer.parseInt(query.get("level")));
			type = "image/png";
		} else if (markers.containsKey(path.substring(1))) {
			reply = marker(markers.get(path.substring(1)));
			type = "image/png";
		} else {
			Matcher m = Pattern.compile("/tiles/(\\d+)/(\\d+)(\\.gz)?").matcher(path);
			if (m.matches() && Integer.parseInt(m.group(1)) == revision && Integer.parseInt(m.group(2)) < tiles.size())
				reply = tileFile(tiles.get(Integer.parseInt(m.group(2))), m.group(3) != null);
		}
		if (reply == null) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, reply.length);
		OutputStream out = exchange.getResponseBody();
		out.write(reply);
		out.close();
	}

	/** The SOAP reply to the method of the request, or null for an unknown method. */
	private String soap(String request)
	{
		Matcher method = Pattern.compile("<soap12:Body>\\s*<(\\w+)\\s+xmlns=\"([^\"]*)\"").matcher(request);
		if (!method.find())
			return null;
		String name = method.group(1);
		StringBuilder result = new StringBuilder();
		if (name.equals("GetRevisionOfTiles") || name.equals("GetRevision")) {
			result.append(revision);
		} else if (name.equals("GetTilesByBoundingBox")) {
			int lod = Integer.parseInt(param(request, "levelOfDetails"));
			int x1 = Integer.parseInt(param(request, "tileX1")), x2 = Integer.parseInt(param(request, "tileX2"));
			int y1 = Integer.parseInt(param(request, "tileY1")), y2 = Integer.parseInt(param(request, "tileY2"));
			List<String> names = new ArrayList<String>();
			Matcher n = Pattern.compile("<string>([^<]*)</string>").matcher(request);
			while (n.find())
				names.add(n.group(1));
			for (int i = 0; i < tiles.size(); i++) {
				Tile tile = tiles.get(i);
				if (names.contains(tile.name) && tile.levelOfDetails == lod && tile.x >= Math.min(x1, x2)
						&& tile.x <= Math.max(x1, x2) && tile.y >= Math.min(y1, y2) && tile.y <= Math.max(y1, y2)) {
					// no white space between the elements: the client parses every text event
					result.append("<tile><locationid>").append(tile.locationID).append("</locationid><tilename>")
							.append(escape(tile.name)).append("</tilename><revision>").append(revision)
							.append("</revision><DownloadURL>").append(getURL()).append("/tiles/").append(revision)
							.append('/').append(i).append(tile.plain ? "" : ".gz").append("</DownloadURL></tile>");
				}
			}
		} else {
			return null;
		}
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\"><soap:Body>"
				+ "<" + name + "Response xmlns=\"" + method.group(2) + "\"><" + name + "Result>" + result + "</" + name
				+ "Result></" + name + "Response></soap:Body></soap:Envelope>";
	}

	private static String param(String request, String name)
	{
		Matcher m = Pattern.compile("<" + name + ">([^<]*)</" + name + ">").matcher(request);
		if (!m.find())
			throw new IllegalArgumentException("missing " + name);
		return m.group(1).trim();
	}

	private static String escape(String s)
	{
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * The floor-plan tile x, y of the 2^levelOfDetails tiles a side of the Web Mercator world:
	 * the areas of the level on a plain ground (the app keeps tiles without alpha).
	 */
	private byte[] image(int levelOfDetails, int tileX, int tileY, int level) throws IOException
	{
		double tilesASide = Math.pow(2, levelOfDetails);
		BufferedImage image = new BufferedImage(256, 256, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(0xf4f4f4));
		g.fillRect(0, 0, 256, 256);
		for (Area area : areas) {
			if (area.level != level)
				continue;
			Path2D.Double polygon = new Path2D.Double();
			for (int i = 0; i < area.latitudes.length; i++) {
				RelPoint p = MapTileSystem.latLongToRelPoint(area.latitudes[i], area.longitudes[i]);
				double x = (p.x * tilesASide - tileX) * 256, y = (p.y * tilesASide - tileY) * 256;
				if (i == 0)
					polygon.moveTo(x, y);
				else
					polygon.lineTo(x, y);
			}
			polygon.closePath();
			g.setColor(area.color);
			g.fill(polygon);
		}
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}

	/** A 32 pixel image of the marker's shape in its colour, transparent around it. */
	private static byte[] marker(String[] marker) throws IOException
	{
		BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(Integer.parseInt(marker[1], 16)));
		if (marker[2].equals("circle"))
			g.fillOval(0, 0, 32, 32);
		else
			g.fillRect(0, 0, 32, 32);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}

	private static Map<String, String> query(String raw)
	{
		Map<String, String> query = new HashMap<String, String>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return query;
	}

	/** The tile's XML source as binary GeoItems, gzipped or plain. */
	private byte[] tileFile(Tile tile, boolean gzipped) throws IOException
	{
		String xml = new String(Files.readAllBytes(tile.source.toPath()), StandardCharsets.UTF_8);
		for (Map.Entry<String, String> variable : variables.entrySet())
			xml = xml.replace("${" + variable.getKey() + "}", variable.getValue());
		File binary = File.createTempFile("tile", ".bin");
		try {
			if (xml.contains("<area")) {
				saveAreas(xml, binary);
			} else {
				GeoItems items = GeoItems.fromXml(xml);
				if (items == null)
					throw new IOException("unreadable " + tile.source);
				if (!items.saveToFile(binary))
					throw new IOException("cannot write " + tile.source);
			}
			if (!gzipped)
				return Files.readAllBytes(binary.toPath());
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			GZIPOutputStream gzip = new GZIPOutputStream(bytes);
			gzip.write(Files.readAllBytes(binary.toPath()));
			gzip.close();
			return bytes.toByteArray();
		} finally {
			binary.delete();
		}
	}

	/**
	 * Areas (buildings, 3D areas) as GeoItems of GeoAreaItems, written with the project's
	 * Serializer in the layout the map library reads: the points, the level, then the GeoItem with
	 * its uid and properties.
	 */
	private static void saveAreas(String xml, File file)
	{
		Matcher area = Pattern.compile("<area level=\"(-?\\d+)\" uid=\"([^\"]+)\" points=\"([^\"]+)\">(.*?)</area>", Pattern.DOTALL).matcher(xml);
		List<String[]> areas = new ArrayList<String[]>();
		while (area.find())
			areas.add(new String[] { area.group(1), area.group(2), area.group(3), area.group(4) });
		Serializer s = new Serializer(file);
		s.writeObjectHashID(HashTools.GetHash("GeoItems"));
		s.writeVersion((short) 1);
		s.writeCount(areas.size());
		for (String[] a : areas) {
			s.writeObjectHashID(HashTools.GetHash("GeoAreaItem"));
			s.writeVersion((short) 1);
			String[] points = a[2].trim().split("\\s+");
			s.writeCount(points.length);
			for (String point : points) {
				s.writeDouble(Double.parseDouble(point.split(",")[0]));
				s.writeDouble(Double.parseDouble(point.split(",")[1]));
			}
			s.writeInt(Integer.parseInt(a[0]));
			s.writeObjectHashID(HashTools.GetHash("GeoItem"));
			s.writeVersion((short) 1);
			s.writeUUID(UUID.fromString(a[1]));
			Matcher property = Pattern.compile("<property key=\"([^\"]*)\" val=\"([^\"]*)\"").matcher(a[3]);
			List<String> pairs = new ArrayList<String>();
			while (property.find()) {
				pairs.add(property.group(1));
				pairs.add(property.group(2));
			}
			s.writeCount(pairs.size() / 2);
			for (String value : pairs)
				s.writeUnicodeString(value);
		}
		s.close();
	}

	private static byte[] readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0)
			out.write(buffer, 0, n);
		return out.toByteArray();
	}

	/**
	 * Stands in for the routes service of the bundle's RoutesWebService item (SOAP 1.2 CalcRoute):
	 * the shortest way over the path network of paths.txt from the request's start to its end,
	 * each taken to the nearest point of a way on its own level, in the steps the app's
	 * RouteParser reads (a new step at each turn and level change); Valid false when no way joins
	 * them. A level change counts 10 m; walking is 1.2 m/s.
	 */
	public static class Routes implements HttpHandler
	{
		private final List<String> names = new ArrayList<String>();
		private final List<double[]> nodes = new ArrayList<double[]>(); // latitude, longitude, level
		private final List<int[]> links = new ArrayList<int[]>();
		private final List<String> kinds = new ArrayList<String>();

		public Routes(File paths) throws IOException
		{
			for (String line : Files.readAllLines(paths.toPath(), StandardCharsets.UTF_8)) {
				String[] f = line.trim().split("\\s+");
				if (f[0].isEmpty() || f[0].startsWith("#"))
					continue;
				if (f[0].equals("link")) {
					links.add(new int[] { names.indexOf(f[1]), names.indexOf(f[2]) });
					kinds.add(f[3]);
				} else {
					String[] p = f[2].split(",");
					names.add(f[0]);
					nodes.add(new double[] { Double.parseDouble(p[0]), Double.parseDouble(p[1]), Integer.parseInt(f[1]) });
				}
			}
		}

		/** Meters east and north of a, on a's level plane. */
		private static double[] offset(double[] a, double[] b)
		{
			return new double[] { (b[1] - a[1]) * 111320 * Math.cos(Math.toRadians(a[0])), (b[0] - a[0]) * 110540 };
		}

		private static double length(double[] a, double[] b)
		{
			double[] d = offset(a, b);
			return Math.hypot(d[0], d[1]) + (a[2] != b[2] ? 10 : 0);
		}

		@Override
		public void handle(HttpExchange exchange) throws IOException
		{
			String request = stubs.net.Soap.read(exchange);
			if (!stubs.net.Soap.method(request).equals("CalcRoute")) {
				stubs.net.Soap.fault(exchange);
				return;
			}
			double[] start = point(request, "start"), end = point(request, "end");
			// the network with the two points, each linked to both ends of its nearest way
			List<double[]> all = new ArrayList<double[]>(nodes);
			List<int[]> edges = new ArrayList<int[]>(links);
			List<String> ways = new ArrayList<String>(kinds);
			int[] snapped = new int[2];
			for (double[] point : new double[][] { start, end }) {
				int best = -1;
				double bestDistance = Double.MAX_VALUE, bestT = 0;
				for (int i = 0; i < links.size(); i++) {
					double[] a = nodes.get(links.get(i)[0]), b = nodes.get(links.get(i)[1]);
					if (a[2] != point[2] || b[2] != point[2])
						continue;
					double[] ab = offset(a, b), ap = offset(a, point);
					double t = Math.max(0, Math.min(1, (ab[0] * ap[0] + ab[1] * ap[1]) / (ab[0] * ab[0] + ab[1] * ab[1])));
					double distance = Math.hypot(ap[0] - t * ab[0], ap[1] - t * ab[1]);
					if (distance < bestDistance) {
						best = i;
						bestDistance = distance;
						bestT = t;
					}
				}
				if (best < 0) {
					stubs.net.Soap.reply(exchange, "CalcRoute", "http://routes.webservices.example/", "<Valid>false</Valid>");
					return;
				}
				double[] a = nodes.get(links.get(best)[0]), b = nodes.get(links.get(best)[1]);
				snapped[all.size() - nodes.size()] = best;
				all.add(new double[] { a[0] + bestT * (b[0] - a[0]), a[1] + bestT * (b[1] - a[1]), point[2] });
				edges.add(new int[] { all.size() - 1, links.get(best)[0] });
				edges.add(new int[] { all.size() - 1, links.get(best)[1] });
				ways.add("WALK");
				ways.add("WALK");
			}
			int from = nodes.size(), to = nodes.size() + 1;
			if (snapped[0] == snapped[1]) {
				edges.add(new int[] { from, to });
				ways.add("WALK");
			}
			// Dijkstra
			double[] distance = new double[all.size()];
			int[] previous = new int[all.size()];
			boolean[] done = new boolean[all.size()];
			java.util.Arrays.fill(distance, Double.MAX_VALUE);
			distance[from] = 0;
			while (true) {
				int u = -1;
				for (int i = 0; i < all.size(); i++)
					if (!done[i] && distance[i] < Double.MAX_VALUE && (u < 0 || distance[i] < distance[u]))
						u = i;
				if (u < 0)
					break;
				done[u] = true;
				for (int[] e : edges) {
					int v = e[0] == u ? e[1] : e[1] == u ? e[0] : -1;
					if (v >= 0 && distance[u] + length(all.get(u), all.get(v)) < distance[v]) {
						distance[v] = distance[u] + length(all.get(u), all.get(v));
						previous[v] = u;
					}
				}
			}
			if (!done[to]) {
				stubs.net.Soap.reply(exchange, "CalcRoute", "http://routes.webservices.example/", "<Valid>false</Valid>");
				return;
			}
			List<Integer> path = new ArrayList<Integer>();
			for (int v = to; v != from; v = previous[v])
				path.add(0, v);
			path.add(0, from);
			stubs.net.Soap.reply(exchange, "CalcRoute", "http://routes.webservices.example/", route(all, edges, ways, path, distance[to]));
		}

		private static double[] point(String request, String prefix)
		{
			return new double[] { Double.parseDouble(stubs.net.Soap.param(request, prefix + "lat")),
					Double.parseDouble(stubs.net.Soap.param(request, prefix + "lon")),
					Integer.parseInt(stubs.net.Soap.param(request, prefix + "level")) };
		}

		private static String route(List<double[]> all, List<int[]> edges, List<String> ways, List<Integer> path, double total)
		{
			StringBuilder steps = new StringBuilder();
			List<double[]> polyline = new ArrayList<double[]>();
			polyline.add(all.get(path.get(0)));
			double walked = 0, stepStart = 0;
			for (int i = 1; i < path.size(); i++) {
				double[] a = all.get(path.get(i - 1)), b = all.get(path.get(i));
				walked += length(a, b);
				if (a[2] != b[2])
					continue;
				polyline.add(b);
				String instructions = null, way = "";
				if (i == path.size() - 1) {
					instructions = "Walk [DIST] to [NAME]";
				} else if (all.get(path.get(i + 1))[2] != b[2]) {
					for (int e = 0; e < edges.size(); e++)
						if (java.util.Arrays.asList(edges.get(e)[0], edges.get(e)[1]).containsAll(path.subList(i, i + 2)))
							way = ways.get(e);
					int level = (int) all.get(path.get(i + 1))[2];
					instructions = "Walk [DIST] to the " + way.toLowerCase() + ", then go " + (level > b[2] ? "up" : "down") + " to level " + level;
				} else {
					double[] ab = offset(a, b), bc = offset(b, all.get(path.get(i + 1)));
					double angle = Math.toDegrees(Math.atan2(ab[0] * bc[1] - ab[1] * bc[0], ab[0] * bc[0] + ab[1] * bc[1]));
					if (Math.abs(angle) > 30)
						instructions = "Walk [DIST], then turn " + (angle > 0 ? "left" : "right");
				}
				if (instructions == null)
					continue;
				double stepEnd = i == path.size() - 1 ? total : walked;
				int meters = (int) Math.round(stepEnd - stepStart);
				steps.append("<RouteStep>").append(property("Distance", meters, meters + " m"))
						.append(property("Duration", (int) Math.round(meters / 1.2), (int) Math.ceil(meters / 72.0) + " min"))
						.append(position("StartLocation", polyline.get(0))).append(position("EndLocation", b)).append("<Polyline>");
				for (double[] p : polyline)
					steps.append(position("RoutePosition", p));
				steps.append("</Polyline><Instructions>").append(instructions.replace("[DIST]", meters + " m"))
						.append("</Instructions><InstructionsTemplate>").append(instructions)
						.append("</InstructionsTemplate><TravelMode>Walk</TravelMode><TravelObjectName>").append(way)
						.append("</TravelObjectName>")
						.append(calc("DistanceCalc", total - stepStart, total - stepEnd, 1, "m"))
						.append(calc("DurationCalc", total - stepStart, total - stepEnd, 1.2, "s")).append("</RouteStep>");
				stepStart = walked;
				polyline = new ArrayList<double[]>();
				if (i < path.size() - 1)
					polyline.add(all.get(path.get(all.get(path.get(i + 1))[2] != b[2] ? i + 1 : i)));
			}
			int meters = (int) Math.round(total);
			return "<Valid>true</Valid><UseSkyLine>false</UseSkyLine>" + property("Distance", meters, meters + " m")
					+ property("Duration", (int) Math.round(total / 1.2), (int) Math.ceil(total / 72.0) + " min")
					+ position("StartLocation", all.get(path.get(0))) + position("EndLocation", all.get(path.get(path.size() - 1)))
					+ "<Steps>" + steps + "</Steps>";
		}

		private static String property(String name, int value, String text)
		{
			return "<" + name + "><Value>" + value + "</Value><Text>" + text + "</Text></" + name + ">";
		}

		private static String position(String name, double[] p)
		{
			return "<" + name + "><Latitude>" + p[0] + "</Latitude><Longitude>" + p[1] + "</Longitude><Level>" + (int) p[2]
					+ "</Level></" + name + ">";
		}

		private static String calc(String name, double start, double end, double speed, String unit)
		{
			return "<" + name + "><StartVal>" + Math.round(start / speed) + "</StartVal><EndVal>" + Math.round(end / speed)
					+ "</EndVal><Unit>" + unit + "</Unit></" + name + ">";
		}
	}
}
