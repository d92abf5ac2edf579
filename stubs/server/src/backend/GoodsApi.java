package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Backend stand-in: the endpoints of the app's goods screens: goods detail, cart, favourites, browsing history.
 *
 * The app names one buyable item by one goodsId: in the store that is either a goods record's
 * goodsId (its first SKU in stock then) or a SKU's specId. item() resolves both.
 *
 * Collections (seed/goods.json):
 * - carts: {cartId, userId, goodsId, specId (the SKU, 0 if none), count, storeId}, one per line;
 *   the app sees a line's goodsId as the SKU's specId (or goodsId without SKU).
 * - favorites: {userId, favType "goods"|"store", favId (goodsId or storeId), addTime}.
 * - browseHistory: {userId, goodsId, browseTime}, one per member and goods, renewed on each view.
 * - goodsComments: {gevalGoodsId, gevalFrommemberid, gevalFrommembername, gevalContent,
 *   gevalScores 1-5, gevalAddtime, gevalImage [url]}; a score of 4 or 5 is a good comment.
 * - goodsPromotions: {storeId, goodsId (0: the whole store), promotionName, promotionPic, promotionContent}.
 */
class GoodsApi {
	static void register(BackendServer s) {
		s.shop("goodsController/getGoodsDetail", GoodsApi::goodsDetail);
		s.shop("cartController/addCartList", GoodsApi::addCart);
		s.shop("cartController/getCartList", GoodsApi::cartList);
		s.shop("cartController/deleteCartGoods", GoodsApi::deleteCart);
		s.shop("favoritesController/addOrDeleteFavorites", GoodsApi::addOrDeleteFavorites);
		s.shop("favoritesController/getFavoritesList", GoodsApi::favoritesList);
		s.shop("browseHistory/getBrowseList", GoodsApi::browseList);
	}

	/** A buyable item: the goods record and its SKU (null when the goods has none). */
	static class Item {
		final JSONObject goods;
		final JSONObject sku;

		Item(JSONObject goods, JSONObject sku) {
			this.goods = goods;
			this.sku = sku;
		}

		/** The goodsId the app knows this item by. */
		String id() {
			return sku != null ? sku.getString("specId") : goods.getString("goodsId");
		}

		String price() {
			return sku != null ? sku.getString("price") : goods.getString("price");
		}

		int stock() {
			return sku != null ? sku.getIntValue("stock") : goods.getIntValue("stock");
		}
	}

	/** The item the app's goodsId names: a goods (its first SKU in stock) or a SKU's specId; else null. */
	static Item item(Store store, Object id) {
		JSONObject goods = store.goods(id);
		if (goods != null) {
			JSONArray skus = skus(goods);
			JSONObject chosen = skus.isEmpty() ? null : skus.getJSONObject(0);
			for (int i = 0; i < skus.size(); i++) {
				if (skus.getJSONObject(i).getIntValue("stock") > 0) {
					chosen = skus.getJSONObject(i);
					break;
				}
			}
			return new Item(goods, chosen);
		}
		for (int g = 0; g < store.list("goods").size(); g++) {
			JSONObject owner = store.list("goods").getJSONObject(g);
			for (Object sku : skus(owner)) {
				if (String.valueOf(((JSONObject) sku).get("specId")).equals(String.valueOf(id))) {
					return new Item(owner, (JSONObject) sku);
				}
			}
		}
		return null;
	}

	private static JSONArray skus(JSONObject goods) {
		JSONArray skus = goods.getJSONArray("skus");
		return skus == null ? new JSONArray() : skus;
	}

	private static boolean onSale(Item item) {
		return item != null && item.goods.getIntValue("state") == 1;
	}

