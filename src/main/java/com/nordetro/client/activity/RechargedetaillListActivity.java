/*
 * Loads the current user's recharge records from the server when the screen is built and lists
 * them through an adapter. The request runs on the Server task's background thread and fills the
 * recharges field; the list view is bound only after a zero response code.
 */
package com.nordetro.client.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.nordetro.client.R;
import com.nordetro.client.adapter.RechargedetaillAdapter;
import com.nordetro.client.app.NordeTroApplication;
import com.nordetro.client.bean.Recharge;
import com.nordetro.client.netWork.CuncResponse;
import com.nordetro.client.netWork.GetRechargeList;
import com.nordetro.client.netWork.Server;

import java.util.ArrayList;
import java.util.List;

public class RechargedetaillListActivity extends BaseActivity implements
		View.OnClickListener {
	private ListView				lv;
	private ImageView				goback;
	/**
	 * Replaced as a whole by the parsed response; it starts empty.
	 */
	private List<Recharge>			recharges	= new ArrayList<Recharge>();

	@Override
	protected void initView() {
		setContentView(R.layout.activity_rechargedetaill_list);
		lv = (ListView) findViewById(R.id.lv);
		goback = (ImageView) findViewById(R.id.goback);
		// The fetch starts from initView, so it runs each time this activity is created.
		getRechargeList(NordeTroApplication.getInstance().getUserId());
	}

	@Override
	protected void initData() {
		
	}

	@Override
	protected void setListenr() {
		goback.setOnClickListener(this);
	}

	@Override
	protected void processClick(View v) {
		switch (v.getId()) {
		case R.id.goback:
			finish();
			break;

		default:
			break;
		}
	}

	private void getRechargeList(final int userId) {
		Server server = new Server(this, "正在获取充值记录……") {

			@Override
			protected Integer doInBackground(String... arg0) {
				// Stays -1 if the request or parsing throws.
				Integer integer = -1;
				GetRechargeList getRechargeList = new GetRechargeList();
				try {
					CuncResponse resp = getRechargeList.request(userId);
					recharges = getRechargeList.getRechargeList(resp.RespBody);
					integer = resp.RespCode;
				} catch (Exception e) {
				}
				return integer;
			}

			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				if (result == 0) {
					RechargedetaillAdapter adapter = new RechargedetaillAdapter(
							RechargedetaillListActivity.this, recharges);
					lv.setAdapter(adapter);
				} else if (result == -1) {
					Toast.makeText(RechargedetaillListActivity.this, "数据刷新失败", Toast.LENGTH_LONG).show();
				}
			}

		};
		server.execute("");
	}
}
