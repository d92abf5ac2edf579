/*
 * Turns an incoming link into an in-app screen. The URL comes from the intent's data Uri, or from
 * the result string extra when the Uri is missing or empty, and is matched against known site
 * prefixes in order. Goods item links have their id cut out and open GoodsDetailActivity. Register
 * links open the retail or wholesale register screen with an optional inviter id. Other links only
 * set a message in the text view. Every screen opened here finishes this activity, so back skips
 * over it.
 */
package com.nordetro.client.activity;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordetro.client.R;
import com.nordetro.client.activity.wholesale.WholsaleRegisterActivity;

public class IntentActivity extends BaseActivity{

    private ImageView ivBack;
    private TextView tv;


    @Override
    protected void initView() {
        setContentView(R.layout.activity_intent);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        tv = (TextView) findViewById(R.id.tv);
    }

    @Override
    protected void initData() {

        String url = "";
        Uri data = getIntent().getData();
        if (data!=null){
            url = data.toString();
        }
        if (TextUtils.isEmpty(url)) {
            String result = getIntent().getStringExtra("result");
            url = result;
        }

        Log.e("dev","url----mm"+url);
        // The branches are tested in order. The specific item and register prefixes must stay
        // ahead of the bare site prefixes near the end, which would otherwise match them first.
        if (url.contains("http://www.shop.example/mb_app.html")){
            tv.setText("app已经下载");

        }else if (url.contains("http://www.shop.example/item")){

            // The id is the text between the last '-' and the last '.'; a path ending in
            // name-1234.html gives 1234. Links without a '-' before the last '.', or containing
            // '@', set no message and stay on this screen.
            if (url.contains("-")&&url.lastIndexOf('.') > url.lastIndexOf('-')){
                if (!url.contains("@")){
                    String goodsId = url.substring(url.lastIndexOf('-') + 1, url.lastIndexOf('.'));
                    if (TextUtils.isEmpty(goodsId)){
                        tv.setText("没有找到该商品，请搜索");
                    }else {
                        Intent intent = new Intent(this,GoodsDetailActivity.class);
                        intent.putExtra("goodsId",goodsId);
                        startActivity(intent);
                        finish();
                    }
                }

            }
        }else if (url.contains("http://pifa.shop.example/item")){
            if (url.contains("-")&&url.lastIndexOf('.') > url.lastIndexOf('-')){
                if (!url.contains("@")){
                    String goodsId = url.substring(url.lastIndexOf('-') + 1, url.lastIndexOf('.'));
                    if (TextUtils.isEmpty(goodsId)){
                        tv.setText("没有找到该商品，请搜索");
                    }else {
                        tv.setText("没有找到该商品，请搜索");
                    }
                }

            }

        } else if (url.contains("http://app.shop.example:9080/shop-web/static/html/user/register.html?")){
            Intent intent = new Intent(this, RegisterActivity.class);
            // The inviter id follows the '@': a link ending in ?@57 gives urlParts[1] equal to 57.
            // A non-numeric value or nothing after the '@' throws, and the catch still opens
            // registration without the extra.
            if (url.contains("@")){
                String[] urlParts = url.split("@");
                try{
                    intent.putExtra("inviteUserId", Integer.parseInt(urlParts[1]));
                    startActivity(intent);
                    finish();
                }catch (Exception e){
                    startActivity(intent);
                    finish();
                }


            }else{
                startActivity(intent);
                finish();
            }
        }else if (url.contains("http://app.shop.example:9080/cct-pifa-web/static/html/user/register.html?")){
            // Same inviter handling as the retail branch, but it opens the wholesale registration
            // screen.
            Intent intent = new Intent(this, WholsaleRegisterActivity.class);
            if (url.contains("@")){
                String[] urlParts = url.split("@");
                try{
                    intent.putExtra("inviteUserId", Integer.parseInt(urlParts[1]));
                    startActivity(intent);
                    finish();
                }catch (Exception e){
                    startActivity(intent);
                    finish();
                }

            }else{
                startActivity(intent);
                finish();
            }

        }else if (url.contains("http://www.shop.example")){
            tv.setText("没有找到该商品，请搜索");
        } else if (url.contains("http://pifa.shop.example")){
            tv.setText("没有找到该商品，请搜索");
        }else {
            tv.setText("不是站内商品");
        }

    }

    @Override
    protected void setListenr() {

        ivBack.setOnClickListener(this);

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
