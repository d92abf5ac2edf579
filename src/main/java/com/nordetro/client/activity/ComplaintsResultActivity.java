/*
 * Loads one complaint, identified by the complainId extra, on a background Server task, then fills
 * in the goods picture, texts, times, state and handling result. doInBackground turns the outcome
 * into an int: -1 for an IOException, 1 when the response has no body, and 0 when it has one. Only
 * 0 leads to showData, which runs on the UI thread after the response field has been set.
 */
package com.nordetro.client.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nordetro.client.R;
import com.nordetro.client.app.NordeTroApplication;
import com.nordetro.client.bean.ComplainBean;
import com.nordetro.client.netWork.GetComplaintsResult;
import com.nordetro.client.netWork.Server;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;

/**
 * 一条投诉的内容和处理结果
 */
public class ComplaintsResultActivity extends BaseActivity {

    private ImageView iv_back;
    private ImageView iv_goods_pic;
    private TextView tv_goods_name;
    private TextView tv_content;
    private TextView tv_time;
    private TextView tv_state;
    private TextView tv_handle_content;
    private TextView tv_handle_time;
    /**
     * Written on the worker thread in doInBackground and read in onPostExecute after that method
     * returns.
     */
    private ComplainBean response;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_complaints_result);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_goods_pic = (ImageView) findViewById(R.id.iv_goods_pic);
        tv_goods_name = (TextView) findViewById(R.id.tv_goods_name);
        tv_content = (TextView) findViewById(R.id.tv_content);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_state = (TextView) findViewById(R.id.tv_state);
        tv_handle_content = (TextView) findViewById(R.id.tv_handle_content);
        tv_handle_time = (TextView) findViewById(R.id.tv_handle_time);
    }

    @Override
    protected void initData() {
        final String complainId = getIntent().getStringExtra("complainId");
        new Server(ComplaintsResultActivity.this, "正在获取投诉详情……") {
            @Override
            protected Integer doInBackground(String... params) {
                try {
                    // The complainId extra is passed to the request as it is, even when it is
                    // null.
                    response = new GetComplaintsResult().request(NordeTroApplication.getInstance().getUserId(), complainId);
                } catch (IOException e) {
                    e.printStackTrace();
                    return -1;
                }
                // Only a null body counts as failure; no status field is checked here.
                return response.body == null ? 1 : 0;
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                if (result == 0) {
                    showData(response.body);
                } else if (result == -1) {
                    Toast.makeText(ComplaintsResultActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ComplaintsResultActivity.this, "获取投诉详情失败", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute("");
    }

    private void showData(ComplainBean.Body body) {
        // The same placeholder image is used while loading, for an empty URL and on a failed load;
        // images are cached in memory and on disk.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.goods_detail_recommend_goods_loading_bg)
                .showImageForEmptyUri(R.mipmap.goods_detail_recommend_goods_loading_bg)
                .showImageOnFail(R.mipmap.goods_detail_recommend_goods_loading_bg)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoader.getInstance().displayImage(body.goodsPicUrl, iv_goods_pic, options);
        tv_goods_name.setText(body.goodsName);
        tv_content.setText(body.content);
        tv_time.setText(body.complainTime);
        tv_state.setText(body.complainState);
        // Null or empty handling content shows a fixed placeholder instead of a blank field;
        // handleTime has no such fallback.
        tv_handle_content.setText(body.handleContent == null || body.handleContent.length() == 0 ? "暂无处理结果" : body.handleContent);
        tv_handle_time.setText(body.handleTime);
    }

    @Override
    protected void setListenr() {
        iv_back.setOnClickListener(this);
    }

    @Override
    protected void processClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }
}
