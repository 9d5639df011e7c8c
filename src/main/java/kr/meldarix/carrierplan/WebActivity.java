/*
 * Shows one WebView whose content depends on the intent's data string: "web" opens the carrier's
 * mobile site with the stored login, and "html" renders a local page built from the bill and
 * free-allowance tables kept in P. onCreate picks the mode, and the chosen init method fills the
 * viewer and settings fields. The menu handlers then act on those same two fields, so they need
 * one of the init methods to have run.
 */
package kr.meldarix.carrierplan;

import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URLEncoder;

public class WebActivity extends BaseActivity {

	/**
	 * Matched against the whole data Uri string, so the intent must carry exactly this value and
	 * nothing more.
	 */
	public static final String	DATA_WEB							= "web";
	public static final String	DATA_HTML							= "html";

	/**
	 * Stays null when the intent data is missing or unknown, because only the two init methods
	 * assign these fields.
	 */
	private WebSettings			settings;
	private WebView				viewer;

	@Override
	protected int getType() {
		return TYPE_WEB;
	}

	@Override
	public void onCreate(final Bundle bundle) {
		super.onCreate(bundle);

		setContentView(R.layout.web);

		final Uri uri = getIntent().getData();
		// A missing Uri becomes null here, so both error branches log the problem and leave the
		// screen empty.
		final String data = (uri != null) ? uri.toString() : null;
		if (data == null) {
			Trace.error("data = null");
		} else if (DATA_WEB.equals(data)) {
			initWeb();
		} else if (DATA_HTML.equals(data)) {
			initHtml();
		} else {
			Trace.error("data = " + data);
		}
	}

