/*
 * Collects a withdrawal request, checks it locally, posts it to the server and acts on the
 * returned status. initView shows the balance stored in the local profile database. check
 * validates the fields in a fixed order and only then calls commit, which sends the form through
 * OkHttpClientManager. A status of 0 starts getMemberInfo, a background refresh that writes the
 * new balance to Constants.userBalance and the database before opening WithdrawFour; status 12
 * opens a dialog that can lead to SetpayPasswordActivity.
 */
package com.nordetro.client.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.nordetro.client.R;
import com.nordetro.client.app.Constants;
import com.nordetro.client.app.NordeTroApplication;
import com.nordetro.client.bean.MemberInfo;
import com.nordetro.client.dbutils.UserInfoDBUtil;
import com.nordetro.client.netWork.CuncResponse;
import com.nordetro.client.netWork.GetMemberInfo;
import com.nordetro.client.netWork.OkHttpClientManager;
import com.nordetro.client.netWork.Server;
import com.nordetro.client.utils.Utils;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WithdrawThree extends BaseActivity {

	@Override
	protected void initView() {
		setContentView(R.layout.activity_withthree);
		UserInfoDBUtil dbUtil = UserInfoDBUtil
				.getinstanse(WithdrawThree.this);
		// The profile is looked up by the user id held in the application object, and an empty
		// balance is shown as 0.
		MemberInfo userInfo = dbUtil.getProfile(NordeTroApplication.getInstance().getUserId());
		TextView textView = (TextView) findViewById(R.id.withthree_camount);
		textView.setText(TextUtils.isEmpty(userInfo.userBalance) ? "0" : userInfo.userBalance+"");
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void setListenr() {
		findViewById(R.id.withthree_commit).setOnClickListener(this);
		findViewById(R.id.withthree_cancel).setOnClickListener(this);
		findViewById(R.id.withthree_back).setOnClickListener(this);
	}

	@Override
	protected void processClick(View view) {
		switch (view.getId()) {
		case R.id.withthree_back:
			finish();
			break;
		case R.id.withthree_commit:
			check();
			break;
		case R.id.withthree_cancel:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Reads all six fields, then reports only the first failing rule as a toast; commit runs only
	 * when every check passes.
	 */
	private void check() {
		String amount = ((EditText) findViewById(R.id.withthree_amount))
				.getText().toString().trim();
		String bank = ((EditText) findViewById(R.id.withthree_bank_e)).getText()
				.toString().trim();
		String branchinfo = ((EditText) findViewById(R.id.withthree_branchinfo_e))
				.getText().toString().trim();
		String account = ((EditText) findViewById(R.id.withthree_account_e))
				.getText().toString().trim();
		String name = ((EditText) findViewById(R.id.withthree_name_e))
				.getText().toString().trim();
		String password = ((EditText) findViewById(R.id.withthree_password_e))
				.getText().toString().trim();
		if (TextUtils.isEmpty(amount)) {
			Toast.makeText(WithdrawThree.this, "请输入提现金额", Toast.LENGTH_SHORT)
					.show();
		}
		else{
			// Accepts digits with an optional fraction of one or two digits: "100.50" matches,
			// while "1.234" and ".5" do not.
			Pattern amountPattern = Pattern.compile("^[0-9]+(\\.[0-9]{1,2})?$");
			Matcher matcher1 = amountPattern.matcher(amount);
			// A run of zeros such as "0" or "000" passes the pattern but is refused here.
			if (!matcher1.matches() || amount.matches("[0]+")) {
				Toast.makeText(WithdrawThree.this, "请输入正确的提现金额",
						Toast.LENGTH_SHORT).show();
			}
			else if (Double.valueOf(amount)>Double.valueOf(Constants.userBalance)) {
				// Reached when the amount exceeds Constants.userBalance, which getMemberInfo
				// refreshes, rather than the database value shown by initView.
				Toast.makeText(WithdrawThree.this, "提现金额不能超过可用余额",
						Toast.LENGTH_SHORT).show();
			}else if (TextUtils.isEmpty(bank)) {
				Toast.makeText(WithdrawThree.this, "请输入银行名称",
						Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(branchinfo)) {
				Toast.makeText(WithdrawThree.this, "请输入支行信息",
						Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(account)) {
				Toast.makeText(WithdrawThree.this, "请输入账号", Toast.LENGTH_SHORT)
						.show();
			} else if (TextUtils.isEmpty(name)) {
				Toast.makeText(WithdrawThree.this, "请输入姓名", Toast.LENGTH_SHORT)
						.show();
			} else if (TextUtils.isEmpty(password)) {
				Toast.makeText(WithdrawThree.this, "请输入密码", Toast.LENGTH_SHORT)
						.show();
			} else {
				commit(amount,bank,branchinfo,account,name,password);
			}
		}
	}

	/**
	 * Sends the validated form as the doWithdrawal call, with the user id taken from the
	 * application object and the pay password as entered.
	 */
	private void commit(String amount, String bank, String branchinfo,
			String account, String name, String password) {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userId", ""+NordeTroApplication.getInstance().getUserId());
		params.put("amount", amount);
		params.put("accountBankName", bank);
		params.put("subBranchInfo", branchinfo);
		params.put("accountNo", account);
		params.put("accountName", name);
		params.put("payPassword", password);

		String url = "http://app.shop.example:9080/cct-shop-web/accountController/doWithdrawal.do";
		// onBefore shows a progress dialog, and both onError and onResponse dismiss it before
		// acting on the result.
		OkHttpClientManager.postSafeAsyn(url, "doWithdrawal",
				new OkHttpClientManager.ResultCallback<String>() {

					@Override
					public void onError(Request request, Exception e) {
						dialogDismiss();

						Toast.makeText(WithdrawThree.this, "提现失败",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse(String response) {
						dialogDismiss();
						// An empty body or an empty JSON array leaves the screen as it is, with no
						// message.
						if (!TextUtils.isEmpty(response)) {
							JSONArray jsonArray = JSONArray.parseArray(response);

							if (jsonArray != null && jsonArray.size() > 0) {
								int status = jsonArray.getJSONObject(0)
										.getInteger("status");
								// Only the status of the first element is read; 0 means the
								// request went through, and the balance is refreshed before
								// leaving.
								if (status == 0) {
									getMemberInfo(NordeTroApplication.getInstance().getUserId());
								} else if (status == 1) {
									// Status 1 clears the stored user id to 0 and sends a login
									// notification.
									NordeTroApplication.getInstance().setUserId(0);
									Utils.sendLoginNotify();
								} else if (status == 12) {
									// Status 12 offers the pay-password dialog, and 11 reports an
									// insufficient balance.
									showDialog();
								}
								else if (status == 11) {
									Toast.makeText(WithdrawThree.this, "余额不足", Toast.LENGTH_LONG).show();
								} else {
									Toast.makeText(WithdrawThree.this,
											"提现申请失败", Toast.LENGTH_SHORT).show();
								}
							}
						}
					}

					@Override
					public void onBefore(Request request) {
						super.onBefore(request);
						dialogShow(false);
					}
				}, params);
	}
	/**
	 * Runs a Server task that fetches the member record for userId off the main thread and then
	 * moves on to WithdrawFour.
	 */
	private void getMemberInfo(final int userId) {
		Server server = new Server(this, "正在刷新数据……") {

			@Override
			protected Integer doInBackground(String... params) {

				GetMemberInfo getMemberInfo = new GetMemberInfo();

				try {
					CuncResponse resp = getMemberInfo.request(userId);
					MemberInfo memberInfo = getMemberInfo.getMemberInfo(resp.RespBody);
					
					if (memberInfo != null) {
						memberInfo.userId=NordeTroApplication.getInstance().getUserId();
						// Updating Constants.userBalance feeds the next balance check, and the
						// database copy feeds initView on later visits.
						Constants.userBalance =memberInfo.userBalance;
						UserInfoDBUtil
								.getinstanse(WithdrawThree.this)
								.insertOrUpdataUser(memberInfo);
					}
					Log.e("afei", "memberInfo to string"+memberInfo.toString());
					
					return resp.RespCode;
				} catch (Exception e) {
				}
				// An exception thrown while fetching or storing is swallowed and yields -1.
				return -1;
			}

			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				Toast.makeText(WithdrawThree.this, "提现申请成功", Toast.LENGTH_SHORT).show();
				Intent intent =new Intent(WithdrawThree.this, WithdrawFour.class);
				startActivity(intent);
				WithdrawThree.this.finish();
			}
		};
		// The single empty argument goes to doInBackground, which does not read its params.
		server.execute("");
	}
	/**
	 * Builds the dialog from setpassword_dialog; the confirm button only closes it, while the
	 * cancel button closes it and opens SetpayPasswordActivity.
	 */
	private void showDialog(){
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
		View vi = inflater.inflate(R.layout.setpassword_dialog, null);
		builder.setView(vi);
		final AlertDialog dialog= builder.create();
		dialog.show();
		Button btConfirm =(Button) vi.findViewById(R.id.bt_dialog_confirm);
		Button btCancel = (Button) vi .findViewById(R.id.bt_dialog_cancel);
		btConfirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				dialog.dismiss();
			}
		});
		btCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent =new Intent(WithdrawThree.this, SetpayPasswordActivity.class);
				startActivity(intent);
			}
		});
	}
}
