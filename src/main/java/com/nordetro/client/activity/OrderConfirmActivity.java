/*
 * Shows an order confirmation screen for a cart passed in through the intent. It fetches the
 * user's default address, posts the cart to a settlement endpoint, and binds the returned
 * per-store order list to the ListView adapter along with totals and address. The fields address
 * and addressId carry the chosen address between the address request, the address picker result,
 * settlement and submit. Submitting rebuilds the order from the settlement data plus the adapter's
 * per-store messages, then opens the cashier screen or, when the checkbox is ticked, runs a
 * negotiation request. Every request wraps one command object in a JSON array, and only the first
 * element of each response array is read.
 */
package com.nordetro.client.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nordetro.client.R;
import com.nordetro.client.adapter.OrderconfirmAdapter;
import com.nordetro.client.app.NordeTroApplication;
import com.nordetro.client.bean.Address;
import com.nordetro.client.bean.CartGoodsInfo;
import com.nordetro.client.bean.DefaultAdd;
import com.nordetro.client.bean.NegotiationBean;
import com.nordetro.client.bean.SettlementBean;
import com.nordetro.client.bean.SubmitOrder;
import com.nordetro.client.bean.SubmitOrderBean;
import com.nordetro.client.netWork.CuncResponse;
import com.nordetro.client.netWork.GetNegotiation;
import com.nordetro.client.netWork.OkHttpClientManager;
import com.nordetro.client.netWork.Server;
import com.nordetro.client.utils.LogUtils;
import com.nordetro.client.utils.NetWorkUtils;
import com.nordetro.client.utils.Utils;
import com.nordetro.client.view.NoDataView;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * Implements the adapter's GoodslistCallback so that the list can ask for a new settlement when
 * goods change.
 */
public class OrderConfirmActivity extends BaseActivity implements OrderconfirmAdapter.GoodslistCallback {
    
    private TextView cart_commit;
    // 服务器返回盛放商品集合的bean对象
    private SettlementBean settlementBean;
    private TextView order_explain;
    private TextView order_address;
    private TextView order_userinfo;
    private TextView order_goodsprice;
    private TextView order_noaddress;
    private ImageView order_back;
    // ListVIew适配器
    private OrderconfirmAdapter orderconfirmAdapter;
    // 购物车对象
    private CartGoodsInfo cartGoodsInfo;

    /**
     * Shipping details shown on screen, filled either from the default address response or from
     * the address picker result, and read when the settlement response is rendered.
     */
    private Address address;
    // 获取默认地址
    private DefaultAdd defaultAdd;
    /**
     * -1 means no address chosen: commitOrder refuses to submit while it is negative, and
     * settlement rendering switches to the no-address layout.
     */
    private int addressId = -1;
    private ImageView order_img;
    private RelativeLayout order_address_rl;
    private ListView order_listview;
    /**
     * Reset to true at the start of every makeData call and cleared when any store has no selected
     * shipping type; commitOrder reads it straight after makeData.
     */
    private boolean commitFlag = true;
    private NoDataView order_nodata;
    /**
     * Read from the intent with default 0 and sent unchanged in the submit body; it is not used
     * anywhere else here.
     */
    private int ifCart;

    /**
     * When checked at the moment a submit succeeds, the flow goes to the negotiation request
     * instead of the cashier screen.
     */
    private CheckBox order_cb;
    /**
     * Written inside doInBackground of engotiation and read in its onPostExecute.
     */
    private NegotiationBean negotiationBean;
    /**
     * One-shot switch that skips the default address fetch in onResume; resetAddress clears it so
     * that an address just picked is not replaced by the default one.
     */
    private boolean addflag = true;
    /**
     * Shared error text: the submit response and the negotiation request both write it, and the
     * negotiation failure toast shows it; getSettlement uses its own local msg instead.
     */
    private String msg = "请求失败";

