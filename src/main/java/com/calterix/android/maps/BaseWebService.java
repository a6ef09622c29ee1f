/*
 * Sends SOAP 1.2 requests by HTTP POST to a replaceable service URL and returns the raw response
 * body as a string. All three call variants build the same envelope, with the method element
 * carrying the namespace given to the constructor. Parameters go inside that element, either as
 * one element per map entry or as a ready XML fragment. One variant stores each response in a
 * revision cache directory, under a hash of the whole request, and serves later identical requests
 * from that file. Any exception ends a call with an empty string rather than an error.
 */
package com.calterix.android.maps;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.TreeMap;

public class BaseWebService {

	/**
	 * Can be replaced through renameServiceUrl, so later calls on the same object may go to a
	 * different endpoint.
	 */
	protected String serviceURL;
	private final String serviceNamespace;

	public BaseWebService(String url, String namespace) {
		this.serviceURL = url;
		this.serviceNamespace = namespace;
	}

	public void renameServiceUrl(String url) {
		serviceURL = url;
	}

	/**
	 * Each TreeMap entry becomes key-named element text, written in ascending key order. E.g.
	 * {b=2, a=1} yields <a>1</a><b>2</b>. Keys and values are inserted as given, so they must
	 * already be valid XML names and content.
	 */
	protected String call(String webMethod, TreeMap<String, String> param) {
		// construct SOAP POST
		String header =  "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" "
				+ "xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">";
		header += "<soap12:Body>";
		// The method element declares the service namespace as its default, so the parameter
		// elements inside it belong to that namespace too.
		header += "<" + webMethod + " xmlns=\"" + serviceNamespace + "\">";
		// add all parameter
		for (String key : param.keySet()) {
			header += "<" + key + ">" + param.get(key) + "</" + key + ">";
		}
		// end SOAP POST
		String footer = "</" + webMethod + ">";
		footer += "</soap12:Body>";
		footer += "</soap12:Envelope>";

		URL url = null;
		URLConnection connection = null;

		try {
			// create connection
			url = new URL(serviceURL);
			connection = url.openConnection();

			// connection setup
			HttpURLConnection httpConn = (HttpURLConnection) connection;
			httpConn.setRequestMethod("POST");
			httpConn.setDoOutput(true);
			httpConn.setDoInput(true);
			httpConn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			// Content-Length counts the UTF-8 bytes of the body, not its characters. E.g. "é" is
			// one character but two bytes.
			httpConn.setRequestProperty("Content-Length", Integer.toString((header + footer).getBytes("UTF-8").length));
			httpConn.connect();

			// POST connection
			OutputStreamWriter wr = new OutputStreamWriter(connection.getOutputStream());
			wr.write(header + footer, 0, (header + footer).length());
			wr.flush();
			wr.close();

			// read connection
			InputStreamReader isr = new InputStreamReader(connection.getInputStream());
			StringBuilder out = new StringBuilder();
			// Reads chunks of up to 100000 chars until read returns -1, appending only the rsz
			// chars actually filled.
			int BUFFER_SIZE = 100000;

			while (true) {
				char[] buffer = new char[BUFFER_SIZE];
				int rsz = isr.read(buffer);
				if (rsz == -1) {
					break;
				}
				out.append(buffer, 0, rsz);
			}
			isr.close();
			httpConn.disconnect();
			return out.toString();
		} catch (Exception ex) {
			// Failures such as an unreachable host, or an HTTP error status that makes
			// getInputStream throw, all yield an empty string.
			return "";
		} finally {
			// Running disconnect in finally also releases the connection on failure paths; on
			// success it runs a second time after the explicit disconnect.
			if (connection instanceof HttpURLConnection) {
				((HttpURLConnection) connection).disconnect();
			}
		}

	}

