// A plain stand-in for the carrier, test-data, check and skin web sites, which are not rebuilt.
package web;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A small HTTP forward proxy: point http.proxyHost/http.proxyPort at it and every http request
 * (any host) is answered with the file {@code <folder>/<path>[?<raw query>]}, or 404. No https.
 */
public class WebStub {
	private final int mPort;
	private final File mFolder;
	private ServerSocket mServer;

	public WebStub(int port, File folder) {
		mPort = port;
		mFolder = folder;
	}

	public WebStub start() throws IOException {
		mServer = new ServerSocket(mPort, 50, InetAddress.getByName("127.0.0.1"));
		Thread thread = new Thread(this::accept, "WebStub");
		thread.setDaemon(true);
		thread.start();
		return this;
	}

	public int getPort() {
		return mServer.getLocalPort();
	}

	public void stop() {
		try {
			mServer.close();
		} catch (IOException e) {
			// closed already
		}
	}

	private void accept() {
		while (!mServer.isClosed()) {
			try {
				Socket socket = mServer.accept();
				Thread thread = new Thread(() -> serve(socket), "WebStub-" + socket.getPort());
				thread.setDaemon(true);
				thread.start();
			} catch (IOException e) {
				// stopped
			}
		}
	}

	private void serve(Socket socket) {
		try (socket) {
			InputStream in = new BufferedInputStream(socket.getInputStream());
			String[] request = readLine(in).split(" ");
			int length = 0;
			for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
				if (line.toLowerCase().startsWith("content-length:")) {
					length = Integer.parseInt(line.substring(15).trim());
				}
			}
			// The request body, such as a posted login form, is read only so the connection stays
			// in step. It is then dropped, so a POST gets the same file as a GET of that path,
			// unlike a real login page.
			in.readNBytes(length);
			OutputStream out = socket.getOutputStream();
			boolean connect = "CONNECT".equals(request[0]);
			File file = connect || request.length < 2 ? null : find(request[1]);
			if (connect) {
				answer(out, "501 Not Implemented", "text/plain", "no https here\n".getBytes(StandardCharsets.US_ASCII));
			} else if (file == null) {
				answer(out, "404 Not Found", "text/plain", "not found\n".getBytes(StandardCharsets.US_ASCII));
			} else {
				String path = request[1].split("\\?", 2)[0].toLowerCase();
				String type = path.endsWith(".html") || path.endsWith(".htm") ? "text/html"
						: path.endsWith(".png") ? "image/png" : "application/octet-stream";
				answer(out, "200 OK", type, Files.readAllBytes(file.toPath()));
			}
		} catch (IOException | RuntimeException e) {
			// the client went away or sent no request
		}
	}

	private File find(String uri) throws IOException {
		if (uri.startsWith("http://")) {
			int slash = uri.indexOf('/', 7);
			uri = slash == -1 ? "/" : uri.substring(slash);
		}
		File file = new File(mFolder, uri.startsWith("/") ? uri.substring(1) : uri);
		boolean inside = file.getCanonicalPath().startsWith(mFolder.getCanonicalPath() + File.separator);
		return inside && file.isFile() ? file : null;
	}

	private static void answer(OutputStream out, String status, String type, byte[] body) throws IOException {
		String head = "HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
				+ "\r\nConnection: close\r\n\r\n";
		out.write(head.getBytes(StandardCharsets.US_ASCII));
		out.write(body);
		out.flush();
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int c = in.read(); c != '\n'; c = in.read()) {
			if (c == -1) {
				throw new IOException("end of stream");
			} else if (c != '\r') {
				line.write(c);
			}
		}
		return line.toString(StandardCharsets.ISO_8859_1);
	}

	public static void main(String[] args) throws Exception {
		WebStub stub = new WebStub(Integer.parseInt(args[0]), new File(args[1])).start();
		System.out.println(stub.getPort());
		Thread.currentThread().join();
	}
}
