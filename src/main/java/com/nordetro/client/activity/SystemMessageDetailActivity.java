/*
 * Shows the content and time strings passed as intent extras on a read-only page; the back view
 * closes it.
 */
package com.nordetro.client.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordetro.client.R;

/**
 * 一条系统消息的内容和时间
 */
public class SystemMessageDetailActivity extends BaseActivity {

    private ImageView ivBack;
    private TextView tvContent;
    private TextView tvTime;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_systemmessage_detail);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        tvContent = (TextView) findViewById(R.id.tv_content);
        tvTime = (TextView) findViewById(R.id.tv_time);
    }

    @Override
    protected void initData() {
        // A missing extra yields null, which TextView displays as empty text, so absent fields
        // just show blank.
        tvContent.setText(getIntent().getStringExtra("content"));
        tvTime.setText(getIntent().getStringExtra("time"));
    }

    @Override
    protected void setListenr() {
        ivBack.setOnClickListener(this);
    }

    @Override
    protected void processClick(View view) {
        switch (view.getId()) {
            // Back is the only clickable view registered in setListenr.
            case R.id.iv_back:
                finish();
                break;
        }
    }
}
