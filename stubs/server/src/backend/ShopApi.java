/*
 * Registers the shop's JSON endpoints and H5 page handlers on the server, and answers them from
 * the records in Store. The JSON handlers keep only goods whose state is 1, build ordered JSON
 * objects and wrap them with Reply.ok or Reply.fail. Searches go through goodsReply, which works
 * out distances, sorts, cuts a page of count from offset number and gathers brand and class
 * facets. The page handlers return a content type and UTF-8 HTML whose javascript: links call
 * functions such as goods.openGoodsInfo and store.openStore.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Backend stand-in: the endpoints of the app's shop screens: home, categories, search, store home and classes,
 * selections, the update check, and the H5 pages and the download they point at.
 */
class ShopApi {
	static final String HOME_PAGES = "/cct-shop-web/static/html/home/";
	static final String STREET_PAGE = "/cct-shop-web/static/html/street/street.html";
	static final String STORE_PAGE = "/shop-web/static/html/store/store.html";
	static final String DOWNLOAD = "/shop-web/download/";

	static void register(BackendServer s) {
		s.shop("appController/getHomeList", ShopApi::homeList);
		s.shop("goodsClassController/getGoodsClassOneList", ShopApi::classOneList);
		s.shop("goodsClassController/getGoodsClassTwoList", ShopApi::classTwoList);
		s.shop("goodsController/doSearch", ShopApi::doSearch);
		s.shop("goodsController/getSameClassGoods", ShopApi::sameClassGoods);
		s.shop("storeController/getStoreHomePage", ShopApi::storeHomePage);
		s.shop("storeController/getShopClassList", ShopApi::shopClassList);
		s.shop("streetController/getSelectGoodsList", ShopApi::selectGoodsList);
		s.shop("appController/getUpdateInfo", ShopApi::updateInfo);
		s.page(HOME_PAGES, ShopApi::homePage);
		s.page(STREET_PAGE, ShopApi::streetPage);
		s.page(STORE_PAGE, ShopApi::storePage);
		s.page(DOWNLOAD, ShopApi::download);
	}

	/** Banners, the ad and the surprise goods; the selection and street blocks are H5 pages. */
	static JSONObject homeList(Call c) {
		JSONObject body = new JSONObject(true);
		body.put("selectUrl", Store.BASE + HOME_PAGES + "selection.html");
		body.put("streetUrl", Store.BASE + HOME_PAGES + "street.html");
		JSONArray banners = new JSONArray();
		for (JSONObject banner : records(c.store, "shopBanners")) {
			if (target(c.store, banner.getString("madvContentType"), banner.getString("madvContentId"))) {
				JSONObject b = new JSONObject(true);
				b.put("madvImageUrl", banner.getString("madvImageUrl"));
				b.put("madvContentType", banner.getString("madvContentType"));
				b.put("madvContentId", banner.getString("madvContentId"));
				banners.add(b);
			}
		}
		body.put("bannerList", banners);
		JSONArray goodsList = new JSONArray();
		JSONArray bannerList = new JSONArray();
		for (JSONObject surprise : records(c.store, "shopSurprises")) {
			JSONObject goods = c.store.goods(surprise.get("goodsId"));
			if (!onSale(goods)) {
				continue;
			}
			JSONObject g = new JSONObject(true);
			g.put("surpriseId", goods.getIntValue("goodsId"));
			g.put("surprisePicUrl", goods.getString("image"));
			g.put("surpriseName", goods.getString("goodsName"));
			g.put("surprisePrice", goods.getString("price"));
			goodsList.add(g);
			if (surprise.getBooleanValue("banner")) {
				JSONObject b = new JSONObject(true);
				b.put("surpriseId", goods.getIntValue("goodsId"));
				b.put("surprisePicUrl", goods.getString("image"));
				bannerList.add(b);
			}
		}
		JSONObject surpriseList = new JSONObject(true);
		surpriseList.put("surpriseGoodsList", goodsList);
		surpriseList.put("surpriseBannerList", bannerList);
		body.put("surpriseList", surpriseList);
		JSONObject adv = new JSONObject(true);
		for (JSONObject a : records(c.store, "shopCommonAdvs")) {
			if (target(c.store, a.getString("madvContentType"), a.getString("madvContentId"))) {
				adv.put("madvImage", a.getString("madvImage"));
				adv.put("madvContentType", a.getString("madvContentType"));
				adv.put("madvContentId", a.getString("madvContentId"));
				break;
			}
		}
		body.put("commonAdv", adv);
		return Reply.ok(body);
	}

