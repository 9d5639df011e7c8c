package kr.meldarix.carrierplan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TabHost;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowEnvironment;

import web.WebStub;

/**
 * Plays the parts of Android that Robolectric leaves to the test: it mounts the storage, runs the
 * services the app starts (one Service instance, as Android keeps one), waits for the sync thread
 * and draws a screen to a PNG. The web stand-in answers the app's http requests.
 */
public class Host {
	public static final File PAGES = new File("stubs/web/pages");

	private static ServiceController<Service> sService;

	public static Application app() {
		return (Application) RuntimeEnvironment.getApplication();
	}

	/** External storage mounted, as MEDIA_MOUNTED tells the Receiver. */
	public static void mount() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		new Receiver().onReceive(app(), new Intent(Intent.ACTION_MEDIA_MOUNTED));
		idle();
	}

	/** Starts the web stand-in on the given folder and points the JVM's http proxy at it. */
	public static WebStub web(File folder) throws Exception {
		WebStub web = new WebStub(0, folder).start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(web.getPort()));
		return web;
	}

	public static void stop(WebStub web) {
		web.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		sService = null;
	}

	/** Stores an account as the settings screen stores it. */
	public static void account(int carrier, String id, String password) {
		Preferences p = app().P;
		p.P.edit().putString(app().getString(R.string.p_carrier_k), Integer.toString(carrier))
				.putString(app().getString(R.string.p_id_k), id).commit();
		p.setPassword(password);
	}

	/** A setting written as the settings screen writes it (the Application's listener reacts). */
	public static void set(int key, Object value) {
		SharedPreferences.Editor editor = app().P.P.edit();
		if (value instanceof Boolean) {
			editor.putBoolean(app().getString(key), (Boolean) value);
		} else {
			editor.putString(app().getString(key), value.toString());
		}
		editor.commit();
		idle();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Delivers each intent started for Service to the one Service instance, waiting for the sync
	 * thread a REFRESH starts, until none is left.
	 */
	public static void runServices() throws InterruptedException {
		Intent intent;
		idle();
		while ((intent = shadowOf(app()).getNextStartedService()) != null) {
			if (!Service.class.getName().equals(intent.getComponent().getClassName())) {
				continue;
			}
			Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
			if (sService == null || sService.get().getApplication() != app()) {
				sService = Robolectric.buildService(Service.class, intent).create();
			}
			sService.withIntent(intent).startCommand(0, 0);
			for (Thread thread : Thread.getAllStackTraces().keySet()) {
				if (!before.contains(thread) && thread.getName().startsWith("Thread-")) {
					while (thread.isAlive()) {
						thread.join(50);
						idle();
					}
				}
			}
			idle();
		}
	}

	/** Draws the activity's window at 480x800 into target/NAME.png. */
	public static File png(Activity activity, String name) throws Exception {
		View view = activity.getWindow().getDecorView();
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		// The first pass lets a scrolling view (the pager) reach its place, the second draws it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		view.draw(new Canvas(bitmap));
		view.draw(new Canvas(bitmap));
		File file = new File("target", name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/**
	 * Robolectric's own TabHost shadow keeps tabs out of the TabWidget, so the app's TabsAdapter
	 * finds no tab view; these empty shadows (robolectric.properties) let the real TabHost run.
	 */
	@Implements(TabHost.class)
	public static class RealTabHost extends org.robolectric.shadows.ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/**
	 * The launcher: Robolectric's AppWidgetManager shadow updates widgets by id only; this one
	 * also takes the update by provider that the app's AppWidgetProvider sends.
	 */
	@Implements(AppWidgetManager.class)
	public static class Launcher extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}
}
