/*
 * Lists goods in three tabbed states: storage, illegal and unaudited, requested as types 3, 5 and
 * 4, with a sort choice and pull-up paging. The starting tab comes from the intent's "tag" extra.
 * Tab clicks and sort changes update type, sortType and the adapter tag, then reload from the
 * first row. getData runs GetPtrGoodsList in a Server task, replaces or appends the adapter rows,
 * keeps number equal to the rows loaded and shows tv_none when the list is empty. The adapter's
 * SoldOutListener callback lands in soldOut, which calls UpdatePtrGoodsState and removes the row
 * when the call succeeds.
 */
package com.nordetro.client.activity.wholesale;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.nordetro.client.R;
import com.nordetro.client.activity.BaseActivity;
import com.nordetro.client.adapter.PartnerStorageAdapter;
import com.nordetro.client.bean.BaseBean;
import com.nordetro.client.bean.PtrGoodsList;
import com.nordetro.client.netWork.GetPtrGoodsList;
import com.nordetro.client.netWork.Server;
import com.nordetro.client.netWork.UpdatePtrGoodsState;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.IOException;

/**
 * 仓库
 * 
 */
public class PartnerStorageActivity extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener, PartnerStorageAdapter.SoldOutListener {
	private PullToRefreshListView lv;
	private PartnerStorageAdapter storageAdapter;
	/**
	 * Tab now highlighted. Each tab's view tag holds its indicator view, which changeState and
	 * initView show or hide.
	 */
	private TextView selectedTab;
	/**
	 * Rows loaded so far: reset to 0 by first-page loads, raised by each page's size and lowered
	 * by one on each removal.
	 */
	private int number;
	private PtrGoodsList ptrGoodsList;
	/**
	 * Request type for the current tab: 3 for storage, 5 for illegal, 4 for unaudited.
	 */
	private int type = 3;
	private BaseBean baseBean;
	/**
	 * Sort code sent with each request: 0 for the time radio button and 2 for the storage one.
	 */
	private int sortType = 0;
	private TextView tv_none;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_partner_storage);
		tv_none=(TextView) findViewById(R.id.tv_none);
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		RadioGroup rg_sort = (RadioGroup) findViewById(R.id.rg_sort);
		rg_sort.setOnCheckedChangeListener(this);
		TextView tv_unaudited = (TextView) findViewById(R.id.tv_unaudited);
		TextView tv_illegal = (TextView) findViewById(R.id.tv_illegal);
		TextView tv_storage = (TextView) findViewById(R.id.tv_storage);
		View view_unaudited = findViewById(R.id.view_unaudited);
		View view_illegal = findViewById(R.id.view_illegal);
		View view_storage = findViewById(R.id.view_storage);
		// Linking each tab to its indicator lets changeState toggle the right indicator from the
		// TextView alone.
		tv_unaudited.setTag(view_unaudited);
		tv_illegal.setTag(view_illegal);
		tv_storage.setTag(view_storage);
		tv_unaudited.setOnClickListener(this);
		tv_illegal.setOnClickListener(this);
		tv_storage.setOnClickListener(this);
		selectedTab = tv_storage;
		selectedTab.setTextColor(getResources().getColor(R.color.mainColor));
		lv = (PullToRefreshListView) findViewById(R.id.lv);
		initPullToRefresh();
		String tag = getIntent().getStringExtra("tag");
		// The intent must carry "tag", because a switch on a null String throws
		// NullPointerException; values other than the two cases keep the storage defaults set
		// above.
		switch (tag) {
		case "storage":
			type = 3;
			storageAdapter.setTag("storage");
			// selectedTab already is tv_storage, so this changes nothing and the first load comes from
			// initData.
			changeState(tv_storage);
			break;
		case "illegal":
			type = 5;
			storageAdapter.setTag("illegal");
			// The tab is switched here without loading; the first page comes from initData.
			selectedTab.setTextColor(getResources().getColor(R.color.gray_666666));
			((View) selectedTab.getTag()).setVisibility(View.INVISIBLE);
			selectedTab = tv_illegal;
			selectedTab.setTextColor(getResources().getColor(R.color.mainColor));
			((View) selectedTab.getTag()).setVisibility(View.VISIBLE);
			break;
		}
	}

	private void initPullToRefresh() {
		storageAdapter = new PartnerStorageAdapter(this);
		storageAdapter.setTag("storage");
		storageAdapter.setSoldOutListener(this);
		lv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		// getLoadingLayoutProxy(false, true) targets only the bottom loading layout, the one that
		// PULL_FROM_END shows.
		ILoadingLayout layoutProxy = lv.getLoadingLayoutProxy(false, true);
		layoutProxy.setPullLabel("上拉加载更多");
		layoutProxy.setRefreshingLabel("正在载入");
		layoutProxy.setReleaseLabel("放开刷新");
		lv.setAdapter(storageAdapter);
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getData(false);
			}
		});
	}

	@Override
	protected void initData() {
		getData(true);
	}

	@Override
	protected void setListenr() {
	}

	@Override
	protected void processClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_illegal:
			type = 5;
			storageAdapter.setTag("illegal");
			changeState((TextView) view);
			break;
		case R.id.tv_storage:
			type = 3;
			storageAdapter.setTag("storage");
			changeState((TextView) view);
			break;
		case R.id.tv_unaudited:
			type = 4;
			storageAdapter.setTag("unaudited");
			changeState((TextView) view);
			break;
		}
	}

	private void changeState(TextView view) {
		// Clicking the tab that is already selected does nothing, so it causes no reload.
		if (selectedTab != view) {
			selectedTab.setTextColor(getResources().getColor(R.color.gray_666666));
			((View) selectedTab.getTag()).setVisibility(View.INVISIBLE);
			selectedTab = view;
			selectedTab.setTextColor(getResources().getColor(R.color.mainColor));
			((View) selectedTab.getTag()).setVisibility(View.VISIBLE);
			getData(true);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rb_sort_time:
			// sortType is set before getData because doInBackground reads the field, not an
			// argument.
			sortType = 0;
			getData(true);
			break;
		case R.id.rb_sort_storage:
			sortType = 2;
			getData(true);
			break;
		}
	}

	/**
	 * 获取合买仓库商品列表
	 */
	private void getData(final boolean firstTime) {
		if (firstTime) {
			// First-page loads count from zero, so after 60 rows a tab switch or sort change
			// requests with 0.
			number = 0;
		}
		Server server = new Server(this, "正在加载……") {
			@Override
			protected Integer doInBackground(String... params) {
				try {
					ptrGoodsList = new GetPtrGoodsList().request(type,
							sortType, 0, number, 30, 0, null);
				} catch (IOException e) {
					e.printStackTrace();
					return -1;
				}
				return 1;
			}

			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				if (result == -1) {
					Toast.makeText(PartnerStorageActivity.this, "网络连接失败……",
							Toast.LENGTH_SHORT).show();
				} else {
					if (ptrGoodsList.status == 0) {
						// A first page replaces whatever the previous tab or sort left, while
						// later pages append only when body and list are non-null.
						if (firstTime) {
							storageAdapter
									.addDataAndRemoveOld(ptrGoodsList.body.goodsList);
						} else {
							if(ptrGoodsList.body!=null&&ptrGoodsList.body.goodsList != null){
							storageAdapter
									.addData(ptrGoodsList.body.goodsList);
							}
						}
						if (ptrGoodsList.body != null && ptrGoodsList.body.goodsList != null) {
							// number grows by the page size, e.g. 30 then 60, and the next pull-up
							// sends that value.
							number += ptrGoodsList.body.goodsList.size();
						}
						// The empty-state text follows the adapter's whole list, so an empty later
						// page keeps the rows already shown and hides the text.
						if(storageAdapter.getList().size()==0){
							tv_none.setVisibility(View.VISIBLE);
						}else{
							tv_none.setVisibility(View.INVISIBLE);
						}
					} else {
						// A non-zero status shows the server's message and leaves the adapter and
						// number as they were.
						Toast.makeText(PartnerStorageActivity.this,
								ptrGoodsList.msg, Toast.LENGTH_SHORT).show();
					}
				}
				// Runs on every outcome so the pull indicator always stops.
				lv.onRefreshComplete();
			}
		};
		server.execute("");
	}

	@Override
	public void soldOut(final String id, final int position) {
		Server server = new Server(PartnerStorageActivity.this, "上架中……") {
			@Override
			protected Integer doInBackground(String... params) {
				try {
					baseBean = new UpdatePtrGoodsState()
							.request(id, 2);
				} catch (IOException e) {
					e.printStackTrace();
					return -1;
				}
				return 1;
			}

			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				// -1 means the request threw IOException. Otherwise the server's message is always
				// shown, and only status 0 removes the row and lowers number, e.g. 30 to 29.
				if (result == -1) {
					Toast.makeText(PartnerStorageActivity.this, "联网失败，请重试……",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(PartnerStorageActivity.this, baseBean.msg,
							Toast.LENGTH_SHORT).show();
					if (baseBean.status == 0) {
						storageAdapter.removeItem(position);
						number--;
					}
				}
			}
		};
		server.execute("");
	}
}
