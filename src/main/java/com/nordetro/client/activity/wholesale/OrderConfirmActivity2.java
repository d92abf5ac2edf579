/*
 * Prices a wholesale order built from the CartGoodsInfo extra and, once the user confirms, submits
 * it and moves on to CashierActivity2 for payment. orderBody turns the cart into the request body
 * that settlement and submit share. settlement runs at start and again after an address is picked,
 * and fillData redraws the address, per-store goods and totals from its reply. addressId is the
 * state all three steps share: it starts at 0 and is replaced by the address the server returns or
 * the one picked in AddressListActivity. submit refuses to run while addressId is 0 or below. Both
 * network calls run in Server background tasks and report -1 when the request throws.
 */
package com.nordetro.client.activity.wholesale;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nordetro.client.R;
import com.nordetro.client.activity.AddressListActivity;
import com.nordetro.client.activity.BaseActivity;
import com.nordetro.client.app.NordeTroApplication;
import com.nordetro.client.bean.Address;
import com.nordetro.client.bean.CartGoodsInfo;
import com.nordetro.client.netWork.Server;
import com.nordetro.client.netWork.WsPost;
import com.nordetro.client.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 批发确认订单：按店铺列出商品和运费，选择收货地址，提交后去收银台
 */
public class OrderConfirmActivity2 extends BaseActivity {
	private ImageView iv_back;
	private LinearLayout ll_address;
	private TextView tv_address_name;
	private TextView tv_address_detail;
	private LinearLayout ll_stores;
	private TextView tv_total_price;
	private Button btn_submit;

	/**
	 * Required extra; orderBody reads it on every settlement and submit call.
	 */
	private CartGoodsInfo cartGoodsInfo;
	/**
	 * Forwarded unchanged to submitOrder; it defaults to 0 when the extra is absent.
	 */
	private int ifCart;
	/** 0表示未选地址，结算时服务器给默认地址 */
	private int addressId = 0;
	/**
	 * Total from the last settlement, used only for display; the cashier gets the total that
	 * submitOrder returns instead.
	 */
	private String totalPrice;

	@Override
	protected void initView() {
		setContentView(R.layout.wholesale_activity_order_confirm);
		cartGoodsInfo = (CartGoodsInfo) getIntent().getSerializableExtra("CartGoodsInfo");
		ifCart = getIntent().getIntExtra("ifCart", 0);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		ll_address = (LinearLayout) findViewById(R.id.ll_address);
		tv_address_name = (TextView) findViewById(R.id.tv_address_name);
		tv_address_detail = (TextView) findViewById(R.id.tv_address_detail);
		ll_stores = (LinearLayout) findViewById(R.id.ll_stores);
		tv_total_price = (TextView) findViewById(R.id.tv_total_price);
		btn_submit = (Button) findViewById(R.id.btn_submit);
	}

	@Override
	protected void initData() {
		settlement();
	}

	@Override
	protected void setListenr() {
		iv_back.setOnClickListener(this);
		ll_address.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
	}

