/*
 * Lists goods that are on offer with a checkbox on each row, so the seller can tick several goods
 * and remove them at once. Each tick is stored on the goods object's state flag, and removeItems
 * drops the ticked goods from the shared list.
 */
package com.nordetro.client.adapter;

import android.content.Context;
import android.view.View;

import com.nordetro.client.bean.PtrGoodsList;

import java.util.Iterator;

/**
 * 出售中的商品：勾选后可批量下架
 */
public class PartnerOnOfferAdapter extends PartnerGoodsAdapter {

    public PartnerOnOfferAdapter(Context context) {
        super(context);
    }

    /** 去掉已勾选（state为true）的商品，返回去掉的条数 */
    public int removeItems() {
        // Entries are removed through the Iterator so they can be dropped while the loop walks the
        // list. For example, flags [true, false, true] leave one item and return 2.
        int removed = 0;
        Iterator<PtrGoodsList.Body.GoodsInfo> iterator = list.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().state) {
                iterator.remove();
                removed++;
            }
        }
        // The list view is refreshed whether or not any row was removed.
        notifyDataSetChanged();
        return removed;
    }

    @Override
    void bindActions(ViewHolder holder, final PtrGoodsList.Body.GoodsInfo goods, int position) {
        holder.cb_state.setVisibility(View.VISIBLE);
        holder.cb_state.setChecked(goods.state);
        holder.cb_state.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes the box's new checked state back into the goods object. setChecked above
                // reads this value when the row is rebound, and removeItems checks it later.
                goods.state = ((android.widget.CheckBox) v).isChecked();
            }
        });
    }
}
