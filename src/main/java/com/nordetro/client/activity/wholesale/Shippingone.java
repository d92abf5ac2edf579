/*
 * First step of shipping an order: loads the order's receiver details, lets the seller edit them,
 * saves them, then opens Shippingtwo. initData posts a getShippingInfo command for the orderId
 * from the intent. On status 0 it fills the five fields from the parsed ShippingoneBean. next
 * needs that bean plus a name, mobile phone and street. It sends the edited values through
 * SetShippingone, and on success passes the bean to Shippingtwo and closes this screen. The
 * errormsg field carries error text from each background step to its onPostExecute.
 */
package com.nordetro.client.activity.wholesale;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.nordetro.client.R;
import com.nordetro.client.activity.BaseActivity;
import com.nordetro.client.app.NordeTroApplication;
import com.nordetro.client.bean.ShippingoneBean;
import com.nordetro.client.netWork.CuncResponse;
import com.nordetro.client.netWork.OkHttpClientManager;
import com.nordetro.client.netWork.Server;
import com.nordetro.client.netWork.SetShippingone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 发货第一步：核对收货地址，保存后进入第二步选择物流
 */
public class Shippingone extends BaseActivity {
    /**
     * Endpoint for the getShippingInfo request built in initData.
     */
    private static final String URL = "http://app.shop.example:9080/cct-pifa-web/sellerOrderController/getShippingInfo.do";

    private ImageView shippingone_back;
    // 收货人
    private EditText shippingone_name;
    // 手机号
    private EditText shippingone_phone;
    // 固定电话
    private EditText shippingone_tphone;
    // 所在地区
    private EditText shippingone_area;
    // 详细地址
    private EditText shippingone_street;
    // 下一步
    private Button shippingone_next;
    private String orderId;
    /**
     * Stays null until the load succeeds, and next refuses to go on while it is null.
     */
    private ShippingoneBean shippingoneBean;
    private String errormsg;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_shipping_one);
        // Sent with both the load request and the save request.
        orderId = getIntent().getStringExtra("orderId");
        shippingone_back = (ImageView) findViewById(R.id.shippingone_back);
        shippingone_name = (EditText) findViewById(R.id.shippingone_name);
        shippingone_phone = (EditText) findViewById(R.id.shippingone_phone);
        shippingone_tphone = (EditText) findViewById(R.id.shippingone_tphone);
        shippingone_area = (EditText) findViewById(R.id.shippingone_area);
        shippingone_street = (EditText) findViewById(R.id.shippingone_street);
        shippingone_next = (Button) findViewById(R.id.shippingone_next);
    }

    @Override
    protected void initData() {
        new Server(this, "正在加载……") {
            @Override
            protected Integer doInBackground(String... params) {
                // Stays -1 if anything throws before status is read, so the UI shows errormsg
                // instead of filling the fields.
                int code = -1;
                try {
                    JSONObject body = new JSONObject();
                    body.put("userId", NordeTroApplication.getInstance().getUserId());
                    body.put("orderId", orderId);
                    JSONObject command = new JSONObject();
                    command.put("command", "getShippingInfo");
                    command.put("sequenceID", "");
                    command.put("checkDigit", "");
                    command.put("body", body);
                    // The request is a JSON array holding one command object whose body carries
                    // userId and orderId. The reply is read the same way, from the array's first
                    // element.
                    JSONArray input = new JSONArray();
                    input.put(command);
                    String resp = OkHttpClientManager.postSafe(URL, input.toString()).body().string();
                    JSONObject reply = new JSONArray(resp).getJSONObject(0);
                    code = reply.getInt("status");
                    errormsg = reply.optString("msg");
                    // Status 0 parses the body into the bean, and status 1 resets the stored user
                    // id to 0. Any other status only keeps msg for the toast.
                    if (code == 0) {
                        shippingoneBean = JSON.parseObject(reply.getJSONObject("body").toString(), ShippingoneBean.class);
                    } else if (code == 1) {
                        NordeTroApplication.getInstance().setUserId(0);
                    }
                } catch (Exception e) {
                    // Covers network, JSON and parse failures alike, replacing any msg already
                    // read.
                    errormsg = "网络连接失败";
                }
                return code;
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                // Only a successful load fills the fields. On failure they stay empty and the bean
                // stays null, so next will refuse.
                if (result == 0) {
                    shippingone_name.setText(shippingoneBean.reciverName);
                    shippingone_phone.setText(shippingoneBean.reciverMobPhone);
                    shippingone_tphone.setText(shippingoneBean.reciverTelPhone);
                    shippingone_area.setText(shippingoneBean.reciverArea);
                    shippingone_street.setText(shippingoneBean.reciverStreet);
                } else {
                    Toast.makeText(Shippingone.this, errormsg, Toast.LENGTH_SHORT).show();
                }
            }
        }.execute("");
    }

    @Override
    protected void setListenr() {
        shippingone_back.setOnClickListener(this);
        shippingone_next.setOnClickListener(this);
    }

    @Override
    protected void processClick(View view) {
        switch (view.getId()) {
            case R.id.shippingone_back:
                finish();
                break;
            case R.id.shippingone_next:
                next();
                break;
        }
    }

    // 保存收货地址，进入第二步
    private void next() {
        // Guards against pressing next before the load has succeeded.
        if (shippingoneBean == null) {
            Toast.makeText(this, "发货信息获取失败", Toast.LENGTH_SHORT).show();
            return;
        }
        final String name = shippingone_name.getText().toString().trim();
        final String phone = shippingone_phone.getText().toString().trim();
        final String tphone = shippingone_tphone.getText().toString().trim();
        final String area = shippingone_area.getText().toString().trim();
        final String street = shippingone_street.getText().toString().trim();
        // Area and fixed phone may be empty; name, mobile and street may not.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(phone) || TextUtils.isEmpty(street)) {
            Toast.makeText(this, "请填写完整的收货信息", Toast.LENGTH_SHORT).show();
            return;
        }
        new Server(this, "正在提交……") {
            @Override
            protected Integer doInBackground(String... params) {
                CuncResponse resp = new SetShippingone().request(NordeTroApplication.getInstance().getUserId(),
                        orderId, name, area, street, phone, tphone);
                errormsg = resp.errorMsg;
                return resp.RespCode;
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                if (result == 0) {
                    Intent intent = new Intent(Shippingone.this, Shippingtwo.class);
                    // Passes the bean as it was loaded; the edited field values reach the server
                    // only through the SetShippingone request above.
                    intent.putExtra("shippingoneBean", shippingoneBean);
                    startActivity(intent);
                    // 第二步发货后直接回到订单列表
                    finish();
                } else {
                    // Falls back to a generic submit-failure text when the server gave none.
                    Toast.makeText(Shippingone.this, TextUtils.isEmpty(errormsg) ? "提交数据失败" : errormsg,
                            Toast.LENGTH_SHORT).show();
                }
            }
        }.execute("");
    }
}
