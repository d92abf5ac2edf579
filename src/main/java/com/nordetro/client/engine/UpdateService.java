/*
 * Bound service that downloads an APK over HTTP and writes it to the Download folder on external
 * storage. A client binds, uses the binder as UpdateServiceInter and calls down with a URL and a
 * version code. update then enqueues an OkHttp call, and its response callback hands the body
 * stream and Content-Length to createFile on the callback's thread. createFile writes the file and
 * records the version in shared preferences. The service stops itself after a written file, a
 * failed write or a non-success response.
 */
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
	/**
	 * Returned to every binding client; its down method starts a download on this service
	 * instance.
	 */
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
	 * @param fileLength 长度
	 * @param inputStream 输入流
	 */
	public void createFile(long fileLength, InputStream inputStream, String verCode) {
		// Files go to <external storage>/Download/<verCode>.apk. The folder is created first if
		// missing, because RandomAccessFile cannot create parent directories.
		File parentFile = new File(Environment.getExternalStorageDirectory()
				+ File.separator + "Download");
		if (!parentFile.exists()) {
			parentFile.mkdirs();
		}
		RandomAccessFile raf = null;
		try {
			// The version entry is blanked before writing and set to verCode only after the last
			// chunk, so it holds verCode only once that file is complete.
			SpUtils.put(this, "version", "");
			updateAPK = new File(parentFile, verCode + ".apk");
			// In "rwd" mode each write of file content reaches the storage device before write
			// returns.
			raf = new RandomAccessFile(updateAPK, "rwd");
			// Space is reserved from Content-Length. When the header is absent the length is 0,
			// and the file simply grows as chunks are written.
			raf.setLength(fileLength);
			raf.seek(0);
			int len = 0;
			byte[] buf = new byte[1024 * 8];
			// Copies 8 KB at a time until read returns -1 at end of stream.
			while (-1 != (len = inputStream.read(buf))) {
				raf.write(buf, 0, len);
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
				inputStream.close();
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
				// A status outside 200–299 closes the body to release the connection and stops the
				// service without creating a file.
				if (!response.isSuccessful()) {
					response.body().close();
					stopSelf();
					return;
				}
				// A missing header is read as "0", which createFile turns into a zero starting
				// length.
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