	@Override
	protected void processClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.ll_address:
			Intent addIntent = new Intent(this, AddressListActivity.class);
			addIntent.putExtra("flag", true);
			// Request code 1 is not checked on return; onActivityResult looks only at the result
			// code.
			startActivityForResult(addIntent, 1);
			break;
		case R.id.btn_submit:
			submit();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 6 with an ADDRESS extra changes the address; backing out of the list
		// leaves addressId as it was.
		if (resultCode == 6 && data != null) {
			Address address = (Address) data.getSerializableExtra("ADDRESS");
			if (address != null) {
				addressId = address.addressId;
				// Settles again so shipping fees and totals are recalculated for the newly chosen
				// address.
				settlement();
			}
		}
	}

	/**
	 * 订单参数：userId, addressId, orderList[{storeId, shippingType, goodsList[{goodsId, goodsCount}]}]
	 */
	private JSONObject orderBody() {
		// The true argument makes fastjson keep insertion order, so keys are serialised in the
		// order they are put.
		JSONObject body = new JSONObject(true);
		body.put("userId", NordeTroApplication.getInstance().getUserId());
		body.put("addressId", addressId);
		JSONArray orderList = new JSONArray();
		// One entry per store group, each listing only goodsId and goodsCount for its items; no
		// prices are sent, and the server computes every amount.
		for (CartGoodsInfo.OrderListe orderListe : cartGoodsInfo.getOrderListes()) {
			JSONObject order = new JSONObject(true);
			order.put("storeId", orderListe.getStoreId());
			order.put("shippingType", orderListe.getShippingType());
			JSONArray goodsList = new JSONArray();
			for (CartGoodsInfo.OrderListe.GoodsListe goodsListe : orderListe.getGoodsListes()) {
				JSONObject goods = new JSONObject(true);
				goods.put("goodsId", goodsListe.getGoodsId());
				goods.put("goodsCount", goodsListe.getGoodsCount());
				goodsList.add(goods);
			}
			order.put("goodsList", goodsList);
			orderList.add(order);
		}
		body.put("orderList", orderList);
		return body;
	}

	private void settlement() {
		new Server(this, "正在结算……") {
			JSONObject resp;

			@Override
			protected Integer doInBackground(String... params) {
				try {
					// resp is kept in a field of the task so onPostExecute can read its body or
					// msg on the UI thread.
					resp = WsPost.post(WsPost.CCT_PIFA + "orderController/settlement.do", "orderSettlement", orderBody());
					return resp.getIntValue("status");
				} catch (Exception e) {
					// Any exception, including a null resp, becomes -1 and shows the network error
					// toast.
					return -1;
				}
			}

			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				if (result == 0) {
					fillData(resp.getJSONObject("body"));
				} else if (result == -1) {
					Toast.makeText(OrderConfirmActivity2.this, "网络连接失败", Toast.LENGTH_SHORT).show();
				} else {
					// Any status other than 0 and -1 came from a parsed reply, so resp is set
					// here.
					Toast.makeText(OrderConfirmActivity2.this, resp.getString("msg"), Toast.LENGTH_SHORT).show();
				}
			}
		}.execute("");
	}

	private void fillData(JSONObject body) {
		JSONObject address = body.getJSONObject("address");
		if (address != null) {
			// The server's address becomes addressId, so submit can go ahead without the user
			// picking one.
			addressId = address.getIntValue("addressId");
			tv_address_name.setText(address.getString("shippingName") + "  " + address.getString("phoneNumber"));
			tv_address_detail.setText(address.getString("address") + address.getString("streetInfo"));
		} else {
			// Drops a previously set id when the reply has no address, which makes submit ask the
			// user to choose one.
			addressId = 0;
			tv_address_name.setText("请选择收货地址");
			tv_address_detail.setText("");
		}
		// Store views are rebuilt from scratch on each settlement, so settling again after an
		// address change does not stack duplicate rows.
		ll_stores.removeAllViews();
		JSONArray storeList = body.getJSONArray("storeList");
		// A missing storeList, or a missing goodsList below, yields no rows because the null check
		// is part of the loop condition.
		for (int i = 0; storeList != null && i < storeList.size(); i++) {
			JSONObject store = storeList.getJSONObject(i);
			// Inflating with the parent but attachToRoot false applies the container's layout
			// params, while addView further down does the actual attaching.
			View storeView = LayoutInflater.from(this).inflate(R.layout.wholesale_order_confirm_store, ll_stores, false);
			((TextView) storeView.findViewById(R.id.tv_store_name)).setText(store.getString("storeName"));
			((TextView) storeView.findViewById(R.id.tv_store_total)).setText("运费￥" + store.getString("shippingFee")
					+ "  小计￥" + store.getString("storeTotal"));
			LinearLayout ll_goods = (LinearLayout) storeView.findViewById(R.id.ll_goods);
			JSONArray goodsList = store.getJSONArray("goodsList");
			for (int j = 0; goodsList != null && j < goodsList.size(); j++) {
				JSONObject goods = goodsList.getJSONObject(j);
				View goodsView = LayoutInflater.from(this).inflate(R.layout.wholesale_order_goods_item, ll_goods, false);
				ImageLoader.getInstance().displayImage(goods.getString("goodsPicUrl"),
						(ImageView) goodsView.findViewById(R.id.goods_pic), Utils.getDisplayImageOptions());
				((TextView) goodsView.findViewById(R.id.goods_name)).setText(goods.getString("goodsName"));
				((TextView) goodsView.findViewById(R.id.goods_price)).setText("￥" + goods.getString("goodsPrice"));
				((TextView) goodsView.findViewById(R.id.goods_mark)).setText(goods.getString("specInfo"));
				((TextView) goodsView.findViewById(R.id.goods_count)).setText("x" + goods.getIntValue("goodsNum"));
				ll_goods.addView(goodsView);
			}
			ll_stores.addView(storeView);
		}
		// Display only; the amount sent to the cashier comes from the submitOrder reply.
		totalPrice = body.getString("totalPrice");
		tv_total_price.setText("合计：￥" + totalPrice);
	}

	private void submit() {
		// Login is checked before the address, so a logged-out user sees the login prompt first.
		if (NordeTroApplication.getInstance().getUserId() <= 0) {
			Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
			return;
		}
		if (addressId <= 0) {
			Toast.makeText(this, "请选择收货地址", Toast.LENGTH_SHORT).show();
			return;
		}
		// Each tap starts a new task.
		new Server(this, "正在提交订单……") {
			JSONObject resp;

			@Override
			protected Integer doInBackground(String... params) {
				try {
					JSONObject body = orderBody();
					// ifCart is added only to the submit body; the settlement body does not carry
					// it.
					body.put("ifCart", ifCart);
					resp = WsPost.post(WsPost.CCT_PIFA + "orderController/submitOrder.do", "submitOrder", body);
					return resp.getIntValue("status");
				} catch (Exception e) {
					return -1;
				}
			}

			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				if (result == 0) {
					JSONObject body = resp.getJSONObject("body");
					Intent intent = new Intent(OrderConfirmActivity2.this, CashierActivity2.class);
					intent.putExtra("paySn", body.getString("paySn"));
					intent.putExtra("price", body.getString("totalPrice"));
					// Type 1 is passed for order payment, while the recharge flow in this code
					// passes 2.
					intent.putExtra("type", 1);
					// orderIds is forwarded exactly as the server's string and is not split here.
					intent.putExtra("orderId", body.getString("orderIds"));
					intent.putExtra("useBalance", 0);
					startActivity(intent);
					// Finishing means going back from the cashier does not return to this
					// confirmation screen for an order that was already submitted.
					finish();
				} else if (result == -1) {
					Toast.makeText(OrderConfirmActivity2.this, "网络连接失败", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(OrderConfirmActivity2.this, resp.getString("msg"), Toast.LENGTH_SHORT).show();
				}
			}
		}.execute("");
	}
}
