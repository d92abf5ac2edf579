/*
 * Reuses the parent category screen for wholesale, changing only the first-level category
 * endpoint, the right-hand content fragment and the search destination.
 */
package com.nordetro.client.fragment.wholesale;

import android.content.Intent;
import android.view.View;

import com.nordetro.client.R;
import com.nordetro.client.activity.wholesale.WholesaleSearchActivity;
import com.nordetro.client.fragment.BaseFragment;
import com.nordetro.client.fragment.CategoryFragment;

/**
 * 批发分类：左侧批发一级分类，右侧所选分类的 CategoryConFragment2；搜索进批发搜索
 */
public class CategoryFragment2 extends CategoryFragment {
	public CategoryFragment2() {
		// Replaces the parent's first-level list address. It is assigned at construction, before
		// any lifecycle callback runs.
		classOneListUrl = "http://app.wholesale.example:9080/pifa-web/goodsClassController/getGoodsClassOneList.do";
	}

	@Override
	protected BaseFragment newConFragment() {
		return new CategoryConFragment2();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.category_search) {
			startActivity(new Intent(getActivity(), WholesaleSearchActivity.class));
		} else {
			super.onClick(v);
		}
	}
}
