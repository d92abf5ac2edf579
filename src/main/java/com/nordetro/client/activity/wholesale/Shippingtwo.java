/*
 * Shows the sender's name, phone and address for an order passed in as a ShippingoneBean extra,
 * lists each courier from its expressList as a row with a checkbox and a tracking-number field,
 * and sends the shipment to the server. initData relies on the bean and views that initView sets
 * up, and setView then builds the courier rows. MyListener keeps at most one row checked and
 * copies that row's view ID, which setView sets to the courier ID, into expressId. The confirm
 * button reads the tracking number from that row and hands both to commit, which validates them
 * and then posts the request. The no-courier path skips validation.
 */
package com.nordetro.client.activity.wholesale;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nordetro.client.R;
import com.nordetro.client.activity.BaseActivity;
import com.nordetro.client.app.NordeTroApplication;
import com.nordetro.client.bean.ShippingoneBean;
import com.nordetro.client.netWork.CuncResponse;
import com.nordetro.client.netWork.SendShippingtwo;
import com.nordetro.client.netWork.Server;

import java.util.ArrayList;

public class Shippingtwo extends BaseActivity {

    // 用户名
    private TextView shippingtwo_username;
    // 手机号
    private TextView shippingtwo_phone;
    // 地址
    private TextView shippingtwo_address;
    // 物流公司列表
    private LinearLayout shippingtwo_root;
    // 返回
    private ImageView shippingtwo_back;
    // 确认
    private Button shippingtwo_commit;
    // 无需物流
    private TextView shippingtwo_no_shipping;
    // 没有地址
    private LinearLayout shippingtwo_noaddress;
    // 有地址
    private RelativeLayout shippingtwo_haveaddress;
    /**
     * Order and sender data from the intent extra "shippingoneBean", read by initView, initData,
     * setView and the request in commit.
     */
    private ShippingoneBean shippingoneBean;

    // 保存视图哪个CheckBox被选中
    private ArrayList<View> views = new ArrayList<View>();

    // 物流单号
    private String expressnum;
    // 物流公司ID
    private int expressId;

