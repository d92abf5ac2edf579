/*
 * Hosts a single CategoryFragment2 that fills the whole screen, with no layout, data or clicks of
 * its own.
 */
package com.nordetro.client.activity.wholesale;

import android.view.View;

import com.nordetro.client.activity.BaseActivity;
import com.nordetro.client.fragment.wholesale.CategoryFragment2;

/**
 * 批发分类页：从批发首页的“分类”进入，整页放一个 CategoryFragment2
 */
public class WholesaleCategoryActivity extends BaseActivity {

	@Override
	protected void initView() {
		CategoryFragment2 fragment = new CategoryFragment2();
		// 不在 ViewPager 里，可见要自己设，否则 lazyLoad 不加载
		fragment.setUserVisibleHint(true);
		// android.R.id.content is the window's content root, so the fragment fills the page
		// without a layout file.
		getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void setListenr() {
	}

	@Override
	protected void processClick(View v) {
	}
}
