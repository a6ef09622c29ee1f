/*
 * Drives the account features end to end. Airport.launch starts the app, and the My account page's
 * login button starts OAuthActivity. signIn then plays the WebView page's part with real HTTP
 * requests to the sign-in server and hands the redirect to the screen's WebViewClient. Results are
 * read back from the FRASettings of the current TabsActivity, from OAuthTools.getLogStatus and
 * from the rows of the menu pages. Token and profile loads run on other threads, so the tests poll
 * with await, and the marketing collector is pointed at Airport.tagServer so the identity event
 * sent at login can be found there.
 */
package com.calterix.android.fraapp.myfra;

import static com.calterix.android.fraapp.Screens.list;
import static com.calterix.android.fraapp.Screens.menuEntry;
import static com.calterix.android.fraapp.Screens.row;
import static com.calterix.android.fraapp.Screens.tap;
import static com.calterix.android.fraapp.Screens.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubs.host.Airport.await;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.Screens;
import com.calterix.android.fraapp.data.FRASettings;
import com.calterix.android.fraapp.listitems.AccButtonItem;
import com.calterix.android.fraapp.listitems.SpacingItem;
import com.calterix.android.fraapp.membercard.BarCodeFragment;
import com.calterix.android.fraapp.membercard.MemberCardDetailsFragment;
import com.calterix.android.fraapp.oauth.OAuthActivity;
import com.calterix.android.fraapp.oauth.OAuthTools;
import com.calterix.android.fraapp.tabs.TabID;
import com.calterix.android.fraapp.tabs.TabsActivity;
import com.calterix.android.fraapp.tabs.TabsNavFragment;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.ralnoro.mkt.mobile.sdk.SASCollector;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.host.Airport;
import stubs.host.ShadowReceiverContext;
import stubs.tagserver.TagService;

