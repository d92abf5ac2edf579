/*
 * Runs the wholesale registration screen: a phone number is checked and sent for an SMS code while
 * a 60-second countdown locks the code button, then the password and phone are checked before a
 * background register call. The countdown uses a Timer thread that posts messages to a main-thread
 * Handler, which alone touches the button, and count is the state they share. The invite user id
 * from the launching intent is sent with the registration, and the phone number doubles as the
 * username.
 */
package com.nordetro.client.activity.wholesale;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nordetro.client.R;
import com.nordetro.client.activity.BaseActivity;
import com.nordetro.client.netWork.CuncResponse;
import com.nordetro.client.netWork.DoRegister;
import com.nordetro.client.netWork.GetMessageCode;
import com.nordetro.client.netWork.Server;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 批发的注册界面
 */
public class WholsaleRegisterActivity extends BaseActivity {

    private EditText mPaswordEdit;//密码
    private EditText mPhoneNum;//手机号
    private Button mRegisterBut;//注册按钮
    private ImageView goback;
    private Button mGetCodeBut;//获取验证码按钮
    private EditText mCodeNumber;//验证码
    /**
     * timer and timerTask are created in startCount and cancelled by the handler when the
     * countdown ends; the timer is also cancelled in onDestroy.
     */
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Seconds left in the countdown, written on the timer thread and read on the main thread by
     * the handler.
     */
    private int count;
    private TextView urltext;
    /**
     * -1 when the launching intent has no inviteUserId extra; it is passed to the register request
     * unchanged.
     */
    private int inviteUserId = -1;
    private String instruction_url = "";
    /**
     * Message 1 shows the current count and disables the button; message 2 restores "获取",
     * re-enables it and stops the timer. Button updates must run here because TimerTask runs on
     * its own thread.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:// 更改
                    mGetCodeBut.setText(count + "");
                    mGetCodeBut.setEnabled(false);
                    break;
                case 2:
                    mGetCodeBut.setText("获取");//恢复获取验证码按钮的文字
                    mGetCodeBut.setEnabled(true);
                    timer.cancel();
                    timerTask.cancel();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Reset before each code request and filled from body.code in the response on the background
     * thread.
     */
    private String mD5Code = "";//服务器返回的延后验证码

    @Override
    protected void initView() {

        setContentView(R.layout.wholesale_activity_register);
        mPaswordEdit = (EditText) findViewById(R.id.password);
        mPhoneNum = (EditText) findViewById(R.id.phone_num);//手机号
        mRegisterBut = (Button) findViewById(R.id.register_but);
        goback = (ImageView) findViewById(R.id.goback);
        mGetCodeBut = (Button) findViewById(R.id.get_code);
        mCodeNumber = (EditText) findViewById(R.id.code_number);
        urltext = (TextView) findViewById(R.id.urltext);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // These extras are read in initData, so the views from initView must already exist.
        inviteUserId = intent.getIntExtra("inviteUserId", -1);
        instruction_url = intent.getStringExtra("instruction_url");
        urltext.setText(instruction_url);
    }

    @Override
    protected void setListenr() {
        // The click listener is set on each button, and the clicks reach processClick.
        goback.setOnClickListener(this);
        mRegisterBut.setOnClickListener(this);
        mGetCodeBut.setOnClickListener(this);
    }

    @Override
    protected void processClick(View v) {
        switch (v.getId()) {
            case R.id.goback:
                finish();
                break;
            case R.id.get_code://获取验证码
                if (TextUtils.isEmpty(mPhoneNum.getText().toString())) {
                    Toast.makeText(WholsaleRegisterActivity.this, "手机号码不能为空", Toast.LENGTH_LONG).show();
                } else if (!mPhoneNum.getText().toString().matches("1\\d{10}$")) {
                    Toast.makeText(WholsaleRegisterActivity.this, "手机号码不合法", Toast.LENGTH_LONG).show();
                } else {
                    getCode(mPhoneNum.getText().toString());//获取验证码
                    // The countdown starts as soon as the request is sent, whether or not the code
                    // request later succeeds.
                    startCount();
                }
                break;
            case R.id.register_but://注册
                if (TextUtils.isEmpty(mPaswordEdit.getText().toString())) {
                    Toast.makeText(WholsaleRegisterActivity.this, "密码不能为空", Toast.LENGTH_LONG).show();
                }
                // 如果设置的密码小于6位
                else if (mPaswordEdit.getText().toString().length() < 6) {
                    Toast.makeText(WholsaleRegisterActivity.this, "密码长度6-20个字符", Toast.LENGTH_LONG).show();
                }
                // 如果密码格式不对
                else if (mPaswordEdit.getText().toString().matches("^(?=.*[\u4E00-\u9FA5]).*$")) {
                    Toast.makeText(WholsaleRegisterActivity.this, " 密码：可由英文、数字及标点符号组成", Toast.LENGTH_LONG).show();
                } else if (TextUtils.isEmpty(mPhoneNum.getText().toString())) {
                    Toast.makeText(WholsaleRegisterActivity.this, "手机号码不能为空", Toast.LENGTH_LONG).show();
                } else if (!mPhoneNum.getText().toString().matches("1\\d{10}$")) {
                    Toast.makeText(WholsaleRegisterActivity.this, "手机号码不合法", Toast.LENGTH_LONG).show();
                } else {
                    // The phone number goes in as both username and phone, and the SMS code is
                    // sent unchecked, even when empty.
                    doRegister(mPhoneNum.getText().toString(), mPaswordEdit.getText().toString(), mPhoneNum.getText().toString(), mCodeNumber.getText().toString());// 注册
                }
                break;
        }
    }

