/*
 * Shopping-cart screen: loads the logged-in user's cart, shows it through ShopCartView, and lets
 * the user select, delete or check out goods. Loading starts from lazyLoad when the fragment
 * becomes visible after its view is built. It runs again from onResume while a user is logged in.
 * getCartList posts a JSON request, and its callback switches between the cart layout and the
 * NoDataView states. The header button toggles edit mode, which turns the commit button from
 * checkout into delete. Checkout groups the selected goods by store in cart order and hands them
 * to OrderConfirmActivity.
 */
package com.nordetro.client.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nordetro.client.R;
import com.nordetro.client.activity.LoginActivity;
import com.nordetro.client.activity.OrderConfirmActivity;
import com.nordetro.client.app.NordeTroApplication;
import com.nordetro.client.bean.CartGoodsInfo;
import com.nordetro.client.bean.CartList;
import com.nordetro.client.netWork.OkHttpClientManager;
import com.nordetro.client.utils.LogUtils;
import com.nordetro.client.utils.NetWorkUtils;
import com.nordetro.client.utils.Utils;
import com.nordetro.client.view.NoDataView;
import com.nordetro.client.view.ShopCartView;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class CartFragment extends BaseFragment implements View.OnClickListener {

	private TextView tv_right;
	private CheckBox shopcar_checkall;
	private TextView shopcar_all_price;
	public Button shopcar_commit_bt;
	/**
	 * Static, so edit mode is shared by all instances of this fragment; onClick toggles it and
	 * resetView clears it.
	 */
	public static boolean isEdit = false;
	public LinearLayout layout_shopcart;
	public NoDataView layout_nodata_shop;
	public ShopCartView shopcartView;
	private LinearLayout calculate_price_layout;
	private LinearLayout ll_content;
	private LinearLayout shopcar_footer;
	/**
	 * Set once the view is inflated. Until then lazyLoad does nothing, because its view fields
	 * would still be null.
	 */
	private boolean isPrepared;
	/**
	 * Last cart parsed from a status 0 reply. setout reads its store order, so checkout depends on
	 * one successful load.
	 */
	private CartList cartList;
	private LinearLayout check_layout;

	public CartFragment() {
	}

	@Override
	public void onResume() {
		super.onResume();
		LogUtils.info(CartFragment.class, "====>>onResume");
		// Reloads whenever the screen resumes with a user id above 0, for example after
		// LoginActivity finishes. isVisible keeps an off-screen page from fetching.
		if (NordeTroApplication.getInstance().getUserId() > 0 && isVisible) {
			LogUtils.info(CartFragment.class, "登陆后重新获取数据");
			layout_shopcart.setVisibility(View.VISIBLE);
			layout_nodata_shop.postHandle(NoDataView.defult);
			getCartList(NordeTroApplication.getInstance().getUserId());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtils.info(CartFragment.class, "====>>onCreateView");
		View view = inflater.inflate(R.layout.fragment_shop_cart, container, false);
		initView(view);
		isPrepared = true;
		return view;
	}

	@Override
	protected void lazyLoad() {
		// Both flags are needed: visibility can be reported before onCreateView, and the view can
		// exist while the page is hidden.
		if (isPrepared && isVisible) {
			// 加载数据
			if (NordeTroApplication.getInstance().getUserId() <= 0) {
				// 如果是未登陆状态下不会主动去登陆
				layout_shopcart.setVisibility(View.GONE);
				layout_nodata_shop.postHandle(NoDataView.nologin);
				// The listener sits on the no-data view and opens LoginActivity only for a click
				// whose view id is bt_login.
				layout_nodata_shop.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (R.id.bt_login == v.getId()) {
							startActivity(new Intent(getActivity(), LoginActivity.class));
						}
					}
				});
			} else {
				getCartList(NordeTroApplication.getInstance().getUserId());
			}
		}
	}

	private void initView(View view) {

		this.layout_shopcart = (LinearLayout) view.findViewById(R.id.layout_shopcart);
		this.layout_nodata_shop = (NoDataView) view.findViewById(R.id.layout_nodata_shop);// 先出现，将来有条件在显示。
		layout_nodata_shop.postHandle(NoDataView.defult);
		this.shopcar_footer = (LinearLayout) view.findViewById(R.id.shopcar_footer);

		// The footer stays hidden until getCartList receives a non-empty cart.
		shopcar_footer.setVisibility(View.GONE);
		this.tv_right = (TextView) view.findViewById(R.id.tv_right);
		tv_right.setOnClickListener(this);
		check_layout = (LinearLayout) view.findViewById(R.id.check_layout);
		check_layout.setSelected(false);
		check_layout.setOnClickListener(this);
		this.shopcar_checkall = (CheckBox) view.findViewById(R.id.shopcar_checkall);
		this.calculate_price_layout = (LinearLayout) view.findViewById(R.id.calculate_price_layout);
		this.shopcar_all_price = (TextView) view.findViewById(R.id.shopcar_all_price);
		this.shopcar_commit_bt = (Button) view.findViewById(R.id.shopcar_commit_bt);
		this.shopcar_commit_bt.setOnClickListener(this);
		this.ll_content = (LinearLayout) view.findViewById(R.id.ll_content);
		// Built only after every view above has been looked up, because it receives them all
		// together with this fragment.
		shopcartView = new ShopCartView(getActivity(), layout_shopcart, ll_content, layout_nodata_shop, shopcar_all_price, shopcar_commit_bt, check_layout, shopcar_checkall, this);

		// Must run last: resetView writes to the check layout, checkbox and commit button found
		// above.
		initData();
	}

	private void initData() {
		resetView();
	}

	private void getCartList(final int userId) {
		// The body comes from encoding. The callbacks show the loading dialog before the call and
		// dismiss it afterwards or on error.
		String jsonstr = encoding(userId);
		OkHttpClientManager.postSafeAsyn("http://app.shop.example:9080/cct-shop-web/cartController/getCartList.do", new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				CartFragment.this.dialogDismiss();
				Toast.makeText(getActivity(), "获取购物车失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onBefore(Request request) {
				super.onBefore(request);
				// false keeps the dialog from closing on an outside touch while the cart loads.
				CartFragment.this.dialogShow(false);

			}
			@Override
			public void onAfter() {
				super.onAfter();
				CartFragment.this.dialogDismiss();
			}
			@Override
			public void onResponse(String response) {
				try {
					// An empty reply or an empty array leaves the screen as it was.
					if (!TextUtils.isEmpty(response)) {

						JSONArray ja = JSONArray.parseArray(response);
						if (ja != null && ja.size() > 0) {
							JSONObject jo = ja.getJSONObject(0);
							// getInteger gives a boxed value, so a missing status throws on
							// unboxing and ends in the catch below.
							int status = jo.getInteger("status");
							// Status 0 with a body is a cart. If its list is empty, the noshopcart
							// state is shown instead of the cart.
							if (status == 0 && !TextUtils.isEmpty(jo.getString("body"))) {
								cartList = JSONObject.parseObject(jo.toJSONString(), CartList.class);
								if (cartList.getBody().getCartList().size() <= 0) {
									layout_shopcart.setVisibility(View.GONE);
									layout_nodata_shop.postHandle(NoDataView.noshopcart);
								} else {
									shopcar_footer.setVisibility(View.VISIBLE);
									layout_shopcart.setVisibility(View.VISIBLE);
									layout_nodata_shop.postHandle(NoDataView.defult);
									shopcartView.setData(cartList);
								}
							} else if (status == 1) {
								// Status 1 resets the stored user id to 0, which makes onResume
								// and lazyLoad treat the user as logged out, then sends the login
								// notification.
								NordeTroApplication.getInstance().setUserId(0);
								Utils.sendLoginNotify();
							} else {
								Toast.makeText(CartFragment.this.getActivity(), "获取购物车失败", Toast.LENGTH_SHORT).show();
							}
						}
					}
				} catch (Exception e) {
					// Any parse or view error ends in the empty-cart state instead of a toast.
					layout_shopcart.setVisibility(View.GONE);
					layout_nodata_shop.postHandle(NoDataView.noshopcart);
				}
			}
		}, jsonstr);
	}

	/**
	 * 封装get方法参数
	 * 
	 * @param userId
	 * @return
	 */
	private String encoding(int userId) {
		// Example for userId 7: a one-element array whose object has command getCartList, blank
		// sequenceID and checkDigit, and body {"userId":7}. A JSONException keeps whatever keys
		// were already put.
		org.json.JSONObject jo = new org.json.JSONObject();
		try {
			jo.put("command", "getCartList");
			jo.put("sequenceID", "");
			jo.put("checkDigit", "");

			// {"userId":35} json方式传递数据
			org.json.JSONObject bodyjo = new org.json.JSONObject();
			bodyjo.put("userId", userId);
			jo.put("body", bodyjo);
		} catch (JSONException e) {
		}
		org.json.JSONArray ja = new org.json.JSONArray();
		ja.put(jo);
		return ja.toString();
	}

	/**
	 * 监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_right:
			if (isEdit) {// 完成  ->编辑
				tv_right.setText("编辑");
				shopcar_commit_bt.setText("结算");
				isEdit = false;
				calculate_price_layout.setVisibility(View.VISIBLE);
			} else {// 编辑->完成
				tv_right.setText("完成");
				shopcar_commit_bt.setText("删除");
				isEdit = true;
				// INVISIBLE keeps the price area's space in the footer while it is hidden during
				// editing.
				calculate_price_layout.setVisibility(View.INVISIBLE);
			}
			if (shopcartView != null) {
				// 编辑切换。
				shopcartView.edit();
				shopcartView.setCommitBtnStatus();
			}
			// Each switch of mode unchecks the select-all box.
			shopcar_checkall.setChecked(false);
			break;
		case R.id.check_layout:
			//全选
			if (v.isSelected()) {
				// check_layout's selected state decides select-all; the checkbox only mirrors it.
				check_layout.setSelected(false);
				shopcartView.check(false);
				shopcar_checkall.setChecked(false);

			} else {
				check_layout.setSelected(true);
				shopcartView.check(true);
				shopcar_checkall.setChecked(true);

			}
			break;
		case R.id.shopcar_commit_bt:
			// The button's label picks the action, as set by the edit toggle and resetView: text
			// containing 结算 checks out, and text equal to 删除 deletes.
			if (shopcar_commit_bt.getText().toString().contains("结算")) {// 点击结算,
				// checkShopCar must pass first. An empty selection then stops with a toast before
				// any order is built.
				if (shopcartView.checkShopCar()) {
					List<CartList.BodyEntity.CartListEntity.GoodsListEntity> goodlist = shopcartView.getGoodlist();
					if (goodlist == null || goodlist.size() == 0) {
						Toast.makeText(getActivity(), "请选择商品!", Toast.LENGTH_SHORT).show();
						return;
					}
					CartGoodsInfo info = setout(goodlist);
					orderMake(info);;
				}
			} else if (shopcar_commit_bt.getText().toString().equals("删除")) {
				// 执行删除
				if (shopcartView != null) {
					// Deletion is done by ShopCartView with the current user id.
					shopcartView.deleteShopCart(NordeTroApplication.getInstance().getUserId());
				}
				
			}
			break;
		}
	}

	/**
	 * 将所有数据进入一个bean中
	 * 
	 * @param goodlist
	 * @return
	 */
	private CartGoodsInfo setout(List<CartList.BodyEntity.CartListEntity.GoodsListEntity> goodlist) {
		CartGoodsInfo reqGoodsInfo = new CartGoodsInfo();
		ArrayList<CartGoodsInfo.OrderListe> orderListes = new ArrayList<>();
		// Orders follow the store order of the loaded cart, not the order of selection.
		int size = cartList.getBody().getCartList().size();
		for (int i = 0; i < size; i++) {
			ArrayList<CartGoodsInfo.OrderListe.GoodsListe> goodsListes = new ArrayList<>();
			CartGoodsInfo.OrderListe orderListe = new CartGoodsInfo.OrderListe();// 每个订单的店铺，及物流信息
			for (CartList.BodyEntity.CartListEntity.GoodsListEntity good : goodlist) {
				// Example: with stores 3 then 5 in the cart and selected goods g1 (store 5), g2
				// (store 3) and g3 (store 5), the result is two orders: store 3 with g2, and store
				// 5 with g1 and g3. A good whose store is not in the cart is dropped.
				if (good.getStoreId() == cartList.getBody().getCartList().get(i).getStoreId()) {
					CartGoodsInfo.OrderListe.GoodsListe goodsListe = new CartGoodsInfo.OrderListe.GoodsListe();// 每个商品
					orderListe.setStoreId(good.getStoreId());
					// Shipping type is sent blank; the count comes from the cart's goodsNum.
					orderListe.setShippingType("");
					goodsListe.setGoodsId(good.getGoodsId());
					goodsListe.setGoodsCount(good.getGoodsNum());
					goodsListes.add(goodsListe);
					orderListe.setGoodsListes(goodsListes);
				}

			}
			// A store with no selected goods never gets a goods list, so it is left out.
			if (orderListe.getGoodsListes() != null && orderListe.getGoodsListes().size() > 0 && orderListe != null) {
				orderListes.add(orderListe);
			}

		}
		reqGoodsInfo.setOrderListes(orderListes);
		return reqGoodsInfo;
	}

	/**
	 * 确认订单 1.判断网络状态 2.设置购物车标记
	 * 
	 * @param info 商品信息
	 */
	private void orderMake(CartGoodsInfo info) {
		// 1、判断网络状态
		if (!NetWorkUtils.isNetworkAvailable(getActivity())) {
			Toast.makeText(getActivity(), "亲,您的手机网络不太顺畅哦~", Toast.LENGTH_SHORT).show();
			return;
		}
		// Checks again for a user id of at least 1, since a later cart reply with status 1 can
		// reset it to 0.
		if (1 > NordeTroApplication.getInstance().getUserId()) {
			Toast.makeText(getActivity(), "请先登陆", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(getActivity(), OrderConfirmActivity.class);
		Bundle mBundle = new Bundle();
		// The grouped goods travel as a Serializable under the key CartGoodsInfo, with ifCart set
		// to 1 alongside.
		mBundle.putSerializable("CartGoodsInfo", info);
		intent.putExtras(mBundle);
		intent.putExtra("ifCart", 1);
		startActivity(intent);
	}

	/**
	 * 还原购物车状态
	 */
	private void resetView() {
		// Because isEdit is static, this also ends edit mode for any other instance; the commit
		// button starts gray and not clickable.
		isEdit = false;
		check_layout.setSelected(false);
		shopcar_checkall.setChecked(false);
		this.shopcar_commit_bt.setBackgroundResource(R.color.app_text_gray);
		this.shopcar_commit_bt.setText("结算");
		this.shopcar_commit_bt.setClickable(false);// 不可点击
	}
}
