/*
 * Shows the first page of a product detail screen: it takes the goods id from the hosting
 * activity's intent, fetches the detail on a background task, and fills the banner, price,
 * promotion, comments, spec summary and recommendation grid from the result. In loadData, the
 * background step stores the result in the goodsDetail field and posts message 1 or 2 to the
 * handler, which switches views on the hosting GoodsDetailActivity. onPostExecute then notifies
 * the OnDataLoadListener and calls fillData. Click handlers and the public actions addToCart,
 * purchase, addFavorites and cancleFavorites read the shared goodsId, selectCount and goodsDetail
 * fields. Picking another spec in the filter dialog replaces goodsId and reloads the page, and
 * favorite results are reported through the OnCollectionListener.
 */
package com.nordetro.client.fragment;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nordetro.client.MainActivity;
import com.nordetro.client.R;
import com.nordetro.client.activity.ChatActivity;
import com.nordetro.client.activity.GoodsDetailActivity;
import com.nordetro.client.activity.LoginActivity;
import com.nordetro.client.activity.OrderConfirmActivity;
import com.nordetro.client.activity.StoreActivity;
import com.nordetro.client.activity.StoreCategoryActivity;
import com.nordetro.client.adapter.CommentListAdapter;
import com.nordetro.client.adapter.GoodsDetailBannerAdapter;
import com.nordetro.client.adapter.RecommendGoodsAdapter;
import com.nordetro.client.app.NordeTroApplication;
import com.nordetro.client.bean.CartGoodsInfo;
import com.nordetro.client.bean.GoodsDetail;
import com.nordetro.client.custom.GoodsSpecFilterDialog;
import com.nordetro.client.custom.ScrollViewForTop;
import com.nordetro.client.engine.GoodsDetailEngine;
import com.nordetro.client.netWork.MyAsyncTask;
import com.nordetro.client.netWork.OkHttpClientManager;
import com.nordetro.client.utils.BeanFactory;
import com.nordetro.client.utils.LogUtils;
import com.nordetro.client.utils.NetWorkUtils;
import com.nordetro.client.utils.ShareToOther;
import com.nordetro.client.utils.Utils;
import com.nordetro.client.view.MyGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

/**
 * 商品详情-第一页
 */
public class GoodsDetailFragmentOne extends Fragment {
    /**
     * Read from the host intent in onCreateView and replaced when the spec dialog reports a
     * different id; it is sent as a request parameter and parsed as an int in purchase, so it must
     * hold digits for ordering to work.
     */
    private String goodsId;//商品ID
    private ScrollViewForTop scrollView;
    private ViewPager vpBanner;//轮播图片
    private TextView tvIndex;//轮播图片位置标记
    private GoodsSpecFilterDialog goodsSpecFilterDialog;//商品筛选浮层
    private TextView tvSpec;
    private GoodsDetailBannerAdapter goodsDetailBannerAdapter;//轮播图适配器
    private RecommendGoodsAdapter recommendGoodsAdapter;//猜你喜欢适配器
    /**
     * A TreeMap, so fillData joins the spec values in ascending key order.
     */
    private TreeMap<Integer,String> goodsSpecs;//商品规格
    private String specStr;//商品规格
    /**
     * Not read or written by any method in this class.
     */
    private HashMap<String,String> selectSpecs = new HashMap<String, String>();
    /**
     * Updated by the banner page listener to the zero-based index of the visible picture.
     */
    private int currentPositon = 0;
    private TextView tvGoodsPrice;
    private TextView tvGoodsTitle;
    private TextView tvGoodsJingle;
    private TextView tvGoodsNotice;
    private TextView tvGoodComment;
    private TextView tvCommentCount;
    private MyGridView gvRecommendGoods;
    private ImageView[] tips;
    private LinearLayout llPoints;
    /**
     * Null until the first fetch returns; it is assigned inside doInBackground and read by the
     * click handlers, the page listener and purchase.
     */
    private GoodsDetail goodsDetail;
    /**
     * Quantity chosen in the spec dialog, starting at 1; it is shown in tvSpec and sent with both
     * the cart request and the order.
     */
    private int selectCount = 1;
    private ImageButton ibAddtoCart;
    private RelativeLayout llContact;
    private Button btnEnterStore;
    private Button btnShopCategory;
    private LinearLayout llCommentList;
    private TextView tvPromotion;
    private TextView tvPromotionMore;
    private CommentListAdapter commentsAdapter;
    /**
     * Spec values joined with "、" in fillData; the count-change listener reuses it to rebuild the
     * tvSpec text, and it stays null for goods without specs.
     */
    private String selectSpecsStr;
    /**
     * Kept in a field so the button and cancel callbacks can check isShowing before dismissing and
     * closing the host.
     */
    private AlertDialog alertDialog;
    private OnDataLoadListener onDataLoadListener;
    private ShareToOther shareToOther;
    private OnCollectionListener onCollectionListener;
    private ViewPager.OnPageChangeListener onPageChangeListener;