	/** The top of the class tree. */
	static JSONObject classOneList(Call c) {
		JSONArray list = new JSONArray();
		for (JSONObject cls : children(c.store, 0)) {
			JSONObject one = new JSONObject(true);
			one.put("classOneId", cls.getIntValue("classId"));
			one.put("classOneName", cls.getString("className"));
			list.add(one);
		}
		if (list.isEmpty()) {
			return Reply.fail(2, "暂无分类");
		}
		JSONObject body = new JSONObject(true);
		body.put("classOneList", list);
		return Reply.ok(body);
	}

	/** The class two/three subtree of a class one, with its banner if it has one. */
	static JSONObject classTwoList(Call c) {
		int classOneId = c.integer("classOneId", 0);
		JSONObject one = c.store.find("classes", "classId", classOneId);
		if (one == null || one.getIntValue("level") != 1) {
			return Reply.fail(2, "分类不存在");
		}
		JSONObject body = new JSONObject(true);
		JSONObject adv = c.store.find("shopClassAdvs", "classOneId", classOneId);
		body.put("picUrl", adv == null ? "" : adv.getString("picUrl"));
		body.put("madvType", adv == null ? 0 : adv.getIntValue("madvType"));
		body.put("madvShowId", adv == null ? 0 : adv.getIntValue("madvShowId"));
		body.put("madvId", adv == null ? 0 : adv.getIntValue("madvId"));
		JSONArray twoList = new JSONArray();
		for (JSONObject two : children(c.store, classOneId)) {
			JSONArray threeList = new JSONArray();
			for (JSONObject three : children(c.store, two.getIntValue("classId"))) {
				JSONObject t = new JSONObject(true);
				t.put("classThreeId", three.getString("classId"));
				t.put("classThreeName", three.getString("className"));
				t.put("classThreePicUrl", three.getString("image"));
				threeList.add(t);
			}
			JSONObject t = new JSONObject(true);
			t.put("classTwoId", two.getIntValue("classId"));
			t.put("classTwoName", two.getString("className"));
			t.put("classThreeList", threeList);
			twoList.add(t);
		}
		body.put("classTwoList", twoList);
		return Reply.ok(body);
	}

	/**
	 * Goods on sale filtered by name, price range, class (or an ancestor), brand and province;
	 * sorted overall (by id), by price or by distance; a page of count from offset number; the
	 * brand and class facets come from all the matches.
	 */
	static JSONObject doSearch(Call c) {
		String name = c.str("goodsName");
		BigDecimal priceStart = c.number("priceStart", null);
		BigDecimal priceEnd = c.number("priceEnd", null);
		String classId = c.str("classId");
		String brand = c.str("goodsBrand");
		String provinceId = c.str("provinceId");
		double[] here = lngLat(c.str("longitudeLatitude"));
		List<JSONObject> matches = new ArrayList<JSONObject>();
		for (JSONObject goods : records(c.store, "goods")) {
			if (!onSale(goods)) {
				continue;
			}
			BigDecimal price = goods.getBigDecimal("price");
			JSONObject place = c.store.find("shopStorePlaces", "storeId", goods.get("storeId"));
			if ((name.isEmpty() || goods.getString("goodsName").contains(name))
					&& (priceStart == null || price.compareTo(priceStart) >= 0)
					&& (priceEnd == null || price.compareTo(priceEnd) <= 0)
					&& (classId.isEmpty() || inClass(c.store, goods.getIntValue("classId"), classId))
					&& (brand.isEmpty() || brand.equals(goods.getString("brand")))
					&& (provinceId.isEmpty() || (place != null && provinceId.equals(place.getString("provinceId"))))) {
				matches.add(goods);
			}
		}
		return goodsReply(c, matches, c.integer("sortBy", 0), c.integer("sortType", 0), here, true);
	}

	/** The other goods on sale of the same class three as goodsId. */
	static JSONObject sameClassGoods(Call c) {
		JSONObject goods = c.store.goods(c.str("goodsId"));
		if (goods == null) {
			return Reply.fail(2, "商品不存在");
		}
		List<JSONObject> matches = new ArrayList<JSONObject>();
		for (JSONObject other : records(c.store, "goods")) {
			if (onSale(other) && other.getIntValue("classId") == goods.getIntValue("classId")
					&& other.getIntValue("goodsId") != goods.getIntValue("goodsId")) {
				matches.add(other);
			}
		}
		return goodsReply(c, matches, 0, 0, null, false);
	}

