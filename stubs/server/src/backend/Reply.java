package backend;

import com.alibaba.fastjson.JSONObject;

/**
 * The reply element: status 0 is success; other codes as the app knows them (1 login invalid,
 * 3 name taken, 4 wrong user or password, 5 phone registered, 9 code expired, 10 code wrong,
 * 11 balance too low, 13 phone not registered, 14 no default address, 15 e-mail taken).
 */
public class Reply {
	public static JSONObject ok(Object body) {
		JSONObject element = new JSONObject(true);
		element.put("status", 0);
		element.put("msg", "成功");
		element.put("body", body == null ? new JSONObject() : body);
		return element;
	}

	public static JSONObject ok() {
		return ok(null);
	}

	public static JSONObject fail(int status, String msg) {
		JSONObject element = new JSONObject(true);
		element.put("status", status);
		element.put("msg", msg);
		element.put("body", new JSONObject());
		return element;
	}
}
