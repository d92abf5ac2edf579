/*
 * Runs background work behind a blocking progress dialog that cannot be cancelled: the dialog is
 * shown before the work starts and dismissed when the result arrives on the main thread. A
 * subclass that overrides onPostExecute must call super, or the dialog stays on screen.
 */
package com.nordetro.client.netWork;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

/**
 * 带加载框的异步任务
 */
public abstract class MyAsyncTask<P, R> extends AsyncTask<P, Void, R> {
	private Context context;
	private Dialog progressDialog;

	public MyAsyncTask(Context context) {
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		progressDialog = ProgressDialog.show(context, "", "加载中……", true, false);
	}

	@Override
	protected void onPostExecute(R result) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
