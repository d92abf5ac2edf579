package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Stand-in for Umeng share's UMImage (the image of a share; Umeng share is a remote service that
 * can't be had here): it keeps the image as given, a resource id, a bitmap (which may be null) or
 * a URL.
 */
public class UMImage {
	private final int resId;
	private final Bitmap bitmap;
	private final String url;

	public UMImage(Context context, int resId) {
		this(resId, null, null);
	}

	public UMImage(Context context, Bitmap bitmap) {
		this(0, bitmap, null);
	}

	public UMImage(Context context, String url) {
		this(0, null, url);
	}

	private UMImage(int resId, Bitmap bitmap, String url) {
		this.resId = resId;
		this.bitmap = bitmap;
		this.url = url;
	}

	/** Where a share target can read the image; null when there is none (a null bitmap). */
	public Uri toUri(Context context) {
		if (url != null) {
			return Uri.parse(url);
		}
		if (resId != 0) {
			return Uri.parse("android.resource://" + context.getPackageName() + "/" + resId);
		}
		if (bitmap != null) {
			String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "share", null);
			return path == null ? null : Uri.parse(path);
		}
		return null;
	}
}
