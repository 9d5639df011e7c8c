package kr.meldarix.carrierplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import com.cauly.android.ad.AdListener;

import net.daum.mobilead.MobileAdView;

/** Job 13: Ad on the main screen rotating among the stand-in providers. */
@RunWith(RobolectricTestRunner.class)
public class AdTest {
	private Preferences P;

	@Before
	public void setUp() {
		P = Host.app().P;
		P.setVersion(1);
	}

	/** The letter of the provider whose view is in front of the ad stack. */
	private static char front(MainActivity activity) {
		ViewGroup stack = (ViewGroup) activity.findViewById(R.id.ad_stack);
		View view = stack.getChildAt(stack.getChildCount() - 1);
		return view instanceof MobileAdView ? 'D' : view instanceof com.cauly.android.ad.AdView ? 'C'
				: view instanceof com.google.ads.AdView ? 'M' : view instanceof com.zetacube.libzc.AdView ? 'B' : '?';
	}

	@Test
	public void rotatesReceivedAdsByPriority() {
		// Only Daum and Cauly have ids: AdMob and AdCube fail and are never brought to the front.
		P.setCheckAdPriority("BDMC");
		P.setCheckAdDaum("daum-1");
		P.setCheckAdCauly("cauly-1");
		MainActivity activity = MainMenuTest.launch();
		StringBuilder fronts = new StringBuilder().append(front(activity));
		for (int i = 0; i < 5; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
			fronts.append(front(activity));
		}
		assertEquals("DCDCDC", fronts.toString());
	}

	/**
	 * After a long pause no ad is new or recent: the loaded ad shown longest ago (rule 2) comes
	 * before the unloaded Daum, last in the priority. The app's clock is the test's here.
	 */
	@Test
	@Config(instrumentedPackages = "kr.meldarix.carrierplan")
	public void afterALongPauseTheOldestShownAdReturns() {
		P.setCheckAdPriority("CMD");
		P.setCheckAdCauly("cauly-1");
		P.setCheckAdAdmob("admob-1");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals('C', front(controller.get()));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		assertEquals('M', front(controller.get()));
		controller.pause();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
		controller.resume();
		Host.idle();
		assertEquals('C', front(controller.get()));
	}

	/** A Cauly failure while the screen is paused leaves the rotation stopped. */
	@Test
	public void caulyFailureWhilePausedKeepsTheRotationStopped() throws Exception {
		P.setCheckAdPriority("BDMC");
		P.setCheckAdDaum("daum-1");
		P.setCheckAdCauly("cauly-1");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		assertEquals('C', front(controller.get()));
		controller.pause();
		Field cauly = Ad.class.getDeclaredField("mCaulyListener");
		cauly.setAccessible(true);
		((AdListener) cauly.get(controller.get().findViewById(R.id.ad))).onFailedToReceiveAd(false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals('C', front(controller.get()));
	}

	@Test
	public void infoAndHideNeedTheTestKey() {
		P.setCheckAdAdmob("admob-1");
		P.P.edit().putBoolean(Host.app().getString(R.string.p_test_ad_info_show_k), true)
				.putBoolean(Host.app().getString(R.string.p_test_ad_hide_k), true).commit();
		MainActivity activity = MainMenuTest.launch();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ad).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.ad_info).getVisibility());

		P.setTestKey("key");
		P.P.edit().putBoolean(Host.app().getString(R.string.p_test_ad_hide_k), false).commit();
		activity = MainMenuTest.launch();
		TextView info = (TextView) activity.findViewById(R.id.ad_info);
		assertEquals(View.VISIBLE, info.getVisibility());
		assertTrue(info.getText().toString().startsWith("DCMB | M"));
		assertTrue(info.getText().toString().contains("\nM | o | o | "));

		P.P.edit().putBoolean(Host.app().getString(R.string.p_test_ad_hide_k), true).commit();
		activity = MainMenuTest.launch();
		assertEquals(View.GONE, activity.findViewById(R.id.ad).getVisibility());
	}
}
