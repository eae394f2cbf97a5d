package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the forum directory server and the forums' API servers, which cannot be had here.
 * One HTTP server on loopback that the app reaches as its proxy (http.proxyHost/http.proxyPort),
 * so the app's URLs stay as written: requests for directory.example go to the directory
 * stand-in, requests for any other host to that forum's stand-in (its XML-RPC endpoint
 * /mobiquo/mobiquo.php, or its icon, avatar and attachment files). State lives in memory and is
 * seeded from the data files in stubs/data.
 */
public class StandInServer {
	public static final String DIRECTORY_HOST = "directory.example";
	private static StandInServer running;
	private HttpServer http;
	private DirectoryStandIn directory;
	private Map<String, ForumStandIn> forums = new HashMap<String, ForumStandIn>();

	/**
	 * Starts the stand-ins once and points this JVM's HTTP proxy at them; later calls reset
	 * their state to the seed data.
	 */
	public static synchronized StandInServer start() throws Exception {
		if (running == null) {
			running = new StandInServer();
			running.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			running.http.createContext("/", new HttpHandler() {
				public void handle(HttpExchange exchange) {
					running.serve(exchange);
				}
			});
			running.http.start();
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(running.getPort()));
			System.setProperty("http.nonProxyHosts", "");
		}
		running.reset();
		return running;
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public synchronized void reset() {
		directory = new DirectoryStandIn();
		forums.clear();
	}

	public synchronized DirectoryStandIn getDirectory() {
		return directory;
	}

	/**
	 * The forum stand-in for a host, created from the seed data on first use.
	 */
	public synchronized ForumStandIn getForum(String host) {
		ForumStandIn forum = forums.get(host);
		if (forum == null) {
			forum = new ForumStandIn(host);
			forums.put(host, forum);
		}
		return forum;
	}

	private void serve(HttpExchange exchange) {
		try {
			URI uri = exchange.getRequestURI();
			String host = uri.getHost();
			if (host == null) {
				host = exchange.getRequestHeaders().getFirst("Host").split(":")[0];
			}
			byte[] body = readAll(exchange.getRequestBody());
			if (DIRECTORY_HOST.equals(host)) {
				XmlRpc.Call call = XmlRpc.parse(body, exchange.getRequestHeaders().getFirst("Cookie"));
				DirectoryStandIn directory = getDirectory();
				reply(exchange, call, XmlRpc.respond(directory, new Object[] { directory }, call));
			} else if (uri.getPath().endsWith("/mobiquo/mobiquo.php")) {
				XmlRpc.Call call = XmlRpc.parse(body, exchange.getRequestHeaders().getFirst("Cookie"));
				ForumStandIn forum = getForum(host);
				reply(exchange, call, XmlRpc.respond(forum, forum.getHandlers(), call));
			} else {
				byte[] file = getForum(host).getFile(uri.getPath());
				if (file == null) {
					exchange.sendResponseHeaders(404, -1);
				} else {
					exchange.sendResponseHeaders(200, file.length);
					exchange.getResponseBody().write(file);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				exchange.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
			}
		} finally {
			exchange.close();
		}
	}

	private void reply(HttpExchange exchange, XmlRpc.Call call, byte[] xml) throws Exception {
		for (Map.Entry<String, String> cookie : call.setCookies.entrySet()) {
			exchange.getResponseHeaders().add("Set-Cookie", cookie.getKey() + "=" + cookie.getValue() + "; path=/");
		}
		exchange.getResponseHeaders().set("Content-Type", "text/xml");
		exchange.sendResponseHeaders(200, xml.length);
		exchange.getResponseBody().write(xml);
	}

	static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
