package kr.meldarix.carrierplan;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import web.WebStub;

/**
 * The start: Android (here Robolectric) launches the app from the launcher and the screen is
 * drawn to target/start*.png. With -Dcarrier, -Did and -Dpassword an account is stored as the
 * settings screen stores it, the menu's refresh syncs through the web stand-in (stubs/web/pages)
 * and each tab is drawn.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class Start {
	@Test
	public void start() throws Exception {
		Host.mount();
		WebStub web = Host.web(Host.PAGES);
		try {
			String carrier = System.getProperty("carrier");
			if (carrier != null) {
				Host.account(Integer.parseInt(carrier), System.getProperty("id", "user"), System.getProperty("password", "secret"));
				// The point and pay syncs are ticked on the settings screen, so that all four tabs fill.
				Host.set(R.string.p_point_k, true);
				Host.set(R.string.p_pay_k, true);
			}
			Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
			MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
			if (carrier == null) {
				System.out.println("start: " + Host.png(activity, "start"));
				return;
			}
			shadowOf(activity).clickMenuItem(R.id.m_refresh);
			Host.runServices();
			TabHost tabs = (TabHost) activity.findViewById(android.R.id.tabhost);
			for (int i = 0; i < 4; i++) {
				tabs.setCurrentTab(i);
				Host.idle();
				System.out.println("start: " + Host.png(activity, "start-tab" + i));
			}
		} finally {
			Host.stop(web);
		}
	}
}
