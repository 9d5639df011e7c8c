package kr.meldarix.carrierplan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.Permission;
import java.security.Policy;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import web.WebStub;

/**
 * Job 9: icons picked, applied, downloaded and reloaded. A custom icon is told from a bundled one
 * by the file its bitmap was decoded from.
 */
@RunWith(RobolectricTestRunner.class)
public class SkinTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The shared application whose per-slot drawables the tests read.
	 */
	private final Application app = Host.app();

	@Before
	public void decodeAsAndroid() {
		// As on Android, a missing or empty file decodes to null (Robolectric makes up a bitmap).
		ShadowBitmapFactory.setAllowInvalidImageData(false);
	}

	/**
	 * A 7 by 5 PNG; pickAndApply checks the width 7 after the pick.
	 */
	private static void png(File file) throws Exception {
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** The file the icon was read from, null for a bundled icon. */
	private static String file(Drawable icon) {
		return shadowOf(((BitmapDrawable) icon).getBitmap()).getCreatedFromPath();
	}

	/**
	 * Registers a fake launcher app whose icon id 1 resolves to a new blue ColorDrawable. The
	 * drawable is returned so a test can check by identity that this exact icon was applied.
	 */
	private static Drawable icon(String name) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "com.example." + name;
		info.activityInfo.name = name;
		info.activityInfo.icon = 1;
		info.activityInfo.applicationInfo = new ApplicationInfo();
		info.activityInfo.applicationInfo.packageName = info.activityInfo.packageName;
		info.nonLocalizedLabel = name;
		Drawable drawable = new ColorDrawable(Color.BLUE);
		shadowOf(Host.app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
		shadowOf(Host.app().getPackageManager()).addDrawableResolution(info.activityInfo.packageName, 1, drawable);
		return drawable;
	}

	/** Taps the slot's button and the dialog's item. */
	private static void choose(SkinSelectActivity a, int button, int item) {
		a.findViewById(button).performClick();
		Host.idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		Host.idle();
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Up to 300 rounds of 50 ms, 15 seconds in all, idling the main looper each round so
		// posted results arrive. It fails if the condition never holds.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			Host.idle();
		}
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void pickAndApply() throws Exception {
		// Storage starts unmounted so the first apply below is refused.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		SkinSelectActivity a = Robolectric.buildActivity(SkinSelectActivity.class).setup().get();
		// Item 0 of the slot dialog picks an image through ACTION_PICK.
		choose(a, R.id.phone_select, 0);
		IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		File file = tmp.newFile("pick.png");
		png(file);
		// Robolectric's Drawable.createFromStream reads the image size only when allowed to make it up.
		ShadowBitmapFactory.setAllowInvalidImageData(true);
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		// Width 7 shows the picked file's image replaced the phone icon.
		assertEquals(7, ((ImageView) a.findViewById(R.id.phone_icon)).getDrawable().getIntrinsicWidth());

		// An application icon: the launcher apps sorted by label, the one tapped returned.
		icon("Zulu");
		// Zulu is registered first, yet the list sorts by label, so Alpha comes first. Item 1 of
		// the message slot opens SkinApplicationActivity.
		Drawable alpha = icon("Alpha");
		choose(a, R.id.message_select, 1);
		pick = shadowOf(a).getNextStartedActivityForResult();
		SkinApplicationActivity apps = Robolectric.buildActivity(SkinApplicationActivity.class, pick.intent).setup().get();
		ListView rows = (ListView) apps.findViewById(android.R.id.list);
		// The app list fills in later, so the test waits until its adapter is set.
		waitFor(() -> rows.getAdapter() != null);
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < rows.getCount(); i++) {
			labels.add(((SkinApplicationActivity.Resolve) rows.getItemAtPosition(i)).Label);
		}
		assertEquals("Alpha", labels.get(0));
		assertEquals("Zulu", labels.get(1));
		assertEquals(labels.stream().sorted().toList(), labels);
		rows.performItemClick(null, 0, 0);
		assertTrue(apps.isFinishing());
		// Hands the app screen's result back to the selector as the system would.
		shadowOf(a).receiveResult(pick.intent, shadowOf(apps).getResultCode(), shadowOf(apps).getResultIntent());
		assertSame(alpha, ((ImageView) a.findViewById(R.id.message_icon)).getDrawable());

		// Apply with the storage not mounted writes nothing.
		a.findViewById(R.id.apply).performClick();
		assertEquals("외장메모리를 사용할 수 없습니다", ShadowToast.getTextOfLatestToast());
		assertFalse(new File(C.getPhonePath()).exists());
		assertFalse(a.isFinishing());

		// Storage is mounted now, so the second apply writes the phone and message icons to their
		// paths and finishes.
		Host.mount();
		// Android's SecurityManager checks nothing; the desktop JVM's asks the Policy, so all is granted.
		Policy policy = Policy.getPolicy();
		// The previous policy is restored in finally, so later code keeps the default.
		Policy.setPolicy(new Policy() {
			@Override
			public boolean implies(ProtectionDomain domain, Permission permission) {
				return true;
			}
		});
		try {
			a.findViewById(R.id.apply).performClick();
		} finally {
			Policy.setPolicy(policy);
		}
		Host.idle();
		assertEquals(C.getPhonePath(), file(app.PhoneDrawable));
		assertEquals(C.getMessagePath(), file(app.MessageDrawable));
		// The data slot was never picked, so it stays bundled.
		assertNull(file(app.DataDrawable));
		assertTrue(a.isFinishing());
	}

	/** A picked file that does not decode leaves the slot's icon as it was. */
	@Test
	public void unreadablePickKeepsTheIcon() throws Exception {
		SkinSelectActivity a = Robolectric.buildActivity(SkinSelectActivity.class).setup().get();
		ImageView icon = (ImageView) a.findViewById(R.id.phone_icon);
		Drawable before = icon.getDrawable();
		choose(a, R.id.phone_select, 0);
		IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		// An empty file does not decode, so the slot keeps its drawable and a toast refuses the
		// file.
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(tmp.newFile("empty.png"))));
		assertSame(before, icon.getDrawable());
		assertEquals("지원하지 않는 파일 형식입니다", ShadowToast.getTextOfLatestToast());
	}

	/** Storage not mounted when the app starts: the main screen shows the bundled icons. */
	@Test
	public void unmountedStartShowsBundledIcons() {
		// No Host.mount here, so storage is unmounted at start and the phone icon comes from the
		// widget_item_phone resource.
		Host.account(C.CARRIER_SK, "user", "secret");
		MainActivity main = MainMenuTest.launch();
		ImageView phone = (ImageView) main.findViewById(R.id.free_phone_icon);
		assertEquals(R.drawable.widget_item_phone, shadowOf(phone.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void iconPackMissing() {
		SkinSelectActivity a = Robolectric.buildActivity(SkinSelectActivity.class).setup().get();
		// With checkActivities on, starting an activity that nothing resolves throws, so item 2
		// finds no icon pack: it toasts and starts nothing.
		shadowOf(a.getApplication()).checkActivities(true);
		choose(a, R.id.phone_select, 2);
		assertEquals("아이콘팩을 찾을 수 없습니다", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivityForResult());
	}

	private SkinDownloadActivity download(String uri) throws InterruptedException {
		// The download screen finishes when done and starts MainActivity.
		SkinDownloadActivity a = Robolectric.buildActivity(SkinDownloadActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(uri))).setup().get();
		waitFor(a::isFinishing);
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		return a;
	}

	private static void same(String page, String file) throws Exception {
		// The stored file must equal, byte for byte, the page the stub served.
		assertArrayEquals(file, Files.readAllBytes(new File(Host.PAGES, page).toPath()), Files.readAllBytes(new File(file).toPath()));
	}

	@Test
	public void download() throws Exception {
		Host.mount();
		WebStub web = Host.web(Host.PAGES);
		try {
			// One slot of an internal-link skin.
			download("carrierplan://2/phone");
			same("app/carrierplan/skin/resource/s2phone.png", C.getIconPhonePath());
			assertEquals(C.getIconPhonePath(), file(app.PhoneDrawable));
			assertNull(file(app.MessageDrawable));

			// "3" fills the message and data slots from skin3.
			download("carrierplan://3");
			same("skin3/message.png", C.getIconMessagePath());
			same("skin3/data.png", C.getIconDataPath());

			// "1" fills all seven slots from the servlet.gupld blob keys, "s1" plus the slot name,
			// and shows the finish message.
			SkinDownloadActivity a = download("carrierplan://1");
			assertEquals(a.getString(R.string.e_skin_download_finish), ((TextView) a.findViewById(R.id.message)).getText().toString());
			String[] slots = { "phone", "message", "data", "control", "bill", "time", "point" };
			String[] files = { C.getIconPhonePath(), C.getIconMessagePath(), C.getIconDataPath(), C.getIconControlPath(), C.getIconBillPath(), C.getIconTimePath(), C.getIconPointPath() };
			for (int i = 0; i < slots.length; i++) {
				same("servlet.gupld?blob-key=s1" + slots[i], files[i]);
			}

			// "9" shows the download error message.
			a = download("carrierplan://9");
			assertEquals(a.getString(R.string.e_skin_download_error), ((TextView) a.findViewById(R.id.message)).getText().toString());

			a = Robolectric.buildActivity(SkinDownloadActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("http://1"))).setup().get();
			assertTrue(a.isFinishing());
			assertNull(shadowOf(a).getNextStartedActivity());
		} finally {
			Host.stop(web);
		}
	}

	@Test
	public void reloadAndClear() throws Exception {
		Host.mount();
		// Six of the seven icon paths; point is left out.
		String[] files = { C.getIconPhonePath(), C.getIconMessagePath(), C.getIconDataPath(), C.getIconControlPath(), C.getIconBillPath(), C.getIconTimePath() };
		for (String file : files) {
			png(new File(file));
		}
		// MEDIA_MOUNTED as Host.mount tells it (Robolectric matches no file: data to the manifest).
		Host.mount();
		assertEquals(files[5], file(app.TimeDrawable));

		// doIconInit deletes the files and puts every slot back to its bundled icon.
		app.doIconInit();
		for (String file : files) {
			assertFalse(file, new File(file).exists());
		}
		for (Drawable d : new Drawable[] { app.PhoneDrawable, app.MessageDrawable, app.DataDrawable, app.ControlDrawable, app.BillDrawable, app.TimeDrawable }) {
			assertNull(file(d));
		}

		png(new File(files[0]));
		// The RELOAD broadcast loads the phone icon from the new file and starts MainActivity.
		app.sendBroadcast(new Intent("kr.meldarix.carrierplan.action.RELOAD"));
		Host.idle();
		assertEquals(files[0], file(app.PhoneDrawable));
		Intent main = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
	}

	@Test
	public void iconPackReport() throws Exception {
		SkinSelectActivity a = Robolectric.buildActivity(SkinSelectActivity.class).setup().get();
		// Logs one error line, which the report mail then carries as "* data = x".
		Trace.error("x");
		Application.doIconPackReport(a);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("* data = x\n"));
	}
}
