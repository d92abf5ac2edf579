/*
 * Keeps the partner goods in its own list and renders each one into a partner_goods_item row with
 * picture, name, price line, stock and sales. The list grows only through addDataAndRemoveOld and
 * addData and shrinks through removeItem, and each of these calls notifyDataSetChanged. getView
 * first hides the checkbox and both buttons, then calls bindActions, so a subclass turns on only
 * the controls it needs and wires their clicks.
 */
package com.nordetro.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordetro.client.R;
import com.nordetro.client.bean.PtrGoodsList;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * 合作商商品列表的公共部分：一行一件商品（partner_goods_item），子类决定行内的勾选框和按钮
 */
abstract class PartnerGoodsAdapter extends BaseAdapter {
    protected Context mContext;
    /**
     * Owned by the adapter and never replaced, so getList hands out this same live list; changes
     * made through it show only after notifyDataSetChanged.
     */
    protected List<PtrGoodsList.Body.GoodsInfo> list = new ArrayList<PtrGoodsList.Body.GoodsInfo>();
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;

    PartnerGoodsAdapter(Context context) {
        mContext = context;
        // Initialises the ImageLoader singleton with a default configuration if nothing has done
        // so yet, so displayImage below never runs on an uninitialised loader. An existing
        // configuration is left untouched.
        if (!imageLoader.isInited()) {
            imageLoader.init(new ImageLoaderConfiguration.Builder(context).build());
        }
        // These options cache in memory only, not on disk.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.goods_detail_recommend_goods_loading_bg)
                .showImageOnFail(R.mipmap.goods_detail_recommend_goods_loading_bg)
                .showImageOnLoading(R.mipmap.goods_detail_recommend_goods_loading_bg)
                .cacheInMemory(true)
                .build();
    }

    /** 第一页：替换原有数据，null按空列表处理 */
    public void addDataAndRemoveOld(List<PtrGoodsList.Body.GoodsInfo> goodsList) {
        list.clear();
        if (goodsList != null) {
            list.addAll(goodsList);
        }
        notifyDataSetChanged();
    }

    /** 后续页：追加 */
    public void addData(List<PtrGoodsList.Body.GoodsInfo> goodsList) {
        if (goodsList != null) {
            list.addAll(goodsList);
        }
        notifyDataSetChanged();
    }

    public List<PtrGoodsList.Body.GoodsInfo> getList() {
        return list;
    }

    /**
     * Removing an item shifts every later item down one index, so positions captured in earlier
     * click handlers are stale until the rows rebind after notifyDataSetChanged.
     */
    public void removeItem(int position) {
        list.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public PtrGoodsList.Body.GoodsInfo getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.partner_goods_item, parent, false);
            holder = new ViewHolder();
            holder.iv_goods = (ImageView) convertView.findViewById(R.id.iv_goods);
            holder.tv_goods_name = (TextView) convertView.findViewById(R.id.tv_goods_name);
            holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            holder.tv_storage = (TextView) convertView.findViewById(R.id.tv_storage);
            holder.tv_sales = (TextView) convertView.findViewById(R.id.tv_sales);
            holder.cb_state = (CheckBox) convertView.findViewById(R.id.cb_state);
            holder.bt_left = (Button) convertView.findViewById(R.id.bt_left);
            holder.bt_right = (Button) convertView.findViewById(R.id.bt_right);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PtrGoodsList.Body.GoodsInfo goods = list.get(position);
        imageLoader.displayImage(goods.goodsPicUrl, holder.iv_goods, options);
        holder.tv_goods_name.setText(goods.goodsName);
        // For example, a minimum price of 12.5 with a minimum count of 10 reads "￥12.5（10件起批）".
        holder.tv_price.setText("￥" + goods.minBuyPrice + "（" + goods.minBuyCount + "件起批）");
        holder.tv_storage.setText("库存：" + goods.goodsStorage);
        holder.tv_sales.setText("销量：" + goods.salesVolume);
        // Reset on every bind, so a recycled row never keeps controls that a subclass showed for a
        // different goods item.
        holder.cb_state.setVisibility(View.GONE);
        holder.bt_left.setVisibility(View.GONE);
        holder.bt_right.setVisibility(View.GONE);
        bindActions(holder, goods, position);
        return convertView;
    }

    /** 子类按需显示勾选框和按钮并设置点击 */
    abstract void bindActions(ViewHolder holder, PtrGoodsList.Body.GoodsInfo goods, int position);

    /**
     * Static and package-private, so subclasses in this package can set the row controls directly.
     */
    static class ViewHolder {
        ImageView iv_goods;
        TextView tv_goods_name;
        TextView tv_price;
        TextView tv_storage;
        TextView tv_sales;
        CheckBox cb_state;
        Button bt_left;
        Button bt_right;
    }
}
