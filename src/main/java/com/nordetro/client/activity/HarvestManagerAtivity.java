/*
 * Shows the user's total earnings and links to the earnings detail screens. initData fetches the
 * total through ProfitTotalAmount on a Server task and prints it after a ￥ sign. Each period row
 * opens HarvestDetailAtivity with a fixed type code, and the search row opens the date-choice
 * screen, which sends type 6 itself.
 */
package com.nordetro.client.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nordetro.client.R;
import com.nordetro.client.app.NordeTroApplication;
import com.nordetro.client.netWork.CuncResponse;
import com.nordetro.client.netWork.ProfitTotalAmount;
import com.nordetro.client.netWork.Server;

public class HarvestManagerAtivity extends BaseActivity implements
		View.OnClickListener {
	ImageView goback;
	LinearLayout mHarvestDay, mHarvestWeek, mHarvestMonth, mHarvestHalf_year,
			mHarvestYear, mHarvestSearch;
	/**
	 * Total-amount reply: RespCode 0 means success, and RespBody then holds the amount text.
	 */
	private CuncResponse response;
	private TextView money;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_harvest_manager);
		goback = (ImageView) findViewById(R.id.goback);
		mHarvestDay = (LinearLayout) findViewById(R.id.harvest_day);
		mHarvestWeek = (LinearLayout) findViewById(R.id.harvest_week);
		mHarvestMonth = (LinearLayout) findViewById(R.id.harvest_month);
		mHarvestHalf_year = (LinearLayout) findViewById(R.id.harvest_half_year);
		mHarvestYear = (LinearLayout) findViewById(R.id.harvest_year);
		mHarvestSearch = (LinearLayout) findViewById(R.id.harvest_search);
		money = (TextView) findViewById(R.id.tv_money);
	}

	@Override
	protected void initData() {
		new Server(HarvestManagerAtivity.this, " 获取账户余额中……") {

			@Override
			protected Integer doInBackground(String... params) {
				try {
					// Any exception, not only a network error, yields 2 and the "check network"
					// toast.
					response = new ProfitTotalAmount().request(NordeTroApplication.getInstance().getUserId());
				}catch (Exception e) {
					return 2;
				}
				return 1;
			}
			
			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				switch (result) {
				case 1:
					if (response.RespCode == 0) {
						// The body is shown as received after the ￥ sign; no number formatting
						// happens here.
						money.setText("￥" + response.RespBody);
					} else {
						Toast.makeText(HarvestManagerAtivity.this, "获取数据失败",
								Toast.LENGTH_SHORT).show();
					}
					break;
				case 2:
					Toast.makeText(HarvestManagerAtivity.this, "请检查网络",
							Toast.LENGTH_SHORT).show();
					break;
				}
			}

		}.execute("");

	
	}

	@Override
	protected void setListenr() {
		goback.setOnClickListener(this);
		mHarvestDay.setOnClickListener(this);
		mHarvestWeek.setOnClickListener(this);
		mHarvestMonth.setOnClickListener(this);
		mHarvestHalf_year.setOnClickListener(this);
		mHarvestYear.setOnClickListener(this);
		mHarvestSearch.setOnClickListener(this);

	}

	@Override
	protected void processClick(View v) {
		switch (v.getId()) {
		case R.id.goback:
			finish();
			break;
		// Type codes by row: harvest_day 1, harvest_week 2, harvest_month 3, harvest_half_year 4,
		// harvest_year 5; HarvestDetailAtivity passes the code to ProfitList.
		case R.id.harvest_day:
			Intent day = new Intent(HarvestManagerAtivity.this,
					HarvestDetailAtivity.class);
			day.putExtra("type", 1);
			startActivity(day);
			break;
		case R.id.harvest_week:
			Intent week = new Intent(HarvestManagerAtivity.this,
					HarvestDetailAtivity.class);
			week.putExtra("type", 2);
			startActivity(week);
			break;
		case R.id.harvest_month:
			Intent month = new Intent(HarvestManagerAtivity.this,
					HarvestDetailAtivity.class);
			month.putExtra("type", 3);
			startActivity(month);
			break;
		case R.id.harvest_half_year:
			Intent half_year = new Intent(HarvestManagerAtivity.this,
					HarvestDetailAtivity.class);
			half_year.putExtra("type", 4);
			startActivity(half_year);
			break;
		case R.id.harvest_year:
			Intent year = new Intent(HarvestManagerAtivity.this,
					HarvestDetailAtivity.class);
			year.putExtra("type", 5);
			startActivity(year);
			break;
		case R.id.harvest_search:
			// Custom ranges go through date selection first; type 6 is set on that screen, not
			// here.
			Intent search = new Intent(HarvestManagerAtivity.this,
					HarvestDayChooseAtivity.class);
			startActivity(search);
			break;
		}

	}
}