	/** The address of the store's H5 home page. */
	static JSONObject storeHomePage(Call c) {
		JSONObject shop = c.store.shop(c.str("storeId"));
		if (shop == null) {
			return Reply.fail(2, "店铺不存在");
		}
		JSONObject body = new JSONObject(true);
		body.put("h5PageUrl", Store.BASE + STORE_PAGE + "?storeId=" + shop.getIntValue("storeId") + "&userId="
				+ c.integer("userId", 0));
		return Reply.ok(body);
	}

	/** The classes of the store's goods on sale, with their counts (the command is getShopCalssList). */
	static JSONObject shopClassList(Call c) {
		JSONObject shop = c.store.shop(c.str("storeId"));
		if (shop == null) {
			return Reply.fail(2, "店铺不存在");
		}
		Map<Integer, Integer> counts = new LinkedHashMap<Integer, Integer>();
		for (JSONObject goods : records(c.store, "goods")) {
			if (onSale(goods) && goods.getIntValue("storeId") == shop.getIntValue("storeId")) {
				counts.merge(goods.getIntValue("classId"), 1, Integer::sum);
			}
		}
		JSONArray list = new JSONArray();
		for (Map.Entry<Integer, Integer> e : counts.entrySet()) {
			JSONObject cls = c.store.find("classes", "classId", e.getKey());
			JSONObject one = new JSONObject(true);
			one.put("classId", String.valueOf(e.getKey()));
			one.put("className", cls == null ? "" : cls.getString("className"));
			one.put("goodsCount", e.getValue());
			list.add(one);
		}
		JSONObject body = new JSONObject(true);
		body.put("calssOneList", list);
		return Reply.ok(body);
	}

	/** The goods on sale of one selection, all of them or a page of count from number. */
	static JSONObject selectGoodsList(Call c) {
		JSONObject selection = c.store.find("shopSelections", "selectId", c.str("selectId"));
		if (selection == null) {
			return Reply.fail(2, "精选不存在");
		}
		List<JSONObject> goodsList = new ArrayList<JSONObject>();
		for (Object id : selection.getJSONArray("goodsIds")) {
			JSONObject goods = c.store.goods(id);
			if (onSale(goods)) {
				goodsList.add(goods);
			}
		}
		int number = Math.max(0, c.integer("number", 0));
		int count = c.integer("count", goodsList.size());
		JSONArray list = new JSONArray();
		for (int i = number; i < goodsList.size() && i < number + count; i++) {
			JSONObject goods = goodsList.get(i);
			JSONObject g = new JSONObject(true);
			g.put("goodsId", goods.getIntValue("goodsId"));
			g.put("goodsName", goods.getString("goodsName"));
			g.put("goodsPrice", goods.getString("price"));
			g.put("goodsPicUrl", goods.getString("image"));
			g.put("minBuyPrice", goods.getString("price"));
			g.put("minBuyCount", "1");
			g.put("goodsStorage", String.valueOf(goods.getIntValue("stock")));
			g.put("goodsState", goods.getIntValue("state"));
			JSONObject shop = c.store.shop(goods.get("storeId"));
			g.put("shopName", shop == null ? "" : shop.getString("storeName"));
			list.add(g);
		}
		JSONObject body = new JSONObject(true);
		body.put("goodsList", list);
		return Reply.ok(body);
	}

	/** The newest release (the last record) and where to download it. */
	static JSONObject updateInfo(Call c) {
		JSONArray releases = c.store.list("shopReleases");
		if (releases.isEmpty()) {
			return Reply.fail(2, "暂无版本信息");
		}
		JSONObject release = releases.getJSONObject(releases.size() - 1);
		JSONObject body = new JSONObject(true);
		body.put("version", release.getString("version"));
		body.put("updatePath", Store.BASE + DOWNLOAD + "nordetro-" + release.getString("version") + ".apk");
		body.put("updateType", release.getIntValue("updateType"));
		return Reply.ok(body);
	}

