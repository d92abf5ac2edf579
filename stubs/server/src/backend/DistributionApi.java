package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Backend stand-in: the endpoints of the app's distribution screens: wallet withdrawal and phone binding, the
 * distributor's members, goods and sharing, profits and their settlement, recharge records.
 *
 * Collections read and written here:
 * - members: a distributor's members are those whose inviteUserId is the distributor's userId.
 * - profits (written by the orders area when a member's order is paid): {profitId, distributorId,
 *   orderNo, distributorMemberId, orderAmount, profitAmount, createTime "yyyy-MM-dd HH:mm:ss",
 *   settled}. Rows not settled make up the profit total.
 * - recharges (written by the orders area): {rechargeId, userId, rechargeSn, rechargeAmount,
 *   rechargeTime "yyyy-MM-dd HH:mm:ss", payType, rechargeState (0 waiting, 1 done)}. Only done rows
 *   are listed.
 * - withdrawals, profitWithdrawals: the applications made here.
 * - shareMessages: goods shared by a distributor with its members, read by getShareGoodsMessage.
 */
class DistributionApi {
	/** The least profit total that can be settled. */
	static final BigDecimal SETTLE_MIN = new BigDecimal("500");
	private static final Pattern GOODS_LINK = Pattern.compile("<a>(\\d+)</a>");

	static void register(BackendServer s) {
		s.shop("passwordController/setPhoneNum", DistributionApi::setPhoneNum);
		s.shop("accountController/doWithdrawal", DistributionApi::doWithdrawal);
		s.shop("accountController/getRechargeList", DistributionApi::rechargeList);
		s.shop("distributorController/getDistributorMemberList", DistributionApi::memberList);
		s.shop("distributorController/delDistributorMember", DistributionApi::deleteMember);
		s.shop("distributorController/getDistributorMemberInfo", DistributionApi::memberInfo);
		s.shop("distributorController/addOrUpdateDistributorMember", DistributionApi::addOrUpdateMember);
		s.shop("distributorController/getDistributorStatisticsInfo", DistributionApi::statistics);
		s.shop("distributorController/getDistributorGoodsList", DistributionApi::goodsList);
		s.shop("distributorProfitController/getProfitTotalAmount", DistributionApi::profitTotal);
		s.shop("distributorProfitController/getProfitList", DistributionApi::profitList);
		s.shop("distributorProfitController/doProfitWithdrawalApply", DistributionApi::settle);
		s.shop("messageController/shareGoods", DistributionApi::shareGoods);
	}

	/** Binds a phone to the member with the SMS code sent to it. */
	static JSONObject setPhoneNum(Call c) {
		JSONObject member = c.member();
		if (member == null) {
			return Reply.fail(1, "请重新登录");
		}
		String phone = c.str("phoneNum");
		JSONObject failed = CoreApi.checkCode(c, phone);
		if (failed != null) {
			return failed;
		}
		JSONObject owner = c.store.find("members", "phoneNum", phone);
		if (owner != null && owner != member) {
			return Reply.fail(5, "手机号码已注册");
		}
		member.put("phoneNum", phone);
		return Reply.ok();
	}

	/** Moves the amount from the balance to the frozen balance and records the application. */
	static JSONObject doWithdrawal(Call c) {
		JSONObject member = c.member();
		if (member == null) {
			return Reply.fail(1, "请重新登录");
		}
		String payPassword = member.getString("payPassword");
		if (member.getIntValue("setPayPwd") != 1 || payPassword == null || payPassword.isEmpty()) {
			return Reply.fail(12, "未设置支付密码");
		}
		if (!payPassword.equals(c.str("payPassword"))) {
			return Reply.fail(4, "支付密码错误");
		}
		BigDecimal amount = c.number("amount", BigDecimal.ZERO);
		if (amount.signum() <= 0) {
			return Reply.fail(2, "提现金额不正确");
		}
		BigDecimal balance = new BigDecimal(member.getString("userBalance"));
		if (amount.compareTo(balance) > 0) {
			return Reply.fail(11, "余额不足");
		}
		member.put("userBalance", CoreApi.money(balance.subtract(amount)));
		member.put("freezeBalance", CoreApi.money(new BigDecimal(member.getString("freezeBalance")).add(amount)));
		JSONObject withdrawal = new JSONObject(true);
		withdrawal.put("withdrawalId", c.store.nextId("withdrawals", "withdrawalId"));
		withdrawal.put("userId", member.getIntValue("userId"));
		withdrawal.put("amount", CoreApi.money(amount));
		withdrawal.put("accountBankName", c.str("accountBankName"));
		withdrawal.put("subBranchInfo", c.str("subBranchInfo"));
		withdrawal.put("accountNo", c.str("accountNo"));
		withdrawal.put("accountName", c.str("accountName"));
		withdrawal.put("applyTime", now());
		withdrawal.put("state", "待审核");
		c.store.list("withdrawals").add(withdrawal);
		return Reply.ok();
	}

