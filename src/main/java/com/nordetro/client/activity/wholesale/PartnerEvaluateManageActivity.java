/*
 * Shows buyers' reviews of this user's goods and lets the user reply to each one that has no reply
 * yet. getData fetches the whole list with GetEvaluateManage and swaps it into the evaluates
 * field, which the inner EvaluateAdapter reads directly. A row without a reply shows an input and
 * a button that call explain. explain posts the reply through GetEvaluateManage2 and on success
 * calls getData again, so the row then shows the stored reply. Both requests use the msg field to
 * carry the server's error text from the background thread to the UI thread.
 */
package com.nordetro.client.activity.wholesale;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nordetro.client.R;
import com.nordetro.client.activity.BaseActivity;
import com.nordetro.client.app.NordeTroApplication;
import com.nordetro.client.bean.EvaluateManageBean;
import com.nordetro.client.netWork.CuncResponse;
import com.nordetro.client.netWork.GetEvaluateManage;
import com.nordetro.client.netWork.GetEvaluateManage2;
import com.nordetro.client.netWork.Server;

import java.util.ArrayList;
import java.util.List;

/**
 * 评价管理：买家对自己商品的评价，可以回复解释
 */
public class PartnerEvaluateManageActivity extends BaseActivity {
    private ListView lv_evaluate;
    private TextView tv_none;
    /**
     * Starts empty so the adapter reports zero rows before the first load finishes; each load
     * replaces the list rather than filling it.
     */
    private List<EvaluateManageBean> evaluates = new ArrayList<EvaluateManageBean>();
    private EvaluateAdapter adapter;
    /**
     * Written in doInBackground and read in onPostExecute, by both the load and the reply
     * requests.
     */
    private String msg;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_partner_evaluate_manage);
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        tv_none = (TextView) findViewById(R.id.tv_none);
        lv_evaluate = (ListView) findViewById(R.id.lv_evaluate);
        adapter = new EvaluateAdapter();
        lv_evaluate.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        getData();
    }

    private void getData() {
        new Server(this, "正在加载……") {
            // Holds the parsed rows between the background step and onPostExecute.
            List<EvaluateManageBean> list;

            @Override
            protected Integer doInBackground(String... params) {
                GetEvaluateManage getEvaluateManage = new GetEvaluateManage();
                CuncResponse resp = getEvaluateManage.request(NordeTroApplication.getInstance().getUserId());
                msg = resp.errorMsg;
                list = getEvaluateManage.getPartnerManage(resp.RespBody);
                // onPostExecute treats RespCode 0 as success. Any other value shows msg, or a
                // network failure text when msg is empty.
                return resp.RespCode;
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                if (result == 0) {
                    // Assigning the field is enough because the adapter reads evaluates on every
                    // call, and notifyDataSetChanged makes the ListView ask again.
                    evaluates = list;
                    adapter.notifyDataSetChanged();
                    tv_none.setVisibility(evaluates.size() == 0 ? View.VISIBLE : View.GONE);
                } else {
                    Toast.makeText(PartnerEvaluateManageActivity.this, TextUtils.isEmpty(msg) ? "网络连接失败" : msg,
                            Toast.LENGTH_SHORT).show();
                }
            }
        }.execute("");
    }

    // 回复解释
    private void explain(final String evaluatId, final String content) {
        // An empty reply is rejected before any request is sent; the caller has already trimmed
        // the text.
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(this, "请填写回复内容", Toast.LENGTH_SHORT).show();
            return;
        }
        new Server(this, "正在提交……") {
            @Override
            protected Integer doInBackground(String... params) {
                CuncResponse resp = new GetEvaluateManage2().request(NordeTroApplication.getInstance().getUserId(),
                        evaluatId, content);
                msg = resp.errorMsg;
                return resp.RespCode;
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                if (result == 0) {
                    Toast.makeText(PartnerEvaluateManageActivity.this, "回复成功", Toast.LENGTH_SHORT).show();
                    // Reloads the whole list instead of editing one row, so the row shows the
                    // reply as the server stored it.
                    getData();
                } else {
                    Toast.makeText(PartnerEvaluateManageActivity.this, TextUtils.isEmpty(msg) ? "提交数据失败" : msg,
                            Toast.LENGTH_SHORT).show();
                }
            }
        }.execute("");
    }

    @Override
    protected void setListenr() {
    }

    @Override
    protected void processClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    private class EvaluateAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return evaluates.size();
        }

        @Override
        public Object getItem(int position) {
            return evaluates.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every view below is set again for each position and nothing
            // from an earlier bean remains.
            if (convertView == null) {
                convertView = LayoutInflater.from(PartnerEvaluateManageActivity.this)
                        .inflate(R.layout.partner_evaluate_item, parent, false);
            }
            final EvaluateManageBean bean = evaluates.get(position);
            ((TextView) convertView.findViewById(R.id.tv_goods_name)).setText(bean.goodsName);
            ((TextView) convertView.findViewById(R.id.tv_appraise)).setText(bean.buyerName + "  "
                    + ("3".equals(bean.appraiseValue) ? "好评" : "2".equals(bean.appraiseValue) ? "中评" : "差评"));
            ((TextView) convertView.findViewById(R.id.tv_content)).setText(bean.content);
            TextView tv_explain = (TextView) convertView.findViewById(R.id.tv_explain);
            final EditText et_explain = (EditText) convertView.findViewById(R.id.et_explain);
            Button bt_explain = (Button) convertView.findViewById(R.id.bt_explain);
            // A non-empty explanation means the review already has a reply: the reply text is
            // shown and the input and button are hidden. An empty explanation does the reverse.
            boolean replied = !TextUtils.isEmpty(bean.explanation);
            tv_explain.setVisibility(replied ? View.VISIBLE : View.GONE);
            tv_explain.setText("我的回复：" + bean.explanation);
            et_explain.setVisibility(replied ? View.GONE : View.VISIBLE);
            bt_explain.setVisibility(replied ? View.GONE : View.VISIBLE);
            // A new listener is set on each bind so a click uses this row's bean and EditText, not
            // those of the row the view was recycled from.
            bt_explain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    explain(bean.evaluatId, et_explain.getText().toString().trim());
                }
            });
            return convertView;
        }
    }
}
