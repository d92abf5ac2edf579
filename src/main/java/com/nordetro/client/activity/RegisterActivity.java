/*
 * Registration screen that checks a user name, password, phone number and verification code on the
 * device, then submits them to the server. Tapping the code button validates the phone, requests a
 * code and starts a 60-step countdown. startCount's Timer task sends messages 1 and 2 to the
 * handler, which updates and re-enables the button on the thread that created the activity. The
 * register button runs a chain of checks where the first failure shows a toast and stops;
 * doRegister then sends the fields with the invite id read in initData. Both network calls use
 * Server subclasses whose integer result picks the toast.
 */
package com.nordetro.client.activity;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.nordetro.client.R;
import com.nordetro.client.netWork.CuncResponse;
import com.nordetro.client.netWork.DoRegister;
import com.nordetro.client.netWork.GetMessageCode;
import com.nordetro.client.netWork.Server;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {
    private EditText mUserEdit;
    private EditText mPaswordEdit;
    private EditText mRepsw;
    private EditText mPhoneNum;
    private Button mRegisterBut;
    private ImageView goback;
    private Button mGetCodeBut;
    private EditText mCodeNumber;
    /**
     * Timer driving the countdown; each startCount call replaces it, and it is cancelled by the
     * handler when the countdown ends or by onDestroy.
     */
    private Timer timer;
    /**
     * Seconds left in the countdown, written by the timer task and read by the handler when it
     * processes a message, so the number shown is the field's value at that moment rather than one
     * carried in the message.
     */
    private int count;
    private TimerTask timerTask;
    /**
     * Id of the inviting user from the launching intent; it stays -1 when the extra is absent and
     * is sent as is with the registration.
     */
    private int inviteUserId = -1;
    /**
     * Bound to the thread that builds the activity, so the timer thread can change the code button
     * through its messages. Message 1 shows the remaining count and keeps the button disabled;
     * message 2 restores the label, enables the button and stops both the timer and its task.
     */
    Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    mGetCodeBut.setText(count + "");
                    mGetCodeBut.setEnabled(false);
                    break;
                case 2:
                    mGetCodeBut.setText(R.string.get_code);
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
     * Holds the last "code" value parsed from a code response; getCode clears it before each
     * request.
     */
    private String mD5Code="";

    @Override
    protected void initView() {
        setContentView(R.layout.activity_register);
        mUserEdit = (EditText) findViewById(R.id.user_name);
        mPaswordEdit = (EditText) findViewById(R.id.password);
        mRepsw = (EditText) findViewById(R.id.re_password);
        mPhoneNum = (EditText) findViewById(R.id.phone_num);
        mRegisterBut = (Button) findViewById(R.id.register_but);
        goback = (ImageView) findViewById(R.id.goback);
        mGetCodeBut = (Button) findViewById(R.id.get_code);
        mCodeNumber = (EditText) findViewById(R.id.code_number);
    }

    @Override
    protected void initData() {
        // getIntExtra yields -1 when the launching intent carries no inviteUserId.
        inviteUserId = getIntent().getIntExtra("inviteUserId", -1);
    }

    @Override
    protected void setListenr() {
        goback.setOnClickListener(this);
        mRegisterBut.setOnClickListener(this);
        mGetCodeBut.setOnClickListener(this);
    }

    @Override
    protected void processClick(View view) {
        switch (view.getId()) {
            case R.id.goback:
                finish();
                break;
            case R.id.get_code:
                if (TextUtils.isEmpty(mPhoneNum.getText().toString())) {
                    Toast.makeText(RegisterActivity.this, "手机号码不能为空", Toast.LENGTH_LONG).show();
                    return;
                }
                // matches() must cover the whole text, so this accepts exactly eleven digits
                // starting with 1; ten or twelve digits, or a leading space, are rejected.
                if (!mPhoneNum.getText().toString().matches("1\\d{10}$")) {
                    Toast.makeText(RegisterActivity.this, "手机号码不合法", Toast.LENGTH_LONG).show();
                    return;
                }
                // The countdown starts at once, whether or not the code request later succeeds.
                getCode(mPhoneNum.getText().toString());
                startCount();
                break;
            case R.id.register_but:
                // Checks run in this order and stop at the first failure, so each tap shows at
                // most one toast; the verification code field is passed on without a local check.
                if (TextUtils.isEmpty(mUserEdit.getText().toString())) {
                    Toast.makeText(RegisterActivity.this, "用户名不能为空", Toast.LENGTH_LONG).show();
                    return;
                }
                // Names shorter than three characters are rejected; for example, "ab" fails here.
                if (mUserEdit.getText().toString().length() < 3) {
                    Toast.makeText(RegisterActivity.this, "用户名长度3-15个字符", Toast.LENGTH_LONG).show();
                    return;
                }
                // Allows ASCII letters, digits, underscore, hyphen and characters in the CJK range
                // U+4E00 to U+9FA5; a space or a dot anywhere rejects the name.
                if (!mUserEdit.getText().toString().matches("^[A-Za-z0-9_\\-\\u4e00-\\u9fa5]+$")) {
                    Toast.makeText(RegisterActivity.this, "用户名：可由中文、英文、数字及“_”、“-”组成", Toast.LENGTH_LONG).show();
                    return;
                }
                if (TextUtils.isEmpty(mPaswordEdit.getText().toString())) {
                    Toast.makeText(RegisterActivity.this, "密码不能为空", Toast.LENGTH_LONG).show();
                    return;
                }
                if (mPaswordEdit.getText().toString().length() < 6) {
                    Toast.makeText(RegisterActivity.this, "密码长度6-20个字符", Toast.LENGTH_LONG).show();
                    return;
                }
                // Rejects a password that contains any character from that same CJK range; other
                // passwords of six or more characters pass.
                if (mPaswordEdit.getText().toString().matches("^(?=.*[\u4e00-\u9fa5]).*$")) {
                    Toast.makeText(RegisterActivity.this, " 密码：可由英文、数字及标点符号组成", Toast.LENGTH_LONG).show();
                    return;
                }
                if (TextUtils.isEmpty(mPhoneNum.getText().toString())) {
                    Toast.makeText(RegisterActivity.this, "手机号码不能为空", Toast.LENGTH_LONG).show();
                    return;
                }
                if (!mPhoneNum.getText().toString().matches("1\\d{10}$")) {
                    Toast.makeText(RegisterActivity.this, "手机号码不合法", Toast.LENGTH_LONG).show();
                    return;
                }
                // TextUtils.equals compares content, so the confirmation must match character for
                // character, including case and spaces.
                if (!TextUtils.equals(mPaswordEdit.getText().toString(),
                        mRepsw.getText().toString())) {
                    Toast.makeText(RegisterActivity.this, "确认密码跟密码不一致", Toast.LENGTH_LONG).show();
                    return;
                }

                doRegister(mUserEdit.getText().toString(),
                        mPaswordEdit.getText().toString(), mPhoneNum.getText()
                                .toString(),
                        mCodeNumber.getText().toString());
                break;

            default:
                break;
        }
    }

    /**
     * Resets count to 60 and cancels any earlier timer before creating a new one, so repeated taps
     * do not stack countdowns. The task runs at once and then every 1000 ms. Runs that see count
     * 60 down to 1 send message 1, the run that sees 0 sends message 2, and each run decrements
     * afterwards, so the button stays disabled for about sixty seconds.
     */
    public void startCount() {
        count = 60;
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timerTask = new TimerTask() {

            @Override
            public void run() {
                if (count > 0) {
                    handler.sendEmptyMessage(1);

                } else {
                    handler.sendEmptyMessage(2);
                }
                count--;
            }
        };
        timer.schedule(timerTask, 0, 1000);

    }

    /**
     * Requests a code for the given phone number, which arrives in the parameter userName. The
     * response body is read as a JSON array, and each element's body.code overwrites mD5Code, so
     * the last element wins. JSON errors are printed and the server's RespCode is still returned,
     * while any other exception yields -1.
     */
    private void getCode(final String userName) {
        mD5Code="";
        Server server = new Server(this, "正在获取验证码……") {
            protected Integer doInBackground(String... params) {
                GetMessageCode getMessageCode = new GetMessageCode();
                try {
                    CuncResponse resp = getMessageCode.request(userName, 1);
                    try {
                        JSONArray tespJo = new JSONArray(resp.RespBody);
                        for (int i = 0; i < tespJo.length(); i++) {
                            JSONObject object = tespJo.optJSONObject(i);
                            try {
                                JSONObject body = object.getJSONObject("body");
                                mD5Code = body.getString("code");

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    return resp.RespCode;
                } catch (Exception e) {
                    return -1;
                }
            }

            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);

                // Result 0 shows the success toast and 13 shows the message that the phone number
                // is not registered; every other value, including -1, shows the failure toast.
                if (result == 0) {
                    Toast.makeText(RegisterActivity.this, "获取验证码成功", Toast.LENGTH_LONG).show();
                } else if (result == 13) {
                    Toast.makeText(RegisterActivity.this, "该手机号未注册", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(RegisterActivity.this, "获取验证码失败", Toast.LENGTH_LONG).show();
                }
            }
        };
        server.execute("");
    }

    /**
     * Sends the validated fields, the typed code and inviteUserId in one request and returns its
     * RespCode, or -1 if the call throws.
     */
    private void doRegister(final String userName, final String psw, final String phoneNum, final String messageCode) {
        Server server = new Server(this, "正在注册……") {
            protected Integer doInBackground(String... params) {
                DoRegister doRegister = new DoRegister();

                try {
                    CuncResponse resp = doRegister.request(userName, psw, phoneNum, inviteUserId, messageCode);
                    return resp.RespCode;
                } catch (Exception e) {
                    return -1;
                }
            }

            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);

                // Result 0 closes the screen and shows success; 5 reports the phone number as
                // already registered, 3 reports the account as existing, and any other value,
                // including -1, shows a general failure.
                if (result == 0) {
                    RegisterActivity.this.finish();
                    Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_LONG).show();
                } else if (result == 5){
                    Toast.makeText(RegisterActivity.this, "手机号码已注册", Toast.LENGTH_LONG).show();
                } else if (result == 3){
                    Toast.makeText(RegisterActivity.this, "账号已存在", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(RegisterActivity.this, "注册失败", Toast.LENGTH_LONG).show();
                }

            }
        };
        server.execute("");
    }

    @Override
    protected void onDestroy() {
        // Cancels the countdown timer so its task stops sending messages to the handler once the
        // screen is gone.
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
    }

}
