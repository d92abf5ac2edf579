/*
 * Shows the buyer's wholesale orders from the server and filters them by order-state tab. onResume
 * calls doGetOrderList, which fetches the full list into the shared logistics field in a Server
 * task; on RespCode 0, reFreshList maps the current index to a state code through getTypeByIndex
 * and filters logistics through getOrderListByType for the adapter. Tab clicks change index and
 * the tab marker through changeIc, which re-filters the cached list without a new request. Row
 * buttons in the adapter call back here to open other screens or run operateOrder, which reloads
 * the list from the server after a successful change.
 */
package com.nordetro.client.activity.wholesale;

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
import com.nordetro.client.activity.BaseActivity;
import com.nordetro.client.adapter.WholesaleLogisticsAdapter;
import com.nordetro.client.app.NordeTroApplication;
import com.nordetro.client.bean.Order;
import com.nordetro.client.netWork.CuncResponse;
import com.nordetro.client.netWork.DeliverGoodsNotify;
import com.nordetro.client.netWork.Server;
import com.nordetro.client.netWork.WholeBuyerGetOrderList;
import com.nordetro.client.netWork.WsOperateOrder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WholesaleOrderListActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, WholesaleLogisticsAdapter.OnButtonClickListener {

	private ListView mLogisticsList;
	private WholesaleLogisticsAdapter mAdapter;
	private ImageView goback;
	private LinearLayout mWaitPay,mShipments,mRevice,mAppraise,mReimburse;
	private TextView mAllOrder;
	/**
	 * Maps each tab view id to the id of its marker image; changeIc reads it to hide every marker
	 * and show one.
	 */
	private Map<Integer, Integer> icList = new HashMap<Integer, Integer>();
	/**
	 * Current tab, one of the tab constants below; set from the "index" intent extra and changed
	 * by processClick.
	 */
	private int index = 0;
	private View empty;
	/**
	 * Tab numbers, not order states: getTypeByIndex turns them into the state codes the orders
	 * carry.
	 */
	private final int all = 0;
	private final int WaitPay = 1;
	private final int Revice = 2;
	private final int Appraise = 3;
	private final int reimburse = 4;
	private final int shipments = 5;
	/**
	 * Last full order list from the server; the all tab hands this same list object to the
	 * adapter.
	 */
	List<Order> logistics = new ArrayList<Order>();
	/**
	 * Error text from the last fetch, shown as a toast when the fetch does not return code 0.
	 */
	String orderMessage = "";
	/**
	 * Operation codes sent to WsOperateOrder: delete 1, cancel 2, sign 3.
	 */
	private int OPERATETYPE_DELETE = 1;
	private int OPERATETYPE_SIGN = 3;
	private int OPERATETYPE_CANCEL = 2;

	@Override
	protected void initView() {
		setContentView(R.layout.wholesale_activity_logistics);
		mLogisticsList = (ListView) findViewById(R.id.logistics_list);
		goback = (ImageView) findViewById(R.id.goback);
		mWaitPay = (LinearLayout) findViewById(R.id.wait_pay_view);
		mShipments = (LinearLayout) findViewById(R.id.wait_shipments_view);
		mRevice = (LinearLayout) findViewById(R.id.wait_recive_view);
		mAppraise = (LinearLayout) findViewById(R.id.wait_appraise_view);
		mReimburse = (LinearLayout) findViewById(R.id.wait_reimburse_view);
		mAllOrder = (TextView) findViewById(R.id.all_order);
		empty = findViewById(R.id.empty_layout);
		mAdapter = new WholesaleLogisticsAdapter(this);
		// The adapter's row buttons call back into delete, sign, cancel, appraise, goToPay and
		// notifySend below.
		mAdapter.setListener(this);
		mLogisticsList.setAdapter(mAdapter);
	}

	@Override
	protected void initData() {
		// A missing extra gives 0, the all tab, which has no marker, so the switch shows nothing
		// for it; orders load later in onResume.
		index = this.getIntent().getIntExtra("index", 0);
		switch (index) {
		case WaitPay:
			findViewById(R.id.wait_pay_image).setVisibility(View.VISIBLE);
			break;
		case Revice:
			findViewById(R.id.wait_recive_image).setVisibility(View.VISIBLE);
			break;
		case Appraise:
			findViewById(R.id.wait_appraise_image).setVisibility(View.VISIBLE);
			break;
		case reimburse:
			findViewById(R.id.wait_reimburse_image).setVisibility(
					View.VISIBLE);
			break;
		case shipments:
			findViewById(R.id.wait_shipments_image).setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
	}

	private void reFreshList() {
		// Example: index 2 (Revice) gives type 30, so only orders whose orderState is 30 reach the
		// adapter.
		int type = getTypeByIndex(index);
		List<Order> orderList = getOrderListByType(type);
		mAdapter.setData(orderList);
		mAdapter.notifyDataSetChanged();
		// The empty layout takes the list's place whenever the adapter has no rows.
		mLogisticsList.setEmptyView(empty);
	}

	/**
	 * 
	 * 描述： 根据index获取订单状态
	 * 
	 * @param index
	 * @return 订单状态，-1 表示全部
	 */
	private int getTypeByIndex(int index) {
		// Any index outside 0–5 keeps -1, so all orders are shown.
		int type = -1;
		switch (index) {
		case all:
			type = -1;
			break;
		case WaitPay:
			type = 10;
			break;
		case Revice:
			type = 30;
			break;
		case Appraise:
			type = 0;
			break;
		case reimburse:
			type = 40;
			break;
		case shipments:
			type = 20;
			break;

		default:
			break;
		}
		return type;
	}

	/**
	 * 
	 * 描述： 获取订单列表
	 * 
	 * @param userId
	 *            用户Id
	 */
	private void doGetOrderList(final int userId) {
		Server server = new Server(this, "努力加载中……") {
			protected Integer doInBackground(String... params) {
				// Stays -1 if the request or parsing throws, and onPostExecute then toasts
				// whatever orderMessage already holds.
				Integer result = -1;
				WholeBuyerGetOrderList getOrderList = new WholeBuyerGetOrderList();
				try {
					CuncResponse resp = getOrderList.request(userId);
					// logistics is replaced here, away from the UI code; reFreshList reads it only
					// after onPostExecute sees code 0.
					logistics = getOrderList.doGetOrderLIst(resp.RespBody);
					orderMessage = resp.errorMsg;
					result = resp.RespCode;
				} catch (Exception e) {
					Log.e("afei", "Exception-- >" + e.toString());
				}
				return result;
			}

			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				// Code 0 means success; any other code shows the server's message instead of
				// updating the list.
				if (result == 0) {
					reFreshList();
				} else {
					Toast.makeText(WholesaleOrderListActivity.this, orderMessage, Toast.LENGTH_LONG).show();
				}
			}
		};
		server.execute("");
	}

	/**
	 * 
	 * 描述： 按类型获取list
	 * 
	 * @param type
	 *            订单状态
	 * @return
	 */
	private List<Order> getOrderListByType(int type) {
		List<Order> orderList = new ArrayList<Order>();
		// -1 returns logistics itself rather than a copy.
		if (type == -1) {
			// 全部订单列表
			orderList = logistics;
		} else {
			orderList.clear();
			// Filtering keeps the server's order of orders.
			for (Order order : logistics) {
				if (order.orderState == type) {
					orderList.add(order);
				}
			}
		}
		return orderList;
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
		// Fills icList before the switch so changeIc can look up the marker for the tapped tab.
		initIcData();
		switch (view.getId()) {
		case R.id.goback:
			finish();
			break;

		case R.id.all_order:
			// The all tab hides every marker in changeIc and shows none.
			index = all;
			changeIc(R.id.all_order);
			break;

		case R.id.wait_pay_view:
			// 待付款
			index = WaitPay;
			changeIc(R.id.wait_pay_view);
			break;

		case R.id.wait_shipments_view:
			// 待发货
			index = shipments;
			changeIc(R.id.wait_shipments_view);
			break;

		case R.id.wait_recive_view:
			// 待收货
			index = Revice;
			changeIc(R.id.wait_recive_view);
			break;

		case R.id.wait_appraise_view:
			// 待评价
			index = Appraise;
			changeIc(R.id.wait_appraise_view);
			break;

		case R.id.wait_reimburse_view:
			// 待退款
			index = reimburse;
			changeIc(R.id.wait_reimburse_view);
			break;

		default:
			break;
		}
	}

	private void changeIc(int icId) {
		// Hides all five markers first so only the chosen tab's marker remains visible.
		for (int id : icList.values()) {
			findViewById(id).setVisibility(View.INVISIBLE);
		}
		if (icId != R.id.all_order) {
			// icId must be a key of icList here; all_order is the one id excluded.
			findViewById(icList.get(icId)).setVisibility(View.VISIBLE);
		}
		getOrderListByType(index);
		// Re-filters the cached logistics list; switching tabs makes no network request.
		reFreshList();
	}

	private void initIcData() {
		icList.put(R.id.wait_pay_view, R.id.wait_pay_image);
		icList.put(R.id.wait_shipments_view, R.id.wait_shipments_image);
		icList.put(R.id.wait_recive_view, R.id.wait_recive_image);
		icList.put(R.id.wait_appraise_view, R.id.wait_appraise_image);
		icList.put(R.id.wait_reimburse_view, R.id.wait_reimburse_image);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void delete(final int orderId) {
		// Only the confirm button runs the delete; cancel does nothing, and touching outside does
		// not close the dialog.
		new AlertDialog.Builder(this)
				.setMessage("是否确认删除？")
				.setPositiveButton("确定",
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								operateOrder(orderId, OPERATETYPE_DELETE);
							}
						}).setNegativeButton("取消", null).show().setCanceledOnTouchOutside(false);
	}

	@Override
	public void sign(final int orderId) {
		// Same confirmation flow as delete, sending the sign code instead.
		new AlertDialog.Builder(this)
				.setMessage("是否确认收货？")
				.setPositiveButton("确定",
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								operateOrder(orderId, OPERATETYPE_SIGN);
							}
						}).setNegativeButton("取消", null).show().setCanceledOnTouchOutside(false);
	}

	@Override
	public void cancel(final int orderId) {
		// Runs the cancel operation at once, with no confirmation dialog.
		operateOrder(orderId, OPERATETYPE_CANCEL);
	}

	@Override
	public void appraise(Order order) {
		Intent intent = new Intent(this, WholesaleOrderAppraiseActivity.class);
		// Passing Order as an extra compiles only because Order is Serializable or Parcelable.
		intent.putExtra("order", order);
		startActivity(intent);
	}

	@Override
	public void goToPay(String paySn, String totalPrice, String orderId, int useBalance) {
		Intent intent = new Intent();
		// The cashier screen receives the pay serial, total price, order id, balance flag and a
		// type of 1.
		intent.setClass(this, CashierActivity2.class);
		intent.putExtra("paySn", paySn);
		intent.putExtra("price", totalPrice);
		intent.putExtra("type", 1);
		intent.putExtra("orderId", orderId);
		intent.putExtra("useBalance", useBalance);
		startActivity(intent);
	}

	@Override
	public void notifySend(final int orderId) {
		// 提醒发货
		new Server(this, "连接服务器……") {
			protected Integer doInBackground(String... params) {
				// Codes for onPostExecute: 1 when the server returns 0, 2 for any other RespCode,
				// and 3 kept when an IOException is thrown.
				Integer result = 3;
				try {
					DeliverGoodsNotify deliverGoodsNotify = new DeliverGoodsNotify();

					CuncResponse resp = deliverGoodsNotify.request(
							NordeTroApplication.getInstance().getUserId(),
							orderId,
							"http://app.wholesale.example:9080/pifa-web/messageController/deliverGoodsNotify.do");
					if (resp.RespCode == 0) {
						result = 1;
					} else {
						result = 2;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				return result;
			}

			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				switch (result) {
				case 1:
					Toast.makeText(WholesaleOrderListActivity.this, "提醒成功",
							Toast.LENGTH_SHORT).show();
					break;
				case 2:
					Toast.makeText(WholesaleOrderListActivity.this, "提醒失败",
							Toast.LENGTH_SHORT).show();
					break;
				case 3:
					Toast.makeText(WholesaleOrderListActivity.this, "联网错误",
							Toast.LENGTH_SHORT).show();
					break;

				default:
					break;
				}
			}
		}.execute("");

	}

	private void operateOrder(final int orderId, final int operateType) {
		Server server = new Server(this, "努力加载中……") {
			protected Integer doInBackground(String... params) {
				// Stays -1 when the request throws, which shows the server-down toast below.
				Integer result = -1;
				WsOperateOrder operateOrder = new WsOperateOrder();
				try {
					CuncResponse resp = operateOrder.request(orderId, NordeTroApplication.getInstance().getUserId(), operateType);
					result = resp.RespCode;
				} catch (Exception e) {
					Log.e("afei", "Exception-- >" + e.toString());
				}
				return result;
			}

			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				if (result == 0) {
					// A successful operation reloads the whole list from the server so the changed
					// order shows its new state or disappears.
					doGetOrderList(NordeTroApplication.getInstance().getUserId());
				} else if (result == -1) {
					Toast.makeText(WholesaleOrderListActivity.this, "服务器去修炼了", Toast.LENGTH_LONG).show();
				}
			}
		};
		server.execute("");
	}

	@Override
	protected void onResume() {
		// Reloads on every resume, so changes made on the pay or appraise screens show up on
		// return.
		doGetOrderList(NordeTroApplication.getInstance().getUserId());
		super.onResume();
	}
}
