package stubs.waitingtimes;

import com.calterix.android.fraapp.flights.Serializer;
import com.calterix.android.fraapp.waitingtimes.WaitingTimeEntry;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.zip.GZIPOutputStream;

/**
 * Stands in for the security-check waiting times service, the bundle's WEBSERVICE item
 * "WaitingTimesWebService" (QueryWaitingTimes.aspx). It answers with the control points and times
 * it is given, gzipped, in the layout WaitingTimeEntries reads: version, timestamp (yyyyMMddHHmm),
 * count (short), then per entry its version, ten strings, latitude, longitude, level, text and ts.
 */
public class WaitingTimesService implements HttpHandler
{
	private final List<WaitingTimeEntry> entries;

	public WaitingTimesService(List<WaitingTimeEntry> entries)
	{
		this.entries = entries;
	}

	/** A JSON array with the field names of the app's WaitingTimeEntry. */
	public static List<WaitingTimeEntry> load(Reader json)
	{
		return new ArrayList<WaitingTimeEntry>(Arrays.asList(new Gson().fromJson(json, WaitingTimeEntry[].class)));
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException
	{
		if (!exchange.getRequestURI().getPath().endsWith("/QueryWaitingTimes.aspx")) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		String now = new SimpleDateFormat("yyyyMMddHHmm").format(new Date());
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(new GZIPOutputStream(bytes));
		Serializer s = new Serializer(out);
		synchronized (this) {
			s.writeShort((short) 1);
			s.writeString(now);
			s.writeShort((short) entries.size());
			for (WaitingTimeEntry e : entries) {
				s.writeShort((short) 1);
				for (String text : new String[] { e.id, e.name, e.area, e.extLocation, e.floor, e.floorName, e.lines,
						e.security, e.terminal, e.terminalArea }) {
					s.writeString(text);
				}
				out.writeDouble(e.latitude);
				out.writeDouble(e.longitude);
				s.writeInt(e.level);
				s.writeString(e.text);
				s.writeString(now);
			}
		}
		out.close();
		byte[] reply = bytes.toByteArray();
		exchange.sendResponseHeaders(200, reply.length);
		OutputStream body = exchange.getResponseBody();
		body.write(reply);
		body.close();
	}
}
