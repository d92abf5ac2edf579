/*
 * Shows the user's invitation QR code and share statistics. initData builds a registration link
 * that carries the user id, renders it as a QR bitmap and hands that bitmap and the share button
 * to ShareToOther. It then loads the user's personal figures in a background task and writes them
 * into five text views. processClick handles only the back image.
 */
package com.nordetro.client.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nordetro.client.R;
import com.nordetro.client.app.NordeTroApplication;
import com.nordetro.client.bean.PersonlInfo;
import com.nordetro.client.netWork.PersonalInfomation;
import com.nordetro.client.netWork.Server;
import com.nordetro.client.utils.ImageUtils;
import com.nordetro.client.utils.ShareToOther;

public class ShareManagerActivity extends BaseActivity implements View.OnClickListener {

    private ImageView goback;
    private ImageView invitation;
    private PersonlInfo info;
    private TextView mVipCount;
    private TextView mComplete;
    private TextView mGetMoney;
    private TextView mMessageCount;
    private TextView mShareGoods;
    private Button mShareButton;

	@Override
	protected void initView() {
        setContentView(R.layout.activity_share_manager);
		goback = (ImageView) findViewById(R.id.goback);
        invitation = (ImageView) findViewById(R.id.invitation);

        this.mVipCount = (TextView) this.findViewById(R.id.vip_count);
        this.mComplete = (TextView) this.findViewById(R.id.complete);
        this.mGetMoney = (TextView) this.findViewById(R.id.get_money);
        this.mMessageCount = (TextView) this.findViewById(R.id.message_count);
        this.mShareGoods = (TextView) this.findViewById(R.id.share_goods);

        mShareButton = (Button) findViewById(R.id.share_button);
	}

	@Override
	protected void initData() {
        goback.setOnClickListener(this);

        String userId = NordeTroApplication.getInstance().getUserId() + "";
        // The user id is wrapped between two '@' characters in the query; for id 42 the text ends
        // in "register.html?@42@".
        String shareUrl = "http://app.shop.example:9080/shop-web/static/html/user/register.html?@" + userId + "@";
        Bitmap bitmap = ImageUtils.createQRImage(shareUrl);
        invitation.setImageBitmap(bitmap);

        // share() runs once at setup and receives the bitmap, so the QR code has to be created
        // first.
        ShareToOther shareToOther = new ShareToOther(this, mShareButton, bitmap);
        shareToOther.share();

		new Server(this, "正在加载……") {

			@Override
			protected Integer doInBackground(String... params) {
				try {
					PersonalInfomation personalInfomation = new PersonalInfomation();
					info = personalInfomation.request(NordeTroApplication.getInstance().getUserId());
					return 1;
				} catch (Exception e) {
					return 2;
				}
			}

			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				switch (result) {
				case 1:
					// A status of 0 counts as success; any other status shows a failure toast and
					// leaves the views unchanged.
					if (info.status == 0) {
                        // memberNum is joined to an empty string so setText gets text; passing an
                        // int would select the resource-id overload instead.
                        mVipCount.setText(info.body.memberNum + "");
                        mComplete.setText(info.body.bargainNum);
                        mGetMoney.setText(info.body.incomeAmount);
                        mMessageCount.setText(info.body.leaveMessageNum);
                        mShareGoods.setText(info.body.distributionGoodsNum);
					} else {
						Toast.makeText(ShareManagerActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
					}
					break;
				case 2:
					Toast.makeText(ShareManagerActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
					break;
				}
			}
		}.execute("");
	}

	@Override
	protected void setListenr() {
        mShareButton.setOnClickListener(this);
	}

	@Override
	protected void processClick(View view) {
		switch (view.getId()) {
		case R.id.goback:
			finish();
			break;
		}
	}

}
