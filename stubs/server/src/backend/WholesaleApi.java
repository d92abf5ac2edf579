/*
 * Serves the app's wholesale endpoints and the two home H5 sections by registering handlers on
 * BackendServer, each reading a Call's body and member and answering through Reply. Every handler
 * reads and changes the shared JSON collections in Store in place, so a cart row, an order or a
 * sku's storage changed by one call is what the next call sees. Goods resolve by their own id or
 * any sku id, and prices come from each sku's tiers. Purchase runs addCart, then settlement and
 * submitOrder (both priced by priceOrders; submit makes one order per orderList entry under one
 * paySn and takes storage), then unionPay (state 10 to 20), operateOrder's sign (30 to 40, adds
 * volume) and addEvaluate, while cancel gives storage back.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Backend stand-in: the endpoints of the app's wholesale screens.
 *
 * Collections (seed/wholesale.json), shared with the partner screens (PartnerApi): wsClasses
 * (3 levels; level 1 carries the category banner madvType/madvShowId/picUrl), wsGoods {goodsId,
 * goodsName, storeId, classId, state (1 on sale, the only state buyers see; 3 warehouse, 4 audit,
 * 5 illegal), isCommend, lastUpdateTime, specs, skus; a sku has its own goodsId, specKey "k1|k2|",
 * storage, volume and ascending price tiers {buyCount, buyPrice}; goods without specs have one sku
 * whose goodsId is the goods' own}, wsHome, wsCarts {cartId, userId, goodsId (sku), goodsNum},
 * wsOrders (one per store and submit; orderState 10 待付款, 20 待发货, 30 待收货, 40 已完成,
 * 0 已取消; "logistics" {companyName, shippingCode, trackList[{trackTime,
 * trackAddressAndLinkman}]} once shipped), wsMessages {messageId, userId, title, content, time},
 * wsEvaluations {evaluateId, orderId, storeId, goodsId, userId, appraiseValue, content, time;
 * explanation, explainTime from the seller}, wsDistributed {userId, goodsId, time}.
 */
class WholesaleApi {
	static void register(BackendServer s) {
		s.pifa("indexController/getHomeList", WholesaleApi::homeList);
		s.pifa("goodsClassController/getGoodsClassOneList", WholesaleApi::classOneList);
		s.pifa("goodsClassController/getGoodsClassTwoList", WholesaleApi::classTwoList);
		s.pifa("goodsController/getGoodsDetail", WholesaleApi::goodsDetail);
		s.pifa("goodsController/searchGoodsList", WholesaleApi::searchGoods);
		s.pifa("goodsController/getWholesaleGoodsList", WholesaleApi::wholesaleGoodsList);
		s.pifa("goodsController/distributeGoods", WholesaleApi::distributeGoods);
		s.pifa("storeController/searchStoreList", WholesaleApi::searchStores);
		s.pifa("storeController/getMyStore", WholesaleApi::myStore);
		s.pifa("cartController/addCartList", WholesaleApi::addCart);
		s.pifa("cartController/getCartList", WholesaleApi::cartList);
		s.pifa("cartController/deleteCartGoods", WholesaleApi::deleteCart);
		s.pifa("orderController/settlement", WholesaleApi::settlement);
		s.pifa("orderController/submitOrder", WholesaleApi::submitOrder);
		s.pifa("buyerOrderController/getOrderList", WholesaleApi::orderList);
		s.pifa("buyerOrderController/operateOrder", WholesaleApi::operateOrder);
		s.pifa("payController/unionPay", WholesaleApi::unionPay);
		s.pifa("evaluateController/addEvaluate", WholesaleApi::addEvaluate);
		s.pifa("logisticsController/getLogisticsDetail", WholesaleApi::logisticsDetail);
		s.pifa("messageController/deliverGoodsNotify", WholesaleApi::deliverGoodsNotify);
		s.pifa("messageController/getMessageList", WholesaleApi::messageList);
		s.page("/pifa-web/static/html/", WholesaleApi::homePage);
	}

