// Stand-in for xUtils 2's BitmapUtils: display() shows the loading image, downloads the picture on a
// background thread, decodes it and sets it on the ImageView on the main thread (the failure image if
// that fails). URLs go through the same shop.server rewrite as HttpUtils.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Map;
import java.util.WeakHashMap;

public class BitmapUtils {

	/** The latest display() call of each view (main thread only): a recycled row keeps its newest picture. */
	private static final Map<View, Object> LATEST = new WeakHashMap<View, Object>();

	private int loadingImage;
	private int loadFailedImage;

	/**
	 * Context is ignored, and no memory or disk cache is kept, unlike xUtils, which caches decoded
	 * bitmaps.
	 */
	public BitmapUtils(Context context) {
	}

	public void configDefaultLoadingImage(int resId) {
		loadingImage = resId;
	}

	public void configDefaultLoadFailedImage(int resId) {
		loadFailedImage = resId;
	}

	public <T extends View> void display(final T container, final String uri) {
		final Object call = new Object();
		LATEST.put(container, call);
		// Views other than ImageView fail this cast, whereas xUtils sets the picture as their
		// background.
		final ImageView imageView = (ImageView) container;
		if (loadingImage != 0) {
			imageView.setImageResource(loadingImage);
		}
		final Handler main = new Handler(Looper.getMainLooper());
		HttpUtils.EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					HttpURLConnection conn = HttpUtils.open(HttpUtils.serverUrl(uri), 15000);
					if (conn.getResponseCode() / 100 == 2) {
						byte[] bytes = HttpUtils.readAll(conn.getInputStream());
						bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
					}
					conn.disconnect();
				} catch (IOException e) {
					// shown as the failure image below
				}
				final Bitmap result = bitmap;
				main.post(new Runnable() {
					@Override
					public void run() {
						if (LATEST.get(container) != call) {
							return;
						}
						if (result != null) {
							imageView.setImageBitmap(result);
						} else if (loadFailedImage != 0) {
							imageView.setImageResource(loadFailedImage);
						}
					}
				});
			}
		});
	}
}
