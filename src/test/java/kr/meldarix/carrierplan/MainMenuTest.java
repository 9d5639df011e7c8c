/*
 * Launches MainActivity and clicks each options menu item. It checks the service or activity
 * intent each item starts through Robolectric's shadows, and the toast shown when refresh has no
 * account or no app answers the market link. A second test checks that the version dialog appears
 * when the stored version is behind and is not shown again on the next launch.
 */
package kr.meldarix.carrierplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 14 (main menu) and 1 (version dialog). */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
	static MainActivity launch() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
	}

	private static void view(ShadowActivity shadow, int item, String url) {
		shadow.clickMenuItem(item);
		Intent intent = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse(url), intent.getData());
	}

	/**
	 * data is null for items that start their screen without data.
	 */
	private static void screen(ShadowActivity shadow, int item, Class<?> cls, String data) {
		shadow.clickMenuItem(item);
		Intent intent = shadow.getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		assertEquals(data, intent.getDataString());
	}

	@Test
	public void menuItemsDoTheirActions() {
		MainActivity activity = launch();
		ShadowActivity shadow = shadowOf(activity);
		// Drains the services the launch started, so the assertNull after the empty refresh sees
		// only what that click did.
		while (shadowOf(Host.app()).getNextStartedService() != null) {
		}

		// No account: refresh asks for one and starts nothing.
		shadow.clickMenuItem(R.id.m_refresh);
		assertEquals(activity.getString(R.string.message_refresh_empty), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(Host.app()).getNextStartedService());
		Host.account(1, "user", "secret");
		shadow.clickMenuItem(R.id.m_refresh);
		Intent service = shadowOf(Host.app()).getNextStartedService();
		assertEquals(Service.class.getName(), service.getComponent().getClassName());
		assertEquals("kr.meldarix.carrierplan.REFRESH", service.getAction());

		// The skin URL depends on the stored random value, so the expected URL is built the same
		// way.
		view(shadow, R.id.m_skin, C.getSkinUrl(Host.app().P.getRandom()));
		view(shadow, R.id.m_homepage, "http://www.homepage.example");
		view(shadow, R.id.m_market, "market://details?id=kr.meldarix.carrierplan");
		screen(shadow, R.id.m_icon, SkinSelectActivity.class, null);
		screen(shadow, R.id.m_preference, PreferenceActivity.class, null);
		screen(shadow, R.id.m_html, WebActivity.class, "html");
		screen(shadow, R.id.m_web, WebActivity.class, "web");

		// No app answers market://: the start fails and a toast says so.
		shadowOf(Host.app()).checkActivities(true);
		shadow.clickMenuItem(R.id.m_market);
		assertEquals("마켓 앱이 설치되어 있지 않습니다", ShadowToast.getTextOfLatestToast());
		assertNull(shadow.getNextStartedActivity());
	}

	@Test
	public void versionDialogOnceAfterUpgrade() {
		Host.app().P.setVersion(0);
		launch();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Host.app().getString(R.string.dialog_version_t), shadowOf(dialog).getTitle());
		// Showing the dialog stores the new version, so the second launch finds it current and the
		// latest dialog is still the first one.
		assertEquals(1, Host.app().P.getVersion());

		launch();
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
	}
}
