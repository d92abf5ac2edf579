/*
 * Shows a bottom-sheet dialog where the shopper picks one value per spec group and a quantity for
 * a goods item, then adds it to the cart or goes to order confirmation. show() must be called
 * first: it inflates the views, reads the spec maps from the goods detail and calls fillData(),
 * which builds one radio row per spec group. Checking a value records it in specIdMap, and the
 * sorted value ids are looked up in specList to find the matching goods id, which is reported
 * through OnSpecSelectedListener. The host is expected to fetch that goods and pass it to
 * update(). Quantity edits flow through the count field and OnGoodsCountChangeListener.
 */
package com.nordetro.client.custom;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nordetro.client.MainActivity;
import com.nordetro.client.R;
import com.nordetro.client.activity.LoginActivity;
import com.nordetro.client.activity.OrderConfirmActivity;
import com.nordetro.client.app.NordeTroApplication;
import com.nordetro.client.bean.CartGoodsInfo;
import com.nordetro.client.bean.GoodsDetail;
import com.nordetro.client.netWork.OkHttpClientManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Holds the views, the current goods detail, the working goods and store ids and the quantity;
 * every view field is null until show() runs, so the other public methods depend on it.
 */
public class GoodsSpecFilterDialog implements View.OnClickListener {
    private LinearLayout llGoodsSpec;
    private ImageButton ibCountMinus;
    private ImageButton ibCountPlus;
    private ImageButton ibDialogDismiss;
    private EditText etCount;
    private ImageView ivGoodsPic;
    private TextView tvGoodsPrice;
    private TextView tvGoodsSpecStr;
    private Button btnAddToCart;
    private Button btnPurchase;
    private Context mContext;
    private GoodsDetail mGoodsDetail;
    private CustomDialog mDialog;
    private String goodsId;//选中的商品ID
    private String storeId;//商品店铺编号ID
    /**
     * Working quantity, kept at 1 or more by the text watcher and the minus button, and sent with
     * cart, login and purchase requests.
     */
    private int count = 1;//商品数量
    private String selectSpecsStr;//选择的商品规格名称集合
    /**
     * Spec group index to group name, used as each row's title.
     */
    private TreeMap<Integer, String> goodsSpecKey;
    /**
     * Maps a key of the chosen value ids, sorted ascending and joined with "|", to the goods id
     * for that combination.
     */
    private TreeMap<String, String> specList;
    /**
     * Spec group index to (value id to value name); each group becomes one radio row.
     */
    private TreeMap<Integer, TreeMap<Integer, String>> goodsSpecValue;
    /**
     * Value id to value name for the values of the current goods; used to pre-check buttons and
     * build the selected label.
     */
    private TreeMap<Integer, String> goodsSpecs;
    /**
     * Spec group index to the value id currently checked in that group; one entry per group, so a
     * new pick replaces the old one.
     */
    private HashMap<Integer, Integer> specIdMap = new HashMap<>();//存储选择的规格信息
    private OnSpecSelectedListener mOnSpecSelectedListener;
    private OnGoodsCountChangeListener mOnGoodsCountChangeListener;

    public OnSpecSelectedListener getmOnSpecSelectedListener() {
        return mOnSpecSelectedListener;
    }

    public void setmOnSpecSelectedListener(OnSpecSelectedListener mOnSpecSelectedListener) {
        this.mOnSpecSelectedListener = mOnSpecSelectedListener;
    }

    public OnGoodsCountChangeListener getmOnGoodsCountChangeListener() {
        return mOnGoodsCountChangeListener;
    }

    public void setmOnGoodsCountChangeListener(OnGoodsCountChangeListener mOnGoodsCountChangeListener) {
        this.mOnGoodsCountChangeListener = mOnGoodsCountChangeListener;
    }

    /**
     * 规格选择变更接口
     */
    public interface OnSpecSelectedListener {
        /**
         * 选中商品规格
         *
         * @param goodsId 选中的商品ID
         */
        public void onSpecSelected(String goodsId);
    }

    /**
     * 商品数量变更接口
     */
    public interface OnGoodsCountChangeListener {
        /**
         * 商品数量变更
         *
         * @param count 变更后的数量
         */
        public void onGoodsCountChange(int count);
    }