/**
 * MyFRA: the OAuth login from the account page against the sign-in stand-in of the bundle's
 * OAUTH2 item, the account, loyalty and member card pages, token refresh and logout.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowReceiverContext.class)
public class MyFraTest {

	/**
	 * The logon_value that the identity event for the erika login must carry.
	 */
	private static final String ERIKA = "5f1c2a9e-0b7d-4c1e-9a55-1d2e3f4a5b6c";

	@Rule
	public final TestRule newInstallation = new Screens.NewInstallation();

	@Before
	public void signInAndMarketing() throws Exception {
		// Tokens issued in a test last 300 s unless the test changes this. The refresh test sets
		// it to 0 so that its first access token is already expired.
		Airport.signIn.accessSeconds = 300;
		// the marketing SDK as the start command sets it up (INTERNET granted, the tag server)
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
		// Robolectric gives each test a new Application, so a collector still bound to an earlier
		// one is stopped and then initialized again for this test's application.
		if (SASCollector.getInstance().isInitialized() && SASCollector.getInstance().getApplication() != RuntimeEnvironment.getApplication())
			Screens.stopCollector();
		if (!SASCollector.getInstance().isInitialized())
			SASCollector.getInstance().initialize(RuntimeEnvironment.getApplication());
		// Events go to Airport.tagServer, where the login test looks for the identity event.
		SASCollector.getInstance().setTagServer(Airport.tagServer.getURL());
	}

	/**
	 * Waits until no thread has a stack frame in the oauth package, so no late write lands in the
	 * next test's settings.
	 */
	@After
	public void signInLoadsEnd() throws Exception {
		// the token and profile loads of this test end with it, as with the end of its process:
		// they write to the settings of whichever TabsActivity is current
		await("the sign-in loads", () -> Thread.getAllStackTraces().values().stream().noneMatch(stack -> Arrays.stream(stack)
				.anyMatch(frame -> frame.getClassName().startsWith("com.calterix.android.fraapp.oauth."))));
	}

	private static String setting(String key) {
		// The default is "", so an empty result means the key was never written or was cleared;
		// the logout and denied-login tests rely on this.
		return FRASettings.getString(TabsActivity.getInstance(), key, "");
	}

	private static List<String> rows(TabsNavFragment page) {
		return Screens.rows(list(page), SpacingItem.class);
	}

	/** The login button of the account page opens the sign-in screen. */
	private static OAuthActivity loginScreen(TabsActivity activity) {
		TabsNavFragment account = menuEntry(activity, "My account");
		assertTrue(account instanceof MyAccountFragment);
		// Clearing first means only activities started from the tap below are seen.
		shadowOf(activity).clearNextStartedActivities();
		tap(list(account), row(list(account), row -> row instanceof AccButtonItem, "is the login button"));
		// what the login button started, not a permission request of the start-up
		Intent intent;
		// Intents without a component are skipped. If nothing with a component was started, intent
		// ends as null and the next line fails with a NullPointerException.
		do
			intent = shadowOf(activity).getNextStartedActivity();
		while (intent != null && intent.getComponent() == null);
		assertEquals(OAuthActivity.class.getName(), intent.getComponent().getClassName());
		// setup creates, starts and resumes the screen; idling then runs what it posted, such as
		// the load of the login page.
		OAuthActivity screen = Robolectric.buildActivity(OAuthActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	/**
	 * What the page in the WebView does: loads the login form the screen opened, posts the user's
	 * name and password, and is redirected; the screen's WebViewClient sees the redirect.
	 */
	private static void signIn(OAuthActivity screen, String user, String password) throws Exception {
		WebView web = (WebView) screen.findViewById(R.id.webView);
		String page = shadowOf(web).getLastLoadedUrl();
		// A real GET to the address the WebView was told to load, checking that it serves a form
		// with a password field.
		HttpURLConnection form = (HttpURLConnection) new URL(page).openConnection();
		assertEquals(200, form.getResponseCode());
		assertTrue(new String(form.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("name=\"password\""));

		HttpURLConnection post = (HttpURLConnection) new URL(page).openConnection();
		// Redirects are not followed so that the 302 and its Location header can be read.
		post.setInstanceFollowRedirects(false);
		post.setRequestMethod("POST");
		post.setDoOutput(true);
		try (OutputStream out = post.getOutputStream()) {
			out.write(("username=" + user + "&password=" + password + "&login=1").getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(302, post.getResponseCode());
		String redirect = post.getHeaderField("Location");

		WebViewClient client = shadowOf(web).getWebViewClient();
		// When shouldOverrideUrlLoading returns true, the client has handled the redirect itself.
		// Otherwise the page start and finish callbacks are played as a WebView would call them.
		if (!client.shouldOverrideUrlLoading(web, redirect)) {
			client.onPageStarted(web, redirect, null);
			client.onPageFinished(web, redirect);
		}
		// Idling runs whatever the client posted in response to the redirect.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static OAuthActivity login(TabsActivity activity, String user, String password) throws Exception {
		OAuthActivity screen = loginScreen(activity);
		signIn(screen, user, password);
		// The screen finishing is what marks a successful login. The denied-login test checks the
		// opposite.
		await("the login", () -> screen.isFinishing());
		return screen;
	}

	private static long expiry(String jwt) throws Exception {
		// A JWT is three dot-separated parts, and part 1 is the base64url JSON payload. Its exp is
		// in seconds since the epoch, so callers compare it with currentTimeMillis() / 1000.
		return new JSONObject(new String(Base64.getUrlDecoder().decode(jwt.split("\\.")[1]), StandardCharsets.UTF_8)).getLong("exp");
	}

	@Test
	public void aLoginFromTheAccountPageShowsTheProfileAndSendsTheIdentity() throws Exception {
		TabsActivity activity = Airport.launch();
		assertEquals(Arrays.asList(
				"ListTitleItem [My airport]", "HeadLineItem [Airport account]", "DescriptionItem [Log in to see your account.]",
				"AccButtonItem []", "ButtonItem [Create an account]"), rows(menuEntry(activity, "My account")));

		login(activity, "erika", "erika-pass");
		await("the membership id", () -> setting(FRASettings.Settings_Oauth_MembershipID).length() > 0);

		assertTrue(OAuthTools.getLogStatus());
		assertEquals("Erika Mustermann", setting(FRASettings.Settings_Oauth_UserName));
		// a rewards member: the grid titled with the name, the rows of all account types and of
		// SHOP/LP, then the logout button
		assertEquals(Arrays.asList(
				"ImageGrid3x1Item [Log in, Create an account, Join rewards, Erika Mustermann]",
				"HomeListItem [Personal settings]", "HomeSeperatorItem []",
				"HomeListItem [Parking offers]", "HomeSeperatorItem []",
				"ButtonItem [Log out]"), rows(menuEntry(activity, "My account")));

		TagService.Event identity = null;
		// Polls up to 100 times, 100 ms apart, for about 10 s. The loop ends once a matching event
		// is found, after one more sleep.
		for (int i = 0; i < 100 && identity == null; i++) {
			for (TagService.Event event : Airport.tagServer.getEvents())
				if (event.eventType.equals("identity") && ERIKA.equals(event.details.get("logon_value")))
					identity = event;
			Thread.sleep(100);
		}
		assertNotNull("no identity at the tag server", identity);
		// The identity must also be sent as a customer id, not only carry the expected value.
		assertEquals("customer_id", identity.details.get("logon_type"));
	}

	@Test
	public void aLoginTheServerDeniesLeavesTheScreenOpen() throws Exception {
		TabsActivity activity = Airport.launch();
		OAuthActivity screen = loginScreen(activity);

		// A wrong password still yields a 302, which signIn hands to the client. The screen must
		// stay open and store no token.
		signIn(screen, "erika", "wrong");

		assertFalse(screen.isFinishing());
		assertEquals("", setting(FRASettings.SETTINGS_AOE_ACCES_TOKEN));
		assertFalse(OAuthTools.getLogStatus());
	}

	@Test
	public void anExpiredAccessTokenIsRefreshedWithTheRefreshToken() throws Exception {
		TabsActivity activity = Airport.launch();
		Airport.signIn.accessSeconds = 0;
		login(activity, "max", "max-pass");
		String expired = setting(FRASettings.SETTINGS_AOE_ACCES_TOKEN);
		String refresh = setting(FRASettings.SETTINGS_AOE_REFRESH_TOKEN);
		// With a lifetime of 0, exp is at most the current second.
		assertTrue(expiry(expired) <= System.currentTimeMillis() / 1000);
		// Tokens issued from here on, including the refreshed one, last 300 s again.
		Airport.signIn.accessSeconds = 300;

		menuEntry(activity, "My account");
		// Opening My account again is the step the test expects to start the refresh. The wait
		// ends on a token that differs from the old one and has not expired.
		await("the new access token", () -> !setting(FRASettings.SETTINGS_AOE_ACCES_TOKEN).equals(expired)
				&& expiry(setting(FRASettings.SETTINGS_AOE_ACCES_TOKEN)) > System.currentTimeMillis() / 1000);

		// The refresh also issues a new refresh token.
		assertNotEquals(refresh, setting(FRASettings.SETTINGS_AOE_REFRESH_TOKEN));
		// the new token is good for the profile
		await("the profile", () -> setting(FRASettings.Settings_Oauth_UserName).equals("Max Mustermann"));
		assertTrue(OAuthTools.getLogStatus());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the codes are drawn and turned on real bitmaps
	public void theLoyaltyPageShowsTheMemberCardWithStatusAndItsCodesCarryTheMembershipId() throws Exception {
		TabsActivity activity = Airport.launch();
		login(activity, "erika", "erika-pass");
		await("the membership id", () -> setting(FRASettings.Settings_Oauth_MembershipID).length() > 0);

		TabsNavFragment loyalty = menuEntry(activity, "Rewards");
		assertTrue(loyalty instanceof LoyalityFragment);
		// the news item gets no row
		assertEquals(Arrays.asList("ImageGrid3x1Item [QR code, Member card, Barcode, Rewards]",
				"HomeListItem [Rewards shop]", "HomeSeperatorItem []"), rows(loyalty));

		// image2Frame is the second tile of the grid, Member card.
		loyalty.getView().findViewById(R.id.image2Frame).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		TabsNavFragment card = top(activity, TabID.Home);
		assertTrue(card instanceof MemberCardDetailsFragment);
		assertEquals("MemberCardItem [EXCLUSIVE, 9276 0045 1123 8841, 04/19, ERIKA MUSTERMANN]", rows(card).get(0));

		tap(card, "Barcode");
		// The bar code holds the card number without its spaces: "9276 0045 1123 8841" becomes
		// "9276004511238841".
		assertEquals("9276004511238841", decode(top(activity, TabID.Home), R.id.bar_image));
		// Going back returns to the card page, whose QR code tile is tapped next.
		activity.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		tap(top(activity, TabID.Home), "QR code");
		assertEquals("9276004511238841", decode(top(activity, TabID.Home), R.id.qr_image));
	}

	private static String decode(TabsNavFragment page, int image) throws Exception {
		assertTrue(page instanceof BarCodeFragment);
		Bitmap bitmap = ((BitmapDrawable) ((ImageView) page.getView().findViewById(image)).getDrawable()).getBitmap();
		int width = bitmap.getWidth(), height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		if (image == R.id.bar_image) {
			// shown turned by 90 degrees: read across the bars
			int[] turned = new int[pixels.length];
			for (int y = 0; y < height; y++)
				for (int x = 0; x < width; x++)
					turned[x * height + (height - 1 - y)] = pixels[y * width + x];
			pixels = turned;
			// Width and height swap to match the turned array.
			width = height;
			height = bitmap.getWidth();
		}
		BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
		// TRY_HARDER makes the reader spend more effort to find a code. If none is found, decode
		// throws and the test fails.
		return new MultiFormatReader().decode(binary, Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
	}

	@Test
	public void aLogoutClearsTheTokensAndTheLoggedInFlag() throws Exception {
		TabsActivity activity = Airport.launch();
		login(activity, "erika", "erika-pass");
		await("the membership id", () -> setting(FRASettings.Settings_Oauth_MembershipID).length() > 0);

		tap(menuEntry(activity, "My account"), "Log out");

		assertEquals("", setting(FRASettings.SETTINGS_AOE_ACCES_TOKEN));
		assertEquals("", setting(FRASettings.SETTINGS_AOE_REFRESH_TOKEN));
		assertEquals("", setting(FRASettings.Settings_Oauth_MembershipID));
		// The default is true, so false here means the flag was stored as false.
		assertFalse(FRASettings.get(activity, "loggedin", true));
		assertFalse(OAuthTools.getLogStatus());
		// Row 3 is AccButtonItem again, as in the logged-out list the first test checks.
		assertEquals("AccButtonItem []", rows(top(activity, TabID.Home)).get(3));
	}
}