	static JSONObject goodsDetail(Call c) {
		Item item = item(c.store, c.str("goodsId"));
		if (!onSale(item)) {
			return Reply.fail(2, "商品不存在或已下架");
		}
		JSONObject goods = item.goods;
		int goodsId = goods.getIntValue("goodsId");
		JSONObject member = c.member();
		if (member != null) {
			browse(c.store, member.getIntValue("userId"), goodsId);
		}
		JSONObject shop = c.store.shop(goods.get("storeId"));
		JSONObject body = new JSONObject(true);
		body.put("goodsId", item.id());
		body.put("goodsName", goods.getString("goodsName"));
		body.put("goodsJingle", goods.getString("description"));
		body.put("goodsImage", goods.getString("image"));
		body.put("price", item.price());
		body.put("notice", "库存" + item.stock() + "件");
		body.put("storeId", goods.getString("storeId"));
		body.put("servicePhone", shop == null ? "" : shop.getString("memberId"));
		body.put("isFavorites", member != null
				&& favorite(c.store, member.getIntValue("userId"), "goods", goodsId) != null ? "1" : "0");
		JSONArray pictures = goods.getJSONArray("images");
		body.put("goodsPicUrlList", pictures == null ? new JSONArray() : pictures);
		putComments(c.store, goodsId, body);
		body.put("salesPromotionList", promotions(c.store, goods));
		body.put("yourLikes", yourLikes(c.store, goods));
		putSpecs(item, body);
		body.put("goodsUrl", Store.BASE + "/cct-shop-web/static/html/productDetail/product-detail.html?goodsId=" + item.id());
		StringBuilder html = new StringBuilder("<p>" + goods.getString("description") + "</p>");
		for (int i = 0; pictures != null && i < pictures.size(); i++) {
			html.append("<img src=\"").append(pictures.getString(i)).append("\" width=\"100%\"/>");
		}
		body.put("goodsBody", html.toString());
		return Reply.ok(body);
	}

	/** The member has just looked at the goods: it goes to the top of the history. */
	private static void browse(Store store, int userId, int goodsId) {
		JSONArray history = store.list("browseHistory");
		for (int i = history.size() - 1; i >= 0; i--) {
			JSONObject seen = history.getJSONObject(i);
			if (seen.getIntValue("userId") == userId && seen.getIntValue("goodsId") == goodsId) {
				history.remove(i);
			}
		}
		JSONObject seen = new JSONObject(true);
		seen.put("userId", userId);
		seen.put("goodsId", goodsId);
		seen.put("browseTime", now());
		history.add(seen);
	}

	/** commentMessage "good rate;count" and commentList, newest first. */
	private static void putComments(Store store, int goodsId, JSONObject body) {
		List<JSONObject> comments = new ArrayList<JSONObject>();
		int good = 0;
		for (Object o : store.list("goodsComments")) {
			JSONObject comment = (JSONObject) o;
			if (comment.getIntValue("gevalGoodsId") != goodsId) {
				continue;
			}
			if (comment.getIntValue("gevalScores") >= 4) {
				good++;
			}
			JSONObject shown = new JSONObject(true);
			shown.put("gevalFrommembername", comment.getString("gevalFrommembername"));
			shown.put("gevalContent", comment.getString("gevalContent"));
			shown.put("gevalAddtime", comment.getString("gevalAddtime"));
			shown.put("gevalScores", comment.getIntValue("gevalScores"));
			JSONArray images = comment.getJSONArray("gevalImage");
			shown.put("gevalImage", images == null ? new JSONArray() : images);
			comments.add(shown);
		}
		comments.sort((a, b) -> b.getString("gevalAddtime").compareTo(a.getString("gevalAddtime")));
		int rate = comments.isEmpty() ? 100 : Math.round(good * 100f / comments.size());
		body.put("commentMessage", rate + "%;" + comments.size());
		body.put("commentList", new JSONArray(new ArrayList<Object>(comments)));
	}

	private static JSONArray promotions(Store store, JSONObject goods) {
		JSONArray list = new JSONArray();
		for (Object o : store.list("goodsPromotions")) {
			JSONObject promotion = (JSONObject) o;
			if (promotion.getIntValue("storeId") == goods.getIntValue("storeId")
					&& (promotion.getIntValue("goodsId") == 0 || promotion.getIntValue("goodsId") == goods.getIntValue("goodsId"))) {
				JSONObject shown = new JSONObject(true);
				shown.put("promotionName", promotion.getString("promotionName"));
				shown.put("promotionPic", promotion.getString("promotionPic"));
				shown.put("promotionContent", promotion.getString("promotionContent"));
				list.add(shown);
			}
		}
		return list;
	}

