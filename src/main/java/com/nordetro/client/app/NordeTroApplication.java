/*
 * Runs once per process to set up shared services. It publishes itself through a static field,
 * configures the Universal Image Loader singleton with a size-capped disk cache and an LRU memory
 * cache, then enables Umeng push and sets the analytics channel from manifest metadata. The
 * logged-in user id lives in the private preferences file "user_pre" under the key "user_id";
 * setUserId writes it and getUserId reads it back. getInstance returns null until onCreate has
 * assigned the field.
 */
package com.nordetro.client.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.nordetro.client.utils.ChannelUtils;
import com.nordetro.client.utils.LogUtils;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

import java.io.File;
import java.io.IOException;

public class NordeTroApplication extends Application {
	/**
	 * @字段描述：NordeTroApplication的唯一实例
	 */
	public static NordeTroApplication mInstance = null;

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before any other setup, so code reached from the rest of onCreate can already
		// call getInstance.
		mInstance = this;
		initImageLoader();

		// umengpush
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.enable();
		// A null or empty UMENG_CHANNEL value makes TextUtils.isEmpty true, so the fixed fallback
		// label is used. Otherwise the metadata is read a second time and that value is used.
		String channelName = TextUtils.isEmpty(ChannelUtils.getAppMetaData(this, "UMENG_CHANNEL")) ? "未知渠道"
		: ChannelUtils.getAppMetaData(this, "UMENG_CHANNEL");

		AnalyticsConfig.setChannel(channelName);
		AnalyticsConfig.enableEncrypt(true);
		PushAgent.getInstance(this).onAppStart();
		String device_token = UmengRegistrar.getRegistrationId(this);
		LogUtils.info("device_token============" + device_token);

	}

	/**
	 * 
	 * @方法描述：获取CuncTaoApplication的唯一实例
	 */
	public static NordeTroApplication getInstance() {
		return mInstance;
	}

	/**
	 * 
	 * @方法描述：是否登录，如登录返回用户ID，否则返回0
	 */
	public int getUserId() {
		SharedPreferences share = getSharedPreferences("user_pre",
				Context.MODE_PRIVATE);
		// Falls back to 0 when the key has never been written, for example right after install.
		int userId = share.getInt("user_id", 0);
		return userId;
	}

	public void setUserId(int userId) {
		SharedPreferences share = getSharedPreferences("user_pre",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = share.edit();
		editor.putInt("user_id", userId);
		// commit writes synchronously on the calling thread before returning, unlike apply.
		editor.commit();
	}

	/**
	 * 
	 * @方法描述：初始化imageloader
	 */
	private void initImageLoader() {
		File cacheDir = StorageUtils.getOwnCacheDirectory(this,
				"CunKouDian/cache");// 获取到缓存的目录地址
		DiskCache diskCache;
		try {
			// 50 * 1024 * 1024 is 52,428,800 bytes. If creating the LRU cache throws IOException,
			// an UnlimitedDiskCache with no size limit uses the same directory instead.
			diskCache = new LruDiskCache(cacheDir, new HashCodeFileNameGenerator(), 50 * 1024 * 1024);
		} catch (IOException e) {
			diskCache = new UnlimitedDiskCache(cacheDir);
		}
		// 创建配置ImageLoader(所有的选项都是可选的,只使用那些你真的想定制)，这个可以设定在APPLACATION里面，设置为全局的配置参数
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.threadPoolSize(3)
				// 线程池内加载的数量
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new HashCodeFileNameGenerator()) // 将保存的时候的URI名称用hashCode
																				// 命名
				.diskCacheSize(50 * 1024 * 1024) // 50 Mb sd卡(本地)缓存的最大值
				.tasksProcessingOrder(QueueProcessingType.FIFO)
				.memoryCacheSizePercentage(13)
				.memoryCache(
						new LruMemoryCache(5 * 1024 * 1024))
				.diskCache(diskCache)
				// 自定义缓存路径
				.imageDownloader(new BaseImageDownloader(this))
				.imageDecoder(new BaseImageDecoder(false))
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())

				.build();
		// Must run before any image is loaded through ImageLoader.getInstance(); placing it in
		// onCreate puts it ahead of every activity.
		ImageLoader.getInstance().init(config);// 全局初始化此配置
	}

}
