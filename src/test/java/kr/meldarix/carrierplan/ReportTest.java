/*
 * Exercises the report flow from the main menu's debug item. A dialog starts a debug sync, sent as
 * a REFRESH intent with the "D" extra. The sync then opens a mail dialog, and its text goes into
 * an ACTION_SEND wrapped in a chooser. Each test serves a temporary copy of the sample pages
 * through WebStub, so it can delete or rewrite pages freely. report must come before mail, because
 * mail runs the services that report queued and reads the dialog the sync opens.
 */
package kr.meldarix.carrierplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcel;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import web.WebStub;

/** Job 11: the report mail from the main menu's m_debug. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File pages;
	private WebStub web;
	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		pages = CheckTest.copy(tmp);
		web = Host.web(pages);
		// Version 1 with check notice 1 lets reports through; the last test sets check 2, after
		// which the report is refused.
		Host.app().P.setVersion(1);
		Host.app().P.setCheckNotice(1);
	}

	@After
	public void tearDown() {
		Host.stop(web);
	}

	private static String text(int id) {
		return Host.app().getString(id);
	}

	/** Opens the report dialog and presses its report button; returns the debug sync's intent. */
	private Intent report() {
		// The activity is launched once per test and reused, so a second report comes from the
		// same screen.
		if (activity == null) {
			activity = MainMenuTest.launch();
		}
		// Drains services already started, so the peek below sees only the one this report starts,
		// or null when the report is refused.
		while (shadowOf(Host.app()).getNextStartedService() != null) {
		}
		shadowOf(activity).clickMenuItem(R.id.m_debug);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(text(R.string.dialog_debug_title), shadowOf(dialog).getTitle());
		assertEquals(text(R.string.dialog_debug_market_negative), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.idle();
		// peek leaves the intent queued, so Host.runServices in mail still runs it.
		return shadowOf(Host.app()).peekNextStartedService();
	}

	/** Runs the debug sync and types the text into the mail dialog it opens. */
	private Intent mail(String input) throws Exception {
		Host.runServices();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(text(R.string.dialog_debug_email), shadowOf(dialog).getMessage());
		((EditText) shadowOf(dialog).getView()).setText(input);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		// Null when the text is refused; otherwise the chooser.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void reportSendsMailWithTheSyncedData() throws Exception {
		Host.account(1, "user", "secret");
		Intent sync = report();
		assertEquals("kr.meldarix.carrierplan.REFRESH", sync.getAction());
		// The debug sync is a REFRESH with "D" set true.
		assertTrue(sync.getBooleanExtra("D", false));

		Intent chooser = mail("잔여량이 이상하게 나와요 확인해 주세요");
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		String body = send.getStringExtra(Intent.EXTRA_TEXT);
		// The body begins with the typed text and three line breaks, followed by "* name: value"
		// lines holding the UUID and the synced figures.
		assertTrue(body.startsWith("잔여량이 이상하게 나와요 확인해 주세요\n\n\n"));
		assertTrue(body.contains("* ID: " + Host.app().P.getUUID()));
		assertTrue(body.contains("* FreeDataNormal: 409600"));
		assertTrue(body.contains("* BillTotal: 23000"));
		// Pages are left out unless report-full is on.
		assertFalse(body.contains("* HTML:"));
	}

	@Test
	public void shortTextIsRefusedAndTheNextReportRuns() throws Exception {
		Host.account(1, "user", "secret");
		report();
		// Nine characters are refused with a toast, and no activity starts.
		assertNull(mail("123456789"));
		assertEquals("10자 이상 입력하세요", ShadowToast.getTextOfLatestToast());
		// A second report from the same screen runs its own debug sync.
		assertNotNull(report());
		assertEquals(Intent.ACTION_CHOOSER, mail("잔여량이 이상하게 나와요 확인해 주세요").getAction());
	}

	@Test
	public void reportFullSendsThePagesMasked() throws Exception {
		File login = new File(pages, "loginservlet.do");
		// Puts a form holding the account's id and password at the top of the login page, read and
		// written as EUC-KR like the sample pages.
		Files.write(login.toPath(), ("<form><input name=\"ID\" value=\"hong77\"><input name=\"PASSWORD\" value=\"pw1234\"></form>"
				+ new String(Files.readAllBytes(login.toPath()), "EUC-KR")).getBytes("EUC-KR"));
		// Report-full sends the pages even without a free table.
		new File(pages, "normal.do?serviceId=S_BILL0011&viewId=V_CENT0011").delete();
		Host.account(1, "hong77", "pw1234");
		// Report-full is set straight in the stored preferences under its resource key.
		Host.app().P.P.edit().putBoolean(text(R.string.p_report_full_k), true).commit();
		report();
		String body = mail("로그인 화면이 안 넘어갑니다").<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(body.contains("* HTML:"));
		assertTrue(body.contains("$SK$"));
		// The values of the ID and PASSWORD inputs are starred, and neither the id nor the
		// password appears anywhere in the body.
		assertTrue(body.contains("<input name=\"ID\" value=\"*"));
		assertTrue(body.contains("<input name=\"PASSWORD\" value=\"*"));
		assertFalse(body.contains("hong77"));
		assertFalse(body.contains("pw1234"));
	}

	@Test
	public void nothingFoundWithoutFreeTable() throws Exception {
		// Without the free page and without report-full, the sync shows the nothing dialog instead
		// of the mail dialog.
		new File(pages, "normal.do?serviceId=S_BILL0011&viewId=V_CENT0011").delete();
		Host.account(1, "user", "secret");
		report();
		Host.runServices();
		assertEquals(text(R.string.dialog_debug_nothing), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	/** DEBUG_FINISH carries Data in a parcel between processes, LG's third free table too. */
	@Test
	public void dataKeepsItsTablesThroughAParcel() {
		Data data = new Data();
		data.FreeTable2 = "<p>2</p>";
		data.FreeTable3 = "<p>3</p>";
		data.BillTable = "<p>bill</p>";
		Parcel parcel = Parcel.obtain();
		data.writeToParcel(parcel, 0);
		// Rewinds the parcel so createFromParcel reads from the start.
		parcel.setDataPosition(0);
		Data copy = Data.CREATOR.createFromParcel(parcel);
		assertEquals("<p>2</p>", copy.FreeTable2);
		assertEquals("<p>3</p>", copy.FreeTable3);
		assertEquals("<p>bill</p>", copy.BillTable);
	}

	@Test
	public void onlyTheLatestVersionReports() throws Exception {
		Host.stop(web);
		Host.app().P.setCheck(2);
		// With check 2 stored above version 1, no debug sync starts and a toast refuses.
		assertNull(report());
		assertEquals("최신 버전만 자료신고가 가능합니다", ShadowToast.getTextOfLatestToast());
	}
}
