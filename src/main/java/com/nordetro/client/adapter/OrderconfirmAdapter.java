/*
 * Binds one row per store of a settlement, listing that store's goods, its totals and its chosen
 * delivery method. Each row also holds a message field. A text watcher writes the field's text
 * into `editValue`, keyed by store id, so messages survive row recycling and can be read back
 * through getMap. Tapping the delivery area opens a popup of radio buttons built from that store's
 * shipping options. Confirming a choice writes the shipping type into `cartGoodsInfo` at the same
 * index and hands `cartGoodsInfo` to the callback set through setListener, so setListener has to
 * run before any choice is confirmed.
 */
package com.nordetro.client.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nordetro.client.R;
import com.nordetro.client.bean.CartGoodsInfo;
import com.nordetro.client.bean.SettlementBean;
import com.nordetro.client.utils.LogUtils;
import com.nordetro.client.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OrderconfirmAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * Replaced in the constructor by the settlement body's order list, so rows follow that list's
	 * order.
	 */
	private ArrayList<SettlementBean.BodyEntity.OrderListEntity> list = new ArrayList<SettlementBean.BodyEntity.OrderListEntity>();
	public Map<Integer, String> editValue;// 留言栏的值
	private ImageLoader imageLoader = ImageLoader.getInstance();

	private CartGoodsInfo cartGoodsInfo;
	GoodslistCallback goodslistCallback;
	private DisplayImageOptions options = Utils.getDisplayImageOptions();
	/**
	 * Holds the popup most recently opened; the confirm and cancel handlers dismiss it through
	 * this field.
	 */
	private PopupWindow pop;
	/**
	 * Hold the popup's current selection. Each opening resets both, and confirm reads the id.
	 */
	private String distribution;
	private String distributionID;

	private SettlementBean settlementBean;

	public OrderconfirmAdapter(Context context, SettlementBean settlementBean,
			CartGoodsInfo cartGoodsInfo) {
		// Each field's trimmed text is put here, so clearing a field clears that store's message.
		this.editValue = new HashMap<Integer, String>();
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.settlementBean = settlementBean;
		list = getList(settlementBean);
		this.cartGoodsInfo = cartGoodsInfo;
	}

	public ArrayList<SettlementBean.BodyEntity.OrderListEntity> getList(SettlementBean settlementBean) {
		// The cast requires the body to hold an ArrayList.
		return (ArrayList<SettlementBean.BodyEntity.OrderListEntity>) settlementBean.getBody()
				.getOrderList();
	}

	@Override
	public int getCount() {
		// A null order list gives zero rows instead of failing.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.cart_orderconfirm_item,
					null);
			holder.orderconfirm_name_tv = (TextView) convertView
					.findViewById(R.id.orderconfirm_name_tv);
			holder.orderconfirm_number = (TextView) convertView
					.findViewById(R.id.orderconfirm_number);
			holder.orderconfirm_price = (TextView) convertView
					.findViewById(R.id.orderconfirm_price);

			holder.orderconfirm_goods_ll = (LinearLayout) convertView
					.findViewById(R.id.orderconfirm_goods_ll);
			holder.orderconfirm_message = (EditText) convertView
					.findViewById(R.id.orderconfirm_message);

			holder.reight_price = (TextView) convertView
					.findViewById(R.id.reight_price);

			holder.ll_distribution = (LinearLayout) convertView
					.findViewById(R.id.ll_distribution);

			holder.tv_distribution = (TextView) convertView
					.findViewById(R.id.tv_distribution);
			// Added once per inflated row; it finds its store through the EditText's tag, so one
			// watcher serves every position the row later shows.
			holder.orderconfirm_message
					.addTextChangedListener(new MyTextWatcher(holder));

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The tag has to be set before setText, because setText fires the watcher; in the other
		// order the text would be saved under the previous row's store.
		holder.orderconfirm_message.setTag(position);
		// With no saved message the lookup gives null, which shows as empty text, and the watcher
		// then saves "" for this store, so each bound store gets an entry.
		holder.orderconfirm_message.setText(editValue.get(list.get(position).getStoreId()));
		
		// A recycled row still holds the goods views of its last store; clearing first keeps them
		// from piling up.
		holder.orderconfirm_goods_ll.removeAllViews();// 移除之前的所有商品
		int n = list.get(position).getGoodsList().size();
		ArrayList<SettlementBean.BodyEntity.OrderListEntity.GoodsListEntity> goods = new ArrayList<SettlementBean.BodyEntity.OrderListEntity.GoodsListEntity>();
		for (int i = 0; i < n; i++) {
			SettlementBean.BodyEntity.OrderListEntity.GoodsListEntity goodsEntry = list.get(position).getGoodsList().get(i);
			View goodsview = inflater.inflate(
					R.layout.cart_orderconfirm_item_goods, null);

			ImageView orderconfirm_goods_img = (ImageView) goodsview
					.findViewById(R.id.orderconfirm_goods_img);
			imageLoader.displayImage(goodsEntry.getGoodsImage(),
					orderconfirm_goods_img, options);

			TextView orderconfirm_goods_explain = (TextView) goodsview
					.findViewById(R.id.orderconfirm_goods_explain);
			orderconfirm_goods_explain.setText(goodsEntry.getGoodsName());

			TextView orderconfirm_goods_number = (TextView) goodsview
					.findViewById(R.id.orderconfirm_goods_number);
			orderconfirm_goods_number.setText("x" + goodsEntry.getGoodsNum());

			TextView orderconfirm_goods_price = (TextView) goodsview
					.findViewById(R.id.orderconfirm_goods_price);
			orderconfirm_goods_price.setText("￥" + goodsEntry.getGoodsPrice());

			holder.orderconfirm_goods_ll.addView(goodsview);
		}

		// 配送方式信息
		final ViewHolder holder1 = holder;
		holder.ll_distribution.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopwindow(holder1, position);
			}
		});
		// 配送方式
		if (list.get(position).getSelectShippingName() != null
				&& !TextUtils
						.isEmpty(list.get(position).getSelectShippingName())) {
			holder.tv_distribution.setText(list.get(position)
					.getSelectShippingName());
		} else {
			holder.tv_distribution.setText("快递");
		}

		// 店铺名
		holder.orderconfirm_name_tv.setText(list.get(position).getStoreName());
		// 店铺商品数量
		holder.orderconfirm_number.setText("共计"
				+ list.get(position).getStoreGoodsNum() + "件商品,运费￥"
				+ list.get(position).getFreight() + ",合计");
		// 店铺商品价格
		holder.orderconfirm_price.setText("￥"
				+ list.get(position).getStoreGoodsPrice());
		
		return convertView;
	}

	public Map<Integer, String> getMap() {
		// Returns the live map, so changes made after this call show up in it.
		return editValue == null ? null : editValue;
	}

	private class ViewHolder {
		TextView orderconfirm_name_tv;
		TextView orderconfirm_number;
		TextView orderconfirm_price;
		LinearLayout orderconfirm_goods_ll;
		EditText orderconfirm_message;
		TextView reight_price;
		LinearLayout ll_distribution;
		TextView tv_distribution;
	}

	private class MyTextWatcher implements TextWatcher {

		private ViewHolder mHolder;

		public MyTextWatcher(ViewHolder holder) {
			mHolder = holder;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// The text is stored trimmed; whitespace-only input is stored as empty.
			if (s != null) {
				// The tag holds the row's current position, which maps to the store id key.
				editValue.put(list.get((Integer) mHolder.orderconfirm_message
						.getTag()).getStoreId(), s.toString().trim());
				LogUtils.info(OrderconfirmAdapter.class, "===>>>"
						+ editValue.size());
			}
		}
	}

	// 配送方式弹窗
	private void showPopwindow(final ViewHolder holder, final int position) {
		// Maps shipping name to shipping type as text. When two options share a name, the later
		// type replaces the earlier one. Buttons are added in HashMap order, not array order.
		final Map<String, String> map = new HashMap<String, String>();
		distribution = "";
		distributionID = "";

		final View view = View.inflate(context, R.layout.popwindow_distribution, null);
		pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
		ViewGroup.LayoutParams.MATCH_PARENT);
		final RelativeLayout group = (RelativeLayout) view
				.findViewById(R.id.Group);
		pop.setFocusable(true);
		pop.setOutsideTouchable(false);
		pop.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		pop.setBackgroundDrawable(dw);
		// The popup fills the screen, so the anchor view only supplies the window to show it in.
		pop.showAtLocation(holder.orderconfirm_name_tv, Gravity.CENTER_VERTICAL, 0, 0);
		// 点击弹窗内容区域以外时关闭弹窗
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int left = view.findViewById(R.id.Group).getLeft();
				int top = view.findViewById(R.id.Group).getTop();
				int x = (int) event.getX();
				int y = (int) event.getY();
				// On release, a touch outside the Group's bounds dismisses the popup. With left 40
				// and width 200, an x of 250 dismisses it, while 100 falls inside and keeps it
				// open.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (x >= left && x <= group.getWidth() + left) {
						if (y >= top && y <= group.getHeight() + top) {

						} else {
							pop.dismiss();
						}
					} else {
						pop.dismiss();
					}
				}
				// Every touch is consumed, including those inside the content area.
				return true;
			}
		});

		int size = settlementBean.getBody().getOrderList().get(position)
				.getShippingArray().size();// 获取有多少个配送列表
		String selectShippingName = settlementBean.getBody().getOrderList()
				.get(position).getSelectShippingName();// 默认值
		for (int i = 0; i < size; i++) {
			SettlementBean.BodyEntity.OrderListEntity.ShippingArrayEntity dis = settlementBean.getBody().getOrderList()
					.get(position).getShippingArray().get(i);
			map.put(dis.getShippingName(), dis.getShippingType() + "");

		}
		final RadioGroup distribution_list = (RadioGroup) view
				.findViewById(R.id.distribution_list);// 点击框
		distribution_list.removeAllViews();
		for (String key : map.keySet()) {
			RadioButton child_rb = new RadioButton(context);
			// The shipping type must parse as an int, because it becomes the radio button id.
			child_rb.setId(Integer.parseInt(map.get(key)));
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			child_rb.setLayoutParams(lp);
			child_rb.setText(key);
			// Pre-filling the fields from the current selection lets confirm succeed without a new
			// tap.
			if (key.equals(selectShippingName)) {
				child_rb.setChecked(true);
				distribution = key;
				distributionID = map.get(key);
			}
			distribution_list.addView(child_rb);
		}

		distribution_list
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						RadioButton radioButton = (RadioButton) distribution_list
								.findViewById(distribution_list
										.getCheckedRadioButtonId());
						if (checkedId == radioButton.getId()) {
							radioButton.setChecked(true);
							// The button's text is the map key, so it gives back the matching
							// shipping type.
							distribution = radioButton.getText().toString();
							distributionID = map.get(distribution);
						}
					}
				});

		// 确定按钮
		view.findViewById(R.id.determine).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// An empty id means nothing is selected, e.g. no option matched the
						// current name and none was tapped.
						if (TextUtils.isEmpty(distributionID)) {
							Toast.makeText(context, "请选择配送方式",
									Toast.LENGTH_SHORT).show();
						} else {
							// Assumes cartGoodsInfo's order list lines up by index with the
							// settlement's order list.
							cartGoodsInfo.getOrderListes().get(position)
									.setShippingType(distributionID);
							if (pop != null && pop.isShowing()) {
								distribution = "";
								distributionID = "";
								pop.dismiss();
							}
							goodslistCallback.callback(cartGoodsInfo);
						}

					}
				});

		// 取消
		view.findViewById(R.id.cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Cancelling leaves cartGoodsInfo unchanged; the selection fields are
						// reset on the next opening.
						if (pop != null && pop.isShowing()) {
							pop.dismiss();
						}
					}
				});
	}

	public void setListener(GoodslistCallback goodslistCallback) {
		this.goodslistCallback = goodslistCallback;
	}

	public interface GoodslistCallback {
		void callback(CartGoodsInfo cartGoodsInfo);
	}
}
