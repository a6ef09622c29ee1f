package com.ralnoro.mkt.mobile.sdk.server;

import android.net.Uri;
import android.webkit.CookieManager;

import com.ralnoro.mkt.mobile.sdk.JsonHandler;
import com.ralnoro.mkt.mobile.sdk.SASCollector;
import com.ralnoro.mkt.mobile.sdk.domain.AdRequestRedirect;
import com.ralnoro.mkt.mobile.sdk.domain.ErrorData;
import com.ralnoro.mkt.mobile.sdk.domain.EventList;
import com.ralnoro.mkt.mobile.sdk.domain.GeofenceContainer;
import com.ralnoro.mkt.mobile.sdk.domain.MobileEvent;
import com.ralnoro.mkt.mobile.sdk.domain.SimpleGeofence;
import com.ralnoro.mkt.mobile.sdk.domain.TokenData;
import com.ralnoro.mkt.mobile.sdk.domain.VersionedAPIData;
import com.ralnoro.mkt.mobile.sdk.offline.OfflineEventManager;
import com.ralnoro.mkt.mobile.sdk.util.SLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLException;

/**
 * Mid-tier REST client. URLs are built under the configured tag server. Each request sends and
 * stores cookies through the shared webkit CookieManager, so the session cookie is shared with any
 * WebView in the app.
 */
public class MidtierServices {

    /** Log for Android LogCat. */
    private static final String TAG = MidtierServices.class.getSimpleName();

    /** The name of the mid-tier session cookie. */
    private static final String COOKIE_SI_M_SID = "_SI_M_SID";

    /** Custom User-Agent HTTP header. */
    private static final String HTTP_HEADER_USER_AGENT = "User-Agent";

    /** User-Agent HTTP header value. */
    private static final String HTTP_USER_AGENT = "SASCollector";

    /** Cookie HTTP header (outbound requests). */
    private static final String HTTP_HEADER_COOKIE = "Cookie";

    /** Set-Cookie HTTP header (inbound responses). */
    private static final String HTTP_HEADER_SET_COOKIE = "Set-Cookie";

    /** Content-Type HTTP header. */
    private static final String HTTP_HEADER_CONTENT_TYPE = "Content-Type";

    /** Content-Length HTTP header. */
    private static final String HTTP_HEADER_CONTENT_LENGTH = "Content-Length";

    /** The Accept HTTP header. */
    private static final String HTTP_HEADER_ACCEPT = "Accept";

    /** Default media type for the HTTP Content-Type header. */
    private static final String HTTP_DEFAULT_CONTENT_TYPE = "application/json";

    /** REST endpoint for device registration and access. */
    private static final String REST_ENDPOINT_DEVICES = "device";

    /** REST endpoint for event submission. */
    private static final String REST_ENDPOINT_EVENTS = "e";

    /** REST endpoint for geofence info. */
    private static final String REST_ENDPOINT_GEOFENCES = "geofences";

    /** REST endpoint GET query parameter for latitude. */
    private static final String REST_ENDPOINT_PARAM_LATITUDE = "latitude";

    /** REST endpoint GET query parameter for longitude. */
    private static final String REST_ENDPOINT_PARAM_LONGITUDE = "longitude";

    /** REST endpoint for spot/in-app messaging (IAM). */
    private static final String REST_ENDPOINT_SPOT = "spots";

    /** REST endpoint for mobile device push tokens. */
    private static final String REST_ENDPOINT_PUSH_TOKEN = "tokens";

    /** Utility instance for JSON serialization to/from the mid-tier. */
    private JsonHandler jsonHandler = new JsonHandler();

    /** HTTP methods used for mid-tier requests. */
    private static enum HttpMethod {

        /**
         * The GET HTTP method.
         */
        GET,

        /**
         * The POST HTTP method.
         */
        POST,

        /**
         * The PUT HTTP method.
         */
        PUT,

        /**
         * The DELETE HTTP method.
         */
        DELETE
    };