	/** The member's paid recharges, the latest first. */
	static JSONObject rechargeList(Call c) {
		JSONObject member = c.member();
		if (member == null) {
			return Reply.fail(1, "请重新登录");
		}
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject r : records(c.store, "recharges")) {
			if (r.getIntValue("userId") == member.getIntValue("userId") && r.getIntValue("rechargeState") == 1) {
				JSONObject row = new JSONObject(true);
				row.put("rechargeSn", r.getString("rechargeSn"));
				row.put("rechargeAmount", CoreApi.money(r.getBigDecimal("rechargeAmount")));
				row.put("rechargeTime", r.getString("rechargeTime"));
				row.put("rechargeState", "充值成功");
				rows.add(row);
			}
		}
		rows.sort((a, b) -> b.getString("rechargeTime").compareTo(a.getString("rechargeTime")));
		JSONObject body = new JSONObject();
		body.put("rechargeList", rows);
		return Reply.ok(body);
	}

	static JSONObject memberList(Call c) {
		JSONObject distributor = c.member();
		if (distributor == null) {
			return Reply.fail(1, "请重新登录");
		}
		JSONArray list = new JSONArray();
		for (JSONObject m : membersOf(c.store, distributor.getIntValue("userId"))) {
			JSONObject row = new JSONObject(true);
			row.put("memberId", m.getIntValue("userId"));
			row.put("memberName", text(m.getString("realName")).isEmpty() ? m.getString("userName") : m.getString("realName"));
			row.put("nickName", m.getString("nickName"));
			row.put("memberMobile", m.getString("phoneNum"));
			row.put("memberLeaveMessage", text(m.getString("leaveMessage")));
			row.put("memberType", m.getIntValue("userType"));
			list.add(row);
		}
		JSONObject body = new JSONObject();
		body.put("memberList", list);
		return Reply.ok(body);
	}

	/** Takes the member off the distributor's list; the account stays. */
	static JSONObject deleteMember(Call c) {
		JSONObject distributor = c.member();
		if (distributor == null) {
			return Reply.fail(1, "请重新登录");
		}
		JSONObject m = c.store.member(c.integer("delUserId", 0));
		if (m == null || m.getIntValue("inviteUserId") != distributor.getIntValue("userId")) {
			return Reply.fail(2, "不是您的会员");
		}
		m.put("inviteUserId", -1);
		return Reply.ok();
	}

	/** The member (userId is the member's id) in the form AddMemberActivity edits. */
	static JSONObject memberInfo(Call c) {
		JSONObject m = c.member();
		if (m == null) {
			return Reply.fail(2, "会员不存在");
		}
		JSONObject body = new JSONObject(true);
		body.put("userId", m.getIntValue("userId"));
		body.put("userName", m.getString("userName"));
		body.put("password", m.getString("password"));
		body.put("realName", text(m.getString("realName")));
		body.put("sex", m.getIntValue("sex"));
		body.put("phoneNumber", m.getString("phoneNum"));
		body.put("email", text(m.getString("email")));
		body.put("channelType", m.containsKey("channelType") ? m.getIntValue("channelType") : 2);
		body.put("inviteUserId", m.getIntValue("inviteUserId"));
		body.put("provinceId", m.getString("provinceId"));
		body.put("cityId", m.getString("cityId"));
		body.put("areaId", m.getString("areaId"));
		body.put("areaInfo", text(m.getString("areaInfo")));
		body.put("addressDetail", text(m.getString("addressDetail")));
		return Reply.ok(body);
	}

	/** Registers a member invited by userId (addMemberId -1) or updates one of its members. */
	static JSONObject addOrUpdateMember(Call c) {
		JSONObject distributor = c.member();
		if (distributor == null) {
			return Reply.fail(1, "请重新登录");
		}
		int inviter = distributor.getIntValue("userId");
		int addMemberId = c.integer("addMemberId", -1);
		JSONObject m = null;
		if (addMemberId > 0) {
			m = c.store.member(addMemberId);
			if (m == null || m.getIntValue("inviteUserId") != inviter) {
				return Reply.fail(2, "不是您的会员");
			}
		}
		String userName = c.str("userName");
		String phone = c.str("phoneNumber");
		String email = c.str("email");
		if (userName.isEmpty() || c.str("password").isEmpty()) {
			return Reply.fail(2, "用户名和密码不能为空");
		}
		if (taken(c.store, "userName", userName, m)) {
			return Reply.fail(3, "用户名已存在");
		}
		if (taken(c.store, "phoneNum", phone, m)) {
			return Reply.fail(5, "手机号已存在");
		}
		if (!email.isEmpty() && taken(c.store, "email", email, m)) {
			return Reply.fail(15, "邮箱已存在");
		}
		if (m == null) {
			m = new JSONObject(true);
			int userId = c.store.nextId("members", "userId");
			m.put("userId", userId);
			m.put("userType", 1);
			m.put("zhihuiBean", 0);
			m.put("userBalance", "0.00");
			m.put("freezeBalance", "0.00");
			m.put("codeNum", 0);
			m.put("setPayPwd", 0);
			m.put("payPassword", "");
			m.put("nickName", userName);
			m.put("userHeadUrl", Store.BASE + "/images/head" + userId + ".png");
			m.put("address", "");
			m.put("addressId", 0);
			m.put("birthday", "");
			m.put("inviteUserId", inviter);
			m.put("leaveMessage", "");
			c.store.list("members").add(m);
		}
		m.put("userName", userName);
		m.put("password", c.str("password"));
		m.put("phoneNum", phone);
		m.put("realName", c.str("realName"));
		m.put("sex", c.integer("sex", 1));
		m.put("email", email);
		m.put("areaInfo", c.str("areaInfo"));
		m.put("addressDetail", c.str("addressDetail"));
		m.put("channelType", c.integer("channelType", 2));
		// The client leaves out the area ids it doesn't have; the stored ones stay.
		for (String key : new String[] { "provinceId", "cityId", "areaId" }) {
			if (c.body.containsKey(key)) {
				m.put(key, c.str(key));
			}
		}
		return Reply.ok();
	}

	/**
	 * memberNum: the members; bargainNum and incomeAmount: the profit rows and their sum;
	 * leaveMessageNum: the members who left a message; distributionGoodsNum: the goods shared.
	 */
	static JSONObject statistics(Call c) {
		JSONObject distributor = c.member();
		if (distributor == null) {
			return Reply.fail(1, "请重新登录");
		}
		int userId = distributor.getIntValue("userId");
		List<JSONObject> members = membersOf(c.store, userId);
		int messages = 0;
		for (JSONObject m : members) {
			if (!text(m.getString("leaveMessage")).isEmpty()) {
				messages++;
			}
		}
		List<JSONObject> profits = profitsOf(c.store, userId);
		BigDecimal income = BigDecimal.ZERO;
		for (JSONObject p : profits) {
			income = income.add(p.getBigDecimal("profitAmount"));
		}
		Set<String> shared = new HashSet<String>();
		for (JSONObject s : records(c.store, "shareMessages")) {
			if (s.getIntValue("fromUserId") == userId) {
				shared.add(s.getString("goodsId"));
			}
		}
		JSONObject body = new JSONObject(true);
		body.put("memberNum", members.size());
		body.put("bargainNum", String.valueOf(profits.size()));
		body.put("incomeAmount", CoreApi.money(income));
		body.put("leaveMessageNum", String.valueOf(messages));
		body.put("distributionGoodsNum", String.valueOf(shared.size()));
		return Reply.ok(body);
	}

	/** The goods on sale whose name contains keyWord ("" for all). */
	static JSONObject goodsList(Call c) {
		JSONObject distributor = c.member();
		if (distributor == null) {
			return Reply.fail(1, "请重新登录");
		}
		int userType = distributor.getIntValue("userType");
		if (userType != 2 && userType != 3) {
			return Reply.fail(2, "您还不是分销商");
		}
		String keyWord = c.str("keyWord");
		JSONArray list = new JSONArray();
		for (JSONObject g : records(c.store, "goods")) {
			if (g.getIntValue("state") == 1 && g.getString("goodsName").contains(keyWord)) {
				JSONObject row = new JSONObject(true);
				row.put("goodsId", g.getString("goodsId"));
				row.put("goodsName", g.getString("goodsName"));
				row.put("goodsImage", g.getString("image"));
				row.put("goodsPrice", g.getString("price"));
				list.add(row);
			}
		}
		JSONObject body = new JSONObject();
		body.put("goodsList", list);
		return Reply.ok(body);
	}

	/** The profits not settled yet, always a number. */
	static JSONObject profitTotal(Call c) {
		JSONObject distributor = c.member();
		if (distributor == null) {
			return Reply.fail(1, "请重新登录");
		}
		JSONObject body = new JSONObject();
		body.put("profitTotalAmount", CoreApi.money(unsettled(c.store, distributor.getIntValue("userId"))));
		return Reply.ok(body);
	}

	/**
	 * timeType 1 today, 2 the last 7 days, 3 a month, 4 six months, 5 a year, 6 timeStart to
	 * timeEnd ("yyyy-M-d", both days included).
	 */
	static JSONObject profitList(Call c) {
		JSONObject distributor = c.member();
		if (distributor == null) {
			return Reply.fail(1, "请重新登录");
		}
		Calendar from = today();
		Calendar to = today();
		to.add(Calendar.DATE, 1);
		switch (c.integer("timeType", 0)) {
		case 1:
			break;
		case 2:
			from.add(Calendar.DATE, -6);
			break;
		case 3:
			from.add(Calendar.MONTH, -1);
			break;
		case 4:
			from.add(Calendar.MONTH, -6);
			break;
		case 5:
			from.add(Calendar.YEAR, -1);
			break;
		case 6:
			try {
				SimpleDateFormat day = new SimpleDateFormat("yyyy-M-d");
				from.setTime(day.parse(c.str("timeStart")));
				to.setTime(day.parse(c.str("timeEnd")));
				to.add(Calendar.DATE, 1);
			} catch (ParseException e) {
				return Reply.fail(2, "日期格式不正确");
			}
			break;
		default:
			return Reply.fail(2, "时间类型不正确");
		}
		JSONArray list = new JSONArray();
		for (JSONObject p : profitsOf(c.store, distributor.getIntValue("userId"))) {
			Date time = time(p.getString("createTime"));
			if (time != null && !time.before(from.getTime()) && time.before(to.getTime())) {
				JSONObject row = new JSONObject(true);
				row.put("orderNo", p.getString("orderNo"));
				row.put("distributorMemberId", p.getString("distributorMemberId"));
				row.put("orderAmount", CoreApi.money(p.getBigDecimal("orderAmount")));
				row.put("profitAmount", CoreApi.money(p.getBigDecimal("profitAmount")));
				list.add(row);
			}
		}
		JSONObject body = new JSONObject();
		body.put("profitList", list);
		return Reply.ok(body);
	}

	/** Applies to settle the whole unsettled total (at least 500) and marks those profits settled. */
	static JSONObject settle(Call c) {
		JSONObject distributor = c.member();
		if (distributor == null) {
			return Reply.fail(1, "请重新登录");
		}
		int userId = distributor.getIntValue("userId");
		BigDecimal total = unsettled(c.store, userId);
		if (total.compareTo(SETTLE_MIN) < 0) {
			return Reply.fail(2, "结算金额不足500元");
		}
		for (JSONObject p : profitsOf(c.store, userId)) {
			p.put("settled", true);
		}
		JSONObject apply = new JSONObject(true);
		apply.put("applyId", c.store.nextId("profitWithdrawals", "applyId"));
		apply.put("userId", userId);
		apply.put("amount", CoreApi.money(total));
		apply.put("accountBankName", c.str("accountBankName"));
		apply.put("accountNo", c.str("accountNo"));
		apply.put("accountName", c.str("accountName"));
		apply.put("accountBankAddress", c.str("accountBankAddress"));
		apply.put("applyTime", now());
		apply.put("state", "待审核");
		c.store.list("profitWithdrawals").add(apply);
		return Reply.ok();
	}

	/** A share message to each of toUserIds that is userId's member, for the goods in <a>id</a>. */
	static JSONObject shareGoods(Call c) {
		JSONObject distributor = c.member();
		if (distributor == null) {
			return Reply.fail(1, "请重新登录");
		}
		String content = c.str("content");
		Matcher link = GOODS_LINK.matcher(content);
		JSONObject goods = link.find() ? c.store.goods(link.group(1)) : null;
		if (goods == null) {
			return Reply.fail(2, "商品不存在");
		}
		int sent = 0;
		for (String id : c.ids("toUserIds")) {
			JSONObject m = c.store.find("members", "userId", id);
			if (m == null || m.getIntValue("inviteUserId") != distributor.getIntValue("userId")) {
				continue;
			}
			JSONObject message = new JSONObject(true);
			message.put("messageId", c.store.nextId("shareMessages", "messageId"));
			message.put("toUserId", m.getIntValue("userId"));
			message.put("fromUserId", distributor.getIntValue("userId"));
			message.put("fromUser", distributor.getString("nickName"));
			message.put("goodsId", goods.getString("goodsId"));
			message.put("goodsName", goods.getString("goodsName"));
			message.put("goodsPrice", goods.getString("price"));
			message.put("goodsPicUrl", goods.getString("image"));
			message.put("messageContent", content);
			message.put("messageSendTime", now());
			c.store.list("shareMessages").add(message);
			sent++;
		}
		return sent == 0 ? Reply.fail(2, "请选择您的会员") : Reply.ok();
	}

	static List<JSONObject> membersOf(Store store, int distributorId) {
		List<JSONObject> members = new ArrayList<JSONObject>();
		for (JSONObject m : records(store, "members")) {
			if (m.getIntValue("inviteUserId") == distributorId) {
				members.add(m);
			}
		}
		return members;
	}

	static List<JSONObject> profitsOf(Store store, int distributorId) {
		List<JSONObject> profits = new ArrayList<JSONObject>();
		for (JSONObject p : records(store, "profits")) {
			if (p.getIntValue("distributorId") == distributorId) {
				profits.add(p);
			}
		}
		return profits;
	}

	static BigDecimal unsettled(Store store, int distributorId) {
		BigDecimal total = BigDecimal.ZERO;
		for (JSONObject p : profitsOf(store, distributorId)) {
			if (!p.getBooleanValue("settled")) {
				total = total.add(p.getBigDecimal("profitAmount"));
			}
		}
		return total;
	}

	private static List<JSONObject> records(Store store, String name) {
		List<JSONObject> records = new ArrayList<JSONObject>();
		for (int i = 0; i < store.list(name).size(); i++) {
			records.add(store.list(name).getJSONObject(i));
		}
		return records;
	}

	/** Whether another record than self holds the value in that field. */
	private static boolean taken(Store store, String field, String value, JSONObject self) {
		for (JSONObject m : records(store, "members")) {
			if (m != self && value.equals(m.getString(field))) {
				return true;
			}
		}
		return false;
	}

	private static String text(String value) {
		return value == null ? "" : value;
	}

	private static Calendar today() {
		Calendar day = Calendar.getInstance();
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		return day;
	}

	private static Date time(String text) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text);
		} catch (ParseException | NullPointerException e) {
			return null;
		}
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
