/*
 * Fills ll_content from a CartList and keeps the checkboxes, total and commit button in step.
 * setData inflates one row per store with a row per goods item, and records the checkboxes in
 * storeBoxes and goodsBoxes. These lists mirror the cart's store and goods indices, so box (i,j)
 * maps back to a goods item. Every user change to a checkbox ends in refresh, which recomputes the
 * select-all state, the total and the button. The updating flag stops listeners reacting to
 * changes made by code. deleteShopCart sends the deletion in the background and rebuilds the rows
 * from the trimmed cart.
 */
package com.nordetro.client.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nordetro.client.R;
import com.nordetro.client.activity.GoodsDetailActivity;
import com.nordetro.client.bean.CartList;
import com.nordetro.client.fragment.CartFragment;
import com.nordetro.client.netWork.CuncResponse;
import com.nordetro.client.netWork.DelCartList;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 购物车列表：按店铺分组显示商品，勾选商品/店铺/全选，合计勾选商品的金额；编辑状态下删除勾选的商品
 */
public class ShopCartView {
	private Activity mActivity;
	private LinearLayout layout_shopcart;
	private LinearLayout ll_content;
	private NoDataView layout_nodata_shop;
	private TextView shopcar_all_price;
	private Button shopcar_commit_bt;
	private LinearLayout check_layout;
	private CheckBox shopcar_checkall;
	private CartFragment cartFragment;
	private CartList cartList;
	/** 每个店铺的勾选框，与 cartList 的店铺一一对应 */
	private List<CheckBox> storeBoxes = new ArrayList<CheckBox>();
	/** 每个店铺下商品的勾选框 */
	private List<List<CheckBox>> goodsBoxes = new ArrayList<List<CheckBox>>();
	/** 代码改变勾选状态时不再联动 */
	private boolean updating = false;
	/**
	 * Shows a placeholder while loading or for an empty url, and caches in memory and on disk.
	 * RGB_565 uses half the memory per pixel of ARGB_8888.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.mipmap.home_goods_loading_bg)
			.showImageForEmptyUri(R.mipmap.home_goods_loading_bg)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();

	public ShopCartView(Activity activity, LinearLayout layout_shopcart, LinearLayout ll_content, NoDataView layout_nodata_shop,
			TextView shopcar_all_price, Button shopcar_commit_bt, LinearLayout check_layout, CheckBox shopcar_checkall,
			CartFragment cartFragment) {
		this.mActivity = activity;
		this.layout_shopcart = layout_shopcart;
		this.ll_content = ll_content;
		this.layout_nodata_shop = layout_nodata_shop;
		this.shopcar_all_price = shopcar_all_price;
		this.shopcar_commit_bt = shopcar_commit_bt;
		this.check_layout = check_layout;
		this.shopcar_checkall = shopcar_checkall;
		this.cartFragment = cartFragment;
	}

	/**
	 * 显示购物车，勾选全部清空
	 */
	public void setData(CartList cartList) {
		// Old rows and box lists are cleared first so indices restart at 0; the new checkboxes
		// start unchecked, so any previous selection is lost.
		this.cartList = cartList;
		ll_content.removeAllViews();
		storeBoxes.clear();
		goodsBoxes.clear();
		for (final CartList.BodyEntity.CartListEntity store : cartList.getBody().getCartList()) {
			View storeView = View.inflate(mActivity, R.layout.shopcart_store_item, null);
			final CheckBox cbStore = (CheckBox) storeView.findViewById(R.id.cb_store);
			((TextView) storeView.findViewById(R.id.tv_store_name)).setText(store.getStoreName());
			LinearLayout llGoods = (LinearLayout) storeView.findViewById(R.id.ll_store_goods);
			// This store's goods boxes, captured by both the goods listeners and the store
			// listener.
			final List<CheckBox> boxes = new ArrayList<CheckBox>();
			for (final CartList.BodyEntity.CartListEntity.GoodsListEntity goods : store.getGoodsList()) {
				View goodsView = View.inflate(mActivity, R.layout.shopcart_goods_item, null);
				CheckBox cbGoods = (CheckBox) goodsView.findViewById(R.id.cb_goods);
				ImageLoader.getInstance().displayImage(goods.getGoodsImage(), (ImageView) goodsView.findViewById(R.id.iv_goods_image), options);
				((TextView) goodsView.findViewById(R.id.tv_goods_name)).setText(goods.getGoodsName());
				((TextView) goodsView.findViewById(R.id.tv_goods_price)).setText("￥" + money(new BigDecimal(String.valueOf(goods.getGoodsPrice()))));
				((TextView) goodsView.findViewById(R.id.tv_goods_num)).setText("x" + goods.getGoodsNum());
				cbGoods.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// Ignored while the store box or check() is setting boxes.
						if (updating) {
							return;
						}
						// The store box is checked only when every goods box in the store is; for
						// example, 2 of 3 checked leaves it unchecked.
						boolean all = true;
						for (CheckBox box : boxes) {
							all = all && box.isChecked();
						}
						// Guarded so the store listener does not push this state back down onto
						// the goods boxes.
						updating = true;
						cbStore.setChecked(all);
						updating = false;
						refresh();
					}
				});
				goodsView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mActivity, GoodsDetailActivity.class);
						intent.putExtra("goodsId", goods.getGoodsId() + "");
						mActivity.startActivity(intent);
					}
				});
				boxes.add(cbGoods);
				llGoods.addView(goodsView);
			}
			cbStore.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (updating) {
						return;
					}
					// The store box sets every goods box in the store to its own state. The guard
					// stops each goods listener from recomputing, and refresh then runs once.
					updating = true;
					for (CheckBox box : boxes) {
						box.setChecked(isChecked);
					}
					updating = false;
					refresh();
				}
			});
			storeBoxes.add(cbStore);
			goodsBoxes.add(boxes);
			ll_content.addView(storeView);
		}
		// Sets the initial total, select-all state and button for the fresh, unchecked rows.
		refresh();
	}

	/**
	 * 编辑/完成切换后清空勾选
	 */
	public void edit() {
		check(false);
	}

	/**
	 * 全选或全不选
	 */
	public void check(boolean checked) {
		// Sets every store and goods box without triggering their listeners, then refreshes once.
		updating = true;
		for (CheckBox box : storeBoxes) {
			box.setChecked(checked);
		}
		for (List<CheckBox> boxes : goodsBoxes) {
			for (CheckBox box : boxes) {
				box.setChecked(checked);
			}
		}
		updating = false;
		refresh();
	}

	/**
	 * 有勾选的商品时按钮可点，结算时显示勾选件数
	 */
	public void setCommitBtnStatus() {
		// The number of checked goods enables or disables the button and supplies the count in its
		// label.
		int count = getGoodlist().size();
		if (count > 0) {
			shopcar_commit_bt.setBackgroundResource(R.color.mainColor);
			shopcar_commit_bt.setClickable(true);
		} else {
			shopcar_commit_bt.setBackgroundResource(R.color.app_text_gray);
			shopcar_commit_bt.setClickable(false);
		}
		// Edit mode shows the delete label. Otherwise the button shows the checkout label with the
		// count, for example 3 checked gives 结算(3).
		if (CartFragment.isEdit) {
			shopcar_commit_bt.setText("删除");
		} else {
			shopcar_commit_bt.setText(count > 0 ? "结算(" + count + ")" : "结算");
		}
	}

	/**
	 * 结算前检查：购物车里要有商品
	 */
	public boolean checkShopCar() {
		// goodsBoxes has one entry per store, so an empty list means no store rows are shown.
		if (cartList == null || goodsBoxes.isEmpty()) {
			Toast.makeText(mActivity, "购物车还是空的", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/**
	 * 勾选的商品
	 */
	public List<CartList.BodyEntity.CartListEntity.GoodsListEntity> getGoodlist() {
		// Walks stores, then goods, in screen order, so the result follows the displayed order.
		List<CartList.BodyEntity.CartListEntity.GoodsListEntity> list = new ArrayList<CartList.BodyEntity.CartListEntity.GoodsListEntity>();
		for (int i = 0; i < goodsBoxes.size(); i++) {
			for (int j = 0; j < goodsBoxes.get(i).size(); j++) {
				if (goodsBoxes.get(i).get(j).isChecked()) {
					list.add(cartList.getBody().getCartList().get(i).getGoodsList().get(j));
				}
			}
		}
		return list;
	}

	/**
	 * 删除勾选的商品，成功后从列表中去掉；购物车空了显示无商品页
	 */
	public void deleteShopCart(final int userId) {
		// The same list is later removed from the cart once the server confirms the deletion.
		final List<CartList.BodyEntity.CartListEntity.GoodsListEntity> goodlist = getGoodlist();
		if (goodlist.size() == 0) {
			Toast.makeText(mActivity, "请选择要删除的商品", Toast.LENGTH_SHORT).show();
			return;
		}
		final StringBuilder cartIds = new StringBuilder();
		for (CartList.BodyEntity.CartListEntity.GoodsListEntity goods : goodlist) {
			// The ids are joined with a trailing comma; for example cart ids 5 and 9 give "5,9,".
			cartIds.append(goods.getCartId()).append(",");
		}
		// The fragment's dialog is shown here and dismissed first thing in onPostExecute.
		cartFragment.dialogShow(false);
		new AsyncTask<String, Void, CuncResponse>() {
			@Override
			protected CuncResponse doInBackground(String... params) {
				try {
					// Any exception becomes null, which takes the failure branch below.
					return new DelCartList().request(userId, cartIds.toString());
				} catch (Exception e) {
					return null;
				}
			}

			@Override
			protected void onPostExecute(CuncResponse response) {
				cartFragment.dialogDismiss();
				// RespCode 0 removes the goods locally, 1 shows the login-expired message, and any
				// other code or a null response shows the failure message.
				if (response != null && response.RespCode == 0) {
					List<CartList.BodyEntity.CartListEntity> stores = cartList.getBody().getCartList();
					// Walks backwards so removing a store does not shift stores not yet visited;
					// removeAll matches goods against the chosen items with equals.
					for (int i = stores.size() - 1; i >= 0; i--) {
						stores.get(i).getGoodsList().removeAll(goodlist);
						if (stores.get(i).getGoodsList().isEmpty()) {
							stores.remove(i);
						}
					}
					check_layout.setSelected(false);
					shopcar_checkall.setChecked(false);
					// Rebuilding the rows makes the box indices match the trimmed cart again.
					setData(cartList);
					// When no store is left, the cart layout is hidden and the no-data view is
					// shown.
					if (stores.isEmpty()) {
						layout_shopcart.setVisibility(View.GONE);
						layout_nodata_shop.postHandle(NoDataView.noshopcart);
					}
					Toast.makeText(mActivity, "删除成功", Toast.LENGTH_SHORT).show();
				} else if (response != null && response.RespCode == 1) {
					Toast.makeText(mActivity, "登录已失效，请重新登录", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(mActivity, "删除失败", Toast.LENGTH_SHORT).show();
				}
			}
		}.execute("");
	}

	/**
	 * 勾选变化后：同步全选状态，更新合计和按钮
	 */
	private void refresh() {
		// Select-all starts true only when store rows exist; any unchecked goods item turns it
		// false.
		boolean all = !goodsBoxes.isEmpty();
		BigDecimal total = BigDecimal.ZERO;
		for (int i = 0; i < goodsBoxes.size(); i++) {
			for (int j = 0; j < goodsBoxes.get(i).size(); j++) {
				if (goodsBoxes.get(i).get(j).isChecked()) {
					CartList.BodyEntity.CartListEntity.GoodsListEntity goods = cartList.getBody().getCartList().get(i).getGoodsList().get(j);
					// The price goes through String.valueOf into BigDecimal, so the sum is exact
					// in decimal: price 0.1 with quantity 3 adds exactly 0.3.
					total = total.add(new BigDecimal(String.valueOf(goods.getGoodsPrice())).multiply(new BigDecimal(goods.getGoodsNum())));
				} else {
					all = false;
				}
			}
		}
		check_layout.setSelected(all);
		shopcar_checkall.setChecked(all);
		shopcar_all_price.setText("￥" + money(total));
		setCommitBtnStatus();
	}

	/**
	 * Two decimals, rounded half-up: 12.345 gives "12.35" and 3 gives "3.00".
	 */
	private static String money(BigDecimal value) {
		return value.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}
}
