/*
 * About screen that shows an image loaded from a fixed address, the installed version name, a
 * share button, an update check and an entry to the help page. The update check runs in a Server
 * subclass that compares the installed version name with the one GetUpdateInfo reports. It returns
 * a code that onPostExecute turns into a toast.
 */
package com.nordetro.client.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nordetro.client.R;
import com.nordetro.client.bean.UpdateInfo;
import com.nordetro.client.netWork.GetUpdateInfo;
import com.nordetro.client.netWork.Server;
import com.nordetro.client.utils.ShareToOther;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ServiceAboutActivity extends BaseActivity {

	@Override
	protected void initView() {
		setContentView(R.layout.activity_service_about);

		ImageView erweima = (ImageView)findViewById(R.id.erweima);

		RelativeLayout rl_help = (RelativeLayout) findViewById(R.id.rl_help);
		rl_help.setOnClickListener(this);

		ImageLoader imageLoader = ImageLoader.getInstance();
		String path = "http://www.shop.example:83/data/upload/shop/common/mb_app.png";
		imageLoader.displayImage(path,erweima);

		TextView version  = (TextView)findViewById(R.id.version);

		try {

			// Produces "v_" followed by the version name, for example "v_2.3" for version name
			// "2.3"; if the lookup throws, the label keeps its layout text.
			version.setText("v_"+this.getPackageManager().getPackageInfo(getPackageName(), 0).versionName);

		} catch (Exception e){}
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void setListenr() {
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		RelativeLayout rl_check_update = (RelativeLayout) findViewById(R.id.rl_check_update);
		rl_check_update.setOnClickListener(this);
        ImageView iv_share= (ImageView) findViewById(R.id.iv_share);
		String shareString = "示例商城,中国最大农村电商平台";
		String sharePath =  "http://www.shop.example:83/data/upload/shop/common/mb_app.png";
		// The share view is passed together with the image address and text, so sharing is wired
		// up here rather than through processClick.
		new ShareToOther(this,iv_share,sharePath,shareString).share();
	}

	@Override
	protected void processClick(View view) {
		switch (view.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.rl_check_update:

				// 联网检查更新
				new Server(this, "检查更新中") {

					@Override
					protected Integer doInBackground(String... params) {
						try {
							GetUpdateInfo getUpdateInfo =new GetUpdateInfo();

							// Sends the installed version name with the update request.
							UpdateInfo updateInfo = getUpdateInfo.request(ServiceAboutActivity.this.getPackageManager().getPackageInfo(getPackageName(), 0).versionName);

							PackageManager pm = ServiceAboutActivity.this.getPackageManager();
							PackageInfo packageinfo = null;
							packageinfo = pm.getPackageInfo(getPackageName(),
									PackageManager.GET_CONFIGURATIONS);
							String releaseName = packageinfo.versionName;
							// This is plain string equality: equal names give 1 and any difference
							// gives 2, so "1.0" against "1.0.0" counts as a new version. Any
							// exception on the way, for instance a missing body, gives 3.
							if (releaseName.equals(updateInfo.body.version)) {
								return 1;
							} else {
								return 2;
							}

						} catch (Exception e) {
							return 3;
						}
					}

					@Override
					protected void onPostExecute(Integer result) {
						super.onPostExecute(result);

						// 1 reports that the app is current, 2 that a newer version exists, and 3
						// that no new version could be fetched.
						switch (result) {
							case 1:
								Toast.makeText(ServiceAboutActivity.this,
										"已是最新版本……", Toast.LENGTH_SHORT).show();
								break;
							case 2:
								Toast.makeText(
										ServiceAboutActivity.this,
										"有最新版本，重启软件进行安装……",
										Toast.LENGTH_LONG).show();
								break;

							case 3:
								Toast.makeText(ServiceAboutActivity.this,
										"暂未获取到新版本……", Toast.LENGTH_SHORT).show();
								break;

							default:
								break;
						}
					}
				}.execute("");
				break;
			case R.id.rl_help:
				// Opens ServiceHelp, which loads the help page.
				Intent intent = new Intent(this,ServiceHelp.class);
				startActivity(intent);
				break;
		}
	}
}
