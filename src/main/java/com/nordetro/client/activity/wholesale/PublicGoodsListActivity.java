/*
 * Shows a pull-up-paged list of wholesale goods whose data source is chosen by two intent extras:
 * type_product picks the list and type_who picks the provider or partner shelf. initData and the
 * refresh listener both switch on fields that getIntentData fills during initView, so initView
 * must run first; a missing extra leaves -1, which matches no case, so nothing is requested. The
 * first load calls a loader with firstTime true to replace the adapter's items, and each pull from
 * the bottom calls the same loader with firstTime false to append. Every loader shares the
 * response field, the offset in number and the one adapter, and each ends with onRefreshComplete
 * so the pull indicator stops. Tapping a row opens WholesaleGoodsDetailActivity for that goods id.
 */
package com.nordetro.client.activity.wholesale;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nordetro.client.R;
import com.nordetro.client.activity.BaseActivity;
import com.nordetro.client.adapter.PublicGoodsAdapter;
import com.nordetro.client.bean.PtrGoodsList;
import com.nordetro.client.netWork.GetCommendGoodsList;
import com.nordetro.client.netWork.GetPtrGoodsList;
import com.nordetro.client.netWork.GetSelectGoodsList;
import com.nordetro.client.netWork.GetWhosaleGoodsList;
import com.nordetro.client.netWork.Server;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.IOException;
import java.util.List;

/**
 * 商品列表
 */

public class PublicGoodsListActivity extends BaseActivity implements AdapterView.OnItemClickListener{

    /**
     * Values for type_product. RECOMMEND shares the value 2 with PARTNER, and NEW_PRODUCT shares 1
     * with PROVIDER, so each constant only means something against the field it is compared with.
     */
    public static final int RECOMMEND = 2;  //推荐商品
    public static final int NEW_PRODUCT = 1;  //新品上市
    public static final int REPLENISHMENT_HOT = 3;  //补货热卖
    public static final int INDUSTRY_MARKET = 4; //同业比价
    /**
     * Values for type_who, which is also passed as goodsType to the recommend request and to the
     * detail screen.
     */
    public static final int PARTNER = 2;    //同业合作商
    public static final int PROVIDER = 1;   //供应商货架
    public static final int PRODUCT_ALL = 5;    //全部商品


    /**
     * Used only by GetSelectGoodsList for the INDUSTRY_MARKET list.
     */
    private String selectId;
    private int type_product;
    private int type_who;




    private PublicGoodsAdapter adapter;//适配器

    private PullToRefreshListView lv_goods_list;

    /**
     * Holds the last response from whichever loader ran; it is written in doInBackground and read
     * in onPostExecute of the same task.
     */
    private PtrGoodsList response;

    private RelativeLayout empty;

    /**
     * Start offset of the next page. Each loader sends it, with a page size of 30 where a size is
     * passed, and then adds the count of rows received, so after pages of 30 and 12 the next
     * request starts at 42. Only getData resets it to 0 on a first load.
     */
    private int number;

