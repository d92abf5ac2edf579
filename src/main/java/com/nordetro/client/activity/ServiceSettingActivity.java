/*
 * Settings screen that shows and clears the cache, opens the about screen, stores the auto-update
 * choice and logs the user out. The widgets are bound in initView, the "from_type" extra and the
 * cache size are read in initData, and every click arrives at processClick, which branches on the
 * view id. Logging out depends on fromType. Branches 0 and 1 clear the app user id,
 * Constants.wsUserId, the saved password and the HTTP cookies, and branch 1 also reopens
 * MainActivity. Branch 2 clears only the wholesale id and moves the wholesale main screen to page
 * 3.
 */
package com.nordetro.client.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nordetro.client.MainActivity;
import com.nordetro.client.R;
import com.nordetro.client.activity.wholesale.WholeSaleMainActivity;
import com.nordetro.client.app.Constants;
import com.nordetro.client.app.NordeTroApplication;
import com.nordetro.client.netWork.OkHttpClientManager;
import com.nordetro.client.utils.DataCleanManager;
import com.nordetro.client.utils.SpUtils;

public class ServiceSettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener{
	private ImageView iv_back;
	private Button bt_exit;
	private RelativeLayout rl_cache_clean;
	private TextView tv_cache_size;
	private RelativeLayout rl_about;
	private CheckBox cb_auto_update;
	/**
	 * Preference key that initView reads (default false) and onCheckedChanged writes, so the
	 * checkbox survives restarts.
	 */
	public static final String AUTO_UPDATE = "auto_update";
	/**
	 * Taken from the "from_type" intent extra; it picks the logout branch and is 0 when the extra
	 * is absent.
	 */
	private int fromType=0;
	@Override
	protected void initView() {
		setContentView(R.layout.activity_service_setting);
		iv_back= (ImageView) findViewById(R.id.iv_back);
		bt_exit= (Button) findViewById(R.id.bt_exit);
		tv_cache_size= (TextView) findViewById(R.id.tv_cache_size);
		rl_cache_clean= (RelativeLayout) findViewById(R.id.rl_cache_clean);
		rl_about = (RelativeLayout) findViewById(R.id.rl_about);
		cb_auto_update= (CheckBox) findViewById(R.id.cb_auto_update);
		// A user id of 0 is treated as logged out, both here and in the exit branches, so the exit
		// button only appears for a signed-in user.
		if (NordeTroApplication.getInstance().getUserId() == 0) {
			bt_exit.setVisibility(View.GONE);
		}else{
			bt_exit.setVisibility(View.VISIBLE);
		}
		// Restores the saved auto-update choice; it is false if nothing was ever stored.
		boolean flag=SpUtils.getBoolean(this, AUTO_UPDATE, false);
		cb_auto_update.setChecked(flag);
	}

	@Override
	protected void initData() {
		fromType=getIntent().getIntExtra("from_type", 0);
		setCacheSize();
	}

	@Override
	protected void setListenr() {
		rl_cache_clean.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		bt_exit.setOnClickListener(this);
		rl_about.setOnClickListener(this);
		cb_auto_update.setOnCheckedChangeListener(this);
	}

	@Override
	protected void processClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back:
			finish();
			break;
		// bt_sure lives in the dialog built by showDialog, which routes its clicks back to this
		// method.
		case R.id.bt_sure:
			selectDialog.dismiss();
			break;
		case R.id.rl_cache_clean:
			// The cache is cleared before it is measured again, so the label shows the size left
			// after cleaning.
			DataCleanManager.clearAllCache(this);
			Toast.makeText(this, "缓存清理成功！", Toast.LENGTH_LONG).show();
			setCacheSize();
			break;
		case R.id.rl_about:
			Intent intent=new Intent(this,ServiceAboutActivity.class);
			startActivity(intent);
			break;
		case R.id.bt_exit:
			// Values of fromType other than 0, 1 and 2 match no case, so the exit button then does
			// nothing.
			switch (fromType) {
				case 0:
					// The return leaves processClick at once, so a logged-out user gets no toast
					// and the screen stays open.
					if(NordeTroApplication.getInstance().getUserId() ==0)
						return;
					NordeTroApplication.getInstance().setUserId(0);
					Constants.wsUserId=0;
					//重置密码为空
					SharedPreferences user_pre= getSharedPreferences("user_pre", Context.MODE_PRIVATE);
					// Blanks "psw" in "user_pre", so the stored password is no longer available.
					// commit writes synchronously, so this finishes before the cookies are
					// cleared.
					Editor editor = user_pre.edit();
					editor.putString("psw","");
					editor.commit();
					// Clears the session cookies held by the shared HTTP client, so later requests
					// are sent without the old login.
					OkHttpClientManager.clearCookie();
					Toast.makeText(this,"退出成功",Toast.LENGTH_SHORT).show();
					finish();
					break;
				case 1:
					if(NordeTroApplication.getInstance().getUserId() ==0)
						return;
					NordeTroApplication.getInstance().setUserId(0);
					Constants.wsUserId=0;
					//重置密码为空
					SharedPreferences user_pre1= getSharedPreferences("user_pre", Context.MODE_PRIVATE);
					Editor editor1 = user_pre1.edit();
					editor1.putString("psw","");
					editor1.commit();
					OkHttpClientManager.clearCookie();
					Toast.makeText(this,"退出成功",Toast.LENGTH_SHORT).show();
					// Unlike case 0, this branch opens MainActivity before finishing.
					startActivity(new Intent(this,MainActivity.class));
					finish();
					break;
				case 2:
					// Case 2 checks and clears only the wholesale id; the app user id and the
					// saved password are left as they are.
					if(Constants.wsUserId==0){
						return;
					}
					Constants.wsUserId=0;
					Toast.makeText(this,"退出成功",Toast.LENGTH_SHORT).show();
					// Reaches the wholesale main screen through its static accessor and selects
					// page index 3.
					WholeSaleMainActivity.getinstanse().setCurrentItem(3);
					finish();
					break;

			}
			break;
		}
		
	}
	/**
	 * 设置缓存大小
	 */
	private void setCacheSize() {
		try {
			// If measuring throws, the label keeps its previous text and the exception is only
			// printed.
			String totalCacheSize = DataCleanManager.getTotalCacheSize(this);
			tv_cache_size.setText(totalCacheSize);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * Set by showDialog and dismissed by the bt_sure case in processClick.
	 */
	Dialog		selectDialog;
	private void showDialog() {
		// Builds a transparent dialog that wraps its content, sends its confirm button to
		// processClick and closes when the user touches outside it.
		View layout = LayoutInflater.from(this).inflate(
				R.layout.service_location_dialog, null);
		TextView view = (TextView) layout.findViewById(R.id.tv_location);
		Button bt_sure=(Button) layout.findViewById(R.id.bt_sure);
		bt_sure.setOnClickListener(this);
		selectDialog = new Dialog(this, R.style.transparentDialog);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		selectDialog.setContentView(layout, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		selectDialog.setCanceledOnTouchOutside(true);
		selectDialog.show();
		return;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Every toggle is written at once; there is no separate save step.
		SpUtils.put(this, AUTO_UPDATE, isChecked);
	}
}
