/*
 * Tests the five home-screen widget providers as Robolectric's AppWidgetManager shadow places and
 * draws them. The helpers first write the shown items and a sync's stored results into
 * Preferences. Each test then places widgets and either sends broadcasts or changes settings. It
 * reads the labels, their colours and the visibility of views from the placed widget views.
 * Setting items or results before placing matters, because the drawn view is built from what is
 * stored at that moment.
 */
package kr.meldarix.carrierplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Job 5: the five home-screen widgets, placed as the launcher places them, built by Views on the
 * broadcasts the system and Service send.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
	/**
	 * Index-matched with LAYOUTS: place(i) creates provider i with layout i.
	 */
	private static final Class<?>[] PROVIDERS = { AppWidgetProvider1x1.class, AppWidgetProvider2x1.class,
			AppWidgetProvider2x2.class, AppWidgetProvider3x1.class, AppWidgetProvider4x1.class };
	private static final int[] LAYOUTS = { R.layout.widget_1x1_h, R.layout.widget_2x1_h, R.layout.widget_2x2_h,
			R.layout.widget_3x1_h, R.layout.widget_4x1_h };
	private static final int NORMAL = 0xFFFFFFFF;
	/**
	 * Text colour expected for a value whose sync result failed, unless p_widget_fail_disable_k is
	 * set.
	 */
	private static final int INVALID = 0xFFFF5555;

	/**
	 * The shadow acts as the launcher. createWidget gives an id, and getViewFor gives that
	 * widget's current view.
	 */
	private static ShadowAppWidgetManager launcher() {
		return shadowOf(AppWidgetManager.getInstance(Host.app()));
	}

	@SuppressWarnings("unchecked")
	private static int place(int i) {
		return launcher().createWidget((Class<? extends android.appwidget.AppWidgetProvider>) PROVIDERS[i], LAYOUTS[i]);
	}

	/**
	 * Writes all six item slots and pads the unused ones with 0. For example, items(PHONE, BILL,
	 * POINT, TIME) stores 0 in slots 5 and 6.
	 */
	private static void items(int... items) {
		int[] keys = { R.string.p_widget_item1_k, R.string.p_widget_item2_k, R.string.p_widget_item3_k,
				R.string.p_widget_item4_k, R.string.p_widget_item5_k, R.string.p_widget_item6_k };
		for (int i = 0; i < keys.length; i++) {
			Host.set(keys[i], i < items.length ? items[i] : 0);
		}
	}

	/** Stored as a sync stores them: 150 of 200 min, 70 of 100 messages, 400 of 500 MB, bill 23,000, at 09:05. */
	private static void stored(int freeResult) {
		Preferences p = Host.app().P;
		Calendar time = Calendar.getInstance();
		time.set(Calendar.HOUR_OF_DAY, 9);
		time.set(Calendar.MINUTE, 5);
		p.edit();
		p.setLoginResult(1);
		p.setFreeResult(freeResult);
		p.setBillResult(1);
		// The phone values are in seconds (9000 / 60 = 150 min, 12000 / 60 = 200). The data values
		// are in KB (409600 / 1024 = 400 MB).
		p.setFreePhoneNormal(9000);
		p.setFreePhoneNormalTotal(12000);
		p.setFreeMessageNormalCount(70);
		p.setFreeMessageNormalCountTotal(100);
		p.setFreeDataNormal(409600);
		p.setFreeDataNormalTotal(512000);
		p.setBillTotal(23000);
		p.setBillTimeSuccess(time);
		p.commit();
	}

	private static void broadcast(String action) {
		for (Class<?> provider : PROVIDERS) {
			// Addressed to each provider by component, so every placed widget type gets the
			// action. Host.idle then runs the queued receivers.
			Host.app().sendBroadcast(new Intent(action).setComponent(new ComponentName(Host.app(), provider)));
		}
		Host.idle();
	}

	private static TextView label(int widget, int id) {
		return (TextView) launcher().getViewFor(widget).findViewById(id);
	}

	private static void assertLabel(int widget, int id, String text, int color) {
		assertEquals(text, label(widget, id).getText().toString());
		// Compared as hex strings, so a failure shows both colours in readable form.
		assertEquals(Integer.toHexString(color), Integer.toHexString(label(widget, id).getCurrentTextColor()));
	}

	private static int visibility(int widget, int id) {
		return launcher().getViewFor(widget).findViewById(id).getVisibility();
	}

	@Test
	public void fiveWidgetsShowTheStoredValues() {
		items(C.ITEM_PHONE, C.ITEM_MESSAGE, C.ITEM_DATA, C.ITEM_BILL, C.ITEM_TIME);
		Host.set(R.string.p_widget_label_k, 3);
		stored(1);
		int[] widgets = new int[PROVIDERS.length];
		for (int i = 0; i < widgets.length; i++) {
			widgets[i] = place(i);
		}
		// Sent with no component, as the system sends it, and all five widgets must redraw from
		// it.
		Host.app().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
		Host.idle();
		for (int widget : widgets) {
			assertLabel(widget, R.id.label11, "150분", NORMAL);
			assertLabel(widget, R.id.label21, "70건", NORMAL);
			assertLabel(widget, R.id.label31, "400M", NORMAL);
			assertLabel(widget, R.id.label41, "23,000원", NORMAL);
			assertLabel(widget, R.id.label51, "09:05", NORMAL);
			// The sixth item slot is 0, so its line is hidden.
			assertEquals(View.GONE, visibility(widget, R.id.layout6));
			// Lines 2 (limited calls) and 3 (Ting price): no such values here.
			assertLabel(widget, R.id.label12, "N/A", NORMAL);
			assertLabel(widget, R.id.label13, "N/A", NORMAL);
			assertEquals(View.VISIBLE, visibility(widget, R.id.label13));
		}

		broadcast("kr.meldarix.carrierplan.REFRESH_START");
		for (int widget : widgets) {
			assertEquals(View.VISIBLE, visibility(widget, R.id.sync));
			assertEquals(View.INVISIBLE, visibility(widget, R.id.content));
		}
		// Changed between start and finish, so the finish broadcast must redraw from the stored
		// values, not restore the old view.
		Host.app().P.setBillTotal(24000);
		broadcast("kr.meldarix.carrierplan.REFRESH_FINISH");
		for (int widget : widgets) {
			assertEquals(View.INVISIBLE, visibility(widget, R.id.sync));
			assertEquals(View.VISIBLE, visibility(widget, R.id.content));
			assertLabel(widget, R.id.label41, "24,000원", NORMAL);
		}

		// Without the animation setting a sync start leaves the values in view.
		Host.set(R.string.p_sync_animation_k, false);
		broadcast("kr.meldarix.carrierplan.REFRESH_START");
		assertEquals(View.INVISIBLE, visibility(widgets[0], R.id.sync));
		assertEquals(View.VISIBLE, visibility(widgets[0], R.id.content));
	}

	@Test
	public void failedAndMissingValues() {
		items(C.ITEM_PHONE, C.ITEM_BILL, C.ITEM_POINT, C.ITEM_TIME);
		// A free result of 2202 marks the free values as failed while the bill result stays 1. No
		// point value is stored, so the point line shows N/A.
		stored(2202);
		int widget = place(1);
		Host.set(R.string.p_widget_label_k, 1);
		// No broadcast is sent after Host.set, so changing a setting must redraw the placed widget
		// by itself.
		assertLabel(widget, R.id.label11, "150분", INVALID);
		assertLabel(widget, R.id.label21, "23,000원", NORMAL);
		assertLabel(widget, R.id.label31, "N/A", INVALID);
		// The time counts as good when the bill is.
		assertLabel(widget, R.id.label41, "09:05", NORMAL);
		// With label setting 1, the second line is gone. With 3 it is shown (see the first test).
		assertEquals(View.GONE, visibility(widget, R.id.label12));

		Host.set(R.string.p_widget_fail_disable_k, true);
		assertLabel(widget, R.id.label11, "150분", NORMAL);
		assertLabel(widget, R.id.label31, "N/A", NORMAL);

		// N/A is replaced by an empty label.
		Host.set(R.string.p_widget_label_na_k, true);
		assertLabel(widget, R.id.label31, "", NORMAL);
	}

	@Test
	public void customSkinPaintsChosenColours() {
		stored(2202);
		int widget = place(3);
		// The custom colours are written straight into the underlying SharedPreferences under
		// their keys, before skin 9 is chosen.
		Host.app().P.P.edit().putInt(Host.app().getString(R.string.p_widget_background_k), 0xFF123456)
				.putInt(Host.app().getString(R.string.p_widget_foreground_k), 0xFF00FF00).commit();
		Host.set(R.string.p_widget_skin_k, 9);
		ImageView background = (ImageView) launcher().getViewFor(widget).findViewById(R.id.background);
		// The background is drawn as a bitmap filled with the chosen colour, so one pixel shows
		// it.
		assertEquals(0xFF123456, ((BitmapDrawable) background.getDrawable()).getBitmap().getPixel(0, 0));
		// The foreground colour is the text colour, failed results included.
		assertLabel(widget, R.id.label11, "150분", 0xFF00FF00);
		assertLabel(widget, R.id.label41, "23,000원", 0xFF00FF00);
	}

	@Test
	public void verticalWidgetsShowOneLine() {
		Host.set(R.string.p_widget_label_k, 3);
		// With horizontal off, the vertical layouts show one line per item, so the second-line
		// labels are not in the view at all.
		Host.set(R.string.p_widget_horizontal_k, false);
		stored(1);
		int small = place(0);
		int large = place(2);
		Host.app().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
		Host.idle();
		float sp = Host.app().getResources().getDisplayMetrics().scaledDensity;
		assertLabel(small, R.id.label11, "150분", NORMAL);
		assertNull(launcher().getViewFor(small).findViewById(R.id.label12));
		// Text sizes are set in sp, so the expected pixels are 10 × scaledDensity for 1x1 and 22 ×
		// scaledDensity for 2x2.
		assertEquals(10 * sp, label(small, R.id.label11).getTextSize(), 0.01);
		assertLabel(large, R.id.label21, "70건", NORMAL);
		assertNull(launcher().getViewFor(large).findViewById(R.id.label22));
		assertEquals(22 * sp, label(large, R.id.label21).getTextSize(), 0.01);
	}

	@Test
	public void clickDoesTheChosenAction() {
		int widget = place(4);
		// Placing the first widget started the alarm (AlarmTest); only the clicks count here.
		shadowOf(Host.app()).clearStartedServices();
		// Indexed by the p_widget_action_k value. The null at 2 means that action starts Service
		// with REFRESH instead of a screen.
		Class<?>[] screens = { MainActivity.class, PreferenceActivity.class, null, SelectActivity.class, SkinSelectActivity.class };
		for (int action = 0; action < screens.length; action++) {
			Host.set(R.string.p_widget_action_k, action);
			launcher().getViewFor(widget).findViewById(R.id.widget).performClick();
			Host.idle();
			Intent started = screens[action] != null ? shadowOf(Host.app()).getNextStartedActivity()
					: shadowOf(Host.app()).getNextStartedService();
			Class<?> expected = screens[action] != null ? screens[action] : Service.class;
			assertEquals(expected.getName(), started.getComponent().getClassName());
			if (screens[action] == null) {
				assertEquals("kr.meldarix.carrierplan.REFRESH", started.getAction());
			}
		}
		// The separate config button always opens the settings with the data "widget", whatever
		// action is chosen.
		launcher().getViewFor(widget).findViewById(R.id.config).performClick();
		Host.idle();
		Intent config = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(PreferenceActivity.class.getName(), config.getComponent().getClassName());
		assertEquals("widget", config.getDataString());
	}
}