    private String storeId;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_wholesale_goods_list);

        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);

        empty = (RelativeLayout) findViewById(R.id.empty);

        initGridView();
        getIntentData();
    }

    private void initGridView() {
        lv_goods_list = (PullToRefreshListView) findViewById(R.id.lv_goods_list);
        lv_goods_list.setEmptyView(empty);
        // Only pulling up at the end is enabled, so every pull means "load the next page"; there
        // is no pull-down reload.
        lv_goods_list.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        // The arguments (false, true) select the footer loading layout only, which matches
        // PULL_FROM_END.
        ILoadingLayout loadingLayoutProxy = lv_goods_list.getLoadingLayoutProxy(false, true);
        loadingLayoutProxy.setPullLabel("上拉加载更多");
        loadingLayoutProxy.setRefreshingLabel("正在载入");
        loadingLayoutProxy.setReleaseLabel("放开刷新");


        lv_goods_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Repeats the dispatch in initData with firstTime false, so the next page is
                // appended from the same source the first load used.
                switch (type_product) {
                    case NEW_PRODUCT:
                        if (type_who == PROVIDER) {
                            getWholesaleGoodsList(0, false, 0, storeId);
                        } else if (type_who == PARTNER) {
                            getOnOfferData(0, false,0,storeId);
                        }
                        break;
                    case RECOMMEND :
                        if (type_who == PROVIDER) {
                            getCommendGoodsList(PROVIDER, false,storeId);
                        } else if (type_who == PARTNER) {
                            getCommendGoodsList(PARTNER, false,storeId);
                        }
                        break;
                    case REPLENISHMENT_HOT:
                        // The hot replenishment list ignores type_who and sends isCommend 1 with
                        // an empty store id.
                        getWholesaleGoodsList(0, false, 1,"");
                        break;
                    case INDUSTRY_MARKET :
                        getData(false);
                        break;
                    case PRODUCT_ALL:
                        if(type_who == PARTNER) {
                            getPatenerOnOffer(false,storeId);
                        } else if(type_who == PROVIDER){
                            getProviderOnOffer(false,storeId);
                        }
                        break;
                }
            }
        });
        adapter = new PublicGoodsAdapter(this);
        lv_goods_list.setAdapter(adapter);
        lv_goods_list.setOnItemClickListener(this);
    }

    private void getIntentData() {
        Intent intent = getIntent();
        type_product = intent.getIntExtra("type_product", -1);
        type_who = intent.getIntExtra("type_who",-1);
        selectId = intent.getStringExtra("select_id");
        storeId =intent.getStringExtra("store_id");
    }

    @Override
    protected void initData() {
        // Dispatches the first load; every branch passes firstTime true so the adapter's old items
        // are replaced.
        switch (type_product) {
            case NEW_PRODUCT :
                if(type_who == PROVIDER) {
                    getWholesaleGoodsList(0,true,0,storeId);
                } else if (type_who == PARTNER) {
                    getOnOfferData(0, true,0,storeId);
                }
                break;
            case RECOMMEND :
                if (type_who == PROVIDER) {
                    getCommendGoodsList(PROVIDER, true,storeId);
                } else if (type_who == PARTNER) {
                    getCommendGoodsList(PARTNER, true,storeId);
                }
                break;
            case REPLENISHMENT_HOT :
                getWholesaleGoodsList(0, true, 1,"");
                break;
            case INDUSTRY_MARKET:
                getData(true);
                break;
            case PRODUCT_ALL:
                    if(type_who == PARTNER) {
                        getPatenerOnOffer(true,storeId);
                    } else if(type_who == PROVIDER){
                        getProviderOnOffer(true,storeId);
                    }
                break;
        }
    }

    /**
     * Pages the INDUSTRY_MARKET list by selectId; a first load restarts the offset at 0.
     */
    private void getData(final boolean firstTime) {
        if(firstTime){
            number = 0;
        }

       new Server(this,"正在获取……"){
           @Override
           protected Integer doInBackground(String... params) {
               try {
                   response = new GetSelectGoodsList().request(selectId,number,30);
               } catch (IOException e) {
                   // Returns -1 to signal a network failure to onPostExecute; 1 means a response
                   // was parsed.
                   return -1;
               }

               return 1;
           }

           @Override
           protected void onPostExecute(Integer result) {
               super.onPostExecute(result);
               if (result == -1) {
                   Toast.makeText(PublicGoodsListActivity.this, "网络连接失败……", Toast.LENGTH_SHORT).show();
               } else if (result == 1) {
                   // A missing body is treated like a missing list, so nothing is added and number
                   // stays where it was.
                   List<PtrGoodsList.Body.GoodsInfo> goodsList = response.body == null ? null : response.body.goodsList;
                   if(response.status == 0 && goodsList != null) {
                        if(firstTime) {
                            // On a first load an empty list leaves the old items in place rather
                            // than clearing them.
                            if(goodsList != null && goodsList.size() != 0) {
                                adapter.addDataAndRemoveOld(goodsList);
                            }
                        } else {
                            adapter.addData(goodsList);
                        }

                       number += goodsList.size();
                   }
                   // The server's message is shown for every parsed response, whether or not it
                   // succeeded.
                   Toast.makeText(PublicGoodsListActivity.this, response.msg, Toast.LENGTH_SHORT).show();
               }
               lv_goods_list.onRefreshComplete();
           }
       }.execute("");
    }

    @Override
    protected void setListenr() {

    }

    @Override
    protected void processClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The pull-to-refresh list counts its header row in position, so position 1 is adapter
        // item 0.
        PtrGoodsList.Body.GoodsInfo item = adapter.getItem(position-1);
        Intent intent = new Intent(this, WholesaleGoodsDetailActivity.class);
        // goodsId arrives as a string; a non-numeric value makes parseInt throw
        // NumberFormatException.
        intent.putExtra("goodsId", Integer.parseInt(item.goodsId));
        intent.putExtra("goodsType", type_who);
        startActivity(intent);
    }

    /**
     * Loads the full partner shelf: the on-offer list with sortBy 0 and isCommend 0.
     */
    private void getPatenerOnOffer(boolean firstTime, String store_id) {
        getOnOfferData(0, firstTime,0,store_id);
    }

    /**
     * Loads the full provider shelf: the wholesale list with sortBy 0 and isCommend 0.
     */
    private void getProviderOnOffer(boolean firstTime, String store_id) {
        getWholesaleGoodsList(0,firstTime,0,store_id);
    }

    /**
     * Loads a page of the partner on-offer list through GetPtrGoodsList. It follows the same flow
     * as getWholesaleGoodsList but uses a different request class.
     */
    private void getOnOfferData(final int sortBy,final boolean firstTime, final int isCommend,final String store_id) {
        //获取在售商品列表
        new Server(this,"正在加载……"){
            @Override
            protected Integer doInBackground(String... params) {
                try {
                    response = new GetPtrGoodsList().request(1,sortBy,0,number,30,isCommend,store_id);
                } catch (IOException e) {
                    e.printStackTrace();
                    // On IOException, a new PtrGoodsList carrying the failure text replaces
                    // response. The task result is always null, so onPostExecute decides only from
                    // response.
                    response = new PtrGoodsList();
                    response.msg = "网络连接失败……";
                }
                return null;
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                if(response.status == 0) {
                    // Status 0 with an empty or null list changes nothing: the adapter and number
                    // stay as they were.
                    if (response.body.goodsList != null && response.body.goodsList.size() != 0) {
                        if(firstTime) {
                            adapter.addDataAndRemoveOld(response.body.goodsList);
                        } else {
                            adapter.addData(response.body.goodsList);
                        }
                        number = number + response.body.goodsList.size();
                    }
                } else {
                    // Any non-zero status shows the message and leaves the list untouched.
                    Toast.makeText(PublicGoodsListActivity.this,response.msg,Toast.LENGTH_SHORT).show();
                }
                // Runs on every path so the footer spinner stops even after a failure.
                lv_goods_list.onRefreshComplete();
            }
        }.execute("");
    }

    /**
     * 获取批发端商品列表
     * @param sortBy   排序方式
     * @param firstTime 是否是第一次加载，再次刷新需要清空原有数据
     * @param isCommend 是否为推荐商品
     * @param storeId 店铺id
     */
    private void getWholesaleGoodsList(final int sortBy, final boolean firstTime, final int isCommend, final String storeId) {
        new Server(this,"正在加载……"){
            @Override
            protected Integer doInBackground(String... params) {
                try {
                    // Arguments are 1, sortBy, 0, the current offset, a page size of 30, isCommend
                    // and the store id, the same order used for GetPtrGoodsList.
                    response = new GetWhosaleGoodsList().request(1,sortBy,0,number,30,isCommend,storeId);
                } catch (IOException e) {
                    e.printStackTrace();
                    response = new PtrGoodsList();
                    response.msg = "网络连接失败……";
                }
                return null;
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                if(response.status == 0) {
                    if (response.body.goodsList != null && response.body.goodsList.size() != 0) {
                        if(firstTime) {
                            adapter.addDataAndRemoveOld(response.body.goodsList);
                        } else {
                            adapter.addData(response.body.goodsList);
                        }
                        number = number + response.body.goodsList.size();
                    }
                } else {
                    Toast.makeText(PublicGoodsListActivity.this,response.msg,Toast.LENGTH_SHORT).show();
                }
                lv_goods_list.onRefreshComplete();
            }
        }.execute("");
    }


    /**
     * 获取推荐商品列表
     * @param goodsType         供应商为1 合作商为2
     * @param firstTime         是否是第一次加载
     * @param storeId           店铺id
     */
    private void getCommendGoodsList(final int goodsType, final boolean firstTime, final String storeId) {
        new Server(this,"正在加载……"){

            @Override
            protected Integer doInBackground(String... params) {
                try {
                    // This request sends only the offset in number and no page size.
                    response = new GetCommendGoodsList().request(goodsType,number,storeId);
                } catch (IOException e) {
                    e.printStackTrace();
                    response = new PtrGoodsList();
                    response.msg = "网络连接失败……";
                }
                return null;
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                if(response.status == 0) {
                    if(response.body.goodsList != null && response.body.goodsList.size() != 0) {
                        if(firstTime) {
                            adapter.addDataAndRemoveOld(response.body.goodsList);
                        } else {
                            adapter.addData(response.body.goodsList);
                        }
                        number = number + response.body.goodsList.size();
                    }
                } else {
                    Toast.makeText(PublicGoodsListActivity.this,response.msg,Toast.LENGTH_SHORT).show();
                }
                // Runs whether or not the status was 0, so a pull always ends its loading state.
                lv_goods_list.onRefreshComplete();
            }
        }.execute("");
    }
}
