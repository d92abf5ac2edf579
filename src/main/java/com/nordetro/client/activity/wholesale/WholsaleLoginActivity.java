/*
 * Runs the wholesale login screen: it checks that both fields are filled, sends the credentials in
 * a background Server task, and on success chains a member-info fetch that saves the profile and
 * finishes the screen with a login result. When the caller passed a goodsId and a true flag, a
 * cart request is fired alongside the member-info fetch. The user id reaches the later steps only
 * through NordeTroApplication, where the login step stores it. The member-info step and the cart
 * request are not ordered against each other.
 */
package com.nordetro.client.activity.wholesale;

import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.nordetro.client.R;
import com.nordetro.client.activity.BaseActivity;
import com.nordetro.client.activity.FindPasswordActivity;
import com.nordetro.client.activity.GuideActivity;
import com.nordetro.client.app.Constants;
import com.nordetro.client.app.NordeTroApplication;
import com.nordetro.client.bean.MemberInfo;
import com.nordetro.client.dbutils.UserInfoDBUtil;
import com.nordetro.client.netWork.CuncResponse;
import com.nordetro.client.netWork.DoLogin;
import com.nordetro.client.netWork.GetMemberInfo;
import com.nordetro.client.netWork.OkHttpClientManager;
import com.nordetro.client.netWork.Server;
import com.squareup.okhttp.Request;
import com.umeng.message.UmengRegistrar;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 批发的登录activity
 */
public class WholsaleLoginActivity extends BaseActivity implements View.OnClickListener {


    private EditText mUserEdit;
    private EditText mPaswordEdit;//密码
    private Button mLoginBut;//登陆按钮
    private Button wholesaleIntroduce;//批发简介
    private TextView mFindPsw;//忘记密码
    private ImageView goback;
    /**
     * Read from the "flag" extra, default false; a cart add after login also needs a non-empty
     * goodsId.
     */
    private boolean flag;
    /**
     * May be null when the caller sends no "goodsId" extra, which turns off the cart step after
     * login.
     */
    private String goodsId;
    /**
     * Quantity for the cart request; it defaults to 1 when the intent has no "goodsNum" extra.
     */
    private int goodsNum;

    @Override
    protected void initView() {

        setContentView(R.layout.wholesale_activity_login);

        goodsId = getIntent().getStringExtra("goodsId");

        goodsNum = getIntent().getIntExtra("goodsNum", 1);

        flag = getIntent().getBooleanExtra("flag", false);

        mUserEdit = (EditText) findViewById(R.id.user_name);
        mPaswordEdit = (EditText) findViewById(R.id.password);
        wholesaleIntroduce = (Button) findViewById(R.id.wholesale_introduce);
        mLoginBut = (Button) findViewById(R.id.login_but);
        mFindPsw = (TextView) findViewById(R.id.find_password);
        goback = (ImageView) findViewById(R.id.goback);
    }

    @Override
    protected void initData() {

        // All four listeners point at this activity, so clicks reach processClick; setListenr is
        // left empty because the wiring happens here.
        goback.setOnClickListener(this);
        mLoginBut.setOnClickListener(this);
        wholesaleIntroduce.setOnClickListener(this);
        mFindPsw.setOnClickListener(this);
    }

    @Override
    protected void setListenr() {

    }