	/** Other goods on sale, those of the same store first, at most six. */
	private static JSONArray yourLikes(Store store, JSONObject goods) {
		List<JSONObject> likes = new ArrayList<JSONObject>();
		for (Object o : store.list("goods")) {
			JSONObject other = (JSONObject) o;
			if (other.getIntValue("state") == 1 && other.getIntValue("goodsId") != goods.getIntValue("goodsId")) {
				likes.add(other);
			}
		}
		likes.sort((a, b) -> Boolean.compare(a.getIntValue("storeId") != goods.getIntValue("storeId"),
				b.getIntValue("storeId") != goods.getIntValue("storeId")));
		JSONArray list = new JSONArray();
		for (JSONObject other : likes.subList(0, Math.min(6, likes.size()))) {
			JSONObject like = new JSONObject(true);
			like.put("goodsId", other.getIntValue("goodsId"));
			like.put("goodsName", other.getString("goodsName"));
			like.put("goodsPrice", other.getString("price"));
			like.put("goodsPicUrl", other.getString("image"));
			list.add(like);
		}
		return list;
	}

	/**
	 * goodsSpecKey {specId: name} (specs numbered from 1), goodsSpecValue {specId: {valueId: name}}
	 * (values numbered from 1 across all specs), goodsSpec (this SKU's values) and specList
	 * {"v1|v2" (value ids ascending): the SKU's goodsId}. A SKU's "spec" names its values in spec
	 * order, separated by spaces.
	 */
	private static void putSpecs(Item item, JSONObject body) {
		JSONObject keys = new JSONObject(true);
		JSONObject values = new JSONObject(true);
		List<Map<String, Integer>> valueIds = new ArrayList<Map<String, Integer>>();
		JSONArray specs = item.goods.getJSONArray("specs");
		int valueId = 0;
		for (int i = 0; specs != null && i < specs.size(); i++) {
			JSONObject spec = specs.getJSONObject(i);
			keys.put(String.valueOf(i + 1), spec.getString("specName"));
			JSONObject group = new JSONObject(true);
			Map<String, Integer> ids = new LinkedHashMap<String, Integer>();
			for (Object name : spec.getJSONArray("values")) {
				ids.put(String.valueOf(name), ++valueId);
				group.put(String.valueOf(valueId), name);
			}
			valueIds.add(ids);
			values.put(String.valueOf(i + 1), group);
		}
		JSONObject chosen = new JSONObject(true);
		JSONObject specList = new JSONObject(true);
		for (Object o : skus(item.goods)) {
			JSONObject sku = (JSONObject) o;
			String[] names = sku.getString("spec").trim().split("\\s+");
			int[] ids = new int[names.length];
			boolean known = names.length == valueIds.size();
			for (int i = 0; known && i < names.length; i++) {
				Integer id = valueIds.get(i).get(names[i]);
				known = id != null;
				ids[i] = known ? id : 0;
			}
			if (!known) {
				continue;
			}
			if (sku == item.sku) {
				for (int i = 0; i < ids.length; i++) {
					chosen.put(String.valueOf(ids[i]), names[i]);
				}
			}
			Arrays.sort(ids);
			StringBuilder key = new StringBuilder();
			for (int id : ids) {
				key.append(key.length() == 0 ? "" : "|").append(id);
			}
			specList.put(key.toString(), sku.getString("specId"));
		}
		body.put("goodsSpecKey", keys);
		body.put("goodsSpecValue", values);
		body.put("goodsSpec", chosen);
		body.put("specList", specList);
	}

	static JSONObject addCart(Call c) {
		JSONObject member = c.member();
		if (member == null) {
			return Reply.fail(1, "请重新登录");
		}
		Item item = item(c.store, c.str("goodsId"));
		if (!onSale(item)) {
			return Reply.fail(2, "商品不存在或已下架");
		}
		int num = c.integer("goodsNum", 0);
		if (num < 1) {
			return Reply.fail(2, "商品数量不正确");
		}
		int userId = member.getIntValue("userId");
		JSONObject line = null;
		for (JSONObject mine : cartLines(c.store, userId)) {
			if (lineId(mine).equals(item.id())) {
				line = mine;
			}
		}
		int count = num + (line == null ? 0 : line.getIntValue("count"));
		if (count > item.stock()) {
			return Reply.fail(2, "库存不足");
		}
		if (line == null) {
			line = new JSONObject(true);
			line.put("cartId", c.store.nextId("carts", "cartId"));
			line.put("userId", userId);
			line.put("goodsId", item.goods.getIntValue("goodsId"));
			line.put("specId", item.sku == null ? 0 : item.sku.getIntValue("specId"));
			line.put("storeId", item.goods.getIntValue("storeId"));
			c.store.list("carts").add(line);
		}
		line.put("count", count);
		JSONObject body = new JSONObject();
		body.put("cartId", line.getIntValue("cartId"));
		return Reply.ok(body);
	}

