/*
 * Manages the wholesale purchase list as a flat list of goods rows. lazyLoad fetches stores with
 * their goods, and setRows flattens them into rows, copying each store's id and name onto its
 * goods. A parallel list, checked, holds one selection flag per row. refreshTotal recomputes the
 * checked amount and redraws after each selection change. Delete sends the checked cart ids and
 * reloads on success. Settle groups checked rows by store into a CartGoodsInfo and opens order
 * confirmation.
 */
package com.nordetro.client.fragment.wholesale;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nordetro.client.R;
import com.nordetro.client.activity.wholesale.OrderConfirmActivity2;
import com.nordetro.client.app.NordeTroApplication;
import com.nordetro.client.bean.CartGoodsInfo;
import com.nordetro.client.fragment.BaseFragment;
import com.nordetro.client.netWork.CuncResponse;
import com.nordetro.client.netWork.DelCartList2;
import com.nordetro.client.netWork.Server;
import com.nordetro.client.netWork.WsPost;
import com.nordetro.client.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 进货单：按店铺列出进货单商品，可勾选、删除、结算
 */
public class WholeSaleStockFragment extends BaseFragment implements View.OnClickListener {
	private View view;
	private ListView lv_stock;
	private TextView tv_empty;
	private CheckBox cb_all;
	private TextView tv_total;
	private Button btn_delete;
	private Button btn_settle;
	/** 每行一个进货单商品：cartId, goodsId, storeId, storeName, goodsName, goodsPicUrl, goodsPrice, goodsNum, specInfo */
	private List<JSONObject> rows = new ArrayList<JSONObject>();
	/**
	 * Holds one flag per entry of rows, at the same index. setRows is the only place that adds to
	 * either list, and it always adds one to each.
	 */
	private List<Boolean> checked = new ArrayList<Boolean>();
	private StockAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_wholesale_stock, container, false);
		lv_stock = (ListView) view.findViewById(R.id.lv_stock);
		tv_empty = (TextView) view.findViewById(R.id.tv_empty);
		cb_all = (CheckBox) view.findViewById(R.id.cb_all);
		tv_total = (TextView) view.findViewById(R.id.tv_total);
		btn_delete = (Button) view.findViewById(R.id.btn_delete);
		btn_settle = (Button) view.findViewById(R.id.btn_settle);
		adapter = new StockAdapter();
		lv_stock.setAdapter(adapter);
		lv_stock.setEmptyView(tv_empty);
		cb_all.setOnClickListener(this);
		btn_delete.setOnClickListener(this);
		btn_settle.setOnClickListener(this);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume while isVisible is set, so the list is fetched again when this
		// screen comes back to the front.
		if (isVisible) {
			lazyLoad();
		}
	}

	@Override
	protected void lazyLoad() {
		if (view == null) {
			return;
		}
		final int userId = NordeTroApplication.getInstance().getUserId();
		// With no signed-in user, the list is emptied through setRows, so the total and select-all
		// reset as well.
		if (userId <= 0) {
			setRows(new JSONArray());
			tv_empty.setText("请先登录");
			return;
		}
		new Server(getActivity(), "正在加载……") {
			JSONArray storeList;

			@Override
			protected Integer doInBackground(String... params) {
				try {
					JSONObject body = new JSONObject();
					body.put("userId", userId);
					JSONObject resp = WsPost.post(WsPost.CCT_PIFA + "cartController/getCartList.do", "getCartList",
							body);
					if (resp.getJSONObject("body") != null) {
						storeList = resp.getJSONObject("body").getJSONArray("storeList");
					}
					return resp.getIntValue("status");
				} catch (Exception e) {
					return -1;
				}
			}

			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				// Any failure, including a response without a body, empties the list instead of
				// keeping old rows.
				if (result == 0 && storeList != null) {
					setRows(storeList);
					tv_empty.setText("进货单是空的");
				} else {
					setRows(new JSONArray());
					tv_empty.setText("网络连接失败……");
				}
			}
		}.execute("");
	}

	private void setRows(JSONArray storeList) {
		rows.clear();
		checked.clear();
		for (int i = 0; i < storeList.size(); i++) {
			JSONObject store = storeList.getJSONObject(i);
			JSONArray goodsList = store.getJSONArray("goodsList");
			// A store without goodsList adds no rows.
			for (int j = 0; goodsList != null && j < goodsList.size(); j++) {
				JSONObject goods = goodsList.getJSONObject(j);
				// Store fields are written into each goods object so the adapter and settle can
				// read them per row.
				goods.put("storeId", store.get("storeId"));
				goods.put("storeName", store.get("storeName"));
				rows.add(goods);
				checked.add(false);
			}
		}
		// New rows all start unchecked, so select-all is cleared to match.
		cb_all.setChecked(false);
		refreshTotal();
	}

	/**
	 * 合计勾选商品的金额
	 */
	private void refreshTotal() {
		BigDecimal total = BigDecimal.ZERO;
		for (int i = 0; i < rows.size(); i++) {
			// Price is parsed from its string form into BigDecimal. For example, price 12.50 with
			// goodsNum 3 adds 37.50, and two such checked rows show 75.00 after half-up rounding
			// to two places.
			if (checked.get(i)) {
				total = total.add(new BigDecimal(rows.get(i).getString("goodsPrice"))
						.multiply(new BigDecimal(rows.get(i).getIntValue("goodsNum"))));
			}
		}
		tv_total.setText("合计：￥" + total.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString());
		// Also redraws the list, because every caller has just changed checkbox state that the
		// rows display.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cb_all:
			// The checkbox has already toggled by the time onClick runs, so its new state is
			// copied to every row.
			for (int i = 0; i < checked.size(); i++) {
				checked.set(i, cb_all.isChecked());
			}
			refreshTotal();
			break;
		case R.id.btn_delete:
			delete();
			break;
		case R.id.btn_settle:
			settle();
			break;
		}
	}

	private void delete() {
		final StringBuilder cartIds = new StringBuilder();
		for (int i = 0; i < rows.size(); i++) {
			if (checked.get(i)) {
				// Each checked id is followed by a comma. For example, ids 12 and 15 give 12,15,
				// and that string is sent as is.
				cartIds.append(rows.get(i).getString("cartId")).append(",");
			}
		}
		// An empty builder means no row was checked.
		if (cartIds.length() == 0) {
			Toast.makeText(getActivity(), "请选择商品!", Toast.LENGTH_SHORT).show();
			return;
		}
		new Server(getActivity(), "正在删除……") {
			@Override
			protected Integer doInBackground(String... params) {
				try {
					CuncResponse resp = new DelCartList2().request(NordeTroApplication.getInstance().getUserId(),
							cartIds.toString());
					return resp.RespCode;
				} catch (Exception e) {
					return -1;
				}
			}

			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				if (result == 0) {
					Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
					// Reloading from the server rebuilds rows and clears every check.
					lazyLoad();
				} else {
					Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
				}
			}
		}.execute("");
	}

	/**
	 * 勾选的商品按店铺分组，去确认订单
	 */
	private void settle() {
		ArrayList<CartGoodsInfo.OrderListe> orderListes = new ArrayList<CartGoodsInfo.OrderListe>();
		for (int i = 0; i < rows.size(); i++) {
			if (!checked.get(i)) {
				continue;
			}
			JSONObject row = rows.get(i);
			CartGoodsInfo.OrderListe orderListe = null;
			for (CartGoodsInfo.OrderListe o : orderListes) {
				// Rows from the same store share one order entry, matched by integer storeId.
				// Goods keep their row order within it.
				if (o.getStoreId() == row.getIntValue("storeId")) {
					orderListe = o;
				}
			}
			if (orderListe == null) {
				orderListe = new CartGoodsInfo.OrderListe();
				orderListe.setStoreId(row.getIntValue("storeId"));
				orderListe.setShippingType("");
				orderListe.setGoodsListes(new ArrayList<CartGoodsInfo.OrderListe.GoodsListe>());
				orderListes.add(orderListe);
			}
			CartGoodsInfo.OrderListe.GoodsListe goodsListe = new CartGoodsInfo.OrderListe.GoodsListe();
			goodsListe.setGoodsId(row.getIntValue("goodsId"));
			goodsListe.setGoodsCount(row.getIntValue("goodsNum"));
			orderListe.getGoodsListes().add(goodsListe);
		}
		// No groups means no row was checked.
		if (orderListes.size() == 0) {
			Toast.makeText(getActivity(), "请选择商品!", Toast.LENGTH_SHORT).show();
			return;
		}
		CartGoodsInfo reqGoodsInfo = new CartGoodsInfo();
		reqGoodsInfo.setOrderListes(orderListes);
		Intent intent = new Intent(getActivity(), OrderConfirmActivity2.class);
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("CartGoodsInfo", reqGoodsInfo);
		intent.putExtras(mBundle);
		intent.putExtra("ifCart", 1);
		startActivity(intent);
	}

	class StockAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return rows.size();
		}

		@Override
		public Object getItem(int position) {
			return rows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Row views are reused, so every field and the checkbox listener are set again
				// below for each position.
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.wholesale_stock_item, null);
			}
			JSONObject row = rows.get(position);
			final CheckBox cb_goods = (CheckBox) convertView.findViewById(R.id.cb_goods);
			TextView tv_store = (TextView) convertView.findViewById(R.id.tv_store_name);
			ImageView iv_pic = (ImageView) convertView.findViewById(R.id.goods_pic);
			TextView tv_name = (TextView) convertView.findViewById(R.id.goods_name);
			TextView tv_spec = (TextView) convertView.findViewById(R.id.goods_mark);
			TextView tv_price = (TextView) convertView.findViewById(R.id.goods_price);
			TextView tv_count = (TextView) convertView.findViewById(R.id.goods_count);
			// The tick comes from checked rather than from the reused view, so a previous row's
			// state is not carried over.
			cb_goods.setChecked(checked.get(position));
			cb_goods.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					checked.set(position, cb_goods.isChecked());
					// Select-all is ticked exactly when no row remains unchecked.
					cb_all.setChecked(!checked.contains(false));
					refreshTotal();
				}
			});
			tv_store.setText(row.getString("storeName"));
			ImageLoader.getInstance().displayImage(row.getString("goodsPicUrl"), iv_pic, Utils.getDisplayImageOptions());
			tv_name.setText(row.getString("goodsName"));
			tv_spec.setText(row.getString("specInfo"));
			tv_price.setText("￥" + row.getString("goodsPrice"));
			tv_count.setText("x" + row.getIntValue("goodsNum"));
			return convertView;
		}
	}
}
