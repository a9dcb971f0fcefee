/*
 * Logs in with the phone and password of the UserEntity in the "data" extra by POSTing to the API.
 * It reports the outcome by broadcasting ACTION_LOGIN with an int "error" extra. Only a response
 * "error" of "0" saves the phone and password in the private "userInfo" preferences before the
 * broadcast. "1" is passed on as 1, and a malformed response or network failure becomes
 * STATUS_FAILURE. Any other value is passed on as -1.
 */
package com.example.jingying02.biz;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;

import com.example.jingying02.entity.UserEntity;
import com.example.jingying02.util.GlobalConsts;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginService extends IntentService {
	/**
	 * Reopened on every intent and used later from the success callback to store the credentials.
	 */
	private SharedPreferences sp;

	public LoginService() {
		super("LoginService");
	}

	@Override
	public void onHandleIntent(Intent intent) {


		sp = getSharedPreferences("userInfo",
				MODE_PRIVATE);

		Serializable serializable = intent.getSerializableExtra("data");
		// Final so the success callback can read the phone and password.
		final UserEntity userEntity = (UserEntity) serializable;

		HttpUtils httpUtils = new HttpUtils(5 * 1000);

		String url = "https://api.example/index.php?p=api";

		final RequestParams params = new RequestParams();
		params.addBodyParameter("name", "login");
		params.addBodyParameter("token", "token");
		params.addBodyParameter("action", "login");
		params.addBodyParameter("username", userEntity.getPhone());
		params.addBodyParameter("password", userEntity.getPassword());

		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onLoading(long total, long current,
										  boolean isUploading) {
						super.onLoading(total, current, isUploading);
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {

						// Stays -1 for any "error" value other than "0" or "1"; for example, "2"
						// broadcasts -1.
						int error = -1;
						String result = response.result;
						try {
							JSONObject jsonObject = new JSONObject(result);

							String errorstr = jsonObject.getString("error");

							if ("0".equals(errorstr)) {

								error = Integer.parseInt(errorstr);
								SharedPreferences.Editor edit = sp.edit();
								edit.putString("phone", userEntity.getPhone());
								//当前用户已经成功登陆 记录密码
								edit.putString("password", userEntity.getPassword());
								// commit writes the preferences synchronously, so they are saved
								// before the finally block broadcasts.
								edit.commit();
							} else if ("1".equals(errorstr)) {
								error = Integer.parseInt(errorstr);

							}
						} catch (JSONException e) {
							e.printStackTrace();
							error = GlobalConsts.STATUS_FAILURE;
							// The finally block still runs after this return, so the broadcast
							// carries STATUS_FAILURE.
							return;
						} finally {

							Intent intent = new Intent(GlobalConsts.ACTION_LOGIN);
							intent.putExtra("error", error);
							sendBroadcast(intent);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A network failure always reports STATUS_FAILURE, and nothing is stored.
						Intent intent = new Intent(GlobalConsts.ACTION_LOGIN);
						intent.putExtra("error", GlobalConsts.STATUS_FAILURE);
						sendBroadcast(intent);
					}
				});

	}

}
