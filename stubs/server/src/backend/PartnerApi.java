package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Backend stand-in: the endpoints of the app's partner screens: the seller (member owning stores) manages the
 * wholesale goods of his stores, ships their wholesale orders, sees returns and answers
 * evaluations; a member may also resell (代销) others' goods.
 *
 * The data is wholesale's (see WholesaleApi): goods are "wsGoods" (state 1 on sale, the only state
 * buyers see, 3 in the warehouse, 4 waiting for audit, 5 illegal; lastUpdateTime set here), orders
 * "wsOrders", evaluations "wsEvaluations" (explanation added here), the resale list
 * "wsDistributed". The goods lists' "type" is that state, or 7 = the member's resale list, or
 * 6 = own goods that other members resell. Shipping sets the order's "logistics" {companyName,
 * shippingCode, trackList[{trackTime, trackAddressAndLinkman}]} (newest track first).
 */
class PartnerApi {
	static final int ON_SALE = 1;
	static final int WAREHOUSE = 3;
	static final int UNAUDITED = 4;
	static final int ILLEGAL = 5;
	static final int RESOLD = 6;
	static final int RESALE_LIST = 7;

	static void register(BackendServer s) {
		s.pifa("goodsController/getPtrGoodsList", PartnerApi::goodsList);
		s.pifa("goodsController/getCommendGoodsList", PartnerApi::commendGoodsList);
		s.pifa("goodsController/getPtrGoodsCount", PartnerApi::goodsCount);
		s.pifa("goodsController/updatePtrGoodsState", PartnerApi::updateGoodsState);
		s.page("/pages/store.html", (path, query, store) -> new AbstractMap.SimpleEntry<String, byte[]>(
				"text/html;charset=UTF-8", storePage(store, String.valueOf(query.get("storeId")))
						.getBytes(StandardCharsets.UTF_8)));
		s.pifa("storeController/getStoreUrl", PartnerApi::storeUrl);
		s.pifa("sellerOrderController/getPartnerOrderList", PartnerApi::orderList);
		s.pifa("sellerOrderController/getReturnList", PartnerApi::returnList);
		s.pifa("sellerOrderController/getShippingInfo", PartnerApi::shippingInfo);
		s.pifa("sellerOrderController/deliverGoods", PartnerApi::deliverGoods);
		s.pifa("logisticsController/saveReciverAddress", PartnerApi::saveReciverAddress);
		s.pifa("evaluateController/getEvaluateList", PartnerApi::evaluateList);
		s.pifa("evaluateController/doExplain", PartnerApi::doExplain);
	}

	// ---- goods ----

	static List<JSONObject> wsGoods(Store store) {
		List<JSONObject> goods = new ArrayList<JSONObject>();
		for (Object o : store.list("wsGoods")) {
			goods.add((JSONObject) o);
		}
		return goods;
	}

	static JSONObject goodsList(Call c) {
		String storeId = c.str("storeId");
		JSONObject member = c.member();
		if (storeId.isEmpty() && member == null) {
			return Reply.fail(1, "请重新登录");
		}
		int type = c.integer("type", ON_SALE);
		List<JSONObject> goods = new ArrayList<JSONObject>();
		if (type == RESALE_LIST) {
			if (member == null) {
				return Reply.fail(1, "请重新登录");
			}
			for (Object o : c.store.list("wsDistributed")) {
				JSONObject d = (JSONObject) o;
				JSONObject g = c.store.find("wsGoods", "goodsId", d.get("goodsId"));
				if (d.getIntValue("userId") == member.getIntValue("userId") && g != null) {
					goods.add(g);
				}
			}
		} else {
			for (JSONObject g : wsGoods(c.store)) {
				boolean mine = storeId.isEmpty() ? ownsStore(c.store, member, g.get("storeId"))
						: storeId.equals(g.getString("storeId"));
				boolean wanted = type == RESOLD ? resoldByOthers(c.store, g) : g.getIntValue("state") == type;
				if (mine && wanted && (c.integer("isCommend", 0) != 1 || g.getIntValue("isCommend") == 1)) {
					goods.add(g);
				}
			}
		}
		return page(c.store, goods, c.integer("sortBy", 0), c.integer("offset", 0), c.integer("pageSize", 30));
	}

