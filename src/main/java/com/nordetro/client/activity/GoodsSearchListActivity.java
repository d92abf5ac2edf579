/*
 * Shows goods search results in a list that loads more at the bottom, and reloads them from the
 * server whenever the query, sort order or filters change. The launch intent supplies either a
 * category id or search text. getData builds a SearchListRequestBean from the activity's query
 * fields, runs GetSearchGoodsList on a Server task and feeds the page into the adapter. A
 * first-page load resets the paging offset and bumps the search counter, so results from an older
 * first-page request are discarded; pulls from the list end append further pages. Sort changes,
 * the filter screen's reply through onNewIntent and the category and brand lists from the first
 * response all use this one loading path.
 */
package com.nordetro.client.activity;

import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nordetro.client.R;
import com.nordetro.client.adapter.GoodsSearchResltAdapter;
import com.nordetro.client.bean.SearchListRequestBean;
import com.nordetro.client.bean.WholesaleSearchGoodsListBean;
import com.nordetro.client.netWork.GetSearchGoodsList;
import com.nordetro.client.netWork.Server;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果列表Activity
 */
public class GoodsSearchListActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    private PullToRefreshListView lv_search_result;
    private GoodsSearchResltAdapter adapter;
    /**
     * Layout mode toggled by the switch button: 1 for single-column list rows, 2 for grid rows;
     * only these two values are handled.
     */
    private int column = 1;
    private ImageButton btn_switch;
    private SearchListRequestBean requestBean;
    /**
     * Paging offset sent as requestBean.number; it is reset to 0 on a first-page load and advanced
     * by the size of each page received, so after a 20-item page the next pull asks from 20.
     */
    private int number;
    /**
     * Counts first-page loads, so a page still loading when a new search starts is dropped.
     */
    private int search;
    /**
     * Sort key sent to the server, set in onCheckedChanged: 0 for rb_multiple, 1 for rb_price, 2
     * for rb_distance.
     */
    private int sortBy = 0;
    private WholesaleSearchGoodsListBean response;
    private String priceStart;
    private String priceEnd;
    private String provinceId;
    /**
     * Category and brand lists taken from a successful first-page response and handed to the
     * filter screen; they stop being replaced once both are non-null.
     */
    private List<WholesaleSearchGoodsListBean.Body.Category> classList;
    private List<WholesaleSearchGoodsListBean.Body.Brand> brandList;
    private String classId;
    private String goodsBrand;
    /**
     * Text of the form "longitude;latitude" filled by getLocation for distance sorting; it keeps
     * its previous value (initially null) when no location is obtained.
     */
    private String longitudeLatitude;
    /**
     * Search text sent as goodsName; it is only replaced from the intent when no classId is given.
     */
    private String content = "";
    private RelativeLayout empty_view;
    private TextView tv_search;
    /**
     * Launch origin read from the intent; the value "category" changes both what the search box
     * does and how onNewIntent merges filters.
     */
    private String from;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_goods_search_list);

        LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setOnClickListener(this);
        btn_switch = (ImageButton) findViewById(R.id.btn_switch);
        btn_switch.setOnClickListener(this);
        TextView btn_filtrate = (TextView) findViewById(R.id.btn_filtrate);
        btn_filtrate.setOnClickListener(this);
        tv_search = (TextView) findViewById(R.id.tv_search);
        tv_search.setOnClickListener(this);

        RadioGroup rg_sort = (RadioGroup) findViewById(R.id.rg_sort);
        rg_sort.setOnCheckedChangeListener(this);

        // The adapter must exist before initListView attaches it to the list.
        adapter = new GoodsSearchResltAdapter(this, GoodsSearchResltAdapter.TAG_LISTVIEW);
        empty_view = (RelativeLayout) findViewById(R.id.empty);
        initListView();
        // Runs after tv_search is looked up because it writes the search text into it.
        getIntentData();
    }

    private void initListView() {
        lv_search_result = (PullToRefreshListView) findViewById(R.id.lv_search_result);
        // Only pulling from the bottom is enabled, so a refresh always means loading the next
        // page; a new first page comes only from getData(true) calls elsewhere.
        lv_search_result.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        ILoadingLayout endLabels = lv_search_result.getLoadingLayoutProxy(false,
                true);
        endLabels.setPullLabel("上拉加载更多");
        endLabels.setRefreshingLabel("正在载入");// 刷新时
        endLabels.setReleaseLabel("放开刷新");// 下来达到一定距离时，显示的提示

        lv_search_result.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull loads the next page at the current offset without resetting the list or
                // the search counter.
                getData(false);
            }

        });
        lv_search_result.setAdapter(adapter);
    }

    private void getIntentData() {
        Intent intent = getIntent();
        from = getIntent().getStringExtra("from");
        classId = intent.getStringExtra("classId");
        // A category launch searches by classId alone; otherwise the free text is searched and
        // echoed in the search box.
        if (TextUtils.isEmpty(classId)) {
            content = intent.getStringExtra("content");
            tv_search.setText(content);
        }
    }

    @Override
    protected void initData() {
        getData(true);
    }

    private void getData(final boolean firstTime) {

        // Load-more requests pass null to Server in place of this text.
        String loading = "正在加载……";
        if (firstTime) {
            number = 0;
            search++;
        } else {
            loading = null;
        }
        // Captured so onPostExecute can tell whether a newer first-page load started while this
        // one ran.
        final int thisSearch = search;

        new Server(GoodsSearchListActivity.this, loading) {

            @Override
            protected Integer doInBackground(String... params) {
                try {
                    // The request and response are held in fields and rebuilt on every call from
                    // the current query state.
                    requestBean = new SearchListRequestBean();
                    requestBean.goodsName = content;
                    requestBean.number = number;
                    requestBean.sortBy = sortBy;
                    requestBean.priceStart = priceStart;
                    requestBean.priceEnd = priceEnd;
                    requestBean.provinceId = provinceId;
                    requestBean.classId = classId;
                    requestBean.goodsBrand = goodsBrand;
                    requestBean.longitudeLatitude = longitudeLatitude;

                    response = new GetSearchGoodsList().request(requestBean);
                } catch (IOException e) {
                    // Any IOException maps to -1 and success maps to 1; these are the only two
                    // results onPostExecute handles.
                    return -1;
                }
                return 1;
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                // Stale result: a later first-page load has taken over, so this page neither
                // touches the list nor ends the refresh.
                if (thisSearch != search) {
                    return;
                }
                if (result == -1) {
                    Toast.makeText(GoodsSearchListActivity.this, "网络连接失败……", Toast.LENGTH_SHORT).show();
                    // The empty view is shown only when nothing was loaded earlier, so a failed
                    // load-more keeps the existing items visible.
                    if (adapter.goodsList.size() <= 0) {
                        empty_view.setVisibility(View.VISIBLE);
                    } else {
                        empty_view.setVisibility(View.INVISIBLE);
                    }
                    lv_search_result.onRefreshComplete();
                } else if (result == 1) {
                    // A response with no body or no goods list changes nothing except ending the
                    // refresh below.
                    if (response.body != null && response.body.goodsList != null) {
                        List<WholesaleSearchGoodsListBean.Body.GoodsInfo> list = response.body.goodsList;
                        if (response.status == 0) {
                            if (firstTime) {
                                // An empty first page clears the previous search's results instead
                                // of leaving them on screen.
                                if (list == null||list.size()==0) {
                                    adapter.removeAll();
                                }else{
                                    adapter.addGoodsData(response.body.goodsList);
                                }
                                // The lists are captured only while one of them is still missing,
                                // so later searches don't replace them.
                                if (classList == null || brandList == null) {
                                    brandList = response.body.brandList;
                                    classList = response.body.classList;
                                }
                            } else {
                                adapter.addMoreGoodsData(response.body.goodsList);
                            }
                            // The offset advances only on status 0, for example from 40 to 60
                            // after a 20-item page; a failed status shows the server message and
                            // leaves the offset, so the next pull asks for the same page again.
                            number += response.body.goodsList.size();
                        } else {
                            Toast.makeText(GoodsSearchListActivity.this, response.msg, Toast.LENGTH_SHORT).show();
                        }
                        if (adapter.goodsList.size() <= 0) {
                            empty_view.setVisibility(View.VISIBLE);
                        } else {
                            empty_view.setVisibility(View.INVISIBLE);
                        }
                    }
                    lv_search_result.onRefreshComplete();
                }
            }
        }.execute("");
    }

    @Override
    protected void setListenr() {

    }

    @Override
    protected void processClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.tv_search:
                // From a category screen this opens the free-text search screen; in every case
                // this activity then closes.
                if (!TextUtils.isEmpty(from)&&from.equals("category")) {
                    startActivity(new Intent(this,NewSearchActivity.class));
                }
                finish();
                break;
            case R.id.btn_switch:
                // Toggles between list and grid layouts, swapping the button icon and the
                // adapter's row style together.
                if (column == 1) {
                    column = 2;
                    btn_switch.setBackgroundResource(R.mipmap.search_9);
                    adapter.setFlag(GoodsSearchResltAdapter.TAG_GRIDVIEW);
                } else if (column == 2) {
                    column = 1;
                    btn_switch.setBackgroundResource(R.mipmap.more_bg);
                    adapter.setFlag(GoodsSearchResltAdapter.TAG_LISTVIEW);
                }
                break;
            case R.id.btn_filtrate:
                Intent intent = new Intent(this, SearchFiltrateActivity.class);
                Bundle bundle = new Bundle();
                // putParcelableArrayList takes an ArrayList, hence the casts; the lists hold what
                // the first response provided.
                bundle.putParcelableArrayList("brand", (ArrayList<? extends Parcelable>) brandList);
                bundle.putParcelableArrayList("category", (ArrayList<? extends Parcelable>) classList);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Current results are cleared first, so the list shows nothing until the re-sorted first
        // page arrives.
        adapter.removeAll();
        empty_view.setVisibility(View.INVISIBLE);
        switch (checkedId) {
            case R.id.rb_multiple:
                sortBy = 0;
                break;
            case R.id.rb_price:
                sortBy = 1;
                break;
            case R.id.rb_distance:
                sortBy = 2;
                // The location is read synchronously before the fetch, so the request carries the
                // last-known position; if none is found, the previous value is sent.
                getLocation();
                break;
        }
        getData(true);
    }

    private void getLocation() {
        // 获取位置管理服务
        LocationManager locationManager = (LocationManager) this
                .getSystemService(this.LOCATION_SERVICE);
        String provider;
        // 获取GPS信息
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Toast.makeText(this, "请开启GPS导航...", Toast.LENGTH_SHORT).show();
            // 返回开启GPS导航设置界面
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivityForResult(intent, 0);
        } else {
            // 设置位置提供器
            provider = locationManager.getBestProvider(getCriteria(), true);
            Location location = locationManager
                    .getLastKnownLocation(provider);
            if (location != null) {
                // Longitude comes first, separated by ';': longitude 116.4 and latitude 39.9 give
                // "116.4;39.9".
                longitudeLatitude = location.getLongitude() + ";"
                        + location.getLatitude();
            }
        }
    }

    private Criteria getCriteria() {
        // Asks for fine accuracy at low power, with no speed, bearing, altitude or cost
        // requirements.
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setSpeedRequired(false);
        criteria.setCostAllowed(false);
        criteria.setBearingRequired(false);
        criteria.setAltitudeRequired(false);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        return criteria;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Filter results arrive here as a new intent. For a category launch, empty price and
        // category extras keep the earlier values, so the launch classId survives; otherwise every
        // filter is replaced, and absent extras become empty strings. Brand and province are
        // replaced in both cases.
        if (from != null && from.equals("category")) {
            priceStart = getStr(intent.getStringExtra("begin"), priceStart);
            priceEnd = getStr(intent.getStringExtra("end"), priceEnd);
            classId = getStr(intent.getStringExtra("category"), classId);
            goodsBrand = getStr(intent.getStringExtra("brand"));
            provinceId =getStr(intent.getStringExtra("id"));
        } else {
            priceStart = getStr(intent.getStringExtra("begin"));
            priceEnd = getStr(intent.getStringExtra("end"));
            classId = getStr(intent.getStringExtra("category"));
            goodsBrand = getStr(intent.getStringExtra("brand"));
            provinceId =getStr(intent.getStringExtra("id"));
        }
        // Any filter change restarts paging from the first page.
        getData(true);
    }

    /**
     * Returns str when it has text, else old; null and empty both count as having no text.
     */
    private String getStr(String str, String old) {
        return !TextUtils.isEmpty(str) ? str : old;
    }
    /**
     * Turns null into an empty string, so a missing extra is sent as "" rather than null.
     */
    private String getStr(String str) {
        return TextUtils.isEmpty(str) ? "" : str;
    }
}
