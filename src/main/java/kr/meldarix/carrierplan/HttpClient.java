/*
 * Turns GET and POST calls into one request loop that opens each connection, attaches stored
 * cookies, writes an optional body and stores response cookies before deciding what to do next.
 * The doPost overloads for arrays, maps and lists flatten their parameters into name/value rows,
 * url-encode them in the instance charset and hand the bytes to request; the JSON overload sends
 * its string unchanged. The instance CookieManager is the only state shared across calls, so a
 * login followed by later requests on the same instance carries the session. Errors are logged
 * through Trace and returned as null, never thrown.
 */
package kr.meldarix.carrierplan;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Small HTTP client over HttpURLConnection. One instance keeps its own cookies across calls and
 * follows redirects itself, so cookies set on a redirect are kept. Every call returns the body
 * decoded in the charset, or null when the request fails or ends on a status other than 2xx.
 */
public class HttpClient {
	/**
	 * In milliseconds; it applies to connecting and to each read, so one stalled hop can wait well
	 * past 15 s in total.
	 */
	private static final int TIMEOUT = 15000;
	/**
	 * The loop runs i from 0 through MAX_REDIRECT, so at most 11 requests go out: the first and up
	 * to 10 redirects.
	 */
	private static final int MAX_REDIRECT = 10;

	private static SSLSocketFactory sTrustAllFactory;

	private String mCharset;
	private boolean mSslFix;
	/**
	 * With a null store, CookieManager uses its own in-memory store, so cookies live only as long
	 * as this instance; ACCEPT_ALL also keeps cookies set by other hosts met on redirects.
	 */
	private CookieManager mCookie = new CookieManager(null, CookiePolicy.ACCEPT_ALL);

	/**
	 * Callers go through getInstance, and each call yields a new client with an empty cookie
	 * store.
	 */
	private HttpClient(String charset, boolean sslFix) {
		mCharset = charset;
		mSslFix = sslFix;
	}

	public static HttpClient getInstance(String charset) {
		return getInstance(charset, false);
	}

	/**
	 * With sslFix, HTTPS connections of this instance accept any certificate and host name.
	 */
	public static HttpClient getInstance(String charset, boolean sslFix) {
		return new HttpClient(charset, sslFix);
	}

	public String doGet(String url) {
		return doGet(url, null);
	}

	public String doGet(String url, String referer) {
		return request(url, null, null, referer);
	}

	public String doPost(String url, String[][] params) {
		return doPost(url, params, null);
	}

	public String doPost(String url, String[][] params, String referer) {
		// A null array throws here, outside the try of the list overload; a row shorter than two
		// elements fails in the encoding loop and yields null.
		List<String[]> list = new ArrayList<String[]>();
		for (String[] param : params) {
			list.add(param);
		}
		return doPost(url, list, referer);
	}

	public String doPost(String url, HashMap<String, String> params) {
		List<String[]> list = new ArrayList<String[]>();
		// HashMap order is unspecified, so fields may reach the body in any order.
		for (Map.Entry<String, String> param : params.entrySet()) {
			list.add(new String[] { param.getKey(), param.getValue() });
		}
		return doPost(url, list, null);
	}

