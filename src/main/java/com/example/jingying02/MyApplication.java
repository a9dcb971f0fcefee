/*
 * Keeps the openid, token and source strings in fields of the application object, shared by every
 * component in the process, and looks up appSecret from the private "userInfo" preferences file
 * each time it is asked for.
 */
package com.example.jingying02;

import android.app.Application;
import android.content.Context;

/**
 * 保存第三方登录的openid、token和来源(source)
 */
public class MyApplication extends Application {

	/**
	 * These three exist only in memory, so they start as null on every process start until a
	 * setter runs.
	 */
	private String openid;
	private String token;
	private String source;

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	/**
	 * 登录时appSecret存在SharedPreferences "userInfo"里，从那里读取
	 */
	public String getAppSecret() {
		// getString returns null when no "appSecret" entry has been written, and the value is read
		// on every call rather than cached in a field.
		return getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("appSecret", null);
	}
}
