/*
 * Shows one product, named by the "goodsId" extra, as two fragments stacked in a vertical pager,
 * with buttons to buy, add to cart or toggle the favorite. The first fragment loads the detail and
 * carries out the actions. The activity checks login, forwards each click to that fragment and
 * updates the favorite button from its callbacks. The button's tag holds the favorite state, 0 for
 * not favorited and 1 for favorited, and each click reads it to choose between adding and
 * cancelling.
 */
package com.nordetro.client.activity;

import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nordetro.client.R;
import com.nordetro.client.adapter.GoodsDetailPagerAdapter;
import com.nordetro.client.app.NordeTroApplication;
import com.nordetro.client.bean.GoodsDetail;
import com.nordetro.client.fragment.GoodsDetailFragmentOne;
import com.nordetro.client.fragment.GoodsDetailFragmentTwo;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

import java.util.ArrayList;
import java.util.List;

public class GoodsDetailActivity extends BaseActivity {

    public ImageView share_goods;
    public LinearLayout empty_layout;

    public VerticalViewPager viewPager;
    private List<Fragment> fragments;

    private GoodsDetailFragmentOne goodsDetailFragmentOne;
    private GoodsDetailFragmentTwo goodsDetailFragmentTwo;

    private Button btnAddToCart;
    private Button btnCollection;
    private Button btnPurchase;

    private ImageView ivBack;

    /**
     * Taken from the launching intent and passed on to LoginActivity when a user who is not logged
     * in taps an action.
     */
    private String goodsId;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_goodsdetails);

        goodsId = getIntent().getStringExtra("goodsId");
        viewPager = (VerticalViewPager) findViewById(R.id.viewpager);
        btnAddToCart = (Button) findViewById(R.id.btn_addToCart);
        btnCollection = (Button) findViewById(R.id.btn_collection);
        // The tag starts at 0, so a tap before the detail loads takes the add-favorite path.
        btnCollection.setTag(0);
        btnPurchase = (Button) findViewById(R.id.btn_purchase);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        share_goods = (ImageView) findViewById(R.id.share_goods);
        empty_layout = (LinearLayout) findViewById(R.id.empty_layout);
    }

    @Override
    protected void initData() {
        fragments = new ArrayList<>();
        goodsDetailFragmentOne = new GoodsDetailFragmentOne();
        goodsDetailFragmentOne.setOnDataLoadListener(new GoodsDetailFragmentOne.OnDataLoadListener() {
            @Override
            public void onSuccess(GoodsDetail goodsDetail) {
                // Only the exact string "0" means not favorited; any other value, including null,
                // sets the favorited text, icon and tag 1.
                if ("0".equals(goodsDetail.getBody().getIsFavorites())) {
                    btnCollection.setText("收藏");
                    btnCollection.setCompoundDrawablesWithIntrinsicBounds(null,
                            getResources().getDrawable(R.mipmap.goods_detail_btn_favorites_normal_bg),
                            null, null);
                    btnCollection.setTag(0);
                } else {
                    btnCollection.setText("取消收藏");
                    btnCollection.setCompoundDrawablesWithIntrinsicBounds(null,
                            getResources().getDrawable(R.mipmap.goods_detail_btn_favorites_selected_bg),
                            null, null);
                    btnCollection.setTag(1);
                }
            }

            @Override
            public void onFailure() {

            }
        });
        // Success callbacks change text, icon and tag together, so the next tap takes the opposite
        // action; failure callbacks leave the button unchanged.
        goodsDetailFragmentOne.setOnCollectionListener(new GoodsDetailFragmentOne.OnCollectionListener() {
            @Override
            public void onCollectionSuccess() {
                btnCollection.setCompoundDrawablesWithIntrinsicBounds(null,
                        getResources().getDrawable(R.mipmap.goods_detail_btn_favorites_selected_bg),
                        null, null);
                btnCollection.setText("取消收藏");
                btnCollection.setTag(1);
            }

            @Override
            public void onCollectionFailure() {

            }

            @Override
            public void onCancleCollectionSuccess() {
                btnCollection.setCompoundDrawablesWithIntrinsicBounds(null,
                        getResources().getDrawable(R.mipmap.goods_detail_btn_favorites_normal_bg),
                        null, null);
                btnCollection.setText("收藏");
                btnCollection.setTag(0);
            }

            @Override
            public void onCancleCollectionFailure() {

            }
        });
        goodsDetailFragmentTwo = new GoodsDetailFragmentTwo();
        // The add order sets the page order: the first fragment is the top page and the second
        // lies below it.
        fragments.add(goodsDetailFragmentOne);
        fragments.add(goodsDetailFragmentTwo);
        GoodsDetailPagerAdapter adapter = new GoodsDetailPagerAdapter(getFragmentManager(), this, fragments);
        viewPager.setAdapter(adapter);
    }

    @Override
    protected void setListenr() {
        btnAddToCart.setOnClickListener(this);
        btnCollection.setOnClickListener(this);
        btnPurchase.setOnClickListener(this);
        ivBack.setOnClickListener(this);
    }

    @Override
    protected void processClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_purchase: //购买
                // A user id above 0 counts as logged in; otherwise each action opens the login
                // screen instead.
                if (NordeTroApplication.getInstance().getUserId() > 0) {
                    goodsDetailFragmentOne.purchase();
                } else {
                    startToLogin(false);
                }
                break;
            case R.id.btn_addToCart://加入购物车
                if (NordeTroApplication.getInstance().getUserId() > 0) {
                    goodsDetailFragmentOne.addToCart();
                } else {
                    startToLogin(true);
                }
                break;
            case R.id.btn_collection: //收藏
                if (NordeTroApplication.getInstance().getUserId() > 0) {
                    // The tag is only ever set to an Integer 0 or 1 in this class, so the cast
                    // unboxes it to one of those two values.
                    if ((int) btnCollection.getTag() == 0) {
                        goodsDetailFragmentOne.addFavorites();
                    } else {
                        goodsDetailFragmentOne.cancleFavorites();
                    }

                } else {
                    // Favoriting sends the same false flag as buying when it routes the user to
                    // log in.
                    startToLogin(false);
                }
                break;
        }
    }

    /**
     * Always passes a quantity of 1 with the goods id and the flag.
     */
    private void startToLogin(boolean flag) {
        Intent intent = new Intent(GoodsDetailActivity.this, LoginActivity.class);
        intent.putExtra("goodsId", goodsId);
        intent.putExtra("goodsNum", 1);
        intent.putExtra("flag", flag); //true为添加到购物车  false为立即购买
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pager's child views and empties the fragment list once the activity is
        // destroyed.
        viewPager.removeAllViews();
        fragments.clear();
    }
}
