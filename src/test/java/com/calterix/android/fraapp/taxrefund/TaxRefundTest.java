/*
 * Tests open the tax refund screen from its Home tile and read the calculator, which is row 0 of
 * the screen's list. refund types a price into editText1 and reads four result fields in one go,
 * so it relies on the text change updating them synchronously. The two Chinese-locale tests depend
 * on the currency service. One waits for the loaded rate; the other installs a reply with an empty
 * value and restores the normal handler afterwards.
 */
package com.calterix.android.fraapp.taxrefund;

import static com.calterix.android.fraapp.Screens.openTile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calterix.android.fraapp.R;
import com.calterix.android.fraapp.Screens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.currency.CurrencyService;
import stubs.host.Airport;
import stubs.host.ShadowReceiverContext;
import stubs.net.Soap;

/**
 * The tax refund calculator, opened from its Home page tile; the exchange rate comes from the
 * currency stand-in (7.85 CNY for one EUR). Each test starts as a new installation.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowReceiverContext.class)
public class TaxRefundTest {

	@Rule
	public final TestRule newInstallation = new Screens.NewInstallation().forgettingRevisions();

	private static View calculator(TaxRefundActivity screen) {
		ListView list = (ListView) screen.findViewById(R.id.listView);
		// A null convertView makes the adapter build a new row on each call, so each test calls
		// this once and types into and reads from that same view.
		return list.getAdapter().getView(0, null, list);
	}

	private static String[] refund(View calculator, String price) {
		((TextView) calculator.findViewById(R.id.editText1)).setText(price);
		// Order: refund in euros, price after refund in euros, then the same two amounts times the
		// rate in editText2.
		return new String[] { text(calculator, R.id.textReimbursem), text(calculator, R.id.textPriceAfterIn01),
				text(calculator, R.id.textSaveInForei), text(calculator, R.id.textPriceAfterIn02) };
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void aPurchaseAmountGivesTheRefundOfItsBand() throws Exception {
		TaxRefundActivity screen = openTile(Airport.launch(), "Tax refund", TaxRefundActivity.class);
		View calculator = calculator(screen);

		// the title, headlines, labels and the price field's hint in words
		assertTrue(Screens.texts(screen.findViewById(R.id.view_top)).contains("Tax refund"));
		java.util.List<String> texts = Screens.texts(calculator);
		assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("Refund in euros", "Purchase price", "Refund",
				"Price after refund", "Refund in your currency", "Exchange rate for 1 EUR")));
		assertEquals("Price in EUR", ((EditText) calculator.findViewById(R.id.editText1)).getHint().toString());

		// refund, price after refund, both times the factor (1 unless a rate is loaded)
		assertEquals("[10.00€, 90.00€, 10.00, 90.00]", java.util.Arrays.toString(refund(calculator, "100")));
		// 124.99 gives the same 10.00 as 100, so within a band the refund is a fixed amount and
		// not a percentage of the price.
		assertEquals("10.00€", refund(calculator, "124.99")[0]);
		// 24 lies below the lowest band and gets nothing.
		assertEquals("0.00€", refund(calculator, "24")[0]);
		assertEquals("950.00€", refund(calculator, "6999")[0]);
		// from 7500 on 14.5 %
		assertEquals("1450.00€", refund(calculator, "10000")[0]);
	}

	@Test
	@Config(qualifiers = "zh")
	public void inChineseTheCalculatorLoadsTheRateAndGivesTheAmountsInYuan() throws Exception {
		View calculator = calculator(openTile(Airport.launch(), "Tax refund", TaxRefundActivity.class));

		// Polls until the rate field shows the downloaded 7.85, since the rate arrives after the
		// screen opens.
		Airport.await("the rate", () -> text(calculator, R.id.editText2).equals("7.85"));
		// The euro fields stay the same, while the others become 10 × 7.85 = 78.50 and 90 × 7.85 =
		// 706.50.
		assertEquals("[10.00€, 90.00€, 78.50, 706.50]", java.util.Arrays.toString(refund(calculator, "100")));
	}

	@Test
	@Config(qualifiers = "zh")
	public void aRateThatIsNoNumberEndsTheDownloadAndKeepsTheFactor() throws Exception {
		// The /Currency handler is swapped for one whose answer is marked valid but has an empty
		// Val element.
		Airport.services.removeContext("/Currency");
		Airport.services.createContext("/Currency", exchange -> Soap.reply(exchange, "GetCNY", "http://queryservices.example/",
				"<Valid>true</Valid><TS>01.01.2030 10:00</TS><Val></Val>"));
		// Airport.services is static and shared by later tests, so the finally block puts the 7.85
		// handler back even when an assertion fails.
		try {
			View calculator = calculator(openTile(Airport.launch(), "Tax refund", TaxRefundActivity.class));
			// Waits for the latest dialog, the one shown during the download, to close; this marks
			// the end of the download.
			Airport.await("the end of the download", () -> !ShadowDialog.getLatestDialog().isShowing());
			// The rate field keeps 1, so the amounts in the other currency stay equal to the euro
			// amounts.
			assertEquals("1", text(calculator, R.id.editText2));
		} finally {
			Airport.services.removeContext("/Currency");
			Airport.services.createContext("/Currency", new CurrencyService(7.85));
		}
	}
}
