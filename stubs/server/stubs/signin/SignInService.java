/*
 * Runs an in-memory OAuth2 authorization code flow for one fixed client and the given users.
 * handle picks a branch by how the path ends or what it contains: the login form, the login POST,
 * the token endpoint, or the profile and loyalty data. A successful login stores a random one-time
 * code mapped to the username; /token removes that code when it is used and issues an access JWT
 * and a refresh JWT. Both are signed with HMAC-SHA256 under a key drawn at random per instance, so
 * tokens from another instance fail verify. token accepts only tokens whose typ claim is REFRESH,
 * while data rejects any token that carries typ, which keeps the two kinds apart. handle is
 * synchronized, so the code map is touched by one request at a time, and every reply goes out
 * through send, which closes the exchange.
 */
package stubs.signin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stands in for the sign-in provider of the bundle's OAUTH2 item, a plain OAuth2 authorization
 * code flow for the users it is given:
 * - /auth (AUTHORIZATIONURL): GET shows the login form for client_id and redirect_uri; POST checks
 *   the user and redirects to redirect_uri?code=..., or ?error=access_denied;
 * - /token (TOKENURL): grant_type authorization_code or refresh_token, with the client's id,
 *   secret and redirect URI; answers access_token and refresh_token, JWTs signed with HS256 that
 *   carry sub and exp (the refresh token also typ REFRESH);
 * - /users/&lt;sub&gt; (USERDATAURL) and /loyalty/&lt;sub&gt; (LPDATAURL) with ?access_token=: the user's
 *   profile (registration_type, firstname, lastname) and loyalty data (membershipId, loyaltyStatus
 *   with statusLevel and membershipDate).
 */
public class SignInService implements HttpHandler
{
	/** Lifetimes of new tokens in seconds; a run may shorten them. */
	public volatile long accessSeconds = 300, refreshSeconds = 1800;

	private final String clientId, clientSecret, redirectUri;
	/** username to the user's fields: password, sub, firstname, lastname, registration_type, ... */
	private final Map<String, Map<String, String>> users = new HashMap<String, Map<String, String>>();
	private final Map<String, String> codes = new HashMap<String, String>();
	private final byte[] key = new byte[32];
	private final SecureRandom random = new SecureRandom();

	public SignInService(String clientId, String clientSecret, String redirectUri, List<Map<String, String>> users)
	{
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		this.redirectUri = redirectUri;
		for (Map<String, String> user : users)
			this.users.put(user.get("username"), user);
		random.nextBytes(key);
	}