	/** The store's recommended goods on sale, 10 a page. */
	static JSONObject commendGoodsList(Call c) {
		List<JSONObject> goods = new ArrayList<JSONObject>();
		for (JSONObject g : wsGoods(c.store)) {
			if (c.str("storeId").equals(g.getString("storeId")) && g.getIntValue("state") == ON_SALE
					&& g.getIntValue("isCommend") == 1) {
				goods.add(g);
			}
		}
		return page(c.store, goods, 0, c.integer("offset", 0), 10);
	}

	static JSONObject goodsCount(Call c) {
		JSONObject member = c.member();
		if (member == null) {
			return Reply.fail(1, "请重新登录");
		}
		int onSale = 0;
		int warehouse = 0;
		int illegal = 0;
		for (JSONObject g : wsGoods(c.store)) {
			if (ownsStore(c.store, member, g.get("storeId"))) {
				int state = g.getIntValue("state");
				onSale += state == ON_SALE ? 1 : 0;
				warehouse += state == WAREHOUSE ? 1 : 0;
				illegal += state == ILLEGAL ? 1 : 0;
			}
		}
		int noReply = 0;
		for (Object o : c.store.list("chatMessages")) {
			JSONObject m = (JSONObject) o;
			if (m.getIntValue("toUser") == member.getIntValue("userId") && !m.getBooleanValue("delivered")) {
				noReply++;
			}
		}
		JSONObject body = new JSONObject(true);
		body.put("auditCount", String.valueOf(warehouse));
		body.put("noReplyCount", String.valueOf(noReply));
		body.put("onSaleCount", String.valueOf(onSale));
		body.put("illegalCount", String.valueOf(illegal));
		return Reply.ok(body);
	}

	/** type 3 takes goods on sale off to the warehouse, 2 puts warehouse goods on sale, 1 drops them from the resale list. */
	static JSONObject updateGoodsState(Call c) {
		JSONObject member = c.member();
		if (member == null) {
			return Reply.fail(1, "请重新登录");
		}
		int type = c.integer("type", 0);
		List<String> ids = c.ids("goodsIds");
		if (ids.isEmpty()) {
			return Reply.fail(2, "请选择商品");
		}
		if (type == 1) {
			List<Object> rows = new ArrayList<Object>();
			for (String id : ids) {
				JSONObject row = distribution(c.store, member.getIntValue("userId"), id);
				if (row == null) {
					return Reply.fail(2, "该商品不在分销列表中");
				}
				rows.add(row);
			}
			c.store.list("wsDistributed").removeAll(rows);
			return done("已取消分销");
		}
		if (type != 2 && type != 3) {
			return Reply.fail(2, "操作类型错误");
		}
		int from = type == 3 ? ON_SALE : WAREHOUSE;
		List<JSONObject> goods = new ArrayList<JSONObject>();
		for (String id : ids) {
			JSONObject g = c.store.find("wsGoods", "goodsId", id);
			if (g == null || !ownsStore(c.store, member, g.get("storeId"))) {
				return Reply.fail(2, "商品不存在");
			}
			if (g.getIntValue("state") != from) {
				return Reply.fail(2, g.getString("goodsName") + (type == 3 ? "不在出售中" : "不在仓库中"));
			}
			goods.add(g);
		}
		for (JSONObject g : goods) {
			g.put("state", type == 3 ? WAREHOUSE : ON_SALE);
			g.put("lastUpdateTime", WholesaleApi.now());
		}
		return done(type == 3 ? "下架成功" : "上架成功");
	}

	/** The store's H5 page: by storeId (isProvider 1) or the member's own store (isProvider 0). */
	static JSONObject storeUrl(Call c) {
		JSONObject store;
		if (c.integer("isProvider", 0) == 1) {
			store = c.store.shop(c.str("storeId"));
		} else {
			store = c.store.find("stores", "memberId", c.str("userId"));
		}
		if (store == null) {
			return Reply.fail(2, "店铺不存在");
		}
		JSONObject body = new JSONObject(true);
		body.put("storeId", store.getIntValue("storeId"));
		body.put("storeName", store.getString("storeName"));
		body.put("storeUrl", Store.BASE + "/pages/store.html?storeId=" + store.getIntValue("storeId"));
		return Reply.ok(body);
	}