    /**
     * Determines if a session exists with the mid-tier for the request server and tenant id.
     * 
     * @return <code>true</code> if the session cookie exists.
     * @throws MidtierServicesException if the base server URL cannot be parsed.
     */
    public boolean hasSession() throws MidtierServicesException {

        boolean result = false;

        // With no path elements this is the bare tag server URL, so the lookup uses the same
        // cookie scope that executeHttp stores Set-Cookie values under for requests to that
        // server.
        String url = getUriBuilder().toString();
        String cookie = CookieManager.getInstance().getCookie(url);

        // Scanning for the session cookie
        if (cookie != null) {
            // This is a plain substring test. Any cookie string containing the name counts,
            // whatever its value.
            if (cookie.contains(COOKIE_SI_M_SID)) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Checks whether the mid-tier host name can be resolved.
     *
     * @return boolean indicating success/failure
     * @throws MidtierServicesException on miss-configuration of the host URL
     */
    public boolean checkConnection() throws MidtierServicesException {

        try {
            // Resolve the mid-tier host name as a cheap connectivity check.
            String serverHost = getServerHost();
            SLog.d(TAG, "Resolving host " + serverHost);
            // getByName only does a DNS lookup; it does not contact the server.
            // UnknownHostException is an IOException, so an unresolvable host returns false rather
            // than throwing.
            SLog.d(TAG, "Resolved to " + InetAddress.getByName(serverHost).getHostAddress());
        } catch (IOException e) {

            // Mid-tier not available.
            SLog.i(TAG, "Connection unavailable: " + e.getLocalizedMessage());
            return false;
        }

        return true;
    }

    /**
     * Gets the hostname of the mid-tier.
     *
     * @throws MidtierServicesException on miss-configuration of the host URL
     */
    private String getServerHost() throws MidtierServicesException {

        URL baseServerURL = getBaseServerURL();
        return baseServerURL.getHost();
    }

    /** Parses the configured server URL into a java.net.URL instance. */
    private URL getBaseServerURL() throws MidtierServicesException {

        URL url;
        try {

            String server = SASCollector.getInstance().getTagServer();
            // Null, empty or whitespace-only servers are rejected with error code -1 before any
            // URL parsing.
            if (server == null || server.trim().length() <= 0) {
                ErrorData error = new ErrorData();
                error.setCode(-1);
                error.setMessage("Invalid tag server URL");
                error.setDetailedMessage("Invalid tag server URL (" + server + ")");
                throw new MidtierServicesException(error);
            } else {
                SLog.d(TAG, "Using base server URL: " + server);
            }

            url = new URL(server);

        } catch (MalformedURLException e) {
            // A malformed server string is wrapped, so callers only see MidtierServicesException.
            throw new MidtierServicesException(e);
        }

        return url;
    }

    /** Gets a new URI builder which can be used to assemble/build our REST endpoint URLs. */
    private Uri.Builder getUriBuilder(String... pathElements) throws MidtierServicesException {

        // appendPath encodes each element as a single segment. A tenant id "a/b" becomes "a%2Fb"
        // rather than adding an extra path level.
        Uri.Builder builder = Uri.parse(SASCollector.getInstance().getTagServer()).buildUpon();

        // A varargs call with no arguments gives an empty array; the null check only covers an
        // explicit null.
        if (pathElements != null) {
            for (String pathElement : pathElements) {
                builder.appendPath(pathElement);
            }
        }

        return builder;
    }

    /**
     * Post a single event to the mid-tier service.
     *
     * @param event the event to post
     *
     * @throws MidtierServicesException on any net-related failure
     */
    public void postEvent(MobileEvent event) throws MidtierServicesException {

        EventList events = new EventList();
        events.add(event);
        // A single event goes through the same list endpoint as a batch.
        postEvents(events);
    }

    /**
     * Post a list of events to the mid-tier service.
     */
    public void postEvents(EventList events) throws MidtierServicesException {

        // Path is <server>/e/<tenantId>, for example ".../e/t1".
        Uri uri = getUriBuilder(REST_ENDPOINT_EVENTS, SASCollector.getInstance().getTenantID()).build();
        executeHttp(HttpMethod.POST, uri, events, null);
    }

    /**
     * Request an ad based on the supplied placement.
     *
     * @param placement the name of the placement on which to request
     *
     * @throws MidtierServicesException on any net-related failure
     */
    public AdRequestRedirect getAdRequestRedirect(String placement, String deviceId, String appId) throws MidtierServicesException {

        // Segment order is fixed by the endpoint: spots/tenant/device/app/placement.
        Uri uri = getUriBuilder(REST_ENDPOINT_SPOT, SASCollector.getInstance().getTenantID(), deviceId, appId, placement).build();
        return (AdRequestRedirect) executeHttp(HttpMethod.GET, uri, null, AdRequestRedirect.class);
    }

    /**
     * Fetch the geofences for this device.
     *
     * @return a container with the device's spot geofences
     *
     * @throws MidtierServicesException on any net-related failure
     */
    public GeofenceContainer getGeofences(double lat, double lon) throws MidtierServicesException {

        GeofenceContainer results;
        Uri uri = getUriBuilder(REST_ENDPOINT_GEOFENCES, SASCollector.getInstance().getTenantID(), SASCollector.getInstance().getApplicationID())
                .appendQueryParameter(REST_ENDPOINT_PARAM_LATITUDE, Double.toString(lat))
                .appendQueryParameter(REST_ENDPOINT_PARAM_LONGITUDE, Double.toString(lon))
            .build();
        try {
            results = (GeofenceContainer) executeHttp(HttpMethod.GET, uri, null, GeofenceContainer.class);
        } catch (MidtierServicesException e) {

            // If we got a 404 not found, there are no fences setup yet.  Assume it's ok and return
            // an empty geofence container.  Any other error will bubble out of here.
            if (e.getErrorData().getCode() == 404) {
                SLog.d(TAG, "No fences registered for tenant " + SASCollector.getInstance().getTenantID()
                        + " application " + SASCollector.getInstance().getApplicationID());
                results = new GeofenceContainer();
                // An empty array rather than null, so a missing fence setup reads as zero regions.
                results.setRegions(new SimpleGeofence[0]);
            } else {
                // Only 404 is treated as "no fences". Every other failure, including the code -1
                // config error, propagates.
                throw e;
            }
        }

        return results;
    }

    /**
     * Push token update.
     *
     * @param deviceId the device id in question
     * @param token the push token to register
     *
     * @throws MidtierServicesException on any net-related failure
     */
    public void updateToken(String deviceId, String token) throws MidtierServicesException {

        TokenData tokenData = new TokenData();
        tokenData.setDeviceId(deviceId);
        // The token is sent with a platform prefix: "abc" is sent as "Android-abc".
        tokenData.setToken(String.format("%s-%s", "Android", token));
        executeHttp(HttpMethod.PUT, getUriBuilder()
                .appendPath(REST_ENDPOINT_PUSH_TOKEN)
                .appendPath(SASCollector.getInstance().getTenantID())
                .appendPath(deviceId)
            .build(), tokenData, null);
    }

    /**
     * Call into the mid-tier to remove an identity relationship.
     *
     * @param deviceId the device id in question
     *
     * @throws MidtierServicesException on any net-related failure
     */
    public void detachIdentity(String deviceId) throws MidtierServicesException {

        // DELETE with no body and no expected response. A 2xx status returns null.
        executeHttp(HttpMethod.DELETE, getUriBuilder()
                .appendPath(REST_ENDPOINT_DEVICES)
                .appendPath(SASCollector.getInstance().getTenantID())
                .appendPath(deviceId)
            .build(), null, null);
    }

    /**
     * Sends a request to the mid-tier, stores any session cookie from the response and
     * unmarshals the response body if a return type is given.
     *
     * @param method HTTP method
     * @param uri the request URI
     * @param postData object to marshal as JSON and send as the request body, or null
     * @param returnType the type to unmarshal the response into, or null
     *
     * @throws MidtierServicesException on a failure condition
     */
    private <T> T executeHttp(HttpMethod method, Uri uri, Object postData, Class<?> returnType) throws MidtierServicesException {

        SLog.d(TAG, "Outbound request: %s %s", method.toString().toUpperCase(), uri.toString());

        HttpURLConnection httpConnection = null;
        try {
            URL url = new URL(uri.toString());

            httpConnection = HttpURLConnectionFactory.getInstance().open(url);
            httpConnection.setRequestMethod(method.toString().toUpperCase());

            // Any object POSTed using this class will be marshalled to JSON and sent to the
            // mid-tier.  The content type defaults to JSON unless the object's class declares
            // its own content type.
            byte[] postBytes = null;
            String marshalledContentType = HTTP_DEFAULT_CONTENT_TYPE;
            VersionedAPIData typeInfo = null;
            if (postData != null) {

                // Try and locate some object metadata (if applicable)
                typeInfo = postData.getClass().getAnnotation(VersionedAPIData.class);
                if (typeInfo != null) {
                    marshalledContentType = typeInfo.contentType();
                }

                // Set the content length header, even for empty content.
                SLog.d(TAG, "JSON data for %s : %s", ((postData == null) ? "null" : postData.getClass().getName()), jsonHandler.toJson(postData));

                ByteArrayOutputStream writeCache = new ByteArrayOutputStream();
                // OutputStreamWriter uses the platform default charset. Content-Length is the
                // encoded byte count, not the character count: "é" counts as 2 bytes in UTF-8.
                OutputStreamWriter writer = new OutputStreamWriter(writeCache);
                jsonHandler.toJson(postData, writer);
                // Flush before toByteArray. Without it, buffered characters are missing from the
                // body and the length comes out short.
                writer.flush();
                postBytes = writeCache.toByteArray();
                int contentLen = (postBytes == null) ? 0 : postBytes.length;
                SLog.d(TAG, "Content-Length: %d", contentLen);
                if (contentLen == 0) {
                    SLog.d(TAG, "Empty content");
                }
                httpConnection.setRequestProperty(HTTP_HEADER_CONTENT_LENGTH, Integer.toString(contentLen));
                httpConnection.setDoOutput(true);
            }

            // When a response is expected, set an accept header and enable input.
            String expectedResponseMediaType = null;
            if (returnType != null) {
                // typeInfo is reused here. The request's annotation has already been applied to
                // marshalledContentType above.
                typeInfo = returnType.getAnnotation(VersionedAPIData.class);
                if (typeInfo != null) {
                    expectedResponseMediaType = typeInfo.contentType();
                }
                httpConnection.setDoInput(true);
            }

            // Ensure the session cookie is both set from the cached webkit store and accepted
            // from this response by the cached web kit store.
            if (!CookieManager.getInstance().acceptCookie()) {
                SLog.w(TAG, "Unable to accept session cookie.");
            }
            // Cookies are looked up for the exact request URL. The result may be null when nothing
            // is stored for it.
            String cookieValue = CookieManager.getInstance().getCookie(url.toString());
            httpConnection.setRequestProperty(HTTP_HEADER_COOKIE, cookieValue);
            // Content-Type is sent on every request, including GET and DELETE without a body.
            httpConnection.setRequestProperty(HTTP_HEADER_CONTENT_TYPE, marshalledContentType);
            httpConnection.setRequestProperty(HTTP_HEADER_USER_AGENT, HTTP_USER_AGENT);
            if (expectedResponseMediaType != null) {
                httpConnection.setRequestProperty(HTTP_HEADER_ACCEPT, expectedResponseMediaType);
            }

            // Now that all of our headers have been set, write some data.
            if (postBytes != null) {
                // This must come after every setRequestProperty call. HttpURLConnection rejects
                // header changes once the output stream has connected.
                OutputStream contentStream = httpConnection.getOutputStream();
                contentStream.write(postBytes);
                contentStream.close();
            }

            // This call sends the request and reads the status. It returns -1 when no valid status
            // line arrives, which falls into the error branch below.
            int statusCode = httpConnection.getResponseCode();
            SLog.d(TAG, "Response Code: %d", statusCode);

            // Process and store the session cookie
            Map<String, List<String>> headers = httpConnection.getHeaderFields();
            for (Map.Entry<String, List<String>> header : headers.entrySet()) {
                // The key comparison is exact and case-sensitive. The status-line entry has a null
                // key, which equals() handles.
                if (HTTP_HEADER_SET_COOKIE.equals(header.getKey())) {
                    for (String cookieString : header.getValue()) {

                        // If the cookie string contains the cookie 'name' identified by
                        // COOKIE_SI_M_SID, examine it for session length parameters.
                        if (cookieString.indexOf(COOKIE_SI_M_SID) != -1) {
                            // A session cookie such as "_SI_M_SID=x.30.240; Path=/" is split into
                            // attributes here.
                            String[] cookieParts = cookieString.split(";");
                            if (cookieParts != null) {
                                for (String part : cookieParts) {
                                    // An attribute whose value itself contains "=" splits into
                                    // more than two parts and is skipped by the check below.
                                    String[] cookieDetail = part.split("=");

                                    SLog.d(TAG, "Part %s %d", cookieDetail.length > 0 ? cookieDetail[0] : "", cookieDetail.length);

                                    // Examine the part detail for the session information
                                    if (cookieDetail != null && cookieDetail.length == 2 && COOKIE_SI_M_SID.equals(cookieDetail[0])) {

                                        // The value must have exactly three dot-separated parts;
                                        // otherwise the session limits stay unchanged.
                                        String[] cookieSubparts = cookieDetail[1].split("\\.");

                                        SLog.d(TAG, "Subpart count %d", cookieSubparts.length);

                                        if (cookieSubparts != null && cookieSubparts.length == 3) {
                                            try {
                                                // The values are in minutes. Multiplying by a long
                                                // avoids int overflow: 30 gives 1,800,000 ms and 240
                                                // gives 14,400,000 ms.
                                                long newTimeoutMs = Integer.parseInt(cookieSubparts[1]) * 60000L;
                                                long newMaxSessionMs = Integer.parseInt(cookieSubparts[2]) * 60000L;

                                                SLog.d(TAG, "Timeout update session: %d max: %d", newTimeoutMs, newMaxSessionMs);

                                                // These are static fields, so the new limits apply
                                                // process-wide to the offline event manager.
                                                OfflineEventManager.sessionTimeout = newTimeoutMs;
                                                OfflineEventManager.sessionMax = newMaxSessionMs;
                                            } catch (NumberFormatException e) {
                                                SLog.w(TAG, "Error parsing session timeouts: " + e.getMessage());
                                            }
                                        }

                                        // Stop scanning this cookie once the session attribute has
                                        // been found.
                                        break;
                                    }
                                }
                            }
                        }

                        SLog.d(TAG, "Setting cookie %s", url.toString());
                        // Every Set-Cookie value is stored, not only the session cookie. Each is
                        // stored under the request URL.
                        CookieManager.getInstance().setCookie(url.toString(), cookieString);
                    }
                }
            }

            // Any 2xx status counts as success: for example 204 / 100 == 2.
            if (statusCode / 100 == 2) {
                if (returnType != null) {
                    // This cast is unchecked. The caller's returnType must match the declared
                    // result type, or the failure surfaces in the caller.
                    InputStreamReader reader = new InputStreamReader(httpConnection.getInputStream());
                    try {
                        return (T) jsonHandler.fromJson(reader, returnType);
                    } finally {
                        reader.close();
                    }
                } else {
                    return null;
                }
            } else if (statusCode == 422) {

                SLog.d(TAG, "Global shutdown signaled.");
                // 422 shuts the collector down without throwing. The method then returns null to
                // the caller.
                SASCollector.getInstance().shutdown();
            } else {
                SLog.e(TAG, "Unexpected status code from server: " + statusCode);
                ErrorData errData = new ErrorData();
                // The HTTP status becomes the error code. getGeofences relies on this to recognise
                // 404.
                errData.setCode(statusCode);
                MidtierServicesException e = new MidtierServicesException(errData);
                e.setUrl(url.toString());
                throw e;
            }


        } catch (SSLException e) {
            SLog.e(TAG, "SSLException (" + e + ")in HTTPS comms: " + e.getMessage());
            // A TLS failure both shuts the collector down and is rethrown to the caller.
            SASCollector.getInstance().shutdown();
            throw new MidtierServicesException(e);

        } catch (MalformedURLException e) {
            throw new MidtierServicesException(e);
        } catch (IOException e) {
            throw new MidtierServicesException(e);
        } finally {
            if (httpConnection != null) {
                httpConnection.disconnect();
            }
        }

        // This line is only reached after the 422 shutdown branch.
        return null;
    }
}
