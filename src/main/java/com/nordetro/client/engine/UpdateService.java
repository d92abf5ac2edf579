package com.nordetro.client.engine;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;

import com.nordetro.client.utils.SpUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class UpdateService extends Service {
	private Binder binder = new MyBinder();
    private File updateAPK;
	private Context mContext;// 获取上下文对象
	@Override
	public IBinder onBind(Intent arg0) {
		
		return binder;
	}
	
	/**
	 * 在内存卡上创建APK文件
	 * 
	 * @param len2 长度
	 * @param is2 输入流
	 */
	public void createFile(long len2, InputStream is2, String verCode) {
		File file2 = new File(Environment.getExternalStorageDirectory()
				+ File.separator + "Download");
		if (!file2.exists()) {
			file2.mkdirs();
		}
		RandomAccessFile raf = null;
		try {
			SpUtils.put(this, "version", "");
			updateAPK = new File(file2, verCode + ".apk");
			raf = new RandomAccessFile(updateAPK, "rwd");
			raf.setLength(len2);
			raf.seek(0);
			int len3 = 0;
			byte[] buf = new byte[1024 * 8];
			while (-1 != (len3 = is2.read(buf))) {
				raf.write(buf, 0, len3);
			}
			raf.close();
			SpUtils.put(this, "version", verCode);
			stopSelf();
		} catch (Exception e) {
			// A failed download leaves no partial file behind.
			if (updateAPK != null) {
				updateAPK.delete();
			}
			stopSelf();
		} finally {
			try {
				if (raf != null) {
					raf.close();
				}
				is2.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * 下载文件
	 * 
	 * @param path
	 *            下载路径
	 * @param verCode
	 *            服务器最新的更新版本号
	 */
	private void update(String path, final String verCode) {
		Request request = new Request.Builder().url(path).build();
		OkHttpClient client = new OkHttpClient();
		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Request request, IOException io) {
			}

			@Override
			public void onResponse(Response response) throws IOException {
				if (!response.isSuccessful()) {
					response.body().close();
					stopSelf();
					return;
				}
				long len = Long.parseLong(response.header(
						"Content-Length", "0"));
				InputStream is = response.body().byteStream();
				createFile(len, is, verCode);

			}
		});
	}

	private class MyBinder extends Binder implements UpdateServiceInter {

		@Override
		public void down(String path, String verCode) {
			mContext = UpdateService.this;
			update(path, verCode);
		}

	}

}
