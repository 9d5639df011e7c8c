/*
 * Runs the main screen's check against a local web server and reads the outcome from the dialog
 * shown and from Preferences. setUp gives each test its own copy of the sample pages and starts
 * the server on it, answer rewrites the check reply, and launch waits for the background task
 * before returning the latest dialog. tearDown stops the server, so no test sees another's pages
 * or proxy settings. The tests cover the sample reply, replies that mark a newer version or
 * notice, and a server that has no reply or is down.
 */
package kr.meldarix.carrierplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import web.WebStub;

/** Job 12: MainActivity.CheckTask against the check server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CheckTest {
	/**
	 * The folder is deleted after each test, so a rewritten or deleted page never reaches the next
	 * test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File pages;
	private WebStub web;
	private Preferences P;

	/** Copies the sample pages, so that a test may change or delete one. */
	static File copy(TemporaryFolder tmp) throws Exception {
		// newFolder fails if "pages" already exists in this rule's folder, so copy can run only
		// once per test.
		Path to = tmp.newFolder("pages").toPath(), from = Host.PAGES.toPath();
		try (Stream<Path> files = Files.walk(from)) {
			// Files.walk yields the root and each directory before its contents. The root
			// relativizes to an empty path, so target is the new folder itself, and every
			// directory exists before files are copied into it.
			for (Path file : (Iterable<Path>) files::iterator) {
				Path target = to.resolve(from.relativize(file).toString());
				if (Files.isDirectory(file)) {
					Files.createDirectories(target);
				} else {
					Files.copy(file, target);
				}
			}
		}
		return to.toFile();
	}

	@Before
	public void setUp() throws Exception {
		pages = copy(tmp);
		// Host.web points the JVM's http proxy at this server, so the app's requests are answered
		// from the copied pages.
		web = Host.web(pages);
		P = Host.app().P;
		P.setVersion(1);
	}

	@After
	public void tearDown() {
		Host.stop(web);
	}

	/**
	 * Replaces the reply for carrierplan/check in this test's copy only. The next launch reads it.
	 */
	private void answer(String json) throws Exception {
		Files.write(new File(pages, "carrierplan/check").toPath(), json.getBytes(StandardCharsets.UTF_8));
	}

	/** Starts the main screen and waits (time-limited) for its CheckTask to end. */
	private AlertDialog launch() throws Exception {
		// AsyncTask work goes to this one-thread executor. After shutdown, awaitTermination
		// returns only once the CheckTask started by launch has finished, or false after 20
		// seconds, which fails the test.
		ExecutorService executor = Executors.newSingleThreadExecutor();
		ShadowPausedAsyncTask.overrideExecutor(executor);
		MainMenuTest.launch();
		executor.shutdown();
		assertTrue(executor.awaitTermination(20, TimeUnit.SECONDS));
		// The task's result is handled on the main looper, so idling is needed before a dialog can
		// appear.
		Host.idle();
		// This can be the dialog from an earlier launch, or null if none was ever shown.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void noticeDialogAndAdSettings() throws Exception {
		AlertDialog dialog = launch();
		// Title and message come from the sample check page. The assertions below show that every
		// ad id and priority was stored.
		assertEquals("공지", shadowOf(dialog).getTitle());
		assertEquals("시험용 공지입니다. 새 아이콘팩이 나왔습니다.", shadowOf(dialog).getMessage());
		assertEquals(1, P.getCheckNotice());
		assertEquals(1, P.getCheck());
		assertEquals("DCMB", P.getCheckAdPriority());
		assertEquals("daum-test-0001", P.getCheckAdDaum());
		assertEquals("cauly-test-0001", P.getCheckAdCauly());
		assertEquals("admob-test-0001", P.getCheckAdAdmob());
		assertEquals("adcube-test-0001", P.getCheckAdAdcube());
	}

	@Test
	public void updateAndCombinedDialogs() throws Exception {
		// A shared tail that closes the JSON object, so each reply differs only in notice and
		// version.
		String ads = ",\"ad\":\"MB\",\"ad_daum\":\"\",\"ad_cauly\":\"\",\"ad_admob\":\"m\",\"ad_adcube\":\"b\"}";
		// Notice 1 is marked as already seen, so only version 5, newer than the app's version 1,
		// causes a dialog: the update title alone.
		P.setCheckNotice(1);
		answer("{\"notice\":1,\"notice_message\":\"old\",\"version\":5" + ads);
		AlertDialog dialog = launch();
		assertEquals("업데이트 알림", shadowOf(dialog).getTitle());
		assertEquals(5, P.getCheck());

		// Notice 2 is newer than the stored 1 and version 5 is still newer, so both parts are
		// combined in one dialog.
		answer("{\"notice\":2,\"notice_message\":\"새 공지\",\"version\":5" + ads);
		dialog = launch();
		assertEquals("공지 및 업데이트 알림", shadowOf(dialog).getTitle());
		assertEquals("새 공지", shadowOf(dialog).getMessage());

		// Nothing newer: no dialog.
		answer("{\"notice\":2,\"version\":1" + ads);
		// No new dialog is shown, so the latest dialog is still the one from the second launch.
		// The check value still becomes the reply's version 1.
		assertSame(dialog, launch());
		assertEquals(1, P.getCheck());
	}

	@Test
	public void unreachableServerChangesNothing() throws Exception {
		// These values are preset so that later checks can show no failed check overwrote them.
		P.setCheck(3);
		P.setCheckNotice(7);
		P.setCheckAdPriority("MB");
		P.setCheckAdDaum("kept");
		// First failure: the server answers, but it has no check page.
		new File(pages, "carrierplan/check").delete();
		assertNull(launch());
		// Second failure: the server is down, so the request cannot connect. Host.stop also clears
		// the proxy properties.
		Host.stop(web);
		assertNull(launch());
		assertEquals(3, P.getCheck());
		assertEquals(7, P.getCheckNotice());
		assertEquals("MB", P.getCheckAdPriority());
		assertEquals("kept", P.getCheckAdDaum());
	}
}
