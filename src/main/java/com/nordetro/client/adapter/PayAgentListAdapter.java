/*
 * Shows pay-on-behalf requests: the requester's avatar, the name with a request line, the amount,
 * the time, and a state description coloured by state. setData supplies the data by swapping the
 * list reference and refreshing. Rows reuse a ViewHolder stored in the view tag. Avatars load
 * through the shared ImageLoader, with one placeholder image used while loading, for empty URLs
 * and on failure.
 */
package com.nordetro.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordetro.client.R;
import com.nordetro.client.bean.SubPayListBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 代付列表：请求人、金额、时间和状态
 */
public class PayAgentListAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Empty until setData is called, so the list shows no rows rather than failing on a null list.
     */
    private List<SubPayListBean.SubPay> subPayList = new ArrayList<SubPayListBean.SubPay>();
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Built once per adapter and reused for every row. Caching in memory and on disk lets avatars
     * be reused as rows scroll back into view.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.order_details_head)
            .showImageForEmptyUri(R.mipmap.order_details_head)
            .showImageOnFail(R.mipmap.order_details_head)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    public PayAgentListAdapter(Context context) {
        this.mContext = context;
    }

    public void setData(List<SubPayListBean.SubPay> subPayList) {
        this.subPayList = subPayList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return subPayList.size();
    }

    @Override
    public SubPayListBean.SubPay getItem(int position) {
        return subPayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row inflates the layout and caches its child views in a holder stored on the tag.
        // A recycled row reads the holder back, so findViewById runs only once per row view.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_pay_agent, parent, false);
            holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SubPayListBean.SubPay subPay = subPayList.get(position);
        // Called on every bind, so a recycled row's image view is pointed at this item's avatar
        // URL instead of the previous one.
        imageLoader.displayImage(subPay.applyerAvatar, holder.iv_pic, options);
        holder.tv_name.setText(subPay.applyerName + " 请你代付");
        holder.tv_price.setText("￥" + subPay.subPayAmount);
        holder.tv_time.setText(subPay.applyTime);
        holder.tv_status.setText(subPay.subPayStateDescribe);
        // 等待付款的用主色
        holder.tv_status.setTextColor(mContext.getResources().getColor(subPay.subPayState == 1 ? R.color.mainColor : R.color.app_text_gray));
        return convertView;
    }

    class ViewHolder {
        ImageView iv_pic;
        TextView tv_name;
        TextView tv_price;
        TextView tv_time;
        TextView tv_status;
    }
}
