/*
 * Loads the user's earnings records for one period and lists them. The period comes from the
 * "type" extra: the manager screen sends 1 to 5, and the date-choice screen sends 6 with start and
 * end dates. initView works out the date range, initData runs ProfitList on a Server task, and
 * getData fills the list or shows the no-match text.
 */
package com.nordetro.client.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nordetro.client.R;
import com.nordetro.client.adapter.HarvestDetailAdapter;
import com.nordetro.client.app.NordeTroApplication;
import com.nordetro.client.bean.ProfitListInfo;
import com.nordetro.client.netWork.ProfitList;
import com.nordetro.client.netWork.Server;

import java.text.SimpleDateFormat;
import java.util.Date;

public class HarvestDetailAtivity extends BaseActivity implements
		View.OnClickListener {
	private ListView detailListV;
	private ProfitListInfo response;
	private int type;
	private ImageView goback;
	private TextView tv;

	private String startTime;
	private String endTime;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_harvest_detail);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

		goback = (ImageView) findViewById(R.id.goback);
		detailListV = (ListView) findViewById(R.id.detaillsit);
		tv = (TextView) findViewById(R.id.tv_no_match);

		Intent intent = getIntent();
		// Defaults to -1 when absent; any value other than 6 is requested without dates.
		type = intent.getIntExtra("type", -1);

		if (type == 6) {
			String time1 = intent.getStringExtra("startTime");
			String time2 = intent.getStringExtra("endTime");
			// A parse failure is swallowed and leaves startTime and endTime unset.
			try {
				Date date1 = sdf.parse(time1);
				Date date2 = sdf.parse(time2);

				// 保证开始时间不晚于结束时间
				if (date1.getTime() >= date2.getTime()) {
					startTime = time2;
					endTime = time1;
				} else {
					startTime = time1;
					endTime = time2;
				}

			} catch (Exception e) {

			}
		}

	}

	@Override
	protected void initData() {
		new Server(HarvestDetailAtivity.this, "正在加载……") {

			@Override
			protected Integer doInBackground(String... params) {
				try {
					if (type != 6) {
						response = new ProfitList()
							.request(NordeTroApplication.getInstance()
									.getUserId(), type, null, null);
					}else{
						// Only the text before the first space is sent, so a date followed by a
						// time yields just the date.
						response = new ProfitList()
						.request(NordeTroApplication.getInstance()
								.getUserId(), type, startTime.split(" ")[0], endTime.split(" ")[0]);
					}

				} catch (Exception e) {
					// Any exception becomes result 2 and is reported to the user as a network
					// problem.
					return 2;
				}
				return 1;
			}

			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				switch (result) {
				case 1:
					// Status 0 is success; any other status shows a generic failure toast and
					// leaves the list untouched.
					if (response.status == 0) {
						getData();
					} else {
						Toast.makeText(HarvestDetailAtivity.this, "获取数据失败",
								Toast.LENGTH_SHORT).show();
					}
					break;
				case 2:
					Toast.makeText(HarvestDetailAtivity.this, "请检查网络",
							Toast.LENGTH_SHORT).show();
					break;
				}
			}

		}.execute("");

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
		}

	}

	private void getData() {
		// A null or empty list shows the no-match text; otherwise a new adapter over the records
		// is attached to the list.
		if (response.profitList == null || response.profitList.size() == 0) {
			tv.setVisibility(View.VISIBLE);
		} else {
			HarvestDetailAdapter harvestDetailAdapter = new HarvestDetailAdapter(
					HarvestDetailAtivity.this, response.profitList);
			detailListV.setAdapter(harvestDetailAdapter);
		}

	}
}