	private void initWeb() {
		viewer = (WebView) findViewById(R.id.viewer);
		viewer.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(final WebView view, final int progress) {
				// Scales WebView progress from 0–100 to the window's 0–10000 range, so 50 percent
				// becomes 5000.
				setProgress(progress * 100);
			}

			@Override
			public boolean onJsAlert(final WebView view, final String url,
					final String message, final JsResult result) {
				// Cancelling and returning true dismisses page alerts without showing a dialog.
				result.cancel();
				return true;
			}
		});
		viewer.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(final WebView webview,
					final String url) {
				// Returning false keeps followed links inside this WebView instead of handing them
				// to another app.
				return false;
			}
		});

		settings = viewer.getSettings();
		settings.setBuiltInZoomControls(true);
		settings.setJavaScriptEnabled(true);
		// Starts from the stored image preference, which the image menu item later flips.
		settings.setLoadsImagesAutomatically(P.isWebImage());
		settings.setSupportZoom(true);
		settings.setUseWideViewPort(true);

		switch (P.getCarrier()) {
			case C.CARRIER_SK:
			case C.CARRIER_SK_TEEN:
				if (C.FALSE) {
					viewer.loadUrl(P.getSkLoginUrlParams());
				}
				// With a saved account, the id and password are URL-encoded into a form body and
				// posted; without one, only the start page opens.
				if (P.hasAccount()) {
					// The account goes in the request body, not in the address.
					viewer.postUrl("http://m.tworld.co.kr/loginssoservlet.do", ("URL="
							+ "http%3A%2F%2Fm.tworld.co.kr%2"
							+ "Floginservlet.do%3FreturnURL%3"
							+ "Dhttp%253A%252F%252Fm.tworld.co.kr%253A80%"
							+ "252Fnormal.do%253FserviceId%253DS_BILL0070%"
							+ "2526viewId%253DV_CENT0261%26kind%3D%26popup%"
							+ "3D%26cmd%3D%26reload%3D%26ID%3D"
							+ URLEncoder.encode(P.getId())
							+ "&returnURL=http%"
							+ "253A%252F%252Fm.tworld.co.kr%253"
							+ "A80%252Fnormal.do%253FserviceId%253D"
							+ "S_BILL0070%2526viewId%253DV_CENT0261"
							+ "&SERVERIP=203.236.20.129&ID="
							+ URLEncoder.encode(P.getId())
							+ "&PASSWORD="
							+ URLEncoder.encode(P.getPassword())
							+ "&SaveIdInd=on&LOGINBTN.x=0&LOGINBTN.y=0").getBytes());
				} else {
					viewer.loadUrl("http://m.tworld.co.kr/");
				}
				break;
			case C.CARRIER_KT:
			case C.CARRIER_KT_TEEN:
				viewer.loadUrl(P.getKtLoginUrlParams());

				// The login URL is written to the log only when tracing is on.
				if (Trace.TRACE) {
					Trace.d("url = " + P.getKtLoginUrlParams());
				}
				break;
			case C.CARRIER_LG:
				viewer.loadUrl(P.getLgLoginUrlParams());
				break;
		}
	}

	private void initHtml() {
		viewer = (WebView) findViewById(R.id.viewer);
		settings = viewer.getSettings();

		// The free-allowance section uses one table for most carriers and three break-separated
		// tables for LG. An unknown carrier only logs, leaving that section empty before the bill
		// table.
		final StringBuffer html = new StringBuffer();
		html.append("<center>&lt;무료잔여량&gt;</center>");
		html.append("<br/>");
		switch (P.getCarrier()) {
			case C.CARRIER_SK:
			case C.CARRIER_SK_TEEN:
			case C.CARRIER_KT:
			case C.CARRIER_KT_TEEN:
				html.append(P.getFreeTable());
				break;
			case C.CARRIER_LG:
				html.append(P.getFreeTable1());
				html.append("<br/>");
				html.append(P.getFreeTable2());
				html.append("<br/>");
				html.append(P.getFreeTable3());
				break;
			default:
				Trace.error("carrier = " + P.getCarrier());
				break;
		}
		html.append("<br/>");
		html.append("<br/>");
		html.append("<center>&lt;실시간요금&gt;</center>");
		html.append("<br/>");
		html.append(P.getBillTable());

		final StringBuffer sb = new StringBuffer();
		sb.append("\n<html>");
		sb.append("\n<head>");
		sb.append("\n<meta http-equiv='Content-Type' ");
		sb.append("content='text/html; charset=utf-8'>");
		sb.append("\n<style>");
		sb.append("TABLE { font-size: 10pt; width: 100%; ");
		sb.append("border-top: 1px solid #000000; ");
		sb.append("border-left: 1px solid #000000 }");
		sb.append(" TD { border-right: 1px solid #000000; ");
		sb.append("border-bottom: 1px solid #000000; ");
		sb.append("text-align: center }");
		sb.append(" TH { border-right: 1px solid #000000; ");
		sb.append("border-bottom: 1px solid #000000; ");
		sb.append("text-align: center }");
		sb.append("</style>");
		sb.append("\n</head>");
		sb.append("\n<body>");
		// Adds zero cell padding and spacing to each "<table " tag, so the collapsed CSS borders
		// meet. The match is case-sensitive and needs the trailing space.
		sb.append(html.toString().replaceAll("<table ",
				"<table cellpadding=0 cellspacing=0 "));
		sb.append("\n</body>");
		sb.append("\n</html>");
		// URLEncoder turns spaces into '+', which loadData would keep as literal plus signs, so
		// they are changed back to spaces. Real '+' characters were already encoded as %2B.
		viewer.loadData(URLEncoder.encode(sb.toString()).replaceAll("\\+", " "),
				"text/html", "utf-8");
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.web, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
			case R.id.m_reload:
				viewer.reload();
				break;
			case R.id.m_image:
				// Saves the flipped preference, applies it to the current settings, then reloads
				// so the page already shown picks it up.
				final boolean loadImage = !P.isWebImage();
				P.setWebImage(loadImage);
				settings.setLoadsImagesAutomatically(loadImage);
				viewer.reload();
				break;
		}
		// Reports every item as handled, including ids this switch ignores.
		return true;
	}
}
