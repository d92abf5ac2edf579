/*
 * Registers handlers under shop paths on BackendServer and, at registration, publishes each seeded
 * help page's HTML as a file at its own path, which help then links to. Handlers that need a
 * member answer code 1 when c.member() finds none; other refusals use code 2, or 13 for an
 * unregistered phone. Addresses stay in the store's "addresses" list under the seed's names and
 * are renamed by shown for replies, while fill checks the request and resolves a region chain
 * area, city, province whose top has parentId "0". makeDefault clears isDefault on the member's
 * other addresses and copies region text, street and addressId onto the member; deleting the
 * default blanks them.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Backend stand-in: the endpoints of the app's account screens: forgotten and pay passwords, personal info, the
 * member's shipping addresses with the regions they are picked from, and the help page.
 * Addresses are stored as the core seed has them (trueName, mobPhone, areaInfo = region text,
 * address = street) and answered under the app's names (shippingName, phoneNumber, address =
 * region text, streetInfo). The member's address/addressId follow the default address.
 */
class AccountApi {
	static void register(BackendServer s) {
		s.shop("passwordController/findPassword", AccountApi::findPassword);
		s.shop("passwordController/setPayPassword", AccountApi::setPayPassword);
		s.shop("memberController/editPersonalInfo", AccountApi::editPersonalInfo);
		s.shop("addressController/getShippingAddressList", AccountApi::addressList);
		s.shop("addressController/setDefaultAddress", AccountApi::setDefaultAddress);
		s.shop("addressController/deleteShippingAddresst", AccountApi::deleteAddress);
		s.shop("addressController/addShippingAddress", AccountApi::addAddress);
		s.shop("addressController/updateShippingAddress", AccountApi::updateAddress);
		s.shop("addressController/getAreaList", AccountApi::areaList);
		s.shop("appController/getHelp", AccountApi::help);
		// the help pages of the seed, served where getHelp points
		JSONArray pages = s.store().list("helpPages");
		for (int i = 0; i < pages.size(); i++) {
			s.store().putFile(pages.getJSONObject(i).getString("path"), "text/html;charset=UTF-8",
					pages.getJSONObject(i).getString("html").getBytes(StandardCharsets.UTF_8));
		}
	}

	static JSONObject findPassword(Call c) {
		String phone = c.str("phoneNumber");
		JSONObject failed = CoreApi.checkCode(c, phone);
		if (failed != null) {
			return failed;
		}
		JSONObject member = c.store.find("members", "phoneNum", phone);
		if (member == null) {
			return Reply.fail(13, "该手机号未注册");
		}
		if (c.str("newPassword").isEmpty()) {
			return Reply.fail(2, "密码不能为空");
		}
		member.put("password", c.str("newPassword"));
		return Reply.ok();
	}

	static JSONObject setPayPassword(Call c) {
		JSONObject member = c.member();
		if (member == null) {
			return Reply.fail(1, "请重新登录");
		}
		String phone = c.str("phoneNumber");
		JSONObject failed = CoreApi.checkCode(c, phone);
		if (failed != null) {
			return failed;
		}
		if (!phone.equals(member.getString("phoneNum"))) {
			return Reply.fail(2, "手机号码与账号绑定的不一致");
		}
		if (c.str("payPassword").length() < 6) {
			return Reply.fail(2, "支付密码最短为6位");
		}
		member.put("payPassword", c.str("payPassword"));
		member.put("setPayPwd", 1);
		return Reply.ok();
	}

