/*
 * Measures and empties the app's cache folders: the internal cache, the external cache when one is
 * available, and the image loader's disk cache folder. Both public methods walk the same set from
 * getCacheDirs, so the size shown matches what clearing removes.
 */
package com.nordetro.client.utils;

import android.content.Context;

import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.math.BigDecimal;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 缓存的大小和清除：应用的内部、外部缓存目录和图片加载器的磁盘缓存
 */
public class DataCleanManager {

	/**
	 * 所有缓存目录（去掉重复的）
	 */
	private static Set<File> getCacheDirs(Context context) {
		// The set drops a folder that appears twice, so its size is not counted twice.
		Set<File> dirs = new LinkedHashSet<File>();
		dirs.add(context.getCacheDir());
		if (context.getExternalCacheDir() != null) {
			dirs.add(context.getExternalCacheDir());
		}
		// 与NordeTroApplication里图片加载器的缓存目录相同
		dirs.add(StorageUtils.getOwnCacheDirectory(context, "CunKouDian/cache"));
		return dirs;
	}

	/**
	 * 缓存总大小，如"1.25MB"
	 */
	public static String getTotalCacheSize(Context context) {
		long size = 0;
		for (File dir : getCacheDirs(context)) {
			size += getFolderSize(dir);
		}
		return getFormatSize(size);
	}

	/**
	 * 清除全部缓存
	 */
	public static void clearAllCache(Context context) {
		for (File dir : getCacheDirs(context)) {
			deleteContents(dir);
		}
	}

	/**
	 * Recursive sum of file lengths; a missing folder, or one that cannot be listed, adds 0.
	 */
	private static long getFolderSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		File[] files = file.listFiles();
		if (files != null) {
			for (File child : files) {
				size += getFolderSize(child);
			}
		}
		return size;
	}

	/**
	 * 删除目录里的所有文件和子目录，目录本身保留
	 */
	private static void deleteContents(File dir) {
		// Subfolders are emptied first so their own delete can succeed. The top folder is kept,
		// and a file that fails to delete is skipped without notice.
		if (dir == null) {
			return;
		}
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File child : files) {
			if (child.isDirectory()) {
				deleteContents(child);
			}
			child.delete();
		}
	}

	/**
	 * 把字节数换成带单位的文字
	 */
	private static String getFormatSize(double size) {
		double kiloByte = size / 1024;
		if (kiloByte < 1) {
			return "0K";
		}
		double megaByte = kiloByte / 1024;
		if (megaByte < 1) {
			return new BigDecimal(kiloByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
		}
		double gigaByte = megaByte / 1024;
		if (gigaByte < 1) {
			return new BigDecimal(megaByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
		}
		return new BigDecimal(gigaByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
	}
}
