/*
 * Searches wholesale goods by keyword, or by class id when opened from the category page, and
 * shows the results in a pull-up list. getData builds the request from content, classId, sortBy
 * and the number offset, posts it through WsPost, and then replaces or appends to goodsList. The
 * inner GoodsAdapter reads goodsList directly. Changing the sort radio button sets sortBy and
 * reloads from the start, and tapping a row opens the goods detail screen.
 */
package com.nordetro.client.activity.wholesale;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nordetro.client.R;
import com.nordetro.client.activity.BaseActivity;
import com.nordetro.client.bean.WholesaleSearchGoodsListBean;
import com.nordetro.client.netWork.Server;
import com.nordetro.client.netWork.WsPost;
import com.nordetro.client.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 批发市场商品搜索结果：按关键词（content）或分类（classId，from "category"），
 * 综合/价格/销量排序，每页30条，上拉加载更多，点击进入批发商品详情
 */
public class WholesaleGoodsSearchListActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
	private TextView tv_back;
	private TextView tv_search;
	private RadioGroup rg_sort;
	private PullToRefreshListView lv_goods;
	private TextView tv_none;
	private GoodsAdapter adapter;
	private List<WholesaleSearchGoodsListBean.Body.GoodsInfo> goodsList = new ArrayList<WholesaleSearchGoodsListBean.Body.GoodsInfo>();
	private WholesaleSearchGoodsListBean response;

	/**
	 * Both stay empty strings unless the intent supplies a value, so every request sends both
	 * keys.
	 */
	private String content = "";
	private String classId = "";
	private String from;
	/** 0综合 1价格 2销量 */
	private int sortBy = 0;
	/**
	 * Count of rows already loaded, sent as the start of the next page.
	 */
	private int number = 0;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_wholesale_goods_search_list);
		tv_back = (TextView) findViewById(R.id.tv_back);
		tv_search = (TextView) findViewById(R.id.tv_search);
		rg_sort = (RadioGroup) findViewById(R.id.rg_sort);
		lv_goods = (PullToRefreshListView) findViewById(R.id.lv_goods);
		tv_none = (TextView) findViewById(R.id.tv_none);
		Intent intent = getIntent();
		from = intent.getStringExtra("from");
		// Only one of classId and content is taken. A category entry leaves content empty, so the
		// search bar text is empty too.
		if ("category".equals(from)) {
			classId = intent.getStringExtra("classId");
		} else if (intent.getStringExtra("content") != null) {
			content = intent.getStringExtra("content");
		}
		tv_search.setText(content);
		adapter = new GoodsAdapter();
		// Pulling up only loads the next page; a new sort reloads from scratch.
		lv_goods.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		lv_goods.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getData(false);
			}
		});
		lv_goods.setAdapter(adapter);
	}

	@Override
	protected void initData() {
		getData(true);
	}

	private void getData(final boolean firstTime) {
		if (firstTime) {
			number = 0;
		}
		new Server(this, "正在搜索……") {
			@Override
			protected Integer doInBackground(String... params) {
				try {
					// true asks fastjson for an ordered map, so the keys go out in the order they
					// are put.
					JSONObject body = new JSONObject(true);
					body.put("goodsName", content);
					body.put("classId", classId);
					body.put("sortBy", sortBy);
					// Price sorting sends sortType 0; composite and sales sorting send 1.
					body.put("sortType", sortBy == 1 ? 0 : 1);
					body.put("number", number);
					body.put("count", 30);
					response = JSONObject.toJavaObject(
							WsPost.post(WsPost.PIFA + "goodsController/searchGoodsList.do", "searchGoodsList", body),
							WholesaleSearchGoodsListBean.class);
					// Any exception, including a failed post or parse, returns -1, which shows the
					// network failure text.
					return response.status;
				} catch (Exception e) {
					return -1;
				}
			}

			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				// Stopped before checking the result, so the spinner ends on both success and
				// failure.
				lv_goods.onRefreshComplete();
				// A 0 status with no body is treated as a failure.
				if (result == 0 && response.body != null) {
					if (firstTime) {
						// Clearing happens here, after the reply arrives, so the old rows stay
						// visible while a new sort loads. For example, two pages of 30 leave
						// number at 60; switching to price sorting resets it to 0 and shows only
						// the new first page.
						goodsList.clear();
					}
					goodsList.addAll(response.body.goodsList);
					number += response.body.goodsList.size();
					adapter.notifyDataSetChanged();
					tv_none.setText("没有找到相关商品");
					tv_none.setVisibility(goodsList.size() == 0 ? View.VISIBLE : View.GONE);
				} else {
					// On failure the rows already loaded stay in the list beneath the message.
					tv_none.setVisibility(View.VISIBLE);
					tv_none.setText("网络连接失败……");
				}
			}
		}.execute("");
	}

	@Override
	protected void setListenr() {
		tv_back.setOnClickListener(this);
		tv_search.setOnClickListener(this);
		rg_sort.setOnCheckedChangeListener(this);
	}

	@Override
	protected void processClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.tv_search:
			// Opens the search input screen and closes this one.
			startActivity(new Intent(this, WholesaleSearchActivity.class));
			finish();
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rb_price:
			sortBy = 1;
			break;
		case R.id.rb_sales:
			sortBy = 2;
			break;
		default:
			sortBy = 0;
			break;
		}
		// A true reload resets number, so the new order starts from the first page.
		getData(true);
	}

	class GoodsAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return goodsList.size();
		}

		@Override
		public Object getItem(int position) {
			return goodsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(WholesaleGoodsSearchListActivity.this)
						.inflate(R.layout.wholesale_goods_search_item, null);
			}
			final WholesaleSearchGoodsListBean.Body.GoodsInfo goodsInfo = goodsList.get(position);
			ImageLoader.getInstance().displayImage(goodsInfo.goodsPicUrl,
					(ImageView) convertView.findViewById(R.id.goods_pic), Utils.getDisplayImageOptions());
			((TextView) convertView.findViewById(R.id.goods_name)).setText(goodsInfo.goodsName);
			((TextView) convertView.findViewById(R.id.goods_price)).setText("￥" + goodsInfo.goodsPrice + "起");
			((TextView) convertView.findViewById(R.id.goods_store)).setText(goodsInfo.storeName + "  已售"
					+ goodsInfo.salesVolume + goodsInfo.unitName);
			// Set on each bind so a click opens the goods at the current position, not a recycled
			// one.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(WholesaleGoodsSearchListActivity.this, WholesaleGoodsDetailActivity.class);
					intent.putExtra("goodsId", goodsInfo.goodsId);
					// This list always sends goodsType 1.
					intent.putExtra("goodsType", 1);
					startActivity(intent);
				}
			});
			return convertView;
		}
	}
}
