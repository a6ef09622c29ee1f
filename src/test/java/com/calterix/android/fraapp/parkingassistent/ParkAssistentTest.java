/*
 * Drives the parking assistant, which each test opens afresh from its Home page tile. Its choices
 * are made on child screens, each picked up with started from the screen that opened it. Two
 * helpers act on views: touch sends a down and up event to a choice button's background, and click
 * performs a click. Both then idle the main looper so that posted work, such as starting the next
 * screen or returning a result, has run before the caller looks. The pick, chooseTimes and
 * scanVoucher helpers combine these steps into whole choices. The tests cover summary labels, the
 * booking link, a refused voucher, recreation of the date dialog, a drive-out before the drive-in,
 * receiver removal, and the accept button.
 */
package com.calterix.android.fraapp.parkingassistent;

import static com.calterix.android.fraapp.Screens.awaitStarted;
import static com.calterix.android.fraapp.Screens.openTile;
import static com.calterix.android.fraapp.Screens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.Screens;
import com.calterix.android.fraapp.data.FRAMac;
import com.calterix.android.fraapp.scanner.ScannerTest;
import com.calterix.android.fraapp.tabs.TabsActivity;
import com.google.zxing.BarcodeFormat;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.host.Airport;
import stubs.host.ShadowReceiverContext;