	/** The reply of a goods search: facets from all matches, then sorted and paged. */
	private static JSONObject goodsReply(Call c, List<JSONObject> matches, int sortBy, int sortType, double[] here,
			boolean facets) {
		Map<Integer, Double> distances = new LinkedHashMap<Integer, Double>();
		for (JSONObject goods : matches) {
			JSONObject place = c.store.find("shopStorePlaces", "storeId", goods.get("storeId"));
			if (here != null && place != null) {
				distances.put(goods.getIntValue("goodsId"),
						distance(here[0], here[1], place.getDoubleValue("lng"), place.getDoubleValue("lat")));
			}
		}
		Comparator<JSONObject> order = Comparator.comparingInt(g -> g.getIntValue("goodsId"));
		if (sortBy == 1) {
			order = Comparator.comparing((JSONObject g) -> g.getBigDecimal("price")).thenComparing(order);
		} else if (sortBy == 2) {
			order = Comparator.comparingDouble(
					(JSONObject g) -> distances.getOrDefault(g.getIntValue("goodsId"), Double.MAX_VALUE))
					.thenComparing(order);
		}
		if (sortType == 1) {
			order = order.reversed();
		}
		List<JSONObject> sorted = new ArrayList<JSONObject>(matches);
		sorted.sort(order);
		int number = Math.max(0, c.integer("number", 0));
		int count = c.integer("count", 30);
		JSONArray goodsList = new JSONArray();
		for (int i = number; i < sorted.size() && i < number + count; i++) {
			JSONObject goods = sorted.get(i);
			JSONObject shop = c.store.shop(goods.get("storeId"));
			JSONObject place = c.store.find("shopStorePlaces", "storeId", goods.get("storeId"));
			JSONObject cls = c.store.find("classes", "classId", goods.get("classId"));
			Double km = distances.get(goods.getIntValue("goodsId"));
			JSONObject g = new JSONObject(true);
			g.put("goodsId", goods.getIntValue("goodsId"));
			g.put("goodsName", goods.getString("goodsName"));
			g.put("goodsPrice", goods.getString("price"));
			g.put("goodsPicUrl", goods.getString("image"));
			g.put("storeName", shop == null ? "" : shop.getString("storeName"));
			g.put("areaName", place == null ? "" : place.getString("areaName"));
			g.put("salesVolume", goods.getIntValue("salenum"));
			g.put("unitName", "件");
			g.put("className", cls == null ? "" : cls.getString("className"));
			g.put("distance", km == null ? "" : new BigDecimal(km).setScale(1, BigDecimal.ROUND_HALF_UP) + "km");
			goodsList.add(g);
		}
		JSONObject body = new JSONObject(true);
		body.put("goodsList", goodsList);
		if (facets) {
			Map<String, JSONObject> brands = new LinkedHashMap<String, JSONObject>();
			Map<String, JSONObject> classes = new LinkedHashMap<String, JSONObject>();
			for (JSONObject goods : matches) {
				JSONObject b = new JSONObject(true);
				b.put("brandName", goods.getString("brand"));
				brands.putIfAbsent(goods.getString("brand"), b);
				JSONObject cls = c.store.find("classes", "classId", goods.get("classId"));
				if (cls != null) {
					JSONObject k = new JSONObject(true);
					k.put("classId", cls.getString("classId"));
					k.put("className", cls.getString("className"));
					classes.putIfAbsent(cls.getString("classId"), k);
				}
			}
			body.put("brandList", new JSONArray(new ArrayList<Object>(brands.values())));
			body.put("classList", new JSONArray(new ArrayList<Object>(classes.values())));
		}
		return Reply.ok(body);
	}

	/** The home blocks: selection.html calls selection.openIndustry, street.html street.openTrade. */
	static Map.Entry<String, byte[]> homePage(String path, JSONObject query, Store store) {
		StringBuilder links = new StringBuilder();
		if (path.endsWith("/selection.html")) {
			for (JSONObject selection : records(store, "shopSelections")) {
				links.append(link("selection.openIndustry('" + selection.getIntValue("selectId") + "')",
						selection.getString("selectName"), selection.getString("picUrl")));
			}
			return html("精选", links);
		}
		if (path.endsWith("/street.html")) {
			for (JSONObject street : records(store, "shopStreets")) {
				links.append(link("street.openTrade('" + Store.BASE + STREET_PAGE + "?streetId="
						+ street.getIntValue("streetId") + "')", street.getString("streetName"), street.getString("picUrl")));
			}
			return html("街区", links);
		}
		return null;
	}

	/** A street: its stores (store.openStore) and their goods (goods.openGoodsInfo). */
	static Map.Entry<String, byte[]> streetPage(String path, JSONObject query, Store store) {
		JSONObject street = store.find("shopStreets", "streetId", query.getString("streetId"));
		if (street == null) {
			return null;
		}
		StringBuilder links = new StringBuilder();
		for (Object storeId : street.getJSONArray("storeIds")) {
			JSONObject shop = store.shop(storeId);
			if (shop == null) {
				continue;
			}
			links.append(link("store.openStore('" + storeId + "')", shop.getString("storeName"), shop.getString("logo")));
			for (JSONObject goods : storeGoods(store, shop)) {
				links.append(goodsLink(goods));
			}
		}
		return html(street.getString("streetName"), links);
	}

