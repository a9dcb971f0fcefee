/*
 * Handles two login paths. For phone and password, it checks the fields, then starts LoginService
 * with a UserEntity and waits for the result broadcast on GlobalConsts.ACTION_LOGIN, which
 * MyLoginReceiver handles. For QQ or WeChat, it asks ShareSDK for the user's profile; onComplete
 * then posts the openid, token, nickname and avatar to the backend. On a "login successful" reply
 * it stores the returned user in SharedPreferences and opens MainFragmentActivity, and otherwise
 * it opens UpdatePassActivity with the openid. ShareSDK callbacks report progress as UIHandler
 * messages that handleMessage turns into toasts. The receiver and the SDK are set up in onCreate
 * and torn down in onDestroy.
 */
package com.example.jingying02.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.example.jingying02.MyApplication;
import com.example.jingying02.R;
import com.example.jingying02.biz.LoginService;
import com.example.jingying02.entity.UserEntity;
import com.example.jingying02.entity.UserInfoEntity;
import com.example.jingying02.util.GlobalConsts;
import com.example.jingying02.util.Tools;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mob.tools.utils.UIHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.HashMap;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements Handler.Callback,
		View.OnClickListener, PlatformActionListener {
	private Button btnSubmit;
	private EditText etPhone, etPassword;
	MyLoginReceiver myLoginReceiver;
	private ImageView Ivqq, Ivwechat, Ivweibo;
	/**
	 * userid, token and gender are filled from the platform's stored data in onComplete; userid is
	 * the openid sent to the backend and passed on to the next screen.
	 */
	private String userid;
	private String token;
	private String wxname;
	private String gender;
	private String icon;
	/**
	 * "1" for QQ and "3" for WeChat, set in onClick and sent as the source parameter in
	 * onComplete.
	 */
	private String source;
	/**
	 * Message codes posted through UIHandler and turned into toasts in handleMessage.
	 */
	private static final int MSG_USERID_FOUND = 1;
	private static final int MSG_LOGIN = 2;
	private static final int MSG_AUTH_CANCEL = 3;
	private static final int MSG_AUTH_ERROR = 4;
	private static final int MSG_AUTH_COMPLETE = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The SDK is initialised before the views are bound, so the platform objects created in
		// onClick have a started SDK.
		ShareSDK.initSDK(this);
		setContentView(R.layout.activity_login);
		setView();
		myLoginReceiver = new MyLoginReceiver();
		// Receives the LoginService result; it must stay registered until onDestroy unregisters
		// it, or the button would stay disabled.
		registerReceiver(myLoginReceiver, new IntentFilter(
				GlobalConsts.ACTION_LOGIN));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(myLoginReceiver);
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}

	private void setView() {
		btnSubmit = (Button) findViewById(R.id.button1);
		etPhone = (EditText) findViewById(R.id.editText1);
		etPassword = (EditText) findViewById(R.id.editText2);
		Ivqq = (ImageView) findViewById(R.id.imageView2);
		Ivwechat = (ImageView) findViewById(R.id.imageView3);
		Ivweibo = (ImageView) findViewById(R.id.imageView4);
		// Only the QQ and WeChat icons get this activity as their click listener; the other views
		// use doClick.
		Ivwechat.setOnClickListener(this);
		Ivqq.setOnClickListener(this);

	}

	public void doClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.imageView1:
			onBackPressed();
			break;
		case R.id.textView2:
			intent = new Intent(this, RegisterActivity.class);
			startActivity(intent);
			break;
		case R.id.button1:
			String phone = etPhone.getText().toString();
			String password = etPassword.getText().toString();

			// Gathers one message per empty field; an empty builder means both fields are filled,
			// and if both are empty the toast shows two lines.
			StringBuilder builder = new StringBuilder();
			if (TextUtils.isEmpty(phone))
				builder.append("电话号码/用户名不能为空\n");
			if (TextUtils.isEmpty(password))
				builder.append("密码不能为空");
			if (TextUtils.isEmpty(builder.toString())) {
				// The button stays disabled, and the progress dialog stays open, until
				// MyLoginReceiver gets a result broadcast.
				btnSubmit.setEnabled(false);
				Tools.showProgressDialog(this, "亲，正在努力的登录中...");
				// 登录
				intent = new Intent(this, LoginService.class);
				UserEntity userEntity = new UserEntity();
				userEntity.setPhone(phone);
				userEntity.setPassword(password);
				intent.putExtra("data", userEntity);
				startService(intent);
			} else {
				Toast.makeText(LoginActivity.this, builder.toString(),
						Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.button2:
			// 忘记密码
			intent = new Intent(this, ForgetPasswordActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public void onCancel(Platform platform, int action) {
		// Only a cancel while fetching user info is reported, as MSG_AUTH_CANCEL.
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_CANCEL, this);
		}

	}

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		// Runs only for the user-info action. It copies the token and ids from the platform's
		// local store, shares openid and token through MyApplication, then registers or logs in on
		// the backend.
		if (action == Platform.ACTION_USER_INFOR) {
			PlatformDb platDB = platform.getDb();
			this.token = platDB.getToken();
			this.gender = platDB.getUserGender();
			String icon = platDB.getUserIcon();
			this.userid = platDB.getUserId();
			String wxname = platDB.getUserName();

			((MyApplication) getApplication()).setOpenid(userid);
			((MyApplication) getApplication()).setToken(token);
			// xUtils client with a 3000 ms timeout; the reply arrives in the callback below.
			HttpUtils httpUtils = new HttpUtils(3000);
			RequestParams params = new RequestParams();
			params.addBodyParameter("name", "thirdLogin");
			params.addBodyParameter("action", "register");
			params.addBodyParameter("openid", this.userid);
			params.addBodyParameter("source", this.source);
			params.addBodyParameter("nickname", wxname);
			params.addBodyParameter("avatar", icon);
			params.addBodyParameter("token", this.token);
			httpUtils.send(HttpRequest.HttpMethod.POST,
					"https://backend.example/index.php?p=api", params,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String json = responseInfo.result;
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(json);
								// Both a non-success error code and a success with any other msg
								// send the user to UpdatePassActivity with the openid.
								int error = jsonObject.getInt("error");
								if (error == GlobalConsts.STATUS_SUCCESS) {
									String msg = jsonObject.getString("msg");
									if (msg.equals("login successful")) {
										// authorize() is called on all three outcomes before
										// leaving this screen.
										platform.authorize();// 获取授权
										//跳转到主活动
										Intent viewIntent = new Intent(
												LoginActivity.this,
												MainFragmentActivity.class);
										viewIntent.putExtra("openid",
												LoginActivity.this.userid);
										viewIntent
												.putExtra("token",
														LoginActivity.this.token);

										// 存储数据
										JSONObject objectuser = jsonObject
												.getJSONObject("data");
										int id = objectuser.getInt("id");
										String nickname = objectuser
												.getString("nickname");
										String phone = objectuser
												.getString("phone");
										objectuser.getString("password");
										String avatar = objectuser
												.getString("avatar");
										String appSecret = objectuser
												.getString("appSecret");

										// Each linked account's nickname is read only when
										// is_connect is 1 and stays null otherwise; a missing
										// wechat_connect or qq_connect object throws JSONException
										// and ends in the "登录失败" toast.
										JSONObject jsonwx = objectuser
												.getJSONObject("wechat_connect");
										int is_connect = jsonwx
												.getInt("is_connect");
										String wxname = null;
										if (is_connect == 1) {
											wxname = jsonwx
													.getString("nickname");
										}

										JSONObject jsonqq = objectuser
												.getJSONObject("qq_connect");
										is_connect = jsonqq
												.getInt("is_connect");
										String qqname = null;
										if (is_connect == 1) {
											qqname = jsonqq
													.getString("nickname");
										}
										UserInfoEntity userInfoEntity = new UserInfoEntity();
										userInfoEntity.setId(id);
										userInfoEntity
												.setNickname(nickname);
										userInfoEntity.setAvatar(avatar);
										userInfoEntity.setPhone(phone);
										userInfoEntity
												.setAppSecret(appSecret);
										userInfoEntity.setWcname(wxname);
										userInfoEntity.setQqname(qqname);
										// Stores the user under "userInfo": the whole entity as
										// Base64 under "product", plus appSecret and the id as a
										// string.
										SharedPreferences sp = getSharedPreferences(
												"userInfo",
												Context.MODE_PRIVATE);
										ByteArrayOutputStream baos = new ByteArrayOutputStream();
										try {
											ObjectOutputStream oos = new ObjectOutputStream(
													baos);
											// writeObject needs UserInfoEntity to be Serializable;
											// an IOException here skips the prefs write, but the
											// log, broadcast and navigation below still run.
											oos.writeObject(userInfoEntity);
											String productBase64 = new String(
													Base64.encodeBase64(baos
															.toByteArray()));
											SharedPreferences.Editor ed = sp.edit();
											ed.putString("product",
													productBase64);
											ed.putString("appSecret",
													appSecret);
											String idstr=String.valueOf(id);
											ed.putString("id", idstr);
											// commit() writes synchronously, so the values are on
											// disk before the main screen starts.
											ed.commit();
										} catch (IOException e) {
											e.printStackTrace();
										}
										Log.i("ok", "存储成功");
										
										// FINISH_ACTIVITY is sent before opening the main screen,
										// so any registered receivers can close themselves first.
										Intent intent4 = new Intent(
												"FINISH_ACTIVITY");
										LoginActivity.this
												.sendBroadcast(intent4);
										viewIntent.putExtra(GlobalConsts.KEY_USERINFO_DATA, userInfoEntity);
										startActivity(viewIntent);
										finish();
									} else {
										platform.authorize();// 获取授权
										// 跳转到绑定活动
										Intent intent2 = new Intent(
												LoginActivity.this,
												UpdatePassActivity.class);
										intent2.putExtra("openid",
												LoginActivity.this.userid);
										startActivity(intent2);
									}
								} else {
									platform.authorize();// 获取授权
									// 跳转到绑定活动
									Intent intent2 = new Intent(
											LoginActivity.this,
											UpdatePassActivity.class);
									intent2.putExtra("openid",
											LoginActivity.this.userid);
									startActivity(intent2);
								}
							} catch (JSONException e) {
								// Any malformed or incomplete reply lands here and only shows a
								// failure toast; the user stays on this screen.
								e.printStackTrace();
								Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
							}

						}

						@Override
						public void onFailure(HttpException error, String msg) {
							Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
						}
					});
			// Posted as soon as the request is sent, not when the backend replies, so the
			// "complete" toast can show before the outcome is known.
			UIHandler.sendEmptyMessage(MSG_AUTH_COMPLETE, this);
		}

	}

	/**
	 * Only posts MSG_LOGIN with the platform name, which handleMessage formats into
	 * R.string.logining.
	 */
	private void login(String plat, String userId,
			HashMap<String, Object> userInfo) {
		Message msg = new Message();
		msg.what = MSG_LOGIN;
		msg.obj = plat;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		// The error toast is only for the user-info action, but the stack trace is printed for
		// every action.
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_ERROR, this);
		}
		t.printStackTrace();
	}

	// 实现onClick方法
	@Override
	public void onClick(View v) {

		// 判断点击了哪个button
		switch (v.getId()) {

		// authorize starts the request first, and source is assigned after it returns; it is also
		// copied to MyApplication.
		case R.id.imageView2:// 实现授权QQ登陆
			authorize(new QQ(this));
			this.source = "1";
			((MyApplication) getApplication()).setSource(this.source);
			break;
		case R.id.imageView3:// 实现微信登陆
			authorize(new Wechat(this));
			this.source = "3";
			((MyApplication) getApplication()).setSource(this.source);
			break;
		default:

			break;
		}
	}

	/**
	 * If the platform already holds a valid session with a user id, it shows the found and
	 * logging-in toasts and fetches the profile again. Otherwise it fetches the profile with SSO
	 * turned off. Either way the listener is set before showUser, so the result comes back through
	 * onComplete, onError or onCancel.
	 */
	private void authorize(Platform plat) {
		if (plat.isValid()) {
			String userId = plat.getDb().getUserId();
			if (!TextUtils.isEmpty(userId)) {
				UIHandler.sendEmptyMessage(MSG_USERID_FOUND, this);
				login(plat.getName(), userId, null);
				plat.setPlatformActionListener(this);
				plat.showUser(null);
				return;

			}
		}
		plat.setPlatformActionListener(this);
		// true不使用SSO授权，false使用SSO授权
		plat.SSOSetting(false);
		// 获取用户资料
		plat.showUser(null);

	}

	/**
	 * Runs on the UI thread through UIHandler, so toasts are safe to show here even when the SDK
	 * callback ran elsewhere.
	 */
	@Override
	public boolean handleMessage(Message msg) {

		switch (msg.what) {
		case MSG_USERID_FOUND: {
			Toast.makeText(this, R.string.userid_found, Toast.LENGTH_SHORT)
					.show();
		}
			break;

		case MSG_LOGIN: {
			String text = getString(R.string.logining, msg.obj);
			Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
			System.out.println("---------------");
		}
			break;

		case MSG_AUTH_CANCEL: {
			Toast.makeText(this, R.string.auth_cancel, Toast.LENGTH_SHORT)
					.show();

			System.out.println("-------MSG_AUTH_CANCEL--------");
		}
			break;
		case MSG_AUTH_ERROR: {
			Toast.makeText(this, R.string.auth_error, Toast.LENGTH_SHORT)
					.show();

			System.out.println("-------MSG_AUTH_ERROR--------");
		}
			break;
		case MSG_AUTH_COMPLETE: {
			Toast.makeText(this, R.string.auth_complete, Toast.LENGTH_SHORT)
					.show();

			System.out.println("--------MSG_AUTH_COMPLETE-------");
		}
			break;
		}

		// Under the Handler.Callback contract, false marks the message as not fully handled here.
		return false;
	}

	/**
	 * Handles the LoginService result for the phone and password path and always undoes the
	 * waiting state that doClick set.
	 */
	public class MyLoginReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// An absent "error" extra gives -1; a code other than success or failure shows no
			// toast and leaves the user on this screen.
			int statuscode = intent.getIntExtra("error", -1);
			LoginActivity.this.btnSubmit.setEnabled(true);
			Tools.closeProgressDialog();
			if (statuscode == GlobalConsts.STATUS_SUCCESS) {
				// 登陆成功
				Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_LONG)
						.show();
				Intent intent4 = new Intent("FINISH_ACTIVITY");
				LoginActivity.this.sendBroadcast(intent4);
				Intent intent2 = new Intent(LoginActivity.this,
						MainFragmentActivity.class);
				// fragid 1 is passed to MainFragmentActivity for this path only; the third-party
				// path instead passes openid, token and the user entity.
				intent2.putExtra("fragid", 1);
				startActivity(intent2);
				finish();              //此处要结束登陆活动

			} else if (statuscode == GlobalConsts.STATUS_FAILURE) {
				Toast.makeText(LoginActivity.this, "账号或密码错误",
						Toast.LENGTH_LONG).show();
			}

		}

	}

}
