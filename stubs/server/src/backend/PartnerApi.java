package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * The endpoints of the app's partner screens: the seller (member owning stores) manages goods,
 * ships orders, sees returns and answers evaluations; a member may also resell (分销) others' goods.
 *
 * Goods "state": 1 on sale (the only state buyers see), 3 in the warehouse, 4 waiting for audit,
 * 5 illegal. The goods lists' "type" is that state, or 7 = the member's resale list
 * ("distributions"), or 6 = own goods that other members resell.
 *
 * Orders are the records of "orders" (retail) and "wsOrders" (wholesale) with the fields
 * orderId, orderSn, userId, storeId, orderState (0 cancelled, 10, 20 paid, 30 shipped, 40 done),
 * ifDeliver, ifReceive, ifRefundCance, shippingFee, totalPrice, createTime, addressName,
 * addressPhone, addressInfo, goodsList, tracks (newest first); shipping sets expressId,
 * expressName, shippingCode, senderAddressId.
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
		s.pifa("goodsController/distributeGoods", PartnerApi::distributeGoods);
		s.pifa("goodsController/getPtrGoodsDetail", PartnerApi::goodsDetail);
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
			for (Object o : c.store.list("distributions")) {
				JSONObject d = (JSONObject) o;
				JSONObject g = c.store.goods(d.get("goodsId"));
				if (d.getIntValue("userId") == member.getIntValue("userId") && g != null) {
					goods.add(g);
				}
			}
		} else {
			for (Object o : c.store.list("goods")) {
				JSONObject g = (JSONObject) o;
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
		for (Object o : c.store.list("goods")) {
			JSONObject g = (JSONObject) o;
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
		for (Object o : c.store.list("goods")) {
			JSONObject g = (JSONObject) o;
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
			c.store.list("distributions").removeAll(rows);
			return done("已取消分销");
		}
		if (type != 2 && type != 3) {
			return Reply.fail(2, "操作类型错误");
		}
		int from = type == 3 ? ON_SALE : WAREHOUSE;
		List<JSONObject> goods = new ArrayList<JSONObject>();
		for (String id : ids) {
			JSONObject g = c.store.goods(id);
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
			g.put("lastUpdateTime", now());
		}
		return done(type == 3 ? "下架成功" : "上架成功");
	}

	/** Puts another store's goods on sale onto the member's resale list. */
	static JSONObject distributeGoods(Call c) {
		JSONObject member = c.member();
		if (member == null) {
			return Reply.fail(1, "请重新登录");
		}
		JSONObject g = c.store.goods(c.str("goodsId"));
		if (g == null || g.getIntValue("state") != ON_SALE) {
			return Reply.fail(2, "商品不存在或已下架");
		}
		if (distribution(c.store, member.getIntValue("userId"), c.str("goodsId")) != null) {
			return Reply.fail(2, "该商品已在您的分销列表中");
		}
		JSONObject row = new JSONObject(true);
		row.put("userId", member.getIntValue("userId"));
		row.put("goodsId", g.getIntValue("goodsId"));
		row.put("createTime", now());
		c.store.list("distributions").add(row);
		return done("代销成功");
	}

	/**
	 * A goods on sale as WholesaleGoodsBody: goodsId 0 when it has specs (the buyer picks one of
	 * specGoodsList, whose goodsId is the SKU's specId), one price tier from minBuyCount.
	 */
	static JSONObject goodsDetail(Call c) {
		JSONObject g = c.store.goods(c.str("goodsId"));
		if (g == null || g.getIntValue("state") != ON_SALE) {
			return Reply.fail(2, "商品不存在或已下架");
		}
		JSONObject body = new JSONObject(true);
		JSONArray specs = list(g, "specs");
		body.put("goodsId", specs.isEmpty() ? g.getIntValue("goodsId") : 0);
		body.put("storeId", g.getString("storeId"));
		JSONObject shop = c.store.shop(g.get("storeId"));
		body.put("storeName", shop == null ? "" : shop.getString("storeName"));
		body.put("goodsName", g.getString("goodsName"));
		body.put("goodsImage", g.getString("image"));
		body.put("goodsStorage", g.getString("stock"));
		body.put("goodsPrice", g.getString("price"));
		body.put("salesVolume", g.getString("salenum"));
		body.put("salesPromotionList", new JSONArray());
		body.put("goodsWholesale", tiers(g, g.getString("price")));
		body.put("goodsImageList", list(g, "images"));
		body.put("goodsBody", g.getString("description"));
		JSONArray recommend = new JSONArray();
		for (Object o : c.store.list("goods")) {
			JSONObject other = (JSONObject) o;
			if (recommend.size() < 4 && other != g && other.getIntValue("state") == ON_SALE
					&& other.getString("storeId").equals(g.getString("storeId"))) {
				JSONObject r = new JSONObject(true);
				r.put("goodsId", other.getIntValue("goodsId"));
				r.put("goodsName", other.getString("goodsName"));
				r.put("goodsPicUrl", other.getString("image"));
				r.put("goodsPrice", other.getString("price"));
				recommend.add(r);
			}
		}
		body.put("recommendList", recommend);
		body.put("selectCount", 1);
		body.put("currentSelecte", new JSONObject());
		JSONArray specList = new JSONArray();
		for (int i = 0; i < specs.size(); i++) {
			JSONObject spec = specs.getJSONObject(i);
			JSONObject head = new JSONObject(true);
			head.put("goodsSpecId", String.valueOf(i + 1));
			head.put("goodsSpecName", spec.getString("specName"));
			JSONArray values = new JSONArray();
			JSONArray names = spec.getJSONArray("values");
			for (int j = 0; j < names.size(); j++) {
				JSONObject value = new JSONObject(true);
				value.put("subSpecKey", (i + 1) + "_" + (j + 1));
				value.put("subSpecName", names.getString(j));
				values.add(value);
			}
			JSONObject guige = new JSONObject(true);
			guige.put("goodsSpec", head);
			guige.put("goodsSubSpecList", values);
			specList.add(guige);
		}
		body.put("goodsSpecList", specList);
		JSONArray skus = new JSONArray();
		for (Object o : list(g, "skus")) {
			JSONObject sku = (JSONObject) o;
			String[] picked = sku.getString("spec").split(" ");
			StringBuilder key = new StringBuilder();
			for (int i = 0; i < specs.size() && i < picked.length; i++) {
				key.append(i + 1).append('_').append(specs.getJSONObject(i).getJSONArray("values").indexOf(picked[i]) + 1)
						.append('|');
			}
			JSONObject duiying = new JSONObject(true);
			duiying.put("goodsId", sku.getIntValue("specId"));
			duiying.put("specKey", key.toString());
			duiying.put("goodsWholesale", tiers(g, sku.getString("price")));
			duiying.put("storage", sku.getString("stock"));
			duiying.put("volume", g.getString("salenum"));
			duiying.put("promotionList", new JSONArray());
			skus.add(duiying);
		}
		body.put("specGoodsList", skus);
		return Reply.ok(body);
	}

	/** One wholesale tier: from minBuyCount (default 1) at the price. */
	static JSONArray tiers(JSONObject g, String price) {
		JSONObject tier = new JSONObject(true);
		tier.put("buyCount", g.getString("minBuyCount") == null ? 1 : g.getIntValue("minBuyCount"));
		tier.put("buyPrice", price);
		JSONArray tiers = new JSONArray();
		tiers.add(tier);
		return tiers;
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
			for (Object o : store.list("goods")) {
				JSONObject g = (JSONObject) o;
				if (storeId.equals(g.getString("storeId")) && g.getIntValue("state") == ON_SALE
						&& (type != 2 || g.getIntValue("isCommend") == 1)) {
					html.append("<li><a href=\"javascript:goods.openGoodsInfo('").append(g.getIntValue("goodsId"))
							.append("')\"><img src=\"").append(g.getString("image")).append("\" width=\"60\"> ")
							.append(g.getString("goodsName")).append(" ￥").append(g.getString("price"))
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
				row.put("orderSn", order.getString("orderSn"));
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
				JSONObject row = (JSONObject) order.clone();
				JSONObject shop = c.store.shop(order.get("storeId"));
				row.put("storeName", shop == null ? "" : shop.getString("storeName"));
				row.put("storePicUrl", shop == null ? "" : shop.getString("logo"));
				orderList.add(row);
			}
		}
		JSONObject body = new JSONObject();
		body.put("orderList", orderList);
		return Reply.ok(body);
	}

	/** What shipping needs: the receiver of the order, the seller's sender address, the express companies. */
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
		body.put("reciverName", order.getString("addressName"));
		body.put("reciverMobPhone", order.getString("addressPhone"));
		body.put("reciverTelPhone", order.getString("addressTel") == null ? "" : order.getString("addressTel"));
		String info = order.getString("addressInfo") == null ? "" : order.getString("addressInfo");
		int cut = info.lastIndexOf(' ');
		body.put("reciverArea", cut < 0 ? "" : info.substring(0, cut));
		body.put("reciverStreet", info.substring(cut + 1));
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
		order.put("expressId", express ? company.getIntValue("expressId") : 0);
		order.put("expressName", express ? company.getString("expressName") : "无需物流");
		order.put("shippingCode", express ? c.str("expressNo") : "");
		order.put("senderAddressId", c.str("senderAddressId"));
		order.put("orderState", 30);
		order.put("ifDeliver", express ? 1 : 0);
		order.put("ifReceive", 1);
		order.put("ifBuyerCancel", 0);
		order.put("deliverTime", now());
		JSONObject track = new JSONObject(true);
		track.put("trackContent", express ? "卖家已发货，" + company.getString("expressName") + " 运单号 " + c.str("expressNo")
				: "卖家已发货（无需物流）");
		track.put("trackTime", now());
		if (order.getJSONArray("tracks") == null) {
			order.put("tracks", new JSONArray());
		}
		order.getJSONArray("tracks").add(0, track);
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
		order.put("addressName", c.str("reciverName"));
		order.put("addressPhone", c.str("reciverMobPhone"));
		order.put("addressTel", c.str("reciverTelPhone"));
		order.put("addressInfo", (c.str("reciverArea") + " " + c.str("reciverStreet")).trim());
		return done("保存成功");
	}

	// ---- evaluations ("evaluations": evaluatId, userId, orderId, goodsId, appraiseValue, content, createTime, explanation) ----

	static JSONObject evaluateList(Call c) {
		JSONObject member = c.member();
		if (member == null) {
			return Reply.fail(1, "请重新登录");
		}
		JSONArray evaluateList = new JSONArray();
		for (Object o : c.store.list("evaluations")) {
			JSONObject e = (JSONObject) o;
			JSONObject g = c.store.goods(e.get("goodsId"));
			if (g != null && ownsStore(c.store, member, g.get("storeId"))) {
				JSONObject row = new JSONObject(true);
				row.put("evaluatId", e.getString("evaluatId"));
				row.put("goodsId", g.getString("goodsId"));
				row.put("goodsName", g.getString("goodsName"));
				row.put("goodsPicUrl", g.getString("image"));
				JSONObject buyer = c.store.member(e.getIntValue("userId"));
				row.put("buyerName", buyer == null ? "" : buyer.getString("nickName"));
				row.put("appraiseValue", e.getString("appraiseValue"));
				row.put("content", e.getString("content"));
				row.put("createTime", e.getString("createTime"));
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
		JSONObject e = c.store.find("evaluations", "evaluatId", c.str("evaluatId"));
		JSONObject g = e == null ? null : c.store.goods(e.get("goodsId"));
		if (g == null || !ownsStore(c.store, member, g.get("storeId"))) {
			return Reply.fail(2, "评价不存在");
		}
		if (c.str("explainContent").isEmpty()) {
			return Reply.fail(2, "请填写回复内容");
		}
		e.put("explanation", c.str("explainContent"));
		e.put("explainTime", now());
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
		for (Object o : store.list("distributions")) {
			JSONObject d = (JSONObject) o;
			if (d.getIntValue("goodsId") == goods.getIntValue("goodsId") && shop != null
					&& d.getIntValue("userId") != shop.getIntValue("memberId")) {
				return true;
			}
		}
		return false;
	}

	static JSONObject distribution(Store store, int userId, String goodsId) {
		for (Object o : store.list("distributions")) {
			JSONObject d = (JSONObject) o;
			if (d.getIntValue("userId") == userId && d.getString("goodsId").equals(goodsId)) {
				return d;
			}
		}
		return null;
	}

	/** Sorted (0 last update, 1 sales, 2 stock; all descending), sliced, as PtrGoodsList's GoodsInfo. */
	static JSONObject page(Store store, List<JSONObject> goods, int sortBy, int offset, int pageSize) {
		Comparator<JSONObject> order;
		if (sortBy == 1) {
			order = Comparator.comparingInt(g -> -g.getIntValue("salenum"));
		} else if (sortBy == 2) {
			order = Comparator.comparingInt(g -> -g.getIntValue("stock"));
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
		info.put("minBuyCount", g.getString("minBuyCount") == null ? "1" : g.getString("minBuyCount"));
		info.put("minBuyPrice", g.getString("price"));
		JSONArray specs = new JSONArray();
		for (Object o : list(g, "specs")) {
			JSONObject spec = (JSONObject) o;
			JSONObject attr = new JSONObject(true);
			attr.put("specKey", spec.getString("specName"));
			attr.put("specValue", String.join(" ", spec.getJSONArray("values").toJavaList(String.class)));
			specs.add(attr);
		}
		info.put("goodsSpecList", specs);
		JSONObject cls = store.find("classes", "classId", g.get("classId"));
		info.put("typeName", cls == null ? "" : cls.getString("className"));
		info.put("goodsStorage", g.getString("stock"));
		info.put("goodsState", g.getIntValue("state"));
		JSONObject shop = store.shop(g.get("storeId"));
		info.put("shopName", shop == null ? "" : shop.getString("storeName"));
		info.put("goodsJingle", g.getString("description"));
		info.put("salesVolume", g.getString("salenum"));
		info.put("lastUpdateTime", g.getString("lastUpdateTime") == null ? "" : g.getString("lastUpdateTime"));
		return info;
	}

	/** The orders (retail and wholesale) of the member's stores. */
	static List<JSONObject> sellerOrders(Store store, JSONObject member) {
		List<JSONObject> orders = new ArrayList<JSONObject>();
		for (String name : new String[] { "wsOrders", "orders" }) {
			for (Object o : store.list(name)) {
				JSONObject order = (JSONObject) o;
				if (ownsStore(store, member, order.get("storeId"))) {
					orders.add(order);
				}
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

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