    public OnDataLoadListener getOnDataLoadListener() {
        return onDataLoadListener;
    }

    public void setOnDataLoadListener(OnDataLoadListener onDataLoadListener) {
        this.onDataLoadListener = onDataLoadListener;
    }

    public OnCollectionListener getOnCollectionListener() {
        return onCollectionListener;
    }

    public void setOnCollectionListener(OnCollectionListener onCollectionListener) {
        this.onCollectionListener = onCollectionListener;
    }

    /**
     * onSuccess is called from onPostExecute with a non-null detail, before fillData writes it
     * into the views.
     */
    public interface OnDataLoadListener{
        void onSuccess(GoodsDetail goodsDetail);
        void onFailure();
    }

    /**
     * For an add request (operateType 1) the two Collection callbacks fire, and for a cancel
     * request (operateType 2) the two Cancle callbacks fire; which one fires depends on whether
     * the server status is "0".
     */
    public interface OnCollectionListener{
        void onCollectionSuccess();

        void onCancleCollectionSuccess();

        void onCollectionFailure();

        void onCancleCollectionFailure();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without a parent; the Fragment framework attaches the returned view
        // to the container itself.
        View contentView = inflater.inflate(R.layout.fragment_goodsdetailone, null, false);
        scrollView = (ScrollViewForTop) contentView.findViewById(R.id.sv_goodsdetailone);
        tvSpec = (TextView) contentView.findViewById(R.id.tv_spec);
        tvIndex = (TextView) contentView.findViewById(R.id.tv_index);
        ibAddtoCart = (ImageButton) contentView.findViewById(R.id.ib_addToCart);
        // Sends the current goodsId and selectCount to the cart endpoint. This button does not
        // need the detail to be loaded.
        ibAddtoCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addToCart();
            }
        });
        llContact= (RelativeLayout) contentView.findViewById(R.id.rl_contact);

        llContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A user id above 0 counts as logged in here; the chat partner id is the service
                // phone from the loaded detail, otherwise LoginActivity opens instead.
                if (NordeTroApplication.getInstance().getUserId()>0) {
                    Intent intent = new Intent(getActivity(), ChatActivity.class);
                    intent.putExtra("friendId", goodsDetail.getBody().getServicePhone());
                    LogUtils.info("............"+goodsDetail.getBody().getServicePhone());
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
            }
        });
        btnEnterStore = (Button) contentView.findViewById(R.id.btn_enter_store);
        btnEnterStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),StoreActivity.class);
                // The store id comes from the loaded detail, so this click relies on a completed
                // fetch.
                intent.putExtra("storeId",goodsDetail.getBody().getStoreId());
                startActivity(intent);
            }
        });
        tvSpec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every tap builds a new dialog and overwrites the field, so onPostExecute
                // refreshes only the most recently opened dialog.
                goodsSpecFilterDialog = new GoodsSpecFilterDialog();
                goodsSpecFilterDialog.show(getActivity(), goodsDetail, selectCount);
                goodsSpecFilterDialog.setmOnSpecSelectedListener(new GoodsSpecFilterDialog.OnSpecSelectedListener() {
                    @Override
                    public void onSpecSelected(String id) {
                        // Reloads only when the chosen spec maps to a different goods id, so
                        // picking the current one causes no second fetch.
                        if(!TextUtils.equals(goodsId, id)) {
                            goodsId = id;
                            loadData();
                        }
                    }
                });

                goodsSpecFilterDialog.setmOnGoodsCountChangeListener(new GoodsSpecFilterDialog.OnGoodsCountChangeListener() {
                    @Override
                    public void onGoodsCountChange(int count) {
                        // With selectSpecsStr "红色、XL" and a count of 2 this renders "已选 红色、XL
                        // 2件"; without specs it renders "已选   2件".
                        selectCount = count;
                        if(!TextUtils.isEmpty(selectSpecsStr)){
                            tvSpec.setText("已选 " + selectSpecsStr+"  " + selectCount + "件");
                        }else{
                            tvSpec.setText("已选   " + selectCount + "件");
                        }
                        // Passes the current detail back so the dialog redraws with the new count.
                        goodsSpecFilterDialog.update(goodsDetail);
                    }
                });
            }
        });

        tvGoodsPrice = (TextView) contentView.findViewById(R.id.tv_goods_price);
        tvGoodsTitle= (TextView) contentView.findViewById(R.id.tv_goods_title);
        tvGoodsJingle= (TextView) contentView.findViewById(R.id.tv_goods_jingle);
        tvGoodsNotice= (TextView) contentView.findViewById(R.id.tv_goods_notice);
        tvGoodComment= (TextView) contentView.findViewById(R.id.tv_percent_comment);
        tvCommentCount= (TextView) contentView.findViewById(R.id.tv_comment_counts);
        tvPromotion= (TextView) contentView.findViewById(R.id.tv_promotion_info);
        tvPromotionMore= (TextView) contentView.findViewById(R.id.tv_promotion_infomore);
        llCommentList= (LinearLayout) contentView.findViewById(R.id.ll_comment_list);
        btnShopCategory= (Button) contentView.findViewById(R.id.btn_shop_category);
        btnShopCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),StoreCategoryActivity.class);
                intent.putExtra("storeId",goodsDetail.getBody().getStoreId());
                startActivity(intent);
            }
        });
        gvRecommendGoods = (MyGridView) contentView.findViewById(R.id.gv_recommend_goods);
        RelativeLayout banner = (RelativeLayout) contentView.findViewById(R.id.rl_banner);
        // The pager is built in code so its size can follow the screen; it is inserted at index 0
        // of the banner, so RelativeLayout draws it under the other children such as the index
        // label.
        vpBanner =new ViewPager(getActivity()) ;
        DisplayMetrics dm=new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // 轮播图为屏幕宽度的正方形
        RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(dm.widthPixels,dm.widthPixels);
        vpBanner.setLayoutParams(lp);
        banner.addView(vpBanner,0);

        tvPromotion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expands the extra promotion text only when it is hidden and non-empty; any other
                // tap, or empty text, leaves it hidden.
                if(tvPromotionMore.getVisibility()==View.GONE&&!TextUtils.isEmpty(tvPromotionMore.getText())) {
                    tvPromotionMore.setVisibility(View.VISIBLE);
                }else{
                    tvPromotionMore.setVisibility(View.GONE);
                }
            }
        });
        // The fragment takes its goods id from the host activity's intent extra "goodsId", so the
        // host must be started with it.
        goodsId = getActivity().getIntent().getStringExtra("goodsId");

       return contentView ;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading waits until the views exist, because fillData writes straight into the fields
        // set in onCreateView.
        loadData();
    }

    private void loadData() {
        // Without a network no task runs; a blocking dialog offers going back or retrying.
        if(NetWorkUtils.isNetworkAvailable(getActivity())) {
            new MyAsyncTask<String, GoodsDetail>(getActivity()) {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }

                @Override
                protected void onPostExecute(GoodsDetail goodsDetail) {
                    super.onPostExecute(goodsDetail);
                    // The fragment can be detached before the fetch ends; in that case getActivity
                    // is null and the UI is left untouched.
                    if (goodsDetail != null && getActivity() != null) {
                        onDataLoadListener.onSuccess(goodsDetail);
                        fillData(goodsDetail);
                        // When the spec dialog is still open, for example after a spec switch, it
                        // is refreshed with the new detail.
                        if (goodsSpecFilterDialog != null) {
                            goodsSpecFilterDialog.update(goodsDetail);
                        }
                    }
                }

                @Override
                protected GoodsDetail doInBackground(String... params) {
                    // BeanFactory supplies the GoodsDetailEngine that performs the fetch on this
                    // background thread.
                    GoodsDetailEngine goodsDetailEngine = BeanFactory.getImpl(getActivity(), GoodsDetailEngine.class);
                    // The user id goes as a string, "0" after the status-1 path in addToCart
                    // resets it.
                    goodsDetail = goodsDetailEngine.getGoodsDetail(goodsId, "" + NordeTroApplication.getInstance().getUserId());
                    if(goodsDetail!=null) {
                        // Writes the requested id into the body, since later code such as sharing
                        // and ordering keys on this fragment's goodsId.
                        goodsDetail.getBody().setGoodsId(goodsId);
                        // Visibility changes are posted through the handler instead of being made
                        // here, because this method runs off the main thread.
                        handler.sendEmptyMessage(1);
                    }else{
                        handler.sendEmptyMessage(2);
                    }
                    return goodsDetail;
                }
            }.execute("");
        }else {
            // Offline dialog: "后退" closes the host, "重试" calls loadData again, and cancelling with
            // the back key also closes the host.
            alertDialog = new AlertDialog.Builder(getActivity())
                    .setNegativeButton("后退", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (alertDialog != null && alertDialog.isShowing()) {
                                alertDialog.dismiss();
                                getActivity().finish();
                            }
                        }
                    })
                    .setNeutralButton("重试", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Retry checks the network again; if still offline, a new dialog is
                            // built and stored in alertDialog.
                            loadData();
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (alertDialog != null && alertDialog.isShowing()) {
                                alertDialog.dismiss();
                                getActivity().finish();
                            }
                        }
                    })
                    .setMessage("很抱歉，请检查您的网络")
                    .create();
            // Outside touches do not dismiss it, so the user must choose a button or press back.
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
        }
    }

    // 1: 加载成功，显示内容；2: 加载失败，显示空页面
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Ignores messages that arrive after the fragment has left its activity.
            if (getActivity() == null) {
                return;
            }
            switch (msg.what){
                // Casts the host to GoodsDetailActivity, so this fragment only works inside that
                // activity.
                case 1:
                    ((GoodsDetailActivity)getActivity()).empty_layout.setVisibility(View.GONE);
                    ((GoodsDetailActivity)getActivity()).share_goods.setVisibility(View.VISIBLE);
                    ((GoodsDetailActivity)getActivity()).viewPager.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    ((GoodsDetailActivity)getActivity()).empty_layout.setVisibility(View.VISIBLE);
                    ((GoodsDetailActivity)getActivity()).share_goods.setVisibility(View.GONE);
                    ((GoodsDetailActivity)getActivity()).viewPager.setVisibility(View.GONE);
                    break;
                default:break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Fills every section of the page from one detail. It runs after each successful fetch,
     * including fetches after a spec switch.
     */
    private void fillData(GoodsDetail goodsDetail) {
        // Sharing is set up only on the first fill, so its link, name and image stay those of the
        // first goods loaded.
        if(shareToOther == null){
            shareToOther = new ShareToOther(getActivity(),(((GoodsDetailActivity) getActivity()).share_goods));
            shareToOther.share("http://app.store.example:9080/cct-shop-web/static/html/productDetail/product-detail.html?goodsId=" + goodsId,goodsDetail.getBody().getGoodsName(),goodsDetail.getBody().getGoodsImage());
        }
        tvGoodsPrice.setText("￥"+goodsDetail.getBody().getPrice());
        tvGoodsTitle.setText(goodsDetail.getBody().getGoodsName());
        tvGoodsNotice.setText(goodsDetail.getBody().getNotice());
        if(TextUtils.isEmpty(goodsDetail.getBody().getGoodsJingle())){
            tvGoodsJingle.setVisibility(View.GONE);
        }else {
            tvGoodsJingle.setVisibility(View.VISIBLE);
            tvGoodsJingle.setText(goodsDetail.getBody().getGoodsJingle());
        }
        String commentMessage = goodsDetail.getBody().getCommentMessage();
        // commentMessage is expected as "percent;count": "98%;120" gives percent "98%" and count
        // "120", so the string must contain ';'.
        String percent = commentMessage.substring(0, commentMessage.indexOf(";"));//好评百分比
        String count = commentMessage.substring(commentMessage.indexOf(";")+1, commentMessage.length());//评论总数
        tvGoodComment.setText(percent);
        tvCommentCount.setText("\t" + count);

        List<GoodsDetail.BodyEntity.Promotion> salesPromotionList = goodsDetail.getBody().getSalesPromotionList();
        // Only the first promotion in the list is shown.
        if(salesPromotionList !=null && salesPromotionList.size()>=1){
            tvPromotion.setVisibility(View.VISIBLE);
            tvPromotion.setText("促销: "+goodsDetail.getBody().getSalesPromotionList().get(0).promotionContent);
        }else {
            tvPromotion.setVisibility(View.GONE);
        }
        List<GoodsDetail.BodyEntity.CommentListEntity> comments = goodsDetail.getBody().getCommentList();
        // Clears the rows left by the previous fill so a reload does not duplicate comments.
        llCommentList.removeAllViews();
        for (int i = 0; i <comments.size() ; i++) {
            GoodsDetail.BodyEntity.CommentListEntity comment = comments.get(i);
            View view = View.inflate(getActivity(), R.layout.comment_item,null);
            TextView tvCommentUser = (TextView) view.findViewById(R.id.tv_comment_user);
            TextView tvComment = (TextView) view.findViewById(R.id.tv_comment);
            TextView tvCommentTime = (TextView) view.findViewById(R.id.tv_comment_time);
            tvCommentUser.setText(comment.getGevalFrommembername());
            tvComment.setText(comment.getGevalContent());
            tvCommentTime.setText(comment.getGevalAddtime());
            LinearLayout llStars= (LinearLayout) view.findViewById(R.id.ll_stars);
            // One 30 × 30 px star per score point, so a score of 4 gives four stars with 3 px left
            // margins.
            for (int j = 0; j < comment.getGevalScores(); j++) {
                ImageView ivStar=new ImageView(getActivity());
                LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(30, 30);
                params.leftMargin=3;
                ivStar.setLayoutParams(params);
                ivStar.setImageResource(R.mipmap.star_metro_orang);
                llStars.addView(ivStar);
            }
            LinearLayout llCommentImage= (LinearLayout) view.findViewById(R.id.ll_comment_images);
            // Each comment image is a 150 × 150 px view loaded with commentsOptions.
            for (int j = 0; j < comment.getGevalImage().size(); j++) {
                ImageView commentImage = new ImageView(getActivity());
                commentImage.setScaleType(ImageView.ScaleType.FIT_XY);
                LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(150, 150);
                params.leftMargin=15;
                commentImage.setLayoutParams(params);
                ImageLoader.getInstance().displayImage(comment.getGevalImage().get(j),commentImage,commentsOptions);
                llCommentImage.addView(commentImage);
            }
            llCommentList.addView(view);
            // After addView the parent LinearLayout has given the row LinearLayout.LayoutParams,
            // so this cast holds; the 2 px top margin separates the rows.
            LinearLayout.LayoutParams viewParams = (LinearLayout.LayoutParams) view.getLayoutParams();
            viewParams.topMargin = 2;
            view.setLayoutParams(viewParams);
        }

        // A fresh adapter on every fill replaces the previous goods' pictures.
        goodsDetailBannerAdapter = new GoodsDetailBannerAdapter(getActivity(),goodsDetail.getBody().getGoodsPicUrlList());
        vpBanner.setAdapter(goodsDetailBannerAdapter);
        goodsSpecs = goodsDetail.getBody().getGoodsSpec();
        // With specs {1:"红色", 2:"XL"} the loop produces "红色、XL": the first value has no separator
        // and each later one is prefixed with "、".
        if(goodsSpecs!=null&&goodsSpecs.size()>0){
            Iterator<Integer> iterator = goodsSpecs.keySet().iterator();
            selectSpecsStr="";
            int i = 0;
            while(iterator.hasNext()){
                if(i==0) {
                    selectSpecsStr=selectSpecsStr+goodsSpecs.get(iterator.next());
                }else{
                    selectSpecsStr=selectSpecsStr+"、"+goodsSpecs.get(iterator.next());
                }
                i++;
            }
            tvSpec.setText("已选 " + selectSpecsStr+"  " + selectCount + "件");
        }else{
            tvSpec.setText("已选   " + selectCount + "件");
        }

        // The index label is hidden when there are no pictures, although its text is still set to
        // "1/0".
        if(goodsDetail.getBody().getGoodsPicUrlList().size()==0){
            tvIndex.setVisibility(View.GONE);
        }else{
            tvIndex.setVisibility(View.VISIBLE);
        }
        // Starts at "1/N" to match setCurrentItem(0) below.
        tvIndex.setText("1/"+goodsDetail.getBody().getGoodsPicUrlList().size());

        // addOnPageChangeListener adds rather than replaces, so each fill registers a further
        // listener next to the earlier ones.
        onPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPositon = position;
                // position is zero-based: selecting position 2 of 5 pictures shows "3/5".
                tvIndex.setText(position+1+"/"+goodsDetail.getBody().getGoodsPicUrlList().size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        vpBanner.addOnPageChangeListener(onPageChangeListener);
        vpBanner.setCurrentItem(0);
        recommendGoodsAdapter = new RecommendGoodsAdapter(getActivity(),goodsDetail.getBody().getYourLikes());
        gvRecommendGoods.setAdapter(recommendGoodsAdapter);
        // Passing true, true pauses image loading both while scrolling and while flinging the
        // grid.
        gvRecommendGoods.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        gvRecommendGoods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(),GoodsDetailActivity.class);
                // Opens another detail screen, passing the id as a string under "goodsId", which
                // is the key read in onCreateView.
                intent.putExtra("goodsId",goodsDetail.getBody().getYourLikes().get(position).getGoodsId()+"");
                getActivity().startActivity(intent);
            }
        });
        // Returns to the top after refilling, for example after a spec switch.
        scrollView.smoothScrollTo(0,0);
    }

    /**
     * Shows the placeholder while loading and for an empty URI, caches in memory and on disk, and
     * decodes as RGB_565, which uses 2 bytes per pixel instead of the 4 used by ARGB_8888.
     */
    DisplayImageOptions commentsOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.goods_detail_recommend_goods_loading_bg)      // 设置图片在下载期间显示的图片
            .showImageForEmptyUri(R.mipmap.goods_detail_recommend_goods_loading_bg)  // 设置图片Uri为空或是错误的时候显示的图片
            .cacheInMemory(true)                        // 设置下载的图片是否缓存在内存中
            .cacheOnDisk(true)                          // 设置下载的图片是否缓存在SD卡中
            .bitmapConfig(Bitmap.Config.RGB_565)        // 设置图片的解码类型
            .build();


    /**
     * 添加到购物车
     */
    public void addToCart() {
        HashMap<String, String> params = new HashMap<String, String>();
        // The user id is sent as-is, 0 when logged out; the server's status decides what happens
        // next.
        params.put("userId",""+NordeTroApplication.getInstance().getUserId());
        params.put("goodsId", goodsId);
        params.put("goodsNum", selectCount+"");
        // The response is read as a JSON array whose first object carries "status" and "msg";
        // network errors are ignored.
        OkHttpClientManager.postSafeAsyn("http://app.store.example:9080/cct-shop-web/cartController/addCartList.do", "addCartList", new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(String response) {
                // An empty response or an empty array shows nothing.
                if(!TextUtils.isEmpty(response)){
                    JSONArray jsonArray = JSON.parseArray(response);
                    if(jsonArray!=null&&jsonArray.size()>0) {
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        String status = jsonObject.getString("status");
                        String msg = jsonObject.getString("msg");
                        // Status "0" means the item was added; the dialog offers to keep shopping
                        // or to open MainActivity.
                        if ("0".equals(status)) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setMessage("添加成功,在购物车等亲~")
                                    .setCancelable(true)
                                    .setPositiveButton("继续购物", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    })
                                    .setNegativeButton("去购物车结算", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(getActivity(), MainActivity.class);
                                            // Passes the extra where=goodsdetail to MainActivity.
                                            intent.putExtra("where", "goodsdetail");
                                            getActivity().startActivity(intent);
                                        }
                                    });
                            builder.show();
                        } else {
                            // 状态1：登录失效，清除用户并通知重新登录
                            if ("1".equals(status)) {
                                // Status 1 clears the stored user id to 0 and sends the login
                                // notification; a toast then follows, as for any other failure.
                                NordeTroApplication.getInstance().setUserId(0);
                                Utils.sendLoginNotify();
                            }
                            // Falls back to "添加失败~" when the server sends no message.
                            if (TextUtils.isEmpty(msg)) {
                                Toast.makeText(getActivity(), "添加失败~", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            }
        }, params);
    }

    /**
     * 购买商品
     */
    public void purchase(){
        // Until the detail has loaded there is no store to order from.
        if (goodsDetail == null) {
            return;
        }
        // Builds one order holding one store and one goods line, so the confirm screen receives
        // exactly this goods at the selected count.
        CartGoodsInfo reqGoodsInfo =new CartGoodsInfo();
        ArrayList<CartGoodsInfo.OrderListe> orderListes=new ArrayList<>();
        CartGoodsInfo.OrderListe orderListe=new CartGoodsInfo.OrderListe();
        ArrayList<CartGoodsInfo.OrderListe.GoodsListe> goodsListes = new ArrayList<>();
        CartGoodsInfo.OrderListe.GoodsListe goodsListe = new CartGoodsInfo.OrderListe.GoodsListe();
        goodsListe.setGoodsCount(selectCount);
        // Integer.parseInt throws NumberFormatException on a non-numeric id; the same applies to
        // the store id below.
        goodsListe.setGoodsId(Integer.parseInt(goodsId));
        // An empty shipping type is sent.
        orderListe.setShippingType("");//快递
        orderListe.setStoreId(Integer.parseInt(goodsDetail.getBody().getStoreId()));
        goodsListes.add(goodsListe);
        orderListe.setGoodsListes(goodsListes);
        orderListes.add(orderListe);
        reqGoodsInfo.setOrderListes(orderListes);
        Intent intent = new Intent(getActivity(), OrderConfirmActivity.class);
        Bundle mBundle = new Bundle();
        // The confirm screen receives the order as a Serializable under the key "CartGoodsInfo".
        mBundle.putSerializable("CartGoodsInfo", reqGoodsInfo);
        intent.putExtras(mBundle);
        startActivity(intent);
    }

    /**
     * 添加商品到收藏
     * @return 始终返回0
     */
    public int addFavorites(){
        // operateType "1" adds a favorite and "2" removes it, using the same endpoint and
        // parameters.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userId",""+NordeTroApplication.getInstance().getUserId());
        params.put("favId", goodsId);
        params.put("favType", "goods");
        params.put("operateType", "1");
        OkHttpClientManager.postSafeAsyn("http://app.store.example:9080/cct-shop-web/favoritesController/addOrDeleteFavorites.do", "addOrDeleteFavoritesod", new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(String response) {
                LogUtils.info(response);
                // Unlike addToCart, there is no check for an empty response, so this expects an
                // array with at least one object.
                JSONArray jsonArray = JSON.parseArray(response);
                String status = jsonArray.getJSONObject(0).getString("status");
                if ("0".equals(status)) {
                    if(onCollectionListener!=null){
                        onCollectionListener.onCollectionSuccess();
                    }
                    // The success toast appears after the listener has been notified.
                    Toast.makeText(getActivity(), "收藏成功", Toast.LENGTH_SHORT).show();
                } else {
                    if(onCollectionListener!=null){
                        onCollectionListener.onCollectionFailure();
                    }
                }
            }
        }, params);

        // Returns 0 at once, before the request completes; the outcome arrives only through
        // onCollectionListener.
        return 0;
    }

    /**
     * 取消商品收藏
     */
    public void cancleFavorites(){
        // Mirrors addFavorites with operateType "2" and reports through the Cancle callbacks.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userId",""+NordeTroApplication.getInstance().getUserId());
        params.put("favId", goodsId);
        params.put("favType", "goods");
        params.put("operateType", "2");
        OkHttpClientManager.postSafeAsyn("http://app.store.example:9080/cct-shop-web/favoritesController/addOrDeleteFavorites.do", "addOrDeleteFavoritesod", new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(String response) {
                LogUtils.info(response);
                JSONArray jsonArray = JSON.parseArray(response);
                String status = jsonArray.getJSONObject(0).getString("status");
                // Status "0" counts as removed; any other status calls onCancleCollectionFailure.
                if ("0".equals(status)) {
                    if(onCollectionListener!=null){
                        onCollectionListener.onCancleCollectionSuccess();
                    }
                    Toast.makeText(getActivity(), "取消成功", Toast.LENGTH_SHORT).show();
                } else {
                    if(onCollectionListener!=null){
                        onCollectionListener.onCancleCollectionFailure();
                    }
                }
            }
        }, params);
    }

}
