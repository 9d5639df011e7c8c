/*
 * Checks how Preferences turns stored raw figures and settings into the strings and numbers the
 * screens read. Each test builds a fresh Preferences on the Robolectric application, sets carrier
 * and display settings through Host.set, and stores figures through the setters, either as single
 * calls or as the batch that store wraps in edit and commit. The expected strings show the units:
 * phone figures are seconds shown as minutes and seconds, data figures are KB shown as MB, and
 * percentages are the remaining amount over the total.
 */
package kr.meldarix.carrierplan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules by which Preferences turns stored values and settings into what the tabs, widgets
 * and Service read.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
	private Preferences P;

	@Before
	public void setUp() {
		P = new Preferences(RuntimeEnvironment.getApplication());
	}

	/** SK's sample figures as Service stores them. */
	private void store() {
		// Carrier "1" is one that isCarrierSk accepts, so the SK rules for messages apply.
		Host.set(R.string.p_carrier_k, "1");
		P.edit();
		// A free result of 1 marks the figures as synced; doDataClear later resets it to
		// SYNC_UNKNOWN.
		P.setFreeResult(1);
		// 9000 of 12000 seconds left gives 150 of 200 minutes, 75 percent.
		P.setFreePhoneNormal(9000);
		P.setFreePhoneNormalTotal(12000);
		P.setFreeMessageNormalCount(70);
		P.setFreeMessageNormalCountTotal(100);
		P.setFreeMessageNormalPrice(2000);
		P.setFreeMessageNormalPriceTotal(3000);
		// 409600 of 512000 KB left gives 400.0MB of 500.0MB, 80 percent.
		P.setFreeDataNormal(409600);
		P.setFreeDataNormalTotal(512000);
		P.commit();
	}

	@Test
	public void unitsAndFormats() {
		store();
		// Detail strings keep the seconds, while the widget forms at 52 and 56 drop them and
		// shorten MB to M.
		assertEquals("150분 0초", P.getFreePhoneDetailItem());
		assertEquals("200분 0초", P.getFreePhoneDetailTotal());
		assertEquals("75.0%", P.getFreePhoneDetailPercent());
		assertEquals(75, P.getFreePhoneDetailPercentValue());
		assertEquals("150분", P.getFreePhoneWidget1());
		assertEquals("70건", P.getFreeMessageDetailItem());
		assertEquals("400.0MB", P.getFreeData3gDetailItem());
		assertEquals("500.0MB", P.getFreeData3gDetailTotal());
		assertEquals("400M", P.getFreeData3gWidget1());
		assertEquals("23,000원", P.getBillText(23000));
		// With widget percent on, the widget shows 409600 / 512000 = 80.0% instead of the amount.
		Host.set(R.string.p_widget_percent_k, true);
		assertEquals("80.0%", P.getFreeData3gWidget1());
	}

	@Test
	public void usedShowsTotalLessRemaining() {
		store();
		// Used mode shows total less remaining: 12000 − 9000 = 3000 s = 50 minutes, and 512000 −
		// 409600 = 102400 KB = 100.0MB. The totals stay as they were.
		Host.set(R.string.p_used_k, true);
		assertEquals("50분 0초", P.getFreePhoneDetailItem());
		assertEquals("100.0MB", P.getFreeData3gDetailItem());
		assertEquals("200분 0초", P.getFreePhoneDetailTotal());
	}

	@Test
	public void unlimitedDataShowsUseOnlyWhenAsked() {
		Host.set(R.string.p_carrier_k, "1");
		P.setFreeDataUnlimit(307200);
		P.setFreeDataUnlimitTotal(307200);
		// Unlimited data shows a fixed label until p_unlimit_k asks for the amount. Its percent
		// value is 100 because the 307200 KB left equal the total.
		assertEquals("무제한", P.getFreeData3gDetailItem());
		assertEquals(100, P.getFreeData3gDetailPercentValue());
		Host.set(R.string.p_unlimit_k, true);
		assertEquals("300.0MB", P.getFreeData3gDetailItem());
	}

	@Test
	public void missingValuesAreNa() {
		Host.set(R.string.p_carrier_k, "1");
		// With nothing stored, every text getter gives C.NA and the percent value is 0.
		assertEquals(C.NA, P.getFreePhoneDetailItem());
		assertEquals(C.NA, P.getFreePhoneDetailTotal());
		assertEquals(C.NA, P.getFreePhoneDetailPercent());
		assertEquals(0, P.getFreePhoneDetailPercentValue());
		assertEquals(C.NA, P.getFreeMessageWidget1());
		assertEquals(C.NA, P.getBillText(P.getBillTotal()));
		// An item stored without its total still gives NA for both the total and the percent.
		P.setFreeDataNormal(1024);
		assertEquals(C.NA, P.getFreeData3gDetailTotal());
		assertEquals(C.NA, P.getFreeData3gDetailPercent());
	}

	@Test
	public void limitAddsLimitedCalls() {
		store();
		// The widget's second slot shows the 600 limited seconds as 10 minutes. The detail ignores
		// them until p_limit_k is on; then 9000 + 600 = 9600 s = 160 minutes and 12000 + 1200 =
		// 13200 s = 220 minutes.
		P.setFreePhoneLimit(600);
		P.setFreePhoneLimitTotal(1200);
		assertEquals("150분 0초", P.getFreePhoneDetailItem());
		assertEquals("10분", P.getFreePhoneWidget2());
		Host.set(R.string.p_limit_k, true);
		assertEquals("160분 0초", P.getFreePhoneDetailItem());
		assertEquals("220분 0초", P.getFreePhoneDetailTotal());
	}

	@Test
	public void messageCountOrPrice() {
		store();
		// For SK, turning count off shows the message price, and turning count and sum both on
		// joins the two.
		Host.set(R.string.p_message_count_k, false);
		assertEquals("2,000원", P.getFreeMessageDetailItem());
		assertEquals("3,000원", P.getFreeMessageDetailTotal());
		Host.set(R.string.p_message_count_k, true);
		Host.set(R.string.p_message_sum_k, true);
		assertEquals("70건+2,000원", P.getFreeMessageDetailItem());
		// KT has no price choice: the count stays.
		Host.set(R.string.p_carrier_k, "2");
		Host.set(R.string.p_message_count_k, false);
		assertEquals("70건", P.getFreeMessageDetailItem());
	}

	@Test
	public void bigiCountsAl() {
		// Carrier "21" passes isCarrierKt, and its figures come out in 알 with thousands separators
		// instead of minutes or MB.
		Host.set(R.string.p_carrier_k, "21");
		P.setFreePhoneNormal(1000);
		P.setFreePhoneNormalTotal(1000);
		P.setFreeDataNormal(3000);
		assertEquals("1,000 알", P.getFreePhoneDetailItem());
		assertEquals("3,000 알", P.getFreeData3gDetailItem());
	}

	@Test
	public void encryptedPasswordReadBackPlain() {
		P.setPassword("plain");
		// P.P is read directly to see the raw stored string. Unencrypted, it equals what was
		// given.
		assertEquals("plain", P.P.getString("password", null));
		P.setEncryped(true);
		P.setPassword("secret");
		// After setEncryped the stored string differs, yet getPassword returns the plain text,
		// even from a new Preferences on the same application.
		assertNotEquals("secret", P.P.getString("password", null));
		assertEquals("secret", P.getPassword());
		assertEquals("secret", new Preferences(RuntimeEnvironment.getApplication()).getPassword());
	}

	@Test
	public void carrierRulesAndAccount() {
		// Codes 1 and 11 count as SK, 2 and 21 as KT; 3 is neither.
		assertTrue(P.isCarrierSk(1) && P.isCarrierSk(11));
		assertFalse(P.isCarrierSk(2) || P.isCarrierSk(21) || P.isCarrierSk(3));
		assertTrue(P.isCarrierKt(2) && P.isCarrierKt(21));
		assertFalse(P.isCarrierKt(1) || P.isCarrierKt(11) || P.isCarrierKt(3));
		Host.set(R.string.p_id_k, "user");
		P.setPassword("secret");
		// With an id and a password but no carrier set, hasAccount is false. Carrier "11" makes it
		// true, and an empty password makes it false again.
		assertFalse(P.hasAccount());
		Host.set(R.string.p_carrier_k, "11");
		assertTrue(P.hasAccount());
		P.setPassword("");
		assertFalse(P.hasAccount());
	}

	@Test
	public void testDataNeedsTestKey() {
		// Test data is used only when p_test_data_k is on and a test key is set; either one alone
		// leaves live data.
		assertTrue(P.isLiveData());
		Host.set(R.string.p_test_data_k, true);
		assertTrue(P.isLiveData());
		P.setTestKey("tester");
		assertFalse(P.isLiveData());
		Host.set(R.string.p_test_data_k, false);
		assertTrue(P.isLiveData());
	}

	@Test
	public void widgetLabelsCutAtLabelCount() {
		// Slots beyond the count in p_widget_label_k are LABEL_NONE, and by default only the first
		// label shows.
		assertArrayEquals(new int[] { C.LABEL_NORMAL, C.LABEL_NONE, C.LABEL_NONE }, P.getWidgetLabels());
		Host.set(R.string.p_widget_label_k, "2");
		assertArrayEquals(new int[] { C.LABEL_NORMAL, C.LABEL_LIMIT, C.LABEL_NONE }, P.getWidgetLabels());
		Host.set(R.string.p_widget_label_k, "3");
		assertArrayEquals(new int[] { C.LABEL_NORMAL, C.LABEL_LIMIT, C.LABEL_TING }, P.getWidgetLabels());
	}

	@Test
	public void dataClearKeepsSettings() {
		store();
		Host.set(R.string.p_id_k, "user");
		P.setBillTotal(23000);
		// doDataClear resets the results to SYNC_UNKNOWN, the figures to NA and the bill total to
		// -1, while the carrier and id stay.
		P.doDataClear();
		assertEquals(C.SYNC_UNKNOWN, P.getFreeResult());
		assertEquals(C.NA, P.getFreePhoneDetailItem());
		assertEquals(-1, P.getBillTotal());
		assertEquals(1, P.getCarrier());
		assertEquals("user", P.getId());
	}
}
