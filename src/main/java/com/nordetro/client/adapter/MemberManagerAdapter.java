/*
 * Lists members, showing nickname, member name, mobile number and leave message on each row. Each
 * row's delete button passes memberId to the OnButtonClickListener set through setListener. The
 * edit button has a listener too, but it is hidden on every bind.
 */
package com.nordetro.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.nordetro.client.R;
import com.nordetro.client.bean.Member;

import java.util.ArrayList;
import java.util.List;

public class MemberManagerAdapter extends BaseAdapter {

    List<Member> mMembers = new ArrayList<Member>();
    Context mContext;

    /**
     * Keeps the caller's list itself, not a copy. Changes the caller makes show up after
     * notifyDataSetChanged.
     */
    public MemberManagerAdapter(Context context, List<Member> members) {
        this.mContext = context;
        this.mMembers = members;
    }

    @Override
    public int getCount() {
        return mMembers.size();
    }

    @Override
    public Object getItem(int position) {
        return mMembers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The holder is built and tagged only for a new row. A recycled row takes its holder from
        // the tag.
        if (convertView == null) {

            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_member_manager_item, null);
            holder.nickname = (TextView) convertView.findViewById(R.id.nickname);
            holder.vipName = (TextView) convertView.findViewById(R.id.name);
            holder.phone_num = (TextView) convertView.findViewById(R.id.phone_num);
            holder.message = (TextView) convertView.findViewById(R.id.message);
            holder.edite = (Button) convertView.findViewById(R.id.but_edit_member);
            holder.delete = (Button) convertView.findViewById(R.id.btn_delete_member);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Final so the click listeners can capture it. They are rebuilt on each bind, so a
        // recycled row acts on the member it now shows.
        final Member member = mMembers.get(position);
        holder.nickname.setText(member.nickName);
        holder.vipName.setText(member.memberName);
        holder.phone_num.setText(member.memberMobile);
        holder.message.setText(member.memberLeaveMessage);
        holder.edite.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                buttonClickListener.edite(member.memberId);

            }
        });

        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonClickListener.delete(member.memberId);

            }
        });
        // Runs on every bind after the edit listener is set, so the edit callback cannot be
        // reached from any row.
        holder.edite.setVisibility(View.GONE);
        return convertView;
    }

    class ViewHolder {
        TextView nickname;
        TextView vipName;
        TextView phone_num;
        TextView message;
        Button edite;
        Button delete;
    }

    public interface OnButtonClickListener {
        void edite(int id);

        void delete(int id);
    }

    /**
     * Null until setListener is called, and read at tap time, so it must be set before any button
     * is tapped.
     */
    private OnButtonClickListener buttonClickListener;

    public void setListener(OnButtonClickListener listener) {
        this.buttonClickListener = listener;
    }
}