	/** nickname, sex, age (the birthday) and headPic: the picture's bytes in hex, "" keeps it. */
	static JSONObject editPersonalInfo(Call c) {
		JSONObject member = c.member();
		if (member == null) {
			return Reply.fail(1, "请重新登录");
		}
		String hex = c.str("headPic");
		if (!hex.isEmpty()) {
			if (hex.length() % 2 != 0 || !hex.matches("[0-9a-fA-F]+")) {
				return Reply.fail(2, "头像格式不正确");
			}
			byte[] data = new byte[hex.length() / 2];
			for (int i = 0; i < data.length; i++) {
				data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
			}
			boolean jpeg = data.length > 1 && data[0] == (byte) 0xFF && data[1] == (byte) 0xD8;
			String path = "/files/head" + member.getIntValue("userId") + "-" + System.nanoTime()
					+ (jpeg ? ".jpg" : ".png");
			c.store.putFile(path, jpeg ? "image/jpeg" : "image/png", data);
			member.put("userHeadUrl", Store.BASE + path);
		}
		if (!c.str("nickname").isEmpty()) {
			member.put("nickName", c.str("nickname"));
		}
		member.put("sex", c.integer("sex", member.getIntValue("sex")));
		member.put("birthday", c.str("age"));
		return Reply.ok();
	}

	/** The member's addresses, the default first. */
	static JSONObject addressList(Call c) {
		JSONObject member = c.member();
		if (member == null) {
			return Reply.fail(1, "请重新登录");
		}
		JSONArray list = new JSONArray();
		for (JSONObject address : addresses(c.store, member.getIntValue("userId"))) {
			list.add(address.getIntValue("isDefault") == 1 ? 0 : list.size(), shown(address));
		}
		JSONObject body = new JSONObject();
		body.put("addressList", list);
		return Reply.ok(body);
	}

	static JSONObject setDefaultAddress(Call c) {
		JSONObject member = c.member();
		if (member == null) {
			return Reply.fail(1, "请重新登录");
		}
		if (!"setDefaultAddress".equals(c.command)) {
			return Reply.fail(2, "命令错误");
		}
		JSONObject address = owned(c, member);
		if (address == null) {
			return Reply.fail(2, "地址不存在");
		}
		makeDefault(c.store, member, address);
		return Reply.ok();
	}

	static JSONObject deleteAddress(Call c) {
		JSONObject member = c.member();
		if (member == null) {
			return Reply.fail(1, "请重新登录");
		}
		JSONObject address = owned(c, member);
		if (address == null) {
			return Reply.fail(2, "地址不存在");
		}
		c.store.list("addresses").remove(address);
		if (address.getIntValue("isDefault") == 1) {
			member.put("address", "");
			member.put("addressId", 0);
		}
		return Reply.ok();
	}

	/** A new address; the member's first one becomes the default. */
	static JSONObject addAddress(Call c) {
		JSONObject member = c.member();
		if (member == null) {
			return Reply.fail(1, "请重新登录");
		}
		if (c.str("areaId").isEmpty()) {
			return Reply.fail(2, "请选择所在地区");
		}
		JSONObject address = new JSONObject(true);
		address.put("addressId", c.store.nextId("addresses", "addressId"));
		address.put("userId", member.getIntValue("userId"));
		address.put("isDefault", 0);
		JSONObject failed = fill(c, address);
		if (failed != null) {
			return failed;
		}
		boolean first = addresses(c.store, member.getIntValue("userId")).isEmpty();
		c.store.list("addresses").add(address);
		if (first) {
			makeDefault(c.store, member, address);
		}
		JSONObject body = new JSONObject();
		body.put("addressId", address.getIntValue("addressId"));
		return Reply.ok(body);
	}

	/** Changes an address of the member; without a new areaId the region stays. */
	static JSONObject updateAddress(Call c) {
		JSONObject member = c.member();
		if (member == null) {
			return Reply.fail(1, "请重新登录");
		}
		JSONObject address = owned(c, member);
		if (address == null) {
			return Reply.fail(2, "地址不存在");
		}
		JSONObject changed = new JSONObject(true);
		changed.putAll(address);
		JSONObject failed = fill(c, changed);
		if (failed != null) {
			return failed;
		}
		address.putAll(changed);
		if (address.getIntValue("isDefault") == 1) {
			makeDefault(c.store, member, address);
		}
		return Reply.ok();
	}

