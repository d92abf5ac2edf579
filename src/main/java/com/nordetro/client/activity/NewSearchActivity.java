/*
 * Takes a search keyword from the edit box, the search button, the keyboard search action or a
 * tapped history row. It then hides the keyboard, records the keyword at the top of an in-memory
 * history list and opens GoodsSearchListActivity with it. The list view carries its header and
 * footer only while the history is non-empty. addHistory attaches them when the first entry
 * arrives, and the clear button removes them along with the entries. The history lasts only as
 * long as this activity instance.
 */
package com.nordetro.client.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nordetro.client.R;

import java.util.ArrayList;

/**
 * 零售商品搜索：输入关键词进入搜索结果列表，本次的搜索词列为历史
 */
public class NewSearchActivity extends BaseActivity {
	private ImageView iv_back;
	private Button btnSearch;
	private EditText et_search;
	private ListView lv_search_history;
	/**
	 * Backing list of the adapter, newest keyword first, with no repeated entries.
	 */
	private ArrayList<String> data;
	private ArrayAdapter<String> adapter;
	private View headerView;
	private View footerView;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_search);

		et_search = (EditText) findViewById(R.id.et_search);

		// Inflated once and reused so the same instances can be added to and removed from the list
		// view as the history appears and is cleared.
		headerView = View.inflate(this, R.layout.searchlist_header, null);
		footerView = View.inflate(this, R.layout.searchlist_footer, null);
		footerView.findViewById(R.id.btn_clearhistory).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the entries and then removing the header and footer restores the empty
				// state addHistory checks for, so the next search adds both back.
				data.clear();
				adapter.notifyDataSetChanged();
				lv_search_history.removeHeaderView(headerView);
				lv_search_history.removeFooterView(footerView);
			}
		});
		lv_search_history = (ListView) findViewById(R.id.lv_search_history);

		iv_back = (ImageView) findViewById(R.id.iv_back);
		btnSearch = (Button) findViewById(R.id.btn_search);
	}

	@Override
	protected void initData() {
		data = new ArrayList<>();
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, data);
		lv_search_history.setAdapter(adapter);
	}

	@Override
	protected void setListenr() {
		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					doSearch(et_search.getText().toString().trim());
					// Returning true consumes the search action; other editor actions fall through
					// to default handling.
					return true;
				}
				return false;
			}
		});
		lv_search_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//头部占一个位置
				int index = position - lv_search_history.getHeaderViewsCount();
				// List positions count the header, so with one header, position 1 maps to data
				// index 0. Taps on the header (index -1) or the footer (index equal to
				// data.size()) are ignored.
				if (index >= 0 && index < data.size()) {
					String keywords = data.get(index);
					et_search.setText(keywords);
					doSearch(keywords);
				}
			}
		});
		iv_back.setOnClickListener(this);
		btnSearch.setOnClickListener(this);
	}

	@Override
	protected void processClick(View view) {
		switch (view.getId()) {
			case R.id.iv_back:
				// 退出搜索页面
				finish();
				break;
			case R.id.btn_search:
				doSearch(et_search.getText().toString().trim());
				break;
		}
	}

	//执行搜索
	private void doSearch(String keywords) {
		// Empty input from any of the three triggers stops here without touching the history.
		if (TextUtils.isEmpty(keywords)) {
			Toast.makeText(this, "关键词不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		//隐藏输入法
		InputMethodManager imm = (InputMethodManager) et_search.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_search.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		addHistory(keywords);
		Intent intent = new Intent(NewSearchActivity.this, GoodsSearchListActivity.class);
		intent.putExtra("content", keywords);
		startActivity(intent);
	}

	private void addHistory(String keywords) {
		// The header and footer are added only when history goes from empty to non-empty, so later
		// searches do not attach them again.
		if (data.isEmpty()) {
			lv_search_history.addHeaderView(headerView);
			lv_search_history.addFooterView(footerView);
		}
		// Removing an equal entry before inserting at 0 moves a repeated keyword to the top
		// instead of duplicating it; e.g. [b, a] plus a gives [a, b].
		data.remove(keywords);
		data.add(0, keywords);
		adapter.notifyDataSetChanged();
	}
}
