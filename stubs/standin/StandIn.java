/*
 * Stand-in for the outside servers that the code names (the search hosts, the app vendor's info,
 * news, QR log and promotion hosts, the ad servers). It is no part of the app: it listens on this
 * machine, http on port 80 and https on port 443, and the JVM that runs the app reaches it by the
 * hosts file stubs/standin/hosts given as -Djdk.net.hosts.file (see README). Each service adds its
 * routes, by host and path, in its own class of this folder.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandIn {
	/** One request: its host (without port), path, query parameters and body. */
	public static final class Request {
		public final String host, path, query;
		public final Map<String, String> params;
		public final byte[] body;

		Request(String host, String path, String query, Map<String, String> params, byte[] body) {
			this.host = host;
			this.path = path;
			this.query = query;
			this.params = params;
			this.body = body;
		}

		public String param(String name, String def) {
			String v = params.get(name);
			return v == null ? def : v;
		}
	}

	/** One reply: status, content type and body. */
	public static final class Reply {
		public final int status;
		public final String type;
		public final byte[] body;

		public Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		public static Reply text(String type, String body) {
			return new Reply(200, type, body.getBytes(StandardCharsets.UTF_8));
		}
	}

	public interface Handler {
		Reply handle(Request r) throws IOException;
	}

	private static final Map<String, Handler> routes = new ConcurrentHashMap<>();
	private static boolean started = false;

	private StandIn() {
	}

	/** A data file of this folder (the property standin.data names another folder). */
	public static Path data(String name) {
		return Paths.get(System.getProperty("standin.data", "stubs/standin"), name);
	}

	/** Adds a route: host, and a path that is matched exactly. */
	public static void route(String host, String path, Handler h) {
		routes.put(host + path, h);
	}

	/** Starts the servers once, on the ports given by the properties standin.http and standin.https (80, 443). */
	public static synchronized void start() throws Exception {
		if (started) {
			return;
		}
		started = true;
		// each service's routes
		AdstirServer.register();
		InfoServer.register();
		SearchServer.register();
		AdplayServer.register();
		QRLogServer.register();
		int http = Integer.getInteger("standin.http", 80);
		int https = Integer.getInteger("standin.https", 443);
		try {
			HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", http), 50);
			s.createContext("/", StandIn::serve);
			s.setExecutor(Executors.newCachedThreadPool());
			s.start();
			HttpsServer t = HttpsServer.create(new InetSocketAddress("127.0.0.1", https), 50);
			// One certificate from the keystore is served for every host name, unlike the real
			// hosts, which each present their own publicly trusted certificate; the app's JVM
			// connects over https only if it trusts this one and it names the host asked for.
			t.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
			t.createContext("/", StandIn::serve);
			t.setExecutor(Executors.newCachedThreadPool());
			t.start();
		} catch (BindException e) {
			// already listening: a stand-in of an earlier start in this machine serves
		}
	}

	private static SSLContext sslContext() throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		char[] pass = System.getProperty("standin.storepass", "standin").toCharArray();
		try (InputStream in = new FileInputStream(System.getProperty("standin.keystore", "target/standin/server.p12"))) {
			ks.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		// sets up the TLS tables now, with the providers of this moment (a test runner may add one later)
		ctx.createSSLEngine();
		return ctx;
	}

	private static void serve(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String host = ex.getRequestHeaders().getFirst("Host");
			host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
			String query = uri.getRawQuery() == null ? "" : uri.getRawQuery();
			Handler h = routes.get(host + uri.getPath());
			Reply reply;
			if (h == null) {
				reply = new Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			} else {
				byte[] body;
				try (InputStream in = ex.getRequestBody()) {
					body = in.readAllBytes();
				}
				reply = h.handle(new Request(host, uri.getPath(), query, parse(query), body));
			}
			ex.getResponseHeaders().set("Content-Type", reply.type);
			ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(reply.body);
			}
		} catch (RuntimeException e) {
			ex.sendResponseHeaders(500, -1);
		} finally {
			ex.close();
		}
	}

	/** Query parameters, decoded; the first of a repeated name wins. */
	public static Map<String, String> parse(String query) {
		Map<String, String> m = new LinkedHashMap<>();
		for (String kv : query.split("&")) {
			if (kv.isEmpty()) {
				continue;
			}
			int i = kv.indexOf('=');
			String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
			String v = i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8);
			m.putIfAbsent(k, v);
		}
		return m;
	}
}
