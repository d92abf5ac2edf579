/*
 * Lists a shipment's tracking records, one item_logistics_detail row per track, showing its time
 * and its address or contact text. A null list is replaced by an empty one at construction, so
 * later calls use the list without a null check.
 */
package com.nordetro.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nordetro.client.R;
import com.nordetro.client.bean.LogisticsDetails;

import java.util.ArrayList;
import java.util.List;

/**
 * 物流轨迹，每条一行：时间和地点/说明，最新的在最上面
 */
public class LogisticsDetailAdapter extends BaseAdapter {

    private List<LogisticsDetails.Track> trackList;
    private Context mContext;

    public LogisticsDetailAdapter(List<LogisticsDetails.Track> trackList, Context context) {
        // Note the argument order: track list first, Context second, unlike the other adapters
        // here.
        this.trackList = trackList == null ? new ArrayList<LogisticsDetails.Track>() : trackList;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return trackList.size();
    }

    @Override
    public LogisticsDetails.Track getItem(int position) {
        return trackList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_logistics_detail, parent, false);
            holder.tv_track_time = (TextView) convertView.findViewById(R.id.tv_track_time);
            holder.tv_track_info = (TextView) convertView.findViewById(R.id.tv_track_info);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        LogisticsDetails.Track track = trackList.get(position);
        holder.tv_track_time.setText(track.trackTime);
        holder.tv_track_info.setText(track.trackAddressAndLinkman);
        // 最新一条用主色标出
        holder.tv_track_info.setTextColor(mContext.getResources().getColor(position == 0 ? R.color.mainColor : R.color.gray_666666));
        return convertView;
    }

    class ViewHolder {
        TextView tv_track_time;
        TextView tv_track_info;
    }
}
