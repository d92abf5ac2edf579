package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the shop's backend, which can't be had here. It answers the app's requests on
 * 127.0.0.1 from an in-memory store seeded from backend-seed.json. A request is routed by its path:
 * the context (shop-web or cct-shop-web for the retail shop, pifa-web or cct-pifa-web for
 * wholesale), an optional version prefix v1_1_3/, then xController/method.do. The body is the app's
 * envelope [{"command","sequenceID","checkDigit","body"}] (or form parameters); the answer is
 * [{"status","msg","body",...}]. /images/NAME serves a plain picture for each image URL it hands out;
 * files put up in the store (uploaded pictures, pages) are served under their own path.
 */
public class BackendServer {
	private final HttpServer http;
	private final Store store;
	private final Map<String, Handler> routes = new HashMap<String, Handler>();
	private final Map<String, Integer> sessions = new HashMap<String, Integer>();
	private String base;

	public BackendServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		store = Store.seeded();
		Areas.register(this);
		http.createContext("/", new com.sun.net.httpserver.HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
		http.setExecutor(Executors.newFixedThreadPool(4));
	}

	public static void main(String[] args) throws IOException {
		BackendServer server = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080).start();
		System.out.println("backend stand-in on " + server.base());
	}

	public BackendServer start() {
		http.start();
		base = "http://127.0.0.1:" + http.getAddress().getPort();
		return this;
	}

	public void stop() {
		http.stop(0);
	}

	/** The address the app is pointed at, e.g. http://127.0.0.1:8080. */
	public String base() {
		return base;
	}

	public Store store() {
		return store;
	}

	/** Registers a retail endpoint by its controller path, e.g. "memberController/doLogin". */
	public void shop(String path, Handler handler) {
		routes.put("shop:" + path, handler);
	}

	/** Registers a wholesale endpoint by its controller path. */
	public void pifa(String path, Handler handler) {
		routes.put("pifa:" + path, handler);
	}

	/** "shop:xController/method" for /cct-shop-web/v1_1_3/xController/method.do, else null. */
	static String routeKey(String path) {
		String[] parts = path.replaceAll("^/+", "").split("/");
		if (parts.length < 3) {
			return null;
		}
		String side;
		if (parts[0].equals("shop-web") || parts[0].equals("cct-shop-web")) {
			side = "shop";
		} else if (parts[0].equals("pifa-web") || parts[0].equals("cct-pifa-web")) {
			side = "pifa";
		} else {
			return null;
		}
		int i = parts[1].equals("v1_1_3") ? 2 : 1;
		if (parts.length != i + 2) {
			return null;
		}
		return side + ":" + parts[i] + "/" + parts[i + 1].replaceAll("\\.do$", "");
	}

	private void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		try {
			Object[] file = store.file(path);
			if (file != null) {
				send(exchange, 200, (String) file[0], (byte[]) file[1]);
				return;
			}
			if (path.startsWith("/images/")) {
				send(exchange, 200, "image/png", Images.png(path.substring("/images/".length())));
				return;
			}
			String key = routeKey(path);
			Handler handler = key == null ? null : routes.get(key);
			if (handler == null) {
				send(exchange, 404, "text/plain", ("no such endpoint: " + path).getBytes(StandardCharsets.UTF_8));
				return;
			}
			String text = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
			JSONObject request = parseRequest(text, exchange.getRequestURI().getRawQuery());
			Call call = new Call(this, exchange, request);
			JSONObject element;
			synchronized (store) {
				element = handler.handle(call);
			}
			element.putIfAbsent("command", request.getString("command"));
			element.putIfAbsent("sequenceID", "");
			element.putIfAbsent("checkDigit", "");
			element.putIfAbsent("msg", "");
			element.put("successful", element.getIntValue("status") == 0);
			JSONArray reply = new JSONArray();
			reply.add(element);
			if (call.cookie != null) {
				exchange.getResponseHeaders().add("Set-Cookie", call.cookie);
			}
			send(exchange, 200, "application/json;charset=UTF-8",
					JSON.toJSONString(reply).replace(Store.BASE, base).getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** The envelope's first element, or form parameters put in the same shape. */
	static JSONObject parseRequest(String text, String query) {
		String trimmed = text.trim();
		if (trimmed.startsWith("[")) {
			JSONArray array = JSON.parseArray(trimmed);
			JSONObject first = array.isEmpty() ? new JSONObject() : array.getJSONObject(0);
			if (first.getJSONObject("body") == null) {
				first.put("body", new JSONObject());
			}
			return first;
		}
		if (trimmed.startsWith("{")) {
			return parseRequest("[" + trimmed + "]", null);
		}
		JSONObject body = new JSONObject();
		for (String form : new String[] { trimmed, query }) {
			if (form == null || form.isEmpty()) {
				continue;
			}
			for (String pair : form.split("&")) {
				String[] kv = pair.split("=", 2);
				try {
					body.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
				} catch (java.io.UnsupportedEncodingException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		JSONObject request = new JSONObject();
		request.put("command", body.getString("command"));
		request.put("body", body);
		return request;
	}

	Integer sessionUser(String token) {
		return token == null ? null : sessions.get(token);
	}

	String openSession(int userId) {
		String token = Long.toHexString(Double.doubleToLongBits(Math.random()));
		sessions.put(token, userId);
		return token;
	}

	void closeSession(String token) {
		sessions.remove(token);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] data) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, data.length);
		OutputStream out = exchange.getResponseBody();
		out.write(data);
		out.close();
	}

	/** One endpoint: answers the reply's element, usually Reply.ok(..) or Reply.fail(..). */
	public interface Handler {
		JSONObject handle(Call call);
	}
}
