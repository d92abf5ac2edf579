/*
 * Stores and reads named text files in a json folder under the app cache directory, encoding as
 * UTF-8 both ways. saveCacheFile overwrites the whole file. readCacheFile returns null on any IO
 * error, including a missing file.
 */
package com.nordetro.client.utils;

import com.nordetro.client.app.NordeTroApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 接口返回数据的文件缓存（如首页数据），断网时读出来显示。文件放在应用的缓存目录，清除缓存时一并删除。
 */
public class CacheUtil {
	private static final String CACHE_DIR = "json";

	/**
	 * The name is used as the file name unchanged.
	 */
	private static File getCacheFile(String name) {
		File dir = new File(NordeTroApplication.getInstance().getCacheDir(), CACHE_DIR);
		return new File(dir, name);
	}

	/**
	 * 是否有这个名字的缓存
	 */
	public static boolean isCacheExist(String name) {
		// False both when the file is missing and when the name is a directory.
		return getCacheFile(name).isFile();
	}

	/**
	 * 读出缓存的内容，读不到时返回null
	 */
	public static String readCacheFile(String name) {
		InputStream in = null;
		try {
			in = new FileInputStream(getCacheFile(name));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// The whole file is collected as bytes before decoding, so a multi-byte character
			// split across 4096-byte reads still decodes correctly.
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			close(in);
		}
	}

	/**
	 * 保存内容，覆盖原有的缓存
	 */
	public static void saveCacheFile(String name, String text) {
		File file = getCacheFile(name);
		// Recreates the json folder when it is missing, for example after the cache has been
		// cleared.
		file.getParentFile().mkdirs();
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(text.getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(out);
		}
	}

	/**
	 * An error while closing is only printed.
	 */
	private static void close(java.io.Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
