package backend;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Backend stand-in: sign in, register, member info and SMS codes.
 */
class CoreApi {
	/** The member fields that getMemberInfo hands out. */
	private static final String[] MEMBER_FIELDS = { "userId", "userType", "zhihuiBean", "userName", "phoneNum",
			"userBalance", "freezeBalance", "codeNum", "setPayPwd", "nickName", "userHeadUrl", "address", "addressId",
			"sex", "birthday" };

	static void register(BackendServer s) {
		s.shop("memberController/doLogin", CoreApi::doLogin);
		s.pifa("memberController/doLogin", CoreApi::doLogin);
		s.shop("memberController/register", CoreApi::doRegister);
		s.pifa("memberController/register", CoreApi::doRegister);
		s.shop("memberController/getMemberInfo", CoreApi::memberInfo);
		s.pifa("memberController/getMemberInfo", CoreApi::memberInfo);
		s.shop("passwordController/acquireMessageCode", CoreApi::messageCode);
		s.pifa("passwordController/acquireMessageCode", CoreApi::messageCode);
	}

	static JSONObject doLogin(Call c) {
		JSONObject member = memberByName(c.store, c.str("userName"));
		if (member == null || !member.getString("password").equals(c.str("password"))) {
			return Reply.fail(4, "用户名或密码错误");
		}
		member.put("serialNumber", c.str("serialNumber"));
		c.login(member.getIntValue("userId"));
		JSONObject body = new JSONObject();
		body.put("userId", member.getIntValue("userId"));
		return Reply.ok(body);
	}

	static JSONObject doRegister(Call c) {
		String userName = c.str("userName");
		String phone = c.str("phoneNumber");
		if (userName.isEmpty() || c.str("password").isEmpty()) {
			return Reply.fail(2, "用户名和密码不能为空");
		}
		JSONObject failed = checkCode(c, phone);
		if (failed != null) {
			return failed;
		}
		if (memberByName(c.store, userName) != null) {
			return Reply.fail(3, "账号已存在");
		}
		if (c.store.find("members", "phoneNum", phone) != null) {
			return Reply.fail(5, "手机号码已注册");
		}
		JSONObject member = new JSONObject(true);
		int userId = c.store.nextId("members", "userId");
		member.put("userId", userId);
		member.put("userName", userName);
		member.put("password", c.str("password"));
		member.put("phoneNum", phone);
		member.put("userType", 1);
		member.put("zhihuiBean", 0);
		member.put("userBalance", "0.00");
		member.put("freezeBalance", "0.00");
		member.put("codeNum", 0);
		member.put("setPayPwd", 0);
		member.put("nickName", userName);
		member.put("userHeadUrl", Store.BASE + "/images/head" + userId + ".png");
		member.put("address", "");
		member.put("addressId", 0);
		member.put("sex", 3);
		member.put("birthday", "");
		member.put("inviteUserId", c.integer("inviteUserId", -1));
		c.store.list("members").add(member);
		return Reply.ok();
	}

	static JSONObject memberInfo(Call c) {
		JSONObject member = c.member();
		if (member == null) {
			return Reply.fail(1, "请重新登录");
		}
		JSONObject body = new JSONObject(true);
		for (String field : MEMBER_FIELDS) {
			body.put(field, member.get(field));
		}
		return Reply.ok(body);
	}

	static JSONObject messageCode(Call c) {
		String phone = c.str("phoneNumber");
		if (phone.isEmpty()) {
			phone = c.str("phoneNum");
		}
		if (c.integer("operateType", 1) == 2 && c.store.find("members", "phoneNum", phone) == null) {
			return Reply.fail(13, "该手机号未注册");
		}
		String code = c.store.issueCode(phone);
		JSONObject body = new JSONObject();
		body.put("code", md5(md5(code + "zhihui")));
		return Reply.ok(body);
	}

	/** null when the code sent for that phone matches, else the failed reply (9 expired, 10 wrong). */
	static JSONObject checkCode(Call c, String phone) {
		String sent = c.store.code(phone);
		if (sent == null) {
			return Reply.fail(9, "验证码已失效");
		}
		if (!sent.equals(c.str("messageCode"))) {
			return Reply.fail(10, "验证码错误");
		}
		return null;
	}

	static JSONObject memberByName(Store store, String userName) {
		JSONObject member = store.find("members", "userName", userName);
		return member != null ? member : userName.isEmpty() ? null : store.find("members", "phoneNum", userName);
	}

	/** Money as the app shows it: two decimals. */
	static String money(BigDecimal value) {
		return value.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	static String md5(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
