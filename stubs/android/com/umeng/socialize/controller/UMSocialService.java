package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * Stand-in for Umeng share's UMSocialService (Umeng share is a remote service that can't be had
 * here): it keeps what is to be shared, the text and the image, and the platforms taken off the
 * panel. openShare hands the text (and the image, where there is one) to the system's share
 * chooser instead of Umeng's panel.
 */
public class UMSocialService {
	private final Config config = new Config();
	private String shareContent;
	private UMImage shareMedia;

	UMSocialService() {
	}

	public Config getConfig() {
		return config;
	}

	public void setShareContent(String content) {
		this.shareContent = content;
	}

	public void setShareMedia(UMImage image) {
		this.shareMedia = image;
	}

	public void openShare(Activity activity, boolean forceLogin) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, shareContent);
		Uri image = shareMedia == null ? null : shareMedia.toUri(activity);
		if (image != null) {
			send.setType("image/*");
			send.putExtra(Intent.EXTRA_STREAM, image);
		}
		activity.startActivity(Intent.createChooser(send, "分享到"));
	}

	/** The share panel's settings: the platforms left off it. */
	public static class Config {
		private final Set<SHARE_MEDIA> removed = EnumSet.noneOf(SHARE_MEDIA.class);

		public void removePlatform(SHARE_MEDIA... platforms) {
			Collections.addAll(removed, platforms);
		}
	}
}
