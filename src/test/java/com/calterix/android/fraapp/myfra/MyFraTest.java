package com.calterix.android.fraapp.myfra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.data.FRAData;
import com.calterix.android.fraapp.data.FRASettings;
import com.calterix.android.fraapp.listitems.AccButtonItem;
import com.calterix.android.fraapp.listitems.SpacingItem;
import com.calterix.android.fraapp.membercard.BarCodeFragment;
import com.calterix.android.fraapp.membercard.MemberCardDetailsFragment;
import com.calterix.android.fraapp.oauth.OAuthActivity;
import com.calterix.android.fraapp.oauth.OAuthTools;
import com.calterix.android.fraapp.tabs.NavControllerFragment;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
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

	private static final String ERIKA = "5f1c2a9e-0b7d-4c1e-9a55-1d2e3f4a5b6c";

	@Before
	public void newInstallation() throws Exception {
		System.setProperty("robolectric.createActivityContexts", "true");
		Airport.start();
		Airport.signIn.accessSeconds = 300;
		FRAData.setInstance(new FRAData());
		FRAData.getInstance().loaded = false;
		// the marketing SDK as the start command sets it up (INTERNET granted, the tag server)
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
		if (SASCollector.getInstance().isInitialized() && SASCollector.getInstance().getApplication() != RuntimeEnvironment.getApplication())
			SASCollector.getInstance().shutdown();
		if (!SASCollector.getInstance().isInitialized())
			SASCollector.getInstance().initialize(RuntimeEnvironment.getApplication());
		SASCollector.getInstance().setTagServer(Airport.tagServer.getURL());
	}

	@After
	public void sharedContexts() throws Exception {
		System.clearProperty("robolectric.createActivityContexts");
		// the token and profile loads of this test end with it, as with the end of its process:
		// they write to the settings of whichever TabsActivity is current
		await(() -> Thread.getAllStackTraces().values().stream().noneMatch(stack -> Arrays.stream(stack)
				.anyMatch(frame -> frame.getClassName().startsWith("com.calterix.android.fraapp.oauth."))));
	}

	private static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end)
				fail("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	private static String setting(String key) {
		return FRASettings.getString(TabsActivity.getInstance(), key, "");
	}

	private static List<String> texts(View view, List<String> texts) {
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).length() > 0)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i), texts);
		return texts;
	}

	private static List<String> rows(TabsNavFragment page) {
		ListView list = (ListView) page.getView().findViewById(R.id.listView);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (!(row instanceof SpacingItem))
				rows.add(row.getClass().getSimpleName() + " " + texts(row, new ArrayList<String>()));
		}
		return rows;
	}

	private static TabsNavFragment top(TabsActivity activity) {
		ArrayList<TabsNavFragment> stack = activity.getFragmentForTabID(TabID.Home);
		return stack.get(stack.size() - 1);
	}

	/** Taps the first row of the page that is of the class, or that shows the text. */
	private static void tap(TabsNavFragment page, Class<?> kind, String text) {
		ListView list = (ListView) page.getView().findViewById(R.id.listView);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (kind.isInstance(row) || texts(row, new ArrayList<String>()).contains(text)) {
				list.performItemClick(row, i, list.getAdapter().getItemId(i));
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		fail("no row " + kind.getSimpleName() + " " + text);
	}

	/** Home, menu, the entry. */
	private static TabsNavFragment fromMenu(TabsActivity activity, String entry) {
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
			if (fragment instanceof NavControllerFragment && fragment.getArguments().getSerializable(NavControllerFragment.TABID) == TabID.Home)
				fragment.getView().findViewById(R.id.menuButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		tap(top(activity), Void.class, entry);
		return top(activity);
	}

	/** The login button of the account page opens the sign-in screen. */
	private static OAuthActivity loginScreen(TabsActivity activity) {
		TabsNavFragment account = fromMenu(activity, "My account");
		assertTrue(account instanceof MyAccountFragment);
		shadowOf(activity).clearNextStartedActivities();
		tap(account, AccButtonItem.class, null);
		// what the login button started, not a permission request of the start-up
		Intent intent;
		do
			intent = shadowOf(activity).getNextStartedActivity();
		while (intent != null && intent.getComponent() == null);
		assertEquals(OAuthActivity.class.getName(), intent.getComponent().getClassName());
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
		HttpURLConnection form = (HttpURLConnection) new URL(page).openConnection();
		assertEquals(200, form.getResponseCode());
		assertTrue(new String(form.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("name=\"password\""));

		HttpURLConnection post = (HttpURLConnection) new URL(page).openConnection();
		post.setInstanceFollowRedirects(false);
		post.setRequestMethod("POST");
		post.setDoOutput(true);
		try (OutputStream out = post.getOutputStream()) {
			out.write(("username=" + user + "&password=" + password + "&login=1").getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(302, post.getResponseCode());
		String redirect = post.getHeaderField("Location");

		WebViewClient client = shadowOf(web).getWebViewClient();
		if (!client.shouldOverrideUrlLoading(web, redirect)) {
			client.onPageStarted(web, redirect, null);
			client.onPageFinished(web, redirect);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static OAuthActivity login(TabsActivity activity, String user, String password) throws Exception {
		OAuthActivity screen = loginScreen(activity);
		signIn(screen, user, password);
		await(() -> screen.isFinishing());
		return screen;
	}

	private static long expiry(String jwt) throws Exception {
		return new JSONObject(new String(Base64.getUrlDecoder().decode(jwt.split("\\.")[1]), StandardCharsets.UTF_8)).getLong("exp");
	}

	@Test
	public void aLoginFromTheAccountPageShowsTheProfileAndSendsTheIdentity() throws Exception {
		TabsActivity activity = Airport.launch();
		assertEquals(Arrays.asList(
				"ListTitleItem [My airport]", "HeadLineItem [Airport account]", "DescriptionItem [Log in to see your account.]",
				"AccButtonItem []", "ButtonItem [Create an account]"), rows(fromMenu(activity, "My account")));

		login(activity, "erika", "erika-pass");
		await(() -> setting(FRASettings.Settings_Oauth_MembershipID).length() > 0);

		assertTrue(OAuthTools.getLogStatus());
		assertEquals("Erika Mustermann", setting(FRASettings.Settings_Oauth_UserName));
		// a rewards member: the grid titled with the name, the rows of all account types and of
		// SHOP/LP, then the logout button
		assertEquals(Arrays.asList(
				"ImageGrid3x1Item [Log in, Create an account, Join rewards, Erika Mustermann]",
				"HomeListItem [Personal settings]", "HomeSeperatorItem []",
				"HomeListItem [Parking offers]", "HomeSeperatorItem []",
				"ButtonItem [Log out]"), rows(fromMenu(activity, "My account")));

		TagService.Event identity = null;
		for (int i = 0; i < 100 && identity == null; i++) {
			for (TagService.Event event : Airport.tagServer.getEvents())
				if (event.eventType.equals("identity") && ERIKA.equals(event.details.get("logon_value")))
					identity = event;
			Thread.sleep(100);
		}
		assertNotNull("no identity at the tag server", identity);
		assertEquals("customer_id", identity.details.get("logon_type"));
	}

	@Test
	public void aLoginTheServerDeniesLeavesTheScreenOpen() throws Exception {
		TabsActivity activity = Airport.launch();
		OAuthActivity screen = loginScreen(activity);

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
		assertTrue(expiry(expired) <= System.currentTimeMillis() / 1000);
		Airport.signIn.accessSeconds = 300;

		fromMenu(activity, "My account");
		await(() -> !setting(FRASettings.SETTINGS_AOE_ACCES_TOKEN).equals(expired)
				&& expiry(setting(FRASettings.SETTINGS_AOE_ACCES_TOKEN)) > System.currentTimeMillis() / 1000);

		assertNotEquals(refresh, setting(FRASettings.SETTINGS_AOE_REFRESH_TOKEN));
		// the new token is good for the profile
		await(() -> setting(FRASettings.Settings_Oauth_UserName).equals("Max Mustermann"));
		assertTrue(OAuthTools.getLogStatus());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the codes are drawn and turned on real bitmaps
	public void theLoyaltyPageShowsTheMemberCardWithStatusAndItsCodesCarryTheMembershipId() throws Exception {
		TabsActivity activity = Airport.launch();
		login(activity, "erika", "erika-pass");
		await(() -> setting(FRASettings.Settings_Oauth_MembershipID).length() > 0);

		TabsNavFragment loyalty = fromMenu(activity, "Rewards");
		assertTrue(loyalty instanceof LoyalityFragment);
		// the news item gets no row
		assertEquals(Arrays.asList("ImageGrid3x1Item [QR code, Member card, Barcode, Rewards]",
				"HomeListItem [Rewards shop]", "HomeSeperatorItem []"), rows(loyalty));

		loyalty.getView().findViewById(R.id.image2Frame).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		TabsNavFragment card = top(activity);
		assertTrue(card instanceof MemberCardDetailsFragment);
		assertEquals("MemberCardItem [EXCLUSIVE, 9276 0045 1123 8841, 04/19, ERIKA MUSTERMANN]", rows(card).get(0));

		tap(card, Void.class, "Barcode");
		assertEquals("9276004511238841", decode(top(activity), R.id.bar_image));
		activity.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		tap(top(activity), Void.class, "QR code");
		assertEquals("9276004511238841", decode(top(activity), R.id.qr_image));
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
			width = height;
			height = bitmap.getWidth();
		}
		BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
		return new MultiFormatReader().decode(binary, Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
	}

	@Test
	public void aLogoutClearsTheTokensAndTheLoggedInFlag() throws Exception {
		TabsActivity activity = Airport.launch();
		login(activity, "erika", "erika-pass");
		await(() -> setting(FRASettings.Settings_Oauth_MembershipID).length() > 0);

		tap(fromMenu(activity, "My account"), Void.class, "Log out");

		assertEquals("", setting(FRASettings.SETTINGS_AOE_ACCES_TOKEN));
		assertEquals("", setting(FRASettings.SETTINGS_AOE_REFRESH_TOKEN));
		assertEquals("", setting(FRASettings.Settings_Oauth_MembershipID));
		assertFalse(FRASettings.get(activity, "loggedin", true));
		assertFalse(OAuthTools.getLogStatus());
		assertEquals("AccButtonItem []", rows(top(activity)).get(3));
	}
}
