/*
 * Menu screen for the distribution area, with seven panels and a back button. All of them are
 * bound in initView and wired to this activity in setListenr. processClick maps each panel id to
 * one activity to start, and the back button finishes the screen. No data is loaded, so initData
 * is empty.
 */
package com.nordetro.client.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nordetro.client.R;

public class MydistributionAtivity extends BaseActivity implements View.OnClickListener {
    ImageView goback;
    /**
     * Each layout is clickable as a whole and is routed through processClick by its id.
     */
    LinearLayout  distrbutionGoods, vipList,addVip,profit_manager,shareManager,collectGoods,mGetMoney ;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_distrbution);
        goback=(ImageView)findViewById(R.id.goback);
        distrbutionGoods=(LinearLayout)findViewById(R.id.distribution_goods);
        vipList=(LinearLayout)findViewById(R.id.vip_list);
        addVip=(LinearLayout)findViewById(R.id.add_vip);
        profit_manager=(LinearLayout)findViewById(R.id.profit_manager);
        shareManager=(LinearLayout)findViewById(R.id.share_manager);
        collectGoods=(LinearLayout)findViewById(R.id.collect_goods);
        mGetMoney=(LinearLayout)findViewById(R.id.get_money);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListenr() {
        distrbutionGoods.setOnClickListener(this);
        goback.setOnClickListener(this);
        vipList.setOnClickListener(this);
        addVip.setOnClickListener(this);
        profit_manager.setOnClickListener(this);
        shareManager.setOnClickListener(this);
        collectGoods.setOnClickListener(this);
        mGetMoney.setOnClickListener(this);
    }

    @Override
    protected void processClick(View v) {
        // Every case starts a new activity without extras and leaves this screen on the back
        // stack, except goback, which finishes it.
        switch (v.getId()){
            case R.id.goback:
                finish();
                break;
            case R.id.distribution_goods:
                Intent intent5=new Intent(MydistributionAtivity.this,DistributionGoodsListActivity.class);
                startActivity(intent5);
                break;
            case R.id.vip_list:
                // The member list opened here is the screen where members can be deleted or
                // edited.
                Intent intent4=new Intent(MydistributionAtivity.this,MemberManagerAtivity.class);
                startActivity(intent4);
                break;
            case R.id.add_vip:
                // Opened without the "AddMember" extra that the member list's edit path supplies.
                Intent intent3=new Intent(MydistributionAtivity.this,AddMemberActivity.class);
                startActivity(intent3);
                break;
            case R.id.profit_manager:
                Intent intent2=new Intent(MydistributionAtivity.this,HarvestManagerAtivity.class);
                startActivity(intent2);
                break;
            case R.id.share_manager:
                Intent intent=new Intent(MydistributionAtivity.this,ShareManagerActivity.class);
                startActivity(intent);
                break;
            case R.id.collect_goods:
                Intent intent1=new Intent(MydistributionAtivity.this,FavoritesAndHistoryActivity.class);
                startActivity(intent1);
                break;
            case R.id.get_money:
                Intent intent6=new Intent(MydistributionAtivity.this,SettleAccountsAtivity.class);
                startActivity(intent6);
                break;
        }
    }
}