    /**
     * 开始计时
     */
    public void startCount() {
        // Starts at 60 and drops by one per tick after the message is posted: at t=0 count is 60,
        // at t=59s it is 1, and at t=60s it is 0, so message 2 comes about 60 s after the tap.
        count = 60;
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                if (count > 0) {
                    handler.sendEmptyMessage(1);// 在倒数时修改获取验证码按扭文字等属性
                } else {
                    handler.sendEmptyMessage(2);// 恢复获取验证码按扭属性，取消定时器任务
                }
                count--;
            }
        };
        // Zero delay, so the first tick disables the button at once, and it repeats every 1000 ms.
        timer.schedule(timerTask, 0, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A countdown still running must not outlive the screen.
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * 获取验证码
     */
    private void getCode(final String userName) {
        mD5Code = "";
        Server server = new Server(WholsaleRegisterActivity.this, "正在获取验证码……") {
            @Override
            protected Integer doInBackground(String... params) {

                GetMessageCode getMessageCode = new GetMessageCode();
                Integer responceCode = -1;
                try {
                    // Returns the response code even when body parsing fails; -1 is returned only
                    // when the request itself throws.
                    CuncResponse resp = getMessageCode.request(userName, 1);
                    try {
                        JSONArray tespJo = new JSONArray(resp.RespBody);
                        for (int i = 0; i < tespJo.length(); i++) {
                            JSONObject object = tespJo.optJSONObject(i);
                            try {
                                JSONObject body = object.getJSONObject("body");
                                mD5Code = body.getString("code");// 获取验证码返回一个延后验证码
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
                return responceCode;
            }

            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                // Code 13 has its own toast; every code other than 0 and 13, including -1, shows
                // the generic failure toast.
                if (result == 0) {//成功
                    Toast.makeText(WholsaleRegisterActivity.this, "获取验证码成功", Toast.LENGTH_LONG).show();
                } else if (result == 13) {
                    Toast.makeText(WholsaleRegisterActivity.this, "该手机号未注册", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(WholsaleRegisterActivity.this, "获取验证码失败", Toast.LENGTH_LONG).show();
                }
            }
        };
        server.execute("");
    }

    /**
     * 注册
     */
    private void doRegister(final String userName, final String psw, final String phoneNum, final String messageCode) {
        Server server = new Server(WholsaleRegisterActivity.this, "正在注册……") {
            @Override
            protected Integer doInBackground(String... params) {
                DoRegister doRegister = new DoRegister();
                Integer responceCode = -1;
                try {
                    // inviteUserId comes from the intent as read in initData, or -1 without the
                    // extra.
                    CuncResponse resp = doRegister.request(userName, psw, phoneNum, inviteUserId, messageCode);
                    return resp.RespCode;
                } catch (Exception e) {
                }
                return responceCode;
            }

            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                // On code 0 the screen finishes and the success toast still shows; 5 means the
                // phone is already registered, 3 means the account exists, and anything else is a
                // generic failure.
                if (result == 0) {//注册成功
                    finish();
                    Toast.makeText(WholsaleRegisterActivity.this, "注册成功", Toast.LENGTH_LONG).show();
                } else if (result == 5) {
                    Toast.makeText(WholsaleRegisterActivity.this, "手机号码已注册", Toast.LENGTH_LONG).show();
                } else if (result == 3) {
                    Toast.makeText(WholsaleRegisterActivity.this, "账号已存在", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(WholsaleRegisterActivity.this, "注册失败", Toast.LENGTH_LONG).show();
                }
            }
        };
        server.execute("");
    }
}