	public String doPost(String url, List<String[]> params, String referer) {
		try {
			StringBuilder body = new StringBuilder();
			// Rows are joined with '&'; for example {{"a","1"},{"b",null}} becomes "a=1&b="
			// because a null value is sent as empty.
			for (String[] param : params) {
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(param[0], mCharset)).append('=');
				body.append(URLEncoder.encode(param[1] != null ? param[1] : "", mCharset));
			}
			// An unknown charset name throws from getBytes, and the catch below turns it into
			// null.
			return request(url, body.toString().getBytes(mCharset), "application/x-www-form-urlencoded", referer);
		} catch (Exception e) {
			Trace.error(e);
			return null;
		}
	}

	/**
	 * Sends body as it is, as application/json in the charset.
	 */
	public String doPost(String url, String body) {
		try {
			// The charset in Content-Type is the same one used to turn the string into bytes.
			return request(url, body.getBytes(mCharset), "application/json; charset=" + mCharset, null);
		} catch (Exception e) {
			Trace.error(e);
			return null;
		}
	}

	/**
	 * A null body makes a GET. After a redirect the request becomes a GET to the new location.
	 */
	private String request(String url, byte[] body, String type, String referer) {
		HttpURLConnection conn = null;
		try {
			URL u = new URL(url);
			for (int i = 0; i <= MAX_REDIRECT; i++) {
				// The URI keeps only protocol, host, port and path, so cookies are matched by
				// domain and path with the query dropped.
				URI uri = new URI(u.getProtocol(), null, u.getHost(), u.getPort(), u.getPath(), null, null);

				conn = (HttpURLConnection)u.openConnection();
				// Redirects are followed by this loop instead, so each hop's Set-Cookie headers
				// are stored before the next request.
				conn.setInstanceFollowRedirects(false);
				conn.setUseCaches(false);
				conn.setConnectTimeout(TIMEOUT);
				conn.setReadTimeout(TIMEOUT);
				if (mSslFix && conn instanceof HttpsURLConnection) {
					((HttpsURLConnection)conn).setSSLSocketFactory(getTrustAllFactory());
					((HttpsURLConnection)conn).setHostnameVerifier(new HostnameVerifier() {
						@Override
						public boolean verify(String hostname, SSLSession session) {
							return true;
						}
					});
				}
				if (referer != null) {
					conn.setRequestProperty("Referer", referer);
				}
				// The map from CookieManager.get holds the matching cookies under "Cookie"; they
				// are joined with "; " into one header.
				List<String> cookies = mCookie.get(uri, conn.getRequestProperties()).get("Cookie");
				if (cookies != null && !cookies.isEmpty()) {
					StringBuilder cookie = new StringBuilder();
					for (String c : cookies) {
						if (cookie.length() > 0) {
							cookie.append("; ");
						}
						cookie.append(c);
					}
					conn.setRequestProperty("Cookie", cookie.toString());
				}
				// Method, output flag, headers and length must all be set before getOutputStream,
				// which starts sending the request.
				if (body != null) {
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", type);
					conn.setFixedLengthStreamingMode(body.length);
					OutputStream out = conn.getOutputStream();
					out.write(body);
					out.close();
				}

				// When no body was written, this call sends the request as a plain GET.
				int status = conn.getResponseCode();
				// Cookies are stored before the status is checked, so redirect and error answers
				// still keep theirs.
				mCookie.put(uri, conn.getHeaderFields());

				String location = conn.getHeaderField("Location");
				if (status >= 300 && status < 400 && location != null) {
					u = new URL(u, location);
					body = null;
					conn.disconnect();
					// Cleared so the finally block does not disconnect this connection a second
					// time.
					conn = null;
					continue;
				}
				// A 3xx answer without a Location header also ends here with null.
				if (status < 200 || status >= 300) {
					return null;
				}

				// The body is gathered in 4 KB chunks and decoded once at the end, so a multi-byte
				// character split across chunks still decodes whole.
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				byte[] b = new byte[4096];
				int n;
				while ((n = in.read(b)) != -1) {
					buffer.write(b, 0, n);
				}
				in.close();
				return new String(buffer.toByteArray(), mCharset);
			}
			// Reached only when every one of the 11 answers was a redirect.
			Trace.error("HttpClient: too many redirects " + url);
			return null;
		} catch (Exception e) {
			Trace.error(e);
			return null;
		} finally {
			// Closes the last connection whether the call returned a body, returned null or threw.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static synchronized SSLSocketFactory getTrustAllFactory() throws Exception {
		if (sTrustAllFactory == null) {
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, new TrustManager[] { new X509TrustManager() {
				@Override
				public void checkClientTrusted(X509Certificate[] chain, String authType) {
				}

				@Override
				public void checkServerTrusted(X509Certificate[] chain, String authType) {
				}

				@Override
				public X509Certificate[] getAcceptedIssuers() {
					return new X509Certificate[0];
				}
			} }, new SecureRandom());
			sTrustAllFactory = context.getSocketFactory();
		}
		return sTrustAllFactory;
	}
}