    @Override
    protected void initView() {
        setContentView(R.layout.cart_orderconfirm);
        Intent intent = getIntent();
        if (intent != null) {
            // The cart is read once here and reused for every settlement request, except those
            // started by the adapter callback, which passes its own goods info.
            cartGoodsInfo = (CartGoodsInfo) intent.getSerializableExtra("CartGoodsInfo");
            // Defaults to 0 when the extra is absent.
            ifCart = intent.getIntExtra("ifCart", 0);
        }
        cart_commit = (TextView) findViewById(R.id.cart_commit);
        order_noaddress = (TextView) findViewById(R.id.order_noaddress);
        order_goodsprice = (TextView) findViewById(R.id.order_goodsprice);
        order_userinfo = (TextView) findViewById(R.id.order_userinfo);
        order_address = (TextView) findViewById(R.id.order_address);
        order_explain = (TextView) findViewById(R.id.order_explain);
        order_back = (ImageView) findViewById(R.id.order_back);
        order_img = (ImageView) findViewById(R.id.order_img);
        order_address_rl = (RelativeLayout) findViewById(R.id.order_address_rl);
        order_listview = (ListView) findViewById(R.id.order_listview);
        order_nodata = (NoDataView) findViewById(R.id.order_nodata);
        order_cb = (CheckBox) findViewById(R.id.order_cb);

        ScrollView order_sv = (ScrollView) findViewById(R.id.order_sv);
        order_sv.smoothScrollTo(0, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 添加新地址时不调用此接口
        if (addflag) {
            getdefAddress();
        }
        // Re-arms the default address fetch for later resumes.
        addflag = true;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListenr() {
        cart_commit.setOnClickListener(this);
        order_back.setOnClickListener(this);
        order_address_rl.setOnClickListener(this);
        order_noaddress.setOnClickListener(this);
        order_cb.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (order_cb.isChecked()) {
                    order_cb.setChecked(true);
                } else {
                    order_cb.setChecked(false);
                }
            }
        });

    }

    /**
     * 获取默认地址
     */
    private void getdefAddress() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userId", NordeTroApplication.getInstance().getUserId() + "");
        OkHttpClientManager.postSafeAsyn("http://app.example:9080/shop-web/addressController/getDefauleAddressInfo.do",
            "getDefauleAddressInfo",
            new OkHttpClientManager.ResultCallback<String>() {

                @Override
                public void onError(Request request, Exception e) {

                }

                @Override
                public void onResponse(String response) {
                    if (!TextUtils.isEmpty(response)) {
                        // Only the first element of the response array is read; an empty or
                        // unparseable-to-array response does nothing.
                        JSONArray jsonArray = JSONArray.parseArray(response);
                        if (jsonArray != null && jsonArray.size() > 0) {
                            JSONObject jsonObject = jsonArray.getJSONObject(0);
                            int status = jsonObject.getInteger("status");
                            if (status == 0 && !TextUtils.isEmpty(jsonObject.getString("body"))) {
                                defaultAdd = JSONObject.parseObject(jsonObject.toJSONString(),
                                    DefaultAdd.class);
                                if (defaultAdd != null) {
                                    address = new Address();
                                    addressId = defaultAdd.getBody().getAddressId();
                                    address.shippingName = defaultAdd.getBody().getShippingName();
                                    address.phoneNumber = defaultAdd.getBody().getPhoneNumber();
                                    address.address = defaultAdd.getBody().getAddress();
                                    // Rendering concatenates address and streetInfo, so setting it
                                    // to empty keeps the word "null" out of the address line.
                                    address.streetInfo = "";
                                    // Settlement runs only after the address outcome is known,
                                    // because rendering chooses between the address block and the
                                    // no-address prompt.
                                    getSettlement(cartGoodsInfo, addressId, NordeTroApplication.getInstance()
                                        .getUserId());
                                } else {
                                    Toast.makeText(getApplicationContext(), "获取地址信息失败", Toast.LENGTH_SHORT)
                                        .show();
                                }
                            } else if (status == 14) {
                                // Status 14 is treated as having no address: the id is reset
                                // before settling so rendering shows the no-address prompt.
                                addressId = -1;
                                getSettlement(cartGoodsInfo, addressId, NordeTroApplication.getInstance().getUserId());
                            } else if (status == 1) {
                                // User id 0 makes commitOrder's login check (id < 1) fail until
                                // the user logs in again.
                                NordeTroApplication.getInstance().setUserId(0);
                                Utils.sendLoginNotify();
                            } else {
                                Toast.makeText(getApplicationContext(), "获取地址信息失败", Toast.LENGTH_SHORT).show();
                            }
                        }

                    }
                }
            }, params);
    }

    /**
     * 获取所有商品结算详情
     * 
     * @param cartGoodsInfo 购物车对象
     * @param addressId 地址id
     * @param userId 用户id
     */
    private void getSettlement(final CartGoodsInfo cartGoodsInfo, final int addressId, final int userId) {
        // The request body is the array string built by encoding, not form parameters.
        String jsonstr = encoding(cartGoodsInfo, addressId, userId);
        OkHttpClientManager.postSafeAsyn("http://app.example:9080/shop-web/cartController/orderSettlement.do",
            new OkHttpClientManager.ResultCallback<String>() {

                @Override
                public void onError(Request request, Exception e) {
                    Toast.makeText(getApplicationContext(), "获取列表失败", Toast.LENGTH_SHORT).show();
                    dialogDismiss();
                }

                @Override
                public void onBefore(Request request) {
                    super.onBefore(request);
                    dialogShow(false);
                }

                @Override
                public void onAfter() {
                    super.onAfter();
                    dialogDismiss();
                }

                @Override
                public void onResponse(String response) {
                    LogUtils.info(OrderConfirmActivity.class, response);
                    if (!TextUtils.isEmpty(response)) {
                        JSONArray jsonArray = JSONArray.parseArray(response);
                        if (jsonArray != null && jsonArray.size() > 0) {
                            JSONObject jsonObject = jsonArray.getJSONObject(0);
                            int status = jsonObject.getInteger("status");
                            // Local variable that shadows the field msg, so settlement errors
                            // never change the text used by the negotiation toast.
                            String msg = jsonObject.getString("msg");
                            if (status == 0 && !TextUtils.isEmpty(jsonObject.getString("body"))) {
                                settlementBean = JSONObject.parseObject(jsonObject.toJSONString(),
                                    SettlementBean.class);
                                if (settlementBean != null) {
                                    order_nodata.postHandle(NoDataView.defult);
                                    LogUtils.info(OrderConfirmActivity.class, jsonObject.toJSONString());
                                    // A fresh adapter replaces the previous one on every
                                    // settlement, and makeData later reads the message map from
                                    // whichever adapter was created last.
                                    orderconfirmAdapter = new OrderconfirmAdapter(OrderConfirmActivity.this,
                                        settlementBean, cartGoodsInfo);
                                    orderconfirmAdapter.setListener(OrderConfirmActivity.this);
                                    order_listview.setAdapter(orderconfirmAdapter);
                                    order_goodsprice.setText("共" + settlementBean.getBody().getGoodsNumTotal() + "件" + ",￥"
                                        + settlementBean.getBody().getPriceTotal());
                                    // This is the final addressId parameter, not the field; with
                                    // -1 or no address object, the prompt is shown and the address
                                    // block hidden.
                                    if (addressId >= 0 && address != null) {
                                        order_img.setVisibility(View.VISIBLE);
                                        order_userinfo.setText("收货人: " + address.shippingName + "  "
                                            + address.phoneNumber);
                                        order_address.setText(address.address + address.streetInfo);
                                        order_explain.setText("(收货不便时,可选择免费代收货服务)");
                                    } else {
                                        order_img.setVisibility(View.GONE);
                                        order_noaddress.setVisibility(View.VISIBLE);
                                        order_address_rl.setVisibility(View.GONE);
                                    }
                                } else {
                                    Toast.makeText(getApplicationContext(), "获取列表失败", Toast.LENGTH_SHORT).show();
                                    finish();
                                }
                            } else if (status == 1) {
                                NordeTroApplication.getInstance().setUserId(0);
                                Utils.sendLoginNotify();
                            } else {
                                if (TextUtils.isEmpty(msg)) {
                                    Toast.makeText(getApplicationContext(), "获取列表失败", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                                }
                                // Any status other than 0 or 1 closes the confirmation screen
                                // after the toast.
                                finish();
                            }
                        }
                    }
                }
            }, jsonstr);
    }

    /***
     * 编码
     * 
     * @param cartGoodsInfo 购物车对象
     * @param addressId 地址id
     * @param userId 用户id
     * @return json字符串
     */
    private String encoding(CartGoodsInfo cartGoodsInfo, int addressId, int userId) {
        org.json.JSONObject jsonObject = new org.json.JSONObject();
        try {
            jsonObject.put("command", "orderSettlement");
            jsonObject.put("sequenceID", "");
            jsonObject.put("checkDigit", "");
            org.json.JSONObject bodyJsonObject = new org.json.JSONObject();
            org.json.JSONArray settleArray = new org.json.JSONArray();// 所有集合

            int size = cartGoodsInfo.getOrderListes().size();
            for (int i = 0; i < size; i++) {
                org.json.JSONObject orderobject = new org.json.JSONObject();
                CartGoodsInfo.OrderListe orderbean = cartGoodsInfo.getOrderListes().get(i);

                orderobject.put("storeId", orderbean.getStoreId());
                orderobject.put("shippingType", orderbean.getShippingType());

                org.json.JSONArray goodsArray = new org.json.JSONArray();// 商品集合

                int len = orderbean.getGoodsListes().size();
                for (int y = 0; y < len; y++) {
                    org.json.JSONObject goodsobject = new org.json.JSONObject();
                    goodsobject.put("goodsId", orderbean.getGoodsListes().get(y).getGoodsId());
                    goodsobject.put("goodsCount", orderbean.getGoodsListes().get(y).getGoodsCount());
                    goodsArray.put(goodsobject);
                }
                orderobject.put("goodsList", goodsArray);
                settleArray.put(orderobject);

            }
            bodyJsonObject.put("orderList", settleArray);
            // Sent as -1 when no address is known, which the server still settles.
            bodyJsonObject.put("addressId", addressId);
            bodyJsonObject.put("userId", userId);
            jsonObject.put("body", bodyJsonObject);
        } catch (JSONException e) {

        }

        // The command is wrapped in an array to match the array shape the responses are read in.
        org.json.JSONArray commandsArray = new org.json.JSONArray();
        commandsArray.put(jsonObject);
        LogUtils.info(OrderConfirmActivity.class, commandsArray.toString());
        return commandsArray.toString();
    }

    @Override
    protected void processClick(View v) {
        switch (v.getId()) {
            case R.id.order_back:// 返回
                finish();
                break;
            case R.id.order_noaddress:// 无地址时选择地址
                jumpAddress();
                break;
            case R.id.order_address_rl:// 跳转到地址界面
                jumpAddress();
                break;
            case R.id.cart_commit:
                commitOrder();
                break;
        }
    }

    /**
     * 生成订单提交数据
     */
    private SubmitOrderBean makeData() {
        Map<Integer, String> messagemap = orderconfirmAdapter == null ? null : orderconfirmAdapter.getMap();
        SubmitOrderBean submitOrderBean = null;
        // Reset here so that a result from an earlier call cannot block or allow this submit.
        commitFlag = true;
        if (settlementBean != null && messagemap != null) {
            submitOrderBean = new SubmitOrderBean();
            ArrayList<SubmitOrderBean.OrderList> suborderlist = new ArrayList<SubmitOrderBean.OrderList>();// 返回实体对象
            int size = settlementBean.getBody().getOrderList().size();
            for (int i = 0; i < size; i++) {
                SubmitOrderBean.OrderList suborder = new SubmitOrderBean.OrderList();
                ArrayList<SubmitOrderBean.OrderList.GoodsList> subgoodsList = new ArrayList<SubmitOrderBean.OrderList.GoodsList>();

                SettlementBean.BodyEntity.OrderListEntity orderentity = settlementBean.getBody().getOrderList().get(i);

                suborder.setStoreId(orderentity.getStoreId());
                // A store with no typed message gets null here; submitEncoding turns that into an
                // empty string.
                suborder.setOrderMessage(messagemap.get(orderentity.getStoreId()));
                suborder.setFreightCompanyId(orderentity.getSelectShippingType());
                // One store without a chosen shipping type is enough to block the whole submit.
                if (TextUtils.isEmpty(orderentity.getSelectShippingType())) {
                    commitFlag = false;
                }

                int len = settlementBean.getBody().getOrderList().get(i).getGoodsList().size();
                for (int y = 0; y < len; y++) {
                    SubmitOrderBean.OrderList.GoodsList subgoods = new SubmitOrderBean.OrderList.GoodsList();
                    subgoods.setGoodsId(orderentity.getGoodsList().get(y).getGoodsId());
                    subgoods.setGoodsNum(orderentity.getGoodsList().get(y).getGoodsNum());
                    subgoodsList.add(subgoods);
                }

                suborder.setGoodsLists(subgoodsList);
                suborderlist.add(suborder);
            }
            // Uses the field, so an address picked through onActivityResult is the one submitted.
            submitOrderBean.setAddressId(addressId);
            submitOrderBean.setUserId(NordeTroApplication.getInstance().getUserId());
            submitOrderBean.setOrderLists(suborderlist);
        }
        return submitOrderBean;
    }

    /**
     * Checks run in order: network, login (user id < 1), address (addressId < 0), shipping chosen,
     * then built data. On status 0 with a body it either starts negotiation or opens the cashier
     * screen with the settlement total, paySn and type 1, then finishes. Status 1 logs out, and
     * other statuses toast the server msg or a default text.
     */
    public void commitOrder() {
        if (!NetWorkUtils.isNetworkAvailable(getApplicationContext())) {
            Toast.makeText(getApplicationContext(), "亲,您的手机网络不太顺畅哦~", Toast.LENGTH_SHORT).show();
            return;
        }
        if (NordeTroApplication.getInstance().getUserId() < 1) {
            Toast.makeText(getApplicationContext(), "请先登陆", Toast.LENGTH_SHORT).show();
            return;
        }
        if (addressId < 0) {
            Toast.makeText(getApplicationContext(), "请填写收货地址", Toast.LENGTH_SHORT).show();
            return;
        }

        SubmitOrderBean sub = makeData();
        if (!commitFlag) {
            Toast.makeText(getApplicationContext(), "请选择配送方式", Toast.LENGTH_SHORT).show();
            return;
        }
        // makeData returns null with commitFlag still true, so a missing settlement or adapter
        // reaches this toast rather than the shipping prompt.
        if (sub == null) {
            Toast.makeText(getApplicationContext(), "提交失败", Toast.LENGTH_SHORT).show();
            return;
        }

        // 集合转json
        String jsonstr = submitEncoding(sub);

        LogUtils.info(OrderConfirmActivity.class, "jsonstr===>>" + jsonstr);
        OkHttpClientManager.postSafeAsyn("http://app.example:9080/shop-web/orderController/submitOrder.do",
            new OkHttpClientManager.ResultCallback<String>() {

                @Override
                public void onError(Request request, Exception e) {
                    dialogDismiss();
                    Toast.makeText(getApplicationContext(), "提交订单失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onBefore(Request request) {
                    super.onBefore(request);
                    dialogShow(false);
                }

                @Override
                public void onAfter() {
                    super.onAfter();
                    dialogDismiss();
                }

                @Override
                public void onResponse(String response) {
                    LogUtils.info(OrderConfirmActivity.class, "response====>>>" + response);
                    if (!TextUtils.isEmpty(response)) {
                        JSONArray jsonArray = JSONArray.parseArray(response);
                        if (jsonArray != null && jsonArray.size() > 0) {
                            JSONObject jsonObject = jsonArray.getJSONObject(0);
                            int status = jsonObject.getInteger("status");
                            // Writes the shared field, so a later negotiation failure before its
                            // own assignment would show this text.
                            msg = jsonObject.getString("msg");
                            if (status == 0 && !TextUtils.isEmpty(jsonObject.getString("body"))) {
                                SubmitOrder submitOrder = JSONObject.parseObject(jsonObject.toJSONString(),
                                    SubmitOrder.class);
                                if (submitOrder != null) {
                                    // Read when the response arrives, not when the submit was
                                    // pressed.
                                    if (order_cb.isChecked()) {
                                        engotiation(submitOrder.getBody().getPaySn());
                                    } else {
                                        Intent intent = new Intent(getApplicationContext(), CashierActivity.class);
                                        // The price comes from the latest settlement response, not
                                        // from the submit response.
                                        intent.putExtra("price", settlementBean.getBody().getPriceTotal());
                                        intent.putExtra("paySn", submitOrder.getBody().getPaySn());
                                        intent.putExtra("type", 1);
                                        startActivity(intent);
                                        finish();
                                    }
                                } else {
                                    Toast.makeText(getApplicationContext(), "提交订单失败", Toast.LENGTH_SHORT).show();
                                }
                            } else if (status == 1) {
                                NordeTroApplication.getInstance().setUserId(0);
                                Utils.sendLoginNotify();
                            } else {
                                if (!TextUtils.isEmpty(msg)) {
                                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getApplicationContext(), "提交订单失败", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                }
            }, jsonstr);
    }

    /**
     * The Server subclass shows the given loading text. Its doInBackground sends user id, paySn
     * and "2" through GetNegotiation, stores the parsed bean and error text, and returns the
     * response code, or -1 if any exception is thrown. onPostExecute opens Negotiation with the
     * goods name, amount and user name when substituteState is "1", opens NegotiationResult with
     * the message otherwise, and finishes; any non-zero result shows msg instead.
     */
    public void engotiation(final String paySn) {
        Server server = new Server(this, "努力加载中……") {
            @Override
            protected Integer doInBackground(String... params) {
                Integer result = -1;
                GetNegotiation getNegotiation = new GetNegotiation();
                try {
                    CuncResponse resp = getNegotiation.request(NordeTroApplication.getInstance().getUserId() + "", paySn, "2");
                    negotiationBean = getNegotiation.getNegotiationBean(resp.RespBody);
                    msg = resp.errorMsg;
                    result = resp.RespCode;
                } catch (Exception e) {
                    // Any exception, including a failure while parsing the body, is reported as
                    // -1, which routes to the msg toast.
                    result = -1;
                }
                return result;
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                // Only code 0 leaves this screen; every other code keeps the order confirmation
                // open.
                if (result == 0) {
                    Intent intent;
                    if (negotiationBean.substituteState.equals("1")) {
                        intent = new Intent(getApplicationContext(), Negotiation.class);
                        intent.putExtra("paySn", paySn);
                        intent.putExtra("goodsName", negotiationBean.goodsName);
                        intent.putExtra("amount", negotiationBean.amount);
                        intent.putExtra("userName", negotiationBean.userName);
                    } else {
                        intent = new Intent(getApplicationContext(), NegotiationResult.class);
                        intent.putExtra("message", negotiationBean.message);
                    }
                    startActivity(intent);
                    finish();
                } else
                    Toast.makeText(OrderConfirmActivity.this, msg, Toast.LENGTH_LONG).show();
            }
        };
        server.execute("");
    }

    /**
     * Builds [{command:"submitOrder", sequenceID:"", checkDigit:"", body:{userId, ifCart,
     * addressId, orderList:[{storeId, orderMessage, shippingType, goodsList:[{goodsId,
     * goodsNum}]}]}}]. The goods count key here is goodsNum, unlike goodsCount in the settlement
     * request. As in encoding, a JSONException leaves a partly filled object that is still sent.
     */
    private String submitEncoding(SubmitOrderBean sub) {
        org.json.JSONObject jsonObject = new org.json.JSONObject();
        try {
            jsonObject.put("command", "submitOrder");
            jsonObject.put("sequenceID", "");
            jsonObject.put("checkDigit", "");

            org.json.JSONObject bodyJsonObject = new org.json.JSONObject();
            org.json.JSONArray orderArray = new org.json.JSONArray();// 所有集合

            int size = sub.getOrderLists().size();
            for (int i = 0; i < size; i++) {
                org.json.JSONObject orderobject = new org.json.JSONObject();
                SubmitOrderBean.OrderList orderbean = sub.getOrderLists().get(i);

                orderobject.put("storeId", orderbean.getStoreId());
                // A missing message is sent as an empty string rather than omitted.
                orderobject.put("orderMessage", orderbean.getOrderMessage() == null ? "" : orderbean.getOrderMessage());
                // The value held as freightCompanyId came from the selected shipping type in
                // makeData and goes back under the shippingType key.
                orderobject.put("shippingType", orderbean.getFreightCompanyId());

                org.json.JSONArray goodsArray = new org.json.JSONArray();// 商品集合

                int len = orderbean.getGoodsLists().size();
                for (int y = 0; y < len; y++) {
                    org.json.JSONObject goodsobject = new org.json.JSONObject();
                    goodsobject.put("goodsId", orderbean.getGoodsLists().get(y).getGoodsId());
                    goodsobject.put("goodsNum", orderbean.getGoodsLists().get(y).getGoodsNum());
                    goodsArray.put(goodsobject);
                }
                orderobject.put("goodsList", goodsArray);
                orderArray.put(orderobject);

            }
            bodyJsonObject.put("userId", sub.getUserId());
            bodyJsonObject.put("ifCart", ifCart);
            bodyJsonObject.put("addressId", sub.getAddressId());
            bodyJsonObject.put("orderList", orderArray);
            jsonObject.put("body", bodyJsonObject);
        } catch (JSONException e) {

        }

        org.json.JSONArray commandsArray = new org.json.JSONArray();
        commandsArray.put(jsonObject);
        return commandsArray.toString();
    }

    /**
     * 跳转到地址列表,选择收货地址,新地址
     */
    private void jumpAddress() {
        Intent addIntent = new Intent(this, AddressListActivity.class);
        addIntent.putExtra("flag", true);
        startActivityForResult(addIntent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 6 && data != null) {
            address = (Address) data.getSerializableExtra("ADDRESS");
            resetAddress(address);
        } else {
            resetAddress(address);
        }
    }

    /**
     * 重新设置地址
     */
    private void resetAddress(Address address) {
        if (address != null) {
            addflag = false;
            order_noaddress.setVisibility(View.GONE);
            order_address_rl.setVisibility(View.VISIBLE);
            order_img.setVisibility(View.VISIBLE);
            addressId = address.addressId;
            getSettlement(cartGoodsInfo, addressId, NordeTroApplication.getInstance().getUserId());
        }
    }

    /**
     * 商品列表变化后重新结算
     */
    @Override
    public void callback(CartGoodsInfo goodsinfo) {
        getSettlement(goodsinfo, addressId, NordeTroApplication.getInstance().getUserId());
    }
}
