/*
 * Collects complaint text for one goods item of an order and posts it with the user, order and
 * goods ids and the from flag taken from the launching intent. The submit button is disabled while
 * the request is pending and re-enabled in either callback. Status 0 closes the screen. Status 1
 * clears the stored user id and sends a login notice before showing the server message.
 */
package com.nordetro.client.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nordetro.client.R;
import com.nordetro.client.app.NordeTroApplication;
import com.nordetro.client.netWork.OkHttpClientManager;
import com.nordetro.client.utils.Utils;
import com.squareup.okhttp.Request;

import java.util.HashMap;

/**
 * 投诉订单中的一件商品。from为0是零售订单，其他为批发订单
 */
public class BuyersComplaintsActivity extends BaseActivity {

    private static final String COMPLAIN_URL = "http://app.shop.example:9080/cct-shop-web/v1_1_3/complainController/addComplain.do";

    private ImageView iv_back;
    private EditText et_content;
    private Button bt_submit;
    private String orderId;
    private String goodsId;
    private int from;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_buyers_complaints);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        et_content = (EditText) findViewById(R.id.et_content);
        bt_submit = (Button) findViewById(R.id.bt_submit);
    }

    @Override
    protected void initData() {
        orderId = getIntent().getStringExtra("orderId");
        goodsId = getIntent().getStringExtra("goodsId");
        // A missing extra yields 0.
        from = getIntent().getIntExtra("from", 0);
    }

    @Override
    protected void setListenr() {
        iv_back.setOnClickListener(this);
        bt_submit.setOnClickListener(this);
    }

    @Override
    protected void processClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.bt_submit:
                submit();
                break;
        }
    }

    private void submit() {
        String content = et_content.getText().toString().trim();
        // The text is trimmed before the check, so input made only of whitespace is rejected
        // without sending any request.
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(this, "请填写投诉内容", Toast.LENGTH_SHORT).show();
            return;
        }
        // Disabling the button stops a second tap from posting a duplicate complaint while the
        // first is still pending.
        bt_submit.setEnabled(false);
        HashMap<String, String> params = new HashMap<String, String>();
        // Concatenating with an empty string turns the numeric user id into the String the params
        // map needs.
        params.put("userId", "" + NordeTroApplication.getInstance().getUserId());
        params.put("orderId", orderId);
        params.put("goodsId", goodsId);
        params.put("content", content);
        params.put("from", "" + from);
        OkHttpClientManager.postSafeAsyn(COMPLAIN_URL, "addComplain", new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                bt_submit.setEnabled(true);
                Toast.makeText(BuyersComplaintsActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                // Re-enabled first so the user can try again after any status other than success.
                bt_submit.setEnabled(true);
                JSONArray jsonArray = JSON.parseArray(response);
                // A null or empty array counts as failure; otherwise the first object holds status
                // and msg.
                if (jsonArray == null || jsonArray.size() == 0) {
                    Toast.makeText(BuyersComplaintsActivity.this, "投诉失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                JSONObject jsonObject = jsonArray.getJSONObject(0);
                int status = jsonObject.getIntValue("status");
                if (status == 0) {
                    Toast.makeText(BuyersComplaintsActivity.this, "投诉已提交，请耐心等待处理", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    // Status 1 resets the user id to 0 and sends a login notification, and the
                    // server msg is still shown after that.
                    if (status == 1) {
                        NordeTroApplication.getInstance().setUserId(0);
                        Utils.sendLoginNotify();
                    }
                    Toast.makeText(BuyersComplaintsActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                }
            }
        }, params);
    }
}
