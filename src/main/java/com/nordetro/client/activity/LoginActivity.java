/*
 * Collects a user name and password, logs in against the server, then loads the member profile
 * before closing with a result. processClick checks the two fields and calls doLogin. doLogin
 * reads the user id from the response into the application object and, on code 0, calls
 * getMemberInfo. getMemberInfo caches the profile, saves the user name and id to the "user_pre"
 * preferences and finishes with result code 10086. When the screen was opened with a goodsId and a
 * true flag, a successful login also posts that item to the cart through addToCart.
 */
package com.nordetro.client.activity;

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
 * 登陆界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener{

    private EditText mUserEdit;
    private EditText mPaswordEdit;
    private TextView mRegisterBut;
    private Button mLoginBut;
    private TextView mFindPsw;
    private ImageView goback;
    /**
     * Item to add to the cart after login; null when the starting intent has no "goodsId" extra.
     */
    private String goodsId;
    /**
     * Quantity sent with goodsId; defaults to 1 when the intent does not carry it.
     */
    private int goodsNum;
    /**
     * Must be true, together with a non-empty goodsId, for a successful login to add the item to
     * the cart.
     */
    private boolean flag;
    @Override
    protected void initView() {
        setContentView(R.layout.activity_login);
        // String.valueOf accepts an extra of any type, so an int 42 becomes "42"; the hasExtra
        // check keeps goodsId null rather than the text "null" when the extra is absent.
        goodsId=getIntent().hasExtra("goodsId")?String.valueOf(getIntent().getExtras().get("goodsId")):null;
        goodsNum=getIntent().getIntExtra("goodsNum",1);
        flag=getIntent().getBooleanExtra("flag",false);
        mUserEdit=(EditText)findViewById(R.id.user_name);
        mPaswordEdit=(EditText)findViewById(R.id.password);
        mRegisterBut=(TextView)findViewById(R.id.register_but);
        mLoginBut=(Button)findViewById(R.id.login_but);
        mFindPsw=(TextView)findViewById(R.id.find_password);
        goback=(ImageView)findViewById(R.id.goback) ;
    }

    @Override
    protected void initData() {
        goback.setOnClickListener(this);
        mLoginBut.setOnClickListener(this);
        mRegisterBut.setOnClickListener(this);
        mFindPsw.setOnClickListener(this);
        // Prefills the user name saved by the last successful login, or an empty string when none
        // is stored.
        SharedPreferences pre= getSharedPreferences("user_pre",MODE_PRIVATE);
        mUserEdit.setText(pre.getString("user_name", ""));
    }

    @Override
    protected void setListenr() {

    }

    @Override
    protected void processClick(View v) {
        switch (v.getId()){
            case R.id.goback:
                finish();
                break;
            case R.id.register_but:
                Intent intent=new Intent(LoginActivity.this,RegisterActivity.class);
               startActivity(intent);
                break;
            case R.id.find_password:
                Intent intent1=new Intent(LoginActivity.this,FindPasswordActivity.class);
                startActivity(intent1);
                break;
            // The fields are checked in order, so with both blank only the user-name toast shows,
            // and break skips the request; text of spaces counts as non-empty.
            case R.id.login_but:
                if (TextUtils.isEmpty(mUserEdit.getText().toString())){
                    Toast.makeText(LoginActivity.this,"用户名不能为空",Toast.LENGTH_LONG).show();
                    break;
                }
                if (TextUtils.isEmpty(mPaswordEdit.getText().toString())){
                    Toast.makeText(LoginActivity.this,"密码不能为空",Toast.LENGTH_LONG).show();
                    break;
                }
                doLogin(mUserEdit.getText().toString(),mPaswordEdit.getText().toString()) ;
               break;
        }
    }
    private void doLogin(final String userName,final String psw){

        Server server = new Server(LoginActivity.this, "正在登陆……") {
            @Override
            protected Integer doInBackground(String... params) {
                // Stays -1 if the request throws, which onPostExecute reports as a generic login
                // failure.
                int RespCode = -1;
                DoLogin doLogin = new DoLogin();
                CuncResponse  resp = null;
                try {
                    // The push registration id of this device is sent along with the credentials.
                    String device_token = UmengRegistrar.getRegistrationId(LoginActivity.this);
                    resp = doLogin.request(userName, psw, device_token);
                    JSONArray tespJo = null;
                    try {
                        // The body is read as a JSON array. Every element with a "body" object
                        // holding "userId" overwrites the stored id, so the last such element
                        // wins. Elements without it are skipped by the inner catch.
                        tespJo = new JSONArray(resp.RespBody);
                        for(int i = 0; i < tespJo.length(); i++){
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
                    // Read after parsing, so a parse failure still returns the server's own code.
                    RespCode = resp.RespCode;
                } catch (Exception e) {}
                return RespCode;
            }

            @Override
            protected void onPostExecute(Integer integer) {
                super.onPostExecute(integer);
                // Code 0 is success, 4 means a wrong account or password, and anything else,
                // including -1, shows a generic failure.
                if (integer == 0) {
                    getMemberInfo(NordeTroApplication.getInstance().getUserId());
                    // The cart request starts alongside getMemberInfo and does not wait for it to
                    // finish.
                    if(!TextUtils.isEmpty(goodsId)&&flag){
                        addToCart(NordeTroApplication.getInstance().getUserId());
                    }
                }else if (integer == 4){
                    Toast.makeText(LoginActivity.this, "账户或者密码不正确", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(LoginActivity.this,"登陆失败",Toast.LENGTH_LONG).show();
                }
            }
        };
        server.execute("");
    }

    private void getMemberInfo(final int userId){

        Server s = new Server(LoginActivity.this,"正在刷新数据……") {
            @Override
            protected Integer doInBackground(String... params) {
                // Stays -1 when the request or parsing throws, and only that code shows a failure
                // toast; other non-zero codes leave the screen open with no message.
                int code = -1;
                GetMemberInfo getMemberInfo=new GetMemberInfo();
                CuncResponse  resp = null;
                try {
                    resp =getMemberInfo.request(userId);
                    MemberInfo memberInfo = getMemberInfo.getMemberInfo(resp.RespBody);
                    if (memberInfo!=null){
                        // The id comes from the application object set during login, not from the
                        // profile response.
                        memberInfo.userId = NordeTroApplication.getInstance().getUserId();
                        Constants.userBalance = memberInfo.userBalance;
                        // The balance is published to Constants and the profile is written to the
                        // local user store before the login screen closes.
                        UserInfoDBUtil.getinstanse(LoginActivity.this).insertOrUpdataUser(memberInfo);
                    }
                    Log.e("afei", "memberInfo to string" + memberInfo.toString());
                    code = resp.RespCode;
                }catch (Exception e){}
                return code;
            }

            @Override
            protected void onPostExecute(Integer integer) {
                super.onPostExecute(integer);
                if (integer == 0) {
                    String userName=mUserEdit.getText().toString();
                    SharedPreferences user_pre=getSharedPreferences("user_pre",MODE_PRIVATE);
                    SharedPreferences.Editor edit=user_pre.edit();
                    edit.putString("user_name", userName);
                    // Only the user name and id are persisted, and any stored "psw" entry is
                    // removed.
                    edit.remove("psw");
                    edit.putInt("user_id", NordeTroApplication.getInstance().getUserId());
                    // commit writes synchronously, so the values are saved before finish runs.
                    edit.commit();
                    Toast.makeText(LoginActivity.this,"登陆成功",Toast.LENGTH_LONG).show();
                    Intent loginfinishIntent = new Intent();
                    loginfinishIntent.putExtra("isLogined", true);
                    // A caller that started this screen for a result receives code 10086 with
                    // "isLogined" set to true.
                    setResult(10086, loginfinishIntent);
                    finish();
                } else if(integer == -1){
                    Toast.makeText(LoginActivity.this,"登陆失败",Toast.LENGTH_LONG).show();
                }
            }
        };
        s.execute("");
    }
    /**
     * Posts userId, goodsId and goodsNum as form parameters. If the reply is a non-empty JSON
     * array parsed with fastjson, a first element with status "0" shows a success toast, and any
     * other status shows its "msg". Errors and empty replies show nothing.
     */
    public void addToCart(int userId) {
        String url = "http://app.shop.example:9080/shop-web/cartController/addCartList.do";
        final String tag ="addCartList";
        HashMap<String ,String> params = new HashMap<String, String>();
        params.put("userId", userId + "");
        params.put("goodsId", goodsId);
        params.put("goodsNum", goodsNum + "");
        OkHttpClientManager.postSafeAsyn(url, tag, new OkHttpClientManager.ResultCallback<String>(){
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(String response) {

                if(!TextUtils.isEmpty(response)){
                    com.alibaba.fastjson.JSONArray jsonArray = JSON.parseArray(response);
                    if(jsonArray!=null && jsonArray.size()>0){
                        com.alibaba.fastjson.JSONObject jsonObject = jsonArray.getJSONObject(0);
                        String status = jsonObject.getString("status");
                        String msg = jsonObject.getString("msg");
                        if("0".equals(status)){
                            Toast.makeText(LoginActivity.this, "加入购物车成功", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_LONG).show();
                        }                    }
                }
            }
        }, params);
    }
}
