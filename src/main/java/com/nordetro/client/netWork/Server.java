/*
 * Base AsyncTask that shows a modal progress dialog with the given prompt while subclasses do
 * their work in doInBackground, and dismisses it afterwards. A null prompt turns the dialog off
 * completely.
 */
package com.nordetro.client.netWork;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

/**
 * 返回请求网络的结果的状态
 *
 */
public abstract class Server extends AsyncTask<String, Integer, Integer> {
	private Context frameActivity;
	private String prompt;
	private Dialog progressDialog;
	public Server(Context activity, String prompt) {
		this.frameActivity = activity;
		this.prompt = prompt;
	}
	@Override
	protected void onPostExecute(Integer result) {
		// The isShowing check makes the dismiss harmless if the dialog has already been closed.
		if (prompt != null) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}

	}

	@Override
	protected void onPreExecute() {
		if (prompt != null) {
			// Indeterminate and not cancelable, so the user cannot close it with back while the
			// task runs.
			progressDialog = ProgressDialog.show(frameActivity, "", prompt,
					true, false);
			progressDialog.show();
		}
	}

}
