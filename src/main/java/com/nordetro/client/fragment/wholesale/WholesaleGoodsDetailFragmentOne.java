/*
 * Shows the first page of a wholesale goods detail: picture, name, price, tiered wholesale prices,
 * stock, sales, promotions, store name and the chosen spec summary. All data comes from the host
 * activity's mGoodsInfo, which this fragment reads and partly writes through selectCount. fillData
 * renders that object and runs when the view is created, when an "updata_ui" local broadcast
 * arrives, and after the spec dialog reports a new count. The receiver is registered in
 * onCreateView and unregistered in onDestroyView, so it lives exactly as long as the view.
 */
package com.nordetro.client.fragment.wholesale;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nordetro.client.R;
import com.nordetro.client.activity.wholesale.PartnerShop;
import com.nordetro.client.activity.wholesale.WholesaleGoodsDetailActivity;
import com.nordetro.client.bean.GoodsSubSp;
import com.nordetro.client.bean.WholesaleGoodsBody;
import com.nordetro.client.custom.WholesaleGoodsSpecFilterDialog;
import com.nordetro.client.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 批发商品详情第一页：图片、名称、阶梯批发价、库存、销量、促销、店铺、已选规格
 */
public class WholesaleGoodsDetailFragmentOne extends Fragment implements View.OnClickListener {
	/**
	 * Public, so code outside the fragment can reach the page's scroll view.
	 */
	public ScrollView sv_goodsdetailone;
	private ImageView iv_goods_pic;
	private TextView tv_goods_name;
	private TextView tv_goods_price;
	private LinearLayout ll_wholesale;
	private TextView tv_storage;
	private TextView tv_sales;
	private TextView tv_promotion;
	private TextView tv_store_name;
	private TextView tv_spec;
	/**
	 * Host activity cast once; its mGoodsInfo is the shared state rendered here and its
	 * selectCount is written back from the spec dialog.
	 */
	private WholesaleGoodsDetailActivity activity;

	/** 规格对话框改动了商品信息时刷新 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			fillData();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The host must be a WholesaleGoodsDetailActivity, otherwise this cast throws
		// ClassCastException.
		activity = (WholesaleGoodsDetailActivity) getActivity();
		View view = inflater.inflate(R.layout.wholesale_fragment_goodsdetail_one, container, false);
		sv_goodsdetailone = (ScrollView) view.findViewById(R.id.sv_goodsdetailone);
		iv_goods_pic = (ImageView) view.findViewById(R.id.iv_goods_pic);
		tv_goods_name = (TextView) view.findViewById(R.id.tv_goods_name);
		tv_goods_price = (TextView) view.findViewById(R.id.tv_goods_price);
		ll_wholesale = (LinearLayout) view.findViewById(R.id.ll_wholesale);
		tv_storage = (TextView) view.findViewById(R.id.tv_storage);
		tv_sales = (TextView) view.findViewById(R.id.tv_sales);
		tv_promotion = (TextView) view.findViewById(R.id.tv_promotion);
		tv_store_name = (TextView) view.findViewById(R.id.tv_store_name);
		tv_spec = (TextView) view.findViewById(R.id.tv_spec);
		tv_store_name.setOnClickListener(this);
		tv_spec.setOnClickListener(this);
		// Registered for each new view and paired with the unregister in onDestroyView, so
		// recreating the view does not stack duplicate receivers.
		LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, new IntentFilter("updata_ui"));
		fillData();
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
	}

	/**
	 * Re-renders everything from the current mGoodsInfo and can be called repeatedly; while that
	 * is null it returns early and the layout keeps its defaults.
	 */
	private void fillData() {
		WholesaleGoodsBody goods = activity.mGoodsInfo;
		if (goods == null) {
			return;
		}
		// The first gallery image wins; goodsImage is used only when the gallery list is empty.
		String image = goods.goodsImageList.size() > 0 ? goods.goodsImageList.get(0) : goods.goodsImage;
		ImageLoader.getInstance().displayImage(image, iv_goods_pic, Utils.getDisplayImageOptions());
		tv_goods_name.setText(goods.goodsName);
		tv_goods_price.setText("￥" + goods.goodsPrice);
		// Clearing first keeps repeated calls from duplicating rows: two tiers rendered twice
		// still give two rows.
		ll_wholesale.removeAllViews();
		for (WholesaleGoodsBody.Pifa pifa : goods.goodsWholesale) {
			TextView tv_tier = new TextView(activity);
			// For buyCount 10 and buyPrice 8.5 a row reads "≥10件  ￥8.5".
			tv_tier.setText("≥" + pifa.buyCount + "件  ￥" + pifa.buyPrice);
			ll_wholesale.addView(tv_tier);
		}
		tv_storage.setText("库存：" + goods.goodsStorage);
		tv_sales.setText("销量：" + goods.salesVolume);
		// A null or empty list shows the placeholder text; otherwise promotions are joined one per
		// line.
		tv_promotion.setText(goods.salesPromotionList == null || goods.salesPromotionList.isEmpty() ? "暂无促销"
				: TextUtils.join("\n", goods.salesPromotionList));
		tv_store_name.setText(goods.storeName);
		// Collects the chosen sub-spec name for each spec group in goodsSpecList order, keyed by
		// spec id in currentSelecte; groups with no choice are skipped.
		StringBuilder spec = new StringBuilder();
		for (WholesaleGoodsBody.Guige guige : goods.goodsSpecList) {
			GoodsSubSp sp = goods.currentSelecte.get(guige.goodsSpec.goodsSpecId);
			if (sp != null) {
				spec.append(sp.subSpecName).append(" ");
			}
		}
		// No spec groups shows only the quantity; groups with nothing chosen show the prompt;
		// otherwise names plus count, e.g. "已选：Red L 3件" for Red, L and selectCount 3.
		if (goods.goodsSpecList.size() == 0) {
			tv_spec.setText("数量：" + goods.selectCount + "件");
		} else {
			tv_spec.setText(spec.length() == 0 ? "请选择规格" : "已选：" + spec + goods.selectCount + "件");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_store_name:
			Intent intent = new Intent(activity, PartnerShop.class);
			intent.putExtra("storeId", activity.mGoodsInfo.storeId);
			intent.putExtra("type", activity.goodsType);
			startActivity(intent);
			break;
		case R.id.tv_spec:
			// A new dialog is built on every tap.
			WholesaleGoodsSpecFilterDialog dialog = new WholesaleGoodsSpecFilterDialog(true, true);
			dialog.show(activity, activity.mGoodsInfo, activity.mGoodsInfo.selectCount);
			// The new count is written into the shared mGoodsInfo before re-rendering, so both
			// this page and later readers see it.
			dialog.setmOnGoodsCountChangeListener(new WholesaleGoodsSpecFilterDialog.OnGoodsCountChangeListener() {
				@Override
				public void onGoodsCountChange(int count) {
					activity.mGoodsInfo.selectCount = count;
					fillData();
				}
			});
			break;
		}
	}
}
