/*
 * Base class for the app's screens. onCreate calls initView, setListenr and initData in that
 * order, every click is forwarded to processClick, and pause and resume are reported to
 * MobclickAgent page statistics. Static lists track live activities so they can be finished
 * together, with GoodsDetailActivity instances kept in a separate list capped at three. Each
 * activity also owns one lazily created loading dialog.
 */
package com.nordetro.client.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.nordetro.client.MainActivity;
import com.nordetro.client.utils.LogUtils;
import com.nordetro.client.view.MyLoadingNowPageDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedList;

public abstract class BaseActivity extends Activity implements View.OnClickListener {

	protected abstract void initView();

	protected abstract void initData();

	protected abstract void setListenr();

	//点击调用的主要方法
	protected abstract void processClick(View v);

	/**
	 * Static, so it spans every screen in the process. Entries are added in onCreate and removed
	 * in onDestroy.
	 */
	private static LinkedList<Activity> mActivitys = new LinkedList<Activity>();

	/**
	 * Goods detail screens are not removed in onDestroy. They leave this list only on eviction,
	 * finishAll or keeptopActivity.
	 */
	private static LinkedList<GoodsDetailActivity> goodsDetailActivities = new LinkedList<GoodsDetailActivity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//便于统一销毁的activty的维护
		if (this instanceof GoodsDetailActivity){
			goodsDetailActivities.add((GoodsDetailActivity) this);
			// When a fourth detail screen opens, the oldest one is finished and dropped. For
			// example, opening details A, B, C and D closes A.
			if (goodsDetailActivities.size() > 3){
				goodsDetailActivities.get(0).finish();
				goodsDetailActivities.remove(0);
			}
		}else{
			mActivitys.add(this);
		}
		// Views must exist before listeners are attached to them, and data loading comes last so
		// its callbacks can use both.
		initView();
		setListenr();
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtils.info(this.getClass().toString());
		mActivitys.remove(this);
	}
	@Override
	public void onClick(View v) {
		processClick(v);
	}


	/**
	 * 销毁所有activity
	 */
	private static void finishAll() {
		for (Activity activity : mActivitys) {
			activity.finish();
		}
		for (Activity activity : goodsDetailActivities) {
			activity.finish();
		}
		mActivitys.clear();
		goodsDetailActivities.clear();
	}

	/**
	 * Finishes every tracked screen except MainActivity, plus all goods detail screens. mActivitys
	 * is not cleared here, so its entries leave through onDestroy.
	 */
	public static void keeptopActivity(){
		for (Activity activity : mActivitys) {
			if(activity!=null&&!(activity instanceof MainActivity))
				activity.finish();
		}
		for (Activity activity : goodsDetailActivities) {
			activity.finish();
		}
		goodsDetailActivities.clear();
	}

	/**
	 * 结束所有activity并退出应用
	 */
	public void finishAndExit() {
		// Analytics are told about the shutdown before the screens finish and the process exits.
		MobclickAgent.onKillProcess(this);
		finishAll();
		System.exit(0);
	}

	@Override
	protected void onPause() {
		super.onPause();
		/**
		 * 页面统计(Page统计地址）: ①MobclickAgent.onResume(this)必须添加在每个活动Activity中
		 * ②MobclickAgent.onPause(this)必须添加在每个活动Activity中
		 **/
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		/**
		 * 页面统计(Page统计地址）: ①MobclickAgent.onResume(this)必须添加在每个活动Activity中
		 * ②MobclickAgent.onPause(this)必须添加在每个活动Activity中
		 **/
		MobclickAgent.onResume(this);
	}

	private MyLoadingNowPageDialog myLoadingNowPageDialog;

	//弹出加载框
	public void dialogShow(boolean cancelOnTouchOutside) {
		// One dialog is reused per activity. It is never shown once the activity is finishing,
		// although the animation still starts.
		if (myLoadingNowPageDialog == null) {
			myLoadingNowPageDialog = new MyLoadingNowPageDialog(this);
		}
		myLoadingNowPageDialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
		myLoadingNowPageDialog.startAnimation();
		if (!myLoadingNowPageDialog.isShowing() ){
			if (this == null || this.isFinishing()){
				return;
			}
			myLoadingNowPageDialog.show();
		}
	}
	//加载框消失
	public void dialogDismiss(){
		if(myLoadingNowPageDialog != null && myLoadingNowPageDialog.isShowing()){
			myLoadingNowPageDialog.stopAnimation();
			myLoadingNowPageDialog.dismiss();
		}
	}
}
