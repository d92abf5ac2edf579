/*
 * Shows one order's details. It reads an order id and a state from the launching Intent, and on
 * each resume posts an orderDetail command; for states 30 and 40 it also posts a last-logistics
 * command, each built as a one-element JSON array by the encoding helpers. A successful detail
 * reply is parsed with fastjson into the orderDetails field. That field fills the goods list and
 * header texts, and showView uses it to choose which of the eight action buttons are visible for
 * the order's state. Button clicks then read the same field to open other screens or to post
 * delete, cancel, confirm-receipt or ship-reminder commands, and a successful cancel or confirm
 * re-runs the fetch. Each of the four JSON reply handlers treats status 0 as success and status 1
 * as a lost login.
 */
package com.nordetro.client.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nordetro.client.R;
import com.nordetro.client.adapter.OrderDetailsadapter;
import com.nordetro.client.app.NordeTroApplication;
import com.nordetro.client.bean.Logistics;
import com.nordetro.client.bean.LogisticsInfo;
import com.nordetro.client.bean.NegotiationBean;
import com.nordetro.client.bean.Order;
import com.nordetro.client.bean.OrderDetails;
import com.nordetro.client.netWork.CuncResponse;
import com.nordetro.client.netWork.GetNegotiation;
import com.nordetro.client.netWork.OkHttpClientManager;
import com.nordetro.client.netWork.Server;
import com.nordetro.client.utils.LogUtils;
import com.nordetro.client.utils.Utils;
import com.nordetro.client.view.MyListView;
import com.nordetro.client.view.NoDataView;
import com.squareup.okhttp.Request;

import java.util.ArrayList;

/** 订单详情页 */
public class OrderDetailsActivity extends BaseActivity {

	private ImageView details_back;// 返回键
	private ImageView details_status;// 订单状态
	private TextView details_add;// 物流信息
	private TextView details_time;// 物流时间
	private LinearLayout ll_details_logistics;// 物流栏
	private TextView details_username;// 收货人名字
	private TextView details_phone;// 手机号码
	private TextView details_address;// 收货人地址
	private TextView details_shopname;// 商铺名字
	private MyListView details_listview;// 订单列表
	private TextView details_freight;// 运费
	private TextView details_aggregate;// 合计
	private LinearLayout details_contact;// 联系商家
	private LinearLayout details_tephone;// 电话商家
	private Button details_bt1;// 评价
	private Button details_bt2;// 物流
	private Button details_bt3;// 删除
	private Button details_bt4;// 付款
	private Button details_bt5;// 取消订单
	private Button details_bt6;// 提醒发货
	private Button details_bt7;// 确认收货
	private Button details_bt8;// 协商详情
	/**
	 * Placeholder swapped with sl_order_details: haveData shows the scroll view and resets this
	 * view, and noData does the opposite.
	 */
	private NoDataView nodata_order_details;
	private ScrollView sl_order_details;
	private TextView details_orderSn;// 订单编号
	private TextView details_createTime;// 订单创建时间
	private TextView details_payTime;// 订单支付时间
	private RelativeLayout rl_details_shopname;// 商铺标题

