/*
 * Shows one wholesale product on a two-page vertical pager, loaded from the server by the id and
 * type passed in the starting intent, and lets the user add it to the cart, buy it or distribute
 * it. initView reads the intent and starts loadData; a successful load fills mGoodsInfo and calls
 * fillData, which builds the two fragments and the page listener. The click handlers read
 * mGoodsInfo, so they act only after a load has succeeded. When fragment two reports a different
 * goods id through chnageGoods, the whole load-and-fill cycle runs again with that id, replacing
 * the fragments and adapter.
 */
package com.nordetro.client.activity.wholesale;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nordetro.client.R;
import com.nordetro.client.activity.BaseActivity;
import com.nordetro.client.activity.LoginActivity;
import com.nordetro.client.adapter.GoodsDetailPagerAdapter;
import com.nordetro.client.app.NordeTroApplication;
import com.nordetro.client.bean.AddGoods;
import com.nordetro.client.bean.CartGoodsInfo;
import com.nordetro.client.bean.WholesaleGoodsBody;
import com.nordetro.client.custom.WholesaleGoodsSpecFilterDialog;
import com.nordetro.client.fragment.wholesale.WholesaleGoodsDetailFragmentOne;
import com.nordetro.client.fragment.wholesale.WholesaleGoodsDetailFragmentTwo;
import com.nordetro.client.netWork.AddCartList;
import com.nordetro.client.netWork.CuncResponse;
import com.nordetro.client.netWork.DistributeGoods;
import com.nordetro.client.netWork.GetPtrGoodsDetail;
import com.nordetro.client.netWork.Server;
import com.nordetro.client.utils.ShareToOther;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

import java.util.ArrayList;
import java.util.List;

