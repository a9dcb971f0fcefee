package com.example.jingying02.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * 按最大宽高读取Uri指向的图片
 */
public class ImageCompress {

	public static class CompressOptions {
		public Uri uri;
		public int maxWidth;// 0表示不限
		public int maxHeight;// 0表示不限
	}

	/**
	 * 通过ContentResolver读取图片并缩小到maxWidth/maxHeight以内，读不出来时返回null
	 */
	public Bitmap compressFromUri(Context context, CompressOptions options) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		decode(context, options.uri, opts);// 先只读尺寸
		float ratio = ratio(opts.outWidth, opts.outHeight, options.maxWidth, options.maxHeight);
		int sample = 1;
		while (ratio >= sample * 2) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		Bitmap bitmap = decode(context, options.uri, opts);
		if (bitmap == null) {
			return null;
		}
		ratio = ratio(bitmap.getWidth(), bitmap.getHeight(), options.maxWidth, options.maxHeight);
		if (ratio > 1) {
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
					Math.max(1, (int) (bitmap.getWidth() / ratio)),
					Math.max(1, (int) (bitmap.getHeight() / ratio)), true);
			if (scaled != bitmap) {
				bitmap.recycle();
			}
			bitmap = scaled;
		}
		return bitmap;
	}

	// 需要缩小的倍数，不超过限制时为1
	private float ratio(int width, int height, int maxWidth, int maxHeight) {
		float ratio = 1;
		if (maxWidth > 0 && width > maxWidth) {
			ratio = (float) width / maxWidth;
		}
		if (maxHeight > 0 && height > maxHeight) {
			ratio = Math.max(ratio, (float) height / maxHeight);
		}
		return ratio;
	}

	private Bitmap decode(Context context, Uri uri, BitmapFactory.Options opts) {
		InputStream in = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			return BitmapFactory.decodeStream(in, null, opts);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
