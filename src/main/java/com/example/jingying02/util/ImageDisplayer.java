package com.example.jingying02.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 从文件读取图片并缩小
 */
public class ImageDisplayer {

	private static ImageDisplayer instance;
	private static final int THUMB_SIZE = 480;// 缩略图最长边
	private static final int MAX_SIZE = 1280;// 原图最长边

	private ImageDisplayer() {
	}

	public static ImageDisplayer getInstance(Context context) {
		if (instance == null) {
			instance = new ImageDisplayer();
		}
		return instance;
	}

	/**
	 * 读取path的图片，isThumb为true时缩得更小；读不出来时抛IOException
	 */
	public Bitmap compressImg(String path, boolean isThumb) throws IOException {
		int max = isThumb ? THUMB_SIZE : MAX_SIZE;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		decode(path, options);
		int longSide = Math.max(options.outWidth, options.outHeight);
		int sample = 1;
		while (longSide / (sample * 2) >= max) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = decode(path, options);
		if (bitmap == null) {
			throw new IOException("无法读取图片: " + path);
		}
		longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (longSide > max) {
			float scale = (float) max / longSide;
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
					Math.max(1, Math.round(bitmap.getWidth() * scale)),
					Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
			if (scaled != bitmap) {
				bitmap.recycle();
			}
			bitmap = scaled;
		}
		return bitmap;
	}

	// 文件不存在时FileInputStream抛FileNotFoundException
	private Bitmap decode(String path, BitmapFactory.Options options) throws IOException {
		InputStream in = new FileInputStream(path);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}
}