    @Override
    protected void processClick(View v) {
        switch (v.getId()) {
            case R.id.goback:
                finish();
                break;
            case R.id.find_password:
                Intent findPasswordIntent = new Intent(WholsaleLoginActivity.this, FindPasswordActivity.class);
                startActivity(findPasswordIntent);
                break;
            case R.id.login_but://登陆
                // The fields are only checked for being empty, so a single space passes and goes
                // to the server; the username check runs first, so only one toast appears.
                if (TextUtils.isEmpty(mUserEdit.getText().toString())) {
                    Toast.makeText(WholsaleLoginActivity.this,"用户名不能为空", Toast.LENGTH_LONG).show();
                } else if (TextUtils.isEmpty(mPaswordEdit.getText().toString())) {
                    Toast.makeText(WholsaleLoginActivity.this, "密码不能为空", Toast.LENGTH_LONG).show();
                } else {
                    doLogin(mUserEdit.getText().toString(), mPaswordEdit.getText().toString());//请求登录接口
                }
                break;
            case R.id.wholesale_introduce://批发简介
                Intent intent = new Intent(WholsaleLoginActivity.this, GuideActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * 登陆
     */
    private void doLogin(final String userName, final String psw) {
        // Server runs doInBackground off the UI thread, then onPostExecute on it; the string is
        // the progress text it is given.
        Server server = new Server(WholsaleLoginActivity.this, "正在登陆……") {
            @Override
            protected Integer doInBackground(String... params) {

                DoLogin doLogin = new DoLogin();
                Integer responceCode = -1;
                try {
                    // The device registration id is sent with the credentials so the server can
                    // tie this device to the account.
                    String device_token = UmengRegistrar.getRegistrationId(WholsaleLoginActivity.this);// 获取device token
                    CuncResponse resp = doLogin.request(userName, psw, device_token);
                    try {
                        // The body is read as a JSON array; each element holding body.userId
                        // overwrites the stored id, so the last such element wins. A parse failure
                        // is only printed, and the response code is still returned.
                        JSONArray tespJo = new JSONArray(resp.RespBody);
                        for (int i = 0; i < tespJo.length(); i++) {
                            JSONObject object = tespJo.optJSONObject(i);
                            try {
                                JSONObject body = object.getJSONObject("body");
                                NordeTroApplication.getInstance().setUserId(body.getInt("userId"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return resp.RespCode;
                } catch (Exception e) {
                }
                // -1 is returned only when the request or the token lookup throws, so the UI shows
                // the generic failure toast.
                return responceCode;
            }

            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                // Code 0 means success, 4 gets the wrong-credentials toast, and any other code,
                // including -1, gets the generic failure toast.
                if (result == 0) {
                    getMemberInfo(NordeTroApplication.getInstance().getUserId());//获取信息
                    // The cart add is attempted only when the caller gave both a goodsId and flag
                    // true; e.g. a goodsId with flag false logs in without touching the cart.
                    if (!TextUtils.isEmpty(goodsId)) {
                        if (flag) {
                            addToCart(NordeTroApplication.getInstance().getUserId());//去加入购物车
                        }
                    }
                } else if (result == 4) {
                    Toast.makeText(WholsaleLoginActivity.this, "账户或者密码不正确", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(WholsaleLoginActivity.this, "登陆失败", Toast.LENGTH_LONG).show();
                }
            }
        };
        server.execute("");
    }

    /**
     * 获取用户的基本信息
     */
    private void getMemberInfo(final int userId) {
        Server server = new Server(WholsaleLoginActivity.this, "正在刷新数据……") {
            @Override
            protected Integer doInBackground(String... params) {
                GetMemberInfo getMemberInfo = new GetMemberInfo();
                Integer responceCode = -1;
                try {
                    CuncResponse resp = getMemberInfo.request(userId);
                    // The profile is saved to the local DB and its balance is copied into
                    // Constants only when parsing returns a non-null MemberInfo; its userId is
                    // overwritten with the id the login step stored.
                    MemberInfo memberInfo = getMemberInfo.getMemberInfo(resp.RespBody);
                    if (memberInfo != null) {
                        memberInfo.userId = NordeTroApplication.getInstance().getUserId();
                        Constants.userBalance = memberInfo.userBalance;
                        UserInfoDBUtil.getinstanse(WholsaleLoginActivity.this).insertOrUpdataUser(memberInfo);// 保存数据
                    }
                    Log.e("afei", "memberInfo to string" + memberInfo.toString());
                    return resp.RespCode;
                } catch (Exception e) {
                }
                return responceCode;
            }

            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                // Only code 0 completes the login; -1 shows a failure toast, and any other code
                // does nothing visible, leaving the screen open.
                if (result == 0) {
                    //登陆成功
                    String userName = mUserEdit.getText().toString();
                    // 记录用户名，不留密码
                    SharedPreferences pre = getSharedPreferences("user_pre", MODE_PRIVATE);
                    SharedPreferences.Editor edit = pre.edit();
                    edit.putString("user_name", userName);
                    edit.remove("psw");
                    edit.putInt("user_id", NordeTroApplication.getInstance().getUserId());
                    edit.commit();
                    // Constants.wsUserId is set only after this fetch succeeds, not right after
                    // the login call.
                    Constants.wsUserId = NordeTroApplication.getInstance().getUserId();
                    Toast.makeText(WholsaleLoginActivity.this, "登陆成功", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent();
                    intent.putExtra("isLogined", true);
                    // The caller receives result code 10086 with isLogined=true; both must match
                    // what the caller checks in onActivityResult.
                    setResult(10086, intent);
                    finish();
                } else if (result == -1) {
                    Toast.makeText(WholsaleLoginActivity.this, "登陆失败", Toast.LENGTH_LONG).show();
                }
            }
        };
        server.execute("");
    }


    /**
     * Posts userId, goodsId and goodsNum as string form fields, e.g. id 42 and quantity 1 become
     * "42" and "1".
     */
    public void addToCart(int id) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userId", id + "");
        params.put("goodsId", goodsId);
        params.put("goodsNum", goodsNum + "");
        // "addCartList" is the tag passed to postSafeAsyn along with the callback and form fields.
        OkHttpClientManager.postSafeAsyn("http://api.shop.example:9080/shop-web/cartController/addCartList.do", "addCartList", new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(String response) {
                // An empty body, an empty array or a null parse result produces no toast at all.
                if (!TextUtils.isEmpty(response)) {
                    com.alibaba.fastjson.JSONArray jsonArray = JSON.parseArray(response);
                    if (jsonArray != null && jsonArray.size() > 0) {
                        com.alibaba.fastjson.JSONObject jsonObject = jsonArray.getJSONObject(0);
                        String status = jsonObject.getString("status");
                        String msg = jsonObject.getString("msg");
                        // Only the first array element is read; status "0" is success, and any
                        // other status shows the server's msg text, which may be null.
                        if ("0".equals(status)) {
                            Toast.makeText(WholsaleLoginActivity.this, "加入购物车成功", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(WholsaleLoginActivity.this, msg, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        }, params);
    }
}
