/*
 * Adapter for the address list: each row shows the name, phone and full address, with controls to
 * delete, edit or make the address default. It works on the caller's own list, moving the default
 * address to the front on construction and whenever setData is called. Clicks are passed to the
 * OnButtonClickListener set through setListener, which does the actual work; the adapter sends no
 * request itself.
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
import com.nordetro.client.app.NordeTroApplication;
import com.nordetro.client.bean.Address;

import java.util.List;

/**
 * 收货地址列表：每行有删除、编辑、设为默认
 */
public class AddressListAdapter extends BaseAdapter {

    List<Address> mAddressList;
    Context mContext;

    /**
     * 保留调用者的列表，删除、改默认都在同一个列表上
     */
    public AddressListAdapter(List<Address> addressList, Context context) {
        this.mAddressList = addressList;
        this.mContext = context;
        setData();
    }

    /**
     * 默认地址排在最前面，其余保持原来的顺序
     */
    public void setData() {
        // Starts at 1 because a default already at index 0 needs no move. Only the first default
        // found is moved; for example, [A, B, C(default)] becomes [C, A, B].
        for (int i = 1; i < mAddressList.size(); i++) {
            if (mAddressList.get(i).isDefault == 1) {
                mAddressList.add(0, mAddressList.remove(i));
                break;
            }
        }
    }

    @Override
    public int getCount() {
        return mAddressList.size();
    }

    @Override
    public Object getItem(int position) {
        return mAddressList.get(position);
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_address_list, null);
            holder.name = (TextView) convertView.findViewById(R.id.shipping_name);
            holder.phone = (TextView) convertView.findViewById(R.id.phone_number);
            holder.address = (TextView) convertView.findViewById(R.id.address_info);
            holder.isDefault = (TextView) convertView.findViewById(R.id.set_default);
            holder.edite = (Button) convertView.findViewById(R.id.btn_edit_address);
            holder.delete = (Button) convertView.findViewById(R.id.btn_delete_address);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The position and address are captured per bind, so the listeners below act on this row.
        final Address address = mAddressList.get(position);
        holder.name.setText(address.shippingName);
        holder.phone.setText(address.phoneNumber);
        // Region and street are joined with no separator.
        holder.address.setText(address.address + address.streetInfo);
        if (address.isDefault == 1) {
            holder.isDefault.setText("默认地址");
            holder.isDefault.setTextColor(mContext.getResources().getColor(R.color.mainColor));
        } else {
            holder.isDefault.setText("设为默认");
            holder.isDefault.setTextColor(mContext.getResources().getColor(R.color.gray_666666));
        }
        holder.isDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the label on the current default does nothing.
                if (address.isDefault != 1) {
                    buttonClickListener.setDefaultAddress(NordeTroApplication.getInstance().getUserId(),
                            address.addressId, address);
                }
            }
        });
        holder.edite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setListener must be called before any click, since the listener field is null
                // until then.
                buttonClickListener.edite(address);
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the row position so the listener can remove that entry from the same
                // list.
                buttonClickListener.delete(NordeTroApplication.getInstance().getUserId(),
                        address.addressId, position);
            }
        });
        return convertView;
    }

    class ViewHolder {
        TextView name;
        TextView phone;
        TextView address;
        TextView isDefault;
        Button edite;
        Button delete;
    }

    public interface OnButtonClickListener {
        void delete(int userId, int addressId, int position);

        void edite(Address address);

        void setDefaultAddress(int userId, int addressId, Address address);
    }

    /**
     * Shared by all rows and set once by the owning screen.
     */
    private OnButtonClickListener buttonClickListener;

    public void setListener(OnButtonClickListener listener) {
        this.buttonClickListener = listener;
    }
}
