/*
 * Opens PreferenceActivity under Robolectric and drives it the way a user would, idling after each
 * step. Entries are clicked through the preference screen, list values are picked by tapping rows
 * in the dialog each list opens, and alert dialogs are confirmed with OK. The tests then check
 * which entries become enabled and what the stored values read back through Preferences. They also
 * check side effects such as widget updates, broadcasts, deleted icon files, toasts and a shared
 * JSON dump of every stored entry. The test screen appears only in an activity created after a key
 * is entered.
 */
package kr.meldarix.carrierplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 8: the settings screen as a user runs it, each entry clicked or picked through its own
 * dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferenceActivityTest {
	private final Application app = Host.app();
	private final Preferences p = app.P;

	/**
	 * A data URI picks the screen to open, as PreferenceActivity.DATA_WIDGET does for the widget
	 * page.
	 */
	private static PreferenceActivity open(String data) {
		Intent intent = new Intent(Host.app(), PreferenceActivity.class);
		if (data != null) intent.setData(Uri.parse(data));
		return Robolectric.buildActivity(PreferenceActivity.class, intent).setup().get();
	}

	private static Preference find(PreferenceActivity a, int key) {
		return a.findPreference(a.getString(key));
	}

	private static void click(PreferenceActivity a, int key) {
		// Clicking through the preference screen runs the same handling as a tap, including any
		// dialog it opens.
		find(a, key).performClick(a.getPreferenceScreen());
		Host.idle();
	}

	/** Opens the list's dialog and taps the row of the value, as a pick does. */
	private static ListView pick(PreferenceActivity a, int key, String value) {
		ListPreference list = (ListPreference) find(a, key);
		click(a, key);
		ListView rows = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		// findIndexOfValue maps the value to its row; the row view is built from the adapter so
		// the click carries a real view.
		int i = list.findIndexOfValue(value);
		rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
		Host.idle();
		return rows;
	}

	private static void ok(AlertDialog dialog) {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();
	}

	private static boolean enabled(PreferenceActivity a, int key) {
		return find(a, key).isEnabled();
	}

	@Test
	public void carrierAndPassword() {
		PreferenceActivity a = open(null);
		// With no carrier stored, the ID entry stays disabled until one is picked.
		assertFalse(enabled(a, R.string.p_id_k));
		ListView rows = pick(a, R.string.p_carrier_k, "1");
		// KT BIGI (21) and LG (3) rows are greyed and cannot be picked.
		assertTrue(rows.getAdapter().isEnabled(1));
		assertFalse(rows.getAdapter().isEnabled(4));
		assertFalse(rows.getAdapter().isEnabled(5));
		assertFalse(rows.getAdapter().getView(5, null, rows).isEnabled());
		assertEquals(1, p.getCarrier());
		for (int key : new int[] { R.string.p_id_k, R.string.p_password_k, R.string.p_sk_service_k, R.string.p_bill_wait_k, R.string.p_pay_k, R.string.p_limit_k }) {
			assertTrue(a.getString(key), enabled(a, key));
		}
		// The SSL entry is disabled for carrier 1 and enabled once 2 is picked.
		assertFalse(enabled(a, R.string.p_kt_ssl_k));
		// Point full follows the point sync flag, bill wait the bill flag.
		assertFalse(enabled(a, R.string.p_point_full_k));
		click(a, R.string.p_point_k);
		assertTrue(enabled(a, R.string.p_point_full_k));
		click(a, R.string.p_bill_k);
		assertFalse(enabled(a, R.string.p_bill_wait_k));
		// Clicked a second time to restore the bill flag before the carrier changes.
		click(a, R.string.p_bill_k);
		pick(a, R.string.p_carrier_k, "2");
		assertEquals(2, p.getCarrier());
		assertTrue(enabled(a, R.string.p_kt_ssl_k));
		for (int key : new int[] { R.string.p_sk_service_k, R.string.p_bill_wait_k, R.string.p_point_full_k, R.string.p_pay_k }) {
			assertFalse(a.getString(key), enabled(a, key));
		}

		// The password dialog stores it encrypted when ticked, plain otherwise.
		String stored = a.getString(R.string.p_password_k);
		for (boolean encrypt : new boolean[] { true, false }) {
			click(a, R.string.p_password_k);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) dialog.findViewById(R.id.password)).setText("pw" + encrypt);
			((CheckBox) dialog.findViewById(R.id.encrypt)).setChecked(encrypt);
			ok(dialog);
			assertEquals("pw" + encrypt, p.getPassword());
			// The raw string differs from the typed password exactly when encryption was ticked.
			assertEquals(encrypt, !("pw" + encrypt).equals(p.P.getString(stored, null)));
		}
	}

	@Test
	public void widgetColourAndBlock() {
		// A 4x1 widget is created so the colour change can be seen on its views.
		int widget = shadowOf(AppWidgetManager.getInstance(app)).createWidget(AppWidgetProvider4x1.class, R.layout.widget_4x1_h);
		PreferenceActivity a = open(PreferenceActivity.DATA_WIDGET);
		// DATA_WIDGET opens the widget sub-screen as the root.
		assertEquals(find(a, R.string.p_widget_s), a.getPreferenceScreen());
		assertFalse(enabled(a, R.string.p_widget_foreground_k));
		pick(a, R.string.p_widget_skin_k, "9");
		assertTrue(enabled(a, R.string.p_widget_foreground_k));
		assertTrue(enabled(a, R.string.p_widget_background_k));

		// The picker's ACTION_UP on the pure-hue row (4) of the first column stores red.
		click(a, R.string.p_widget_foreground_k);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ColorPickerDialog);
		View picker = ((ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		// Row 4 of 20dp rows spans 80 to 100dp, so 4.5 rows hits its middle; at density 1 that is
		// y = 90 pixels, with x = 1 in the first column.
		float y = 4.5f * 20 * picker.getResources().getDisplayMetrics().density;
		long now = SystemClock.uptimeMillis();
		picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, y, 0));
		Host.idle();
		assertFalse(dialog.isShowing());
		assertEquals(Color.RED, p.getWidgetForegroundColor());
		// The label colour on the placed widget shows that storing the colour also updated the
		// widget.
		TextView label = (TextView) shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widget).findViewById(R.id.label11);
		assertEquals(Color.RED, label.getCurrentTextColor());

		// Block -1 disables its MMS and notification entries.
		a = open(null);
		pick(a, R.string.p_block_k, "5");
		assertTrue(enabled(a, R.string.p_block_mms_k));
		pick(a, R.string.p_block_k, "-1");
		assertFalse(enabled(a, R.string.p_block_mms_k));
		assertFalse(enabled(a, R.string.p_block_notification_k));
	}

	@Test
	public void etcEntries() throws Exception {
		Host.mount();
		PreferenceActivity a = open(null);
		p.setBillTotal(1000);
		click(a, R.string.p_data_clear_k);
		// Clearing resets values to -1 and leaves no stored key beginning with data_.
		assertEquals(-1, p.getBillTotal());
		assertTrue(p.P.getAll().keySet().stream().noneMatch(k -> k.startsWith("data_")));

		// Broadcasts are cleared so the check sees only what the widget refresh sends.
		shadowOf(app).clearBroadcastIntents();
		click(a, R.string.p_widget_refresh_k);
		assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "kr.meldarix.carrierplan.UPDATE".equals(i.getAction())
				&& i.getComponent() != null && i.getComponent().getClassName().endsWith("AppWidgetProvider4x1")));

		String[] icons = { C.getIconPhonePath(), C.getIconMessagePath(), C.getIconDataPath(), C.getIconControlPath(), C.getIconBillPath(), C.getIconTimePath() };
		for (String icon : icons) {
			try (FileOutputStream out = new FileOutputStream(icon)) {
				// Each icon path gets a 4x4 PNG so the refresh has files to load.
				Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
		// As on Android, a missing file decodes to null (Robolectric makes up a bitmap).
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		click(a, R.string.p_icon_refresh_k);
		// The phone drawable's bitmap must come from the first icon path.
		assertEquals(icons[0], shadowOf(((BitmapDrawable) app.PhoneDrawable).getBitmap()).getCreatedFromPath());
		click(a, R.string.p_icon_clear_k);
		for (String icon : icons) {
			assertFalse(icon, new File(icon).exists());
		}

		// Report full: ticking it warns, and Yes unticks it.
		click(a, R.string.p_report_full_k);
		assertTrue(p.isReportFull());
		// OK on the warning dialog unticks the entry both in storage and on screen.
		ok(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(p.isReportFull());
		assertFalse(((CheckBoxPreference) find(a, R.string.p_report_full_k)).isChecked());
	}

	@Test
	public void testScreen() throws Exception {
		Host.mount();
		PreferenceActivity a = open(null);
		assertNull(find(a, R.string.p_test_s));
		shadowOf(a).clickMenuItem(R.id.m_test);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("key");
		ok(dialog);
		assertEquals("테스트 모두 활성", ShadowToast.getTextOfLatestToast());
		// The screen shows only once made again.
		assertNull(find(a, R.string.p_test_s));
		a = open(null);
		assertNotNull(find(a, R.string.p_test_s));

		click(a, R.string.p_test_icon_check_k);
		String toast = ShadowToast.getTextOfLatestToast().toString();
		// The toast starts with the storage state and shows the phone icon as absent, since this
		// test writes no icon files; it must have seven lines.
		assertTrue(toast, toast.startsWith("외장메모리 상태: mounted\n음성 아이콘: false"));
		assertEquals(7, toast.split("\n").length);

		click(a, R.string.p_test_preference_k);
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the ACTION_SEND intent whose text is the JSON dump.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		JSONArray json = new JSONArray(send.getStringExtra(Intent.EXTRA_TEXT));
		Map<String, ?> all = p.P.getAll();
		assertEquals(all.size(), json.length());
		for (int i = 0; i < json.length(); i++) {
			JSONObject o = json.getJSONObject(i);
			// Each JSON object holds a key and a value; String.valueOf compares them whatever
			// their stored type, and the size check makes the dump hold as many entries as
			// storage.
			assertEquals(String.valueOf(all.get(o.getString("key"))), String.valueOf(o.opt("value")));
		}

		// The screenshot data fills the sample figures the free tab shows.
		click(a, R.string.p_test_screenshot_data_k);
		// An account is set before launching so the main screen shows tabs instead of the settings
		// panel.
		Host.account(1, "user", "secret");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Host.idle();
		assertEquals("150분 0초", ((TextView) main.findViewById(R.id.free_phone_item)).getText().toString());

		// An empty key turns the screen off again.
		shadowOf(a).clickMenuItem(R.id.m_test);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("");
		ok(dialog);
		assertEquals("테스트 모두 비활성", ShadowToast.getTextOfLatestToast());
		// A fresh activity confirms the test screen is gone after the empty key.
		assertNull(find(open(null), R.string.p_test_s));
	}
}
