/*
 * A bottom dialog lets the user pick one value per spec of a wholesale product and a quantity,
 * then adds it to the 进货单 or opens order confirmation. show() must run first because it sets the
 * context and all views; it calls fillData(), which builds one radio group per spec through
 * createSpecsOptions(). Checking a value, typing a count or pressing plus or minus all end in
 * update(), which resolves the spec key to a concrete goodsId in setSelectedSpecs() and then picks
 * the tier price for that id in updataGoodsPrice(). The WholesaleGoodsBody passed to show() is
 * shared state and is changed in place: goodsId, goodsPrice, goodsStorage, selectCount and
 * currentSelecte.
 */
package com.nordetro.client.custom;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.nordetro.client.R;
import com.nordetro.client.activity.LoginActivity;
import com.nordetro.client.activity.wholesale.OrderConfirmActivity2;
import com.nordetro.client.app.NordeTroApplication;
import com.nordetro.client.bean.AddGoods;
import com.nordetro.client.bean.CartGoodsInfo;
import com.nordetro.client.bean.GoodsSubSp;
import com.nordetro.client.bean.WholesaleGoodsBody;
import com.nordetro.client.netWork.AddCartList;
import com.nordetro.client.netWork.CuncResponse;
import com.nordetro.client.netWork.Server;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WholesaleGoodsSpecFilterDialog implements View.OnClickListener {
	private CustomDialog mDialog;

	private Context mContext;

	/**
	 * Read only in show(), where it chooses between the add and purchase buttons and the single OK
	 * button.
	 */
	boolean mIsFromSet = true;

	// 商品详情里：点击加入购物车为true 购买按钮为false
	boolean mIsAddtoCart = true;

	private String selectSpecsStr;
	private LinearLayout llGoodsSpec;
	private ImageButton ibCountMinus;
	private ImageButton ibCountPlus;
	private ImageButton ibDialogDismiss;
	private EditText etCount;
	private TextView goods_storage;

	private ImageView ivGoodsPic;
	private TextView tvGoodsPrice;
	private TextView tvGoodsSpecStr;
	private Button btnAddToCart;
	private Button btnPurchase;
	private Button btn_ok;

	private OnSpecSelectedListener mOnSpecSelectedListener;
	private OnGoodsCountChangeListener mOnGoodsCountChangeListener;

	private HashMap<String, Integer> specIdMap = new HashMap<>();
	private WholesaleGoodsBody mGoodsInfo;
	/**
	 * Copied from mGoodsInfo when show() runs and not changed afterwards, so it keeps the id the
	 * dialog opened with even after a spec choice resolves a different mGoodsInfo.goodsId;
	 * startToLogin() sends this value.
	 */
	private int goodsId;
	/**
	 * Starts at 1 and is replaced by the count passed to show(); every count path writes it back
	 * into mGoodsInfo.selectCount.
	 */
	private int selectCount = 1;
	private String storeId;
	DisplayImageOptions commentsOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(
					R.mipmap.goods_detail_recommend_goods_loading_bg)
			.showImageForEmptyUri(
					R.mipmap.goods_detail_recommend_goods_loading_bg)
			.cacheInMemory(true).cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.ARGB_8888).build();
	/**
	 * Written on the background side of addGoodsListToCart() and read in onPostExecute to show the
	 * server's error text.
	 */
	String msg="";

	public OnSpecSelectedListener getmOnSpecSelectedListener() {
		return mOnSpecSelectedListener;
	}

	public void setmOnSpecSelectedListener(
			OnSpecSelectedListener mOnSpecSelectedListener) {
		this.mOnSpecSelectedListener = mOnSpecSelectedListener;
	}

	public OnGoodsCountChangeListener getmOnGoodsCountChangeListener() {
		return mOnGoodsCountChangeListener;
	}

	public void setmOnGoodsCountChangeListener(
			OnGoodsCountChangeListener mOnGoodsCountChangeListener) {
		this.mOnGoodsCountChangeListener = mOnGoodsCountChangeListener;
	}

	/**
	 * 
	 * @param isFromSet
	 *            true显示加入进货单和购买按钮，false只显示确定按钮
	 */
	public WholesaleGoodsSpecFilterDialog(boolean isFromSet, boolean isAddtoCart) {
		this.mIsFromSet = isFromSet;
		this.mIsAddtoCart = isAddtoCart;
	}

	/**
	 * The goodsInfo object is kept, not copied, so every later selection and price change is
	 * visible to the caller through it.
	 */
	public void show(Context context, WholesaleGoodsBody goodsInfo, int count) {
		mContext = context;
		mDialog = CustomDialog.create(context, R.style.FilterDialogStyleBottom);
		this.selectCount = count;
		this.mGoodsInfo = goodsInfo;
		mDialog.setCanceledOnTouchOutside(true);
		View v = View.inflate(context, R.layout.wholesale_good_spec_dialog,
				null);
		goodsId = mGoodsInfo.goodsId;
		storeId = mGoodsInfo.storeId;
		llGoodsSpec = (LinearLayout) v.findViewById(R.id.ll_spec);
		ibCountMinus = (ImageButton) v.findViewById(R.id.ib_count_minus);
		ibCountPlus = (ImageButton) v.findViewById(R.id.ib_count_plus);
		ibDialogDismiss = (ImageButton) v.findViewById(R.id.ib_dialog_dismiss);
		etCount = (EditText) v.findViewById(R.id.et_count);
		goods_storage = (TextView)v.findViewById(R.id.goods_storage);
		ibCountMinus.setOnClickListener(this);
		ibCountPlus.setOnClickListener(this);
		ibDialogDismiss.setOnClickListener(this);

		ivGoodsPic = (ImageView) v.findViewById(R.id.iv_goods_pic);
		tvGoodsPrice = (TextView) v.findViewById(R.id.tv_goods_price);
		tvGoodsSpecStr = (TextView) v.findViewById(R.id.tv_goods_spec);
		btnAddToCart = (Button) v.findViewById(R.id.btn_addto_cart);
		btnPurchase = (Button) v.findViewById(R.id.btn_purchase);
		btn_ok = (Button) v.findViewById(R.id.btn_ok);
		if (!mIsFromSet) {
			btnAddToCart.setVisibility(View.GONE);
			btnPurchase.setVisibility(View.GONE);
			btn_ok.setVisibility(View.VISIBLE);
		} else {
			btnAddToCart.setVisibility(View.VISIBLE);
			btnPurchase.setVisibility(View.VISIBLE);
			btn_ok.setVisibility(View.GONE);
		}

		btnAddToCart.setOnClickListener(this);
		btnPurchase.setOnClickListener(this);
		btn_ok.setOnClickListener(this);

		// The watcher is attached before fillData(), so the setText in fillData() already runs it
		// once and calls update() on the initial data.
		etCount.addTextChangedListener(new TextWatcher() {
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
				String countStr = etCount.getText().toString();
				// An empty field or "0" counts as 1; for example "" gives 1, "0" gives 1 and "12"
				// gives 12.
				if (TextUtils.isEmpty(countStr) || "0".equals(countStr)) {
					selectCount = 1;
				} else {
					selectCount = Integer.parseInt(etCount.getText().toString());
				}
				mGoodsInfo.selectCount = selectCount;
				// Notification here happens only with a listener set; update() below notifies it
				// again, so one text change reaches the listener and the broadcast twice.
				if (mOnGoodsCountChangeListener != null) {
					mOnGoodsCountChangeListener.onGoodsCountChange(selectCount);

					sendBroadcast();
				}
				update(mGoodsInfo);
			}
		});

		fillData();
		mDialog.setContentVw(v).setGravity(CustomDialog.CGravity.BOTTOM);

		mDialog.show();
	}

	/**
	 * Shows the product name in the spec line at first; setSelectedSpecs() or createSpecsOptions()
	 * replace it once there is a selection or no specs.
	 */
	public void fillData() {

		etCount.setText(selectCount + "");
		tvGoodsPrice.setText("￥ " + mGoodsInfo.goodsPrice);
		tvGoodsSpecStr.setText(mGoodsInfo.goodsName);
		goods_storage.setText(mGoodsInfo.goodsStorage);
		ImageLoader.getInstance().displayImage(mGoodsInfo.goodsImage,
				ivGoodsPic, commentsOptions);
		createSpecsOptions();
	}

	private void createSpecsOptions() {
		// With no specs there is nothing to choose, and the spec line shows only the count, for
		// example "已选   3件".
		if (mGoodsInfo != null && mGoodsInfo.goodsSpecList.size() > 0) {
			for (final WholesaleGoodsBody.Guige guige : mGoodsInfo.goodsSpecList) {
				LinearLayout goodSpecListView = (LinearLayout) View.inflate(
						mContext, R.layout.goods_somespec_view, null);
				TextView tvSpecName = (TextView) goodSpecListView
						.findViewById(R.id.tv_specName);
				final FlowRadioGroup rgSpecValues = (FlowRadioGroup) goodSpecListView
						.findViewById(R.id.rg_specValues);
				tvSpecName.setText(guige.goodsSpec.goodsSpecName);
				for (final WholesaleGoodsBody.GoodsSubSpec subSpec : guige.goodsSubSpecList) {
					// The radio button's tag holds the subSpecKey, which the checked listener
					// reads back to build the stored selection.
					final RadioButton rbSpecValue = new RadioButton(mContext);
					rbSpecValue.setText(subSpec.subSpecName);
					rbSpecValue.setTag(subSpec.subSpecKey);
					rbSpecValue
							.setBackgroundResource(R.drawable.goods_specs_selector);
					rbSpecValue.setTextAppearance(mContext,
							R.style.goods_spec_text_style);
					rbSpecValue.setButtonDrawable(mContext.getResources()
							.getDrawable(android.R.color.transparent));
					rbSpecValue.setTextSize(13);
					rbSpecValue.setPadding(25, 15, 25, 15);
					rbSpecValue
							.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

								@Override
								public void onCheckedChanged(
										CompoundButton buttonView,
										boolean isChecked) {
									// currentSelecte is keyed by spec id, so checking another
									// value in the same group replaces the earlier choice for that
									// spec. update() runs on uncheck as well, but then nothing is
									// stored.
									if (isChecked) {
										GoodsSubSp goodsSubSpec = new GoodsSubSp();
										goodsSubSpec.subSpecKey = (String) rbSpecValue
												.getTag();
										goodsSubSpec.subSpecName = rbSpecValue
												.getText().toString();
										mGoodsInfo.currentSelecte.put(
												guige.goodsSpec.goodsSpecId,
												goodsSubSpec);
									}
									update(mGoodsInfo);
								}
							});
					// addView gives the button layout params, so they can only be read and given
					// margins after this call.
					rgSpecValues.addView(rbSpecValue);
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rbSpecValue
							.getLayoutParams();
					params.setMargins(0, 0, 10, 10);
					rbSpecValue.setLayoutParams(params);
					// Pre-checks values chosen earlier. Because the checked listener is already
					// set, setChecked(true) stores the value again and runs update(). The key is
					// compared with the chosen values of every spec, not just this group's.
					if (mGoodsInfo.currentSelecte != null
							&& mGoodsInfo.currentSelecte.size() > 0) {
						for (final GoodsSubSp goodsSubSp : mGoodsInfo.currentSelecte
								.values()) {

							if (TextUtils.equals(goodsSubSp.subSpecKey,
									subSpec.subSpecKey)) {
								rbSpecValue.setChecked(true);
								break;
							}
						}

					}
				}

				llGoodsSpec.addView(goodSpecListView);
				goodSpecListView.setPadding(0, 10, 0, 0);
			}
		} else {
			tvGoodsSpecStr.setText("已选   " + selectCount + "件");
		}
	}

	/**
	 * 显示所有已选择的规格
	 */
	private void setSelectedSpecs() {
		StringBuffer sb = new StringBuffer();
		if (mGoodsInfo.currentSelecte != null
				&& mGoodsInfo.currentSelecte.size() > 0) {
			selectSpecsStr = "";
			// The key is built in goodsSpecList order, not in the order the user clicked. For
			// example, specs with chosen keys "3" and "7" give "3|7|" and a name list such as
			// "红,L,".
			for (int i = 0; i < mGoodsInfo.goodsSpecList.size(); i++) {
				String key = mGoodsInfo.goodsSpecList.get(i).goodsSpec.goodsSpecId;
				GoodsSubSp sp = mGoodsInfo.currentSelecte.get(key);
				if (sp != null) {
					selectSpecsStr = selectSpecsStr + sp.subSpecName + ",";
					sb.append(sp.subSpecKey).append("|");
				}

			}
			// The whole key must match, so "11|2|" never resolves the entry of "1|2|" and a partial
			// choice resolves none. With nothing selected this block is skipped and goodsId keeps
			// its previous value.
			for (final WholesaleGoodsBody.Duiying duiying : mGoodsInfo.specGoodsList) {
				if (sb.toString().equals(duiying.specKey) 
						) {
					mGoodsInfo.goodsId = duiying.goodsId;
					break;
				}
			}
			tvGoodsSpecStr.setText("已选 " + selectSpecsStr + "  " + selectCount
					+ "件");
			tvGoodsPrice.setText("￥ " + mGoodsInfo.goodsPrice);
		}
	}

	/**
	 * Order matters: setSelectedSpecs() must set goodsId before updataGoodsPrice() looks up that
	 * id's price, storage and promotions, and only then are the views refreshed.
	 */
	public void update(WholesaleGoodsBody goodsInfo) {
		mGoodsInfo = goodsInfo;
		setSelectedSpecs();
		updataGoodsPrice();
		mGoodsInfo.selectCount = selectCount;
		if (mOnGoodsCountChangeListener != null) {
			mOnGoodsCountChangeListener.onGoodsCountChange(selectCount);
			sendBroadcast();
		}
		tvGoodsPrice.setText("￥ " + mGoodsInfo.goodsPrice);
		goods_storage.setText(mGoodsInfo.goodsStorage);
		ImageLoader.getInstance().displayImage(goodsInfo.goodsImage, ivGoodsPic);
		
	}

	/**
	 * 根据数量更新对应的商品message
	 */
	private void updataGoodsPrice() {
		// For each entry, index ends at the last tier whose buyCount is at most selectCount,
		// defaulting to 0. Tiers 10, 50, 100 with a count of 60 give index 1; a count of 5 matches
		// none and uses the first tier's price.
		for (final WholesaleGoodsBody.Duiying duiying : mGoodsInfo.specGoodsList) {
			int index = 0;
			for (int i = 0; i < duiying.goodsWholesale.size(); i++) {
				if (selectCount >= duiying.goodsWholesale.get(i).buyCount) {
					index = i;
				}
			}
			// Until a spec combination has resolved a positive goodsId, nothing is copied and the
			// price stays as it was.
			if(mGoodsInfo.goodsId>0){
				if (duiying.goodsId == mGoodsInfo.goodsId) { 
					mGoodsInfo.goodsWholesale = duiying.goodsWholesale;
					mGoodsInfo.goodsPrice = duiying.goodsWholesale.get(index).buyPrice;
					mGoodsInfo.goodsStorage = duiying.storage;
					mGoodsInfo.salesVolume = duiying.volume;
					mGoodsInfo.salesPromotionList = duiying.promotionList;
					break;
				}
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_dialog_dismiss:
			mDialog.dismiss();
			break;
		// At 1 the count stays unchanged. The setText below also fires the watcher, which updates
		// selectCount even when no listener is set.
		case R.id.ib_count_minus:
			String minusCount = etCount.getText().toString();
			if (TextUtils.isEmpty(minusCount)) {
				minusCount = "1";
				etCount.setText("1");
				selectCount = 1;
			}
			int minus = Integer.parseInt(minusCount);
			if (minus > 1) {
				etCount.setText((minus - 1) + "");
				if (mOnGoodsCountChangeListener != null) {
					selectCount = minus - 1;
					mGoodsInfo.selectCount = selectCount;
					mOnGoodsCountChangeListener
							.onGoodsCountChange(selectCount);
					sendBroadcast();
				}
			}
			update(mGoodsInfo);
			break;

		// An empty field is treated as 1, so plus gives 2; "3" gives 4.
		case R.id.ib_count_plus:
			String plusCount = etCount.getText().toString();
			if (TextUtils.isEmpty(plusCount)) {
				plusCount = "1";
				selectCount = 1;
			}
			int plus = Integer.parseInt(plusCount);
			etCount.setText((plus + 1) + "");
			selectCount = plus + 1;
			mGoodsInfo.selectCount = selectCount;
			if (mOnGoodsCountChangeListener != null) {
				mOnGoodsCountChangeListener.onGoodsCountChange(selectCount);
				sendBroadcast();
			}
			update(mGoodsInfo);
			break;

		// Needs a logged-in user (id above 0) and a resolved spec id; without login the user goes
		// to login with flag true, meaning add to cart.
		case R.id.btn_addto_cart:
			if(NordeTroApplication.getInstance().getUserId()>0){
				if(mGoodsInfo.goodsId>0){
					addGoodsListToCart(NordeTroApplication
							.getInstance().getUserId(),
							goodsList(mGoodsInfo.goodsId, selectCount));
				}else{
					Toast.makeText(mContext, "请选择规格", Toast.LENGTH_LONG).show();
				}
			}else{
				startToLogin(true);
			}
			break;

		// The dialog closes before buy(), so a below-minimum toast from buy() appears after the
		// dialog is gone.
		case R.id.btn_purchase:
			if(NordeTroApplication.getInstance().getUserId()>0){
				if(mGoodsInfo.goodsId>0){
					mDialog.dismiss();
					buy();
				}else{
					Toast.makeText(mContext, "请选择规格", Toast.LENGTH_LONG).show();
				}
			}else{
				startToLogin(false);
			}
			break;

		// Unlike the two other buttons, OK checks no login, and passes whatever user id the
		// application holds.
		case R.id.btn_ok:
			if(mGoodsInfo.goodsId>0){
				if (mIsAddtoCart) {
					addGoodsListToCart(NordeTroApplication
							.getInstance().getUserId(),
							goodsList(mGoodsInfo.goodsId, selectCount));
				} else {
					mDialog.dismiss();
					buy();
				}
			}else{
				Toast.makeText(mContext, "请选择规格", Toast.LENGTH_LONG).show();
			}
			
			break;

		default:
			break;
		}
	}
	private int getMinCount(){
		// The minimum order is the first tier of the chosen specGoodsList entry, or 1 if it has none.
		for (WholesaleGoodsBody.Duiying duiying : mGoodsInfo.specGoodsList)
			if (duiying.goodsId == mGoodsInfo.goodsId && duiying.goodsWholesale.size() > 0)
				return duiying.goodsWholesale.get(0).buyCount;
		return 1;
	}
	/**
	 * Wraps one product id and its count as the single entry the cart request takes.
	 */
	private List<AddGoods> goodsList(int goodsId, int goodsCount) {
		List<AddGoods> addGoodsList = new ArrayList<AddGoods>();
		AddGoods addGoods = new AddGoods();
		addGoods.goodsId = goodsId;
		addGoods.goodsNum = goodsCount;
		addGoodsList.add(addGoods);
		return addGoodsList;
	}

	/**
	 * 添加多个产品到进货单
	 */
	private void addGoodsListToCart(final int userId,
			final List<AddGoods> goodsList) {
		Server server = new Server(mContext, "努力加载中……") {
			@Override
			protected Integer doInBackground(String... params) {
				AddCartList addCartList = new AddCartList();
				try {
					// RespCode 0 means success in onPostExecute; any exception makes the result -1
					// and leaves msg as it was before this call.
					CuncResponse resp = addCartList.request(userId, goodsList);
					msg=resp.errorMsg;
					return resp.RespCode;
				} catch (Exception e) {
					Log.e("devlog", "Exception-- >" + e.toString());
				}
				return -1;
			}

			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				// Only success closes the dialog; on failure it stays open with the server's
				// message.
				if (result.intValue() == 0) {
					Toast.makeText(mContext, "已加入进货单", Toast.LENGTH_LONG).show();
					mDialog.dismiss();
				} else {
					Toast.makeText(mContext, msg, Toast.LENGTH_LONG)
							.show();
				}
			}

		};
		server.execute("");
	}

	/**
	 * 得到本地选中的订单 走下一流程
	 */

	private void buy() {
		// getMinCount() is the first tier of the chosen entry, so with tiers 10 and 50 a count of
		// 8 is refused.
		if(selectCount<getMinCount()){
			Toast.makeText(mContext, "不足起批量", Toast.LENGTH_LONG).show();
		}else{
		// Builds one order for this product's store containing one goods line with the resolved
		// goodsId and count; storeId must be a numeric string for parseInt.
		CartGoodsInfo reqGoodsInfo = new CartGoodsInfo();
		ArrayList<CartGoodsInfo.OrderListe> orderListes = new ArrayList<CartGoodsInfo.OrderListe>();
		CartGoodsInfo.OrderListe orderListe = new CartGoodsInfo.OrderListe();
		ArrayList<CartGoodsInfo.OrderListe.GoodsListe> goodsListes = new ArrayList<CartGoodsInfo.OrderListe.GoodsListe>();
		CartGoodsInfo.OrderListe.GoodsListe goodsListe = new CartGoodsInfo.OrderListe.GoodsListe();
		goodsListe.setGoodsCount(selectCount);
		goodsListe.setGoodsId(mGoodsInfo.goodsId);
		orderListe.setShippingType("");
		orderListe.setStoreId(Integer.parseInt(mGoodsInfo.storeId));
		goodsListes.add(goodsListe);
		orderListe.setGoodsListes(goodsListes);
		orderListes.add(orderListe);
		reqGoodsInfo.setOrderListes(orderListes);

		Intent intent = new Intent(mContext, OrderConfirmActivity2.class);
		Bundle mBundle = new Bundle();
		// OrderConfirmActivity2 receives the order under the "CartGoodsInfo" key as a
		// Serializable.
		mBundle.putSerializable("CartGoodsInfo", reqGoodsInfo);
		intent.putExtras(mBundle);
		mContext.startActivity(intent);}
	}

	/**
	 * 去登陆
	 */
	private void startToLogin(Boolean flag) {
		// The login screen receives the product id captured at show(), the count, and flag, which
		// is true from add to cart and false from purchase.
		Intent intent = new Intent(mContext, LoginActivity.class);
		intent.putExtra("goodsId", goodsId);
		intent.putExtra("goodsNum", selectCount);
		intent.putExtra("flag", flag);
		mDialog.dismiss();
		mContext.startActivity(intent);
	}

	private void sendBroadcast() {// 刷新UI
		// A local broadcast with action "updata_ui" and no extras, delivered only inside this
		// app's process; it is sent whenever the count listener is notified.
		Intent intent = new Intent("updata_ui");
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
	}

	public interface OnSpecSelectedListener {
		public void onSpecSelected(String specId);
	}

	/**
	 * Called with the current count after every count change and on each update(), and only when a
	 * listener has been set.
	 */
	public interface OnGoodsCountChangeListener {
		public void onGoodsCountChange(int count);
	}
}
