/*
 * Runs full SK syncs. Each test points WebStub at the sample pages or an edited copy, stores an
 * account, launches MainActivity, clicks refresh and runs the queued services. It then checks the
 * result codes in Preferences, the tab texts, toasts and broadcasts. Edited pages go to a
 * temporary copy in EUC-KR, so the shared sample folder stays unchanged. Result 1 means success;
 * failures are numbered codes such as 1102, 1201 and 1204, appended to the error text as "
 * (#code)".
 */
package kr.meldarix.carrierplan;

import static kr.meldarix.carrierplan.MainActivityTest.list;
import static kr.meldarix.carrierplan.Host.set;
import static kr.meldarix.carrierplan.MainActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import web.WebStub;

/**
 * Job 2: an SK account synced by the menu's refresh through Service, the web stand-in serving the
 * pages (stubs/web/pages, or a changed copy of them).
 */
@RunWith(RobolectricTestRunner.class)
public class SkSyncTest {
	/**
	 * Path of the free-usage page under the pages folder, deleted or rewritten to make the free
	 * step fail.
	 */
	private static final String FREE = "normal.do?serviceId=S_BILL0011&viewId=V_CENT0011";
	/**
	 * A four-digit year, two-digit month and day, then hour, minute and second, split by slashes,
	 * a space and colons.
	 */
	private static final String TIME = "\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d";

	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();

	private WebStub mWeb;
	private Preferences P;

	@Before
	public void setUp() {
		Host.mount();
		// The application's Preferences, read after each sync.
		P = Host.app().P;
	}

	@After
	public void tearDown() {
		// mWeb stays null in a test that fails before sync starts the stub.
		if (mWeb != null) {
			Host.stop(mWeb);
		}
	}

	/** A copy of the sample pages to change. */
	private File pages() throws Exception {
		Path to = mTemp.getRoot().toPath();
		// Files.walk lists a directory before its contents, so each folder exists before its files
		// are copied. The first entry is the root itself, which relativizes to "" and resolves to
		// the existing temporary root.
		try (Stream<Path> files = Files.walk(Host.PAGES.toPath())) {
			for (Path file : (Iterable<Path>) files::iterator) {
				Path copy = to.resolve(Host.PAGES.toPath().relativize(file).toString());
				if (Files.isDirectory(file)) {
					Files.createDirectories(copy);
				} else {
					Files.copy(file, copy);
				}
			}
		}
		return mTemp.getRoot();
	}

	private static void write(File folder, String name, String html) throws Exception {
		Files.write(new File(folder, name).toPath(), html.getBytes(Charset.forName("EUC-KR")));
	}

	/** Stores the account, launches the main screen and refreshes from its menu. */
	private MainActivity sync(File folder, int carrier) throws Exception {
		mWeb = Host.web(folder);
		// Carrier 0 stores no account, for the refresh-without-account case.
		if (carrier != 0) {
			Host.account(carrier, "user", "secret");
		}
		MainActivity activity = MainActivityTest.launch();
		refresh(activity);
		return activity;
	}

	private static void refresh(MainActivity activity) throws Exception {
		shadowOf(activity).clickMenuItem(R.id.m_refresh);
		// The menu click only queues Service; runServices runs the sync so the checks below see
		// its results.
		Host.runServices();
	}

	private static Intent broadcast(String action) {
		// Returns the first broadcast with the action, or null when none was sent.
		for (Intent intent : shadowOf(Host.app()).getBroadcastIntents()) {
			if (action.equals(intent.getAction())) {
				return intent;
			}
		}
		return null;
	}

	@Test
	public void refreshSyncsAllFourTabs() throws Exception {
		set(R.string.p_point_k, true);
		set(R.string.p_pay_k, true);
		MainActivity activity = sync(Host.PAGES, C.CARRIER_SK);
		assertEquals(1, P.getLoginResult());
		assertEquals(1, P.getFreeResult());
		assertEquals(1, P.getBillResult());
		assertEquals(1, P.getPointResult());
		assertEquals(1, P.getPayResult());
		assertEquals("150분 0초", text(activity, 0, R.id.free_phone_item));
		assertEquals("200분 0초", text(activity, 0, R.id.free_phone_total));
		assertEquals("70건", text(activity, 0, R.id.free_message_item));
		assertEquals("400.0MB", text(activity, 0, R.id.free_data_item));
		assertEquals("80.0%", text(activity, 0, R.id.free_data_percent));
		assertTrue(text(activity, 0, R.id.free_time_success).matches(TIME));
		assertEquals("23,000원", text(activity, 1, R.id.bill_total_item));
		assertEquals("12,000원", text(activity, 1, R.id.bill_phone_item));
		assertEquals("12,345점", text(activity, 2, R.id.point_item));
		assertEquals(View.GONE, activity.findViewById(R.id.point_time_error).getVisibility());
		assertTrue(text(activity, 3, R.id.pay_time_success).matches(TIME));
		assertEquals(2, list(activity, 3).getAdapter().getCount() - 1);
		assertEquals(View.GONE, activity.findViewById(R.id.pay_time_error).getVisibility());
		assertEquals(activity.getString(R.string.e_success), ShadowToast.getTextOfLatestToast());
		// No block level is set, so no APNdroid broadcast goes out.
		assertNull(broadcast(C.APNDROID_ACTION));
	}

