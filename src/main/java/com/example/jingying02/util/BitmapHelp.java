package com.example.jingying02.util;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;

/**
 * 全局共用一个BitmapUtils
 */
public class BitmapHelp {

	private static BitmapUtils bitmapUtils;

	private BitmapHelp() {
	}

	public static BitmapUtils getBitmapUtils(Context appContext) {
		if (bitmapUtils == null) {
			bitmapUtils = new BitmapUtils(appContext);
		}
		return bitmapUtils;
	}
}
