/*
 * Shows the signed-in user's orders under an all-orders tab and five order-state tabs, and handles
 * the row buttons of LogisticsAdapter with server calls or other screens. onResume downloads the
 * full list into logistics through GetOrderList. reFreshList then keeps only the orders whose
 * orderState matches the selected tab index and hands them to the adapter. Tab clicks change only
 * index and the indicator images, and filter the list already loaded without sending a new
 * request. Delete, cancel and receipt confirmation all go through dodeleteOrder, which reloads the
 * whole list when it succeeds.
 */
package com.nordetro.client.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nordetro.client.R;
import com.nordetro.client.adapter.LogisticsAdapter;
import com.nordetro.client.app.NordeTroApplication;
import com.nordetro.client.bean.NegotiationBean;
import com.nordetro.client.bean.Order;
import com.nordetro.client.netWork.CuncResponse;
import com.nordetro.client.netWork.DeleteOrder;
import com.nordetro.client.netWork.DeliverGoodsNotify;
import com.nordetro.client.netWork.GetNegotiation;
import com.nordetro.client.netWork.GetOrderList;
import com.nordetro.client.netWork.Server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderListActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, LogisticsAdapter.OnButtonClickListener {
	private LinearLayout mWaitPay;
	private LinearLayout mShipments;
	private LinearLayout mRevice;
	private LinearLayout mAppraise;
	private LinearLayout mReimburse;
	private ImageView goback;
	private TextView mAllOrder;
	private ListView mLogisticsList;
	/**
	 * Maps each tab view id to its indicator image id. It stays empty until processClick calls
	 * initIcData, so changeIc must only run after that.
	 */
	private Map<Integer, Integer> icList = new HashMap<Integer, Integer>();
	private LogisticsAdapter mAdapter;
	private View empty;
	private NegotiationBean negotiationBean;
	/**
	 * Selected tab, one of the constants below. It starts from the "index" intent extra and
	 * decides which orders reFreshList keeps.
	 */
	private int index = 0;
	private final int all = 0;
	private final int WaitPay = 1; // 待付款
	private final int Revice = 2; // 待收货
	private final int Appraise = 3; // 待评价
	private final int reimburse = 4;// 退款
	private final int shipments = 5;// 待发货
	/**
	 * Full order list from the last GetOrderList response, replaced inside the background task;
	 * every tab filter reads from it.
	 */
	List<Order> logistics = new ArrayList<Order>();
	String orderMsg = "订单列表获取失败";
	/**
	 * Operation codes sent to DeleteOrder: delete 1, cancel 2, confirm receipt 3.
	 */
	private int OPERATETYPE_DELETE = 1;
	private int OPERATETYPE_SIGN = 3;
	private int OPERATETYPE_CANCEL = 2;

	@Override
	protected void initData() {
		// A missing extra gives 0, the all-orders tab, which matches no case below and so shows no
		// indicator image.
		index = getIntent().getIntExtra("index", 0);

		switch (index) {
		case Revice:
			findViewById(R.id.wait_recive_image).setVisibility(View.VISIBLE);
			break;
		case WaitPay:
			findViewById(R.id.wait_pay_image).setVisibility(View.VISIBLE);
			break;
		case shipments:
			findViewById(R.id.wait_shipments_image).setVisibility(View.VISIBLE);
			break;
		case reimburse:
			findViewById(R.id.wait_reimburse_image).setVisibility(View.VISIBLE);
			break;
		case Appraise:
			findViewById(R.id.wait_appraise_image).setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}

	}

	private void reFreshList() {
		// Example: index 2 maps to type 30, so only orders whose orderState is 30 reach the
		// adapter; index 0 maps to -1 and passes the whole list.
		int type = getTypeByIndex(index);
		final List<Order> orderList = getOrderListByType(type);
		// 添加进行Adapter处理
		mAdapter.setData(orderList);
		mAdapter.notifyDataSetChanged();
		// With no matching orders, the ListView shows the empty layout instead of blank rows.
		mLogisticsList.setEmptyView(empty);
	}

	private int getTypeByIndex(final int index) {
		// Any index outside the known constants also stays -1 and therefore shows every order.
		int type = -1;
		switch (index) {
		case all: // 所有
			type = -1;
			break;
		case WaitPay: // 等待付款
			type = 10;
			break;
		case reimburse: // 退货退款
			type = 40;
			break;

		case Appraise: // 评价
			// The evaluation tab filters on orderState 0.
			type = 0;
			break;

		case shipments: // 待发货
			type = 20;
			break;
		case Revice: // 待收货
			type = 30;
			break;
		default:
			break;
		}
		return type;
	}

	// 获取订单列表
	private void doGetOrderList(final int userId) {
		// Server shows the given loading text. doInBackground runs the request, and onPostExecute
		// handles the code it returns.
		Server server = new Server(this, "努力加载中……") {
			@Override
			protected Integer doInBackground(String... strings) {
				// Stays -1 when the request or its parsing throws, and onPostExecute treats that
				// as failure.
				Integer RespCode = -1;
				GetOrderList getOrderList = new GetOrderList();
				try {
					CuncResponse resp = getOrderList.request(userId);
					logistics = getOrderList.doGetOrderLIst(resp.RespBody);
					orderMsg = resp.errorMsg;
					RespCode = resp.RespCode;
				} catch (Exception e) {
					Log.e("devtag", "Exception-- >" + e.toString());
				}
				return RespCode;
			}

			@Override
			protected void onPostExecute(Integer RespCode) {
				super.onPostExecute(RespCode);
				// Only code 0 redraws the list; on any other code the adapter keeps its earlier
				// data.
				if (RespCode == 0) {
					// 请求成功
					reFreshList();
				} else {
					// 请求失败
					Toast.makeText(OrderListActivity.this, "订单列表获取失败",
							Toast.LENGTH_LONG).show();
				}
			}
		};
		server.execute("");
	}

	private List<Order> getOrderListByType(final int type) {
		List<Order> mOrderList;
		// For -1 this returns the shared logistics list itself rather than a copy, so the adapter
		// then holds that same list object.
		if (type == -1) { // 全部
			mOrderList = logistics;
		} else {
			mOrderList = new ArrayList<Order>();
			mOrderList.clear();
			// Keeps orders whose orderState equals type exactly, in their original order.
			for (Order order : logistics) { // 遍历所有的订单
				if (order.orderState == type) {
					mOrderList.add(order);
				}
			}
		}
		return mOrderList;
	}

	@Override
	protected void setListenr() {
		mShipments.setOnClickListener(this);
		mRevice.setOnClickListener(this);
		mAppraise.setOnClickListener(this);
		mReimburse.setOnClickListener(this);
		goback.setOnClickListener(this);
		mWaitPay.setOnClickListener(this);
		mAllOrder.setOnClickListener(this);
	}

	@Override
	protected void processClick(View view) {
		// Refills the tab-to-indicator map before changeIc reads it. put overwrites existing keys,
		// so calling this on every click adds no duplicates.
		initIcData();
		switch (view.getId()) {
		// The back button closes the screen without changing tab state.
		case R.id.goback:
			finish();
			break;
		case R.id.all_order:
			index = all;
			changeIc(R.id.all_order);
			break;
		case R.id.wait_pay_view:
			index = WaitPay;
			changeIc(R.id.wait_pay_view);
			break;
		case R.id.wait_shipments_view:
			index = shipments;
			changeIc(R.id.wait_shipments_view);
			break;
		case R.id.wait_recive_view:
			index = Revice;
			changeIc(R.id.wait_recive_view);
			break;
		case R.id.wait_appraise_view:
			index = Appraise;
			changeIc(R.id.wait_appraise_view);
			break;
		case R.id.wait_reimburse_view:
			index = reimburse;
			changeIc(R.id.wait_reimburse_view);
			break;
		}
	}

	private void changeIc(final int icId) {
		// Hides every tab's indicator first, so only the newly chosen one ends up visible.
		for (final int id : icList.values()) {
			findViewById(id).setVisibility(View.INVISIBLE);
		}
		// The all-orders tab has no entry in icList; looking it up would give null, and unboxing
		// that for findViewById would throw.
		if (icId != R.id.all_order) {
			findViewById(icList.get(icId)).setVisibility(View.VISIBLE);
		}
		getOrderListByType(index);
		// Filters the orders already loaded for the new index; no request is sent.
		reFreshList();
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_logistics);
		mLogisticsList = (ListView) findViewById(R.id.logistics_list);
		goback = (ImageView) findViewById(R.id.goback);
		mWaitPay = (LinearLayout) findViewById(R.id.wait_pay_view);
		mShipments = (LinearLayout) findViewById(R.id.wait_shipments_view);
		mRevice = (LinearLayout) findViewById(R.id.wait_recive_view);
		mAppraise = (LinearLayout) findViewById(R.id.wait_appraise_view);
		mReimburse = (LinearLayout) findViewById(R.id.wait_reimburse_view);
		mAllOrder = (TextView) findViewById(R.id.all_order);
		empty=findViewById(R.id.empty_layout);
		mAdapter = new LogisticsAdapter(this);
		// The adapter's row buttons call back into the delete, sign, cancel, appraise, goToPay,
		// notifySend and engotiation methods below.
		mAdapter.setListener(this);
		mLogisticsList.setAdapter(mAdapter);
	}

	private void initIcData() {
		icList.put(R.id.wait_pay_view, R.id.wait_pay_image);
		icList.put(R.id.wait_shipments_view, R.id.wait_shipments_image);
		icList.put(R.id.wait_recive_view, R.id.wait_recive_image);
		icList.put(R.id.wait_appraise_view, R.id.wait_appraise_image);
		icList.put(R.id.wait_reimburse_view, R.id.wait_reimburse_image);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void delete(final int orderId) {
		// The order is deleted only after the user confirms. The negative button just closes the
		// dialog, and touches outside it do not dismiss it.
		new AlertDialog.Builder(this).setTitle("确认删除订单？")
				.setMessage("删除之后可以从电脑端订单回收站恢复")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dodeleteOrder(orderId, OPERATETYPE_DELETE);
					}
				}).setNegativeButton("取消", null).show()
				.setCanceledOnTouchOutside(false);
	}

	@Override
	public void sign(final int orderId) {
		new AlertDialog.Builder(this).setMessage("是否确认收货？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Receipt confirmation uses the same request path as deletion, with
						// operation code 3.
						dodeleteOrder(orderId, OPERATETYPE_SIGN);
					}
				}).setNegativeButton("取消", null).show()
				.setCanceledOnTouchOutside(false);

	}

	@Override
	public void cancel(final int orderId) {
		new AlertDialog.Builder(this).setMessage("是否取消订单？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dodeleteOrder(orderId, OPERATETYPE_CANCEL);
					}
				}).setNegativeButton("取消", null).show()
				.setCanceledOnTouchOutside(false);
	}

	@Override
	public void appraise(Order order) {
		Intent intent = new Intent(OrderListActivity.this,
				OrderAppraiseActivity.class);
		// putExtra accepts the Order only because Order is Serializable or Parcelable.
		intent.putExtra("order", order);
		startActivity(intent);
	}

	@Override
	public void goToPay(String paySn, String totalPrice, String orderId,
			int useBalance) {
		Intent intent = new Intent();
		intent.setClass(OrderListActivity.this, CashierActivity.class);
		intent.putExtra("paySn", paySn);
		intent.putExtra("price", totalPrice);
		// Type 1 is sent for a payment started from this list; PayAgentDetail sends 3 to the same
		// screen.
		intent.putExtra("type", 1);
		intent.putExtra("orderId", orderId);
		intent.putExtra("useBalance", useBalance);
		startActivity(intent);
	}

	@Override
	public void notifySend(final int orderId) {
		new Server(this, "连接服务器……") {

			@Override
			protected Integer doInBackground(String... urls) {
				// Status codes: 1 means the server answered 0, 2 means it answered another code,
				// and 3 means an IOException was raised.
				int status;
				try {
					// 请求服务器
					DeliverGoodsNotify deliverGoodsNotify = new DeliverGoodsNotify();
					CuncResponse response = deliverGoodsNotify
							.request(
									NordeTroApplication.getInstance().getUserId(),
									orderId,
									"http://app.shop.example:9080/cct-shop-web/messageController/deliverGoodsNotify.do");
					if (response.RespCode == 0) {
						status = 1;
					} else {
						status = 2;
					}

				} catch (IOException e) {
					e.printStackTrace();
					status = 3;
				}
				return status;
			}

			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				switch (result) {
				case 1:
					Toast.makeText(OrderListActivity.this, "提醒成功",
							Toast.LENGTH_SHORT).show();
					break;
				case 2:
					Toast.makeText(OrderListActivity.this, "提醒失败",
							Toast.LENGTH_SHORT).show();
					break;
				case 3:
					Toast.makeText(OrderListActivity.this, "联网错误",
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		}.execute("");
	}

	/**
	 * Error text shared by engotiation and dodeleteOrder. If a request throws before setting it,
	 * it keeps the default or the last server message.
	 */
	private String msg = "请求失败！";

	@Override
	public void engotiation(final String paySn) {
		Server server = new Server(this, "努力加载中……") {
			@Override
			protected Integer doInBackground(String... strings) {
				Integer RespCode = -1;
				GetNegotiation getNegotiation = new GetNegotiation();
				try {
					CuncResponse resp = getNegotiation
							.request(
									"" + NordeTroApplication.getInstance().getUserId(),
									paySn, "2");
					negotiationBean = getNegotiation.getNegotiationBean(resp.RespBody);
					msg = resp.errorMsg;
					RespCode = resp.RespCode;
				} catch (Exception e) {
					// Returns -1, so the toast shows msg as it stood before this request.
					return RespCode;
				}
				return RespCode;
			}

			@Override
			protected void onPostExecute(Integer RespCode) {
				super.onPostExecute(RespCode);
				if (RespCode == 0) {
					Intent intent;
					// substituteState "1" opens the Negotiation form with goods, amount and user
					// name. Any other value opens NegotiationResult with the server's message.
					if (negotiationBean.substituteState.equals("1")) {
						// 申请协商
						intent = new Intent(getApplicationContext(),
								Negotiation.class);
						intent.putExtra("paySn", paySn);
						intent.putExtra("goodsName", negotiationBean.goodsName);
						intent.putExtra("amount", negotiationBean.amount);
						intent.putExtra("userName", negotiationBean.userName);
					} else {
						// 否则就提示协商结果
						intent = new Intent(getApplicationContext(),
								NegotiationResult.class);
						intent.putExtra("message", negotiationBean.message);
					}
					startActivity(intent);
				} else {
					// 请求失败
					Toast.makeText(OrderListActivity.this, msg,
							Toast.LENGTH_LONG).show();
				}
			}
		};
		server.execute("");
	}

	private void dodeleteOrder(final int orderId, final int operateType) {
		Server server = new Server(this, "努力加载中……") {
			@Override
			protected Integer doInBackground(String... strings) {
				Integer RespCode = -1;
				DeleteOrder deleteOrder = new DeleteOrder();
				try {
					CuncResponse resp = deleteOrder
							.request(orderId, NordeTroApplication.getInstance().getUserId(),
									operateType);
					msg = resp.errorMsg;
					RespCode = resp.RespCode;
				} catch (Exception e) {
					Log.e("devtag", "Exception-- >" + e.toString());
				}
				return RespCode;
			}

			@Override
			protected void onPostExecute(Integer RespCode) {
				super.onPostExecute(RespCode);
				if (RespCode == 0) {
					// 请求成功
					doGetOrderList(NordeTroApplication.getInstance().getUserId());
				} else {
					// 请求失败
					Toast.makeText(OrderListActivity.this, msg,
							Toast.LENGTH_LONG).show();
				}
			}
		};
		server.execute("");
	}

	@Override
	protected void onResume() {
		// Reloading on every resume covers the first start as well as returns from the payment and
		// evaluation screens.
		doGetOrderList(NordeTroApplication.getInstance().getUserId());
		super.onResume();
	}

}
