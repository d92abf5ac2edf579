/*
 * Lists wholesale goods search results in one of two modes chosen by tag: one goods per row, or
 * two goods side by side per row. The caller fills goodsList through addGoodsData (replace),
 * addMoreGoodsData (append) or removeAll, and can switch modes with setFlag; each of these calls
 * notifyDataSetChanged. getView asks initView for a layout that matches the current mode and
 * records that mode in the ViewHolder, so a recycled row built for the other mode is rebuilt
 * before text, picture and click listeners are bound. Tapping a goods item opens
 * GoodsDetailActivity through toGoodsDetail.
 */
package com.nordetro.client.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordetro.client.R;
import com.nordetro.client.activity.GoodsDetailActivity;
import com.nordetro.client.bean.WholesaleSearchGoodsListBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述:批发市场搜索结果页商品列表适配器
 */

public class GoodsSearchResltAdapter extends BaseAdapter {
    private Context context;
    /**
     * This field is public and mutable, so code that changes it directly must also call
     * notifyDataSetChanged for the list to redraw.
     */
    public List<WholesaleSearchGoodsListBean.Body.GoodsInfo> goodsList = new ArrayList<WholesaleSearchGoodsListBean.Body.GoodsInfo>();
    /**
     * The two display modes; getView and initView switch on them.
     */
    public static final int TAG_LISTVIEW = 0;
    public static final int TAG_GRIDVIEW = 1;
    /**
     * Holds the current display mode, TAG_LISTVIEW or TAG_GRIDVIEW. It is set by the constructor
     * and setFlag, and read by getCount, getView and initView.
     */
    private int tag;
    private ImageLoader instance;
    private DisplayImageOptions options;
    public GoodsSearchResltAdapter(Context context,int tag) {
        this.context = context;
        this.tag = tag;
        instance = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.goods_detail_recommend_goods_loading_bg)
                .showImageForEmptyUri(R.mipmap.goods_detail_recommend_goods_loading_bg)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();
    }

    /**
     * 设置当前显示哪一种view
     * @param i
     */
    public void setFlag(int i){
        tag = i ;
        // Both the row count and the row layout depend on tag, so a refresh is needed to rebuild
        // the visible rows in the new mode.
        notifyDataSetChanged();
    }

    /**
     * 设置adapter的数据
     *
     * @param list
     */
    public void addGoodsData(List<WholesaleSearchGoodsListBean.Body.GoodsInfo> list) {
        // Replaces the previous results. The elements of the caller's list are copied into
        // goodsList, so later changes to that list object do not reach the adapter.
        goodsList.clear();
        goodsList.addAll(list);
        notifyDataSetChanged();
    }
    /**
     * 添加更多数据
     * @param list
     */
    public void addMoreGoodsData(List<WholesaleSearchGoodsListBean.Body.GoodsInfo> list) {
        // Appends a further page of results after the rows already shown.
        goodsList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if(tag == TAG_LISTVIEW){
            return goodsList.size();
        }else if(tag == TAG_GRIDVIEW){
            // Each grid row holds two goods, so the count is the item count divided by two and
            // rounded up. For example, 5 goods give 5/2+1 = 3 rows and 4 goods give 2.
            return goodsList.size()%2==0?goodsList.size()/2:goodsList.size()/2+1;
        }
        // Any tag value other than the two modes yields no rows.
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Neither getItem nor getItemId maps a position to data; getView reads goods straight from
        // goodsList by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if(convertView == null){
            holder = new ViewHolder();
            convertView = initView(convertView, holder);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
            // A recycled view may have been inflated for the other mode before setFlag was called.
            // Its holder tag then differs from the current tag, and initView inflates a fresh
            // layout instead of reusing it.
            if(holder.tag != tag){
                holder = new ViewHolder();
                convertView = initView(convertView, holder);
                convertView.setTag(holder);
            }
        }

        //给每一个item设置数据
        switch (tag) {
            case TAG_LISTVIEW: //list方式展示
                // In list mode the row position is used directly as the index into goodsList.
                final WholesaleSearchGoodsListBean.Body.GoodsInfo goodsInfo = goodsList.get(position);
                    holder.tv_price.setText("￥" + goodsInfo.goodsPrice);
                    holder.tv_name.setText(goodsInfo.goodsName);
                holder.tv_store_name.setText(goodsInfo.storeName);
                holder.tv_area.setText(goodsInfo.areaName);
                    // Monthly sales are followed directly by the unit name, with no separator.
                    holder.tv_sales_volume.setText("月销量：" + goodsInfo.salesVolume +goodsInfo.unitName);
                if (!TextUtils.isEmpty(goodsInfo.className)) {
                    holder.tv_class.setVisibility(View.VISIBLE);
                    holder.tv_class.setText(goodsInfo.className);
                }else {
                    // INVISIBLE keeps the label's space in the row, whereas GONE would remove it.
                    holder.tv_class.setVisibility(View.INVISIBLE);
                }
                if (!TextUtils.isEmpty(goodsInfo.distance)){
                    holder.tv_distance.setVisibility(View.VISIBLE);
                    holder.tv_distance.setText(goodsInfo.distance);
                }else {
                    holder.tv_distance.setVisibility(View.INVISIBLE);
                }
                    instance.displayImage(goodsInfo.goodsPicUrl,holder.iv_pic, options);
                    // The listener is replaced on every bind, so a recycled row opens the goods it
                    // currently shows.
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //跳至商品详情页
                            toGoodsDetail(goodsInfo);
                        }
                    });

                break;
            case TAG_GRIDVIEW: //grid
                //设置左边的item
                final WholesaleSearchGoodsListBean.Body.GoodsInfo goodsInfo1 = goodsList.get(position*2);
                holder.tv_price.setText("￥" + goodsInfo1.goodsPrice);
                holder.tv_name.setText(goodsInfo1.goodsName);
                holder.tv_area.setText(goodsInfo1.areaName);
                instance.displayImage(goodsInfo1.goodsPicUrl,holder.iv_pic, options);

                // Unlike list mode, the grid sales text carries no unit name.
                holder.tv_sales_volume.setText("月销量：" + goodsInfo1.salesVolume);
                // The two cell containers are looked up again on each bind instead of being kept
                // in the ViewHolder.
                LinearLayout ll_item1 = (LinearLayout) convertView.findViewById(R.id.ll_item1);
                ll_item1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //跳转至批发市场商品详情页
                        toGoodsDetail(goodsInfo1);
                    }
                });
                final LinearLayout ll_item2 = (LinearLayout) convertView.findViewById(R.id.ll_item2);
                // For example, with 5 goods, row 2 has left index 4 and right index 5. Since 5 is
                // not below 5, the right cell is hidden.
                if( position*2+1 < goodsList.size()){
                    ll_item2.setVisibility(View.VISIBLE);
                    final WholesaleSearchGoodsListBean.Body.GoodsInfo goodsInfo2 = goodsList.get(position*2+1);
                    holder.tv_price1.setText("￥" + goodsInfo2.goodsPrice);
                    holder.tv_name1.setText(goodsInfo2.goodsName);
                    holder.tv_area1.setText(goodsInfo2.areaName);
                    holder.tv_sales_volume1.setText("月销量：" + goodsInfo2.salesVolume);
                    instance.displayImage(goodsInfo2.goodsPicUrl,holder.iv_pic1, options);
                    ll_item2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //跳转至批发市场商品详情页
                            toGoodsDetail(goodsInfo2);
                        }
                    });
                }else{
                    // INVISIBLE keeps the right cell's space in the row while showing nothing,
                    // including on rows that are later reused.
                    ll_item2.setVisibility(View.INVISIBLE);
                }
                break;
            default:
                break;
        }
        return convertView;
    }

    /**
     * 跳至商品详情页
     * @param goodsInfo
     */
    private void toGoodsDetail(WholesaleSearchGoodsListBean.Body.GoodsInfo goodsInfo) {
        Intent intent = new Intent(context, GoodsDetailActivity.class);
        // The id is sent as a String extra built by concatenation, so the detail screen gets
        // "goodsId" as a String rather than a number.
        intent.putExtra("goodsId",""+goodsInfo.goodsId);
        context.startActivity(intent);
    }



    /**
     * 根据当前listview的展示模式初始化布局和初始化ViewHolder
     * @param convertView
     * @param holder
     * @return
     */
    private View initView(View convertView, ViewHolder holder) {
        // The incoming convertView is not reused; a new layout for the current tag is always
        // inflated and returned.
        switch (tag) {
            case TAG_LISTVIEW: //list
                convertView = View.inflate(context,
                        R.layout.search_goods_retail_item, null);
                //地区
                holder.tv_area = (TextView) convertView.findViewById(R.id.tv_area);
                //标签
                holder.tv_class = (TextView) convertView.findViewById(R.id.tv_class);
                //价格
                holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
                //销量
                holder.tv_sales_volume = (TextView) convertView.findViewById(R.id.tv_sales_volume);
                //商品名称
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                //商品图片
                holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
                //距离
                holder.tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
                //商铺名称
                holder.tv_store_name = (TextView) convertView.findViewById(R.id.tv_store_name);
                // Records which layout this holder belongs to; getView compares it with the
                // current tag to detect rows built for the other mode.
                holder.tag = TAG_LISTVIEW;
                break;
            case TAG_GRIDVIEW: //gird
                convertView = View.inflate(context,
                        R.layout.wholesale_search_goods_retail_item_9, null);
                //地区
                holder.tv_area = (TextView) convertView.findViewById(R.id.tv_area);
                //价格
                holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
                //销量
                holder.tv_sales_volume = (TextView) convertView.findViewById(R.id.tv_sales_volume);
                //商品名称
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                //商品图片
                holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
                //地区
                holder.tv_area1 = (TextView) convertView.findViewById(R.id.tv_area1);
                //价格
                holder.tv_price1 = (TextView) convertView.findViewById(R.id.tv_price1);
                //销量
                holder.tv_sales_volume1 = (TextView) convertView.findViewById(R.id.tv_sales_volume1);
                //商品名称
                holder.tv_name1 = (TextView) convertView.findViewById(R.id.tv_name1);
                //商品图片
                holder.iv_pic1 = (ImageView) convertView.findViewById(R.id.iv_pic1);
                holder.tag = TAG_GRIDVIEW;
                break;
        }
        return convertView;
    }
    /**
     * Holds the views of one row. Fields ending in 1 belong to the right-hand cell in grid mode
     * and stay null in list mode. tv_class, tv_distance and tv_store_name are only set in list
     * mode.
     */
    private class ViewHolder{
        private int tag;
        private TextView tv_price;
        private TextView tv_distance;
        private TextView tv_store_name;
        private TextView tv_sales_volume;
        private TextView tv_min_num1;
        private TextView tv_area;
        private ImageView iv_pic;

        private TextView tv_class;
        private TextView tv_price1;
        private TextView tv_name;
        private TextView tv_sales_volume1;
        private TextView tv_area1;
        private ImageView iv_pic1;
        private TextView tv_name1;
    }

    /**
     * Empties the results; after the refresh, getCount returns 0 in either mode.
     */
    public void removeAll() {
        goodsList.clear();
        notifyDataSetChanged();
    }
}
