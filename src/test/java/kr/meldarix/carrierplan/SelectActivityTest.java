/*
 * Drives SelectActivity's chooser dialog. Each of its four items, in list order, starts its screen
 * or a REFRESH of Service, and the activity finishes after a pick or a cancel.
 */
package kr.meldarix.carrierplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Job 7: the widget's chooser (SelectActivity), opened by a widget click with the chooser action.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectActivityTest {
	@Test
	public void eachPickOpensItsScreenAndFinishes() {
		// In the list's order: start, settings, icon pack, sync.
		Class<?>[] screens = { MainActivity.class, PreferenceActivity.class, SkinSelectActivity.class, null };
		// A new activity for each item, because each pick finishes the one before it.
		for (int which = 0; which < screens.length; which++) {
			SelectActivity activity = Robolectric.buildActivity(SelectActivity.class).setup().get();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
			Host.idle();
			if (screens[which] != null) {
				assertEquals(screens[which].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
			} else {
				Intent sync = shadowOf(Host.app()).getNextStartedService();
				assertEquals(Service.class.getName(), sync.getComponent().getClassName());
				assertEquals("kr.meldarix.carrierplan.REFRESH", sync.getAction());
			}
			assertTrue(activity.isFinishing());
		}
	}

	@Test
	public void cancelFinishes() {
		SelectActivity activity = Robolectric.buildActivity(SelectActivity.class).setup().get();
		// Cancelling instead of picking still finishes and starts nothing.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		Host.idle();
		assertTrue(activity.isFinishing());
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}
}
