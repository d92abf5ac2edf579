/*
 * Help screen that asks the server for the help page address and loads it into a WebView. The
 * Server subclass stores the reply in the response field and returns 1, 2 or 3; onPostExecute
 * reads that same field to load the page, or shows a toast. The back key and the back image both
 * step back through the WebView's history and close the screen only when no earlier page is left.
 */
package com.nordetro.client.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.nordetro.client.R;
import com.nordetro.client.netWork.CuncResponse;
import com.nordetro.client.netWork.GetHelp;
import com.nordetro.client.netWork.Server;

import java.io.IOException;

public class ServiceHelp extends BaseActivity {


    /**
     * Set by doInBackground and read by onPostExecute, which loads it only when the result is 1.
     */
    private CuncResponse response;

    private WebView wv_help;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    private ImageView goback;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_service_help);
        wv_help = (WebView) findViewById(R.id.wv_help);
        goback = (ImageView) findViewById(R.id.iv_back);
    }

    @Override
    protected void initData() {
        // 联网获取帮助url地址
        new Server(this, "获取帮助文档地址……") {

            @Override
            protected Integer doInBackground(String... params) {
                try {
                    GetHelp getHelp = new GetHelp();
                    response = getHelp.request();
                    // A non-empty body counts as the address and gives 1, an empty one falls
                    // through to 2, and only IOException maps to 3.
                    if (!TextUtils.isEmpty(response.RespBody)) {

                        return 1;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    return 3;
                }
                return 2;
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);

                switch (result) {
                    case 1:
                        // The response body is used directly as the address to load.
                        wv_help.loadUrl(response.RespBody);
                        wv_help.setWebViewClient(new WebViewClient() {
                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view,
                                                                    String url) {
                                return false; // 表示当前WebView可以处理打开新网页的请求，不用借助其他应用
                            }
                        });

                        break;
                    case 2:
                        Toast.makeText(ServiceHelp.this, "获取地址失败",
                                Toast.LENGTH_SHORT).show();
                        break;

                    case 3:
                        Toast.makeText(ServiceHelp.this, "网络连接异常",
                                Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }

            }
        }.execute("");

    }

    @Override
    protected void setListenr() {
        goback.setOnClickListener(this);
    }

    @Override
    protected void processClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                goback();
                break;
        }
    }

    // 设置回退
    // 覆写Activity类的onKeyDown(int keyCoder,KeyEvent event)方法
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to the previous WebView page while one exists and otherwise finishes; the
        // method returns false in every case, including after it has handled the back key.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (wv_help.canGoBack()) {
                wv_help.goBack(); // goBack()表示返回webView的上一页面
            } else {
                finish();
            }

        }
        return false;
    }

    /**
     * Same history-first logic as the back key, used for the on-screen back image.
     */
    private void goback() {
        if (wv_help.canGoBack()) {
            wv_help.goBack(); // goBack()表示返回webView的上一页面
        } else {
            finish();
        }
    }

}
