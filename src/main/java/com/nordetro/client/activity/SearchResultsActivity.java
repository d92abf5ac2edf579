/*
 * Pages through a goods list fetched from the url and command the caller supplies. It searches by
 * goodsId when that extra is set and otherwise by keywords, sent as goodsName. getData posts the
 * request body built by encoding, which reads the current number offset, so number has to be reset
 * before the first load's request is built. Each successful page is appended to the adapter and
 * advances number by its size; the first load clears the adapter first. Pulling up at the end of
 * the list loads the next page, and the empty hint is updated after every response or error.
 */
package com.nordetro.client.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nordetro.client.R;
import com.nordetro.client.adapter.GoodsSearchResltAdapter;
import com.nordetro.client.bean.WholesaleSearchGoodsListBean;
import com.nordetro.client.netWork.OkHttpClientManager;
import com.squareup.okhttp.Request;

import org.json.JSONException;

/**
 * 关键词搜索或同类商品的结果列表：接口地址和命令由启动方给出（url、command），
 * 参数为keywords或goodsId，上拉加载下一页
 */
public class SearchResultsActivity extends BaseActivity {
	private ImageView iv_back;
	private TextView tv_title;
	private TextView tv_empty;
	private PullToRefreshListView lv_results;
	private GoodsSearchResltAdapter adapter;

	private String url;
	private String command;
	private String keywords;
	private String goodsId;
	/**
	 * 已加载的条数，作为下一页的起点
	 */
	private int number;
	/**
	 * Page size requested on every call.
	 */
	private final int count = 30;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_search_results);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_empty = (TextView) findViewById(R.id.tv_empty);
		lv_results = (PullToRefreshListView) findViewById(R.id.lv_results);
		// Only pull-from-end is enabled, so the refresh listener works only as load-more.
		lv_results.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		adapter = new GoodsSearchResltAdapter(this, GoodsSearchResltAdapter.TAG_LISTVIEW);
		lv_results.setAdapter(adapter);
	}

	@Override
	protected void initData() {
		url = getIntent().getStringExtra("url");
		command = getIntent().getStringExtra("command");
		keywords = getIntent().getStringExtra("keywords");
		goodsId = getIntent().getStringExtra("goodsId");
		// The title shows the keywords; without them the screen lists goods of the same kind as
		// goodsId.
		if (!TextUtils.isEmpty(keywords)) {
			tv_title.setText(keywords);
		} else {
			tv_title.setText("同类商品");
		}
		getData(true);
	}

	@Override
	protected void setListenr() {
		iv_back.setOnClickListener(this);
		lv_results.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getData(false);
			}
		});
	}

	@Override
	protected void processClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
		}
	}

	private void getData(final boolean firstTime) {
		if (firstTime) {
			// This runs before encoding() is evaluated as the last argument below, so the first
			// request starts at offset 0.
			number = 0;
		}
		OkHttpClientManager.postSafeAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onBefore(Request request) {
				super.onBefore(request);
				// Load-more relies on the pull indicator rather than the blocking dialog.
				if (firstTime) {
					dialogShow(false);
				}
			}

			@Override
			public void onAfter() {
				super.onAfter();
				dialogDismiss();
				// Ends the pull animation after both success and error.
				lv_results.onRefreshComplete();
			}

			@Override
			public void onError(Request request, Exception e) {
				Toast.makeText(SearchResultsActivity.this, "网络连接失败……", Toast.LENGTH_SHORT).show();
				showEmpty();
			}

			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = JSONArray.parseArray(response).getJSONObject(0);
					WholesaleSearchGoodsListBean bean = JSONObject.parseObject(jsonObject.toJSONString(),
							WholesaleSearchGoodsListBean.class);
					// A reply with a null body or goodsList counts as a failure and shows
					// bean.msg; an empty list counts as success and leaves number unchanged.
					if (bean.status == 0 && bean.body != null && bean.body.goodsList != null) {
						if (firstTime) {
							adapter.removeAll();
						}
						adapter.addMoreGoodsData(bean.body.goodsList);
						// E.g. pages of 30 and then 12 items make number 42, which the next
						// request sends as its starting point.
						number += bean.body.goodsList.size();
					} else {
						Toast.makeText(SearchResultsActivity.this, bean.msg, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					// Covers unparsable or empty replies, including a reply array with no
					// elements.
					Toast.makeText(SearchResultsActivity.this, "获取商品失败", Toast.LENGTH_SHORT).show();
				}
				// Runs after both success and failure so the empty hint matches what the adapter
				// currently holds.
				showEmpty();
			}
		}, encoding());
	}

	private void showEmpty() {
		tv_empty.setVisibility(adapter.goodsList.size() > 0 ? View.GONE : View.VISIBLE);
	}

	private String encoding() {
		org.json.JSONObject jsonObject = new org.json.JSONObject();
		try {
			jsonObject.put("command", command);
			jsonObject.put("sequenceID", "");
			jsonObject.put("checkDigit", "");
			org.json.JSONObject bodyJsonObject = new org.json.JSONObject();
			// goodsId takes precedence; keywords are sent only when goodsId is empty.
			if (!TextUtils.isEmpty(goodsId)) {
				bodyJsonObject.put("goodsId", goodsId);
			} else {
				bodyJsonObject.put("goodsName", keywords);
			}
			bodyJsonObject.put("number", number);
			bodyJsonObject.put("count", count);
			jsonObject.put("body", bodyJsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The single command object is wrapped in a JSON array, and that array is the text sent as
		// the request body.
		org.json.JSONArray commandsArray = new org.json.JSONArray();
		commandsArray.put(jsonObject);
		return commandsArray.toString();
	}
}