	/** The home's H5 sections: select.html the recommended goods on sale, street.html the stores selling. */
	static Map.Entry<String, byte[]> homePage(String path, JSONObject query, Store store) {
		boolean select = path.endsWith("/select.html");
		if (!select && !path.endsWith("/street.html")) {
			return null;
		}
		StringBuilder page = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"></head><body>\n");
		for (int i = 0; i < (select ? store.list("wsGoods") : store.list("stores")).size(); i++) {
			JSONObject o = (select ? store.list("wsGoods") : store.list("stores")).getJSONObject(i);
			if (select ? o.getIntValue("state") == 1 && o.getIntValue("isCommend") == 1 : goodsCount(store, o.get("storeId")) > 0) {
				page.append("<p>").append(select ? o.getString("goodsName") + " ￥" + CoreApi.money(minPrice(o)) + "起"
						: o.getString("storeName") + " 在售" + goodsCount(store, o.get("storeId")) + "件").append("</p>\n");
			}
		}
		return new AbstractMap.SimpleEntry<String, byte[]>("text/html;charset=UTF-8",
				page.append("</body></html>\n").toString().getBytes(StandardCharsets.UTF_8));
	}

	// ---- goods helpers

	/** The wholesale goods by its own id or by one of its skus' ids, or null. */
	static JSONObject goodsOf(Store store, Object goodsId) {
		JSONObject goods = store.find("wsGoods", "goodsId", goodsId);
		if (goods != null) {
			return goods;
		}
		for (int i = 0; i < store.list("wsGoods").size(); i++) {
			JSONObject g = store.list("wsGoods").getJSONObject(i);
			if (skuIn(g, goodsId) != null) {
				return g;
			}
		}
		return null;
	}

	static JSONObject skuIn(JSONObject goods, Object goodsId) {
		JSONArray skus = goods.getJSONArray("skus");
		for (int i = 0; i < skus.size(); i++) {
			if (String.valueOf(skus.getJSONObject(i).get("goodsId")).equals(String.valueOf(goodsId))) {
				return skus.getJSONObject(i);
			}
		}
		return null;
	}

	/** The sku a cart row or order line names, or null. */
	static JSONObject sku(Store store, Object goodsId) {
		JSONObject goods = goodsOf(store, goodsId);
		return goods == null ? null : skuIn(goods, goodsId);
	}

	/** The price of the last tier whose buyCount is at most count (the first tier below it). */
	static BigDecimal tierPrice(JSONObject sku, int count) {
		JSONArray tiers = sku.getJSONArray("tiers");
		String price = tiers.getJSONObject(0).getString("buyPrice");
		for (int i = 0; i < tiers.size(); i++) {
			if (count >= tiers.getJSONObject(i).getIntValue("buyCount")) {
				price = tiers.getJSONObject(i).getString("buyPrice");
			}
		}
		return new BigDecimal(price);
	}

	static int minCount(JSONObject sku) {
		return sku.getJSONArray("tiers").getJSONObject(0).getIntValue("buyCount");
	}

	/** The spec value names of a sku, e.g. "白色 M". */
	static String specInfo(JSONObject goods, JSONObject sku) {
		StringBuilder sb = new StringBuilder();
		JSONArray specs = goods.getJSONArray("specs");
		for (String key : sku.getString("specKey").split("\\|")) {
			for (int i = 0; i < specs.size(); i++) {
				JSONArray values = specs.getJSONObject(i).getJSONArray("values");
				for (int j = 0; j < values.size(); j++) {
					if (values.getJSONObject(j).getString("key").equals(key)) {
						sb.append(sb.length() == 0 ? "" : " ").append(values.getJSONObject(j).getString("name"));
					}
				}
			}
		}
		return sb.toString();
	}

	static int totalStorage(JSONObject goods) {
		int total = 0;
		for (int i = 0; i < goods.getJSONArray("skus").size(); i++) {
			total += goods.getJSONArray("skus").getJSONObject(i).getIntValue("storage");
		}
		return total;
	}

	static int totalVolume(JSONObject goods) {
		int total = 0;
		for (int i = 0; i < goods.getJSONArray("skus").size(); i++) {
			total += goods.getJSONArray("skus").getJSONObject(i).getIntValue("volume");
		}
		return total;
	}

	/** The lowest first-tier price over the skus. */
	static BigDecimal minPrice(JSONObject goods) {
		BigDecimal min = null;
		for (int i = 0; i < goods.getJSONArray("skus").size(); i++) {
			BigDecimal p = tierPrice(goods.getJSONArray("skus").getJSONObject(i), 0);
			min = min == null || p.compareTo(min) < 0 ? p : min;
		}
		return min;
	}

	static String storeName(Store store, Object storeId) {
		JSONObject shop = store.shop(storeId);
		return shop == null ? "" : shop.getString("storeName");
	}

	static String areaName(Store store, Object storeId) {
		JSONObject shop = store.shop(storeId);
		return shop == null ? "" : shop.getString("address");
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** An int field of a JSON body that came as number or text ("12"). */
	static int intOf(JSONObject o, String key, int def) {
		try {
			return new BigDecimal(String.valueOf(o.get(key)).trim()).intValue();
		} catch (NumberFormatException e) {
			return def;
		}
	}

	// ---- home, categories, goods

	static JSONObject homeList(Call c) {
		JSONArray home = c.store.list("wsHome");
		return Reply.ok(home.isEmpty() ? new JSONObject() : home.getJSONObject(0));
	}

	/** The wholesale class ones, as ShopApi.classOneList gives the retail ones. */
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

	static JSONObject classTwoList(Call c) {
		JSONObject one = c.store.find("wsClasses", "classId", c.integer("classOneId", 0));
		if (one == null || one.getIntValue("level") != 1) {
			return Reply.fail(2, "分类不存在");
		}
		JSONObject body = new JSONObject(true);
		body.put("madvType", one.getIntValue("madvType"));
		body.put("madvShowId", one.getIntValue("madvShowId"));
		body.put("madvId", one.getIntValue("classId"));
		body.put("picUrl", one.getString("picUrl"));
		JSONArray twos = new JSONArray();
		for (JSONObject two : children(c.store, one.getIntValue("classId"))) {
			JSONObject t = new JSONObject(true);
			t.put("classTwoId", two.getIntValue("classId"));
			t.put("classTwoName", two.getString("className"));
			JSONArray threes = new JSONArray();
			for (JSONObject three : children(c.store, two.getIntValue("classId"))) {
				JSONObject th = new JSONObject(true);
				th.put("classThreeId", String.valueOf(three.get("classId")));
				th.put("classThreeName", three.getString("className"));
				th.put("classThreePicUrl", three.getString("image"));
				threes.add(th);
			}
			t.put("classThreeList", threes);
			twos.add(t);
		}
		body.put("classTwoList", twos);
		return Reply.ok(body);
	}

	static List<JSONObject> children(Store store, int parentId) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < store.list("wsClasses").size(); i++) {
			JSONObject cl = store.list("wsClasses").getJSONObject(i);
			if (cl.getIntValue("parentId") == parentId) {
				list.add(cl);
			}
		}
		return list;
	}

	/** The class id and the ids of all classes below it. */
	static List<String> classAndBelow(Store store, String classId) {
		List<String> ids = new ArrayList<String>();
		ids.add(classId);
		for (int i = 0; i < ids.size(); i++) {
			for (JSONObject child : children(store, Integer.parseInt(ids.get(i)))) {
				ids.add(String.valueOf(child.get("classId")));
			}
		}
		return ids;
	}

	static JSONArray tiersOf(JSONObject sku) {
		return (JSONArray) sku.getJSONArray("tiers").clone();
	}

	static JSONObject goodsDetail(Call c) {
		JSONObject goods = goodsOf(c.store, c.integer("goodsId", 0));
		if (goods == null || goods.getIntValue("state") != 1) {
			return Reply.fail(2, "商品不存在或已下架");
		}
		JSONArray skus = goods.getJSONArray("skus");
		JSONObject first = skus.getJSONObject(0);
		JSONObject body = new JSONObject(true);
		boolean hasSpecs = !goods.getJSONArray("specs").isEmpty();
		body.put("goodsId", hasSpecs ? 0 : first.getIntValue("goodsId"));
		body.put("storeId", String.valueOf(goods.get("storeId")));
		body.put("storeName", storeName(c.store, goods.get("storeId")));
		body.put("goodsName", goods.getString("goodsName"));
		body.put("goodsImage", goods.getString("image"));
		body.put("goodsImageList", goods.getJSONArray("images"));
		body.put("goodsBody", goods.getString("body"));
		body.put("goodsStorage", String.valueOf(totalStorage(goods)));
		body.put("goodsPrice", first.getJSONArray("tiers").getJSONObject(0).getString("buyPrice"));
		body.put("salesVolume", String.valueOf(totalVolume(goods)));
		body.put("salesPromotionList", goods.getJSONArray("promotions"));
		body.put("goodsWholesale", tiersOf(first));
		body.put("selectCount", minCount(first));
		body.put("currentSelecte", new JSONObject());
		JSONArray specList = new JSONArray();
		for (int i = 0; i < goods.getJSONArray("specs").size(); i++) {
			JSONObject spec = goods.getJSONArray("specs").getJSONObject(i);
			JSONObject guige = new JSONObject(true);
			JSONObject goodsSpec = new JSONObject(true);
			goodsSpec.put("goodsSpecId", spec.getString("specId"));
			goodsSpec.put("goodsSpecName", spec.getString("specName"));
			guige.put("goodsSpec", goodsSpec);
			JSONArray subs = new JSONArray();
			for (int j = 0; j < spec.getJSONArray("values").size(); j++) {
				JSONObject value = spec.getJSONArray("values").getJSONObject(j);
				JSONObject sub = new JSONObject(true);
				sub.put("subSpecKey", value.getString("key"));
				sub.put("subSpecName", value.getString("name"));
				subs.add(sub);
			}
			guige.put("goodsSubSpecList", subs);
			specList.add(guige);
		}
		body.put("goodsSpecList", specList);
		JSONArray specGoods = new JSONArray();
		for (int i = 0; i < skus.size(); i++) {
			JSONObject sku = skus.getJSONObject(i);
			JSONObject d = new JSONObject(true);
			d.put("goodsId", sku.getIntValue("goodsId"));
			d.put("specKey", sku.getString("specKey"));
			d.put("goodsWholesale", tiersOf(sku));
			d.put("storage", String.valueOf(sku.getIntValue("storage")));
			d.put("volume", String.valueOf(sku.getIntValue("volume")));
			d.put("promotionList", goods.getJSONArray("promotions"));
			specGoods.add(d);
		}
		body.put("specGoodsList", specGoods);
		JSONArray recommend = new JSONArray();
		for (int i = 0; i < c.store.list("wsGoods").size() && recommend.size() < 4; i++) {
			JSONObject other = c.store.list("wsGoods").getJSONObject(i);
			if (other != goods && other.getIntValue("state") == 1
					&& String.valueOf(other.get("storeId")).equals(String.valueOf(goods.get("storeId")))) {
				JSONObject r = new JSONObject(true);
				r.put("goodsId", other.getIntValue("goodsId"));
				r.put("goodsName", other.getString("goodsName"));
				r.put("goodsPicUrl", other.getString("image"));
				r.put("goodsPrice", CoreApi.money(minPrice(other)));
				recommend.add(r);
			}
		}
		body.put("recommendList", recommend);
		return Reply.ok(body);
	}

	/** One page of the list, from number, count rows. */
	static <T> List<T> page(List<T> all, Call c) {
		int from = Math.max(0, c.integer("number", 0));
		int count = Math.max(0, c.integer("count", 30));
		return all.subList(Math.min(from, all.size()), Math.min(from + count, all.size()));
	}

	static JSONObject searchGoods(Call c) {
		String keyword = c.str("goodsName");
		List<String> classIds = c.str("classId").isEmpty() ? null : classAndBelow(c.store, c.str("classId"));
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (int i = 0; i < c.store.list("wsGoods").size(); i++) {
			JSONObject g = c.store.list("wsGoods").getJSONObject(i);
			if (g.getIntValue("state") == 1 && g.getString("goodsName").contains(keyword)
					&& (classIds == null || classIds.contains(String.valueOf(g.get("classId"))))) {
				found.add(g);
			}
		}
		final int sortBy = c.integer("sortBy", 0);
		final int sign = c.integer("sortType", 0) == 1 ? -1 : 1;
		if (sortBy == 1) {
			Collections.sort(found, (a, b) -> sign * minPrice(a).compareTo(minPrice(b)));
		} else if (sortBy == 2) {
			Collections.sort(found, (a, b) -> sign * Integer.compare(totalVolume(a), totalVolume(b)));
		}
		JSONArray goodsList = new JSONArray();
		for (JSONObject g : page(found, c)) {
			JSONObject row = new JSONObject(true);
			row.put("goodsId", g.getIntValue("goodsId"));
			row.put("goodsName", g.getString("goodsName"));
			row.put("goodsPrice", CoreApi.money(minPrice(g)));
			row.put("storeName", storeName(c.store, g.get("storeId")));
			row.put("areaName", areaName(c.store, g.get("storeId")));
			row.put("salesVolume", String.valueOf(totalVolume(g)));
			row.put("unitName", g.getString("unitName"));
			JSONObject cl = c.store.find("wsClasses", "classId", g.get("classId"));
			row.put("className", cl == null ? "" : cl.getString("className"));
			row.put("distance", "");
			row.put("goodsPicUrl", g.getString("image"));
			goodsList.add(row);
		}
		JSONObject body = new JSONObject(true);
		body.put("goodsList", goodsList);
		JSONArray classList = new JSONArray();
		for (JSONObject g : found) {
			JSONObject cl = c.store.find("wsClasses", "classId", g.get("classId"));
			JSONObject entry = new JSONObject(true);
			entry.put("classId", String.valueOf(g.get("classId")));
			entry.put("className", cl == null ? "" : cl.getString("className"));
			if (!classList.contains(entry)) {
				classList.add(entry);
			}
		}
		body.put("classList", classList);
		body.put("brandList", new JSONArray());
		return Reply.ok(body);
	}

	/** On-sale provider goods (state 1 of the request) of one store or all; isCommend 1: recommended only. */
	static JSONObject wholesaleGoodsList(Call c) {
		String storeId = c.str("storeId");
		boolean commend = c.integer("isCommend", 0) == 1;
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (int i = 0; i < c.store.list("wsGoods").size(); i++) {
			JSONObject g = c.store.list("wsGoods").getJSONObject(i);
			if (g.getIntValue("state") == c.integer("state", 1)
					&& (storeId.isEmpty() || storeId.equals(String.valueOf(g.get("storeId"))))
					&& (!commend || g.getIntValue("isCommend") == 1)) {
				found.add(g);
			}
		}
		if (c.integer("sortBy", 0) == 1) {
			Collections.sort(found, (a, b) -> minPrice(a).compareTo(minPrice(b)));
		} else if (c.integer("sortBy", 0) == 2) {
			Collections.sort(found, (a, b) -> Integer.compare(totalVolume(b), totalVolume(a)));
		}
		JSONArray goodsList = new JSONArray();
		for (JSONObject g : page(found, c)) {
			JSONObject first = g.getJSONArray("skus").getJSONObject(0);
			JSONObject row = new JSONObject(true);
			row.put("goodsId", String.valueOf(g.get("goodsId")));
			row.put("goodsName", g.getString("goodsName"));
			row.put("goodsPicUrl", g.getString("image"));
			row.put("minBuyCount", String.valueOf(minCount(first)));
			row.put("minBuyPrice", CoreApi.money(minPrice(g)));
			JSONArray attrs = new JSONArray();
			for (int i = 0; i < g.getJSONArray("specs").size(); i++) {
				JSONObject spec = g.getJSONArray("specs").getJSONObject(i);
				JSONObject attr = new JSONObject(true);
				attr.put("specKey", spec.getString("specName"));
				List<String> names = new ArrayList<String>();
				for (int j = 0; j < spec.getJSONArray("values").size(); j++) {
					names.add(spec.getJSONArray("values").getJSONObject(j).getString("name"));
				}
				attr.put("specValue", String.join(",", names));
				attrs.add(attr);
			}
			row.put("goodsSpecList", attrs);
			JSONObject cl = c.store.find("wsClasses", "classId", g.get("classId"));
			row.put("typeName", cl == null ? "" : cl.getString("className"));
			row.put("goodsStorage", String.valueOf(totalStorage(g)));
			row.put("goodsState", g.getIntValue("state"));
			row.put("shopName", storeName(c.store, g.get("storeId")));
			row.put("goodsJingle", "");
			row.put("salesVolume", String.valueOf(totalVolume(g)));
			row.put("lastUpdateTime", "");
			goodsList.add(row);
		}
		JSONObject body = new JSONObject(true);
		body.put("goodsList", goodsList);
		return Reply.ok(body);
	}

	static JSONObject distributeGoods(Call c) {
		if (c.member() == null) {
			return Reply.fail(1, "请重新登录");
		}
		JSONObject goods = goodsOf(c.store, c.integer("goodsId", 0));
		if (goods == null) {
			return Reply.fail(2, "商品不存在");
		}
		JSONArray shelf = c.store.list("wsDistributed");
		for (int i = 0; i < shelf.size(); i++) {
			JSONObject d = shelf.getJSONObject(i);
			if (d.getIntValue("userId") == c.integer("userId", 0) && d.getIntValue("goodsId") == goods.getIntValue("goodsId")) {
				return Reply.fail(2, "该商品已在您的代销列表中");
			}
		}
		JSONObject d = new JSONObject(true);
		d.put("userId", c.integer("userId", 0));
		d.put("goodsId", goods.getIntValue("goodsId"));
		d.put("time", now());
		shelf.add(d);
		JSONObject reply = Reply.ok();
		reply.put("msg", "代销成功");
		return reply;
	}

	// ---- stores

	static JSONObject searchStores(Call c) {
		String keyword = c.str("keyword");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (int i = 0; i < c.store.list("stores").size(); i++) {
			JSONObject shop = c.store.list("stores").getJSONObject(i);
			if (shop.getString("storeName").contains(keyword) && goodsCount(c.store, shop.get("storeId")) > 0) {
				found.add(shop);
			}
		}
		JSONArray storeList = new JSONArray();
		for (JSONObject shop : page(found, c)) {
			JSONObject row = new JSONObject(true);
			row.put("storeId", String.valueOf(shop.get("storeId")));
			row.put("storeName", shop.getString("storeName"));
			row.put("storeLogo", shop.getString("logo"));
			row.put("areaName", shop.getString("address"));
			row.put("goodsCount", String.valueOf(goodsCount(c.store, shop.get("storeId"))));
			row.put("storeType", 1);
			storeList.add(row);
		}
		JSONObject body = new JSONObject(true);
		body.put("storeList", storeList);
		return Reply.ok(body);
	}

	static int goodsCount(Store store, Object storeId) {
		int n = 0;
		for (int i = 0; i < store.list("wsGoods").size(); i++) {
			JSONObject g = store.list("wsGoods").getJSONObject(i);
			if (g.getIntValue("state") == 1 && String.valueOf(g.get("storeId")).equals(String.valueOf(storeId))) {
				n++;
			}
		}
		return n;
	}

	static JSONObject myStore(Call c) {
		if (c.member() == null) {
			return Reply.fail(1, "请重新登录");
		}
		JSONObject shop = c.store.find("stores", "memberId", c.integer("userId", 0));
		JSONObject body = new JSONObject(true);
		if (shop != null) {
			body.put("storeId", String.valueOf(shop.get("storeId")));
			body.put("storeName", shop.getString("storeName"));
			body.put("storeType", 1);
		}
		return Reply.ok(body);
	}

	// ---- purchase list (进货单)

	static JSONObject addCart(Call c) {
		if (c.member() == null) {
			return Reply.fail(1, "请重新登录");
		}
		int userId = c.integer("userId", 0);
		JSONArray goodsList = c.body.getJSONArray("goodsList");
		if (goodsList == null || goodsList.isEmpty()) {
			return Reply.fail(2, "请选择商品");
		}
		for (int i = 0; i < goodsList.size(); i++) {
			JSONObject item = goodsList.getJSONObject(i);
			JSONObject sku = sku(c.store, item.get("goodsId"));
			if (sku == null) {
				return Reply.fail(2, "商品不存在");
			}
			if (intOf(item, "goodsNum", 0) <= 0) {
				return Reply.fail(2, "数量不正确");
			}
		}
		for (int i = 0; i < goodsList.size(); i++) {
			JSONObject item = goodsList.getJSONObject(i);
			int goodsId = intOf(item, "goodsId", 0);
			JSONObject row = cartRow(c.store, userId, goodsId);
			if (row == null) {
				row = new JSONObject(true);
				row.put("cartId", c.store.nextId("wsCarts", "cartId"));
				row.put("userId", userId);
				row.put("goodsId", goodsId);
				row.put("goodsNum", 0);
				c.store.list("wsCarts").add(row);
			}
			row.put("goodsNum", row.getIntValue("goodsNum") + intOf(item, "goodsNum", 0));
		}
		return Reply.ok();
	}

	static JSONObject cartRow(Store store, int userId, int goodsId) {
		for (int i = 0; i < store.list("wsCarts").size(); i++) {
			JSONObject row = store.list("wsCarts").getJSONObject(i);
			if (row.getIntValue("userId") == userId && row.getIntValue("goodsId") == goodsId) {
				return row;
			}
		}
		return null;
	}

	static JSONObject goodsLine(Store store, Object goodsId, int count) {
		JSONObject goods = goodsOf(store, goodsId);
		JSONObject sku = skuIn(goods, goodsId);
		JSONObject line = new JSONObject(true);
		line.put("goodsId", sku.getIntValue("goodsId"));
		line.put("goodsName", goods.getString("goodsName"));
		line.put("goodsPicUrl", goods.getString("image"));
		line.put("goodsPrice", CoreApi.money(tierPrice(sku, count)));
		line.put("goodsNum", count);
		line.put("specInfo", specInfo(goods, sku));
		return line;
	}

	static JSONObject cartList(Call c) {
		if (c.member() == null) {
			return Reply.fail(1, "请重新登录");
		}
		JSONArray storeList = new JSONArray();
		for (int i = 0; i < c.store.list("wsCarts").size(); i++) {
			JSONObject row = c.store.list("wsCarts").getJSONObject(i);
			if (row.getIntValue("userId") != c.integer("userId", 0)) {
				continue;
			}
			JSONObject goods = goodsOf(c.store, row.get("goodsId"));
			if (goods == null) {
				continue;
			}
			JSONObject group = null;
			for (int j = 0; j < storeList.size(); j++) {
				if (storeList.getJSONObject(j).getIntValue("storeId") == goods.getIntValue("storeId")) {
					group = storeList.getJSONObject(j);
				}
			}
			if (group == null) {
				group = new JSONObject(true);
				group.put("storeId", goods.getIntValue("storeId"));
				group.put("storeName", storeName(c.store, goods.get("storeId")));
				group.put("goodsList", new JSONArray());
				storeList.add(group);
			}
			JSONObject line = goodsLine(c.store, row.get("goodsId"), row.getIntValue("goodsNum"));
			line.put("cartId", row.getIntValue("cartId"));
			group.getJSONArray("goodsList").add(line);
		}
		JSONObject body = new JSONObject(true);
		body.put("storeList", storeList);
		return Reply.ok(body);
	}

	static JSONObject deleteCart(Call c) {
		if (c.member() == null) {
			return Reply.fail(1, "请重新登录");
		}
		List<String> ids = c.ids("cartIds");
		if (ids.isEmpty()) {
			return Reply.fail(2, "请选择商品");
		}
		JSONArray carts = c.store.list("wsCarts");
		for (int i = carts.size() - 1; i >= 0; i--) {
			JSONObject row = carts.getJSONObject(i);
			if (row.getIntValue("userId") == c.integer("userId", 0) && ids.contains(String.valueOf(row.get("cartId")))) {
				carts.remove(i);
			}
		}
		return Reply.ok();
	}

	// ---- settlement, orders

	/** The address the order goes to: addressId's, else the member's default; as the client's Address. */
	static JSONObject address(Call c) {
		int userId = c.integer("userId", 0);
		JSONObject found = null;
		for (int i = 0; i < c.store.list("addresses").size(); i++) {
			JSONObject a = c.store.list("addresses").getJSONObject(i);
			if (a.getIntValue("userId") == userId && (a.getIntValue("addressId") == c.integer("addressId", 0)
					|| (found == null && a.getIntValue("isDefault") == 1))) {
				found = a;
			}
		}
		if (found == null) {
			return null;
		}
		JSONObject a = new JSONObject(true);
		a.put("addressId", found.getIntValue("addressId"));
		a.put("isDefault", found.getIntValue("isDefault"));
		a.put("shippingName", found.getString("trueName"));
		a.put("phoneNumber", found.getString("mobPhone"));
		a.put("address", found.getString("areaInfo"));
		a.put("streetInfo", found.getString("address"));
		return a;
	}

	/**
	 * The stores of orderList with their lines priced by tier, or the failed reply in
	 * "failed": a goods unknown or off sale, below its minimum batch or above its storage.
	 */
	static JSONObject priceOrders(Call c) {
		JSONArray orderList = c.body.getJSONArray("orderList");
		JSONObject result = new JSONObject(true);
		if (orderList == null || orderList.isEmpty()) {
			result.put("failed", Reply.fail(2, "请选择商品"));
			return result;
		}
		JSONArray storeList = new JSONArray();
		BigDecimal total = BigDecimal.ZERO;
		for (int i = 0; i < orderList.size(); i++) {
			JSONObject order = orderList.getJSONObject(i);
			JSONObject group = new JSONObject(true);
			group.put("storeId", intOf(order, "storeId", 0));
			group.put("storeName", storeName(c.store, intOf(order, "storeId", 0)));
			JSONArray lines = new JSONArray();
			BigDecimal storeTotal = BigDecimal.ZERO;
			JSONArray goodsList = order.getJSONArray("goodsList");
			for (int j = 0; goodsList != null && j < goodsList.size(); j++) {
				JSONObject item = goodsList.getJSONObject(j);
				int count = intOf(item, "goodsCount", 0);
				JSONObject goods = goodsOf(c.store, item.get("goodsId"));
				JSONObject sku = goods == null ? null : skuIn(goods, item.get("goodsId"));
				if (sku == null || goods.getIntValue("state") != 1
						|| goods.getIntValue("storeId") != group.getIntValue("storeId")) {
					result.put("failed", Reply.fail(2, "商品不存在或已下架"));
					return result;
				}
				if (count < minCount(sku)) {
					result.put("failed", Reply.fail(2, goods.getString("goodsName") + "不足起批量" + minCount(sku)));
					return result;
				}
				if (count > sku.getIntValue("storage")) {
					result.put("failed", Reply.fail(2, goods.getString("goodsName") + "库存不足"));
					return result;
				}
				JSONObject line = goodsLine(c.store, item.get("goodsId"), count);
				lines.add(line);
				storeTotal = storeTotal.add(new BigDecimal(line.getString("goodsPrice")).multiply(new BigDecimal(count)));
			}
			if (lines.isEmpty()) {
				result.put("failed", Reply.fail(2, "请选择商品"));
				return result;
			}
			group.put("goodsList", lines);
			group.put("shippingFee", "0.00");
			group.put("storeTotal", CoreApi.money(storeTotal));
			storeList.add(group);
			total = total.add(storeTotal);
		}
		result.put("storeList", storeList);
		result.put("totalPrice", CoreApi.money(total));
		return result;
	}

	static JSONObject settlement(Call c) {
		if (c.member() == null) {
			return Reply.fail(1, "请重新登录");
		}
		JSONObject priced = priceOrders(c);
		if (priced.containsKey("failed")) {
			return priced.getJSONObject("failed");
		}
		priced.put("address", address(c));
		return Reply.ok(priced);
	}

	static JSONObject submitOrder(Call c) {
		if (c.member() == null) {
			return Reply.fail(1, "请重新登录");
		}
		JSONObject address = address(c);
		if (address == null || address.getIntValue("addressId") != c.integer("addressId", 0)) {
			return Reply.fail(14, "请选择收货地址");
		}
		JSONObject priced = priceOrders(c);
		if (priced.containsKey("failed")) {
			return priced.getJSONObject("failed");
		}
		int userId = c.integer("userId", 0);
		String paySn = "WS" + System.currentTimeMillis() + userId;
		StringBuilder orderIds = new StringBuilder();
		JSONArray storeList = priced.getJSONArray("storeList");
		for (int i = 0; i < storeList.size(); i++) {
			JSONObject group = storeList.getJSONObject(i);
			JSONObject order = new JSONObject(true);
			int orderId = c.store.nextId("wsOrders", "orderId");
			order.put("orderId", orderId);
			order.put("paySn", paySn);
			order.put("userId", userId);
			order.put("storeId", group.getIntValue("storeId"));
			order.put("storeName", group.getString("storeName"));
			JSONObject shop = c.store.shop(group.get("storeId"));
			order.put("storePicUrl", shop == null ? "" : shop.getString("logo"));
			order.put("orderState", 10);
			order.put("totalPrice", group.getString("storeTotal"));
			order.put("shippingFee", group.getString("shippingFee"));
			order.put("useBalance", 0);
			order.put("ifPayment", 1);
			order.put("ifBuyerCancel", 1);
			order.put("ifDeliver", 0);
			order.put("ifReceive", 0);
			order.put("ifEvaluation", 0);
			order.put("ifRefundCance", 0);
			order.put("ifRefundCancel", 0);
			order.put("deleted", 0);
			order.put("createTime", now());
			order.put("addressInfo", address.getString("shippingName") + " " + address.getString("phoneNumber") + " "
					+ address.getString("address") + address.getString("streetInfo"));
			JSONArray lines = new JSONArray();
			for (int j = 0; j < group.getJSONArray("goodsList").size(); j++) {
				JSONObject line = group.getJSONArray("goodsList").getJSONObject(j);
				JSONObject sku = sku(c.store, line.get("goodsId"));
				sku.put("storage", sku.getIntValue("storage") - line.getIntValue("goodsNum"));
				JSONObject orderLine = new JSONObject(true);
				orderLine.put("goodsId", line.getIntValue("goodsId"));
				orderLine.put("goodsName", line.getString("goodsName"));
				orderLine.put("goodsPicUrl", line.getString("goodsPicUrl"));
				orderLine.put("goodsPrice", line.getString("goodsPrice"));
				orderLine.put("standard", line.getString("specInfo"));
				orderLine.put("goodsNumber", line.getIntValue("goodsNum"));
				lines.add(orderLine);
				if (c.integer("ifCart", 0) == 1) {
					JSONObject row = cartRow(c.store, userId, line.getIntValue("goodsId"));
					if (row != null) {
						c.store.list("wsCarts").remove(row);
					}
				}
			}
			order.put("goodsList", lines);
			c.store.list("wsOrders").add(order);
			orderIds.append(orderIds.length() == 0 ? "" : ",").append(orderId);
		}
		JSONObject body = new JSONObject(true);
		body.put("paySn", paySn);
		body.put("totalPrice", priced.getString("totalPrice"));
		body.put("orderIds", orderIds.toString());
		return Reply.ok(body);
	}

	/** The member's order, or null. */
	static JSONObject buyerOrder(Call c) {
		JSONObject order = c.store.find("wsOrders", "orderId", c.integer("orderId", 0));
		return order != null && order.getIntValue("userId") == c.integer("userId", 0) && order.getIntValue("deleted") == 0
				? order : null;
	}

	static JSONObject orderList(Call c) {
		if (c.member() == null) {
			return Reply.fail(1, "请重新登录");
		}
		JSONArray orderList = new JSONArray();
		JSONArray all = c.store.list("wsOrders");
		for (int i = all.size() - 1; i >= 0; i--) {
			JSONObject order = all.getJSONObject(i);
			if (order.getIntValue("userId") == c.integer("userId", 0) && order.getIntValue("deleted") == 0) {
				JSONObject copy = (JSONObject) order.clone();
				copy.remove("logistics");
				orderList.add(copy);
			}
		}
		JSONObject body = new JSONObject(true);
		body.put("orderList", orderList);
		return Reply.ok(body);
	}

	/** operateType 1 delete (cancelled or done), 2 cancel (unpaid; storage back), 3 sign (shipped). */
	static JSONObject operateOrder(Call c) {
		if (c.member() == null) {
			return Reply.fail(1, "请重新登录");
		}
		JSONObject order = buyerOrder(c);
		if (order == null) {
			return Reply.fail(2, "订单不存在");
		}
		int state = order.getIntValue("orderState");
		switch (c.integer("operateType", 0)) {
		case 1:
			if (state != 0 && state != 40) {
				return Reply.fail(2, "该订单不能删除");
			}
			order.put("deleted", 1);
			break;
		case 2:
			if (state != 10) {
				return Reply.fail(2, "该订单不能取消");
			}
			for (int i = 0; i < order.getJSONArray("goodsList").size(); i++) {
				JSONObject line = order.getJSONArray("goodsList").getJSONObject(i);
				JSONObject sku = sku(c.store, line.get("goodsId"));
				if (sku != null) {
					sku.put("storage", sku.getIntValue("storage") + line.getIntValue("goodsNumber"));
				}
			}
			order.put("orderState", 0);
			order.put("ifPayment", 0);
			order.put("ifBuyerCancel", 0);
			break;
		case 3:
			if (state != 30) {
				return Reply.fail(2, "该订单不能确认收货");
			}
			order.put("orderState", 40);
			order.put("ifReceive", 0);
			order.put("ifEvaluation", 1);
			for (int i = 0; i < order.getJSONArray("goodsList").size(); i++) {
				JSONObject line = order.getJSONArray("goodsList").getJSONObject(i);
				JSONObject sku = sku(c.store, line.get("goodsId"));
				if (sku != null) {
					sku.put("volume", sku.getIntValue("volume") + line.getIntValue("goodsNumber"));
				}
			}
			break;
		default:
			return Reply.fail(2, "未知操作");
		}
		return Reply.ok();
	}

	/**
	 * Pays the unpaid orders of orderIds (or of paySn): from the balance with the pay password
	 * (12 none set, 11 too low), else hands out a WeChat prepay for the client to call.
	 */
	static JSONObject unionPay(Call c) {
		JSONObject member = c.member();
		if (member == null) {
			return Reply.fail(1, "请重新登录");
		}
		List<JSONObject> orders = new ArrayList<JSONObject>();
		List<String> ids = c.ids("orderIds");
		for (int i = 0; i < c.store.list("wsOrders").size(); i++) {
			JSONObject order = c.store.list("wsOrders").getJSONObject(i);
			boolean named = ids.isEmpty() ? order.getString("paySn").equals(c.str("paySn"))
					: ids.contains(String.valueOf(order.get("orderId")));
			if (named && order.getIntValue("userId") == member.getIntValue("userId")) {
				if (order.getIntValue("orderState") != 10) {
					return Reply.fail(2, "订单已支付或已取消");
				}
				orders.add(order);
			}
		}
		if (orders.isEmpty()) {
			return Reply.fail(2, "订单不存在");
		}
		BigDecimal total = BigDecimal.ZERO;
		for (JSONObject order : orders) {
			total = total.add(new BigDecimal(order.getString("totalPrice"))).add(new BigDecimal(order.getString("shippingFee")));
		}
		JSONObject body = new JSONObject(true);
		if ("1".equals(c.str("useBalance"))) {
			if (member.getIntValue("setPayPwd") != 1) {
				return Reply.fail(12, "请先设置支付密码");
			}
			if (!c.str("payPassword").equals(member.getString("payPassword"))) {
				return Reply.fail(2, "支付密码错误");
			}
			BigDecimal balance = new BigDecimal(member.getString("userBalance"));
			if (balance.compareTo(total) < 0) {
				return Reply.fail(11, "余额不足");
			}
			member.put("userBalance", CoreApi.money(balance.subtract(total)));
			for (JSONObject order : orders) {
				order.put("orderState", 20);
				order.put("ifPayment", 0);
				order.put("ifBuyerCancel", 0);
				order.put("useBalance", 1);
			}
			body.put("payState", 1);
		} else {
			body.put("payState", 0);
			body.put("prepayId", "wx" + orders.get(0).getString("paySn"));
			body.put("appId", "wxstandin");
			body.put("partnerId", "1000000000");
			body.put("nonceStr", Long.toHexString(System.nanoTime()));
			body.put("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
			body.put("packageValue", "Sign=WXPay");
			// The WeChat fields are made up in this stub: prepayId is "wx" plus the paySn, appId
			// and partnerId are fixed, and sign is an MD5 of paySn and total, whereas WeChat Pay
			// issues the prepay id from its unified order call and the app signs appid, partnerid,
			// prepayid, package, noncestr and timestamp with the merchant key.
			body.put("sign", CoreApi.md5(orders.get(0).getString("paySn") + CoreApi.money(total)));
		}
		return Reply.ok(body);
	}

	static JSONObject addEvaluate(Call c) {
		if (c.member() == null) {
			return Reply.fail(1, "请重新登录");
		}
		JSONObject order = buyerOrder(c);
		if (order == null) {
			return Reply.fail(2, "订单不存在");
		}
		if (order.getIntValue("orderState") != 40 || order.getIntValue("ifEvaluation") != 1) {
			return Reply.fail(2, "该订单不能评价");
		}
		JSONArray goodsList = c.body.getJSONArray("goodsList");
		if (goodsList == null || goodsList.isEmpty()) {
			return Reply.fail(2, "请填写评价");
		}
		for (int i = 0; i < goodsList.size(); i++) {
			JSONObject item = goodsList.getJSONObject(i);
			int value = intOf(item, "appraiseValue", 0);
			if (value < 1 || value > 3) {
				return Reply.fail(2, "评价等级不正确");
			}
		}
		for (int i = 0; i < goodsList.size(); i++) {
			JSONObject item = goodsList.getJSONObject(i);
			JSONObject e = new JSONObject(true);
			e.put("evaluateId", c.store.nextId("wsEvaluations", "evaluateId"));
			e.put("orderId", order.getIntValue("orderId"));
			e.put("storeId", order.getIntValue("storeId"));
			e.put("goodsId", intOf(item, "goodsId", 0));
			e.put("userId", order.getIntValue("userId"));
			e.put("appraiseValue", intOf(item, "appraiseValue", 3));
			e.put("content", item.getString("content") == null ? "" : item.getString("content"));
			e.put("time", now());
			c.store.list("wsEvaluations").add(e);
		}
		order.put("ifEvaluation", 0);
		return Reply.ok();
	}

	static JSONObject logisticsDetail(Call c) {
		if (c.member() == null) {
			return Reply.fail(1, "请重新登录");
		}
		JSONObject order = buyerOrder(c);
		if (order == null) {
			return Reply.fail(2, "订单不存在");
		}
		JSONObject logistics = order.getJSONObject("logistics");
		if (logistics == null) {
			return Reply.fail(2, "暂无物流信息");
		}
		JSONObject body = new JSONObject(true);
		body.put("orderType", order.getIntValue("orderState") == 40 ? "已签收" : "运输中");
		body.put("orderNumber", logistics.getString("shippingCode"));
		body.put("messageFrom", logistics.getString("companyName"));
		body.put("trackList", logistics.getJSONArray("trackList") == null ? new JSONArray() : logistics.getJSONArray("trackList"));
		return Reply.ok(body);
	}

	// ---- messages

	static JSONObject deliverGoodsNotify(Call c) {
		if (c.member() == null) {
			return Reply.fail(1, "请重新登录");
		}
		JSONObject order = buyerOrder(c);
		if (order == null) {
			return Reply.fail(2, "订单不存在");
		}
		if (order.getIntValue("orderState") != 20) {
			return Reply.fail(2, "该订单不是待发货状态");
		}
		JSONObject shop = c.store.shop(order.get("storeId"));
		if (shop == null) {
			return Reply.fail(2, "店铺不存在");
		}
		JSONObject msg = new JSONObject(true);
		msg.put("messageId", c.store.nextId("wsMessages", "messageId"));
		msg.put("userId", shop.getIntValue("memberId"));
		msg.put("title", "提醒发货");
		msg.put("content", "买家提醒您尽快发货，订单号：" + order.getIntValue("orderId"));
		msg.put("time", now());
		c.store.list("wsMessages").add(msg);
		return Reply.ok();
	}

	static JSONObject messageList(Call c) {
		if (c.member() == null) {
			return Reply.fail(1, "请重新登录");
		}
		JSONArray list = new JSONArray();
		JSONArray all = c.store.list("wsMessages");
		for (int i = all.size() - 1; i >= 0; i--) {
			if (all.getJSONObject(i).getIntValue("userId") == c.integer("userId", 0)) {
				list.add(all.getJSONObject(i));
			}
		}
		JSONObject body = new JSONObject(true);
		body.put("messageList", list);
		return Reply.ok(body);
	}
}
