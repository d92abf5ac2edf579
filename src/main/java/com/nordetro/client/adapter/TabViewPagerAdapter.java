/*
 * Feeds a ViewPager with pages that are the listed Fragment objects themselves. Fragment work from
 * one update pass (instantiateItem, destroyItem, remove) is queued on one shared transaction,
 * which is opened on first need and then committed and cleared in finishUpdate. setPrimaryItem
 * records the shown page in currentFragment and moves menu visibility and the visible hint from
 * the old page to the new one.
 */
package com.nordetro.client.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 主页各页面的适配器：每页就是传入的Fragment对象本身。
 * 显示的页面收到setUserVisibleHint(true)，其他页面收到false（BaseFragment据此加载数据）。
 */
public class TabViewPagerAdapter extends PagerAdapter {
	private final FragmentManager fragmentManager;
	private final List<Fragment> fragments;
	/**
	 * Null outside an update pass; sharing one transaction puts a pass's adds, attaches and
	 * detaches into a single commit.
	 */
	private FragmentTransaction transaction;
	private Fragment currentFragment;

	public TabViewPagerAdapter(FragmentManager fm, Context context, List<Fragment> fragments) {
		this.fragmentManager = fm;
		this.fragments = fragments;
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public void startUpdate(ViewGroup container) {
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment fragment = fragments.get(position);
		if (transaction == null) {
			transaction = fragmentManager.beginTransaction();
		}
		// A page detached earlier keeps its instance and state, so it is reattached; only a
		// fragment never added is added into the pager container.
		if (fragment.isDetached()) {
			transaction.attach(fragment);
		} else if (!fragment.isAdded()) {
			transaction.add(container.getId(), fragment);
		}
		// New off-screen pages start hidden, so this adapter gives a true hint only to the primary
		// page.
		if (fragment != currentFragment) {
			fragment.setMenuVisibility(false);
			fragment.setUserVisibleHint(false);
		}
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (transaction == null) {
			transaction = fragmentManager.beginTransaction();
		}
		// 离开缓存范围的页面只拆下视图，Fragment对象和状态保留
		transaction.detach((Fragment) object);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		Fragment fragment = (Fragment) object;
		if (fragment != currentFragment) {
			if (currentFragment != null) {
				currentFragment.setMenuVisibility(false);
				currentFragment.setUserVisibleHint(false);
			}
			fragment.setMenuVisibility(true);
			fragment.setUserVisibleHint(true);
			currentFragment = fragment;
		}
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		if (transaction != null) {
			// Runs the queued changes immediately, and is allowed even after the activity has
			// saved its state.
			transaction.commitNowAllowingStateLoss();
			transaction = null;
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return ((Fragment) object).getView() == view;
	}

	/**
	 * 子类在destroyItem里用：把页面的Fragment从FragmentManager中去掉
	 */
	protected void remove(Fragment fragment) {
		if (transaction == null) {
			transaction = fragmentManager.beginTransaction();
		}
		// Only queued here; it takes effect at the next finishUpdate.
		transaction.remove(fragment);
	}
}
