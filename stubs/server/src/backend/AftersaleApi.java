/*
 * Registers shop-path handlers that read and change orders, complaints, subPays and goodsComments
 * in the shared Store. Each handler first looks up the member and answers code 1 when there is
 * none, and reaches an order only through OrdersApi.order with that member's userId. Appraising
 * needs orderState 40 with ifEvaluation 1, maps each 1 to 3 value through score to 1, 3 or 5, and
 * stores the comments only after every line passes, then sets ifEvaluation to 0. A complaint needs
 * a line whose ifComplain is 1 and turns it to 2. Lists are sorted newest first by comparing time
 * strings, and subPayDetail drops the body from every failure.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Backend stand-in: the endpoints of the app's aftersale screens: shipment tracking, appraising a finished order,
 * complaints, and the pay-for-another asks sent to a member.
 *
 * Orders live in the orders area's collection "orders"; of an order this reads orderId, userId
 * (the buyer), deleted, orderState, ifEvaluation, storeId, paySn, expressName, shippingCode, tracks
 * [{trackTime, trackContent}] and goodsList [{goodsId, goodsName, goodsPicUrl, goodsNumber,
 * ifComplain, complainId}], and writes ifEvaluation (appraised) and a line's ifComplain/complainId
 * (complained). A line's goodsId is the app's id: a goods record's goodsId or one of its SKUs' specId.
 *
 * Collections (seed/aftersale.json):
 * - complaints: {complainId, userId, orderId, goodsId, goodsName, goodsPicUrl, storeName, content,
 *   complainTime, complainState 1 pending | 2 handled, handleContent, handleTime}.
 * - subPays: {subPayId, paySn, applyerId, payerId, subPayAmount, subPayState 1 waiting | 2 paid |
 *   3 refused, applyTime, orderInfo}; the orders area's collection, made by its Negotiation
 *   (applySubstitute) and paid through its weixinPayNew (subPayid).
 * - goodsComments (goods area's): one per appraised goods line.
 */
class AftersaleApi {
	static void register(BackendServer s) {
		s.shop("logisticsController/getLogisticsDetail", AftersaleApi::logistics);
		s.shop("evaluateController/goodsAppraise", AftersaleApi::appraise);
		s.shop("complainController/addComplain", AftersaleApi::addComplain);
		s.shop("complainController/complainList", AftersaleApi::complainList);
		s.shop("complainController/complainDetail", AftersaleApi::complainDetail);
		s.shop("subPayController/payerGetSubPayList", AftersaleApi::subPayList);
		s.shop("subPayController/payerGetDetail", AftersaleApi::subPayDetail);
		s.shop("payController/refuseSubstitute", AftersaleApi::refuseSubPay);
	}

