/*
 * Static helpers for converting between dp and pixels by display density, computing an MD5 hex
 * digest, building a shared image-loading option set, and posting a notification that clears
 * cookies and leads back to the login screen.
 */
package com.nordetro.client.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.nordetro.client.R;
import com.nordetro.client.activity.LoginActivity;
import com.nordetro.client.app.NordeTroApplication;
import com.nordetro.client.netWork.OkHttpClientManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.security.MessageDigest;

public class Utils {
	/**
	 * dp转px方法
	 * 
	 * @param dpValue
	 * @return
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel, e.g. 10.3dp at density 2.0
		// gives 20.6 + 0.5 = 21.1, so 21.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * px转dp方法
	 * 
	 * @param pxValue
	 * @return
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Same rounding in reverse, e.g. 21px at density 2.0 gives 10.5 + 0.5 = 11.0, so 11.
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * md5加密工具方法(可以直接调用，不需要new一个对象)
	 * 
	 * @return
	 */
	public static String getMD5Str(String str) {
		MessageDigest messageDigest = null;
		try {
			StringBuilder sb = new StringBuilder();
			messageDigest = MessageDigest.getInstance("MD5");
			// getBytes uses the platform's default charset.
			byte[] digest = messageDigest.digest(str.getBytes());
			for (byte b : digest) {
				// %02x writes each byte as two lowercase hex digits, so the 16-byte digest gives
				// 32 characters.
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
		}
		// Any failure, including a null str, is swallowed and yields null.
		return null;
	}

	/**
	 * ImageUniversalLoader 添加参数的方法
	 */
	public static DisplayImageOptions getDisplayImageOptions() {
		// The empty-uri, failure and loading states all show the same placeholder. RGB_565 uses
		// two bytes per pixel, and images are cached both in memory and on disc.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.mipmap.home_more_goods_loading_bg)
				.showImageOnFail(R.mipmap.home_more_goods_loading_bg)
				.showImageOnLoading(
						R.mipmap.home_more_goods_loading_bg)
				.resetViewBeforeLoading(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheInMemory(true)
				.cacheOnDisc(true)
				.displayer(new SimpleBitmapDisplayer()).build();

		return options;
	}

	public static void sendLoginNotify(){
        OkHttpClientManager.clearCookie();
        NotificationManager manager = (NotificationManager) NordeTroApplication
                .getInstance()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        PendingIntent contentItent = PendingIntent.getActivity(
                NordeTroApplication.getInstance(), 0,
                new Intent(NordeTroApplication.getInstance(), LoginActivity.class),
                PendingIntent.FLAG_IMMUTABLE);
        Notification nofitication = new Notification.Builder(NordeTroApplication.getInstance())
                .setContentTitle("账户异常").setContentText("您的账号在其他地方登录，请重新登录")
                .setContentIntent(contentItent).build();
        nofitication.icon = R.mipmap.ic_launcher;
        nofitication.tickerText = "您的账号存在异常，请重新登录";
        nofitication.when = System.currentTimeMillis();
        nofitication.number = 1;
        nofitication.flags |= Notification.FLAG_AUTO_CANCEL;
        nofitication.defaults = Notification.DEFAULT_SOUND;
        // Id 0 makes a repeated call replace the earlier notification rather than add another.
        // Tapping it opens LoginActivity, and FLAG_AUTO_CANCEL then removes it.
        manager.notify(0, nofitication);
    }
}
