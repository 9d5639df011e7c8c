/*
 * Changes notification settings through Host.set and reads back the notification posted under id 1
 * from Robolectric's NotificationManager shadow. The RemoteViews content is applied into a
 * throwaway FrameLayout so its labels, sizes and background drawable can be inspected. The pending
 * intent is fired to check that it opens MainActivity.
 */
package kr.meldarix.carrierplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 6: the notification follows its settings (Application.doNotification, Views.createNotification).
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
	private static NotificationManager manager() {
		return (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private static View content(Notification notification) {
		// apply needs a parent for the layout params; the FrameLayout is not kept.
		return notification.contentView.apply(Host.app(), new FrameLayout(Host.app()));
	}

	private static int background(Notification notification) {
		ImageView background = (ImageView) content(notification).findViewById(R.id.background);
		// Returns the resource id the drawable was made from, so skins are compared by id.
		return shadowOf(background.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void settingShowsAndClearsTheNotification() throws Exception {
		Host.app().P.setFreeResult(1);
		Host.app().P.setFreePhoneNormal(9000);
		Host.set(R.string.p_notification_use_k, true);
		Notification notification = shadowOf(manager()).getNotification(1);
		assertNotNull(notification);
		// Masks both flags so one check sees ongoing set and auto cancel clear.
		assertEquals(Notification.FLAG_ONGOING_EVENT, notification.flags & (Notification.FLAG_ONGOING_EVENT | Notification.FLAG_AUTO_CANCEL));
		// 9000 seconds shows as 150 minutes, with no seconds part on this label.
		assertEquals("150분", ((TextView) content(notification).findViewById(R.id.label11)).getText().toString());
		notification.contentIntent.send();
		Host.idle();
		assertEquals(MainActivity.class.getName(), shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());

		Host.set(R.string.p_notification_use_k, false);
		// Turning the setting off removes the notification instead of leaving it posted.
		assertEquals(0, shadowOf(manager()).getAllNotifications().size());
	}

	/** The notification has one label line, whatever the widgets' label count. */
	@Test
	public void widgetLabelCountKeepsTheLineSizes() {
		Host.set(R.string.p_widget_label_k, 3);
		Host.set(R.string.p_notification_use_k, true);
		View content = content(shadowOf(manager()).getNotification(1));
		// Dividing the pixel size by scaledDensity gives sp, so the label must stay 12sp even with
		// a widget label count of 3.
		assertEquals(12f, ((TextView) content.findViewById(R.id.label11)).getTextSize() / Host.app().getResources().getDisplayMetrics().scaledDensity, 0.01f);
		assertEquals(Host.app().toPixel(28), ((ImageView) content.findViewById(R.id.icon1)).getMaxWidth());
	}

	@Test
	public void autoCancelAndItsOwnSkin() {
		Host.set(R.string.p_widget_skin_k, 4);
		Host.set(R.string.p_notification_ongoing_k, false);
		Host.set(R.string.p_notification_skin_k, 3);
		Host.set(R.string.p_notification_use_k, true);
		Notification notification = shadowOf(manager()).getNotification(1);
		assertEquals(Notification.FLAG_AUTO_CANCEL, notification.flags & (Notification.FLAG_ONGOING_EVENT | Notification.FLAG_AUTO_CANCEL));
		// Skin 3 comes from the notification's own setting, not from the widget skin 4 set above.
		assertEquals(R.drawable.widget_background_sense, background(notification));

		Host.set(R.string.p_notification_skin_k, 5);
		assertEquals(R.drawable.widget_background_gallery, background(shadowOf(manager()).getNotification(1)));
	}
}