	/** A JSON array of users with the fields above. */
	public static List<Map<String, String>> load(Reader json)
	{
		return new Gson().fromJson(json, new TypeToken<List<Map<String, String>>>() {}.getType());
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException
	{
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
		try {
			if (path.endsWith("/auth")) {
				if (exchange.getRequestMethod().equals("POST")) login(exchange, form(body(exchange)));
				else loginPage(exchange, query);
			} else if (path.endsWith("/token")) {
				token(exchange, form(body(exchange)));
			} else if (path.contains("/users/") || path.contains("/loyalty/")) {
				data(exchange, path.substring(path.lastIndexOf('/') + 1), path.contains("/loyalty/"), query.get("access_token"));
			} else {
				send(exchange, 404, "text/plain", "");
			}
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	private void loginPage(HttpExchange exchange, Map<String, String> query) throws IOException
	{
		if (!clientId.equals(query.get("client_id")) || !redirectUri.equals(query.get("redirect_uri"))
				|| !"code".equals(query.get("response_type"))) {
			send(exchange, 400, "text/plain", "unknown client or redirect URI");
			return;
		}
		send(exchange, 200, "text/html; charset=utf-8", "<html><body><form method=\"post\">"
				+ "<input type=\"hidden\" name=\"redirect_uri\" value=\"" + redirectUri + "\">"
				+ "<input name=\"username\"><input name=\"password\" type=\"password\">"
				+ "<button type=\"submit\" name=\"login\" value=\"1\">Login</button>"
				+ "<button type=\"submit\" name=\"cancel\" value=\"1\">Cancel</button></form></body></html>");
	}

	private void login(HttpExchange exchange, Map<String, String> form) throws IOException
	{
		Map<String, String> user = users.get(form.get("username"));
		String target;
		if (form.containsKey("cancel") || user == null || !user.get("password").equals(form.get("password"))) {
			target = redirectUri + "?error=access_denied";
		} else {
			String code = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
			codes.put(code, user.get("username"));
			// The redirect carries only the code or the error. A state parameter from the
			// authorization request is not kept in the form or passed back, unlike the OAuth2
			// standard, which requires state to be returned when one was sent.
			target = redirectUri + "?code=" + code;
		}
		exchange.getResponseHeaders().set("Location", target);
		send(exchange, 302, "text/plain", "");
	}

	private void token(HttpExchange exchange, Map<String, String> form) throws IOException, GeneralSecurityException
	{
		String username = null;
		// The client id and secret are read only from the form body. HTTP Basic authentication,
		// which the OAuth2 standard requires a token endpoint to support, is not looked at here.
		if (clientId.equals(form.get("client_id")) && clientSecret.equals(form.get("client_secret"))) {
			if ("authorization_code".equals(form.get("grant_type")) && redirectUri.equals(form.get("redirect_uri"))) {
				username = codes.remove(form.get("code"));
			} else if ("refresh_token".equals(form.get("grant_type"))) {
				JsonObject claims = verify(form.get("refresh_token"));
				if (claims != null && claims.has("typ") && claims.get("typ").getAsString().equals("REFRESH"))
					username = userBySub(claims.get("sub").getAsString());
			}
		}
		if (username == null) {
			send(exchange, 400, "application/json", "{\"error\":\"invalid_grant\"}");
			return;
		}
		String sub = users.get(username).get("sub");
		JsonObject reply = new JsonObject();
		reply.addProperty("access_token", jwt(sub, accessSeconds, null));
		reply.addProperty("refresh_token", jwt(sub, refreshSeconds, "REFRESH"));
		reply.addProperty("token_type", "bearer");
		reply.addProperty("expires_in", accessSeconds);
		send(exchange, 200, "application/json", reply.toString());
	}

	private void data(HttpExchange exchange, String sub, boolean loyalty, String accessToken)
			throws IOException, GeneralSecurityException
	{
		JsonObject claims = accessToken == null ? null : verify(accessToken);
		String username = userBySub(sub);
		if (claims == null || claims.has("typ") || !claims.get("sub").getAsString().equals(sub) || username == null) {
			send(exchange, 401, "application/json", "{\"error\":\"invalid_token\"}");
			return;
		}
		Map<String, String> user = users.get(username);
		JsonObject reply = new JsonObject();
		if (loyalty) {
			reply.addProperty("membershipId", user.get("membershipId"));
			JsonObject status = new JsonObject();
			status.addProperty("statusLevel", user.get("statusLevel"));
			status.addProperty("membershipDate", user.get("membershipDate"));
			reply.add("loyaltyStatus", status);
		} else {
			for (String field : new String[] { "registration_type", "firstname", "lastname" })
				reply.addProperty(field, user.get(field));
		}
		send(exchange, 200, "application/json", reply.toString());
	}

	private String userBySub(String sub)
	{
		for (Map.Entry<String, Map<String, String>> user : users.entrySet())
			if (user.getValue().get("sub").equals(sub)) return user.getKey();
		return null;
	}

	private String jwt(String sub, long seconds, String typ) throws GeneralSecurityException
	{
		JsonObject claims = new JsonObject();
		claims.addProperty("sub", sub);
		claims.addProperty("exp", System.currentTimeMillis() / 1000 + seconds);
		claims.addProperty("jti", Long.toHexString(random.nextLong()));
		if (typ != null) claims.addProperty("typ", typ);
		String signed = base64("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
				+ base64(claims.toString().getBytes(StandardCharsets.UTF_8));
		return signed + "." + base64(sign(signed));
	}

	/** The claims of a token signed here and not expired, else null. */
	private JsonObject verify(String token) throws GeneralSecurityException
	{
		String[] parts = token.split("\\.");
		if (parts.length != 3) return null;
		if (!MessageDigest.isEqual(sign(parts[0] + "." + parts[1]), Base64.getUrlDecoder().decode(parts[2]))) return null;
		JsonObject claims = new Gson().fromJson(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8),
				JsonObject.class);
		return claims.get("exp").getAsLong() > System.currentTimeMillis() / 1000 ? claims : null;
	}

	private byte[] sign(String data) throws GeneralSecurityException
	{
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(key, "HmacSHA256"));
		return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
	}

	private static String base64(byte[] data)
	{
		return Base64.getUrlEncoder().withoutPadding().encodeToString(data);
	}

	private static String body(HttpExchange exchange) throws IOException
	{
		return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
	}

	private static Map<String, String> form(String raw)
	{
		Map<String, String> map = new HashMap<String, String>();
		if (raw == null) return map;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
					URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return map;
	}

	private static void send(HttpExchange exchange, int status, String type, String text) throws IOException
	{
		byte[] data = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		if (data.length > 0) {
			OutputStream out = exchange.getResponseBody();
			out.write(data);
			out.close();
		}
		exchange.close();
	}
}