	/** The app's goodsId of a cart line. */
	private static String lineId(JSONObject line) {
		return line.getIntValue("specId") > 0 ? line.getString("specId") : line.getString("goodsId");
	}

	private static List<JSONObject> cartLines(Store store, int userId) {
		List<JSONObject> lines = new ArrayList<JSONObject>();
		for (Object o : store.list("carts")) {
			if (((JSONObject) o).getIntValue("userId") == userId) {
				lines.add((JSONObject) o);
			}
		}
		return lines;
	}

	/** The member's cart lines grouped by store, each store in the order of its first line. */
	static JSONObject cartList(Call c) {
		JSONObject member = c.member();
		if (member == null) {
			return Reply.fail(1, "请重新登录");
		}
		Map<Integer, JSONObject> stores = new LinkedHashMap<Integer, JSONObject>();
		for (JSONObject line : cartLines(c.store, member.getIntValue("userId"))) {
			Item item = item(c.store, lineId(line));
			if (item == null) {
				continue;
			}
			int storeId = line.getIntValue("storeId");
			JSONObject shop = c.store.shop(storeId);
			String storeName = shop == null ? "" : shop.getString("storeName");
			JSONObject group = stores.get(storeId);
			if (group == null) {
				group = new JSONObject(true);
				group.put("storeId", storeId);
				group.put("storeName", storeName);
				group.put("goodsList", new JSONArray());
				stores.put(storeId, group);
			}
			JSONObject goods = new JSONObject(true);
			goods.put("cartId", line.getIntValue("cartId"));
			goods.put("goodsId", Integer.parseInt(item.id()));
			goods.put("goodsNum", line.getIntValue("count"));
			goods.put("goodsPrice", new BigDecimal(item.price()));
			goods.put("goodsName", item.goods.getString("goodsName") + (item.sku == null ? "" : " " + item.sku.getString("spec")));
			goods.put("goodsImage", item.goods.getString("image"));
			goods.put("storeId", storeId);
			goods.put("storeName", storeName);
			goods.put("buyerId", line.getIntValue("userId"));
			group.getJSONArray("goodsList").add(goods);
		}
		JSONObject body = new JSONObject();
		body.put("cartList", new JSONArray(new ArrayList<Object>(stores.values())));
		return Reply.ok(body);
	}

	/** Removes the member's cart lines named in cartIds ("1,2,"). */
	static JSONObject deleteCart(Call c) {
		JSONObject member = c.member();
		if (member == null) {
			return Reply.fail(1, "请重新登录");
		}
		List<String> ids = c.ids("cartIds");
		int removed = 0;
		for (JSONObject line : cartLines(c.store, member.getIntValue("userId"))) {
			if (ids.contains(line.getString("cartId"))) {
				c.store.list("carts").remove(line);
				removed++;
			}
		}
		if (removed == 0) {
			return Reply.fail(2, "购物车中没有这些商品");
		}
		return Reply.ok();
	}

	private static JSONObject favorite(Store store, int userId, String favType, int favId) {
		for (Object o : store.list("favorites")) {
			JSONObject fav = (JSONObject) o;
			if (fav.getIntValue("userId") == userId && favType.equals(fav.getString("favType"))
					&& fav.getIntValue("favId") == favId) {
				return fav;
			}
		}
		return null;
	}

