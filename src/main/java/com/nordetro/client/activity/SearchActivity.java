/*
 * Search entry screen where the keyboard's search action and the search button both call doSearch.
 * doSearch rejects blank input, hides the keyboard and opens SearchResultsActivity with the
 * keywords, a request address and the command name. A history list is bound to an in-memory
 * ArrayList through an ArrayAdapter, framed by a header and a footer whose clear button empties
 * the list and removes both views.
 */
package com.nordetro.client.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nordetro.client.R;

import java.util.ArrayList;

public class SearchActivity extends BaseActivity {
	private ImageView iv_back;
	private Button btnSearch;
	private EditText et_search;
	private ListView lv_search_history;
	private TextView tv_history_title;
	private ArrayList<String> data;
	private ArrayAdapter<String> adapter;
	private View headerView;
	private View footerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_search);

		et_search = (EditText) findViewById(R.id.et_search);

		headerView = View.inflate(this, R.layout.searchlist_header, null);
		footerView = View.inflate(this, R.layout.searchlist_footer, null);
		// Clears the shared data list and notifies the adapter so the list view empties, then
		// detaches the header and footer that frame the history.
		footerView.findViewById(R.id.btn_clearhistory).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				data.clear();
				adapter.notifyDataSetChanged();
				lv_search_history.removeHeaderView(headerView);
				lv_search_history.removeFooterView(footerView);
			}
		});
		lv_search_history = (ListView) findViewById(R.id.lv_search_history);

		iv_back = (ImageView) findViewById(R.id.iv_back);
		btnSearch = (Button)findViewById(R.id.btn_search);

	}

	@Override
	protected void initData() {
		// Uses lv_search_history, so initView must have run first; data is created empty just
		// above, so the header and footer are not added at this point.
		data = new ArrayList<>();
		if (data != null && data.size() > 0) {
			lv_search_history.addHeaderView(headerView);
			lv_search_history.addFooterView(footerView);
		}

		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, data);

		lv_search_history.setAdapter(adapter);
	}

	@Override
	protected void setListenr() {
		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's search action is consumed; other editor actions return false
				// and keep their default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					doSearch();
					return true;
				}
				return false;
			}
		});
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 退出搜索页面
				finish();
			}
		});
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doSearch();
			}
		});

	}

	/**
	 * Clicks on this screen go to the anonymous listeners set in setListenr, so this method is
	 * left empty.
	 */
	@Override
	protected void processClick(View view) {

	}

	//执行搜索
	private void doSearch(){
		// The trimmed text decides emptiness, so input of only spaces shows the toast, while the
		// extra below carries the untrimmed text; for example, " tea " is sent with its spaces.
		String keywords = et_search.getText().toString().trim();
		if (TextUtils.isEmpty(keywords)){
			Toast.makeText(this,"关键词不能为空",Toast.LENGTH_SHORT).show();
		}else {
			//隐藏输入法
			InputMethodManager imm = (InputMethodManager) et_search.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			Intent intent = new Intent(SearchActivity.this, SearchResultsActivity.class);
			intent.putExtra("keywords",et_search.getText().toString());
			//获取搜索商品
			intent.putExtra("url", "http://app.shop.example:9080/cct-shop-web/goodsController/doSearch.do");
			intent.putExtra("command", "doSearch");
			startActivity(intent);
		}
	}
}