public class WholesaleGoodsDetailActivity extends BaseActivity implements
        WholesaleGoodsDetailFragmentTwo.ChangeGoodsListener {
    /**
     * 加入购物车
     */
    private Button btnAddToCart;
    /**
     * Buy goes to order confirmation; sell triggers the distribute request.
     */
    private Button btn_buy, btn_sell;
    /**
     * Floating button that jumps back to the first page; visible only while a later page is
     * selected.
     */
    private ImageView gotope;
    /**
     * Server error text from the last add-to-cart request, shown when that request fails; it keeps
     * its previous value if the request throws.
     */
    String msg = "";
    /**
     * Server message from the last distribute request, shown whatever the result code.
     */
    String daigou;
    public VerticalViewPager viewPager;
    private WholesaleGoodsDetailFragmentOne goodsDetailFragmentOne;
    private WholesaleGoodsDetailFragmentTwo goodsDetailFragmentTwo;
    private List<Fragment> fragments;

    GoodsDetailPagerAdapter adapter;
    /**
     * Parsed response of the last successful load; null until then, and every button handler reads
     * it.
     */
    public WholesaleGoodsBody mGoodsInfo;
    /**
     * Requested goods id, -1 when the intent carries none; loadData overwrites it with the id
     * being loaded, so after chnageGoods it holds the new id.
     */
    public int goodsId;
    /**
     * Defaults to 1 and is passed unchanged to every load, including reloads from chnageGoods.
     */
    public int goodsType;
    // 顶部商品相关标题的布局
    public RelativeLayout rl_title_one, rl_title_two;

    public ImageView share_goods;
    public LinearLayout empty_layout;

    @Override
    protected void initView() {
        setContentView(R.layout.wholesale_activity_goodsdetails);
        // -1 marks a missing extra; the sell button checks goodsId > 0 and opens the spec dialog
        // instead of sending a request.
        goodsId = getIntent().getIntExtra("goodsId", -1);
        goodsType = getIntent().getIntExtra("goodsType", 1);
        viewPager = (VerticalViewPager) findViewById(R.id.viewpager);
        btnAddToCart = (Button) findViewById(R.id.btn_addToCart);
        btn_buy = (Button) findViewById(R.id.btn_buy);
        btn_sell = (Button) findViewById(R.id.btn_sell);
        gotope = (ImageView) findViewById(R.id.gotope);
        // Hidden at start because the pager opens on page 0.
        gotope.setVisibility(View.GONE);
        gotope.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0, true);
                try {
                    // goodsDetailFragmentOne stays null until fillData runs, so the exception is
                    // swallowed to let the title swap below still happen.
                    goodsDetailFragmentOne.sv_goodsdetailone.scrollTo(0, 0);
                } catch (Exception e) {
                }
                rl_title_one.setVisibility(View.VISIBLE);
                rl_title_two.setVisibility(View.INVISIBLE);
            }
        });
        View iv_back_one = findViewById(R.id.iv_back_one);
        View iv_back_two = findViewById(R.id.iv_back_two);
        iv_back_one.setOnClickListener(this);
        iv_back_two.setOnClickListener(this);

        rl_title_one = (RelativeLayout) findViewById(R.id.rl_title_one);
        rl_title_two = (RelativeLayout) findViewById(R.id.rl_title_two);
        share_goods = (ImageView) findViewById(R.id.share_goods);
        empty_layout = (LinearLayout) findViewById(R.id.empty_layout);

        // The user id comes from the application singleton and may be 0 or negative for a guest;
        // the handlers test it before any cart or order action.
        loadData(NordeTroApplication.getInstance().getUserId(), goodsId,
                goodsType);
    }

    private void loadData(final int userId, final int goodId,
                          final int goodsType) {
        Server server = new Server(this, "正在刷新数据……") {

            // Runs off the UI thread and only assigns fields; views are touched in onPostExecute.
            // Any exception leaves respCode at -1, which shows the empty layout.
            protected Integer doInBackground(String... params) {
                int respCode = -1;
                GetPtrGoodsDetail getGoodsDetail = new GetPtrGoodsDetail();
                try {
                    // The goodsId field is updated before the request so a reload from chnageGoods
                    // leaves it matching the shown goods.
                    goodsId = goodId;
                    CuncResponse respData = getGoodsDetail.request(userId,
                            goodsId, goodsType);
                    mGoodsInfo = getGoodsDetail.getGoodsBody(respData.RespBody);
                    respCode = respData.RespCode;
                } catch (Exception e) {
                }
                return respCode;
            }

            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                // 0 is the only success code; any other value, including the -1 from a thrown
                // exception, keeps mGoodsInfo untouched by fillData and shows the empty layout.
                if (result == 0) {
                    // A product with no spec variants gets the requested id as its own goodsId, so
                    // the cart and buy handlers see goodsId > 0 and act directly; with variants
                    // the parsed body's goodsId decides whether the spec dialog opens first.
                    if (mGoodsInfo.goodsSpecList == null
                            || mGoodsInfo.goodsSpecList.size() == 0) {
                        mGoodsInfo.goodsId = goodsId;
                    }
                    // Runs on every successful load, so a reload builds new fragments and a new
                    // adapter rather than updating the old ones.
                    fillData();
                    empty_layout.setVisibility(View.GONE);
                } else {
                    empty_layout.setVisibility(View.VISIBLE);
                }
            }
        };
        server.execute("");
    }

    private void fillData() {
        // Share action uses the loaded name and image and links to the product page for the
        // current goodsId.
        ShareToOther shareToOther = new ShareToOther(this, share_goods);
        shareToOther.share("http://app.shop.example:9080/pifa-web/static/html/productDetail/product-detail.html?goodsId="
                + goodsId, mGoodsInfo.goodsName, mGoodsInfo.goodsImage);
        fragments = new ArrayList<Fragment>();
        goodsDetailFragmentOne = new WholesaleGoodsDetailFragmentOne();
        goodsDetailFragmentTwo = new WholesaleGoodsDetailFragmentTwo();
        fragments.add(goodsDetailFragmentOne);
        fragments.add(goodsDetailFragmentTwo);
        // Fragment two reports a chosen variant back through chnageGoods, which triggers a fresh
        // loadData.
        goodsDetailFragmentTwo.setListener(this);
        adapter = new GoodsDetailPagerAdapter(getFragmentManager(), this,
                fragments);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // Returning to page 0 hides the jump button and resets fragment one to its top;
                // any other page shows the button.
                if (position == 0) {
                    gotope.setVisibility(View.GONE);
                    try {
                        goodsDetailFragmentOne.sv_goodsdetailone
                                .scrollTo(0, 0);
                    } catch (Exception e) {
                    }
                } else {
                    gotope.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListenr() {
        // Only the three action buttons are wired here; the back buttons were already bound in
        // initView.
        btnAddToCart.setOnClickListener(this);
        btn_buy.setOnClickListener(this);
        btn_sell.setOnClickListener(this);
    }

    private void addGoodsListToCart(final int userId,
                                    final List<AddGoods> goodsList) {
        // Same background-then-UI pattern as loadData: the request runs in doInBackground and only
        // the toast is shown in onPostExecute.
        Server server = new Server(this, "努力加载中……") {

            @Override
            protected Integer doInBackground(String... params) {
                int respCode = -1;
                AddCartList addCartList = new AddCartList();
                try {
                    CuncResponse respData = addCartList.request(userId,
                            goodsList);
                    msg = respData.errorMsg;

                    respCode = respData.RespCode;
                } catch (Exception e) {
                    Log.e("tester", "Exception-- >" + e.toString());
                }
                return respCode;
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                if (result == 0) {
                    Toast.makeText(WholesaleGoodsDetailActivity.this,
                            "已加入进货单", Toast.LENGTH_LONG).show();
                } else {
                    // On failure the server's error text from msg is shown; if the request threw,
                    // msg still holds its earlier value.
                    Toast.makeText(WholesaleGoodsDetailActivity.this, msg,
                            Toast.LENGTH_LONG).show();
                }
            }

        };
        server.execute("");
    }

    @Override
    protected void processClick(View v) {
        // Until a load succeeds mGoodsInfo is null and empty_layout shows: only back works.
        if (mGoodsInfo == null && v.getId() != R.id.iv_back_one && v.getId() != R.id.iv_back_two) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_addToCart:
                // A user id of 0 or less counts as not logged in and sends the user to login
                // instead.
                if (NordeTroApplication.getInstance().getUserId() > 0) {
                    // A positive goodsId means a concrete item is known, so the current
                    // selectCount is added directly; otherwise the spec dialog lets the user pick
                    // a variant and the listener keeps selectCount in step with the dialog.
                    if (mGoodsInfo.goodsId > 0) {
                        addGoodsListToCart(NordeTroApplication.getInstance()
                                .getUserId(), goodsList(mGoodsInfo.goodsId,
                                mGoodsInfo.selectCount));
                    } else {
                        WholesaleGoodsSpecFilterDialog goodsSpecFilterDialog = new WholesaleGoodsSpecFilterDialog(
                                false, true);
                        goodsSpecFilterDialog.show(
                                WholesaleGoodsDetailActivity.this, mGoodsInfo,
                                mGoodsInfo.selectCount);
                        goodsSpecFilterDialog
                                .setmOnGoodsCountChangeListener(new WholesaleGoodsSpecFilterDialog.OnGoodsCountChangeListener() {
                                    @Override
                                    public void onGoodsCountChange(int count) {
                                        mGoodsInfo.selectCount = count;
                                    }
                                });
                    }
                } else {
                    // true marks the login as coming from the add-to-cart button; buy and sell
                    // pass false.
                    startToLogin(true);

                }
                break;
            case R.id.iv_back_two:
            case R.id.iv_back_one:
                finish();
                break;
            case R.id.btn_buy:
                if (NordeTroApplication.getInstance().getUserId() > 0) {
                    // buy() checks the minimum batch quantity before opening order confirmation.
                    if (mGoodsInfo.goodsId > 0) {
                        buy();
                    } else {
                        WholesaleGoodsSpecFilterDialog goodsSpecFilterDialog = new WholesaleGoodsSpecFilterDialog(
                                false, false);
                        goodsSpecFilterDialog.show(
                                WholesaleGoodsDetailActivity.this, mGoodsInfo,
                                mGoodsInfo.selectCount);
                        goodsSpecFilterDialog
                                .setmOnGoodsCountChangeListener(new WholesaleGoodsSpecFilterDialog.OnGoodsCountChangeListener() {
                                    @Override
                                    public void onGoodsCountChange(int count) {
                                        mGoodsInfo.selectCount = count;
                                    }
                                });
                    }
                } else {
                    startToLogin(false);
                }
                break;
            case R.id.btn_sell:
                if (NordeTroApplication.getInstance().getUserId() > 0) {
                    // Unlike cart and buy, this tests the activity's goodsId field, not
                    // mGoodsInfo.goodsId, so a product with variants can still be distributed by
                    // the requested id.
                    if (goodsId > 0) {
                        distributeGoods(
                                NordeTroApplication.getInstance().getUserId(),
                                goodsId);
                    } else {
                        WholesaleGoodsSpecFilterDialog goodsSpecFilterDialog = new WholesaleGoodsSpecFilterDialog(
                                false, false);
                        goodsSpecFilterDialog.show(
                                WholesaleGoodsDetailActivity.this, mGoodsInfo,
                                mGoodsInfo.selectCount);
                        goodsSpecFilterDialog
                                .setmOnGoodsCountChangeListener(new WholesaleGoodsSpecFilterDialog.OnGoodsCountChangeListener() {
                                    @Override
                                    public void onGoodsCountChange(int count) {
                                        mGoodsInfo.selectCount = count;
                                    }
                                });
                    }
                } else {
                    startToLogin(false);
                }
                break;
        }
    }

    /**
     * Wraps a single item in the list shape the add-to-cart request takes, e.g. (42, 3) becomes a
     * one-element list holding goodsId 42 and goodsNum 3.
     */
    private List<AddGoods> goodsList(int goodsId, int goodsCount) {
        List<AddGoods> goodsListA = new ArrayList<AddGoods>();
        AddGoods addGoods = new AddGoods();
        addGoods.goodsId = goodsId;
        addGoods.goodsNum = goodsCount;
        goodsListA.add(addGoods);
        return goodsListA;
    }

    /**
     * The extras carry the current goodsId, a fixed quantity of 1 and the flag saying which button
     * started the login.
     */
    private void startToLogin(boolean flag) {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("goodsId", goodsId);
        intent.putExtra("goodsNum", 1);
        intent.putExtra("flag", flag);
        startActivity(intent);
    }

    /**
     * Returns the buyCount of the first wholesale tier of the matching variant, or 1 when no
     * variant matches or the match has no tiers. The match key is mGoodsInfo.goodsId when
     * positive, otherwise the requested goodsId. Example: a matching variant whose tiers begin
     * with buyCount 10 gives 10. A matching variant with an empty tier list does not stop the
     * loop, so a later entry with the same id can still supply the value.
     */
    private int getMinCount() {
        int minCount = 1;

        for (WholesaleGoodsBody.Duiying duiying : mGoodsInfo.specGoodsList) {
            if (mGoodsInfo.goodsId > 0) {
                if (duiying.goodsId == mGoodsInfo.goodsId) {
                    if (duiying.goodsWholesale != null
                            && duiying.goodsWholesale.size() > 0) {
                        minCount = duiying.goodsWholesale.get(0).buyCount;
                        break;
                    }
                }
            } else {
                if (duiying.goodsId == goodsId) {
                    if (duiying.goodsWholesale != null
                            && duiying.goodsWholesale.size() > 0) {
                        minCount = duiying.goodsWholesale.get(0).buyCount;
                        break;
                    }
                }
            }
        }

        return minCount;
    }

    private void buy() {
        // Example: with a minimum of 10 and selectCount 6 only the toast is shown and no order is
        // built.
        if (mGoodsInfo.selectCount < getMinCount()) {
            Toast.makeText(WholesaleGoodsDetailActivity.this, "不足起批量",
                    Toast.LENGTH_LONG).show();
        } else {
            // Builds a one-order, one-item request: a single OrderListe for the product's store
            // holding one GoodsListe with the selected id and count, then hands it to order
            // confirmation as a serializable extra.
            CartGoodsInfo reqGoodsInfo = new CartGoodsInfo();
            ArrayList<CartGoodsInfo.OrderListe> orderListes = new ArrayList<CartGoodsInfo.OrderListe>();
            CartGoodsInfo.OrderListe orderListe = new CartGoodsInfo.OrderListe();
            ArrayList<CartGoodsInfo.OrderListe.GoodsListe> goodsListes = new ArrayList<CartGoodsInfo.OrderListe.GoodsListe>();
            CartGoodsInfo.OrderListe.GoodsListe goodsListe = new CartGoodsInfo.OrderListe.GoodsListe();
            goodsListe.setGoodsCount(mGoodsInfo.selectCount);
            goodsListe.setGoodsId(mGoodsInfo.goodsId);
            orderListe.setShippingType("");
            // storeId arrives as a string; Integer.parseInt throws NumberFormatException unless it
            // is a decimal integer.
            orderListe.setStoreId(Integer.parseInt(mGoodsInfo.storeId));
            goodsListes.add(goodsListe);
            orderListe.setGoodsListes(goodsListes);
            orderListes.add(orderListe);
            reqGoodsInfo.setOrderListes(orderListes);
            Intent intent = new Intent(this, OrderConfirmActivity2.class);
            Bundle mBundle = new Bundle();
            mBundle.putSerializable("CartGoodsInfo", reqGoodsInfo);
            intent.putExtras(mBundle);
            startActivity(intent);
        }
    }

    private void distributeGoods(final int userId, final int goodsId) {
        Server server = new Server(this, "努力加载中……") {

            @Override
            protected Integer doInBackground(String... params) {
                int respCode = -1;
                DistributeGoods distributeGoods = new DistributeGoods();
                try {
                    CuncResponse respData = distributeGoods.request(userId, goodsId);
                    daigou = respData.errorMsg;
                    respCode = respData.RespCode;
                } catch (Exception e) {
                    Log.e("tester", "Exception-- >" + e.toString());
                }
                return respCode;
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                // Both branches show the server's message, so success and failure differ only in
                // what the server returned.
                if (result == 0) {
                    Toast.makeText(WholesaleGoodsDetailActivity.this, daigou,
                            Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(WholesaleGoodsDetailActivity.this, daigou,
                            Toast.LENGTH_LONG).show();
                }
            }
        };
        server.execute("");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // fragments is null when no load ever succeeded, hence the check before clearing.
        viewPager.removeAllViews();
        if (fragments != null)
            fragments.clear();
    }

    @Override
    public void chnageGoods(int goodsId) {
        loadData(NordeTroApplication.getInstance().getUserId(), goodsId,
                goodsType);
    }
}
