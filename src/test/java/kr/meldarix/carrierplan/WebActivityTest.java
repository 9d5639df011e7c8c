/*
 * Tests WebActivity as opened with the data "html" or "web". Each test stores an account (carrier
 * number, id, password) and builds a fresh activity, then reads what its WebView was given through
 * the Robolectric shadow. The "html" tests check which stored tables the page is built from and in
 * what order. The "web" test checks when the carrier page is loaded and when the login is posted.
 * The menu test checks that reload and the image toggle work and that the toggle is saved for
 * later screens.
 */
package kr.meldarix.carrierplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.Menu;
import android.view.Window;
import android.webkit.WebView;

import java.net.URLDecoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowWebView;

/** Job 10: WebActivity's "html" and "web" screens and its menu. */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
	/**
	 * Replaced on every open call, so after open("html") the menu clicks go to the newest
	 * activity.
	 */
	private WebActivity activity;

	/**
	 * Builds and sets up a new WebActivity for the given data and returns the shadow of its
	 * WebView with id viewer.
	 */
	private ShadowWebView open(String data) {
		activity = Robolectric.buildActivity(WebActivity.class, C.create(Host.app(), WebActivity.class, Uri.parse(data))).setup().get();
		return shadowOf((WebView) activity.findViewById(R.id.viewer));
	}

	private String html() throws Exception {
		// The page is handed to the WebView as load data and compared after URL-decoding as UTF-8,
		// so a '+' in the data would read as a space.
		return URLDecoder.decode(open("html").getLastLoadData().data, "utf-8");
	}

	@Test
	public void htmlShowsStoredTables() throws Exception {
		Host.account(1, "user", "secret");
		Host.app().P.setFreeTable("<table class='free'><tr><td>음성 150분</td></tr></table>");
		Host.app().P.setBillTable("<table class='bill'><tr><td>23,000원</td></tr></table>");
		String html = html();
		// Each stored table gets cellpadding=0 cellspacing=0 written into its opening tag. The
		// free table must come before the bill table.
		assertTrue(html.contains("<table cellpadding=0 cellspacing=0 class='free'><tr><td>음성 150분</td></tr></table>"));
		assertTrue(html.contains("<table cellpadding=0 cellspacing=0 class='bill'><tr><td>23,000원</td></tr></table>"));
		assertTrue(html.indexOf("음성 150분") < html.indexOf("23,000원"));
	}

	@Test
	public void htmlLgShowsItsThreeTables() throws Exception {
		// Carrier 3 shows its own three free tables joined by <br/>, and the carrier-1 free table
		// is left out.
		Host.account(3, "user", "secret");
		Host.app().P.setFreeTable("<p>SK table</p>");
		Host.app().P.setFreeTable1("<p>LG one</p>");
		Host.app().P.setFreeTable2("<p>LG two</p>");
		Host.app().P.setFreeTable3("<p>LG three</p>");
		String html = html();
		assertTrue(html.contains("<p>LG one</p><br/><p>LG two</p><br/><p>LG three</p>"));
		assertFalse(html.contains("SK table"));
	}

	/** Keeps what WebView.postUrl sends, which Robolectric's own shadow drops. */
	@Implements(WebView.class)
	public static class PostingWebView extends ShadowWebView {
		/**
		 * Null until postUrl is called. The test reads it directly after open("web").
		 */
		String postUrl;
		byte[] postData;

		@Implementation
		protected void postUrl(String url, byte[] data) {
			postUrl = url;
			postData = data;
		}
	}

	@Test
	@Config(shadows = PostingWebView.class)
	public void webLoadsTheCarrierPage() {
		// With an empty id and password there is nothing to log in with, so the plain mobile home
		// page is loaded.
		Host.account(1, "", "");
		assertEquals("http://m.tworld.co.kr/", open("web").getLastLoadedUrl());
		Host.account(1, "kim 1", "p&w");
		PostingWebView sk = (PostingWebView) open("web");
		// With an id and password, nothing is loaded by URL. The login form is posted instead.
		assertNull(sk.getLastLoadedUrl());
		assertEquals("http://m.tworld.co.kr/loginssoservlet.do", sk.postUrl);
		String body = new String(sk.postData);
		assertTrue(body.startsWith("URL=http%3A%2F%2Fm.tworld.co.kr%2Floginservlet.do"));
		// The form is URL-encoded: the space in "kim 1" becomes '+', and '&' in the password
		// becomes %26.
		assertTrue(body.endsWith("&ID=kim+1&PASSWORD=p%26w&SaveIdInd=on&LOGINBTN.x=0&LOGINBTN.y=0"));
		Host.account(2, "lee", "secret");
		// Carrier 2 loads a URL that carries the id and password in its query, as built by
		// getKtLoginUrlParams.
		assertEquals(Host.app().P.getKtLoginUrlParams(), open("web").getLastLoadedUrl());
		assertTrue(Host.app().P.getKtLoginUrlParams().contains("userId=lee&password=secret"));
	}

	@Test
	public void menuReloadsAndTogglesImages() {
		Host.account(1, "user", "secret");
		ShadowWebView web = open("web");
		Menu menu = new RoboMenu(activity);
		// The menu is inflated into a RoboMenu only to check that both items exist. The clicks
		// below go through the activity's shadow.
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		assertNotNull(menu.findItem(R.id.m_reload));
		assertNotNull(menu.findItem(R.id.m_image));
		assertTrue(((WebView) activity.findViewById(R.id.viewer)).getSettings().getLoadsImagesAutomatically());

		shadowOf(activity).clickMenuItem(R.id.m_reload);
		assertEquals(1, web.getReloadInvocations());
		shadowOf(activity).clickMenuItem(R.id.m_image);
		// The image toggle also reloads the page, so the count goes from 1 to 2.
		assertEquals(2, web.getReloadInvocations());
		assertFalse(Host.app().P.isWebImage());
		assertFalse(((WebView) activity.findViewById(R.id.viewer)).getSettings().getLoadsImagesAutomatically());

		open("web");
		// A new activity reads the saved isWebImage, so images stay off.
		assertFalse(((WebView) activity.findViewById(R.id.viewer)).getSettings().getLoadsImagesAutomatically());
		shadowOf(activity).clickMenuItem(R.id.m_image);
		assertTrue(Host.app().P.isWebImage());

		// The html view's toggle works the same.
		open("html");
		shadowOf(activity).clickMenuItem(R.id.m_image);
		assertFalse(Host.app().P.isWebImage());
	}
}