	/** The HTML of /pages/store.html?storeId=N: the store's goods by section, linked to the app's JS objects. */
	static String storePage(Store store, String storeId) {
		JSONObject shop = store.shop(storeId);
		if (shop == null) {
			return "<html><body>店铺不存在</body></html>";
		}
		StringBuilder html = new StringBuilder();
		html.append("<html><head><meta charset=\"utf-8\"><title>").append(shop.getString("storeName"))
				.append("</title></head><body>");
		html.append("<h3>").append(shop.getString("storeName")).append("</h3><p>").append(shop.getString("description"))
				.append("</p>");
		html.append("<p><a href=\"javascript:store.openStoreClass('").append(storeId).append("')\">店铺分类</a> ");
		html.append("<a href=\"javascript:store.callMan('").append(shop.getString("memberId")).append("')\">联系TA</a></p>");
		String[] sections = { "新品上市", "推荐商品", "", "", "全部商品" };
		for (int type : new int[] { 1, 2, 5 }) {
			html.append("<h4>").append(sections[type - 1]).append(" <a href=\"javascript:goods.clickMore('")
					.append(storeId).append("',").append(type).append(")\">查看更多</a></h4><ul>");
			for (JSONObject g : wsGoods(store)) {
				if (storeId.equals(g.getString("storeId")) && g.getIntValue("state") == ON_SALE
						&& (type != 2 || g.getIntValue("isCommend") == 1)) {
					html.append("<li><a href=\"javascript:goods.openGoodsInfo('").append(g.getIntValue("goodsId"))
							.append("')\"><img src=\"").append(g.getString("image")).append("\" width=\"60\"> ")
							.append(g.getString("goodsName")).append(" ￥").append(CoreApi.money(WholesaleApi.minPrice(g)))
							.append("</a></li>");
				}
			}
			html.append("</ul>");
		}
		return html.append("</body></html>").toString();
	}

	// ---- seller's orders ----

	/** type 0 all, 2 to ship (20), 3 shipped (30), 4 done (40), 5 cancelled (0). */
	static JSONObject orderList(Call c) {
		JSONObject member = c.member();
		if (member == null) {
			return Reply.fail(1, "请重新登录");
		}
		int type = c.integer("type", 0);
		int[] states = { -1, -1, 20, 30, 40, 0 };
		if (type < 0 || type >= states.length || type == 1) {
			return Reply.fail(2, "订单状态错误");
		}
		JSONArray orderList = new JSONArray();
		for (JSONObject order : sellerOrders(c.store, member)) {
			if (type == 0 || order.getIntValue("orderState") == states[type]) {
				JSONObject row = new JSONObject(true);
				row.put("orderId", order.getString("orderId"));
				row.put("orderSn", order.getString("orderId"));
				row.put("orderState", order.getIntValue("orderState"));
				JSONObject buyer = c.store.member(order.getIntValue("userId"));
				row.put("buyerName", buyer == null ? "" : buyer.getString("nickName"));
				row.put("totalPrice", order.getString("totalPrice"));
				row.put("shippingFee", order.getString("shippingFee"));
				row.put("createTime", order.getString("createTime"));
				JSONArray goods = new JSONArray();
				for (Object o : list(order, "goodsList")) {
					JSONObject g = (JSONObject) o;
					JSONObject line = new JSONObject(true);
					line.put("goodsId", g.getString("goodsId"));
					line.put("goodsName", g.getString("goodsName"));
					line.put("goodsPicUrl", g.getString("goodsPicUrl"));
					line.put("goodsPrice", g.getString("goodsPrice"));
					line.put("goodsNumber", g.getString("goodsNumber"));
					goods.add(line);
				}
				row.put("goodsList", goods);
				orderList.add(row);
			}
		}
		JSONObject body = new JSONObject();
		body.put("orderList", orderList);
		return Reply.ok(body);
	}

