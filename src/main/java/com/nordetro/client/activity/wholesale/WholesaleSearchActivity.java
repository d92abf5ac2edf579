/*
 * Search entry screen for wholesale products or stores. The user types a keyword, or leaves the
 * field empty to use the hint taken from the first saved history entry, and chooses a product or
 * store search from a popup that sets flag. gotoSearchResult saves the search through
 * SearchHistroyDao and startActivity(info) opens the product or store result screen chosen by
 * flag. History is reloaded from the database in every onStart, and the database is closed in
 * onDestroy.
 */
package com.nordetro.client.activity.wholesale;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.nordetro.client.R;
import com.nordetro.client.activity.BaseActivity;
import com.nordetro.client.adapter.WholesaleSearchHistoryAdapter;
import com.nordetro.client.db.SearchHistoryInfo;
import com.nordetro.client.db.dao.SearchHistroyDao;

import java.util.List;

public class WholesaleSearchActivity extends BaseActivity implements PopupWindow.OnDismissListener,
		View.OnFocusChangeListener, TextView.OnEditorActionListener {
	private ListView lv_history;
	private WholesaleSearchHistoryAdapter adapter;
	private SearchHistroyDao dao;
	private List<SearchHistoryInfo> infos;
	private TextView tv_clear, tv_switch;
	private EditText et_search;
	/**
	 * Search target: 1 for products, 2 for stores; set by the popup entries and read when a result
	 * screen is opened.
	 */
	private int flag = 1;
	private PopupWindow popuWindow;
	/**
	 * Dimming overlay faded in while the popup is open and faded out in onDismiss.
	 */
	private View view_gray;
	private View empty;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_wholesale_search);
		view_gray = findViewById(R.id.view_gray);
		dao = new SearchHistroyDao(this);
		ImageView iv_search = (ImageView) findViewById(R.id.iv_search);
		iv_search.setOnClickListener(this);
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		empty = findViewById(R.id.empty);
		tv_switch = (TextView) findViewById(R.id.tv_switch);
		tv_switch.setOnClickListener(this);
		et_search = (EditText) findViewById(R.id.et_search);
		lv_history = (ListView) findViewById(R.id.lv_search_history);
		et_search.setOnFocusChangeListener(this);
		et_search.setOnEditorActionListener(this);
		tv_clear = (TextView) findViewById(R.id.tv_clear);
		tv_clear.setOnClickListener(this);
		initPopupWindow();
	}

	private AlphaAnimation getDismissAnimation() {
		// Fades from fully opaque to transparent over 500 ms.
		AlphaAnimation alphaDismiss = new AlphaAnimation(1F, 0F);
		alphaDismiss.setDuration(500);
		return alphaDismiss;
	}

	private AlphaAnimation getShowAnimation() {
		// Fades from transparent to fully opaque over 500 ms.
		AlphaAnimation alphaShow = new AlphaAnimation(0F, 1F);
		alphaShow.setDuration(500);
		return alphaShow;
	}

	private void initSearchHistroy() {
		infos = dao.queryAll();
		// The first entry returned by queryAll becomes the hint, so searching with an empty field
		// repeats it.
		if (infos.size() != 0) {
			et_search.setHint(infos.get(0).content);
		}
		// A new adapter is built on each onStart, so searches saved before leaving appear on
		// return.
		adapter = new WholesaleSearchHistoryAdapter(this);
		adapter.addData(infos);
		lv_history.setAdapter(adapter);
		lv_history.setEmptyView(empty);
		lv_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Opens the result screen for the tapped entry; the target depends on the flag
				// currently set.
				startActivity(adapter.getItem(position));
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		initSearchHistroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initPopupWindow() {
		View popup = View.inflate(this, R.layout.popup_window_search, null);
		LinearLayout ll_product = (LinearLayout) popup.findViewById(R.id.ll_product);
		LinearLayout ll_store = (LinearLayout) popup.findViewById(R.id.ll_store);
		ll_product.setOnClickListener(this);
		ll_store.setOnClickListener(this);
		// The last argument makes the popup focusable, so it takes key and touch input while
		// shown.
		popuWindow = new PopupWindow(popup, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
		popuWindow.setTouchable(true);
		popuWindow.setOutsideTouchable(true);
		// Outside touches set above dismiss the popup only when it has a background on older
		// platform versions, hence the empty drawable.
		popuWindow.setBackgroundDrawable(new BitmapDrawable());
		popuWindow.setOnDismissListener(this);
	}

	@Override
	protected void initData() {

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
		case R.id.tv_clear:
			// Clears both the stored history and the list shown on screen.
			dao.deleHistory();
			adapter.clearData();
			tv_clear.setText("历史记录为空");
			break;
		case R.id.iv_search:
			gotoSearchResult();
			break;
		case R.id.tv_switch:
			view_gray.setVisibility(View.VISIBLE);
			view_gray.startAnimation(getShowAnimation());
			int[] location = new int[2];
			tv_switch.getLocationOnScreen(location);
			// Places the popup 20 px from the left, three quarters of the way down the switch
			// text; example: top at 100 and height 40 give y 130.
			popuWindow.showAtLocation(tv_switch, Gravity.NO_GRAVITY, 20, location[1] + (tv_switch.getHeight() * 3 / 4));
			break;
		case R.id.ll_product:
			tv_switch.setText("产品");
			flag = 1;
			popuWindow.dismiss();
			break;
		case R.id.ll_store:
			tv_switch.setText("企业");
			flag = 2;
			popuWindow.dismiss();
			break;
		default:
			break;
		}
	}

	private void gotoSearchResult() {
		// Uses the typed text first, then the hint, and shows a toast and stops when both are
		// empty.
		String content = et_search.getText().toString().trim();
		String hint = et_search.getHint().toString().trim();
		if (!TextUtils.isEmpty(content)) {

		} else if (!TextUtils.isEmpty(hint)) {
			content = hint;
		} else {
			Toast.makeText(this, "写点喜欢的东西吧！", Toast.LENGTH_SHORT).show();
			return;
		}
		// The timestamp is stored in whole seconds, cast to int.
		SearchHistoryInfo info = new SearchHistoryInfo(content, flag, 2, (int) (System.currentTimeMillis() / 1000));
		dao.addHistory(info);
		tv_clear.setText("清空历史记录");
		startActivity(info);
	}

	private void startActivity(SearchHistoryInfo info) {
		// Any flag other than 1 or 2 opens no screen, though the entry is still saved below.
		if (flag == 1) {
			Intent intent = new Intent(this, WholesaleGoodsSearchListActivity.class);
			intent.putExtra("content", info.content);
			startActivity(intent);
		} else if (flag == 2) {
			Intent intent = new Intent(this, WholesaleStoreSearchListActivity.class);
			intent.putExtra("content", info.content);
			startActivity(intent);
		}
		dao.addHistory(info);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The dao cannot be used after this.
		dao.closeDatabase();
	}

	@Override
	public void onDismiss() {
		view_gray.setVisibility(View.INVISIBLE);
		view_gray.startAnimation(getDismissAnimation());
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			// Clears the hint on focus, so an empty search after tapping the field shows the toast
			// instead of repeating the last entry.
			et_search.setHint("");
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			gotoSearchResult();
		}
		// Returns false so the editor's own handling of the action still runs.
		return false;
	}

}
