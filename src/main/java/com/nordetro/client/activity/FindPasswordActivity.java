/*
 * Resets a forgotten password using a phone number and an SMS code. Tapping get-code checks the
 * number, requests a code through a Server task and starts a 60-second countdown on the button.
 * Tapping submit checks every field in a fixed order, then sends the number, new password and
 * code. Each task turns the numeric response code into a toast. The countdown ticks on a Timer
 * thread and posts messages to a Handler, which is the only code that changes the button.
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
import com.nordetro.client.netWork.FindPassWordSubmit;
import com.nordetro.client.netWork.GetMessageCode;
import com.nordetro.client.netWork.Server;
import com.nordetro.client.utils.Utils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindPasswordActivity extends BaseActivity implements View.OnClickListener {

    private EditText mUserEdit;
    private EditText mCodeNumber;
    private Button mGetCodeBut;
    private Button mFindPsw;
    /**
     * Set from the code field of the get-code reply and reset to empty at the start of each
     * request.
     */
    private String mD5Code = "";
    private ImageView goback;

    private EditText mNewPsw;
    private EditText mReNewPsw;

    private Timer timer;
    private TimerTask timerTask;
    /**
     * Seconds left in the countdown: startCount sets it to 60 and each timer tick lowers it by
     * one.
     */
    private int count;


    @Override
    protected void initView() {
        setContentView(R.layout.activity_find_psw);
        mUserEdit = (EditText) findViewById(R.id.user_name);
        mCodeNumber = (EditText) findViewById(R.id.code_number);
        mGetCodeBut = (Button) findViewById(R.id.get_code);
        mFindPsw = (Button) findViewById(R.id.find_password);
        goback = (ImageView) findViewById(R.id.goback);
        mNewPsw = (EditText) findViewById(R.id.new_psw);
        mReNewPsw = (EditText) findViewById(R.id.re_new_psw);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListenr() {
        goback.setOnClickListener(this);
        mGetCodeBut.setOnClickListener(this);
        mFindPsw.setOnClickListener(this);
    }

    @Override
    protected void processClick(View view) {

        switch (view.getId()) {
            case R.id.goback:
                finish();
                break;
            case R.id.get_code:
                // matches tests the whole string, so the number must be "1" followed by exactly
                // ten digits. "13800000000" passes; "1380000000" (ten digits) and "23800000000"
                // fail.
                if (TextUtils.isEmpty(mUserEdit.getText().toString())) {
                    Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_LONG).show();
                } else if (!mUserEdit.getText().toString().matches("1\\d{10}$")) {
                    Toast.makeText(this, "手机号码不合法", Toast.LENGTH_LONG).show();
                } else {
                    getCode(mUserEdit.getText().toString());
                    // The countdown starts as soon as the request is issued, not when it succeeds,
                    // so the button is locked even if the code request fails.
                    startCount();
                }
                break;
            case R.id.find_password:
                // Checks run in order and stop at the first failure, so each tap shows at most one
                // toast and sends nothing until every check passes.
                if (TextUtils.isEmpty(mCodeNumber.getText().toString())) {
                    Toast.makeText(this, "验证码不能为空", Toast.LENGTH_LONG).show();
                } else if (TextUtils.isEmpty(mUserEdit.getText().toString())) {
                    Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_LONG).show();
                } else if (!mUserEdit.getText().toString().matches("1\\d{10}$")) {
                    Toast.makeText(this, "手机号码不合法", Toast.LENGTH_LONG).show();
                } else if (TextUtils.isEmpty(mNewPsw.getText().toString())) {
                    Toast.makeText(this, "密码不能为空", Toast.LENGTH_LONG).show();
                } else if (mNewPsw.getText().toString().length() < 6) {
                    Toast.makeText(this, "密码长度6-20个字符", Toast.LENGTH_LONG).show();
                } else if (mNewPsw.getText().toString().matches("^(?=.*[\u4e00-\u9fa5]).*$")) {
                    Toast.makeText(this, " 密码：可由英文、数字及标点符号组成", Toast.LENGTH_LONG).show();
                } else if (!TextUtils.equals(mNewPsw.getText().toString(), mReNewPsw.getText().toString())) {
                    Toast.makeText(this, "两次密码不一致！", Toast.LENGTH_LONG).show();
                } else {
                    findPsw(mUserEdit.getText().toString(), mNewPsw.getText().toString(), mCodeNumber.getText().toString());
                }
                break;

        }

    }

    private boolean verify() {
        String myMd5 = Utils.getMD5Str(Utils.getMD5Str(mCodeNumber.getText()
                .toString() + "zhihui"));

        return TextUtils.equals(mD5Code, myMd5);
    }

    /**
     * doInBackground does the request and returns a response code; onPostExecute receives that
     * value and picks the toast.
     */
    private void getCode(final String userName) {
        mD5Code = "";
        Server server = new Server(this, "正在获取验证码……") {
            @Override
            protected Integer doInBackground(String... params) {
                Integer result;
                GetMessageCode getMessageCode = new GetMessageCode();
                try {
                    CuncResponse resp = getMessageCode.request(userName, 2);
                    try {
                        // Each array element's body.code overwrites mD5Code, so the last element
                        // that has one wins. Elements or bodies that fail to parse are only
                        // logged, and the response code is still returned.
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
                    result = resp.RespCode;
                } catch (Exception e) {
                    // Any failure in the request itself becomes -1, which falls to the generic
                    // failure toast.
                    result = -1;
                }
                return result;
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                // 0 shows success and 13 shows that the number is not registered; every other
                // value, including -1, shows the generic failure.
                if (result == 0) {
                    Toast.makeText(FindPasswordActivity.this, "获取验证码成功", Toast.LENGTH_LONG).show();
                } else if (result == 13) {
                    Toast.makeText(FindPasswordActivity.this, "该手机号未注册", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(FindPasswordActivity.this, "获取验证码失败", Toast.LENGTH_LONG).show();
                }
            }
        };

        server.execute("");
    }

    private void findPsw(final String userName, final String newPsw, final String code) {
        Server server = new Server(this, "正在找回密码……") {
            @Override
            protected Integer doInBackground(String... params) {
                Integer result;
                FindPassWordSubmit findPassWordSubmit = new FindPassWordSubmit();
                try {
                    // Sends the code the user typed; the server's response code alone decides the
                    // outcome.
                    CuncResponse resp = findPassWordSubmit.request(userName, newPsw, code);
                    result = resp.RespCode;
                } catch (Exception e) {
                    result = -1;
                }
                return result;
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                // On 0 the screen closes; 9 and 10 each get their own code-related toast, and
                // anything else, including -1, gets the generic failure toast.
                if (result == 0) {
                    finish();
                    Toast.makeText(FindPasswordActivity.this, "找回密码成功", Toast.LENGTH_LONG).show();
                } else if (result == 9) {
                    Toast.makeText(FindPasswordActivity.this, "验证码失效", Toast.LENGTH_LONG).show();
                } else if (result == 10) {
                    Toast.makeText(FindPasswordActivity.this, "验证码不正确", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(FindPasswordActivity.this, "找回密码失败", Toast.LENGTH_LONG).show();
                }
            }
        };

        server.execute("");
    }

    /**
     * Created without a Looper argument, so it attaches to the thread that constructs the
     * activity. Message 1 shows the current count and keeps the button disabled. Message 2
     * restores the label, re-enables the button and stops the timer.
     */
    Handler handler = new Handler() {
        @Override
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
            }
        }
    };

    /**
     * Trace: count starts at 60 and the first tick runs at once. Ticks at counts 60 down to 1 send
     * message 1, which is 60 ticks. The tick at count 0, about 60 seconds in, sends message 2,
     * whose handler cancels the timer. Each call creates a new Timer.
     */
    public void startCount(){
        count = 60;
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                if (count > 0){
                    handler.sendEmptyMessage(1);
                }
                else{
                    handler.sendEmptyMessage(2);
                }
                // The decrement comes after the send, so the count seen at the top of a tick
                // decides which message it sends.
                count = count -1;
            }
        };

        timer.schedule(timerTask, 0, 1000);

    }
}
