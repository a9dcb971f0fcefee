/*
 * Holds shared constants: status codes, the API endpoint and base web address, JSON key names and
 * broadcast action strings. ShopCartFragment posts every request to URL and reads KEY_DATA twice,
 * once for the outer object and once for the array nested inside it.
 */
package com.example.jingying02.util;

/**
 * 常量存储类
 */
public class GlobalConsts {

	public static final int STATUS_SUCCESS = 0;
	public static final int STATUS_FAILURE = 1;
	public static final String STATUS_ERROR = "error";
	public static final String URL = "https://api.shop.example/index.php?p=api";
	public static final String HTML = "https://api.shop.example/";
	
	public static final String KEY_DATA = "data";
	public static final String KEY_USERINFO_DATA = "data1";

	public static final String ACTION_GET_VCODE = "com.example.jingying01.getcode";
	public static final String ACTION_LOGIN = "com.example.jingying01.login";
	public static final String ACTION_USERINFO = "com.example.jingying01.userinfo";
	public static final String ACTION_REGISTER ="com.example.jingying01.register";
	public static final String ACTION_DETAIL ="com.example.jingying01.detail";
	
}
