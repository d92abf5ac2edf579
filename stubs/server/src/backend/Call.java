package backend;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * One request to the stand-in: the envelope's command and body, the caller's login session, and
 * the store. Body values arrive as JSON numbers or as strings, so they are read leniently.
 */
public class Call {
	static final String SESSION = "JSESSIONID";
	public final String command;
	public final JSONObject body;
	public final Store store;
	private final BackendServer server;
	private final String token;
	String cookie;

	Call(BackendServer server, HttpExchange exchange, JSONObject request) {
		this.server = server;
		this.store = server.store();
		this.command = request.getString("command");
		this.body = request.getJSONObject("body");
		this.token = sessionToken(exchange.getRequestHeaders().getFirst("Cookie"));
	}

	private static String sessionToken(String header) {
		if (header == null) {
			return null;
		}
		for (String part : header.split(";")) {
			String[] kv = part.trim().split("=", 2);
			if (kv.length == 2 && kv[0].equals(SESSION)) {
				return kv[1];
			}
		}
		return null;
	}

	/** The body's text value, or "" when absent. */
	public String str(String key) {
		Object value = body.get(key);
		return value == null ? "" : value.toString().trim();
	}

	/** The body's whole number, or def when absent or not a number. */
	public int integer(String key, int def) {
		try {
			return new BigDecimal(str(key)).intValue();
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** The body's number, or def when absent or not a number. */
	public BigDecimal number(String key, BigDecimal def) {
		try {
			return new BigDecimal(str(key));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** An id list sent as "a,b," or "a;b;": the ids in order, empties skipped. */
	public List<String> ids(String key) {
		List<String> ids = new ArrayList<String>();
		for (String id : str(key).split("[,;]")) {
			if (!id.trim().isEmpty()) {
				ids.add(id.trim());
			}
		}
		return ids;
	}

	/** The member the body names by userId, or null. */
	public JSONObject member() {
		return store.member(integer("userId", 0));
	}

	/** The member logged in on this session, or 0. */
	public int sessionUser() {
		Integer user = server.sessionUser(token);
		return user == null ? 0 : user;
	}

	/** Opens a login session for the member: the answer carries its cookie. */
	public void login(int userId) {
		server.closeSession(token);
		cookie = SESSION + "=" + server.openSession(userId) + "; Path=/";
	}
}
