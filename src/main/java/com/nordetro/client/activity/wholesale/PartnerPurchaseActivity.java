/*
 * Shows a pageable list of goods fetched with GetPtrGoodsList and lets the user take rows off it.
 * initView wires the back button, the sort RadioGroup and the pull-to-refresh list, and initData
 * loads the first page. Each load sends the chosen sort and the count of rows already shown. Its
 * callback then either replaces or extends the adapter's data and adds the page size to that
 * count. The adapter's soldOut callback calls UpdatePtrGoodsState and, on success, drops the row
 * and lowers the count so later loads stay in step.
 */
package com.nordetro.client.activity.wholesale;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.nordetro.client.R;
import com.nordetro.client.activity.BaseActivity;
import com.nordetro.client.adapter.PartnerDistributionAdapter;
import com.nordetro.client.bean.BaseBean;
import com.nordetro.client.bean.PtrGoodsList;
import com.nordetro.client.netWork.GetPtrGoodsList;
import com.nordetro.client.netWork.Server;
import com.nordetro.client.netWork.UpdatePtrGoodsState;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.IOException;

/**
 * 合买分销
 */
public class PartnerPurchaseActivity extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener {
	private Context mContext;
	private PullToRefreshListView lv_goods;
	/**
	 * Count of rows currently in the adapter; sent with every request and adjusted on each load,
	 * removal and sort change.
	 */
	private int number;
	/**
	 * Written in doInBackground and read in onPostExecute, so it is a field that both overrides of
	 * the same Server can reach.
	 */
	private PtrGoodsList ptrGoodsList;
	private BaseBean baseBean;
	private PartnerDistributionAdapter distributionAdapter;
	/**
	 * Last sort chosen in the RadioGroup, reused by pull-up loads so they keep the same order.
	 */
	private int sortType;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_partner_purchase);
		mContext = this;
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		RadioGroup rg_sort = (RadioGroup) findViewById(R.id.rg_sort);
		rg_sort.setOnCheckedChangeListener(this);
		lv_goods = (PullToRefreshListView) findViewById(R.id.lv_goods);
		initPullToRefresh();
	}

	private void initPullToRefresh() {
		distributionAdapter = new PartnerDistributionAdapter(this);
		distributionAdapter
				.setListener(new PartnerDistributionAdapter.distributionListener() {

					@Override
					public void edit(String id, int position) {
						Toast.makeText(mContext, "请到pc端编辑……",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void soldOut(String id, int position) {
						updateGoodsState(id, position);
					}
				});
		// Only pulling from the bottom triggers a load, so the list grows page by page and there
		// is no pull-down reload.
		lv_goods.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		lv_goods.setAdapter(distributionAdapter);
		lv_goods.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getData(sortType, false);
			}
		});
	}

	@Override
	protected void initData() {
		getData(sortType, true);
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
		}
	}

	/**
	 * 修改商品状态
	 */
	private void updateGoodsState(final String id, final int position) {
		Server server = new Server(mContext, "正在加载……") {
			@Override
			protected Integer doInBackground(String... params) {
				try {
					baseBean = new UpdatePtrGoodsState().request(
							id, 1);
				} catch (IOException e) {
					e.printStackTrace();
					return -1;
				}
				return 1;
			}

			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				// -1 means the request threw IOException; otherwise status 0 means the change was
				// accepted, so the row goes and number drops, e.g. from 30 to 29, and the next
				// page is requested with 29.
				if (result == -1) {
					Toast.makeText(mContext, "网络连接失败", Toast.LENGTH_SHORT)
							.show();
				} else {
					if (baseBean.status == 0) {
						distributionAdapter.removeItem(position);
						number--;
					}
					Toast.makeText(mContext, baseBean.msg, Toast.LENGTH_SHORT)
							.show();
				}
			}
		};
		server.execute("");
	}

	private void getData(final int sortBy, final boolean firstTime) {
		Server server = new Server(mContext, "正在加载……") {
			@Override
			protected Integer doInBackground(String... params) {
				try {
					// Passes the sort and the current row count together with the fixed values
					// shown; the result is read in onPostExecute.
					ptrGoodsList = new GetPtrGoodsList().request(7, sortBy, 0, number, 30, 0, null);
				} catch (IOException e) {
					e.printStackTrace();
					return -1;
				}
				return 1;
			}

			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				// A non-zero status or an empty page leaves the adapter and number unchanged and
				// shows no message.
				if (result == 1) {
					if (ptrGoodsList.status == 0) {
						if (ptrGoodsList.body.goodsList != null
								&& ptrGoodsList.body.goodsList.size() != 0) {
							// The first load and a sort change replace the old rows, while
							// pull-ups append; two pages of 30 rows make number 60.
							if (firstTime) {
								distributionAdapter
										.addDataAndRemoveOld(ptrGoodsList.body.goodsList);
							} else {
								distributionAdapter
										.addData(ptrGoodsList.body.goodsList);
							}
							number += ptrGoodsList.body.goodsList.size();
						}
					}
				} else {
					Toast.makeText(mContext, "网络连接失败", Toast.LENGTH_SHORT)
							.show();
				}
				// Runs on every outcome so the pull indicator always stops.
				lv_goods.onRefreshComplete();
			}
		};
		server.execute("");
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// 0时间排序 2仓库
		number = 0;
		switch (checkedId) {
		case R.id.rb_sort_time:
			getData(0, true);
			sortType = 0;
			break;
		case R.id.rb_sort_storage:
			getData(2, true);
			sortType = 2;
			break;
		default:
			break;
		}
	}
}
