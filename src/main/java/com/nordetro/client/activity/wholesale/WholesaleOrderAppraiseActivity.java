/*
 * Reuses the order appraise screen with the wholesale layout and sends the appraisals through
 * WsCommitAppraise.
 */
package com.nordetro.client.activity.wholesale;

import com.nordetro.client.R;
import com.nordetro.client.activity.OrderAppraiseActivity;
import com.nordetro.client.bean.AppraiseInfo;
import com.nordetro.client.netWork.CuncResponse;
import com.nordetro.client.netWork.WsCommitAppraise;

import java.io.IOException;
import java.util.List;

/**
 * 评价已完成的批发订单的商品：同零售的评价页，用批发的布局，提交到批发的接口
 */
public class WholesaleOrderAppraiseActivity extends OrderAppraiseActivity {

    public WholesaleOrderAppraiseActivity() {
        // Set in the constructor so the value is in place before any of the parent's lifecycle
        // methods run.
        layout = R.layout.wholesale_activity_order_appraise;
    }

    @Override
    protected CuncResponse commit(int userId, int orderId, List<AppraiseInfo> appraiseInfos) throws IOException {
        return new WsCommitAppraise().request(userId, orderId, appraiseInfos);
    }
}
