/*
 * Lets the user rate each goods entry of an order with a three-way radio choice and a text
 * comment. Answers go into an AppraiseInfo list that runs parallel to goodsList and that
 * getAppraiseInfos hands back. Each bind attaches a rating listener and a text watcher that both
 * write to the AppraiseInfo at the row's position. The saved rating and text are then restored
 * into the recycled views. The edit field carries the row's current position as a tag, and a
 * watcher writes only when its own position matches that tag.
 */
package com.nordetro.client.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nordetro.client.R;
import com.nordetro.client.bean.AppraiseInfo;
import com.nordetro.client.bean.Logistics;
import com.nordetro.client.view.MyEditText;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class OrderAppraiseListAdapter extends BaseAdapter {

    List<Logistics> goodsList;

    /**
     * Holds one entry per goods, at the same index as goodsList. It is built once in the
     * constructor, so later changes to goodsList are not mirrored here.
     */
    private List<AppraiseInfo> appraiseInfos;
    Context mContext;

    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;

    public OrderAppraiseListAdapter(List<Logistics> goodsList, Context context) {
        this.goodsList = goodsList;
        appraiseInfos = new ArrayList<AppraiseInfo>();
        // Only goodsId is filled in. Rating and content keep AppraiseInfo's defaults until the
        // user changes them.
        for (Logistics goods : this.goodsList
                ) {
            AppraiseInfo appraiseInfo = new AppraiseInfo();
            appraiseInfo.goodsId = goods.goodsId;
            appraiseInfos.add(appraiseInfo);
        }
        this.mContext = context;
        // if you custom ImageLoader. you should do as this
        final ImageLoaderConfiguration imageLoaderConfiguration = new ImageLoaderConfiguration.Builder(context)
                .diskCacheSize(50 * 1024 * 1024).build();
        // Configures the same ImageLoader singleton that LogisticsAdapter configures.
        imageLoader.init(imageLoaderConfiguration);
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.goods_detail_recommend_goods_loading_bg)
                .showImageOnFail(R.mipmap.goods_detail_recommend_goods_loading_bg)
                .showImageOnLoading(R.mipmap.goods_detail_recommend_goods_loading_bg)
                .resetViewBeforeLoading(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .displayer(new SimpleBitmapDisplayer())
                .build();
    }


    @Override
    public int getCount() {
        return goodsList.size();
    }

    @Override
    public Object getItem(int position) {
        return goodsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_order_appraise_item, null);
            holder.goods_name = (TextView) convertView.findViewById(R.id.goods_name);
            holder.goods_price = (TextView) convertView.findViewById(R.id.goods_price);
            holder.rg_appraise = (RadioGroup) convertView.findViewById(R.id.rg_appraise);
            holder.goods_pic = (ImageView) convertView.findViewById(R.id.goods_pic);
            holder.edit_appraise = (MyEditText) convertView.findViewById(R.id.edit_appraise);
            // Set when the row is created and set again on every bind before the text is restored.
            holder.edit_appraise.setTag(R.id.edit_appraise, position);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Logistics goods = goodsList.get(position);
        holder.goods_name.setText(goods.goodsName);
        holder.goods_price.setText("￥" + goods.goodsPrice);
        holder.edit_appraise.setFocusableInTouchMode(true);
        imageLoader.displayImage(goods.goodsPicUrl, holder.goods_pic, options);
        RadioButton radioButton;
        holder.edit_appraise.clearFocus();

        // This listener is set before the saved rating is checked, so setChecked fires it for this
        // position and writes the same value back.
        holder.rg_appraise.setOnCheckedChangeListener(new MyOnCheckedChangeListener(position));

        // Removing the previous watcher keeps a single watcher on the field. Otherwise the
        // watchers of every position this view showed earlier would all still run.
        holder.edit_appraise.removeTextChangedListener(holder.watcher);
        holder.watcher = new MyTextChangeListener(position, holder.edit_appraise);
        holder.edit_appraise.addTextChangedListener(holder.watcher);

        AppraiseInfo appraiseInfo = appraiseInfos.get(position);
        // The child index is |appraiseValue - 3|, so 3 maps to 0, 2 to 1 and 1 to 2. The group's
        // children must therefore sit in the order good, middle, low to match the ids read in
        // onCheckedChanged.
        radioButton = (RadioButton) holder.rg_appraise.getChildAt(Math.abs(appraiseInfo.appraiseValue - 3));
        radioButton.setChecked(true);
        appraiseInfo.goodsId = goods.goodsId;
        // The tag must name the current position before setText fires the watcher, which compares
        // it with its own position.
        holder.edit_appraise.setTag(R.id.edit_appraise, position);
        // setText fires the new watcher, which stores the text back unchanged. When content is
        // null, the field gets "" and the watcher then stores "" as content.
        if (appraiseInfo.content != null) {
            holder.edit_appraise.setText(appraiseInfo.content);
            Log.i("OrderAppraise", appraiseInfo.content);
        }else{
            holder.edit_appraise.setText("");
            Log.i("OrderAppraise", "null");
        }
        return convertView;
    }

    /**
     * Returns the live list, not a copy. The row listeners go on updating it while the list is
     * shown.
     */
    public List<AppraiseInfo> getAppraiseInfos() {
        return appraiseInfos;
    }

    class ViewHolder {
        TextView goods_name;
        TextView goods_price;
        RadioGroup rg_appraise;
        MyEditText edit_appraise;
        ImageView goods_pic;
        MyTextChangeListener watcher;
    }

    /**
     * Bound to one position. A recycled row gets a new instance on each bind.
     */
    private class MyOnCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
        private int position;

        public MyOnCheckedChangeListener(int position) {
            this.position = position;
        }

        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
            // Any checkedId other than the three handled ids leaves the value at 3.
            int appraiseValue = 3;
            switch (checkedId) {
                case R.id.appraise_good:
                    appraiseValue = 3;
                    break;
                case R.id.appraise_middle:
                    appraiseValue = 2;
                    break;
                case R.id.appraise_low:
                    appraiseValue = 1;
                    break;
            }
            appraiseInfos.get(position).appraiseValue = appraiseValue;
        }
    }

    /**
     * Holds the field it watches so it can read the field's current position tag on every change.
     */
    private class MyTextChangeListener implements TextWatcher {
        private MyEditText editText;
        private int position;

        public MyTextChangeListener(int position, MyEditText editText) {
            this.editText = editText;
            this.position = position;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Only the watcher whose position matches the field's current tag writes.
            int index = (int) editText.getTag(R.id.edit_appraise);
            if (index == position) {
                // Empty text is stored too, so clearing the field clears the comment.
                if (null != editable) {
                    appraiseInfos.get(position).content = editable.toString();
                }
            }
        }
    }
}