	/** Orders of the member's stores with a return under way (ifRefundCance not 0), as the Order bean reads them. */
	static JSONObject returnList(Call c) {
		JSONObject member = c.member();
		if (member == null) {
			return Reply.fail(1, "请重新登录");
		}
		JSONArray orderList = new JSONArray();
		for (JSONObject order : sellerOrders(c.store, member)) {
			if (order.getIntValue("ifRefundCance") != 0) {
				orderList.add(order);
			}
		}
		JSONObject body = new JSONObject();
		body.put("orderList", orderList);
		return Reply.ok(body);
	}

	/**
	 * What shipping needs: the receiver of the order (its addressInfo "name phone area street"),
	 * the seller's sender address, the express companies.
	 */
	static JSONObject shippingInfo(Call c) {
		JSONObject member = c.member();
		if (member == null) {
			return Reply.fail(1, "请重新登录");
		}
		JSONObject order = sellerOrder(c.store, member, c.str("orderId"));
		if (order == null) {
			return Reply.fail(2, "订单不存在");
		}
		JSONObject body = new JSONObject(true);
		body.put("orderId", order.getString("orderId"));
		String[] receiver = (order.getString("addressInfo") == null ? "" : order.getString("addressInfo")).split(" ", 3);
		String place = receiver.length > 2 ? receiver[2] : "";
		int cut = place.lastIndexOf(' ');
		body.put("reciverName", receiver[0]);
		body.put("reciverMobPhone", receiver.length > 1 ? receiver[1] : "");
		body.put("reciverTelPhone", order.getString("addressTel") == null ? "" : order.getString("addressTel"));
		body.put("reciverArea", cut < 0 ? "" : place.substring(0, cut));
		body.put("reciverStreet", place.substring(cut + 1));
		JSONObject sender = senderAddress(c.store, member.getIntValue("userId"));
		body.put("senderAddressId", sender == null ? "0" : sender.getString("addressId"));
		body.put("senderName", sender == null ? "" : sender.getString("trueName"));
		body.put("senderMobPhone", sender == null ? "" : sender.getString("mobPhone"));
		body.put("senderAddress", sender == null ? "" : sender.getString("areaInfo") + " " + sender.getString("address"));
		body.put("expressList", c.store.list("expresses"));
		return Reply.ok(body);
	}

	/** Ships a paid order (20) of the member's store: with express ("1") or without ("0"); it becomes 30. */
	static JSONObject deliverGoods(Call c) {
		JSONObject member = c.member();
		if (member == null) {
			return Reply.fail(1, "请重新登录");
		}
		JSONObject order = sellerOrder(c.store, member, c.str("orderId"));
		if (order == null) {
			return Reply.fail(2, "订单不存在");
		}
		if (order.getIntValue("orderState") != 20) {
			return Reply.fail(2, "该订单不是待发货状态");
		}
		boolean express = "1".equals(c.str("isHaveExpress"));
		JSONObject company = c.store.find("expresses", "expressId", c.integer("expressId", 0));
		if (express && company == null) {
			return Reply.fail(2, "请选择物流公司");
		}
		if (express && c.str("expressNo").isEmpty()) {
			return Reply.fail(2, "请填写物流单号");
		}
		JSONObject logistics = new JSONObject(true);
		logistics.put("companyName", express ? company.getString("expressName") : "无需物流");
		logistics.put("shippingCode", express ? c.str("expressNo") : "");
		JSONObject track = new JSONObject(true);
		track.put("trackTime", WholesaleApi.now());
		track.put("trackAddressAndLinkman", WholesaleApi.storeName(c.store, order.get("storeId")) + " 已发货");
		JSONArray trackList = new JSONArray();
		trackList.add(track);
		logistics.put("trackList", trackList);
		order.put("logistics", logistics);
		order.put("senderAddressId", c.str("senderAddressId"));
		order.put("orderState", 30);
		order.put("ifDeliver", express ? 1 : 0);
		order.put("ifReceive", 1);
		order.put("ifBuyerCancel", 0);
		order.put("deliverTime", WholesaleApi.now());
		return done("发货成功");
	}

