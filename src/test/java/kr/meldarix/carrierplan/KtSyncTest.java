/*
 * Syncs a carrier account end to end through MainActivity's refresh menu against pages served
 * locally by WebStub, then reads the result from the tabs' views and the latest toast. Each test
 * starts a server with Host.web and stops it in finally, and sets up the account through Host. It
 * then calls refresh, which clicks the menu and runs the started services before returning the
 * activity. The error tests change what the sync meets, either an edited free page in a copied
 * tree or an https proxy pointing at the local plain server. One test checks that a refused
 * carrier leaves no sync started.
 */
package kr.meldarix.carrierplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import web.WebStub;

/**
 * Job 3: a KT or KT BIGI account synced from the main screen's refresh, through the web stand-in
 * (test-data pages at files.example, or the live https login the stand-in does not serve); LG refused.
 */
@RunWith(RobolectricTestRunner.class)
public class KtSyncTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** An account in test-data mode (test key and test data on), with the point sync ticked. */
	private static void testData(int carrier) {
		Application app = Host.app();
		Host.account(carrier, "user", "secret");
		app.P.setTestKey("key");
		// Both flags are written with commit so they are stored before refresh launches the
		// activity.
		app.P.P.edit().putBoolean(app.getString(R.string.p_test_data_k), true)
				.putBoolean(app.getString(R.string.p_point_k), true).commit();
	}

	/** Launches the main screen and syncs from its menu, as the user does. */
	private static MainActivity refresh() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
		// The click only requests a sync; Host.runServices is called next so the views are read
		// after that work has run.
		shadowOf(activity).clickMenuItem(R.id.m_refresh);
		Host.runServices();
		return activity;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The rows under a tab's header, "name=value" each. */
	private static List<String> rows(Activity activity, int headerId) {
		View view = activity.findViewById(headerId);
		// Walks up from the header view to its ListView ancestor, so the header id must sit inside
		// one.
		while (!(view instanceof ListView)) {
			view = (View) view.getParent();
		}
		ListView list = (ListView) view;
		List<String> rows = new ArrayList<String>();
		// Skips the list's header rows. Each remaining item is a String[] whose index 1 is the
		// name and index 2 the value, giving rows such as the bill lines asserted below.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			String[] row = (String[]) list.getAdapter().getItem(i);
			rows.add(row[1] + "=" + row[2]);
		}
		return rows;
	}

	private static void tab(Activity activity, int tab) {
		((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(tab);
		// Idles so work posted by the tab change runs before the caller reads the views.
		Host.idle();
	}

	@Test
	public void ktTestDataFillsTheTabs() throws Exception {
		WebStub web = Host.web(Host.PAGES);
		try {
			testData(C.CARRIER_KT);
			MainActivity activity = refresh();
			assertEquals("149분 30초", text(activity, R.id.free_phone_item));
			assertEquals("200분 0초", text(activity, R.id.free_phone_total));
			assertEquals("200건", text(activity, R.id.free_message_item));
			assertEquals("750.0MB", text(activity, R.id.free_data_item));
			assertEquals(View.VISIBLE, activity.findViewById(R.id.free_data_wibro_row).getVisibility());
			assertEquals("878.9MB", text(activity, R.id.free_data_wibro_item));
			assertEquals(View.VISIBLE, activity.findViewById(R.id.free_control_row).getVisibility());
			assertEquals("7,000원", text(activity, R.id.free_control_item));
			assertEquals("10,000원", text(activity, R.id.free_control_total));
			assertEquals(View.GONE, activity.findViewById(R.id.free_time_error).getVisibility());

			assertEquals("11,000원", text(activity, R.id.bill_phone_item));
			assertEquals("1,100원", text(activity, R.id.bill_message_item));
			assertEquals("4,400원", text(activity, R.id.bill_data_item));
			// The total matches the three lines above: 11,000 + 1,100 + 4,400 = 16,500.
			assertEquals("16,500원", text(activity, R.id.bill_total_item));
			assertEquals(List.of("국내통화료=11,000", "문자메시지이용료=1,100", "데이터형서비스=4,400", "당월요금계=16,500"),
					rows(activity, R.id.bill_total_item));

			tab(activity, 2);
			assertEquals("5,000점", text(activity, R.id.point_item));
			assertEquals("동기화를 완료하였습니다", ShadowToast.getTextOfLatestToast());
		} finally {
			Host.stop(web);
		}
	}

	@Test
	public void bigiStoredByAnOlderVersionShowsAl() throws Exception {
		WebStub web = Host.web(Host.PAGES);
		try {
			// The settings screen greys BIGI out now; an older version stored "21" under the carrier key.
			testData(C.CARRIER_KT_TEEN);
			MainActivity activity = refresh();
			assertEquals("1,000 알", text(activity, R.id.free_phone_item));
			assertEquals("200 알", text(activity, R.id.free_message_item));
			assertEquals("3,000 알", text(activity, R.id.free_data_item));
			// The control row is KT's alone.
			assertEquals(View.GONE, activity.findViewById(R.id.free_control_row).getVisibility());
		} finally {
			Host.stop(web);
		}
	}

	@Test
	public void ktFreePageErrors() throws Exception {
		Path pages = folder.getRoot().toPath();
		// Copies the whole page tree into the temporary folder so the test can overwrite one page
		// without changing Host.PAGES. Files.walk gives each directory before its contents, so
		// createDirectories runs before any file is copied into it.
		try (Stream<Path> files = Files.walk(Host.PAGES.toPath())) {
			for (Path file : (Iterable<Path>) files::iterator) {
				Path copy = pages.resolve(Host.PAGES.toPath().relativize(file).toString());
				if (Files.isDirectory(file)) {
					Files.createDirectories(copy);
				} else {
					Files.copy(file, copy);
				}
			}
		}
		File free = new File(folder.getRoot(), "carrierplan/test/kt/free_normal.html");
		WebStub web = Host.web(folder.getRoot());
		try {
			testData(C.CARRIER_KT);
			Files.write(free.toPath(), "<html><body>정회원 고객만 조회할 수 있습니다</body></html>".getBytes("EUC-KR"));
			MainActivity activity = refresh();
			assertEquals("정회원만 조회할 수 있습니다 (#2001)", text(activity, R.id.free_time_error));
			assertEquals(View.VISIBLE, activity.findViewById(R.id.free_time_error).getVisibility());
			// The bill sync is unaffected by the broken free page and still totals 16,500.
			assertEquals("16,500원", text(activity, R.id.bill_total_item));

			Files.write(free.toPath(), "<html><body><table class=\"type1\"></table></body></html>".getBytes("EUC-KR"));
			// A second sync on the same activity, without relaunching, picks up the rewritten
			// page.
			shadowOf(activity).clickMenuItem(R.id.m_refresh);
			Host.runServices();
			assertEquals("무료통화 정보를 찾을 수 없습니다 (#2202)", text(activity, R.id.free_time_error));
			assertEquals("무료통화 정보를 찾을 수 없습니다 (#2202)", ShadowToast.getTextOfLatestToast());
		} finally {
			Host.stop(web);
		}
	}

	@Test
	public void ktLiveLoginOverHttpsFails() throws Exception {
		WebStub web = Host.web(Host.PAGES);
		// The https login goes to the stand-in too, which serves no https (no request leaves the machine).
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", Integer.toString(web.getPort()));
		try {
			Host.account(C.CARRIER_KT, "user", "secret");
			MainActivity activity = refresh();
			String error = "로그인 페이지에 연결할 수 없습니다 (#2111)";
			assertEquals(error, text(activity, R.id.free_time_error));
			assertEquals(error, text(activity, R.id.bill_time_error));
			assertEquals(error, ShadowToast.getTextOfLatestToast());
		} finally {
			// The proxy properties are cleared even when an assertion fails, so later tests in the
			// JVM connect directly.
			System.clearProperty("https.proxyHost");
			System.clearProperty("https.proxyPort");
			Host.stop(web);
		}
	}

	@Test
	public void lgIsRefused() throws Exception {
		WebStub web = Host.web(Host.PAGES);
		try {
			Host.account(C.CARRIER_LG, "user", "secret");
			refresh();
			assertEquals("LG U+는 SMS인증이 필요하게 변경되어 사용이 불가능합니다", ShadowToast.getTextOfLatestToast());
			// No sync ran: nothing started, nothing stored.
			for (Intent intent : shadowOf(Host.app()).getBroadcastIntents()) {
				assertFalse(intent.toString(), "kr.meldarix.carrierplan.REFRESH_START".equals(intent.getAction()));
			}
			assertEquals(C.SYNC_UNKNOWN, Host.app().P.getLoginResult());
		} finally {
			Host.stop(web);
		}
	}
}
