/*
 * Part of the stub server (stubs/server) that stands in for the app's content servers: the CMS with its JSON
 * feeds and pages, the api.php?mod=… service and the search service. It runs as the JVM's HTTP(S) proxy, so
 * the app's absolute URLs reach it unchanged; it keeps real state and computes every answer from
 * stubs/server/data.json and the request.
 *
 * Run by hand from the project root (then: curl -x http://127.0.0.1:8099 http://api.example/…):
 *   mvn -q test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt && java -cp target/test-classes:target/classes:$(cat target/cp.txt) com.calbedor.stubserver.StubServer 8099
 */
package com.calbedor.stubserver;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLSocket;

/**
 * The server: a proxy on 127.0.0.1 answering each request from the route its modules registered. Tests start
 * it in-process: {@code new StubServer().start().installAsProxy()}.
 */
public final class StubServer {
	public static final String DATA_FILE = "stubs/server/data.json";
	/** The parameters that carry a credential; like the session cookie, they are taken over https only. */
	private static final String[] CREDENTIALS = {"token", "password", "oldpassword", "newpassword"};

	private final JSONObject data;
	private final Users users = new Users();
	private final Map<String, Handler> routes = new HashMap<>();
	private final List<Handler> others = new ArrayList<>();
	private final Map<Class<?>, Object> modules = new HashMap<>();
	private ServerSocket serverSocket;

	/** Reads the data file and registers every module. */
	public StubServer() throws Exception {
		data = new JSONObject(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8));
		add(new CoreRoutes()).register(this);
		add(new CommentRoutes()).register(this);
		add(new CollectRoutes()).register(this);
		add(new ScoreRoutes()).register(this);
		add(new ConvenienceRoutes()).register(this);
		add(new SearchRoutes()).register(this);
		add(new UserRoutes()).register(this);
		add(new NoticeRoutes()).register(this);
		add(new ActivityRoutes()).register(this);
		add(new PlazaRoutes()).register(this);
		add(new PageRoutes()).register(this);
	}

	private <T> T add(T module) {
		modules.put(module.getClass(), module);
		return module;
	}

	/** The registered module of that class, for a module that reads another's state. */
	public <T> T module(Class<T> type) {
		return type.cast(modules.get(type));
	}

	/** The data file's content, read at start; modules read their part of it. */
	public JSONObject data() {
		return data;
	}

	public Users users() {
		return users;
	}

	/** …/api.php?mod=name on any host (mod taken from the query, or else from the form). */
	public void mod(String name, Handler handler) {
		routes.put("mod " + name, handler);
	}

	/** /search/res/search?tabName=… on any host. */
	public void search(String tabName, Handler handler) {
		routes.put("search " + tabName, handler);
	}

	/** /search/res/finfo?tabName=… on any host. */
	public void finfo(String tabName, Handler handler) {
		routes.put("finfo " + tabName, handler);
	}

	/** Exactly this path, on any host. */
	public void path(String path, Handler handler) {
		routes.put("path " + path, handler);
	}

	/** A handler asked, in the order added, when no keyed route matches; it answers null to pass. */
	public void any(Handler handler) {
		others.add(handler);
	}

	public StubServer start() throws Exception {
		return start(0);
	}

	/** Listens on 127.0.0.1:port (0 = a free port); makes the TLS key pair on the JVM's first start. */
	public StubServer start(int port) throws Exception {
		Tls.serverContext();
		serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread acceptor = new Thread(() -> {
			while (!serverSocket.isClosed()) {
				try {
					Socket socket = serverSocket.accept();
					new Thread(() -> serve(socket), "stub-server-connection").start();
				} catch (IOException e) {
					// closed by stop()
				}
			}
		}, "stub-server");
		acceptor.setDaemon(true);
		acceptor.start();
		return this;
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	public void stop() throws IOException {
		serverSocket.close();
	}

	/**
	 * Points the JVM's proxy settings (http and https) at this server and makes the JVM trust its certificate,
	 * for HttpURLConnection and for httpclient built with useSystemProperties().
	 */
	public StubServer installAsProxy() throws Exception {
		String port = String.valueOf(getPort());
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", port);
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", port);
		Tls.trust();
		return this;
	}

	/** The answer of the route the request matches; 404 when none does, 403 for a credential over plain http. */
	public Response answer(Request request) throws Exception {
		if (request.scheme().equals("http") && carriesCredential(request)) {
			return Response.text(403, "credentials are taken over https only");
		}
		List<String> keys = new ArrayList<>();
		keys.add("path " + request.path());
		if (request.path().endsWith("/api.php")) {
			keys.add("mod " + request.param("mod"));
		} else if (request.path().equals("/search/res/search")) {
			keys.add("search " + request.param("tabName"));
		} else if (request.path().equals("/search/res/finfo")) {
			keys.add("finfo " + request.param("tabName"));
		}
		for (String key : keys) {
			if (routes.containsKey(key)) {
				return routes.get(key).handle(request);
			}
		}
		for (Handler handler : others) {
			Response response = handler.handle(request);
			if (response != null) {
				return response;
			}
		}
		System.err.println("stub server: no route for " + request);
		return Response.text(404, "no route for " + request);
	}

	private static boolean carriesCredential(Request request) {
		for (String name : CREDENTIALS) {
			if (request.param(name) != null) {
				return true;
			}
		}
		return request.cookie(UserRoutes.SESSION_COOKIE) != null;
	}

	/** One connection: a request, or a CONNECT whose tunnel is ended with TLS and then carries the request. */
	private void serve(Socket socket) {
		try (Socket plain = socket) {
			plain.setSoTimeout(60000);
			InputStream in = plain.getInputStream();
			OutputStream out = plain.getOutputStream();
			// Each connection carries one request, or one request inside a CONNECT tunnel, and is
			// then closed, as the Connection: close header of every answer says. This differs from
			// HTTP/1.1's default of persistent connections, so a client opens a new connection for
			// each request.
			Request request = Request.read(in, out, "http", null);
			if (request != null && request.method().equals("CONNECT")) {
				out.write("HTTP/1.1 200 Connection Established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				out.flush();
				SSLSocket tls = (SSLSocket) Tls.serverContext().getSocketFactory()
						.createSocket(plain, request.host(), plain.getPort(), true);
				tls.setUseClientMode(false);
				try (SSLSocket tunnel = tls) {
					Request inner = Request.read(tunnel.getInputStream(), tunnel.getOutputStream(), "https", request.host());
					if (inner != null) {
						respond(inner, tunnel.getOutputStream());
					}
				}
			} else if (request != null) {
				respond(request, out);
			}
		} catch (Exception e) {
			System.err.println("stub server: " + e);
		}
	}

	private void respond(Request request, OutputStream out) throws IOException {
		Response response;
		try {
			response = answer(request);
		} catch (Exception e) {
			e.printStackTrace();
			response = Response.text(500, request + ": " + e);
		}
		response.write(out);
	}

	public static void main(String[] args) throws Exception {
		StubServer server = new StubServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("stub server: proxy on 127.0.0.1:" + server.getPort());
		Thread.sleep(Long.MAX_VALUE);
	}
}