	/** Sets the receiver of an order of the member's store that is not yet shipped. */
	static JSONObject saveReciverAddress(Call c) {
		JSONObject member = c.member();
		if (member == null) {
			return Reply.fail(1, "请重新登录");
		}
		JSONObject order = sellerOrder(c.store, member, c.str("orderId"));
		if (order == null) {
			return Reply.fail(2, "订单不存在");
		}
		if (order.getIntValue("orderState") != 20) {
			return Reply.fail(2, "该订单不是待发货状态");
		}
		if (c.str("reciverName").isEmpty() || c.str("reciverMobPhone").isEmpty() || c.str("reciverStreet").isEmpty()) {
			return Reply.fail(2, "请填写完整的收货信息");
		}
		order.put("addressTel", c.str("reciverTelPhone"));
		order.put("addressInfo", (c.str("reciverName") + " " + c.str("reciverMobPhone") + " " + c.str("reciverArea") + " "
				+ c.str("reciverStreet")).replace("  ", " "));
		return done("保存成功");
	}

	// ---- evaluations (wholesale's addEvaluate: evaluateId, orderId, storeId, goodsId, userId, appraiseValue, content, time) ----

	static JSONObject evaluateList(Call c) {
		JSONObject member = c.member();
		if (member == null) {
			return Reply.fail(1, "请重新登录");
		}
		JSONArray evaluateList = new JSONArray();
		for (Object o : c.store.list("wsEvaluations")) {
			JSONObject e = (JSONObject) o;
			if (ownsStore(c.store, member, e.get("storeId"))) {
				JSONObject g = WholesaleApi.goodsOf(c.store, e.get("goodsId"));
				JSONObject row = new JSONObject(true);
				row.put("evaluatId", e.getString("evaluateId"));
				row.put("goodsId", e.getString("goodsId"));
				row.put("goodsName", g == null ? "" : g.getString("goodsName"));
				row.put("goodsPicUrl", g == null ? "" : g.getString("image"));
				JSONObject buyer = c.store.member(e.getIntValue("userId"));
				row.put("buyerName", buyer == null ? "" : buyer.getString("nickName"));
				row.put("appraiseValue", e.getString("appraiseValue"));
				row.put("content", e.getString("content"));
				row.put("createTime", e.getString("time"));
				row.put("explanation", e.getString("explanation") == null ? "" : e.getString("explanation"));
				evaluateList.add(row);
			}
		}
		JSONObject body = new JSONObject();
		body.put("evaluateList", evaluateList);
		return Reply.ok(body);
	}

	static JSONObject doExplain(Call c) {
		JSONObject member = c.member();
		if (member == null) {
			return Reply.fail(1, "请重新登录");
		}
		JSONObject e = c.store.find("wsEvaluations", "evaluateId", c.str("evaluatId"));
		if (e == null || !ownsStore(c.store, member, e.get("storeId"))) {
			return Reply.fail(2, "评价不存在");
		}
		if (c.str("explainContent").isEmpty()) {
			return Reply.fail(2, "请填写回复内容");
		}
		e.put("explanation", c.str("explainContent"));
		e.put("explainTime", WholesaleApi.now());
		return done("回复成功");
	}

	// ---- helpers ----

	/** Success with its own message, which the screens show. */
	static JSONObject done(String msg) {
		JSONObject reply = Reply.ok();
		reply.put("msg", msg);
		return reply;
	}

	static boolean ownsStore(Store store, JSONObject member, Object storeId) {
		JSONObject shop = store.shop(storeId);
		return member != null && shop != null && shop.getIntValue("memberId") == member.getIntValue("userId");
	}

	static boolean resoldByOthers(Store store, JSONObject goods) {
		JSONObject shop = store.shop(goods.get("storeId"));
		for (Object o : store.list("wsDistributed")) {
			JSONObject d = (JSONObject) o;
			if (d.getIntValue("goodsId") == goods.getIntValue("goodsId") && shop != null
					&& d.getIntValue("userId") != shop.getIntValue("memberId")) {
				return true;
			}
		}
		return false;
	}

