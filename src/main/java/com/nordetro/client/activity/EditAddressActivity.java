/*
 * Edits an existing shipping address when the intent carries a serialized Address, and otherwise
 * creates a new one, posting to the update or add endpoint. The region is chosen through
 * AddressSelectDialog, started with request code 1009, and its result fills the three id fields
 * and the combined region text. Save checks the form in a fixed order (name, phone, region,
 * street) and shows only the first problem it finds. It then sends the form, with a progress
 * dialog shown from onBefore until onAfter. Status 0 finishes the screen, status 1 clears the user
 * id and sends a login notice, and any other code reports failure.
 */
package com.nordetro.client.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nordetro.client.R;
import com.nordetro.client.app.NordeTroApplication;
import com.nordetro.client.bean.Address;
import com.nordetro.client.netWork.OkHttpClientManager;
import com.nordetro.client.utils.Utils;
import com.squareup.okhttp.Request;

import java.util.HashMap;

/**
 * 新增或编辑收货地址：没有传address为新增，传了为编辑
 */
public class EditAddressActivity extends BaseActivity {

    private ImageView goback;
    private TextView mTitle;
    private EditText mShippingName;
    private EditText mPhoneNumber;
    private TextView mArea;
    private EditText mStreetInfo;
    private Button mSave;
    private Address address;
    /**
     * These start empty and change only after a region is picked, so an edit without a new pick
     * sends them as empty strings.
     */
    private String province_id = "", city_id = "", area_id = "";

    @Override
    protected void initView() {
        setContentView(R.layout.activity_edit_address);
        goback = (ImageView) findViewById(R.id.goback);
        mTitle = (TextView) findViewById(R.id.title);
        mShippingName = (EditText) findViewById(R.id.shipping_name);
        mPhoneNumber = (EditText) findViewById(R.id.phone_number);
        mArea = (TextView) findViewById(R.id.area);
        mStreetInfo = (EditText) findViewById(R.id.street_info);
        mSave = (Button) findViewById(R.id.save_address);
    }

    @Override
    protected void initData() {
        // Null when no address extra is present, which selects add mode both here and in
        // saveAddress.
        address = (Address) getIntent().getSerializableExtra("address");
        if (address != null) {
            mTitle.setText("编辑收货地址");
            mShippingName.setText(address.shippingName);
            mPhoneNumber.setText(address.phoneNumber);
            // The stored region text is shown, so the region check passes when editing without a
            // new pick.
            mArea.setText(address.address);
            mStreetInfo.setText(address.streetInfo);
        } else {
            mTitle.setText("新增收货地址");
        }
    }

    @Override
    protected void setListenr() {
        goback.setOnClickListener(this);
        mArea.setOnClickListener(this);
        mSave.setOnClickListener(this);
    }

    @Override
    protected void processClick(View view) {
        switch (view.getId()) {
            case R.id.goback:
                finish();
                break;
            case R.id.area:
                Intent intent = new Intent(this, AddressSelectDialog.class);
                // 1009 must match the request code checked in onActivityResult.
                startActivityForResult(intent, 1009);
                break;
            case R.id.save_address:
                if (TextUtils.isEmpty(mShippingName.getText().toString().trim())) {
                    Toast.makeText(this, "收货人不能为空", Toast.LENGTH_LONG).show();
                } else if (!mPhoneNumber.getText().toString().trim().matches("1\\d{10}$")) {
                    Toast.makeText(this, "手机号码不合法", Toast.LENGTH_LONG).show();
                } else if (TextUtils.isEmpty(mArea.getText().toString())) {
                    Toast.makeText(this, "请选择所在地区", Toast.LENGTH_LONG).show();
                } else if (TextUtils.isEmpty(mStreetInfo.getText().toString().trim())) {
                    Toast.makeText(this, "详细地址不能为空", Toast.LENGTH_LONG).show();
                } else {
                    saveAddress();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling the picker returns without RESULT_OK and leaves the previous region text and
        // ids unchanged.
        if (requestCode == 1009 && resultCode == Activity.RESULT_OK) {
            province_id = data.getStringExtra("province_id");
            city_id = data.getStringExtra("city_id");
            area_id = data.getStringExtra("area_id");
            // The three names are joined with single spaces, for example "A B C", and this same
            // text is sent as the address parameter.
            mArea.setText(data.getStringExtra("province_name") + " " + data.getStringExtra("city_name")
                    + " " + data.getStringExtra("area_name"));
        }
    }

    /**
     * 编辑时没有重新选地区，地区编号为空，服务端保留原来的地区
     */
    private void saveAddress() {
        String url;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userId", NordeTroApplication.getInstance().getUserId() + "");
        if (address != null) {
            url = "http://app.shop.example:9080/cct-shop-web/addressController/updateShippingAddress.do";
            // addressId is sent only for updates; the tag passed to the request below also
            // switches between the two operations.
            params.put("addressId", address.addressId + "");
        } else {
            url = "http://app.shop.example:9080/cct-shop-web/addressController/addShippingAddress.do";
        }
        params.put("shippingName", mShippingName.getText().toString().trim());
        params.put("phoneNumber", mPhoneNumber.getText().toString().trim());
        params.put("provinceId", province_id);
        params.put("cityId", city_id);
        params.put("areaId", area_id);
        params.put("address", mArea.getText().toString());
        params.put("streetInfo", mStreetInfo.getText().toString().trim());
        OkHttpClientManager.postSafeAsyn(url, address != null ? "updateShippingAddress" : "addShippingAddress",
                new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        Toast.makeText(EditAddressActivity.this, "保存地址失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);
                        // Shows the progress dialog before the request, and onAfter dismisses it.
                        dialogShow(false);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        dialogDismiss();
                    }

                    @Override
                    public void onResponse(String response) {
                        // An empty response returns quietly, with no toast.
                        if (TextUtils.isEmpty(response)) {
                            return;
                        }
                        JSONArray jsonArray = JSONArray.parseArray(response);
                        if (jsonArray != null && jsonArray.size() > 0) {
                            JSONObject jsonObject = jsonArray.getJSONObject(0);
                            int status = jsonObject.getIntValue("status");
                            if (status == 0) {
                                Toast.makeText(EditAddressActivity.this, "保存地址成功", Toast.LENGTH_SHORT).show();
                                finish();
                            } else if (status == 1) {
                                NordeTroApplication.getInstance().setUserId(0);
                                Utils.sendLoginNotify();
                            } else {
                                Toast.makeText(EditAddressActivity.this, "保存地址失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }, params);
    }
}
