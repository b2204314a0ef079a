// Stand-in for the school's server (MobileCampusService.svc), the payment service, Google's
// directions service and the image host, none of which can be had here. It listens on
// port 443 of this machine with TLS; stubs/server/hosts points their names at this machine and the build's
// trust store holds its certificate, so the app reaches it with no edit of its code. Every answer
// is computed from the request and the school's data (stubs/server/data), kept in memory.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class SchoolServer {

	/** One endpoint of a service: computes the answer to a request. */
	public interface Endpoint {
		Object answer(Request req) throws Exception;
	}

	static final Map<String, Endpoint> s_endpoints = new HashMap<String, Endpoint>();
	private static HttpsServer s_server;

	static {
		LoginApi.register(s_endpoints);
		SchoolApi.register(s_endpoints);
		AccountApi.register(s_endpoints);
		MessagesApi.register(s_endpoints);
		ExamsApi.register(s_endpoints);
		FeesApi.register(s_endpoints);
		AttendanceApi.register(s_endpoints);
		CollegeApi.register(s_endpoints);
		OnlineApi.register(s_endpoints);
		AdminApi.register(s_endpoints);
		TransportApi.register(s_endpoints);
	}

	/** Starts the server once per JVM, with the school's data loaded. */
	public static synchronized void start() throws Exception {
		if (s_server != null)
			return;
		Data.load();
		char[] pass = "unicampus".toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("standin.keystore"))) {
			ks.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		// the address its names resolve to (stubs/server/hosts)
		HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("mobilelive.school.example"), 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", SchoolServer::handle);
		server.start();
		s_server = server;
		System.out.println("Stand-in school server on " + server.getAddress());
	}

	/** Puts the school's data and the SMS outbox back as they were at the start. */
	public static synchronized void reset() throws Exception {
		Data.load();
		Sms.s_outbox.clear();
	}

	private static void handle(HttpExchange ex) throws IOException {
		byte[] body;
		String type = "application/json; charset=utf-8";
		int status = 200;
		try {
			Request req = new Request(ex.getRequestURI().getRawPath(), ex.getRequestURI().getRawQuery(),
					readAll(ex.getRequestBody()));
			if (OnlineApi.photo(req.path) != null) {
				body = OnlineApi.photo(req.path);
				type = "image/jpeg";
			} else if (req.path.startsWith("/images/")) {
				body = blankPng();
				type = "image/png";
			} else {
				Endpoint e = s_endpoints.get(req.endpoint);
				if (e == null) {
					status = 404;
					body = ("No such endpoint: " + req.path).getBytes(StandardCharsets.UTF_8);
				} else {
					Object answer;
					synchronized (Data.class) {
						answer = e.answer(req);
					}
					body = String.valueOf(answer).getBytes(StandardCharsets.UTF_8);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			body = ("Server error: " + e).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0;)
			out.write(b, 0, n);
		return out.toByteArray();
	}

	/** A blank 64x64 grey PNG: the placeholder for every image the data names. */
	static byte[] blankPng() throws IOException {
		int w = 64;
		byte[] raw = new byte[w * (1 + w * 3)];
		for (int y = 0; y < w; y++)
			for (int x = 0; x < w * 3; x++)
				raw[y * (1 + w * 3) + 1 + x] = (byte) 0xC0;
		Deflater d = new Deflater();
		d.setInput(raw);
		d.finish();
		byte[] z = new byte[raw.length + 64];
		int zn = d.deflate(z);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(png, "IHDR", new byte[] { 0, 0, 0, (byte) w, 0, 0, 0, (byte) w, 8, 2, 0, 0, 0 }, 13);
		chunk(png, "IDAT", z, zn);
		chunk(png, "IEND", new byte[0], 0);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream png, String type, byte[] data, int n) throws IOException {
		png.write(new byte[] { (byte) (n >>> 24), (byte) (n >>> 16), (byte) (n >>> 8), (byte) n });
		CRC32 crc = new CRC32();
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		png.write(t);
		png.write(data, 0, n);
		crc.update(t);
		crc.update(data, 0, n);
		long c = crc.getValue();
		png.write(new byte[] { (byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c });
	}
}
