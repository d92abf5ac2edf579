/*
 * Withdrawal screen for the user's settled earnings. initData loads the total amount in a
 * background Server task. If the amount is below 500, the commit button is disabled and greyed;
 * otherwise the tv_settle_accounts notice is hidden. commit checks that four bank fields are
 * filled, then sends a WithdrawlInfo through Withdrawl in another Server task and maps the outcome
 * to a toast. While the card number is typed, MyWatcher rewrites it into groups of four digits
 * separated by spaces and keeps the cursor in place.
 */
package com.nordetro.client.activity;

import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nordetro.client.R;
import com.nordetro.client.app.NordeTroApplication;
import com.nordetro.client.bean.WithdrawlInfo;
import com.nordetro.client.netWork.CuncResponse;
import com.nordetro.client.netWork.ProfitTotalAmount;
import com.nordetro.client.netWork.Server;
import com.nordetro.client.netWork.Withdrawl;

public class SettleAccountsAtivity extends BaseActivity implements View.OnClickListener{

	ImageView goback;
	private Button bt_commit;
	private EditText et_card_id;
	private EditText et_bank_address;
	private EditText et_bank_name;
	private EditText et_name;
	private TextView tv_settle_accounts;
	private TextView tv_accounts;
	/**
	 * Written in doInBackground and read in onPostExecute of the task started by initData.
	 */
	private CuncResponse response;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_settle_accounts);
		goback = (ImageView) findViewById(R.id.goback);
		bt_commit = (Button) findViewById(R.id.bt_commit);
		et_card_id = (EditText) findViewById(R.id.et_card_id);
		et_bank_address = (EditText) findViewById(R.id.et_bank_address);
		et_bank_name = (EditText) findViewById(R.id.et_bank_name);
		et_name = (EditText) findViewById(R.id.et_name);
		tv_settle_accounts = (TextView) findViewById(R.id.tv_settle_accounts);
		tv_accounts = (TextView) findViewById(R.id.tv_accounts);
	}

	@Override
	protected void initData() {

		new Server(this, " 获取账户余额中……") {
			@Override
			protected Integer doInBackground(String... params) {
				try {
					response = new ProfitTotalAmount().request(NordeTroApplication.getInstance()
							.getUserId());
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
					// RespBody is parsed as a number. For example, "320.5" is below 500, so the
					// button is disabled; "800" hides the notice instead.
					if (response.RespCode == 0) {
						if (Double.parseDouble(response.RespBody) < 500) {
							bt_commit.setClickable(false);
							bt_commit.setBackgroundResource(R.drawable.btn_share_pressed);
						} else {
							tv_settle_accounts.setVisibility(View.GONE);
						}
						// The amount is placed into the HTML as it was received, shown in the
						// highlight colour.
						tv_accounts.setText(Html.fromHtml("<font size=\"3\" >当前结算金额：</font>"
								+ "<font size=\"3\" color=\"#ea6100\">"+ response.RespBody
								+ "</font><font size=\"3\" >元</font>"));
					} else {
						Toast.makeText(SettleAccountsAtivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
					}
					break;
				case 2:
					Toast.makeText(SettleAccountsAtivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		}.execute("");

	}

	@Override
	protected void setListenr() {
		goback.setOnClickListener(this);
		bt_commit.setOnClickListener(this);
		et_card_id.addTextChangedListener(new MyWatcher());
		// Brings up a phone-style keypad for the card number.
		et_card_id.setInputType(InputType.TYPE_CLASS_PHONE);
	}

	@Override
	protected void processClick(View view) {
		switch (view.getId()) {
		case R.id.goback:
			finish();
			break;
		case R.id.bt_commit:
			commit();
			break;
		default:
			break;
		}
	}

	private void commit() {
		final WithdrawlInfo info = new WithdrawlInfo();
		String card_id = et_card_id.getText().toString().trim();
		// The spaces MyWatcher inserts are removed before the number is sent.
		String replace = card_id.replace(" ", "");
		info.accountNo = replace;
		String address = et_bank_address.getText().toString().trim();
		info.accountBankAddress = address;
		String bank_name = et_bank_name.getText().toString().trim();
		info.accountBankName = bank_name;
		String name = et_name.getText().toString().trim();
		info.accountName = name;

		// Fields are checked in this order: name, bank name, card number, address. The first empty
		// one shows its toast and nothing is sent.
		if (TextUtils.isEmpty(name)) {
			showToast("账户名不能为空!");
		} else if (TextUtils.isEmpty(bank_name)) {
			showToast("开户行不能为空!");
		} else if (TextUtils.isEmpty(card_id)) {
			showToast("卡号不能为空!");
		} else if (TextUtils.isEmpty(address)) {
			showToast("开户所在地不能为空!");
		} else {
			new Server(this, "提交请求中……") {
				@Override
				protected Integer doInBackground(String... params) {
					try {
						CuncResponse request = new Withdrawl().request(NordeTroApplication
								.getInstance().getUserId(), info);
						// A null response becomes -1, which is reported as a session timeout;
						// RespCode 0 becomes 1, any other code becomes 2, and an exception becomes
						// 3.
						if (null == request) {
							return -1;
						} else if (request.RespCode == 0) {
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
					switch (result) {
					case -1:
						showToast("登录超时或异地登录，请重新登录！");
						// Results -1 and 1 close the screen; results 2 and 3 keep the form open so
						// the user can try again.
						finish();
						break;
					case 1:
						showToast("提交成功！");
						finish();
						break;
					case 2:
						showToast("提交失败！");
						break;
					case 3:
						showToast("提交失败,网络异常！");
						break;

					default:
						break;
					}

				}
			}.execute("");
		}

	}

	private void showToast(String content) {
		Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Reformats the card number on each edit. The text after the edit is collected in buffer, the
	 * old length and space count are recorded before the edit, and afterTextChanged rebuilds the
	 * spacing and moves the cursor.
	 */
	class MyWatcher implements TextWatcher
	{
		int beforeTextLength = 0;
		int onTextLength = 0;
		private char[] tempChar;
		/**
		 * Stays true from onTextChanged until the reformat ends, so the watcher call caused by its
		 * own setText is recognised and skipped.
		 */
		boolean isChanged = false;
		int location = 0;// 记录光标的位置
		private StringBuffer buffer = new StringBuffer();
		/**
		 * Number of spaces in the text before the edit; it is compared with the spaces after
		 * reformatting to shift the cursor.
		 */
		int konggeNumberB = 0;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			onTextLength = s.length();
			// buffer is emptied in beforeTextChanged, so here it holds exactly the new text.
			buffer.append(s.toString());

			// No reformat happens when the length did not change (one character replaced by
			// another), when the text has 3 characters or fewer, or when this is the nested call
			// from our own setText, which also clears the flag.
			if (onTextLength == beforeTextLength || onTextLength <= 3
					|| isChanged) {
				isChanged = false;
				return;
			}
			isChanged = true;

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			beforeTextLength = s.length();
			if (buffer.length() > 0) {
				buffer.delete(0, buffer.length());
			}
			konggeNumberB = 0;
			for (int i = 0; i < s.length(); i++) {
				if (s.charAt(i) == ' ')
					konggeNumberB++;
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

			if (isChanged) {
				// The cursor position is saved before the text is rewritten.
				location = et_card_id.getSelectionEnd();
				int index = 0;
				// All spaces are stripped so that only digits remain before the groups are
				// rebuilt.
				while (index < buffer.length()) {
					if (buffer.charAt(index) == ' ') {
						buffer.deleteCharAt(index);

					} else {
						index++;
					}
				}
				int konggeNumberC = 0;
				// The loop limit grows as spaces go in, so each index already counts earlier
				// spaces. For example, "123456789" becomes "1234 5678 9", and 16 digits end with
				// no trailing space.
				for (int i = 0; i < buffer.length(); i++) {
					if (i == 4 || i == 9 || i == 14 || i == 19) {
						konggeNumberC++;
						buffer.insert(i, ' ');
					}
				}
				// The cursor moves forward by the number of new spaces. Typing a fifth digit after
				// "1234" gives "1234 5", so the cursor moves from 5 to 6.
				if (konggeNumberC > konggeNumberB) {
					location += (konggeNumberC - konggeNumberB);
				}
				
				tempChar = new char[buffer.length()];
				buffer.getChars(0, buffer.length(), tempChar, 0);
				String str = buffer.toString();
				// Keeps the cursor inside the rebuilt text.
				if (location > str.length()) {
					location = str.length();
				} else if (location < 0) {
					location = 0;
				}

				// setText triggers the watcher again; because isChanged is still true, the nested
				// onTextChanged returns without reformatting.
				et_card_id.setText(str);
				Editable etable = et_card_id.getText();
				Selection.setSelection(etable, location);
				// Cleared so that the user's next edit is formatted again.
				isChanged = false;
			}
		}
	}
}
