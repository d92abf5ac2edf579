/*
 * Base for fragments that load data only when shown, with one shared loading dialog. Each
 * visibility hint updates isVisible and then calls onVisible, which runs the subclass's lazyLoad,
 * or onInvisible, which does nothing by default. The dialog is created on the first dialogShow and
 * reused by later show and dismiss calls.
 */
package com.nordetro.client.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;

import com.nordetro.client.utils.LogUtils;
import com.nordetro.client.view.MyLoadingNowPageDialog;

public abstract class BaseFragment extends Fragment {
	/**
	 * Fragment当前状态是否可见
	 */
	protected boolean isVisible;
	private MyLoadingNowPageDialog myLoadingNowPageDialog;
	
	@SuppressLint("NewApi")
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Logs under the CartFragment tag for every subclass.
		LogUtils.info(CartFragment.class, "====>>setUserVisibleHint");
		// The hint can arrive before onCreateView, so each lazyLoad must check that its own views
		// exist.
		if (getUserVisibleHint()) {
			isVisible = true;
			onVisible();
		} else {
			isVisible = false;
			onInvisible();
		}
	}
	
	protected void onVisible() {
		lazyLoad();
	}

	protected abstract void lazyLoad();

	protected void onInvisible() {
	}
	
	/**
	 * 请求缓冲对话框销毁
	 */
	public void dialogDismiss() {
		// Does nothing when no dialog was created yet or it is not showing, so several callbacks
		// of one request may all call it.
		if (myLoadingNowPageDialog != null && myLoadingNowPageDialog.isShowing()) {
			myLoadingNowPageDialog.stopAnimation();
			myLoadingNowPageDialog.dismiss();
		}
	}

	/**
	 * 请求缓冲对话框显示
	 */
	public void dialogShow(boolean flag) {
		if (myLoadingNowPageDialog == null) {
			myLoadingNowPageDialog = new MyLoadingNowPageDialog(getActivity());
		}
		myLoadingNowPageDialog.setCanceledOnTouchOutside(flag);// 是否可以通过点击外部区域隐藏这个提示框
		myLoadingNowPageDialog.startAnimation();
		// The animation starts either way, but the window is shown only if it is not already up
		// and the host activity exists and is not finishing.
		if (!myLoadingNowPageDialog.isShowing() && getActivity() != null && !getActivity().isFinishing())
			myLoadingNowPageDialog.show();
	}

}