	@Test
	public void wrongPasswordGives1102() throws Exception {
		File pages = pages();
		// A login reply that redirects with err=3155 maps to 1102, the wrong-password message,
		// shown both on the free tab and as a toast.
		write(pages, "loginservlet.do", "<script>location.href='/login.do?err=3155&x=1';</script>");
		MainActivity activity = sync(pages, C.CARRIER_SK);
		String error = activity.getString(R.string.e_sk_login_password) + " (#1102)";
		assertEquals(1102, P.getLoginResult());
		assertEquals(error, text(activity, 0, R.id.free_time_error));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.free_time_error).getVisibility());
		assertEquals(error, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void freePageMissingOrUnmatched() throws Exception {
		File pages = pages();
		// A missing free page gives 1201 while the bill still syncs. A page with the hidden number
		// but a table holding no figures then gives 1204.
		new File(pages, FREE).delete();
		MainActivity activity = sync(pages, C.CARRIER_SK);
		assertEquals(1201, P.getFreeResult());
		assertEquals(1, P.getBillResult());
		assertEquals(activity.getString(R.string.e_sk_free_html) + " (#1201)", ShadowToast.getTextOfLatestToast());
		write(pages, FREE, "<form><input type='hidden' name='svc_mgmt_num' value='7000000001'></form><table class=\"tbl_new\"><tr><td>음성</td></tr></table>");
		refresh(activity);
		assertEquals(1204, P.getFreeResult());
		assertEquals(activity.getString(R.string.e_sk_free_table) + " (#1204)", text(activity, 0, R.id.free_time_error));
	}

	@Test
	public void wifiOnlyWithoutWifiRefuses() throws Exception {
		set(R.string.p_sync_wifi_k, true);
		ConnectivityManager manager = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only a mobile connection is active, so the wifi-only setting refuses the sync.
		shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		MainActivity activity = sync(Host.PAGES, C.CARRIER_SK);
		assertEquals("Wi-Fi가 연결되어 있지 않습니다", ShadowToast.getTextOfLatestToast());
		// With the result alert off only the toast goes; the refusal holds.
		set(R.string.p_sync_alert_k, false);
		ShadowToast.reset();
		refresh(activity);
		assertEquals(0, ShadowToast.shownToastCount());
		// The refused sync never logs in, so the result stays SYNC_UNKNOWN, and it sends no
		// REFRESH_START.
		assertEquals(C.SYNC_UNKNOWN, P.getLoginResult());
		assertNull(broadcast("kr.meldarix.carrierplan.REFRESH_START"));
	}

	@Test
	public void noAccountRefreshToasts() throws Exception {
		sync(Host.PAGES, 0);
		assertEquals(Host.app().getString(R.string.message_refresh_empty), ShadowToast.getTextOfLatestToast());
		assertNull(broadcast("kr.meldarix.carrierplan.REFRESH_START"));
	}

	@Test
	public void dataUnderBlockLevelSendsApndroid() throws Exception {
		set(R.string.p_block_k, "90");
		sync(Host.PAGES, C.CARRIER_SK);
		Intent block = broadcast(C.APNDROID_ACTION);
		assertNotNull(block);
		assertEquals(0, block.getIntExtra(C.APNDROID_APN, -1));
		assertEquals(C.APNDROID_ON, block.getIntExtra(C.APNDROID_MMS, -1));
		assertTrue(block.getBooleanExtra(C.APNDROID_NOTIFICATION, false));
		assertEquals(Host.app().getString(R.string.message_block), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void testDataModeReadsFilesExampleWithoutLogin() throws Exception {
		File pages = pages();
		// The login page is deleted, yet the login result is 1 and the figures differ from the
		// served sample. Test data is read from its own files without a login.
		new File(pages, "loginservlet.do").delete();
		P.setTestKey("tester");
		set(R.string.p_test_data_k, true);
		set(R.string.p_point_k, true);
		set(R.string.p_point_full_k, true);
		set(R.string.p_pay_k, true);
		MainActivity activity = sync(pages, C.CARRIER_SK);
		assertEquals(1, P.getLoginResult());
		assertEquals(1, P.getPayResult());
		assertEquals("229분 30초", text(activity, 0, R.id.free_phone_item));
		assertEquals("824.0MB", text(activity, 0, R.id.free_data_item));
		assertEquals("27,600원", text(activity, 1, R.id.bill_total_item));
		assertEquals("그린 골드 70,000점", text(activity, 2, R.id.point_item));
	}

	@Test
	public void skTingSyncs() throws Exception {
		// SK teen syncs like SK and also shows the free phone price row.
		MainActivity activity = sync(Host.PAGES, C.CARRIER_SK_TEEN);
		assertEquals(1, P.getFreeResult());
		assertEquals(1, P.getBillResult());
		assertEquals("150분 0초", text(activity, 0, R.id.free_phone_item));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.free_phone_price_row).getVisibility());
	}
}
