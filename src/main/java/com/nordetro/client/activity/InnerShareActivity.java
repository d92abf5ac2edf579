/*
 * Lets the user pick contacts from a member list and share the current goods with them. initData
 * reads the goods id from the intent and loads members in a background task. Its onPostExecute
 * either shows a no-info label or binds the list and enables the select-all checkbox. Selection
 * lives in each Member's flag, which the adapter, the select-all listener and the share check all
 * read or write. Sharing runs a second background task whose result code of 1, 2 or 3 picks the
 * toast shown.
 */
package com.nordetro.client.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nordetro.client.R;
import com.nordetro.client.adapter.InnerShareListAdapter;
import com.nordetro.client.app.NordeTroApplication;
import com.nordetro.client.bean.Member;
import com.nordetro.client.netWork.CuncResponse;
import com.nordetro.client.netWork.GetMemberList;
import com.nordetro.client.netWork.GoodsSharet;
import com.nordetro.client.netWork.Server;

import java.io.IOException;
import java.util.List;

public class InnerShareActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, InnerShareListAdapter.MyCheckBoxCheckListener {

	private ImageView back;
	private Button bt_share;
	private Button bt_cancel;
	private ListView lv;
	private CheckBox cb_select_all;
	private TextView tv_no_info;
	private InnerShareListAdapter innerShareListAdapter;
	private List<Member> memberList;
	/**
	 * Read from the goods_id intent extra and is 0 when that extra is absent; it is embedded in
	 * the shared message text.
	 */
	private int currentGoodsId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_inner_share);
		back = (ImageView) findViewById(R.id.back);
		bt_share = (Button) findViewById(R.id.bt_share);
		bt_cancel = (Button) findViewById(R.id.bt_cancel);
		lv = (ListView) findViewById(R.id.lv);
		cb_select_all = (CheckBox) findViewById(R.id.cb_select_all);
		tv_no_info = (TextView) findViewById(R.id.tv_no_info);
		//不能点击  获取到数据后再将其设为true
		cb_select_all.setClickable(false);
	}

	@Override
	protected void initData() {

		currentGoodsId = this.getIntent().getIntExtra("goods_id", 0);

		new Server(InnerShareActivity.this, "获取联系人中……") {
			@Override
			protected Integer doInBackground(String... params) {
				GetMemberList getMemberList = new GetMemberList();
				CuncResponse resp = null;
				try {
					resp = getMemberList.request(NordeTroApplication.getInstance().getUserId());
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (resp != null) {
					memberList = getMemberList.getMemberList(resp.RespBody);
				}
				// Always returns 1. onPostExecute decides from memberList alone, so a failed
				// request leaves memberList null and lands in the no-info branch.
				return 1;
			}

			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				if (memberList == null || memberList.size() == 0) {
					tv_no_info.setVisibility(View.VISIBLE);
				} else {
					// Select-all becomes clickable only once members exist and the adapter is
					// about to be bound.
					cb_select_all.setClickable(true);
					innerShareListAdapter = new InnerShareListAdapter(memberList, InnerShareActivity.this);
					innerShareListAdapter.setMyCheckBoxCheckListener(InnerShareActivity.this);
					lv.setAdapter(innerShareListAdapter);
				}
			}
		}.execute("");

	}

	@Override
	protected void setListenr() {
		back.setOnClickListener(this);
		bt_share.setOnClickListener(this);
		bt_cancel.setOnClickListener(this);
		cb_select_all.setOnCheckedChangeListener(this);
	}

	@Override
	protected void processClick(View v) {
		switch (v.getId()) {
			case R.id.back:
			case R.id.bt_cancel:
				finish();
				break;
			case R.id.bt_share:
				//校验有没有选择人
				boolean hasSelect = false;
				// Scans for any member whose flag is set. A null or empty list leaves hasSelect
				// false, so the toast is shown and no request is made.
				if (memberList != null && memberList.size() != 0) {
					for (Member menb : memberList) {
						if (menb.flag) {
							hasSelect = true;
							break;
						}
					}
				}
				if (!hasSelect) {
					Toast.makeText(this, "选择一个好友分享吧！", Toast.LENGTH_SHORT).show();
					return;
				}
				new Server(InnerShareActivity.this, "分享中……") {
					@Override
					protected Integer doInBackground(String... params) {
						Integer result;
						try {
							// The full member list is passed along with a message that wraps the
							// goods id in <a> tags. RespCode 0 gives result 1, any other code
							// gives 2, and an IOException gives 3.
							CuncResponse resp = new GoodsSharet().request(NordeTroApplication.getInstance().getUserId(), memberList, "快来看看吧！<a>" + currentGoodsId + "</a>");
							if (resp.RespCode == 0) {
								result = 1;
							} else {
								result = 2;
							}
						} catch (IOException e) {
							e.printStackTrace();
							result = 3;
						}
						return result;
					}

					@Override
					protected void onPostExecute(Integer result) {
						super.onPostExecute(result);
						// Only a successful share closes the screen; on failure the user stays
						// here to retry.
						switch (result) {
							case 1:
								Toast.makeText(InnerShareActivity.this, "分享成功……", Toast.LENGTH_SHORT).show();
								finish();
								break;
							case 2:
								Toast.makeText(InnerShareActivity.this, "分享失败……", Toast.LENGTH_SHORT).show();
								break;
							case 3:
								Toast.makeText(InnerShareActivity.this, "网络异常……", Toast.LENGTH_SHORT).show();
								break;
						}

					}
				}.execute("");
				break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The guard ignores toggles before the list and adapter exist. Checking sets every
		// member's flag, unchecking clears every flag, and the adapter then redraws the rows.
		if (memberList != null && innerShareListAdapter != null) {
			if (isChecked) {
				for (Member menber : memberList) {
					menber.flag = true;
				}
			} else {
				for (Member menber : memberList) {
					menber.flag = false;
				}
			}
			innerShareListAdapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onClick() {
		// Runs when the adapter reports a row checkbox change. The loop stops at the first
		// unchecked member with the label set to select-all, so the label reads deselect-all only
		// when every member is flagged. An empty list leaves the label unchanged.
		for (Member menber : memberList) {
			if (!menber.flag) {
				cb_select_all.setText("全选");
				break;
			} else {
				cb_select_all.setText("取消全选");
			}
		}
	}
}