	static JSONObject distribution(Store store, int userId, String goodsId) {
		for (Object o : store.list("wsDistributed")) {
			JSONObject d = (JSONObject) o;
			if (d.getIntValue("userId") == userId && d.getString("goodsId").equals(goodsId)) {
				return d;
			}
		}
		return null;
	}

	/** Sorted (0 last update, 1 sales, 2 storage; all descending), sliced, as PtrGoodsList's GoodsInfo. */
	static JSONObject page(Store store, List<JSONObject> goods, int sortBy, int offset, int pageSize) {
		Comparator<JSONObject> order;
		if (sortBy == 1) {
			order = Comparator.comparingInt(g -> -WholesaleApi.totalVolume(g));
		} else if (sortBy == 2) {
			order = Comparator.comparingInt(g -> -WholesaleApi.totalStorage(g));
		} else {
			order = (a, b) -> String.valueOf(b.get("lastUpdateTime")).compareTo(String.valueOf(a.get("lastUpdateTime")));
		}
		goods.sort(order);
		JSONArray goodsList = new JSONArray();
		for (int i = Math.max(offset, 0); i < goods.size() && i < offset + pageSize; i++) {
			goodsList.add(goodsInfo(store, goods.get(i)));
		}
		JSONObject body = new JSONObject();
		body.put("goodsList", goodsList);
		return Reply.ok(body);
	}

	static JSONObject goodsInfo(Store store, JSONObject g) {
		JSONObject info = new JSONObject(true);
		info.put("goodsId", g.getString("goodsId"));
		info.put("goodsName", g.getString("goodsName"));
		info.put("goodsPicUrl", g.getString("image"));
		info.put("minBuyCount", String.valueOf(WholesaleApi.minCount(list(g, "skus").getJSONObject(0))));
		info.put("minBuyPrice", CoreApi.money(WholesaleApi.minPrice(g)));
		JSONArray specs = new JSONArray();
		for (Object o : list(g, "specs")) {
			JSONObject spec = (JSONObject) o;
			JSONObject attr = new JSONObject(true);
			attr.put("specKey", spec.getString("specName"));
			List<String> names = new ArrayList<String>();
			for (Object v : list(spec, "values")) {
				names.add(((JSONObject) v).getString("name"));
			}
			attr.put("specValue", String.join(",", names));
			specs.add(attr);
		}
		info.put("goodsSpecList", specs);
		JSONObject cls = store.find("wsClasses", "classId", g.get("classId"));
		info.put("typeName", cls == null ? "" : cls.getString("className"));
		info.put("goodsStorage", String.valueOf(WholesaleApi.totalStorage(g)));
		info.put("goodsState", g.getIntValue("state"));
		info.put("shopName", WholesaleApi.storeName(store, g.get("storeId")));
		info.put("goodsJingle", "");
		info.put("salesVolume", String.valueOf(WholesaleApi.totalVolume(g)));
		info.put("lastUpdateTime", g.getString("lastUpdateTime") == null ? "" : g.getString("lastUpdateTime"));
		return info;
	}

	/** The wholesale orders of the member's stores. */
	static List<JSONObject> sellerOrders(Store store, JSONObject member) {
		List<JSONObject> orders = new ArrayList<JSONObject>();
		for (Object o : store.list("wsOrders")) {
			JSONObject order = (JSONObject) o;
			if (ownsStore(store, member, order.get("storeId"))) {
				orders.add(order);
			}
		}
		return orders;
	}

	static JSONObject sellerOrder(Store store, JSONObject member, String orderId) {
		for (JSONObject order : sellerOrders(store, member)) {
			if (order.getString("orderId").equals(orderId)) {
				return order;
			}
		}
		return null;
	}

	/** The member's default address, else the first one, else null. */
	static JSONObject senderAddress(Store store, int userId) {
		JSONObject first = null;
		for (Object o : store.list("addresses")) {
			JSONObject a = (JSONObject) o;
			if (a.getIntValue("userId") == userId) {
				if (a.getIntValue("isDefault") == 1) {
					return a;
				}
				first = first == null ? a : first;
			}
		}
		return first;
	}

	static JSONArray list(JSONObject record, String field) {
		JSONArray list = record.getJSONArray(field);
		return list == null ? new JSONArray() : list;
	}
}
