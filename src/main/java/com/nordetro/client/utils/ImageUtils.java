/*
 * Renders text as a black-on-white QR code bitmap using zxing.
 */
package com.nordetro.client.utils;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * 图片工具类
 */
public class ImageUtils {
	/**
	 * Requested width and height in pixels.
	 */
	private static final int QR_SIZE = 400;

	/**
	 * 生成二维码图片
	 * @param content 二维码的内容
	 * @return 二维码图片，内容为空或生成失败时返回null
	 */
	public static Bitmap createQRImage(String content) {
		if (content == null || "".equals(content)) {
			return null;
		}
		try {
			Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
			// UTF-8 lets non-ASCII text be encoded; MARGIN 1 keeps a one-module quiet zone around
			// the code.
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			hints.put(EncodeHintType.MARGIN, 1);
			BitMatrix bitMatrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE, hints);
			// The bitmap size is taken from the matrix rather than from QR_SIZE.
			int width = bitMatrix.getWidth();
			int height = bitMatrix.getHeight();
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					// Row-major fill: a set module becomes opaque black, any other opaque white.
					// Example at width 400: pixel (3,2) goes to index 2*400+3 = 803.
					pixels[y * width + x] = bitMatrix.get(x, y) ? 0xff000000 : 0xffffffff;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			return bitmap;
		} catch (WriterException e) {
			e.printStackTrace();
			return null;
		}
	}
}