	/** The regions under parentId (0: the provinces). */
	static JSONObject areaList(Call c) {
		String parentId = c.str("parentId").isEmpty() ? "0" : c.str("parentId");
		JSONArray list = new JSONArray();
		for (int i = 0; i < c.store.list("regions").size(); i++) {
			JSONObject region = c.store.list("regions").getJSONObject(i);
			if (region.getString("parentId").equals(parentId)) {
				JSONObject area = new JSONObject(true);
				area.put("areaId", region.getIntValue("areaId"));
				area.put("areaName", region.getString("areaName"));
				list.add(area);
			}
		}
		JSONObject body = new JSONObject();
		body.put("areaList", list);
		return Reply.ok(body);
	}

	static JSONObject help(Call c) {
		JSONObject body = new JSONObject();
		body.put("helpUrl", Store.BASE + c.store.list("helpPages").getJSONObject(0).getString("path"));
		return Reply.ok(body);
	}

	/** Sets name, phone, street and (when areaId is given) the region from the request. */
	private static JSONObject fill(Call c, JSONObject address) {
		if (c.str("shippingName").isEmpty() || c.str("streetInfo").isEmpty()) {
			return Reply.fail(2, "收货人和详细地址不能为空");
		}
		if (!c.str("phoneNumber").matches("1\\d{10}")) {
			return Reply.fail(2, "手机号码不合法");
		}
		if (!c.str("areaId").isEmpty()) {
			JSONObject area = c.store.find("regions", "areaId", c.str("areaId"));
			JSONObject city = area == null ? null : c.store.find("regions", "areaId", area.get("parentId"));
			JSONObject province = city == null ? null : c.store.find("regions", "areaId", city.get("parentId"));
			if (province == null || !"0".equals(province.getString("parentId"))) {
				return Reply.fail(2, "所在地区不正确");
			}
			address.put("provinceId", province.getIntValue("areaId"));
			address.put("cityId", city.getIntValue("areaId"));
			address.put("areaId", area.getIntValue("areaId"));
			address.put("areaInfo", province.getString("areaName") + " " + city.getString("areaName") + " "
					+ area.getString("areaName"));
		}
		address.put("trueName", c.str("shippingName"));
		address.put("mobPhone", c.str("phoneNumber"));
		address.put("address", c.str("streetInfo"));
		return null;
	}

	private static void makeDefault(Store store, JSONObject member, JSONObject address) {
		for (JSONObject other : addresses(store, member.getIntValue("userId"))) {
			other.put("isDefault", other == address ? 1 : 0);
		}
		member.put("address", address.getString("areaInfo") + " " + address.getString("address"));
		member.put("addressId", address.getIntValue("addressId"));
	}

	/** The body's addressId when it is one of the member's addresses, else null. */
	private static JSONObject owned(Call c, JSONObject member) {
		JSONObject address = c.store.find("addresses", "addressId", c.integer("addressId", 0));
		return address != null && address.getIntValue("userId") == member.getIntValue("userId") ? address : null;
	}

	private static List<JSONObject> addresses(Store store, int userId) {
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (int i = 0; i < store.list("addresses").size(); i++) {
			JSONObject address = store.list("addresses").getJSONObject(i);
			if (address.getIntValue("userId") == userId) {
				mine.add(address);
			}
		}
		return mine;
	}

	/** An address as the app reads it. */
	private static JSONObject shown(JSONObject address) {
		JSONObject shown = new JSONObject(true);
		shown.put("addressId", address.getIntValue("addressId"));
		shown.put("isDefault", address.getIntValue("isDefault"));
		shown.put("shippingName", address.getString("trueName"));
		shown.put("phoneNumber", address.getString("mobPhone"));
		shown.put("address", address.getString("areaInfo"));
		shown.put("streetInfo", address.getString("address"));
		shown.put("provinceId", address.getIntValue("provinceId"));
		shown.put("cityId", address.getIntValue("cityId"));
		shown.put("areaId", address.getIntValue("areaId"));
		return shown;
	}
}