	/**
	 * A store's home: its goods (goods.openGoodsInfo), its classes (store.openStoreClass), a chat
	 * with its owner (store.callMan), and a login link (store.login) when no userId is given.
	 */
	static Map.Entry<String, byte[]> storePage(String path, JSONObject query, Store store) {
		JSONObject shop = store.shop(query.getString("storeId"));
		if (shop == null) {
			return null;
		}
		StringBuilder links = new StringBuilder();
		links.append("<p>").append(escape(shop.getString("description"))).append("</p>\n");
		links.append(link("store.openStoreClass('" + shop.getIntValue("storeId") + "')", "店铺分类", null));
		links.append(link("store.callMan('" + shop.getIntValue("memberId") + "')", "联系卖家", null));
		String userId = query.getString("userId");
		if (userId == null || userId.isEmpty() || "0".equals(userId)) {
			links.append(link("store.login()", "登录", null));
		}
		for (JSONObject goods : storeGoods(store, shop)) {
			links.append(goodsLink(goods));
		}
		return html(shop.getString("storeName"), links);
	}

	/** The release's package, with its length, so the client can show progress. */
	static Map.Entry<String, byte[]> download(String path, JSONObject query, Store store) {
		for (JSONObject release : records(store, "shopReleases")) {
			if (path.equals(DOWNLOAD + "nordetro-" + release.getString("version") + ".apk")) {
				// The package served is a zero-filled byte array of the release's recorded size,
				// holding only a short text head, rather than a real APK as a live update server
				// would send. Its length lets a client show download progress, but the bytes are
				// not an installable package.
				byte[] apk = new byte[release.getIntValue("size")];
				byte[] head = ("PK release " + release.getString("version")).getBytes(StandardCharsets.UTF_8);
				System.arraycopy(head, 0, apk, 0, Math.min(head.length, apk.length));
				return new AbstractMap.SimpleEntry<String, byte[]>("application/vnd.android.package-archive", apk);
			}
		}
		return null;
	}

	private static List<JSONObject> storeGoods(Store store, JSONObject shop) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject goods : records(store, "goods")) {
			if (onSale(goods) && goods.getIntValue("storeId") == shop.getIntValue("storeId")) {
				list.add(goods);
			}
		}
		return list;
	}

	private static String goodsLink(JSONObject goods) {
		return link("goods.openGoodsInfo('" + goods.getIntValue("goodsId") + "')",
				goods.getString("goodsName") + " ￥" + goods.getString("price"), goods.getString("image"));
	}

	private static String link(String js, String text, String picUrl) {
		StringBuilder a = new StringBuilder("<a href=\"javascript:").append(js).append("\">");
		if (picUrl != null) {
			a.append("<img src=\"").append(picUrl).append("\" width=\"60\" height=\"60\"/>");
		}
		return a.append(escape(text)).append("</a><br/>\n").toString();
	}

	private static Map.Entry<String, byte[]> html(String title, CharSequence content) {
		String page = "<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title>" + escape(title)
				+ "</title></head>\n<body>\n<h3>" + escape(title) + "</h3>\n" + content + "</body></html>\n";
		return new AbstractMap.SimpleEntry<String, byte[]>("text/html;charset=UTF-8",
				page.getBytes(StandardCharsets.UTF_8));
	}

	private static String escape(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static List<JSONObject> records(Store store, String name) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < store.list(name).size(); i++) {
			list.add(store.list(name).getJSONObject(i));
		}
		return list;
	}

	private static List<JSONObject> children(Store store, int parentId) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject cls : records(store, "classes")) {
			if (cls.getIntValue("parentId") == parentId) {
				list.add(cls);
			}
		}
		return list;
	}

	/** Whether the class or one of its ancestors has the id. */
	private static boolean inClass(Store store, int classId, String wanted) {
		JSONObject cls = store.find("classes", "classId", classId);
		while (cls != null) {
			if (cls.getString("classId").equals(wanted)) {
				return true;
			}
			cls = cls.getIntValue("parentId") == 0 ? null : store.find("classes", "classId", cls.get("parentId"));
		}
		return false;
	}

	private static boolean onSale(JSONObject goods) {
		return goods != null && goods.getIntValue("state") == 1;
	}

	/** Whether an ad's target (goods on sale, or a store) exists. */
	private static boolean target(Store store, String type, String id) {
		if ("goods".equals(type)) {
			return onSale(store.goods(id));
		}
		return "store".equals(type) && store.shop(id) != null;
	}

	/** "lng;lat" as two numbers, or null. */
	private static double[] lngLat(String text) {
		String[] parts = text.split(";");
		try {
			return parts.length == 2 ? new double[] { Double.parseDouble(parts[0]), Double.parseDouble(parts[1]) } : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** Great-circle distance in km. */
	private static double distance(double lng1, double lat1, double lng2, double lat2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