	/** Sorts records by a "yyyy-MM-dd HH:mm:ss" field, the latest first. */
	static void newestFirst(List<? extends Object> records, final String field) {
		Collections.sort(records, new Comparator<Object>() {
			public int compare(Object a, Object b) {
				return ((JSONObject) b).getString(field).compareTo(((JSONObject) a).getString(field));
			}
		});
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** The member's own undeleted order, or null. */
	static JSONObject order(Call c, int userId) {
		return OrdersApi.order(c.store, userId, c.integer("orderId", 0));
	}

	static JSONObject logistics(Call c) {
		JSONObject member = c.member();
		if (member == null) {
			return Reply.fail(1, "请重新登录");
		}
		JSONObject order = order(c, member.getIntValue("userId"));
		if (order == null) {
			return Reply.fail(2, "订单不存在");
		}
		List<JSONObject> tracks = new ArrayList<JSONObject>();
		JSONArray shipped = order.getJSONArray("tracks");
		for (int i = 0; shipped != null && i < shipped.size(); i++) {
			JSONObject track = new JSONObject(true);
			track.put("trackTime", shipped.getJSONObject(i).getString("trackTime"));
			track.put("trackAddressAndLinkman", shipped.getJSONObject(i).getString("trackContent"));
			tracks.add(track);
		}
		newestFirst(tracks, "trackTime");
		String state;
		switch (order.getIntValue("orderState")) {
		case 20:
			state = "待发货";
			break;
		case 30:
			state = "运输中";
			break;
		case 40:
			state = "已签收";
			break;
		default:
			state = "暂无物流信息";
		}
		JSONObject body = new JSONObject(true);
		body.put("orderType", state);
		body.put("orderNumber", order.getString("shippingCode"));
		body.put("messageFrom", order.getString("expressName"));
		body.put("trackList", tracks);
		return Reply.ok(body);
	}

	/** good/middle/low (3/2/1) become the goods area's 1-5 comment scores. */
	static int score(int appraiseValue) {
		return appraiseValue >= 3 ? 5 : appraiseValue == 2 ? 3 : 1;
	}

	static JSONObject appraise(Call c) {
		JSONObject member = c.member();
		if (member == null) {
			return Reply.fail(1, "请重新登录");
		}
		JSONObject order = order(c, member.getIntValue("userId"));
		if (order == null) {
			return Reply.fail(2, "订单不存在");
		}
		if (order.getIntValue("orderState") != 40 || order.getIntValue("ifEvaluation") != 1) {
			return Reply.fail(2, "该订单不能评价");
		}
		JSONArray ratings = c.body.getJSONArray("goodsList");
		if (ratings == null || ratings.isEmpty()) {
			return Reply.fail(2, "请评价商品");
		}
		List<JSONObject> comments = new ArrayList<JSONObject>();
		for (int i = 0; i < ratings.size(); i++) {
			JSONObject rating = ratings.getJSONObject(i);
			JSONObject line = line(order, rating.getString("goodsId"));
			if (line == null) {
				return Reply.fail(2, "订单中没有该商品");
			}
			int value = rating.getIntValue("appraiseValue");
			if (value < 1 || value > 3) {
				return Reply.fail(2, "评价等级不正确");
			}
			JSONObject comment = new JSONObject(true);
			comment.put("gevalGoodsId", goodsRecordId(c.store, line.getIntValue("goodsId")));
			comment.put("gevalOrderId", order.getIntValue("orderId"));
			comment.put("gevalFrommemberid", member.getIntValue("userId"));
			comment.put("gevalFrommembername", member.getString("nickName"));
			String content = rating.getString("content");
			comment.put("gevalContent", content == null ? "" : content.trim());
			comment.put("gevalScores", score(value));
			comment.put("gevalAddtime", now());
			comment.put("gevalImage", new JSONArray());
			comments.add(comment);
		}
		c.store.list("goodsComments").addAll(comments);
		order.put("ifEvaluation", 0);
		return Reply.ok();
	}

	/** The goods record a line's id names: the goods itself, or the goods owning that SKU. */
	static int goodsRecordId(Store store, int id) {
		if (store.goods(id) != null) {
			return id;
		}
		for (Object o : store.list("goods")) {
			JSONArray skus = ((JSONObject) o).getJSONArray("skus");
			for (int i = 0; skus != null && i < skus.size(); i++) {
				if (skus.getJSONObject(i).getIntValue("specId") == id) {
					return ((JSONObject) o).getIntValue("goodsId");
				}
			}
		}
		return id;
	}

	static JSONObject line(JSONObject order, String goodsId) {
		JSONArray goodsList = order.getJSONArray("goodsList");
		for (int i = 0; goodsList != null && i < goodsList.size(); i++) {
			if (goodsList.getJSONObject(i).getString("goodsId").equals(goodsId)) {
				return goodsList.getJSONObject(i);
			}
		}
		return null;
	}

	static String complainState(JSONObject complaint) {
		return complaint.getIntValue("complainState") == 2 ? "已处理" : "处理中";
	}

	static JSONObject addComplain(Call c) {
		JSONObject member = c.member();
		if (member == null) {
			return Reply.fail(1, "请重新登录");
		}
		JSONObject order = order(c, member.getIntValue("userId"));
		JSONObject line = order == null ? null : line(order, c.str("goodsId"));
		if (line == null) {
			return Reply.fail(2, "订单中没有该商品");
		}
		if (line.getIntValue("ifComplain") != 1) {
			return Reply.fail(2, "该商品不能投诉");
		}
		if (c.str("content").isEmpty()) {
			return Reply.fail(2, "请填写投诉内容");
		}
		JSONObject complaint = new JSONObject(true);
		int complainId = c.store.nextId("complaints", "complainId");
		complaint.put("complainId", complainId);
		complaint.put("userId", member.getIntValue("userId"));
		complaint.put("orderId", order.getIntValue("orderId"));
		complaint.put("goodsId", line.getIntValue("goodsId"));
		complaint.put("goodsName", line.getString("goodsName"));
		complaint.put("goodsPicUrl", line.getString("goodsPicUrl"));
		JSONObject shop = c.store.shop(order.get("storeId"));
		complaint.put("storeName", shop == null ? "" : shop.getString("storeName"));
		complaint.put("content", c.str("content"));
		complaint.put("complainTime", now());
		complaint.put("complainState", 1);
		complaint.put("handleContent", "");
		complaint.put("handleTime", "");
		c.store.list("complaints").add(complaint);
		line.put("ifComplain", 2);
		line.put("complainId", complainId);
		JSONObject body = new JSONObject();
		body.put("complainId", complainId);
		return Reply.ok(body);
	}

	static JSONObject complainList(Call c) {
		JSONObject member = c.member();
		if (member == null) {
			return Reply.fail(1, "请重新登录");
		}
		JSONArray list = new JSONArray();
		JSONArray all = c.store.list("complaints");
		for (int i = all.size() - 1; i >= 0; i--) {
			JSONObject complaint = all.getJSONObject(i);
			if (complaint.getIntValue("userId") != member.getIntValue("userId")) {
				continue;
			}
			JSONObject item = new JSONObject(true);
			item.put("complainId", complaint.getString("complainId"));
			item.put("goodsName", complaint.getString("goodsName"));
			item.put("goodsPicUrl", complaint.getString("goodsPicUrl"));
			item.put("content", complaint.getString("content"));
			item.put("complainTime", complaint.getString("complainTime"));
			item.put("complainState", complainState(complaint));
			list.add(item);
		}
		newestFirst(list, "complainTime");
		JSONObject body = new JSONObject();
		body.put("complainList", list);
		return Reply.ok(body);
	}

	static JSONObject complainDetail(Call c) {
		JSONObject member = c.member();
		if (member == null) {
			return Reply.fail(1, "请重新登录");
		}
		JSONObject complaint = c.store.find("complaints", "complainId", c.str("complainId"));
		if (complaint == null || complaint.getIntValue("userId") != member.getIntValue("userId")) {
			return Reply.fail(2, "投诉不存在");
		}
		JSONObject body = new JSONObject(true);
		for (String field : new String[] { "complainId", "orderId", "goodsId", "goodsName", "goodsPicUrl", "storeName",
				"content", "complainTime", "handleContent", "handleTime" }) {
			body.put(field, complaint.getString(field));
		}
		body.put("complainState", complainState(complaint));
		return Reply.ok(body);
	}

	static String subPayState(JSONObject ask) {
		switch (ask.getIntValue("subPayState")) {
		case 1:
			return "等待付款";
		case 2:
			return "已付款";
		default:
			return "已拒绝";
		}
	}

	/** The ask sent to this member, or null. */
	static JSONObject ask(Call c, int payerId, int subPayId) {
		JSONObject ask = c.store.find("subPays", "subPayId", subPayId);
		return ask != null && ask.getIntValue("payerId") == payerId ? ask : null;
	}

	static JSONObject subPayList(Call c) {
		JSONObject member = c.member();
		if (member == null) {
			return Reply.fail(1, "请重新登录");
		}
		JSONArray list = new JSONArray();
		JSONArray all = c.store.list("subPays");
		for (int i = all.size() - 1; i >= 0; i--) {
			JSONObject ask = all.getJSONObject(i);
			if (ask.getIntValue("payerId") != member.getIntValue("userId")) {
				continue;
			}
			JSONObject applyer = c.store.member(ask.getIntValue("applyerId"));
			JSONObject item = new JSONObject(true);
			item.put("subPayId", ask.getIntValue("subPayId"));
			item.put("subPayState", ask.getIntValue("subPayState"));
			item.put("subPayStateDescribe", subPayState(ask));
			item.put("applyerName", applyer == null ? "" : applyer.getString("nickName"));
			item.put("applyerAvatar", applyer == null ? "" : applyer.getString("userHeadUrl"));
			item.put("subPayAmount", ask.getString("subPayAmount"));
			item.put("applyTime", ask.getString("applyTime"));
			list.add(item);
		}
		newestFirst(list, "applyTime");
		JSONObject body = new JSONObject();
		body.put("subPayList", list);
		return Reply.ok(body);
	}

	static JSONObject subPayDetail(Call c) {
		JSONObject member = c.member();
		if (member == null) {
			JSONObject reply = Reply.fail(1, "请重新登录");
			reply.remove("body");
			return reply;
		}
		JSONObject ask = ask(c, member.getIntValue("userId"), c.integer("subPayId", 0));
		if (ask == null) {
			// PayAgentDetail tells a failure only by a missing body
			JSONObject reply = Reply.fail(2, "代付请求不存在");
			reply.remove("body");
			return reply;
		}
		JSONObject applyer = c.store.member(ask.getIntValue("applyerId"));
		// what the asker's orders under this paySn hold, unless the ask keeps it
		StringBuilder info = new StringBuilder(ask.getString("orderInfo") == null ? "" : ask.getString("orderInfo"));
		for (Object o : c.store.list("orders")) {
			JSONObject order = (JSONObject) o;
			if (ask.getString("orderInfo") != null || !ask.getString("paySn").equals(order.getString("paySn"))) {
				continue;
			}
			JSONArray goodsList = order.getJSONArray("goodsList");
			for (int i = 0; goodsList != null && i < goodsList.size(); i++) {
				JSONObject line = goodsList.getJSONObject(i);
				info.append(info.length() == 0 ? "" : "，").append(line.getString("goodsName")).append(" x")
						.append(line.getString("goodsNumber"));
			}
		}
		JSONObject body = new JSONObject(true);
		body.put("subPayId", ask.getIntValue("subPayId"));
		body.put("paySn", ask.getString("paySn"));
		body.put("applyTime", ask.getString("applyTime"));
		body.put("applyerName", applyer == null ? "" : applyer.getString("nickName"));
		body.put("applyerMobile", applyer == null ? "" : applyer.getString("phoneNum"));
		body.put("applyerAvatar", applyer == null ? "" : applyer.getString("userHeadUrl"));
		body.put("orderInfo", info.toString());
		body.put("subPayAmount", ask.getString("subPayAmount"));
		body.put("subPayStateDescribe", subPayState(ask));
		return Reply.ok(body);
	}

	static JSONObject refuseSubPay(Call c) {
		JSONObject member = c.member();
		if (member == null) {
			return Reply.fail(1, "请重新登录");
		}
		JSONObject ask = ask(c, member.getIntValue("userId"), c.integer("substituteId", 0));
		if (ask == null) {
			return Reply.fail(2, "代付请求不存在");
		}
		if (ask.getIntValue("subPayState") != 1) {
			return Reply.fail(2, "该代付请求" + subPayState(ask));
		}
		ask.put("subPayState", 3);
		ask.put("refuseTime", now());
		JSONObject reply = Reply.ok();
		reply.put("msg", "已拒绝代付");
		return reply;
	}
}
