/*
 * Hosts the wholesale section as five fragments in a TabViewPager switched by four radio buttons.
 * Pages are home 0, messages 1, stock 2, profile 3 and manager profile 4, and the profile button
 * opens 3 or 4 depending on index. The static instance set in initView lets other code call
 * setCurrentItem, which records the page in index and refreshes the manager profile when it opens
 * page 4.
 */
package com.nordetro.client.activity.wholesale;

import android.app.Fragment;
import android.view.View;
import android.widget.RadioButton;

import com.nordetro.client.R;
import com.nordetro.client.activity.BaseActivity;
import com.nordetro.client.adapter.TabViewPagerAdapter;
import com.nordetro.client.custom.TabViewPager;
import com.nordetro.client.fragment.wholesale.WholeSaleHomeFragment;
import com.nordetro.client.fragment.wholesale.WholeSaleManagerProfileFragment;
import com.nordetro.client.fragment.wholesale.WholeSaleMsgFragment;
import com.nordetro.client.fragment.wholesale.WholeSaleProfileFragment;
import com.nordetro.client.fragment.wholesale.WholeSaleStockFragment;

import java.util.ArrayList;
import java.util.List;

public class WholeSaleMainActivity extends BaseActivity {
    private TabViewPager viewPager;
    private List<Fragment> fragmentList;
    private RadioButton btnHome;
    private RadioButton btnProfile;
    private RadioButton btnMsg;
    private RadioButton btnStock;
    /**
     * Set to the last activity to run initView; null until then.
     */
    private static WholeSaleMainActivity mInstance = null;
    /**
     * Page the profile button opens; starts at 3 and changes only through setCurrentItem.
     */
    int index = 3;

    public static WholeSaleMainActivity getinstanse() {
        return mInstance;
    }

    @Override
    protected void initView() {
        mInstance = this;
        setContentView(R.layout.activity_main_wholesale);
        fragmentList = new ArrayList<>();

        // List order fixes the page indexes used by processClick and setCurrentItem, and the cast
        // in setCurrentItem relies on position 4 holding WholeSaleManagerProfileFragment.
        fragmentList.add(new WholeSaleHomeFragment());
        fragmentList.add(new WholeSaleMsgFragment());
        fragmentList.add(new WholeSaleStockFragment());
        fragmentList.add(new WholeSaleProfileFragment());
        fragmentList.add(new WholeSaleManagerProfileFragment());

        viewPager = (TabViewPager) findViewById(R.id.main_viewPager);
        viewPager.setAdapter(new TabViewPagerAdapter(getFragmentManager(), this, fragmentList));

        btnHome = (RadioButton) findViewById(R.id.radio_home);
        btnMsg = (RadioButton) findViewById(R.id.radio_msg);
        btnStock = (RadioButton) findViewById(R.id.radio_stock);
        btnProfile = (RadioButton) findViewById(R.id.radio_profile);

    }

    @Override
    protected void initData() {
    }

    @Override
    protected void setListenr() {
        btnHome.setOnClickListener(this);
        btnMsg.setOnClickListener(this);
        btnStock.setOnClickListener(this);
        btnProfile.setOnClickListener(this);
    }

    @Override
    protected void processClick(View view) {
        switch (view.getId()) {
            case R.id.radio_home:
                viewPager.setCurrentItem(0, false);
                break;
            case R.id.radio_profile:
                // Any other stored index, for example 0 after setCurrentItem(0), leaves the pager
                // where it is when profile is tapped.
                if (index == 3) {
                    viewPager.setCurrentItem(3, false);
                } else if (index == 4) {
                    viewPager.setCurrentItem(4, false);
                }
                break;
            case R.id.radio_msg:
                viewPager.setCurrentItem(1, false);
                break;
            case R.id.radio_stock:
                viewPager.setCurrentItem(2, false);
                break;
            default:
                break;
        }
    }

    /**
     * Reached through getinstanse; besides switching pages it stores the index, so a later profile
     * tap returns to 3 or 4 as last set here.
     */
    public void setCurrentItem(int index) {
        this.index = index;
        viewPager.setCurrentItem(index, false);
        // Only page 4 is refreshed, through reFreshData on the manager profile fragment.
        if (index == 4) {

            ((WholeSaleManagerProfileFragment) fragmentList.get(index)).reFreshData();
        }
    }
}
