package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Backend stand-in: the endpoints of the app's orders screens: default address, settlement, submit, the buyer's
 * orders and their operations, reminders, pay (balance or the WeChat stand-in), pay results,
 * recharge and pay-for-another asks.
 *
 * Collections (besides the core's members, goods, stores, addresses and the goods area's carts):
 * - orders: {orderId, orderSn, paySn, userId, storeId, orderState (0 cancelled, 10 unpaid, 20 to
 *   ship, 30 shipped, 40 done), ifPayment, ifBuyerCancel, ifReceive, ifDeliver, ifEvaluation,
 *   ifRefundCancel, ifRefundCance, useBalance, shippingType, shippingName, shippingFee, goodsAmount,
 *   totalPrice, orderMessage, addressId, addressName, addressPhone, addressInfo, createTime, payTime,
 *   deleted, goodsList [{goodsId (the app's id), goodsName, goodsPicUrl, goodsPrice, goodsNumber,
 *   standard, goodsType, ifComplain, complainId, ifGoodsRefundCancel}], expressName, shippingCode,
 *   tracks [{trackTime, trackContent}] newest first}.
 * - shippings: {shippingType, shippingName, fee}, the ways a store ships.
 * - deliverNotices: {noticeId, orderId, userId, sellerId, noticeTime}, reminders to ship.
 * - prepays: {prepayId, paySn, userId, payType, amount, subPayId}, WeChat prepay orders (never paid).
 * - recharges: {rechargeId, userId, rechargeSn, rechargeAmount, rechargeTime, payType, rechargeState
 *   (0 waiting for payment, 1 done)}.
 * - subPays: {subPayId, paySn, applyerId, payerId, subPayAmount, subPayState (1 waiting, 2 paid,
 *   3 refused), applyTime, orderInfo}, pay-for-another asks.
 * - profits: {profitId, distributorId, orderNo, distributorMemberId, orderAmount, profitAmount,
 *   createTime, settled}, one per paid order of a distributor's member.
 */
class OrdersApi {
	/** The distributor's share of a member's paid order. */
	static final BigDecimal PROFIT_RATE = new BigDecimal("0.05");
	/** The app id handed to the WeChat stand-in. */
	static final String WX_APP_ID = "wx0000000000000000";

	static void register(BackendServer s) {
		s.shop("addressController/getDefauleAddressInfo", OrdersApi::defaultAddress);
		s.shop("cartController/orderSettlement", OrdersApi::settlement);
		s.shop("orderController/submitOrder", OrdersApi::submitOrder);
		s.shop("orderController/getOrderList", OrdersApi::orderList);
		s.shop("orderController/orderDetail", OrdersApi::orderDetail);
		s.shop("orderController/operateOrder", OrdersApi::operateOrder);
		s.shop("logisticsController/doGetLastLogistics", OrdersApi::lastLogistics);
		s.shop("messageController/deliverGoodsNotify", OrdersApi::deliverGoodsNotify);
		s.shop("payController/weixinPayNew", OrdersApi::pay);
		s.shop("payController/queryPayResult", OrdersApi::queryPayResult);
		s.shop("accountController/doRecharge", OrdersApi::recharge);
		s.shop("subPayController/getSubstituteState", OrdersApi::substituteState);
		s.shop("subPayController/applySubstitute", OrdersApi::applySubstitute);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static String money(BigDecimal value) {
		return CoreApi.money(value);
	}

	static BigDecimal decimal(Object value) {
		try {
			return new BigDecimal(String.valueOf(value));
		} catch (NumberFormatException e) {
			return BigDecimal.ZERO;
		}
	}

	// ---- addresses ----

	/** The member's address with that id, or null. */
	static JSONObject address(Store store, int userId, int addressId) {
		for (Object o : store.list("addresses")) {
			JSONObject a = (JSONObject) o;
			if (a.getIntValue("userId") == userId && a.getIntValue("addressId") == addressId) {
				return a;
			}
		}
		return null;
	}

	static String addressName(JSONObject a) {
		return a.containsKey("trueName") ? a.getString("trueName") : a.getString("shippingName");
	}

	static String addressPhone(JSONObject a) {
		return a.containsKey("mobPhone") ? a.getString("mobPhone") : a.getString("phoneNumber");
	}

	/** The full address text: region and street. */
	static String addressText(JSONObject a) {
		String region = a.containsKey("areaInfo") ? a.getString("areaInfo") : "";
		String street = a.containsKey("streetInfo") ? a.getString("streetInfo") : "";
		String text = (region == null ? "" : region) + " " + (a.getString("address") == null ? "" : a.getString("address"))
				+ (street == null ? "" : street);
		return text.trim();
	}

	static JSONObject defaultAddress(Call c) {
		JSONObject member = c.member();
		if (member == null) {
			return Reply.fail(1, "请重新登录");
		}
		for (Object o : c.store.list("addresses")) {
			JSONObject a = (JSONObject) o;
			if (a.getIntValue("userId") == member.getIntValue("userId") && a.getIntValue("isDefault") == 1) {
				JSONObject body = new JSONObject(true);
				body.put("addressId", a.getIntValue("addressId"));
				body.put("shippingName", addressName(a));
				body.put("phoneNumber", addressPhone(a));
				body.put("address", addressText(a));
				return Reply.ok(body);
			}
		}
		return Reply.fail(14, "没有默认地址");
	}

	// ---- goods the app names by one id: a goods (its first SKU in stock) or a SKU's specId ----

	static class Item {
		JSONObject goods;
		JSONObject sku;

		String id() {
			return sku != null ? sku.getString("specId") : goods.getString("goodsId");
		}

		BigDecimal price() {
			return decimal(sku != null ? sku.get("price") : goods.get("price"));
		}

		int stock() {
			return sku != null ? sku.getIntValue("stock") : goods.getIntValue("stock");
		}

		String standard() {
			return sku != null && sku.getString("spec") != null ? sku.getString("spec") : "";
		}

		void take(int count) {
			if (sku != null) {
				sku.put("stock", sku.getIntValue("stock") - count);
			}
			goods.put("stock", goods.getIntValue("stock") - count);
			goods.put("salenum", goods.getIntValue("salenum") + count);
		}
	}

	static Item item(Store store, Object id) {
		Item item = new Item();
		item.goods = store.goods(id);
		if (item.goods != null) {
			JSONArray skus = item.goods.getJSONArray("skus");
			if (skus != null && !skus.isEmpty()) {
				item.sku = skus.getJSONObject(0);
				for (int i = 0; i < skus.size(); i++) {
					if (skus.getJSONObject(i).getIntValue("stock") > 0) {
						item.sku = skus.getJSONObject(i);
						break;
					}
				}
			}
			return item;
		}
		for (Object g : store.list("goods")) {
			JSONArray skus = ((JSONObject) g).getJSONArray("skus");
			for (int i = 0; skus != null && i < skus.size(); i++) {
				if (skus.getJSONObject(i).getString("specId").equals(String.valueOf(id))) {
					item.goods = (JSONObject) g;
					item.sku = skus.getJSONObject(i);
					return item;
				}
			}
		}
		return null;
	}

	/** A store's shipping way by type ("" or unknown: the first). */
	static JSONObject shipping(Store store, String type) {
		JSONObject found = store.find("shippings", "shippingType", type);
		return found != null ? found : store.list("shippings").getJSONObject(0);
	}

	/**
	 * One store's part of a settlement or an order: storeId, the lines (item and count) and the
	 * shipping way; null with the failure in error[0].
	 */
	static class Part {
		JSONObject store;
		List<Item> items = new ArrayList<Item>();
		List<Integer> counts = new ArrayList<Integer>();
		JSONObject shipping;
		BigDecimal goodsAmount = BigDecimal.ZERO;
		int goodsNum;

		BigDecimal total() {
			return goodsAmount.add(decimal(shipping.get("fee")));
		}
	}

	/** The stores' parts of the request's orderList; countKey is goodsCount or goodsNum. */
	static List<Part> parts(Call c, String countKey, String[] error) {
		List<Part> parts = new ArrayList<Part>();
		JSONArray orderList = c.body.getJSONArray("orderList");
		if (orderList == null || orderList.isEmpty()) {
			error[0] = "请选择商品";
			return null;
		}
		for (int i = 0; i < orderList.size(); i++) {
			JSONObject o = orderList.getJSONObject(i);
			Part part = new Part();
			part.store = c.store.shop(o.getString("storeId"));
			if (part.store == null) {
				error[0] = "店铺不存在";
				return null;
			}
			part.shipping = shipping(c.store, o.getString("shippingType") == null ? "" : o.getString("shippingType"));
			JSONArray goodsList = o.getJSONArray("goodsList");
			for (int g = 0; goodsList != null && g < goodsList.size(); g++) {
				JSONObject line = goodsList.getJSONObject(g);
				Item item = item(c.store, line.getString("goodsId"));
				int count = line.getIntValue(countKey);
				if (item == null || item.goods.getIntValue("state") != 1
						|| item.goods.getIntValue("storeId") != part.store.getIntValue("storeId")) {
					error[0] = "商品不存在或已下架";
					return null;
				}
				if (count < 1) {
					error[0] = "商品数量不正确";
					return null;
				}
				if (count > item.stock()) {
					error[0] = item.goods.getString("goodsName") + "库存不足";
					return null;
				}
				part.items.add(item);
				part.counts.add(count);
				part.goodsNum += count;
				part.goodsAmount = part.goodsAmount.add(item.price().multiply(new BigDecimal(count)));
			}
			if (part.items.isEmpty()) {
				error[0] = "请选择商品";
				return null;
			}
			parts.add(part);
		}
		return parts;
	}

	static JSONObject settlement(Call c) {
		if (c.member() == null) {
			return Reply.fail(1, "请重新登录");
		}
		String[] error = new String[1];
		List<Part> parts = parts(c, "goodsCount", error);
		if (parts == null) {
			return Reply.fail(2, error[0]);
		}
		JSONArray orderList = new JSONArray();
		BigDecimal priceTotal = BigDecimal.ZERO;
		int goodsNumTotal = 0;
		for (Part part : parts) {
			JSONObject o = new JSONObject(true);
			o.put("storeId", part.store.getIntValue("storeId"));
			o.put("storeName", part.store.getString("storeName"));
			o.put("storeGoodsNum", part.goodsNum);
			o.put("storeGoodsPrice", money(part.total()));
			o.put("freight", money(decimal(part.shipping.get("fee"))));
			o.put("selectShippingName", part.shipping.getString("shippingName"));
			o.put("selectShippingType", part.shipping.getString("shippingType"));
			JSONArray goodsList = new JSONArray();
			for (int i = 0; i < part.items.size(); i++) {
				Item item = part.items.get(i);
				JSONObject g = new JSONObject(true);
				g.put("goodsId", Integer.parseInt(item.id()));
				g.put("goodsImage", item.goods.getString("image"));
				g.put("goodsName", item.goods.getString("goodsName") + (item.standard().isEmpty() ? "" : " " + item.standard()));
				g.put("goodsNum", part.counts.get(i));
				g.put("goodsPrice", money(item.price()));
				goodsList.add(g);
			}
			o.put("goodsList", goodsList);
			JSONArray shippingArray = new JSONArray();
			for (Object s : c.store.list("shippings")) {
				JSONObject way = new JSONObject(true);
				way.put("shippingName", ((JSONObject) s).getString("shippingName"));
				way.put("shippingType", ((JSONObject) s).getIntValue("shippingType"));
				shippingArray.add(way);
			}
			o.put("shippingArray", shippingArray);
			orderList.add(o);
			priceTotal = priceTotal.add(part.total());
			goodsNumTotal += part.goodsNum;
		}
		JSONObject body = new JSONObject(true);
		body.put("goodsNumTotal", goodsNumTotal);
		body.put("priceTotal", money(priceTotal));
		body.put("orderList", orderList);
		return Reply.ok(body);
	}

	static JSONObject submitOrder(Call c) {
		JSONObject member = c.member();
		if (member == null) {
			return Reply.fail(1, "请重新登录");
		}
		int userId = member.getIntValue("userId");
		JSONObject address = address(c.store, userId, c.integer("addressId", -1));
		if (address == null) {
			return Reply.fail(2, "请填写收货地址");
		}
		String[] error = new String[1];
		List<Part> parts = parts(c, "goodsNum", error);
		if (parts == null) {
			return Reply.fail(2, error[0]);
		}
		String time = now();
		String stamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		int firstId = c.store.nextId("orders", "orderId");
		String paySn = "P" + stamp + firstId;
		JSONArray orderList = c.body.getJSONArray("orderList");
		for (int p = 0; p < parts.size(); p++) {
			Part part = parts.get(p);
			JSONObject order = new JSONObject(true);
			int orderId = c.store.nextId("orders", "orderId");
			order.put("orderId", orderId);
			order.put("orderSn", stamp + orderId);
			order.put("paySn", paySn);
			order.put("userId", userId);
			order.put("storeId", part.store.getIntValue("storeId"));
			order.put("orderState", 10);
			order.put("ifPayment", 1);
			order.put("ifBuyerCancel", 1);
			order.put("ifReceive", 0);
			order.put("ifDeliver", 0);
			order.put("ifEvaluation", 0);
			order.put("ifRefundCancel", 0);
			order.put("ifRefundCance", 0);
			order.put("useBalance", 0);
			order.put("shippingType", part.shipping.getString("shippingType"));
			order.put("shippingName", part.shipping.getString("shippingName"));
			order.put("shippingFee", money(decimal(part.shipping.get("fee"))));
			order.put("goodsAmount", money(part.goodsAmount));
			order.put("totalPrice", money(part.total()));
			String message = orderList.getJSONObject(p).getString("orderMessage");
			order.put("orderMessage", message == null ? "" : message);
			order.put("addressId", address.getIntValue("addressId"));
			order.put("addressName", addressName(address));
			order.put("addressPhone", addressPhone(address));
			order.put("addressInfo", addressText(address));
			order.put("createTime", time);
			order.put("payTime", "");
			order.put("deleted", 0);
			JSONArray goodsList = new JSONArray();
			for (int i = 0; i < part.items.size(); i++) {
				Item item = part.items.get(i);
				int count = part.counts.get(i);
				JSONObject g = new JSONObject(true);
				g.put("goodsId", Integer.parseInt(item.id()));
				g.put("goodsName", item.goods.getString("goodsName"));
				g.put("goodsPicUrl", item.goods.getString("image"));
				g.put("goodsPrice", money(item.price()));
				g.put("goodsNumber", count);
				g.put("standard", item.standard());
				g.put("goodsType", "1");
				g.put("ifComplain", 0);
				g.put("complainId", 0);
				g.put("ifGoodsRefundCancel", 0);
				goodsList.add(g);
				item.take(count);
				if (c.integer("ifCart", 0) == 1) {
					removeFromCart(c.store, userId, item.id());
				}
			}
			order.put("goodsList", goodsList);
			order.put("tracks", new JSONArray());
			c.store.list("orders").add(order);
		}
		JSONObject body = new JSONObject();
		body.put("paySn", paySn);
		return Reply.ok(body);
	}

	/** Drops the member's cart line that the app names by this goodsId (a SKU's specId or a goodsId). */
	static void removeFromCart(Store store, int userId, String appGoodsId) {
		for (Iterator<Object> it = store.list("carts").iterator(); it.hasNext();) {
			JSONObject line = (JSONObject) it.next();
			String lineId = line.getIntValue("specId") > 0 ? line.getString("specId") : line.getString("goodsId");
			if (line.getIntValue("userId") == userId && lineId.equals(appGoodsId)) {
				it.remove();
			}
		}
	}

	// ---- the buyer's orders ----

	/** The member's undeleted order with that id, or null. */
	static JSONObject order(Store store, int userId, int orderId) {
		JSONObject order = store.find("orders", "orderId", orderId);
		if (order == null || order.getIntValue("userId") != userId || order.getIntValue("deleted") == 1) {
			return null;
		}
		return order;
	}

	/** The member's undeleted orders of one pay number. */
	static List<JSONObject> ordersOfPaySn(Store store, int userId, String paySn) {
		List<JSONObject> orders = new ArrayList<JSONObject>();
		for (Object o : store.list("orders")) {
			JSONObject order = (JSONObject) o;
			if (order.getIntValue("userId") == userId && order.getIntValue("deleted") == 0
					&& paySn.equals(order.getString("paySn"))) {
				orders.add(order);
			}
		}
		return orders;
	}

	static final String[] ORDER_FIELDS = { "orderId", "orderState", "paySn", "totalPrice", "shippingFee", "useBalance",
			"storeId", "ifBuyerCancel", "ifPayment", "ifReceive", "ifDeliver", "ifEvaluation", "ifRefundCancel",
			"ifRefundCance" };

	static JSONObject orderView(Store store, JSONObject order) {
		JSONObject view = new JSONObject(true);
		for (String field : ORDER_FIELDS) {
			view.put(field, order.get(field));
		}
		JSONObject shop = store.shop(order.get("storeId"));
		view.put("storeId", String.valueOf(order.get("storeId")));
		view.put("storeName", shop == null ? "" : shop.getString("storeName"));
		view.put("storePicUrl", shop == null ? "" : shop.getString("logo"));
		view.put("goodsList", order.getJSONArray("goodsList"));
		return view;
	}

	static JSONObject orderList(Call c) {
		JSONObject member = c.member();
		if (member == null) {
			return Reply.fail(1, "请重新登录");
		}
		JSONArray list = new JSONArray();
		for (Object o : c.store.list("orders")) {
			JSONObject order = (JSONObject) o;
			if (order.getIntValue("userId") == member.getIntValue("userId") && order.getIntValue("deleted") == 0) {
				list.add(0, orderView(c.store, order));
			}
		}
		JSONObject body = new JSONObject();
		body.put("orderList", list);
		return Reply.ok(body);
	}

	static JSONObject orderDetail(Call c) {
		JSONObject member = c.member();
		if (member == null) {
			return Reply.fail(1, "请重新登录");
		}
		JSONObject order = order(c.store, member.getIntValue("userId"), c.integer("orderId", 0));
		if (order == null) {
			return Reply.fail(2, "订单不存在");
		}
		JSONObject body = new JSONObject(true);
		for (String field : new String[] { "addressId", "addressInfo", "addressName", "addressPhone", "orderSn",
				"payTime", "createTime" }) {
			body.put(field, order.get(field));
		}
		for (String field : ORDER_FIELDS) {
			body.put(field, order.get(field));
		}
		JSONObject shop = c.store.shop(order.get("storeId"));
		body.put("storeName", shop == null ? "" : shop.getString("storeName"));
		body.put("storePicUrl", shop == null ? "" : shop.getString("logo"));
		body.put("storeUserId", shop == null ? "" : shop.getString("memberId"));
		body.put("storePhone", shop == null ? "" : shop.getString("phone"));
		JSONArray goodsList = new JSONArray();
		for (Object g : order.getJSONArray("goodsList")) {
			JSONObject line = (JSONObject) ((JSONObject) g).clone();
			line.put("goodsNumber", String.valueOf(line.get("goodsNumber")));
			goodsList.add(line);
		}
		body.put("goodsList", goodsList);
		return Reply.ok(body);
	}

	static JSONObject operateOrder(Call c) {
		JSONObject member = c.member();
		if (member == null) {
			return Reply.fail(1, "请重新登录");
		}
		JSONObject order = order(c.store, member.getIntValue("userId"), c.integer("orderId", 0));
		if (order == null) {
			return Reply.fail(2, "订单不存在");
		}
		int state = order.getIntValue("orderState");
		switch (c.integer("operateType", 0)) {
		case 1: // 删除
			if (state != 0 && state != 40) {
				return Reply.fail(2, "只能删除已取消或已完成的订单");
			}
			order.put("deleted", 1);
			return ok("删除成功,可以从电脑端订单回收站恢复");
		case 2: // 取消
			if (state != 10 || order.getIntValue("ifBuyerCancel") != 1) {
				return Reply.fail(2, "该订单不能取消");
			}
			order.put("orderState", 0);
			order.put("ifBuyerCancel", 0);
			order.put("ifPayment", 0);
			for (Object g : order.getJSONArray("goodsList")) {
				Item item = item(c.store, ((JSONObject) g).getString("goodsId"));
				if (item != null) {
					item.take(-((JSONObject) g).getIntValue("goodsNumber"));
				}
			}
			return ok("订单已取消");
		case 3: // 确认收货
			if (state != 30) {
				return Reply.fail(2, "该订单不能确认收货");
			}
			order.put("orderState", 40);
			order.put("ifReceive", 0);
			order.put("ifEvaluation", 1);
			return ok("确认收货成功");
		default:
			return Reply.fail(2, "不支持的操作");
		}
	}

	static JSONObject ok(String msg) {
		JSONObject reply = Reply.ok();
		reply.put("msg", msg);
		return reply;
	}

	static JSONObject lastLogistics(Call c) {
		JSONObject member = c.member();
		if (member == null) {
			return Reply.fail(1, "请重新登录");
		}
		JSONObject order = order(c.store, member.getIntValue("userId"), c.integer("orderId", 0));
		if (order == null) {
			return Reply.fail(2, "订单不存在");
		}
		JSONArray tracks = order.getJSONArray("tracks");
		if (tracks == null || tracks.isEmpty()) {
			return Reply.fail(2, "暂无物流信息");
		}
		JSONObject last = tracks.getJSONObject(0);
		JSONObject body = new JSONObject(true);
		body.put("trackAddressAndLinkman", last.getString("trackContent"));
		body.put("trackTime", last.getString("trackTime"));
		return Reply.ok(body);
	}

	static JSONObject deliverGoodsNotify(Call c) {
		JSONObject member = c.member();
		if (member == null) {
			return Reply.fail(1, "请重新登录");
		}
		JSONObject order = order(c.store, member.getIntValue("userId"), c.integer("orderId", 0));
		if (order == null) {
			return Reply.fail(2, "订单不存在");
		}
		if (order.getIntValue("orderState") != 20) {
			return Reply.fail(2, "该订单不是待发货状态");
		}
		JSONObject shop = c.store.shop(order.get("storeId"));
		JSONObject notice = new JSONObject(true);
		notice.put("noticeId", c.store.nextId("deliverNotices", "noticeId"));
		notice.put("orderId", order.getIntValue("orderId"));
		notice.put("userId", member.getIntValue("userId"));
		notice.put("sellerId", shop == null ? 0 : shop.getIntValue("memberId"));
		notice.put("noticeTime", now());
		c.store.list("deliverNotices").add(notice);
		return ok("已提醒卖家发货");
	}

	// ---- pay ----

	/** What a pay request settles: the unpaid orders, or a recharge; amount is their sum. */
	static class Bill {
		List<JSONObject> orders = new ArrayList<JSONObject>();
		JSONObject recharge;
		JSONObject subPay;
		BigDecimal amount = BigDecimal.ZERO;
	}

	/** The bill of a pay request by the member, or null when there is nothing left to pay. */
	static Bill bill(Store store, int userId, String payType, String paySn, String subPayId, List<String> orderIds) {
		Bill bill = new Bill();
		if ("2".equals(payType)) {
			JSONObject recharge = store.find("recharges", "rechargeSn", paySn);
			if (recharge == null || recharge.getIntValue("userId") != userId || recharge.getIntValue("rechargeState") != 0) {
				return null;
			}
			bill.recharge = recharge;
			bill.amount = decimal(recharge.get("rechargeAmount"));
			return bill;
		}
		int owner = userId;
		if (!subPayId.isEmpty() || "3".equals(payType)) {
			JSONObject ask = store.find("subPays", "subPayId", subPayId);
			if (ask == null || ask.getIntValue("payerId") != userId || ask.getIntValue("subPayState") != 1) {
				return null;
			}
			bill.subPay = ask;
			owner = ask.getIntValue("applyerId");
			paySn = ask.getString("paySn");
		}
		for (JSONObject order : ordersOfPaySn(store, owner, paySn)) {
			if (order.getIntValue("orderState") == 10
					&& (orderIds.isEmpty() || orderIds.contains(order.getString("orderId")))) {
				bill.orders.add(order);
				bill.amount = bill.amount.add(decimal(order.get("totalPrice")));
			}
		}
		return bill.orders.isEmpty() ? null : bill;
	}

	/** Marks the bill paid: orders to ship, the ask paid, profits for distributors. */
	static void settle(Store store, Bill bill, boolean byBalance) {
		String time = now();
		for (JSONObject order : bill.orders) {
			order.put("orderState", 20);
			order.put("ifPayment", 0);
			order.put("ifBuyerCancel", 0);
			order.put("useBalance", byBalance ? 1 : 0);
			order.put("payTime", time);
			for (Object g : order.getJSONArray("goodsList")) {
				((JSONObject) g).put("ifComplain", 1);
			}
			profit(store, order, time);
		}
		if (bill.subPay != null) {
			bill.subPay.put("subPayState", 2);
		}
		if (bill.recharge != null) {
			bill.recharge.put("rechargeState", 1);
			JSONObject member = store.member(bill.recharge.getIntValue("userId"));
			member.put("userBalance", money(decimal(member.get("userBalance")).add(bill.amount)));
		}
	}

	/** A profit row for the distributor who invited the order's buyer. */
	static void profit(Store store, JSONObject order, String time) {
		JSONObject buyer = store.member(order.getIntValue("userId"));
		JSONObject distributor = buyer == null ? null : store.member(buyer.getIntValue("inviteUserId"));
		if (distributor == null || (distributor.getIntValue("userType") != 2 && distributor.getIntValue("userType") != 3)) {
			return;
		}
		BigDecimal amount = decimal(order.get("totalPrice"));
		JSONObject row = new JSONObject(true);
		row.put("profitId", store.nextId("profits", "profitId"));
		row.put("distributorId", distributor.getIntValue("userId"));
		row.put("orderNo", order.getString("orderSn"));
		row.put("distributorMemberId", buyer.getIntValue("userId"));
		row.put("orderAmount", money(amount));
		row.put("profitAmount", money(amount.multiply(PROFIT_RATE)));
		row.put("createTime", time);
		row.put("settled", 0);
		store.list("profits").add(row);
	}

	static JSONObject pay(Call c) {
		JSONObject member = c.member();
		if (member == null) {
			return Reply.fail(1, "请重新登录");
		}
		int userId = member.getIntValue("userId");
		String payType = c.str("payType");
		Bill bill = bill(c.store, userId, payType, c.str("paySn"), c.str("subPayid"), c.ids("orderIds"));
		if (bill == null) {
			return Reply.fail(2, "订单不存在或已支付");
		}
		JSONObject body = new JSONObject(true);
		if (c.integer("useBalance", 0) == 1) {
			if (bill.recharge != null) {
				return Reply.fail(2, "充值不能使用余额支付");
			}
			String password = member.getString("payPassword");
			if (password == null || password.isEmpty()) {
				return Reply.fail(12, "请先设置支付密码");
			}
			if (!password.equals(c.str("payPassword"))) {
				return Reply.fail(2, "支付密码错误");
			}
			BigDecimal balance = decimal(member.get("userBalance"));
			if (balance.compareTo(bill.amount) < 0) {
				return Reply.fail(11, "余额不足");
			}
			member.put("userBalance", money(balance.subtract(bill.amount)));
			settle(c.store, bill, true);
			body.put("payState", 1);
			return Reply.ok(body);
		}
		// WeChat: a prepay order for the stand-in, which never confirms a payment.
		String prepayId = "wx" + System.currentTimeMillis() + c.store.nextId("prepays", "seq");
		JSONObject prepay = new JSONObject(true);
		prepay.put("seq", c.store.nextId("prepays", "seq"));
		prepay.put("prepayId", prepayId);
		prepay.put("paySn", c.str("paySn"));
		prepay.put("userId", userId);
		prepay.put("payType", payType);
		prepay.put("amount", money(bill.amount));
		prepay.put("subPayId", c.str("subPayid"));
		c.store.list("prepays").add(prepay);
		String nonce = Long.toHexString(Double.doubleToLongBits(Math.random()));
		String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		body.put("payState", 0);
		body.put("prepayId", prepayId);
		body.put("appId", WX_APP_ID);
		body.put("partnerId", "1900000109");
		body.put("nonceStr", nonce);
		body.put("timeStamp", timeStamp);
		body.put("packageValue", "Sign=WXPay");
		// The sign is an upper-case MD5 of four values run together, with no merchant key. WeChat
		// Pay's app sign hashes every pay parameter as sorted key=value pairs with the merchant
		// key appended, so this sign does not match what WeChat Pay checks.
		body.put("sign", CoreApi.md5(WX_APP_ID + nonce + prepayId + timeStamp).toUpperCase());
		return Reply.ok(body);
	}

	static JSONObject queryPayResult(Call c) {
		JSONObject member = c.member();
		if (member == null) {
			return Reply.fail(1, "请重新登录");
		}
		int userId = member.getIntValue("userId");
		String paySn = c.str("innerPayId");
		String payType = c.str("payType");
		Boolean paid = null;
		if ("2".equals(payType)) {
			JSONObject recharge = c.store.find("recharges", "rechargeSn", paySn);
			if (recharge != null && recharge.getIntValue("userId") == userId) {
				paid = recharge.getIntValue("rechargeState") == 1;
			}
		} else {
			JSONObject prepay = c.store.find("prepays", "prepayId", c.str("weixinPayId"));
			int owner = userId;
			if (prepay != null && !prepay.getString("subPayId").isEmpty()) {
				JSONObject ask = c.store.find("subPays", "subPayId", prepay.getString("subPayId"));
				owner = ask == null ? userId : ask.getIntValue("applyerId");
			}
			List<JSONObject> orders = ordersOfPaySn(c.store, owner, paySn);
			for (Object o : orders.isEmpty() ? c.store.list("wsOrders") : new JSONArray()) {
				// a wholesale prepay ("wx" + paySn, WholesaleApi.unionPay): its orders are wsOrders
				if (((JSONObject) o).getIntValue("userId") == userId && paySn.equals(((JSONObject) o).getString("paySn"))) {
					orders.add((JSONObject) o);
				}
			}
			for (JSONObject order : orders) {
				paid = (paid == null || paid) && order.getIntValue("ifPayment") == 0 && order.getIntValue("orderState") != 0
						&& order.getIntValue("orderState") != 10;
			}
		}
		if (paid == null) {
			return Reply.fail(2, "支付单不存在");
		}
		JSONObject body = new JSONObject();
		body.put("resultCode", paid ? "SUCCESS" : "NOTPAY");
		return Reply.ok(body);
	}

	static JSONObject recharge(Call c) {
		JSONObject member = c.member();
		if (member == null) {
			return Reply.fail(1, "请重新登录");
		}
		BigDecimal amount = c.number("amount", BigDecimal.ZERO);
		if (amount.signum() <= 0) {
			return Reply.fail(2, "请输入正确的充值金额");
		}
		int rechargeId = c.store.nextId("recharges", "rechargeId");
		JSONObject recharge = new JSONObject(true);
		recharge.put("rechargeId", rechargeId);
		recharge.put("userId", member.getIntValue("userId"));
		recharge.put("rechargeSn", "R" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + rechargeId);
		recharge.put("rechargeAmount", money(amount));
		recharge.put("rechargeTime", now());
		recharge.put("payType", "微信支付");
		recharge.put("rechargeState", 0);
		c.store.list("recharges").add(recharge);
		JSONObject body = new JSONObject(true);
		body.put("paySn", recharge.getString("rechargeSn"));
		body.put("rechargeAmount", recharge.getString("rechargeAmount"));
		return Reply.ok(body);
	}

	// ---- pay-for-another asks ----

	/** The newest ask of a pay number, or null. */
	static JSONObject lastAsk(Store store, String paySn) {
		JSONObject last = null;
		for (Object o : store.list("subPays")) {
			if (paySn.equals(((JSONObject) o).getString("paySn"))) {
				last = (JSONObject) o;
			}
		}
		return last;
	}

	static String displayName(JSONObject member) {
		String nick = member.getString("nickName");
		return nick == null || nick.isEmpty() ? member.getString("userName") : nick;
	}

	static JSONObject substituteState(Call c) {
		JSONObject member = c.member();
		if (member == null) {
			return Reply.fail(1, "请重新登录");
		}
		String paySn = c.str("paySn");
		List<JSONObject> orders = ordersOfPaySn(c.store, member.getIntValue("userId"), paySn);
		if (orders.isEmpty()) {
			return Reply.fail(2, "订单不存在");
		}
		BigDecimal amount = BigDecimal.ZERO;
		int goods = 0;
		String goodsName = "";
		boolean unpaid = false;
		for (JSONObject order : orders) {
			if (order.getIntValue("orderState") != 10) {
				continue;
			}
			amount = amount.add(decimal(order.get("totalPrice")));
			unpaid = true;
			for (Object g : order.getJSONArray("goodsList")) {
				if (goods++ == 0) {
					goodsName = ((JSONObject) g).getString("goodsName");
				}
			}
		}
		JSONObject body = new JSONObject(true);
		body.put("goodsName", goods > 1 ? goodsName + "等" + goods + "件商品" : goodsName);
		body.put("amount", money(amount));
		body.put("userName", displayName(member));
		JSONObject ask = lastAsk(c.store, paySn);
		if (!unpaid) {
			body.put("substituteState", ask != null && ask.getIntValue("subPayState") == 2 ? "2" : "0");
			body.put("message", ask != null && ask.getIntValue("subPayState") == 2 ? "代付成功，订单已由"
					+ displayName(c.store.member(ask.getIntValue("payerId"))) + "支付" : "该订单已支付或已取消");
		} else if (ask != null && ask.getIntValue("subPayState") == 1) {
			body.put("substituteState", "3");
			body.put("message", "已向" + displayName(c.store.member(ask.getIntValue("payerId"))) + "发出代付申请，等待对方付款");
		} else {
			body.put("substituteState", "1");
			body.put("message", ask != null ? displayName(c.store.member(ask.getIntValue("payerId"))) + "拒绝了您的代付申请" : "");
		}
		return Reply.ok(body);
	}

	static JSONObject applySubstitute(Call c) {
		JSONObject member = c.member();
		if (member == null) {
			return Reply.fail(1, "请重新登录");
		}
		int userId = member.getIntValue("userId");
		JSONObject payer = c.store.find("members", "phoneNum", c.str("payerPhone"));
		if (payer == null) {
			return Reply.fail(13, "该手机号未注册");
		}
		if (payer.getIntValue("userId") == userId) {
			return Reply.fail(2, "不能请自己代付");
		}
		String paySn = c.str("paySn");
		List<JSONObject> orders = ordersOfPaySn(c.store, userId, paySn);
		BigDecimal amount = BigDecimal.ZERO;
		StringBuilder info = new StringBuilder();
		int unpaid = 0;
		for (JSONObject order : orders) {
			if (order.getIntValue("orderState") != 10) {
				continue;
			}
			unpaid++;
			amount = amount.add(decimal(order.get("totalPrice")));
			for (Object g : order.getJSONArray("goodsList")) {
				JSONObject line = (JSONObject) g;
				info.append(info.length() == 0 ? "" : "，").append(line.getString("goodsName")).append(" x")
						.append(line.getIntValue("goodsNumber"));
			}
		}
		if (unpaid == 0) {
			return Reply.fail(2, "该订单不是待付款状态");
		}
		JSONObject last = lastAsk(c.store, paySn);
		if (last != null && last.getIntValue("subPayState") == 1) {
			return Reply.fail(2, "已有等待付款的代付申请");
		}
		JSONObject ask = new JSONObject(true);
		ask.put("subPayId", c.store.nextId("subPays", "subPayId"));
		ask.put("paySn", paySn);
		ask.put("applyerId", userId);
		ask.put("payerId", payer.getIntValue("userId"));
		ask.put("subPayAmount", money(amount));
		ask.put("subPayState", 1);
		ask.put("applyTime", now());
		ask.put("orderInfo", info.toString());
		c.store.list("subPays").add(ask);
		return ok("代付申请已发送给" + displayName(payer) + "，等待对方付款");
	}
}
