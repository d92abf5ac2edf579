/*
 * Shows the first-level categories as a vertical column of tabs, with a content fragment for the
 * selected tab beside them. lazyLoad fetches the list once the view exists and the isVisible flag
 * is set. A good response fills cateGoryType, builds one tab per entry, highlights the first tab
 * and puts a content fragment for its id into fl_category. Tapping a tab recolors the tabs,
 * scrolls it toward the middle of the scroll view and swaps in a new content fragment.
 * mHasLoadedOnce blocks repeat loads after a success and is cleared on failure, so a later
 * lazyLoad tries again.
 */
package com.nordetro.client.fragment;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nordetro.client.R;
import com.nordetro.client.activity.NewSearchActivity;
import com.nordetro.client.bean.CateGoryType;
import com.nordetro.client.netWork.OkHttpClientManager;
import com.nordetro.client.view.NoDataView;
import com.squareup.okhttp.Request;

import java.util.HashMap;

public class CategoryFragment extends BaseFragment implements View.OnClickListener {
	private View rootview;
	private LayoutInflater inflater;
	private FragmentManager fragmentmanager;
	private CateGoryType cateGoryType;

	private LinearLayout category_content_ll;

	private ScrollView scrollView;
	private String[] toolsList;
	private TextView[] toolsTextViews;
	private View[] views;
	/**
	 * Both values are cached lazily; 0 means not yet measured.
	 */
	private int scrollViewHeight = 0, scrollViewMiddle = 0;
	/**
	 * Time in milliseconds of the last tab click that was accepted, used by the 300 ms debounce in
	 * toolsItemListener.
	 */
	private long time = 0;
	private NoDataView layout_nodata_category;
	/**
	 * Becomes true only once initView has found the views, so that lazyLoad never touches them
	 * earlier.
	 */
	private boolean isPrepared = false;

