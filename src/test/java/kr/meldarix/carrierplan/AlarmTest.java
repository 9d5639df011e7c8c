/*
 * Checks that Service keeps a single repeating ELAPSED_REALTIME alarm that starts Service with
 * REFRESH, spaced by the sync-interval preference read as minutes. Each test commits that
 * preference or sends an event, lets Host.runServices deliver every intent started for Service,
 * then inspects Robolectric's shadow AlarmManager through assertArmed. The widget and boot tests
 * clear the started services first, so the next started intent is the one that event caused.
 */
package kr.meldarix.carrierplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowPendingIntent;

/**
 * Job 4: the periodic sync. Service arms a repeating alarm that sends it REFRESH, started by the
 * first widget, the interval setting and boot.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
	/**
	 * Read fresh on each call, so every check sees the alarms as they are at that moment.
	 */
	private static List<ScheduledAlarm> alarms() {
		return shadowOf((AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	/** Writes the interval as the settings screen's list does. */
	private static void interval(String minutes) throws Exception {
		// The commit is expected to start Service, and runServices delivers that intent, so the
		// alarm reflects the new value before the next assertion.
		Host.app().P.P.edit().putString(Host.app().getString(R.string.p_sync_interval_k), minutes).commit();
		Host.runServices();
	}

	/**
	 * Exactly one alarm must exist, so a new interval has to replace the old alarm, not add a
	 * second one. The L makes the product a long to match getIntervalMs: 30 minutes gives
	 * 1,800,000 ms.
	 */
	private static void assertArmed(int minutes) {
		assertEquals(1, alarms().size());
		ScheduledAlarm alarm = alarms().get(0);
		assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.getType());
		assertEquals(minutes * 60 * 1000L, alarm.getIntervalMs());
		ShadowPendingIntent operation = shadowOf(alarm.operation);
		assertTrue(operation.isService());
		assertEquals("kr.meldarix.carrierplan.REFRESH", operation.getSavedIntent().getAction());
		assertEquals(Service.class.getName(), operation.getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void firstWidgetArmsTheSyncAlarm() throws Exception {
		// Written before the widget exists, so the alarm armed by the first widget already uses 60
		// minutes.
		Host.app().P.P.edit().putString(Host.app().getString(R.string.p_sync_interval_k), "60").commit();
		shadowOf(Host.app()).clearStartedServices();
		// The launcher places the first widget: its provider gets APPWIDGET_ENABLED, then an update.
		shadowOf(AppWidgetManager.getInstance(Host.app())).createWidget(AppWidgetProvider2x1.class, R.layout.widget_2x1_h);
		// Peeking leaves the intent queued, so runServices below still delivers ALARM_START to
		// Service.
		Intent start = shadowOf(Host.app()).peekNextStartedService();
		assertEquals("kr.meldarix.carrierplan.ALARM_START", start.getAction());
		assertEquals(Service.class.getName(), start.getComponent().getClassName());
		Host.runServices();
		assertArmed(60);
	}

	@Test
	public void intervalSettingRearmsAndStops() throws Exception {
		// The sequence 30, 180, 0, 30 shows that a new interval rearms, that "0" cancels the
		// alarm, and that a later nonzero value arms it again.
		interval("30");
		assertArmed(30);
		interval("180");
		assertArmed(180);
		interval("0");
		assertEquals(0, alarms().size());
		interval("30");
		assertArmed(30);
		// An explicit ALARM_STOP to Service must cancel the alarm even when the interval is
		// nonzero.
		Host.app().startService(new Intent("kr.meldarix.carrierplan.ALARM_STOP", null, Host.app(), Service.class));
		Host.runServices();
		assertEquals(0, alarms().size());
	}

	@Test
	public void bootStartsService() throws Exception {
		// 720 minutes is expected as 43,200,000 ms once boot has started Service.
		Host.app().P.P.edit().putString(Host.app().getString(R.string.p_sync_interval_k), "720").commit();
		shadowOf(Host.app()).clearStartedServices();
		// Idling the main looper delivers the boot broadcast, and the app's receiver is expected
		// to start Service.
		Host.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Host.idle();
		assertEquals(Service.class.getName(), shadowOf(Host.app()).peekNextStartedService().getComponent().getClassName());
		Host.runServices();
		assertArmed(720);
	}
}
