/*
 * Passes the page fragments to TabViewPagerAdapter unchanged and differs only in destroyItem,
 * which casts the page object to Fragment and hands it to the inherited remove.
 */
package com.nordetro.client.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.view.ViewGroup;

import java.util.List;

/**
 * 商品详情上下两页（详情、图文）的适配器。
 * 重新加载商品时会用新的Fragment和新的适配器替换旧的，所以旧页面在destroyItem里整个去掉，不再留在FragmentManager里。
 */
public class GoodsDetailPagerAdapter extends TabViewPagerAdapter {

	public GoodsDetailPagerAdapter(FragmentManager fm, Context context, List<Fragment> fragments) {
		super(fm, context, fragments);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		remove((Fragment) object);
	}
}