	/** operateType 1 adds the goods (favType "goods") or store ("store") to the favourites, 2 removes it. */
	static JSONObject addOrDeleteFavorites(Call c) {
		JSONObject member = c.member();
		if (member == null) {
			return Reply.fail(1, "请重新登录");
		}
		String favType = c.str("favType");
		int favId;
		if ("goods".equals(favType)) {
			Item item = item(c.store, c.str("favId"));
			if (item == null) {
				return Reply.fail(2, "商品不存在");
			}
			favId = item.goods.getIntValue("goodsId");
		} else if ("store".equals(favType)) {
			JSONObject shop = c.store.shop(c.str("favId"));
			if (shop == null) {
				return Reply.fail(2, "店铺不存在");
			}
			favId = shop.getIntValue("storeId");
		} else {
			return Reply.fail(2, "收藏类型不正确");
		}
		int userId = member.getIntValue("userId");
		JSONObject fav = favorite(c.store, userId, favType, favId);
		String operate = c.str("operateType");
		if ("1".equals(operate)) {
			if (fav == null) {
				fav = new JSONObject(true);
				fav.put("userId", userId);
				fav.put("favType", favType);
				fav.put("favId", favId);
				fav.put("addTime", now());
				c.store.list("favorites").add(fav);
			}
		} else if ("2".equals(operate)) {
			if (fav == null) {
				return Reply.fail(2, "尚未收藏");
			}
			c.store.list("favorites").remove(fav);
		} else {
			return Reply.fail(2, "操作类型不正确");
		}
		return Reply.ok();
	}

	/** The member's favourite goods and stores, the latest first; all values as text. */
	static JSONObject favoritesList(Call c) {
		JSONObject member = c.member();
		if (member == null) {
			return Reply.fail(1, "请重新登录");
		}
		JSONArray goodsList = new JSONArray();
		JSONArray storeList = new JSONArray();
		JSONArray favorites = c.store.list("favorites");
		for (int i = favorites.size() - 1; i >= 0; i--) {
			JSONObject fav = favorites.getJSONObject(i);
			if (fav.getIntValue("userId") != member.getIntValue("userId")) {
				continue;
			}
			if ("goods".equals(fav.getString("favType"))) {
				Item item = item(c.store, fav.get("favId"));
				if (item != null) {
					goodsList.add(goodsEntry(item));
				}
			} else if ("store".equals(fav.getString("favType"))) {
				JSONObject shop = c.store.shop(fav.get("favId"));
				if (shop != null) {
					JSONObject entry = new JSONObject(true);
					entry.put("storeId", shop.getString("storeId"));
					entry.put("storeName", shop.getString("storeName"));
					entry.put("storeLogoUrl", shop.getString("logo"));
					entry.put("storeNewGoodsNum", String.valueOf(goodsOnSale(c.store, shop.getIntValue("storeId"))));
					storeList.add(entry);
				}
			}
		}
		JSONObject body = new JSONObject(true);
		body.put("enshrineGoodsList", goodsList);
		body.put("enshrineStoreList", storeList);
		return Reply.ok(body);
	}

	private static int goodsOnSale(Store store, int storeId) {
		int n = 0;
		for (Object o : store.list("goods")) {
			JSONObject goods = (JSONObject) o;
			if (goods.getIntValue("storeId") == storeId && goods.getIntValue("state") == 1) {
				n++;
			}
		}
		return n;
	}

	/** A goods as the favourites and history grids show it: goodsId, goodsName, goodsPrice, goodsPicUrl, as text. */
	private static JSONObject goodsEntry(Item item) {
		JSONObject entry = new JSONObject(true);
		entry.put("goodsId", item.goods.getString("goodsId"));
		entry.put("goodsName", item.goods.getString("goodsName"));
		entry.put("goodsPrice", item.price());
		entry.put("goodsPicUrl", item.goods.getString("image"));
		return entry;
	}

	/** The goods the member looked at, the latest first. */
	static JSONObject browseList(Call c) {
		JSONObject member = c.member();
		if (member == null) {
			return Reply.fail(1, "请重新登录");
		}
		JSONArray goodsList = new JSONArray();
		JSONArray history = c.store.list("browseHistory");
		for (int i = history.size() - 1; i >= 0; i--) {
			JSONObject seen = history.getJSONObject(i);
			if (seen.getIntValue("userId") == member.getIntValue("userId")) {
				Item item = item(c.store, seen.get("goodsId"));
				if (item != null) {
					goodsList.add(goodsEntry(item));
				}
			}
		}
		JSONObject body = new JSONObject(true);
		body.put("status", 0);
		body.put("goodsList", goodsList);
		return Reply.ok(body);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
