/*
 * Runs a JDK HttpServer on a loopback port for each test and drives HttpClient against it. doPost
 * and doGet must send and read bodies in the EUC-KR charset, keep cookies across calls and through
 * a redirect on one instance, and return null on an error status or a refused connection. The
 * server's single handler switches on the request path and writes into mForm, which the form test
 * reads after doPost returns.
 */
package kr.meldarix.carrierplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * HttpClient against a small server on loopback: /form keeps the decoded form, /page answers in
 * EUC-KR, /login and /moved (a redirect to /cookie) set cookies, /cookie echoes the Cookie header.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {
	private HttpServer mServer;
	private String mUrl;
	/**
	 * The last /form body as the handler decoded it; written on the server's thread and read by
	 * the test after the call returns.
	 */
	private String mForm;

	@Before
	public void setUp() throws IOException {
		// Proxy properties left set by another test in the same JVM would send requests away from
		// the loopback server, so they are cleared first.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		// Port 0 lets the system pick a free port, which is read back below to build mUrl.
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mServer.createContext("/", this::serve);
		mServer.start();
		mUrl = "http://127.0.0.1:" + mServer.getAddress().getPort();
	}

	@After
	public void tearDown() {
		mServer.stop(0);
	}

	private void serve(HttpExchange exchange) throws IOException {
		// The body is read in full before answering, even for paths that ignore it.
		byte[] in = exchange.getRequestBody().readAllBytes();
		String body = "ok";
		int status = 200;
		switch (exchange.getRequestURI().getPath()) {
			case "/form":
				// Reading the bytes as ISO-8859-1 keeps each byte as one char, so URLDecoder can
				// rebuild the percent-encoded EUC-KR bytes into text.
				mForm = URLDecoder.decode(new String(in, StandardCharsets.ISO_8859_1), "EUC-KR");
				break;
			case "/page":
				body = "요금 안내";
				break;
			case "/login":
				exchange.getResponseHeaders().add("Set-Cookie", "SID=a1; Path=/");
				break;
			case "/moved":
				exchange.getResponseHeaders().add("Set-Cookie", "R=b2; Path=/");
				exchange.getResponseHeaders().add("Location", "/cookie");
				status = 302;
				break;
			case "/cookie":
				// String.valueOf turns a missing Cookie header into the text null, which the
				// fresh-instance check at the end of the cookie test expects.
				body = String.valueOf(exchange.getRequestHeaders().getFirst("Cookie"));
				break;
			default:
				status = 404;
		}
		byte[] out = body.getBytes("EUC-KR");
		exchange.sendResponseHeaders(status, out.length);
		try (OutputStream stream = exchange.getResponseBody()) {
			stream.write(out);
		}
	}

	@Test
	public void formAndBodyInCharset() {
		HttpClient client = HttpClient.getInstance("euc-kr");
		assertEquals("ok", client.doPost(mUrl + "/form", new String[][] { { "ID", "홍길동" }, { "PASSWORD", "비밀 1&2" } }));
		assertEquals("ID=홍길동&PASSWORD=비밀 1&2", mForm);
		assertEquals("요금 안내", client.doGet(mUrl + "/page"));
	}

	@Test
	public void cookiesKeptByOneInstance() {
		HttpClient client = HttpClient.getInstance("euc-kr");
		assertEquals("ok", client.doGet(mUrl + "/login"));
		String cookie = client.doGet(mUrl + "/moved");
		// SID came from the earlier /login call and R from the 302 itself, so the client must send
		// both when it follows the redirect to /cookie.
		assertTrue(cookie, cookie.contains("SID=a1") && cookie.contains("R=b2"));
		assertEquals("null", HttpClient.getInstance("euc-kr").doGet(mUrl + "/cookie"));
	}

	@Test
	public void nullOnFailure() throws IOException {
		HttpClient client = HttpClient.getInstance("euc-kr");
		assertNull(client.doGet(mUrl + "/missing"));
		assertNull(client.doPost(mUrl + "/missing", new String[][] { { "a", "b" } }));
		int port;
		// Binding an ephemeral port and closing it leaves a port with no listener, so the doGet
		// below meets a refused connection.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = socket.getLocalPort();
		}
		assertNull(client.doGet("http://127.0.0.1:" + port + "/"));
	}
}
