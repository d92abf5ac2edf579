package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The stand-in's in-memory data: named collections of JSON records, seeded from
 * backend-seed.json and the areas' seed files. Image paths in it start with BASE, which each answer replaces by the
 * stand-in's own address.
 */
public class Store {
	public static final String BASE = "{base}";
	private final JSONObject data;
	/** SMS codes issued by acquireMessageCode, by phone number. No SMS is sent. */
	private final Map<String, String> codes = new HashMap<String, String>();
	/** Files put up on the stand-in (uploaded pictures, pages), by path: {content type, bytes}. */
	private final Map<String, Object[]> files = new java.util.concurrent.ConcurrentHashMap<String, Object[]>();

	private Store(JSONObject data) {
		this.data = data;
	}

	/** backend-seed.json, then each area's seed/AREA.json: collections of the same name are joined. */
	static Store seeded() {
		Store store = new Store(read("/backend-seed.json"));
		for (String area : Areas.NAMES) {
			JSONObject more = read("/seed/" + area + ".json");
			if (more == null) {
				continue;
			}
			for (String key : more.keySet()) {
				if (more.get(key) instanceof JSONArray) {
					store.list(key).addAll(more.getJSONArray(key));
				} else {
					store.data.put(key, more.get(key));
				}
			}
		}
		return store;
	}

	private static JSONObject read(String resource) {
		try (InputStream in = Store.class.getResourceAsStream(resource)) {
			if (in == null) {
				return null;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return JSON.parseObject(new String(out.toByteArray(), StandardCharsets.UTF_8), Feature.OrderedField);
		} catch (IOException e) {
			throw new IllegalStateException(resource + " unreadable", e);
		}
	}

	/** The named collection, made empty on first use. */
	public JSONArray list(String name) {
		JSONArray list = data.getJSONArray(name);
		if (list == null) {
			list = new JSONArray();
			data.put(name, list);
		}
		return list;
	}

	/** The record of the collection whose field equals id (compared as text), or null. */
	public JSONObject find(String name, String field, Object id) {
		for (int i = 0; i < list(name).size(); i++) {
			JSONObject record = list(name).getJSONObject(i);
			if (String.valueOf(record.get(field)).equals(String.valueOf(id))) {
				return record;
			}
		}
		return null;
	}

	/** One more than the largest whole number in that field of the collection. */
	public int nextId(String name, String field) {
		int max = 0;
		for (int i = 0; i < list(name).size(); i++) {
			max = Math.max(max, list(name).getJSONObject(i).getIntValue(field));
		}
		return max + 1;
	}

	public JSONObject member(int userId) {
		return find("members", "userId", userId);
	}

	public JSONObject goods(Object goodsId) {
		return find("goods", "goodsId", goodsId);
	}

	public JSONObject shop(Object storeId) {
		return find("stores", "storeId", storeId);
	}

	/** A new SMS code for the phone, as the SMS gateway would send it. */
	public String issueCode(String phone) {
		String code = String.valueOf(100000 + (int) (Math.random() * 900000));
		codes.put(phone, code);
		System.out.println("SMS to " + phone + ": " + code);
		return code;
	}

	/** Serves data under the path (e.g. /files/head1-1.png) from now on. */
	public void putFile(String path, String type, byte[] data) {
		files.put(path, new Object[] { type, data });
	}

	/** {content type, bytes} of the file put up under the path, or null. */
	public Object[] file(String path) {
		return files.get(path);
	}

	/** The last SMS code sent to the phone, or null. */
	public String code(String phone) {
		return codes.get(phone);
	}
}