	private boolean mHasLoadedOnce = false;
	/** 一级分类地址，批发分类（CategoryFragment2）换成 pifa-web 的 */
	protected String classOneListUrl = "http://api.example:9080/shop-web/goodsClassController/getGoodsClassOneList.do";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootview = inflater.inflate(R.layout.fragment_category, null, false);
		initView(rootview);
		// lazyLoad is also called here, so a fragment that is already visible loads as soon as its
		// views are ready.
		isPrepared = true;
		lazyLoad();
		return rootview;
	}

	@Override
	protected void lazyLoad() {
		// 准备好后
		if (!isPrepared || !isVisible || mHasLoadedOnce) {
			return;
		}
		getClassList();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
		// A resume clears the no-data state and shows the content only after a successful load.
		if (mHasLoadedOnce) {
			layout_nodata_category.postHandle(NoDataView.defult);
			category_content_ll.setVisibility(View.VISIBLE);
		}
	}

	private void initView(View rootview) {
		scrollView = (ScrollView) rootview.findViewById(R.id.tools_scrlllview);

		layout_nodata_category = (NoDataView) rootview
				.findViewById(R.id.layout_nodata_category);
		// Starts in the default state; the request callbacks switch it to nodata on failure.
		layout_nodata_category.postHandle(NoDataView.defult);
		category_content_ll = (LinearLayout) rootview
				.findViewById(R.id.category_content_ll);

		ImageView backImg = (ImageView) rootview
				.findViewById(R.id.category_back);
		backImg.setVisibility(View.GONE);

		inflater = LayoutInflater.from(getActivity());
		// Stored for createView, which starts a new transaction on every tab change.
		fragmentmanager = getFragmentManager();

		rootview.findViewById(R.id.category_search).setOnClickListener(this);
	}

	private void getClassList() {
		String url = classOneListUrl;
		String command = "getGoodsClassOneList";
		HashMap<String, String> map = new HashMap<String, String>();
		// Sends the endpoint, the command name and an empty parameter map.
		OkHttpClientManager.postSafeAsyn(
				url,
				command,
				new OkHttpClientManager.ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
						// A failed request hides the content, shows the no-data view and leaves
						// mHasLoadedOnce false so that a later lazyLoad can retry.
						category_content_ll.setVisibility(View.GONE);
						layout_nodata_category.postHandle(NoDataView.nodata);
						mHasLoadedOnce = false;
					}

					@Override
					public void onResponse(String response) {
						// An empty response or an empty array changes nothing: the no-data view
						// stays in its default state and mHasLoadedOnce stays false.
						if (!TextUtils.isEmpty(response)) {
							JSONArray jsonArray = JSONArray.parseArray(response);
							if (jsonArray != null && jsonArray.size() > 0) {
								JSONObject jsonObject = jsonArray
										.getJSONObject(0);
								int status = jsonObject.getInteger("status");
								if (status == 0
										&& !TextUtils.isEmpty(jsonObject
												.getString("body"))) {
									cateGoryType = JSONObject
											.parseObject(jsonObject
													.toJSONString(),
													CateGoryType.class);
									layout_nodata_category.postHandle(NoDataView.defult);
									category_content_ll
											.setVisibility(View.VISIBLE);
									// The flag is set before createClass, so a visibility change
									// during building does not start a second load.
									mHasLoadedOnce = true;
									createClass();
								}else {
									category_content_ll.setVisibility(View.GONE);
									layout_nodata_category.postHandle(NoDataView.nodata);
									mHasLoadedOnce = false;
								}
							}
						}
					}

				}, map);
	}

	private void createClass() {
		// An empty list shows no class, because the first entry is opened by default below.
		if (cateGoryType != null && !cateGoryType.getBody().getClassOneList().isEmpty()) {
			final int size = cateGoryType.getBody().getClassOneList().size();
			toolsList = new String[size];
			for (int i = 0; i < size; i++) {
				toolsList[i] = cateGoryType.getBody().getClassOneList().get(i)
						.getClassOneName();
			}
			showToolsView();
			createView(cateGoryType.getBody().getClassOneList().get(0)
					.getClassOneId());
		}
	}

	/* 加载工具栏状态 */
	private void showToolsView() {
		// Each tab's view id is set to its list index, so the click listener reads the position
		// straight from getId. The first tab is highlighted to match the content fragment that
		// createClass opens for entry 0.
		LinearLayout toolsLayout = (LinearLayout) rootview
				.findViewById(R.id.tools);
		TextView temp = null;
		toolsTextViews = new TextView[toolsList.length];
		views = new View[toolsList.length];
		for (int i = 0; i < toolsList.length; i++) {
			View v = inflater.inflate(R.layout.category_scrollview, null);
			v.setId(i);
			v.setOnClickListener(toolsItemListener);
			temp = (TextView) v.findViewById(R.id.text);
			temp.setText(toolsList[i]);
			toolsLayout.addView(v);
			toolsTextViews[i] = temp;
			views[i] = v;
		}
		changeTextColor(0);
	}
	/* 工具栏空间单击事件 */
	private View.OnClickListener toolsItemListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Clicks within 300 ms of the last accepted click are ignored. For example, after an
			// accepted click at 1000, a click at 1200 is dropped and one at 1350 is handled. time
			// starts at 0, so the first click always passes.
			long nowTime = System.currentTimeMillis();
			if ((nowTime - time) > 300) {
				int clickPosition = v.getId();
				changeTextColor(clickPosition);
				changeTextLocation(clickPosition);
				if (cateGoryType != null) {
					createView(cateGoryType.getBody().getClassOneList()
							.get(clickPosition).getClassOneId());
				}
				time = nowTime;
			}
		}
	};

	/* 用来改变工具栏状态颜色（从背景色 到 文字选中色） */
	private void changeTextColor(int clickPosition) {
		// Every other tab gets a transparent background, black 16sp text and is made unclickable.
		// The selected tab gets a white background, 18sp text in the highlight color and is made
		// clickable.
		for (int i = 0; i < toolsTextViews.length; i++) {
			if (i != clickPosition) {
				toolsTextViews[i]
						.setBackgroundResource(android.R.color.transparent);
				toolsTextViews[i].setTextColor(Color.BLACK);
				toolsTextViews[i].setTextSize(16);
				toolsTextViews[i].setClickable(false);
			}
		}
		toolsTextViews[clickPosition]
				.setBackgroundResource(android.R.color.white);
		toolsTextViews[clickPosition].setTextColor(0xFFFF5D5E);
		toolsTextViews[clickPosition].setTextSize(18);
		toolsTextViews[clickPosition].setClickable(true);
	}

	private void createView(int classOneId) {
		// Replaces whatever is in fl_category with a fresh content fragment carrying classOneId.
		// commitAllowingStateLoss lets a late response or click commit after the state is saved
		// without throwing, but the change may be lost on restore.
		FragmentTransaction fragmenttransaction = fragmentmanager
				.beginTransaction();
		Bundle bundle = new Bundle();
		bundle.putInt("classOneId", classOneId);
		BaseFragment fragment = newConFragment();
		fragment.setArguments(bundle);
		fragmenttransaction.replace(R.id.fl_category, fragment);
		fragmenttransaction.commitAllowingStateLoss();
	}

	/* 右侧所选一级分类的内容页 */
	protected BaseFragment newConFragment() {
		return new CategoryConFragment();
	}

	/* 用来改变text的位置，让其居中显示 */
	private void changeTextLocation(int clickPosition) {
		// Scrolls so the tab's centre lines up with the viewport's centre. For example, a top of
		// 400, a viewport height of 600 (middle 300) and an item height of 80 give 400 - 300 + 40
		// = 140. smoothScrollTo clamps negative targets, such as those of the first tabs, to 0.
		int y = views[clickPosition].getTop() - getScrollViewMiddle()
				+ getViewheight(views[clickPosition]) / 2;
		scrollView.smoothScrollTo(0, y);
	}

	/* 获取scrollView 可视区域高度的一半，即中心点的坐标 */
	private int getScrollViewMiddle() {
		// Computed only while the cached value is 0. A measurement taken before layout gives 0 and
		// is retried on the next call.
		if (scrollViewMiddle == 0) {
			scrollViewMiddle = getScrollViewheight() / 2;
		}

		return scrollViewMiddle;
	}

	/* 获取scrollView的高度 */
	private int getScrollViewheight() {
		if (scrollViewHeight == 0)
			scrollViewHeight = scrollView.getBottom() - scrollView.getTop();
		return scrollViewHeight;
	}

	/* 获取每个条目View的高度 */
	private int getViewheight(View view) {
		return view.getBottom() - view.getTop();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.category_search:
			// The search button opens NewSearchActivity; other ids are ignored.
			Intent intent = new Intent(getActivity(), NewSearchActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

}