/**
 * The parking assistant, opened from its Home page tile: its choices come back from the screens
 * it opens, the voucher from the camera (CODE 128), and "offers" checks the voucher with the
 * voucher stand-in and opens the booking page. Each test starts as a new installation.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowReceiverContext.class)
public class ParkAssistentTest {

	/**
	 * The summary screen opened in openFromItsTile. The choice helpers, label and every test act
	 * on it.
	 */
	private ParkAssistentActivity park;

	@Rule
	public final TestRule newInstallation = new Screens.NewInstallation().forgettingRevisions();

	@Before
	public void openFromItsTile() throws Exception {
		TabsActivity home = Airport.launch();
		// answered, so that the start's survey doesn't ask in between the date and time dialogs
		Airport.survey.answers.put(FRAMac.getMac(), "Ignore");
		// The assistant is reached through the Home tile whose label is "Parking assistant".
		park = openTile(home, "Parking assistant", ParkAssistentActivity.class);
	}

	/** A tap on choice button n of a screen (its background reacts to the touch). */
	private static void touch(Activity screen, int button) {
		// The button id names a container, and the taps go to its buttonBackground child. A DOWN
		// then an UP event at the same point and time make a complete tap.
		View background = screen.findViewById(button).findViewById(R.id.buttonBackground);
		background.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		background.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		// Idling lets the screen started by the tap be found by the caller.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Reads the caption in a summary button's textParkButton child. The caption changes as choices
	 * come back.
	 */
	private String label(int button) {
		return ((TextView) park.findViewById(button).findViewById(R.id.textParkButton)).getText().toString();
	}

	/**
	 * Searches depth-first and returns the view itself if it matches, otherwise the first match
	 * among the children in order. It returns null when nothing matches. This reaches pickers
	 * inside dialog decor views without knowing their ids.
	 */
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view))
			return type.cast(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}

	/** The date dialog, then the time dialog it opens, then "set". */
	private static void pick(DatePickerActivity times, int view, int year, int month, int day, int hour, int minute) {
		click(times, view);
		// Clicking the in or out field opens PickDateAndTimeActivity, whose first dialog is the
		// date dialog.
		PickDateAndTimeActivity pick = started(times, PickDateAndTimeActivity.class);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The month argument counts from 1 and DatePicker counts from 0, so pick(..., 5, ...) sets
		// index 4, which is May, shown as 20.05.2030 in the booking link.
		find(dialog.getWindow().getDecorView(), DatePicker.class).updateDate(year, month - 1, day);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming the date opens the time dialog, so the latest dialog is read again after
		// idling.
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		TimePicker clock = find(dialog.getWindow().getDecorView(), TimePicker.class);
		clock.setHour(hour);
		clock.setMinute(minute);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The pick screen's imageButton hands the chosen date and time back to the times screen.
		click(pick, R.id.imageButton);
	}

	/**
	 * Drive-in is 20 May 2030 at 08:30 and drive-out is 27 May 2030 at 18:05. The booking link in
	 * the first test expects exactly these values.
	 */
	private void chooseTimes() {
		touch(park, R.id.button3);
		DatePickerActivity times = started(park, DatePickerActivity.class);
		pick(times, R.id.inView, 2030, 5, 20, 8, 30);
		pick(times, R.id.outView, 2030, 5, 27, 18, 5);
		// The times screen's imageButton accepts the valid pair and returns it to the summary.
		click(times, R.id.imageButton);
	}

	private void scanVoucher(String code) throws Exception {
		touch(park, R.id.button4);
		CouponScannerActivity scanner = started(park, CouponScannerActivity.class);
		// A surface is created before a CODE 128 frame carrying the given text is fed to the
		// scanner.
		ScannerTest.surfaceCreated(scanner);
		ScannerTest.frame(scanner, BarcodeFormat.CODE_128, code);
		// The scanner finishes on its own once it has read the code, so the test waits for that.
		// Idling then delivers the voucher to the summary.
		Airport.await("the voucher", () -> scanner.isFinishing());
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theChoicesShowOnTheSummaryAndOffersOpenTheBookingWithThem() throws Exception {
		// the summary's choices and buttons in words before any choice
		assertEquals(Arrays.asList("Location or terminal", "Airline", "Parking period", "Voucher"),
				Arrays.asList(label(R.id.button1), label(R.id.button2), label(R.id.button3), label(R.id.button4)));
		assertEquals("Offers", ((TextView) park.findViewById(R.id.imageButton2)).getText().toString());
		touch(park, R.id.button1);
		ParkLocationActivity location = started(park, ParkLocationActivity.class);
		// The second location choice shows as "Terminal 2" on the summary.
		touch(location, R.id.button2);
		click(location, R.id.imageButton);
		assertEquals("Terminal 2", label(R.id.button1));

		// an airline replaces the location, and brings its terminal
		touch(park, R.id.button2);
		ParkAirlineActivity airlines = started(park, ParkAirlineActivity.class);
		ListView list = (ListView) airlines.findViewById(R.id.listView);
		// Rows are built through the adapter, and the first TextView in each row holds the airline
		// name. Only the Lufthansa row is clicked.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView name = find(row, TextView.class);
			if (name != null && name.getText().toString().equals("Lufthansa"))
				list.performItemClick(row, i, 0);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Lufthansa", label(R.id.button2));
		// Choosing an airline resets the location caption to its prompt.
		assertEquals("Location or terminal", label(R.id.button1));

		chooseTimes();
		scanVoucher("PARK-FRA-2000");
		// Offers becomes enabled once the times and the voucher are set.
		assertTrue(park.findViewById(R.id.imageButton2).isEnabled());
		click(park, R.id.imageButton2);

		// The booking link carries terminal=1, which comes from the airline, not from the earlier
		// Terminal 2. It also carries the chosen times in dd.MM.yyyy and HH:mm form, and the
		// scanned voucher.
		Intent booking = awaitStarted(park);
		assertEquals(Intent.ACTION_VIEW, booking.getAction());
		assertEquals("https://parking.airport.example/booking?terminal=1&from=20.05.2030&fromtime=08:30"
				+ "&to=27.05.2030&totime=18:05&voucher=PARK-FRA-2000", booking.getDataString());
	}

	@Test
	public void aVoucherOutsideItsPeriodIsRefusedAndNoBookingOpens() throws Exception {
		chooseTimes();
		// The 2030 period chosen here lies outside this voucher's period.
		scanVoucher("SUMMER-2021");
		touch(park, R.id.button1);
		ParkLocationActivity location = started(park, ParkLocationActivity.class);
		touch(location, R.id.button1);
		click(location, R.id.imageButton);
		// The latest dialog is still chooseTimes' time dialog. It is remembered so that a newer
		// dialog can be detected.
		AlertDialog timePicker = ShadowAlertDialog.getLatestAlertDialog();
		click(park, R.id.imageButton2);

		// The voucher check ends in a new dialog, so the test waits until a different dialog
		// becomes the latest.
		Airport.await("the refusal", () -> ShadowAlertDialog.getLatestAlertDialog() != timePicker);
		assertEquals("Invalid voucher", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// With no activity started, no booking page opened.
		assertNull(shadowOf(park).getNextStartedActivity());
	}

	@Test
	public void theDateDialogOutlivesATurnOfTheScreen() throws Exception {
		touch(park, R.id.button3);
		DatePickerActivity times = started(park, DatePickerActivity.class);
		click(times, R.id.inView);
		// The pick screen is built by hand from the started intent so that its controller can
		// recreate it.
		Intent intent = shadowOf(times).getNextStartedActivity();
		ActivityController<PickDateAndTimeActivity> pick = Robolectric.buildActivity(PickDateAndTimeActivity.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();

		// the screen turned while the date dialog is open: the dialog is made again from its state
		pick.recreate();
		shadowOf(Looper.getMainLooper()).idle();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Month index 4 is May, which the date field shows as "20 05 2030".
		find(dialog.getWindow().getDecorView(), DatePicker.class).updateDate(2030, 4, 20);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("20 05 2030", ((TextView) pick.get().findViewById(R.id.tvDate)).getText().toString());
	}

	@Test
	public void aDriveOutBeforeTheDriveInIsRefused() throws Exception {
		touch(park, R.id.button3);
		DatePickerActivity times = started(park, DatePickerActivity.class);
		pick(times, R.id.inView, 2030, 5, 27, 18, 5);
		// The drive-out at 09:00 comes before the drive-in at 18:05 on the same day, so the alert
		// follows.
		pick(times, R.id.outView, 2030, 5, 27, 9, 0);

		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Drive-out before drive-in", shadowOf(alert).getTitle().toString());
		// Accept is off while the pair is invalid.
		assertFalse(times.findViewById(R.id.imageButton).isEnabled());
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After the alert is dismissed, both fields show their prompt again.
		assertEquals("Choose date and time", ((TextView) times.findViewById(R.id.textView10)).getText().toString());
		assertEquals("Choose date and time", ((TextView) times.findViewById(R.id.textView20)).getText().toString());
		assertEquals("Choose a drive-out after the drive-in.", shadowOf(alert).getMessage().toString());
	}

	@Test
	public void theTimesScreenStopsListeningWhenItIsClosed() throws Exception {
		touch(park, R.id.button3);
		// The times screen is built from the intent the touch started, then set up and destroyed
		// at once.
		Robolectric.buildActivity(DatePickerActivity.class, shadowOf(park).getNextStartedActivity()).setup().destroy();

		// After the destroy, no receiver in the application matches the ACTION_PARK_TIMES_CHANGED
		// intent.
		assertFalse(shadowOf(RuntimeEnvironment.getApplication())
				.hasReceiverForIntent(new Intent("com.calterix.android.fraapp.data.ACTION_PARK_TIMES_CHANGED")));
	}

	@Test
	public void aWrongDriveOutAfterAValidPairTurnsAcceptOff() throws Exception {
		touch(park, R.id.button3);
		DatePickerActivity times = started(park, DatePickerActivity.class);
		pick(times, R.id.inView, 2030, 5, 20, 8, 30);
		pick(times, R.id.outView, 2030, 5, 27, 18, 5);
		// A drive-out on 19 May comes before the 20 May drive-in, which turns off accept even
		// after a valid pair.
		pick(times, R.id.outView, 2030, 5, 19, 9, 0);

		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(times.findViewById(R.id.imageButton).isEnabled());
	}
}
