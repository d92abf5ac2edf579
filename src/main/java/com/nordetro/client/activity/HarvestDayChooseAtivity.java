/*
 * Lets the user pick a start and an end date for the earnings search and opens the detail screen
 * with them. Each date row opens a DatePickerDialog that writes its result into that row's
 * TextView and replaces dates after the current moment with today. The detail button sends both
 * texts with type 6 to HarvestDetailAtivity, which parses them and puts them in order.
 */
package com.nordetro.client.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordetro.client.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 搜索具体条件确定
 */
public class HarvestDayChooseAtivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView goback;
	private LinearLayout endTimeLayout, startTimeLayout;
	private TextView endTimeView, startTimeView;
	/**
	 * Reset to the current moment each time a dialog is built; it is used only for the picker's
	 * initial date.
	 */
	private Calendar c = null;
	private Button gotoDetail;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_harvest_day_choose);
		goback = (ImageView) findViewById(R.id.goback);
		endTimeLayout = (LinearLayout) findViewById(R.id.end_time_layout);
		startTimeLayout = (LinearLayout) findViewById(R.id.start_time_layout);
		endTimeView = (TextView) findViewById(R.id.end_time);
		startTimeView = (TextView) findViewById(R.id.start_time);
		gotoDetail = (Button) findViewById(R.id.goto_detail);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void setListenr() {
		goback.setOnClickListener(this);
		endTimeLayout.setOnClickListener(this);
		startTimeLayout.setOnClickListener(this);
		gotoDetail.setOnClickListener(this);
	}

	/**
	 * Builds a picker bound to the given TextView without showing it; processClick shows it.
	 */
	protected Dialog onCreateDialog(final TextView view) {
		c = Calendar.getInstance();
		Dialog dialog = new DatePickerDialog(HarvestDayChooseAtivity.this,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker dp, int year,
							int month, int dayOfMonth) {
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						Date date = new Date();
						long currentTime = date.getTime(); // 获取当前时间
						try {
						    // DatePicker months start at 0, hence month+1. The chosen day parses
						    // to midnight, so picking today is earlier than now and takes the else
						    // branch; only later days are replaced with today.
						    long time = sdf.parse(year + "-" + (month+1) + "-" + dayOfMonth).getTime();
						    // 选择的日期不能晚于今天
						    if (time>=currentTime) {
			                    String date1 = sdf.format(currentTime);
			                    view.setText(date1);
                            }else {
                                // Written without zero padding, so the fifth day of the third
                                // month comes out as year-3-5; the detail screen's yyyy-MM-dd
                                // parser accepts this form.
                                view.setText(year + "-" + (month+1) + "-" + dayOfMonth);
                            }
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c
						.get(Calendar.DATE));

		return dialog;
	}

	@Override
	protected void processClick(View v) {
		switch (v.getId()) {
		case R.id.goback:
			finish();
			break;
		case R.id.start_time_layout:
			onCreateDialog(startTimeView).show();
			break;
		case R.id.end_time_layout:
			onCreateDialog(endTimeView).show();
			break;
		case R.id.goto_detail:
			Intent intent = new Intent(HarvestDayChooseAtivity.this,
					HarvestDetailAtivity.class);
			// Type 6 marks a custom date range; both texts are sent as they stand, even if a date
			// was never picked.
			intent.putExtra("type", 6);
			intent.putExtra("startTime", startTimeView.getText());
			intent.putExtra("endTime", endTimeView.getText());
			startActivity(intent);
			break;
		}

	}
}