    /**
     * Builds and shows the dialog for the given goods and starting quantity, resetting goodsId and
     * storeId to that goods. The listeners are attached before fillData() fills the count field,
     * so the watcher sees that first text too.
     */
    public void show(Context context, GoodsDetail mGoodsDetail, int count) {
        mContext = context;
        mDialog = CustomDialog.create(context, R.style.FilterDialogStyleBottom);
        this.count = count;
        this.mGoodsDetail = mGoodsDetail;
        mDialog.setCanceledOnTouchOutside(true);
        goodsId = mGoodsDetail.getBody().getGoodsId();
        storeId = mGoodsDetail.getBody().getStoreId();
        View view = View.inflate(context, R.layout.good_spec_dialog, null);
        llGoodsSpec = (LinearLayout) view.findViewById(R.id.ll_spec);
        ibCountMinus = (ImageButton) view.findViewById(R.id.ib_count_minus);
        ibCountPlus = (ImageButton) view.findViewById(R.id.ib_count_plus);
        ibDialogDismiss = (ImageButton) view.findViewById(R.id.ib_dialog_dismiss);
        etCount = (EditText) view.findViewById(R.id.et_count);
        ibCountMinus.setOnClickListener(this);
        ibCountPlus.setOnClickListener(this);
        ibDialogDismiss.setOnClickListener(this);
        ivGoodsPic = (ImageView) view.findViewById(R.id.iv_goods_pic);
        tvGoodsPrice = (TextView) view.findViewById(R.id.tv_goods_price);
        tvGoodsSpecStr = (TextView) view.findViewById(R.id.tv_goods_spec);
        btnAddToCart = (Button) view.findViewById(R.id.btn_addto_cart);
        btnPurchase = (Button) view.findViewById(R.id.btn_purchase);
        btnAddToCart.setOnClickListener(this);
        btnPurchase.setOnClickListener(this);

        etCount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Recomputes count from the field after any edit, including edits made by setText in
            // this class. Empty text or "0" becomes 1, anything else is parsed as an integer. The
            // new count is then pushed to the count listener.
            @Override
            public void afterTextChanged(Editable s) {
                String countStr = etCount.getText().toString();
                if (TextUtils.isEmpty(countStr) || "0".equals(countStr)) {
                    GoodsSpecFilterDialog.this.count = 1;
                } else {
                    GoodsSpecFilterDialog.this.count = Integer.parseInt(etCount.getText().toString());
                }
                if (mOnGoodsCountChangeListener != null) {
                    mOnGoodsCountChangeListener.onGoodsCountChange(GoodsSpecFilterDialog.this.count);
                }
            }
        });
        goodsSpecKey = mGoodsDetail.getBody().getGoodsSpecKey();
        specList = mGoodsDetail.getBody().getSpecList();
        goodsSpecs = mGoodsDetail.getBody().getGoodsSpec();
        fillData();


        mDialog.setContentVw(view).setGravity(CustomDialog.CGravity.BOTTOM);
        mDialog.show();
    }

    /**
     * 填充窗体数据
     */
    public void fillData() {
        // Setting the text here also runs the watcher, so the count listener is notified once
        // while the dialog is being filled.
        etCount.setText("" + count);
        tvGoodsPrice.setText("￥ " + mGoodsDetail.getBody().getPrice());
        ImageLoader.getInstance().displayImage(mGoodsDetail.getBody().getGoodsImage(), ivGoodsPic, commentsOptions);
        createSpecsOptions();
    }

    /**
     * Image options for the goods picture: a placeholder while loading and for an empty URI, with
     * memory and disk caching. Built at construction, so it is ready before show() runs.
     */
    DisplayImageOptions commentsOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.goods_detail_recommend_goods_loading_bg)
            .showImageForEmptyUri(R.mipmap.goods_detail_recommend_goods_loading_bg)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .build();

    /**
     * Adds one row per spec group to llGoodsSpec, with a radio button per value tagged with its
     * value id. With no spec groups, only the quantity label is shown.
     */
    private void createSpecsOptions() {
        goodsSpecValue = mGoodsDetail.getBody().getGoodsSpecValue();
        if (goodsSpecValue != null && goodsSpecValue.size() > 0) {
            for (final Integer index : goodsSpecValue.keySet()) {
                LinearLayout goodSpecListView = (LinearLayout) View.inflate(mContext, R.layout.goods_somespec_view, null);
                TextView tvSpecName = (TextView) goodSpecListView.findViewById(R.id.tv_specName);
                FlowRadioGroup rgSpecValues = (FlowRadioGroup) goodSpecListView.findViewById(R.id.rg_specValues);
                tvSpecName.setText(goodsSpecKey.get(index));
                TreeMap<Integer, String> specsListByGroup = goodsSpecValue.get(index);
                for (Integer valueId : specsListByGroup.keySet()) {
                    RadioButton radioButton = new RadioButton(mContext);
                    radioButton.setText(specsListByGroup.get(valueId));
                    radioButton.setTag(valueId);
                    radioButton.setBackgroundResource(R.drawable.goods_specs_selector);
                    radioButton.setTextAppearance(mContext, R.style.goods_spec_text_style);
                    radioButton.setButtonDrawable(mContext.getResources().getDrawable(android.R.color.transparent));
                    radioButton.setTextSize(16);
                    radioButton.setPadding(25, 15, 25, 15);
                    radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                Integer id = (Integer) buttonView.getTag();
                                String specListStr = "";
                                specIdMap.put(index, id);
                                int[] specArr = new int[specIdMap.size()];
                                // Local index into specArr; it shadows the quantity field inside
                                // this listener.
                                int count = 0;
                                Iterator<Map.Entry<Integer, Integer>> iter = specIdMap.entrySet().iterator();
                                while (iter.hasNext()) {
                                    Map.Entry<Integer, Integer> entry = iter.next();
                                    specArr[count] = entry.getValue();
                                    count++;
                                }
                                // Sorting makes the key independent of group order, so it matches
                                // specList whatever order groups were picked in.
                                Arrays.sort(specArr);
                                for (int i = 0; i < specArr.length; i++) {
                                    if (i == 0) {
                                        specListStr = "" + specArr[i];
                                    } else {
                                        specListStr = specListStr + "|" + specArr[i];
                                    }
                                }
                                String goods_id = specList.get(specListStr);
                                if (goods_id != null && !goods_id.equals(mGoodsDetail.getBody().getGoodsId())) {
                                    goodsId = goods_id;
                                    if (mOnSpecSelectedListener != null) {
                                        mOnSpecSelectedListener.onSpecSelected(goods_id);
                                    }
                                }
                            }
                        }
                    });
                    rgSpecValues.addView(radioButton);
                    // Margins are set after addView because the button only gets layout params
                    // once it is added to the group.
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) radioButton.getLayoutParams();
                    params.setMargins(0, 0, 10, 10);
                    radioButton.setLayoutParams(params);
                    // Pre-checks the values that belong to the current goods. The listener is
                    // already attached, so this also fills specIdMap with the starting selection.
                    if (goodsSpecs.get(valueId) != null) {
                        radioButton.setChecked(true);
                    }
                }
                llGoodsSpec.addView(goodSpecListView);
                goodSpecListView.setPadding(0, 10, 0, 0);
            }
            setSelectedSpecs();//设置已选规格名称
        } else {
            tvGoodsSpecStr.setText("已选   " + count + "件");
        }
    }

    /**
     * 设置已选规格名称
     */
    private void setSelectedSpecs() {
        goodsSpecs = mGoodsDetail.getBody().getGoodsSpec();
        if (goodsSpecs != null && goodsSpecs.size() > 0) {
            Iterator<Integer> iterator = goodsSpecs.keySet().iterator();
            selectSpecsStr = "";
            int index = 0;
            while (iterator.hasNext()) {
                if (index == 0) {
                    selectSpecsStr = selectSpecsStr + goodsSpecs.get(iterator.next());
                } else {
                    selectSpecsStr = selectSpecsStr + "、" + goodsSpecs.get(iterator.next());
                }
                index++;
            }
            tvGoodsSpecStr.setText("已选 " + selectSpecsStr + "  " + count + "件");
        } else {
            tvGoodsSpecStr.setText("已选   " + count + "件");
        }
    }

    /**
     * 变更规格选择后更新窗体数据
     */
    public void update(GoodsDetail goodsDetail) {
        mGoodsDetail = goodsDetail;
        tvGoodsPrice.setText("￥ " + mGoodsDetail.getBody().getPrice());
        ImageLoader.getInstance().displayImage(mGoodsDetail.getBody().getGoodsImage(), ivGoodsPic);
        setSelectedSpecs();//设置已选规格名称
    }

    @Override
    public void onClick(View v) {
        // Handles the quantity buttons, close, add-to-cart and buy. The cart and buy actions
        // require a logged-in user, meaning a user id above 0; otherwise they go to login.
        switch (v.getId()) {
            case R.id.ib_count_minus:
                // An empty field is treated as 1. The minus button stops at 1, and each setText
                // also passes through the text watcher.
                String minusCount = etCount.getText().toString();
                if (TextUtils.isEmpty(minusCount)) {
                    minusCount = "1";
                    etCount.setText("1");
                    count = 1;
                }
                int currentCount = Integer.parseInt(minusCount);
                if (currentCount > 1) {
                    etCount.setText("" + (currentCount - 1));
                    if (mOnGoodsCountChangeListener != null) {
                        count = currentCount - 1;
                        mOnGoodsCountChangeListener.onGoodsCountChange(count);
                    }
                }
                break;
            case R.id.ib_count_plus:
                // An empty field is treated as 1, so the first plus press gives 2.
                String plusCount = etCount.getText().toString();
                if (TextUtils.isEmpty(plusCount)) {
                    plusCount = "1";
                    count = 1;
                }
                int currentCount1 = Integer.parseInt(plusCount);

                etCount.setText("" + (currentCount1 + 1));
                count = currentCount1 + 1;
                if (mOnGoodsCountChangeListener != null) {
                    mOnGoodsCountChangeListener.onGoodsCountChange(currentCount1 + 1);
                }
                break;
            case R.id.ib_dialog_dismiss:
                mDialog.dismiss();
                break;
            case R.id.btn_addto_cart:
                if (NordeTroApplication.getInstance().getUserId() > 0) {
                    addToCart();
                } else {
                    startToLogin(true);
                }
                break;
            case R.id.btn_purchase:
                if (NordeTroApplication.getInstance().getUserId() > 0) {
                    mDialog.dismiss();
                    purchase();
                } else {
                    startToLogin(false);
                }
                break;
        }
    }

    /**
     * 非登录状态下点击购物车或购买进入登录页
     */
    private void startToLogin(Boolean flag) {
        Intent mIntent = new Intent(mContext, LoginActivity.class);
        mIntent.putExtra("goodsId", goodsId);
        mIntent.putExtra("goodsNum", count);
        mIntent.putExtra("flag", flag);
        mDialog.dismiss();
        mContext.startActivity(mIntent);
    }

    /**
     * Posts the user id, working goods id and quantity to the cart endpoint. The response is read
     * as a JSON array whose first object carries status and msg. An empty response or empty array
     * shows nothing.
     */
    public void addToCart() {
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", "" + NordeTroApplication.getInstance().getUserId());
        params.put("goodsId", goodsId);
        params.put("goodsNum", "" + count);
        OkHttpClientManager.postSafeAsyn("http://api.example:9080/shop-web/cartController/addCartList.do", "addCartList", new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                Toast.makeText(mContext, "添加失败~", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                if (!TextUtils.isEmpty(response)) {
                    JSONArray jsonArray = JSON.parseArray(response);
                    if (jsonArray != null && jsonArray.size() > 0) {
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        String status = jsonObject.getString("status");
                        String msg = jsonObject.getString("msg");
                        // Status "0" means success: the dialog closes and an alert offers to keep
                        // shopping, which only closes the alert, or to open the main screen at the
                        // cart with "where" set to "goodsdetail". Any other status shows the
                        // server's msg, or a generic failure toast when msg is empty.
                        if ("0".equals(status)) {
                            mDialog.dismiss();
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
                            alertDialog.setMessage("添加成功,在购物车等亲~")
                                    .setCancelable(true)
                                    .setPositiveButton("继续购物", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                        }
                                    }).setNegativeButton("去购物车结算", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(mContext, MainActivity.class);
                                    intent.putExtra("where", "goodsdetail");
                                    mContext.startActivity(intent);
                                }
                            });
                            alertDialog.show();
                        } else {
                            if (TextUtils.isEmpty(msg)) {
                                Toast.makeText(mContext, "添加失败~", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            }
        }, params);
    }

    /**
     * Wraps the working goods id and quantity in a single-store, single-item CartGoodsInfo with an
     * empty shipping type, then passes it serialized to order confirmation. goodsId and storeId
     * must be decimal integer strings, or parseInt throws NumberFormatException.
     */
    public void purchase() {
        CartGoodsInfo reqGoodsInfo = new CartGoodsInfo();
        ArrayList<CartGoodsInfo.OrderListe> orderListes = new ArrayList<>();
        CartGoodsInfo.OrderListe orderListe = new CartGoodsInfo.OrderListe();
        ArrayList<CartGoodsInfo.OrderListe.GoodsListe> goodsListes = new ArrayList<>();
        CartGoodsInfo.OrderListe.GoodsListe goodsListe = new CartGoodsInfo.OrderListe.GoodsListe();
        goodsListe.setGoodsCount(count);
        goodsListe.setGoodsId(Integer.parseInt(goodsId));
        orderListe.setShippingType("");
        orderListe.setStoreId(Integer.parseInt(storeId));
        goodsListes.add(goodsListe);
        orderListe.setGoodsListes(goodsListes);
        orderListes.add(orderListe);
        reqGoodsInfo.setOrderListes(orderListes);
        Intent intent = new Intent(mContext, OrderConfirmActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("CartGoodsInfo", reqGoodsInfo);
        intent.putExtras(mBundle);
        mContext.startActivity(intent);
    }
}
