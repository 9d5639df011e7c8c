/*
 * Starts MainActivity under Robolectric from stored settings and checks what the tabs show. The
 * cases are the settings panel with no account, formatted values and counts from stored results,
 * error text with its code after a failed login, a refresh broadcast reaching a recreated
 * activity, and per-row totals. Each test stores values through Host and Preferences first, then
 * launches. The helper text switches to a tab and idles before reading a view. The helper list
 * reaches a tab's ListView through the pager's fragment, so that tab must have been shown first.
 */
package kr.meldarix.carrierplan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import web.WebStub;

/**
 * Job 1: MainActivity as the launcher starts it, without an account and with stored values.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private WebStub mWeb;

	@Before
	public void setUp() throws Exception {
		Host.mount();
		// The check server (CheckTask) is answered by the stand-in, not the outside.
		mWeb = Host.web(Host.PAGES);
	}

	@After
	public void tearDown() {
		Host.stop(mWeb);
	}

	/** MainActivity as the manifest's launcher entry starts it. */
	static MainActivity launch() {
		// setPackage limits resolution to this app, so the assertion below checks the manifest's
		// own launcher entry.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(Host.app().getPackageName());
		ResolveInfo info = Host.app().getPackageManager().resolveActivity(launcher, 0);
		assertEquals(MainActivity.class.getName(), info.activityInfo.name);
		return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
	}

	/** Shows tab i and returns the text of view id on it. */
	static String text(Activity activity, int tab, int id) {
		((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(tab);
		Host.idle();
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The list of tab i (shown last), its header first. */
	static ListView list(FragmentActivity activity, int tab) {
		// Uses the tag form FragmentPagerAdapter gives its fragments, android:switcher:<pager
		// id>:<position>, so the fragment is found only once its page has been created.
		return (ListView) activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab).getView().findViewById(android.R.id.list);
	}

	@Test
	public void withoutAccountShowsSettingPanel() {
		MainActivity activity = launch();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.setting).getVisibility());
		assertEquals(View.GONE, activity.findViewById(android.R.id.tabhost).getVisibility());
		activity.findViewById(R.id.setting_launch).performClick();
		assertEquals(PreferenceActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withAccountTabsShowStoredValues() {
		Host.account(C.CARRIER_SK, "user", "secret");
		Host.set(R.string.p_point_k, true);
		Host.set(R.string.p_pay_k, true);
		Calendar time = Calendar.getInstance();
		time.set(2012, Calendar.APRIL, 25, 10, 20, 30);
		Preferences p = Host.app().P;
		p.edit();
		p.setLoginResult(1);
		p.setFreeResult(1);
		p.setBillResult(1);
		p.setPointResult(1);
		p.setPayResult(1);
		// Worked values for the free tab: 9000 over 12000 shows as 150 and 200 minutes (9000 / 60
		// = 150) and as 75.0%, and 409600 shows as 400.0MB (409600 / 1024 = 400).
		p.setFreePhoneNormal(9000);
		p.setFreePhoneNormalTotal(12000);
		p.setFreeMessageNormalCount(70);
		p.setFreeMessageNormalCountTotal(100);
		p.setFreeDataNormal(409600);
		p.setFreeDataNormalTotal(512000);
		p.setFreeTimeSuccess(time);
		p.setBillTotal(23000);
		// Entries are separated by & and each name from its value by ==, so this list holds two
		// rows.
		p.setBillList(new StringBuffer("국내통화료==12,000&합계==23,000"));
		p.setBillTimeSuccess(time);
		p.setPointFree(12345);
		p.setPointTimeSuccess(time);
		// Fields are separated by =; the pay tab's row shows the second field at index 1.
		p.setPayList(new StringBuffer("2012.03.25=2012년 02월=자동이체=가나은행=23,000=23,000=0=완납=-"));
		p.setPayTimeSuccess(time);
		p.commit();

		MainActivity activity = launch();
		assertEquals(View.GONE, activity.findViewById(R.id.setting).getVisibility());
		TabHost tabs = (TabHost) activity.findViewById(android.R.id.tabhost);
		assertEquals(View.VISIBLE, tabs.getVisibility());
		String[] titles = { "무료잔여량", "실시간요금", "멤버쉽", "소액결제" };
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], ((TextView) tabs.getTabWidget().getChildTabViewAt(i).findViewById(android.R.id.title)).getText().toString());
		}
		assertEquals("150분 0초", text(activity, 0, R.id.free_phone_item));
		assertEquals("200분 0초", text(activity, 0, R.id.free_phone_total));
		assertEquals("75.0%", text(activity, 0, R.id.free_phone_percent));
		assertEquals("70건", text(activity, 0, R.id.free_message_item));
		assertEquals("400.0MB", text(activity, 0, R.id.free_data_item));
		assertEquals("2012/04/25 10:20:30", text(activity, 0, R.id.free_time_success));
		assertEquals(View.GONE, activity.findViewById(R.id.free_time_error).getVisibility());
		assertEquals("23,000원", text(activity, 1, R.id.bill_total_item));
		// Only the bill total and list were stored, so the phone line has no value.
		assertEquals("N/A", text(activity, 1, R.id.bill_phone_item));
		// One adapter item is the header, so the two stored bill entries give a count of 3.
		assertEquals(2, list(activity, 1).getAdapter().getCount() - 1);
		assertEquals("12,345점", text(activity, 2, R.id.point_item));
		assertEquals("2012/04/25 10:20:30", text(activity, 3, R.id.pay_time_success));
		assertEquals("2012년 02월", ((String[]) list(activity, 3).getAdapter().getItem(1))[1]);
	}

	@Test
	public void failedResultShowsErrorAndCode() {
		Host.account(C.CARRIER_SK, "user", "secret");
		// Result 1102 is shown as e_sk_login_password followed by (#1102) on both tabs, and the
		// free values fall back to N/A.
		Host.app().P.setLoginResult(1102);
		MainActivity activity = launch();
		String error = activity.getString(R.string.e_sk_login_password) + " (#1102)";
		assertEquals(activity.getString(R.string.time_error), text(activity, 0, R.id.free_time_success));
		assertEquals(error, text(activity, 0, R.id.free_time_error));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.free_time_error).getVisibility());
		assertEquals("N/A", text(activity, 0, R.id.free_phone_item));
		assertEquals(error, text(activity, 1, R.id.bill_time_error));
	}

	/** After a rotation the shown tabs still take the data of each finished sync. */
	@Test
	public void recreatedScreenShowsTheNextSync() {
		Host.account(C.CARRIER_SK, "user", "secret");
		Host.app().P.setFreeResult(1);
		Host.app().P.setFreePhoneNormal(9000);
		// Built without the launcher intent; recreate replaces the activity, and controller.get
		// then returns the new one.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals("150분 0초", text(controller.get(), 0, R.id.free_phone_item));
		controller.recreate();
		Host.app().P.setFreePhoneNormal(6000);
		// The assertion expects the recreated activity to reread the stored value on
		// REFRESH_FINISH: 6000 / 60 = 100 minutes.
		Host.app().sendBroadcast(new Intent("kr.meldarix.carrierplan.REFRESH_FINISH"));
		Host.idle();
		assertEquals("100분 0초", text(controller.get(), 0, R.id.free_phone_item));
	}

	/** Each row's total shows by its own value: KT's unlimited data has none, its WiBro has one. */
	@Test
	public void rowTotalsFollowTheirOwnValues() {
		Host.account(C.CARRIER_KT, "user", "secret");
		Preferences p = Host.app().P;
		p.setFreeResult(1);
		p.setFreeDataUnlimit(102400);
		p.setFreeDataWibro(512000);
		// 1024000 / 1024 gives the 1,000.0MB total. The unlimited data value has no total set, so
		// its total view stays gone.
		p.setFreeDataWibroTotal(1024000);
		MainActivity activity = launch();
		assertEquals("1,000.0MB", text(activity, 0, R.id.free_data_wibro_total));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.free_data_wibro_total).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.free_data_total).getVisibility());
	}
}