	/**
	 * Cached variant. param is a ready XML fragment, and cachingDirRevision selects the cache
	 * directory through DirTools.getRevisionDir.
	 */
	protected String call(Context c, String webMethod, String param, int cachingDirRevision) {
		// construct SOAP POST
		String header = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" "
				+ "xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">";
		header += "<soap12:Body>";
		header += "<" + webMethod + " xmlns=\"" + serviceNamespace + "\">";
		// add all parameter
		header += param;
		// end SOAP POST
		String footer = "</" + webMethod + ">";
		footer += "</soap12:Body>";
		footer += "</soap12:Envelope>";

		URL url = null;
		URLConnection connection = null;
		FileOutputStream fileOutReader = null;
		FileInputStream fileReader = null;

		try {
			// The file name is a hash of the whole envelope, so any change in method, namespace or
			// parameters gives a different file. An identical request reuses the stored reply
			// without network access.
			String filePath = DirTools.getRevisionDir(c, cachingDirRevision) + "/" + HashTools.GetHash(header + footer);
			File file = new File(filePath);

			// check cache
			if (file.exists() == false) {
				// create connection
				url = new URL(serviceURL);
				connection = url.openConnection();
				// A 10-second connect timeout is set here and in the uncached fragment variant;
				// the TreeMap variant sets none.
				connection.setConnectTimeout(10000);
				connection.getConnectTimeout();

				// connection setup
				HttpURLConnection httpConn = (HttpURLConnection) connection;
				httpConn.setRequestMethod("POST");
				httpConn.setDoOutput(true);
				httpConn.setDoInput(true);
				httpConn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
				httpConn.setRequestProperty("Content-Length", Integer.toString((header + footer).getBytes("UTF-8").length));
				httpConn.connect();

				// POST connection
				OutputStreamWriter wr = new OutputStreamWriter(connection.getOutputStream());
				wr.write(header + footer, 0, (header + footer).length());
				wr.flush();
				wr.close();

				// read connection
				BufferedInputStream isr = new BufferedInputStream(connection.getInputStream());

				// The response is streamed into a .part file that is renamed only after the read
				// completes. An interrupted download therefore leaves nothing at the cache path,
				// and the next call fetches again.
				File partFile = new File(filePath + ".part");
				fileOutReader = new FileOutputStream(partFile);

				// Raw bytes are copied in 100 KB blocks, so the cache file holds the response
				// exactly as received.
				byte[] data = new byte[100 * 1024];
				int read = 0;
				while (true) {
					read = isr.read(data);
					if (read < 0) {
						break;
					}
					fileOutReader.write(data, 0, read);
				}
				fileOutReader.flush();
				fileOutReader.close();
				partFile.renameTo(file);
				httpConn.disconnect();
			}

			// read from cache
			fileReader = new FileInputStream(file);
			InputStreamReader isr = new InputStreamReader(fileReader);
			StringBuilder out = new StringBuilder();
			int BUFFER_SIZE = 100000;

			while (true) {
				char[] buffer = new char[BUFFER_SIZE];
				int rsz = isr.read(buffer);
				if (rsz == -1) {
					break;
				}
				out.append(buffer, 0, rsz);
			}
			isr.close();
			return out.toString();
		} catch (Exception ex) {
			return "";
		} finally {
			// Closes streams that an exception left open before their normal close; closeQuietly
			// ignores null and swallows errors from a second close.
			closeQuietly(fileOutReader);
			closeQuietly(fileReader);
			if (connection instanceof HttpURLConnection) {
				((HttpURLConnection) connection).disconnect();
			}
		}
	}

	/**
	 * Uncached variant taking a ready parameter fragment, with a 10-second connect timeout;
	 * otherwise it follows the same flow as the TreeMap variant.
	 */
	protected String call(String webMethod, String param) {
		// construct SOAP POST
		String header = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" "
				+ "xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">";
		header += "<soap12:Body>";
		header += "<" + webMethod + " xmlns=\"" + serviceNamespace + "\">";
		// add all parameter
		header += param;
		// end SOAP POST
		String footer = "</" + webMethod + ">";
		footer += "</soap12:Body>";
		footer += "</soap12:Envelope>";

		URL url = null;
		URLConnection connection = null;

		try {
			// create connection
			url = new URL(serviceURL);
			connection = url.openConnection();
			connection.setConnectTimeout(10000);
			connection.getConnectTimeout();

			// connection setup
			HttpURLConnection httpConn = (HttpURLConnection) connection;
			httpConn.setRequestMethod("POST");
			httpConn.setDoOutput(true);
			httpConn.setDoInput(true);
			httpConn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			httpConn.setRequestProperty("Content-Length", Integer.toString((header + footer).getBytes("UTF-8").length));
			httpConn.connect();

			// POST connection
			OutputStreamWriter wr = new OutputStreamWriter(connection.getOutputStream());
			wr.write(header + footer, 0, (header + footer).length());
			wr.flush();
			wr.close();

			// read connection
			InputStreamReader isr = new InputStreamReader(connection.getInputStream());
			StringBuilder out = new StringBuilder();
			int BUFFER_SIZE = 100000;

			while (true) {
				char[] buffer = new char[BUFFER_SIZE];
				int rsz = isr.read(buffer);
				if (rsz == -1) {
					break;
				}
				out.append(buffer, 0, rsz);
			}
			isr.close();
			httpConn.disconnect();
			return out.toString();
		} catch (Exception ex) {
			return "";
		} finally {
			if (connection instanceof HttpURLConnection) {
				((HttpURLConnection) connection).disconnect();
			}
		}

	}

	/**
	 * Ignores null and swallows any exception from close, so cleanup in a finally block cannot
	 * replace the method's return value with an exception.
	 */
	private static void closeQuietly(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (Exception ignored) {
			}
		}
	}

}
