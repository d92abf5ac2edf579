/*
 * Lists goods for one of several seller tabs, chosen by a tag string. Only the "storage" tag gives
 * each row a button labelled for putting the goods on shelf. A click passes the goods id and row
 * position to a SoldOutListener. setTag refreshes the list so rows pick up the new tag.
 */
package com.nordetro.client.adapter;

import android.content.Context;
import android.view.View;

import com.nordetro.client.bean.PtrGoodsList;

/**
 * 仓库中 / 待审核 / 违规的商品；仓库中的商品可以上架
 */
public class PartnerStorageAdapter extends PartnerGoodsAdapter {
    /**
     * Defaults to "storage", so the button shows until setTag picks another value.
     */
    private String tag = "storage";
    private SoldOutListener soldOutListener;

    public PartnerStorageAdapter(Context context) {
        super(context);
    }

    /** "storage" 仓库中，"illegal" 违规，"unaudited" 待审核 */
    public void setTag(String tag) {
        this.tag = tag;
        notifyDataSetChanged();
    }

    public void setSoldOutListener(SoldOutListener soldOutListener) {
        this.soldOutListener = soldOutListener;
    }

    @Override
    void bindActions(ViewHolder holder, final PtrGoodsList.Body.GoodsInfo goods, final int position) {
        // Compares with equals called on the literal, so a null tag causes no exception and simply
        // adds no button.
        if ("storage".equals(tag)) {
            holder.bt_right.setVisibility(View.VISIBLE);
            holder.bt_right.setText("上架");
            holder.bt_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (soldOutListener != null) {
                        soldOutListener.soldOut(goods.goodsId, position);
                    }
                }
            });
        }
    }

    public interface SoldOutListener {
        void soldOut(String id, int position);
    }
}