    /**
     * Error text from the last server reply; as a field it keeps an earlier message if a later
     * request throws before assigning it.
     */
    private String errormag;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_shipping_two);
        shippingoneBean = (ShippingoneBean) getIntent().getSerializableExtra("shippingoneBean");

        findId();

        // A sender address ID that is empty or "0" counts as no address, so the no-address panel
        // is shown instead of the address block.
        if (TextUtils.isEmpty(shippingoneBean.senderAddressId) || shippingoneBean.senderAddressId.equals("0")) {
            shippingtwo_noaddress.setVisibility(View.VISIBLE);
            shippingtwo_haveaddress.setVisibility(View.GONE);
        } else {
            // 有邮寄地址
            shippingtwo_noaddress.setVisibility(View.GONE);
            shippingtwo_haveaddress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initData() {
        shippingtwo_username.setText(shippingoneBean.senderName);
        shippingtwo_phone.setText(shippingoneBean.senderMobPhone);
        shippingtwo_address.setText(shippingoneBean.senderAddress);
        // 创建物流LIST
        setView();
    }

    @Override
    protected void setListenr() {
        shippingtwo_back.setOnClickListener(this);
        shippingtwo_commit.setOnClickListener(this);
        shippingtwo_no_shipping.setOnClickListener(this);
    }

    @Override
    protected void processClick(View view) {
        switch (view.getId()) {
            // 点击返回
            case R.id.shippingtwo_back:
                finish();
                break;
            // 点击无需物流
            case R.id.shippingtwo_no_shipping:
                // The dialog cannot be closed by tapping outside it, so the user must pick confirm
                // or close.
                new AlertDialog.Builder(this).setMessage("如果订单中的商品无需物流运送您可以直接点击确认")
                        .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Sends isHaveExpress "0" with flag false, so commit skips the
                                // courier and tracking-number checks and sends an empty number
                                // with whatever expressId is currently selected, 0 if none.
                                commit(false,"0", expressId, "");
                            }
                        }).setNegativeButton("关闭", null).show().setCanceledOnTouchOutside(false);
                break;
            // 点击确认
            case R.id.shippingtwo_commit:
                // Rows carry their courier ID as view ID, so the selected row is found by
                // expressId; with no matching row the number is empty and commit stops at a toast.
                View row = shippingtwo_root.findViewById(expressId);
                // The number is read from the row's field here rather than from the expressnum
                // field kept by MyTextWatcher.
                commit(true,"1", expressId, row == null ? "" : ((EditText) row.findViewById(R.id.shipping_two_id)).getText().toString().trim());
                break;
        }
    }

    private void findId() {
        shippingtwo_username = (TextView) findViewById(R.id.shippingtwo_username);
        shippingtwo_phone = (TextView) findViewById(R.id.shippingtwo_phone);
        shippingtwo_address = (TextView) findViewById(R.id.shippingtwo_address);
        shippingtwo_root = (LinearLayout) findViewById(R.id.shippingtwo_root);
        shippingtwo_back = (ImageView) findViewById(R.id.shippingtwo_back);
        shippingtwo_commit = (Button) findViewById(R.id.shippingtwo_commit);
        shippingtwo_no_shipping = (TextView) findViewById(R.id.shippingtwo_no_shipping);
        shippingtwo_noaddress = (LinearLayout) findViewById(R.id.shippingtwo_noaddress);
        shippingtwo_haveaddress = (RelativeLayout) findViewById(R.id.shippingtwo_haveaddress);
    }

    // 按物流公司列表动态生成条目
    private void setView() {
        // With a null bean or an empty courier list no rows are built.
        if (shippingoneBean == null || shippingoneBean.expressList.size() <= 0) {
            return;
        }
        shippingtwo_root.removeAllViews();
        for (int i = 0; i < shippingoneBean.expressList.size(); i++) {
            final View view = View.inflate(this, R.layout.shipping_two_item, null);
            // The courier ID becomes the row's view ID, which MyListener copies into expressId and
            // processClick uses to find the row again.
            view.setId(shippingoneBean.expressList.get(i).expressId);
            // 物流公司
            TextView shipping_two_shipping = (TextView) view.findViewById(R.id.shipping_two_shipping);
            // 先给文本框设置内容
            shipping_two_shipping.setText(shippingoneBean.expressList.get(i).expressName);

            // 选中的CheckBox
            final CheckBox shipping_two_cb = (CheckBox) view.findViewById(R.id.shipping_two_cb);
            MyListener myListener = new MyListener(view);
            shipping_two_cb.setOnClickListener(myListener);

            // views holds every row so MyListener can uncheck and empty the others.
            views.add(view);
            shippingtwo_root.addView(view);
        }
    }

    // 点击checkbox判断其他CheckBox状态
    private class MyListener implements View.OnClickListener {

        /**
         * The row this listener belongs to; its own checkbox and number field are looked up from
         * it on each click.
         */
        private View view;

        public MyListener(View view) {
            super();
            this.view = view;
        }

        @Override
        public void onClick(View v) {
            CheckBox shipping_two_cb = (CheckBox) view.findViewById(R.id.shipping_two_cb);
            final EditText shipping_two_id = (EditText) view.findViewById(R.id.shipping_two_id);
            // The CheckBox has already toggled when onClick runs, so isChecked gives the new
            // state.
            if (shipping_two_cb.isChecked()) {
                shipping_two_cb.setChecked(true);
                shipping_two_id.requestFocus();
                // 文本内容变动监听
                shipping_two_id.addTextChangedListener(new MyTextWatcher());
                // 取消以前选中的
                for (View item : views) {
                    if (view != item) {
                        CheckBox other_cb = (CheckBox) item.findViewById(R.id.shipping_two_cb);
                        EditText other_id = (EditText) item.findViewById(R.id.shipping_two_id);
                        // Clearing another row's text fires its watchers with blank text, which
                        // MyTextWatcher ignores, so expressnum is reset explicitly on the next
                        // line.
                        other_id.setText("");
                        expressnum = "";
                        other_cb.setChecked(false);
                    }
                }
                // Example: checking the row built for courier 5 unchecks and empties every other
                // row and sets expressId to 5; unchecking it again sets expressId back to 0, which
                // commit rejects.
                expressId = view.getId();
            } else {
                shipping_two_cb.setChecked(false);
                shipping_two_id.clearFocus();
                expressId = 0;
            }
        }
    }

    // 点击确认
    private void commit(boolean flag, String isHaveExpress, int expressId, String expressnum) {
        // Only the confirm-button path (flag true) requires a courier ID above 0 and a non-blank
        // tracking number; each failed check shows a toast and sends nothing.
        if (flag) {
            if (expressId <= 0) {
                Toast.makeText(this, "请选择物流公司", Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(expressnum)) {
                Toast.makeText(this, "请填写物流单号", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        Server server = new Server(this, "正在请求服务器……") {

            @Override
            protected Integer doInBackground(String... params) {
                // Stays -1 if the request throws, which onPostExecute
                // reports as a failure.
                Integer code = -1;
                try {
                    // Sends the user ID and the bean's order and sender-address IDs with the
                    // method's arguments, so isHaveExpress, expressId and expressnum come from the
                    // caller, not from the activity fields of the same names.
                    CuncResponse resp = new SendShippingtwo().request(NordeTroApplication.getInstance().getUserId(),
                            shippingoneBean.orderId, isHaveExpress, expressId, expressnum, shippingoneBean.senderAddressId);
                    errormag = resp.errorMsg;
                    code = resp.RespCode;
                } catch (Exception e) {
                }
                return code;
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                // Code 0 is success and closes the screen; any other code, including -1, shows the
                // server's error message, or a generic failure text when that message is empty.
                if (result == 0) {
                    Toast.makeText(Shippingtwo.this, "发货成功", Toast.LENGTH_LONG).show();
                    Shippingtwo.this.finish();
                } else {
                    if (TextUtils.isEmpty(errormag)) {
                        Toast.makeText(Shippingtwo.this, "提交数据失败", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(Shippingtwo.this, errormag, Toast.LENGTH_LONG).show();
                    }
                }
            }
        };
        server.execute("");
    }

    // 文本内容监听
    class MyTextWatcher implements TextWatcher {

        public MyTextWatcher() {
            super();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only non-blank text replaces expressnum, so deleting the number or leaving only
            // spaces keeps the previous value in place.
            if (s != null) {
                if (!"".equals(s.toString().trim())) {
                    expressnum = s.toString().trim();
                }

            }
        }
    }

}
