/*
 * Shows store goods lists with no per-row actions. bindActions is left empty, so no buttons or
 * checkbox handling are added to a row.
 */
package com.nordetro.client.adapter;

import android.content.Context;

import com.nordetro.client.bean.PtrGoodsList;

/**
 * 店铺商品列表（新品、推荐、热卖、比价、全部），只展示
 */
public class PublicGoodsAdapter extends PartnerGoodsAdapter {

    public PublicGoodsAdapter(Context context) {
        super(context);
    }

    @Override
    void bindActions(ViewHolder holder, PtrGoodsList.Body.GoodsInfo goods, int position) {
    }
}