	/**
	 * Order id from the Intent extra "orderid", -1 when absent; it is sent as orderId in the
	 * detail and logistics requests.
	 */
	private int orderid;
	/**
	 * Last parsed detail reply; null until a status-0 reply with a body arrives, and not cleared
	 * by later failures. The click handlers and setAppraise read it.
	 */
	private OrderDetails orderDetails;
	/**
	 * Text for failure toasts. getOrderDetails and engotiation overwrite it with the server's msg,
	 * so if engotiation's request throws, its toast shows the default text or the message of an
	 * earlier reply.
	 */
	private String msg = "请求失败";
	/**
	 * Filled by engotiation's background step; its result step reads substituteState, goodsName,
	 * amount, userName or message from it.
	 */
	private NegotiationBean negotiationBean;// 协商详情
	/**
	 * State passed by the caller, -1 when absent. It only decides whether onResume also fetches
	 * logistics, and it is never updated from the detail reply.
	 */
	private int orderState;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_order_details);

		orderid = getIntent().getIntExtra("orderid", -1);
		orderState = getIntent().getIntExtra("orderState", -1);

		// findId also puts the placeholder into no-data mode with no text, so the screen starts
		// empty until a detail reply arrives.
		findId();
	}

	/**
	 * Nothing is loaded here; loading sits in onResume so it repeats each time the screen comes
	 * back to the front, e.g. after paying or rating in a screen opened from here.
	 */
	@Override
	protected void initData() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		getOrderDetails();

		// Per showView's case labels, 30 is awaiting receipt and 40 is completed. For any other
		// Intent state the logistics bar is never touched by this class.
		if (orderState == 30 || orderState == 40) {
			getlogisticsInfo();
		}
	}

	@Override
	protected void setListenr() {
		details_back.setOnClickListener(this);
		ll_details_logistics.setOnClickListener(this);
		details_contact.setOnClickListener(this);
		details_tephone.setOnClickListener(this);
		rl_details_shopname.setOnClickListener(this);
		details_bt1.setOnClickListener(this);
		details_bt2.setOnClickListener(this);
		details_bt3.setOnClickListener(this);
		details_bt4.setOnClickListener(this);
		details_bt5.setOnClickListener(this);
		details_bt6.setOnClickListener(this);
		details_bt7.setOnClickListener(this);
		details_bt8.setOnClickListener(this);
	}

	/**
	 * Routes each click by view id. Most targets read orderDetails, so they act on the last
	 * successfully loaded reply; goLogisticsDetails, goStore, goChat, callPhone and goEvaluate
	 * return early when it is null.
	 */
	@Override
	protected void processClick(View v) {
		switch (v.getId()) {
		case R.id.details_back:// 返回键
			finish();
			break;
		case R.id.ll_details_logistics:// 物流信息
			goLogisticsDetails(orderDetails);
			break;
		case R.id.rl_details_shopname:// 商铺名称,去商铺
			goStore(orderDetails);
			break;
		case R.id.details_contact:// 联系商家
			goChat(orderDetails);
			break;
		case R.id.details_tephone:// 电话商家
			callPhone(orderDetails);
			break;
		case R.id.details_bt1:// 评价
			goEvaluate();
			break;
		case R.id.details_bt2:// 物流
			goLogisticsDetails(orderDetails);
			break;
		case R.id.details_bt3:// 删除
			// Deletion asks for confirmation and then posts operate type 1; success closes this
			// screen. Tapping outside the dialog does not dismiss it.
			new AlertDialog.Builder(this).setMessage("是否删除订单？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							operateOredr(1, "删除订单");
						}
					}).setNegativeButton("取消", null).show().setCanceledOnTouchOutside(false);
			break;
		case R.id.details_bt4:// 付款
			goToPay(orderDetails);
			break;
		case R.id.details_bt5:// 取消订单
			// Cancel posts type 2 without a confirmation dialog; success reloads the details.
			operateOredr(2, "取消订单");
			break;
		case R.id.details_bt6:// 提醒发货
			notifySend();
			break;
		case R.id.details_bt7:// 确认收货
			// Confirm receipt asks first and then posts type 3; success reloads the details so the
			// buttons follow the new state.
			new AlertDialog.Builder(this).setMessage("是否确认收货？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							operateOredr(3, "确认收货");
						}
					}).setNegativeButton("取消", null).show().setCanceledOnTouchOutside(false);
			break;
		case R.id.details_bt8:// 协商详情
			// The negotiation lookup is keyed by the order's pay serial number, not by the order
			// id.
			String paySn = orderDetails.getBody().getPaySn();
			engotiation(paySn);
			break;
		default:
			break;
		}
	}

	/**
	 * Looks up negotiation details for a pay serial number through GetNegotiation and opens one of
	 * two screens. doInBackground stores the parsed bean and server message in fields and returns
	 * RespCode, or -1 if anything throws; onPostExecute treats only 0 as success.
	 */
	public void engotiation(final String paySn) {
		Server server = new Server(this, "努力加载中……") {
			@Override
			protected Integer doInBackground(String... params) {
				GetNegotiation getNegotiation = new GetNegotiation();
				Integer integer;
				try {
					// Sends the user id as a string, the pay serial number and the fixed argument
					// "2".
					CuncResponse resp = getNegotiation.request("" + NordeTroApplication.getInstance().getUserId(), paySn, "2");
					negotiationBean = getNegotiation.getNegotiationBean(resp.RespBody);
					msg = resp.errorMsg;
					integer = resp.RespCode;
				} catch (Exception e) {
					// -1 is never 0, so any exception ends in the toast showing whatever msg holds
					// at that moment.
					integer = -1;
				}
				return integer;
			}

			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				if (result == 0) {
					Intent intent = null;
					// A substituteState of "1" opens the negotiation form with goods name, amount
					// and user name; any other value opens the result screen with only the server
					// message.
					if (negotiationBean.substituteState.equals("1")) {
						intent = new Intent(getApplicationContext(), Negotiation.class);
						intent.putExtra("paySn", paySn);
						intent.putExtra("goodsName", negotiationBean.goodsName);
						intent.putExtra("amount", negotiationBean.amount);
						intent.putExtra("userName", negotiationBean.userName);
					} else {
						intent = new Intent(getApplicationContext(), NegotiationResult.class);
						intent.putExtra("message", negotiationBean.message);
					}
					startActivity(intent);
				} else {
					Toast.makeText(OrderDetailsActivity.this, msg, Toast.LENGTH_LONG).show();
				}
			}
		};
		// The empty-string argument is not read by doInBackground, which uses the captured paySn.
		server.execute("");
	}

	/**
	 * Opens the cashier with type 1 and the order's pay serial number, total price and balance-use
	 * flag. The order id is sent here as a String, while the logistics screen receives it as an
	 * int.
	 */
	public void goToPay(OrderDetails orderDetails) {
		Intent intent = new Intent();
		intent.setClass(this, CashierActivity.class);
		intent.putExtra("paySn", orderDetails.getBody().getPaySn());
		intent.putExtra("price", orderDetails.getBody().getTotalPrice());
		intent.putExtra("type", 1);
		intent.putExtra("orderId", "" + orderDetails.getBody().getOrderId());
		intent.putExtra("useBalance", orderDetails.getBody().getUseBalance());
		startActivity(intent);
	}

	/** 去物流详情 */
	private void goLogisticsDetails(OrderDetails orderDetails) {
		if (orderDetails == null) {
			return;
		}
		Intent intent = new Intent(this, LogisticsDetailsActivity.class);
		// The receiving screen must read this exact key, "oiderId".
		intent.putExtra("oiderId", orderDetails.getBody().getOrderId());
		startActivity(intent);
	}

	/** 联系商家 */
	private void goChat(OrderDetails orderDetails) {
		// Returns silently when no details are loaded or the store has no user id, so the contact
		// button then does nothing.
		if (orderDetails == null || TextUtils.isEmpty(orderDetails.getBody().getStoreUserId())) {
			return;
		}
		Intent intent = new Intent(this, ChatActivity.class);
		// Chat is addressed by the store owner's user id, with the store name passed under "name".
		intent.putExtra("friendId", orderDetails.getBody().getStoreUserId());
		intent.putExtra("name", orderDetails.getBody().getStoreName());
		startActivity(intent);
	}

	/** 电话商家 */
	private void callPhone(OrderDetails orderDetails) {
		// Both cases, details not loaded and no store phone, show the same no-phone toast.
		if (orderDetails == null || TextUtils.isEmpty(orderDetails.getBody().getStorePhone())) {
			Toast.makeText(this, "该商家暂未留下电话号码", Toast.LENGTH_SHORT).show();
			return;
		}
		// ACTION_DIAL only fills the dialer with the number and the user still places the call, so
		// no call permission is needed.
		Intent intent = new Intent(Intent.ACTION_DIAL);
		Uri data = Uri.parse("tel:" + orderDetails.getBody().getStorePhone());
		intent.setData(data);
		startActivity(intent);
	}

	/** 去商铺 */
	private void goStore(OrderDetails orderDetails) {
		if (orderDetails == null || TextUtils.isEmpty("" + orderDetails.getBody().getStoreId())) {
			return;
		}
		Intent intent = new Intent(this, StoreActivity.class);
		// The store id is passed as a string.
		intent.putExtra("storeId", "" + orderDetails.getBody().getStoreId());
		startActivity(intent);
	}

	/** 去订单评价 */
	private void goEvaluate() {
		// setAppraise returns null when nothing is loaded or the goods list is empty, and then the
		// tap is ignored.
		Order order = setAppraise();
		if (order == null) {
			return;
		}
		Intent intent = new Intent(this, OrderAppraiseActivity.class);
		Bundle mBundle = new Bundle();
		// Passed as a Serializable extra, so Order and the Logistics items in its list must stay
		// serializable.
		mBundle.putSerializable("order", order);
		intent.putExtras(mBundle);
		startActivity(intent);

	}

	/**
	 * 提醒发货
	 * 
	 */
	private void notifySend() {
		// Posts a deliverGoodsNotify command for the loaded order and the current user. The
		// base-class dialogShow and dialogDismiss bracket the request through onBefore, onAfter
		// and onError.
		String jsonstr = deliverNotifyEncoding(NordeTroApplication.getInstance().getUserId(), orderDetails.getBody().getOrderId());
		OkHttpClientManager.postSafeAsyn("http://app.shop.example:9080/shop-web/messageController/deliverGoodsNotify.do", new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				dialogDismiss();
				Toast.makeText(OrderDetailsActivity.this, "提醒失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onBefore(Request request) {
				super.onBefore(request);
				dialogShow(false);
			}

			@Override
			public void onAfter() {
				super.onAfter();
				dialogDismiss();
			}

			@Override
			public void onResponse(String response) {
				// An empty response body produces no toast at all.
				if (!TextUtils.isEmpty(response)) {
					try {
						// Replies are a JSON array whose first element holds status, msg and body.
						// Any parse or unboxing failure, such as a missing status, lands in the
						// catch and is shown as failure.
						JSONObject jsonObject = JSONArray.parseArray(response).getJSONObject(0);
						int status = jsonObject.getInteger("status");
						String msg = jsonObject.getString("msg");
						if (status == 0) {
							Toast.makeText(getApplicationContext(), "提醒成功", Toast.LENGTH_SHORT).show();
						} else if (status == 1) {
							// Status 1 means the login is gone: the stored user id is zeroed, a
							// login notification is sent and no toast is shown.
							NordeTroApplication.getInstance().setUserId(0);
							Utils.sendLoginNotify();
						} else {
							if (!TextUtils.isEmpty(msg)) {
								Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(getApplicationContext(), "提醒失败", Toast.LENGTH_SHORT).show();
							}
						}
					} catch (Exception e) {
						Toast.makeText(getApplicationContext(), "提醒失败", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}, jsonstr);
	}

	/**
	 * 操作订单（1:删除 2:取消 3:确认收货）
	 * 
	 */
	private void operateOredr(final int type, final String message) {
		// Posts an operateOrder command of the given type (1 delete, 2 cancel, 3 confirm receipt)
		// for the loaded order. The message label is joined with a success or failure suffix in
		// the toasts.
		String jsonstr = operateOrderEncoding(NordeTroApplication.getInstance().getUserId(), type, orderDetails.getBody().getOrderId());
		OkHttpClientManager.postSafeAsyn("http://app.shop.example:9080/shop-web/v1_1_3/orderController/operateOrder.do", new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				dialogDismiss();
				Toast.makeText(OrderDetailsActivity.this, message + "失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onBefore(Request request) {
				super.onBefore(request);
				dialogShow(false);
			}

			@Override
			public void onAfter() {
				super.onAfter();
				dialogDismiss();
			}

			@Override
			public void onResponse(String response) {
				if (!TextUtils.isEmpty(response)) {
					try {
						JSONObject jsonObject = JSONArray.parseArray(response).getJSONObject(0);
						int status = jsonObject.getInteger("status");
						String msg = jsonObject.getString("msg");
						if (status == 0) {
							// Delete closes the screen and still shows the success toast. Cancel
							// and confirm return before the toast and re-run onResume, which
							// refetches details and, when the Intent's state was 30 or 40,
							// logistics.
							if (type == 1) {
								finish();
							} else if (type == 2 || type == 3) {
								onResume();
								return;
							}
							Toast.makeText(getApplicationContext(), message + "成功", Toast.LENGTH_SHORT).show();
						} else if (status == 1) {
							// Lost login, handled the same way as in notifySend.
							NordeTroApplication.getInstance().setUserId(0);
							Utils.sendLoginNotify();
						} else {
							if (!TextUtils.isEmpty(msg)) {
								Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(getApplicationContext(), message + "失败", Toast.LENGTH_SHORT).show();
							}
						}
					} catch (Exception e) {
						Toast.makeText(getApplicationContext(), message + "失败", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}, jsonstr);
	}

	private void findId() {
		details_back = (ImageView) findViewById(R.id.details_back);
		details_status = (ImageView) findViewById(R.id.details_status);
		details_add = (TextView) findViewById(R.id.details_add);
		details_time = (TextView) findViewById(R.id.details_time);
		ll_details_logistics = (LinearLayout) findViewById(R.id.ll_details_logistics);
		details_username = (TextView) findViewById(R.id.details_username);
		details_phone = (TextView) findViewById(R.id.details_phone);
		details_address = (TextView) findViewById(R.id.details_address);
		rl_details_shopname = (RelativeLayout) findViewById(R.id.rl_details_shopname);
		details_shopname = (TextView) findViewById(R.id.details_shopname);
		details_listview = (MyListView) findViewById(R.id.details_listview);
		// Keeps the embedded list view from taking focus.
		details_listview.setFocusable(false);
		details_freight = (TextView) findViewById(R.id.details_freight);
		details_aggregate = (TextView) findViewById(R.id.details_aggregate);
		details_contact = (LinearLayout) findViewById(R.id.details_contact);
		details_tephone = (LinearLayout) findViewById(R.id.details_tephone);
		details_bt1 = (Button) findViewById(R.id.details_bt1);
		details_bt2 = (Button) findViewById(R.id.details_bt2);
		details_bt3 = (Button) findViewById(R.id.details_bt3);
		details_bt4 = (Button) findViewById(R.id.details_bt4);
		details_bt5 = (Button) findViewById(R.id.details_bt5);
		details_bt6 = (Button) findViewById(R.id.details_bt6);
		details_bt7 = (Button) findViewById(R.id.details_bt7);
		details_bt8 = (Button) findViewById(R.id.details_bt8);
		nodata_order_details = (NoDataView) findViewById(R.id.nodata_order_details);
		nodata_order_details.postHandle(NoDataView.nodata);
		nodata_order_details.setWords("");
		sl_order_details = (ScrollView) findViewById(R.id.sl_order_details);

		details_orderSn = (TextView) findViewById(R.id.details_orderSn);
		details_createTime = (TextView) findViewById(R.id.details_createTime);
		details_payTime = (TextView) findViewById(R.id.details_payTime);

	}

	/**
	 * 获取订单详情
	 * 
	 */
	private void getOrderDetails() {
		String jsonstr = encoding(NordeTroApplication.getInstance().getUserId(), orderid, "orderDetail");
		OkHttpClientManager.postSafeAsyn("http://app.shop.example:9080/shop-web/v1_1_3/orderController/orderDetail.do", new OkHttpClientManager.ResultCallback<String>() {

			@Override
			public void onError(Request request, Exception e) {
				dialogDismiss();
				noData();
			}

			@Override
			public void onBefore(Request request) {
				super.onBefore(request);
				dialogShow(false);
			}

			@Override
			public void onAfter() {
				super.onAfter();
				dialogDismiss();
			}

			@Override
			public void onResponse(String response) {
				if (!TextUtils.isEmpty(response)) {
					LogUtils.info(OrderDetailsActivity.class, response);
					try {
						JSONObject jsonObject = JSONArray.parseArray(response).getJSONObject(0);
						int status = jsonObject.getInteger("status");
						// Writes the shared msg field, which engotiation may show later.
						msg = jsonObject.getString("msg");
						if (status == 0 && !TextUtils.isEmpty(jsonObject.getString("body"))) {
							// The whole first element, status and msg included, is parsed into
							// OrderDetails, whose getBody carries the order fields.
							orderDetails = JSONObject.parseObject(jsonObject.toJSONString(), OrderDetails.class);
							if (orderDetails != null && orderDetails.getBody().getGoodsList() != null && orderDetails.getBody().getGoodsList().size() > 0) {
								// A new adapter is built on every successful load and replaces the
								// previous list content.
								OrderDetailsadapter adapter = new OrderDetailsadapter(OrderDetailsActivity.this, orderDetails.getBody().getGoodsList(), orderDetails.getBody().getOrderId(), 0);
								details_listview.setAdapter(adapter);

								haveData();
								// nopaymentHide reads the orderDetails field rather than an
								// argument, so showView must run only after the field is assigned,
								// as it is here.
								showView(orderDetails);
							} else {
								noData();
							}
						} else if (status == 1) {
							// Lost login: the placeholder is shown, the user id is zeroed and a
							// login notification is sent.
							noData();
							NordeTroApplication.getInstance().setUserId(0);
							Utils.sendLoginNotify();
						} else {
							noData();
							if (!TextUtils.isEmpty(msg)) {
								Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(getApplicationContext(), "获取详情失败", Toast.LENGTH_SHORT).show();
							}
						}
					} catch (Exception e) {
						noData();
					}
				} else {
					noData();
				}
			}
		}, jsonstr);
	}

	/**
	 * 查询订单最新物流信息
	 * 
	 */
	private void getlogisticsInfo() {
		String jsonstr = encoding(NordeTroApplication.getInstance().getUserId(), orderid, "doGetLastLogistics");
		OkHttpClientManager.postSafeAsyn("http://app.shop.example:9080/shop-web/v1_1_3/logisticsController/doGetLastLogistics.do", new OkHttpClientManager.ResultCallback<String>() {

			@Override
			public void onError(Request request, Exception e) {
			}

			@Override
			public void onBefore(Request request) {
				super.onBefore(request);
			}

			@Override
			public void onAfter() {
				super.onAfter();
			}

			@Override
			public void onResponse(String response) {
				if (!TextUtils.isEmpty(response)) {
					try {
						JSONObject jsonObject = JSONArray.parseArray(response).getJSONObject(0);
						int status = jsonObject.getInteger("status");
						// Status 0 with a non-empty body shows the bar with the
						// address-and-contact text and the track time; if parsing yields null the
						// bar is left unchanged.
						if (status == 0 && !TextUtils.isEmpty(jsonObject.getString("body"))) {
							LogisticsInfo logisticsinfo = JSONObject.parseObject(jsonObject.toJSONString(), LogisticsInfo.class);
							if (logisticsinfo != null) {
								ll_details_logistics.setVisibility(View.VISIBLE);
								details_add.setText(logisticsinfo.getBody().getTrackAddressAndLinkman());
								details_time.setText(logisticsinfo.getBody().getTrackTime());
							}
						} else if (status == 1) {
							ll_details_logistics.setVisibility(View.GONE);
							NordeTroApplication.getInstance().setUserId(0);
							Utils.sendLoginNotify();
						} else {
							ll_details_logistics.setVisibility(View.GONE);
						}
					} catch (Exception e) {
						ll_details_logistics.setVisibility(View.GONE);
					}
				} else {
					ll_details_logistics.setVisibility(View.GONE);
				}
			}
		}, jsonstr);
	}

	/** 显示ui */
	private void haveData() {
		nodata_order_details.postHandle(NoDataView.defult);
		sl_order_details.setVisibility(View.VISIBLE);
	}

	/** 没数据 */
	private void noData() {
		nodata_order_details.postHandle(NoDataView.nodata);
		nodata_order_details.setWords("暂无数据");
		sl_order_details.setVisibility(View.GONE);
	}

	/**
	 * Builds the envelope shared by the detail and logistics calls: an array holding one object
	 * with the command name, empty sequenceID and checkDigit, and a body of userId and orderId.
	 * For userId 7, orderId 42 and "orderDetail", body carries userId 7 and orderId 42. A
	 * JSONException from put is swallowed and whatever was built so far is still wrapped.
	 */
	private String encoding(int userId, int orderId, String type) {
		org.json.JSONObject jsonObject = new org.json.JSONObject();
		try {
			jsonObject.put("command", type);
			jsonObject.put("sequenceID", "");
			jsonObject.put("checkDigit", "");
			org.json.JSONObject bodyJsonObject = new org.json.JSONObject();
			bodyJsonObject.put("userId", userId);
			bodyJsonObject.put("orderId", orderId);
			jsonObject.put("body", bodyJsonObject);
		} catch (Exception e) {
		}
		org.json.JSONArray commandsArray = new org.json.JSONArray();
		commandsArray.put(jsonObject);
		return commandsArray.toString();
	}

	/**
	 * Same envelope with command operateOrder and operateType added to the body; the order of the
	 * puts does not fix the key order in the output.
	 */
	private String operateOrderEncoding(int userId, int operateType, int orderId) {
		org.json.JSONObject jsonObject = new org.json.JSONObject();
		try {
			jsonObject.put("command", "operateOrder");
			jsonObject.put("sequenceID", "");
			jsonObject.put("checkDigit", "");
			org.json.JSONObject bodyJsonObject = new org.json.JSONObject();
			bodyJsonObject.put("userId", userId);
			bodyJsonObject.put("operateType", operateType);
			bodyJsonObject.put("orderId", orderId);
			jsonObject.put("body", bodyJsonObject);
		} catch (Exception e) {
		}
		org.json.JSONArray commandsArray = new org.json.JSONArray();
		commandsArray.put(jsonObject);
		return commandsArray.toString();
	}

	/**
	 * Same envelope for deliverGoodsNotify, with only orderId and userId in the body.
	 */
	private String deliverNotifyEncoding(int userId, int orderId) {
		org.json.JSONObject jsonObject = new org.json.JSONObject();
		try {
			jsonObject.put("command", "deliverGoodsNotify");
			jsonObject.put("sequenceID", "");
			jsonObject.put("checkDigit", "");
			org.json.JSONObject bodyJsonObject = new org.json.JSONObject();
			bodyJsonObject.put("orderId", orderId);
			bodyJsonObject.put("userId", userId);
			jsonObject.put("body", bodyJsonObject);
		} catch (Exception e) {
		}
		org.json.JSONArray commandsArray = new org.json.JSONArray();
		commandsArray.put(jsonObject);
		return commandsArray.toString();
	}

	/** 显示ui */
	private void showView(OrderDetails orderDetails) {
		switch (orderDetails.getBody().getOrderState()) {
		case 0:// 0:已取消
			cancelHide();
			break;
		case 10:// 10:未付款
			nopaymentHide();
			break;
		case 20:// 20:待发货
			shipmentsHide();
			break;
		case 30:// 30:待收货
			receivingHide(orderDetails);
			break;
		case 40:// 40:已完成
			finishHide(orderDetails);
			break;
		default:
			break;
		}
		details_username.setText(orderDetails.getBody().getAddressName());
		details_phone.setText(orderDetails.getBody().getAddressPhone());
		details_address.setText(orderDetails.getBody().getAddressInfo());
		details_shopname.setText(orderDetails.getBody().getStoreName());
		// Fee and total are prefixed with the currency sign and shown exactly as returned, with no
		// number formatting.
		details_freight.setText("￥" + orderDetails.getBody().getShippingFee());
		details_aggregate.setText("￥" + orderDetails.getBody().getTotalPrice());
		details_orderSn.setText("订单编号:" + orderDetails.getBody().getOrderSn());
		details_createTime.setText("下单时间:" + orderDetails.getBody().getCreateTime());
		// The pay-time line is hidden when the reply carries no pay time.
		if (TextUtils.isEmpty(orderDetails.getBody().getPayTime())) {
			details_payTime.setVisibility(View.GONE);
		} else {
			details_payTime.setVisibility(View.VISIBLE);
			details_payTime.setText("支付时间:" + orderDetails.getBody().getPayTime());
		}

	}

	/** 取消状态UI */
	private void cancelHide() {
		details_status.setImageResource(R.drawable.order_details_cancel);
		details_bt1.setVisibility(View.GONE);
		details_bt2.setVisibility(View.GONE);
		details_bt3.setVisibility(View.VISIBLE);
		details_bt4.setVisibility(View.GONE);
		details_bt5.setVisibility(View.GONE);
		details_bt6.setVisibility(View.GONE);
		details_bt7.setVisibility(View.GONE);
		details_bt8.setVisibility(View.GONE);
	}

	/** 未付款状态UI */
	private void nopaymentHide() {
		details_status.setImageResource(R.drawable.order_details_nopayment);
		details_bt1.setVisibility(View.GONE);
		details_bt2.setVisibility(View.GONE);
		details_bt3.setVisibility(View.GONE);
		if (orderDetails.getBody().getIfPayment() == 1) {
			details_bt4.setVisibility(View.VISIBLE);
		} else {
			details_bt4.setVisibility(View.GONE);
		}
		if (orderDetails.getBody().getIfBuyerCancel() == 1) {
			details_bt5.setVisibility(View.VISIBLE);
		} else {
			details_bt5.setVisibility(View.GONE);
		}
		details_bt6.setVisibility(View.GONE);
		details_bt7.setVisibility(View.GONE);
		details_bt8.setVisibility(View.VISIBLE);
	}

	/** 待发货状态UI */
	private void shipmentsHide() {
		details_status.setImageResource(R.drawable.order_details_shipments);
		details_bt1.setVisibility(View.GONE);
		details_bt2.setVisibility(View.GONE);
		details_bt3.setVisibility(View.GONE);
		details_bt4.setVisibility(View.GONE);
		details_bt5.setVisibility(View.GONE);
		details_bt6.setVisibility(View.VISIBLE);
		details_bt7.setVisibility(View.GONE);
		details_bt8.setVisibility(View.GONE);
	}

	/** 待收货状态UI */
	private void receivingHide(OrderDetails orderDetails) {
		details_status.setImageResource(R.drawable.order_details_receiving);
		if (orderDetails.getBody().getIfDeliver() == 1) {
			details_bt2.setVisibility(View.VISIBLE);
		} else {
			details_bt2.setVisibility(View.GONE);
		}
		details_bt1.setVisibility(View.GONE);
		details_bt3.setVisibility(View.GONE);
		details_bt4.setVisibility(View.GONE);
		details_bt5.setVisibility(View.GONE);
		details_bt6.setVisibility(View.GONE);
		if (orderDetails.getBody().getIfReceive() == 1) {
			details_bt7.setVisibility(View.VISIBLE);
		} else {
			details_bt7.setVisibility(View.GONE);
		}
		details_bt8.setVisibility(View.GONE);
	}

	/** 已完成状态UI */
	private void finishHide(OrderDetails orderDetails) {
		details_status.setImageResource(R.drawable.order_details_finish);
		if (orderDetails.getBody().getIfEvaluation() == 1) {
			details_bt1.setVisibility(View.VISIBLE);
		} else {
			details_bt1.setVisibility(View.GONE);
		}
		if (orderDetails.getBody().getIfDeliver() == 1) {
			details_bt2.setVisibility(View.VISIBLE);
		} else {
			details_bt2.setVisibility(View.GONE);
		}
		details_bt3.setVisibility(View.VISIBLE);
		details_bt4.setVisibility(View.GONE);
		details_bt5.setVisibility(View.GONE);
		details_bt6.setVisibility(View.GONE);
		details_bt7.setVisibility(View.GONE);
		details_bt8.setVisibility(View.GONE);

	}

	/**
	 * 设置评价信息（数据回显）
	 */
	private Order setAppraise() {
		if (orderDetails == null || orderDetails.getBody().getGoodsList().size() <= 0) {
			return null;
		}
		Order order = new Order();
		ArrayList<Logistics> loglist = new ArrayList<Logistics>();
		order.orderState = orderDetails.getBody().getOrderState();
		order.totalPrice = orderDetails.getBody().getTotalPrice();
		// storeId is turned into a string for Order.
		order.storeId = orderDetails.getBody().getStoreId() + "";
		order.orderId = orderDetails.getBody().getOrderId();
		order.storeName = orderDetails.getBody().getStoreName();
		order.shippingFee = orderDetails.getBody().getShippingFee();
		order.storePicUrl = orderDetails.getBody().getStorePicUrl();

		order.paySn = orderDetails.getBody().getPaySn();
		order.useBalance = orderDetails.getBody().getUseBalance();
		// The reply's ifRefundCancel goes into the field named ifRefundCance.
		order.ifRefundCance = orderDetails.getBody().getIfRefundCancel();
		order.ifEvaluation = orderDetails.getBody().getIfEvaluation();
		order.ifDeliver = orderDetails.getBody().getIfDeliver();
		for (int i = 0; i < orderDetails.getBody().getGoodsList().size(); i++) {
			Logistics logistics = new Logistics();// 实例化物流信息bean
			logistics.goodsPicUrl = orderDetails.getBody().getGoodsList().get(i).getGoodsPicUrl();
			logistics.goodsName = orderDetails.getBody().getGoodsList().get(i).getGoodsName();
			logistics.goodsPrice = orderDetails.getBody().getGoodsList().get(i).getGoodsPrice();
			// The goods count arrives as a string and is parsed to int; a non-numeric count throws
			// NumberFormatException out of this method.
			logistics.goodsNumber = Integer.parseInt(orderDetails.getBody().getGoodsList().get(i).getGoodsNumber());
			logistics.goodsId = orderDetails.getBody().getGoodsList().get(i).getGoodsId();
			logistics.goodsType = orderDetails.getBody().getGoodsList().get(i).getGoodsType();
			logistics.ifComplain = orderDetails.getBody().getGoodsList().get(i).getIfComplain();
			logistics.ifGoodsRefundCancel = orderDetails.getBody().getGoodsList().get(i).getIfGoodsRefundCancel();
			loglist.add(logistics); // 在集合中添加对象
		}
		order.goodsList = loglist;
		return order;
	}
}
