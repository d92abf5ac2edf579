/*
 * Specialises the partner goods list for distributed goods. It shows both row buttons, labelled
 * edit and cancel distribution, and reports their clicks to a distributionListener with the goods
 * id and row position. Rows, data and the controls that start out hidden all come from
 * PartnerGoodsAdapter.
 */
package com.nordetro.client.adapter;

import android.content.Context;
import android.view.View;

import com.nordetro.client.bean.PtrGoodsList;

/**
 * 合买分销的商品：编辑、取消分销
 */
public class PartnerDistributionAdapter extends PartnerGoodsAdapter {
    private distributionListener listener;

    public PartnerDistributionAdapter(Context context) {
        super(context);
    }

    public void setListener(distributionListener listener) {
        this.listener = listener;
    }

    @Override
    void bindActions(ViewHolder holder, final PtrGoodsList.Body.GoodsInfo goods, final int position) {
        holder.bt_left.setVisibility(View.VISIBLE);
        holder.bt_left.setText("编辑");
        holder.bt_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.edit(goods.goodsId, position);
            }
        });
        holder.bt_right.setVisibility(View.VISIBLE);
        holder.bt_right.setText("取消分销");
        holder.bt_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.soldOut(goods.goodsId, position);
            }
        });
    }

    public interface distributionListener {
        void edit(String id, int position);

        void soldOut(String id, int position);
    }
}
