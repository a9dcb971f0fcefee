/*
 * Registers a user by POSTing the phone, verification code and password of the UserEntity in the
 * "data" extra to the API. It reports the result by broadcasting ACTION_REGISTER with an int
 * "error" extra. A response "error" of "0" or "1" is passed on as 0 or 1. Any other value, a
 * missing field, unparseable JSON or a network failure is passed on as STATUS_FAILURE.
 */
package com.example.jingying02.biz;

import android.app.IntentService;
import android.content.Intent;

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

public class MyRegisterService extends IntentService {

	public MyRegisterService() {
		super("MyRegisterService");
	}

	/**
	 * Set to 0 after the request is handed off and to 1 in onFailure; nothing in this class reads
	 * it.
	 */
	int statusecode = -1;

	@Override
	protected void onHandleIntent(Intent intent) {

		Serializable serializable = intent.getSerializableExtra("data");
		// A missing extra leaves this null, and the getPhone call below then throws.
		UserEntity userEntity = (UserEntity) serializable;

		HttpUtils httpUtils = new HttpUtils(5 * 1000);

		String url = "https://api.example/index.php?p=api";

		RequestParams params = new RequestParams();
		params.addBodyParameter("name", "register");
		params.addBodyParameter("token", "token");
		params.addBodyParameter("phone", userEntity.getPhone());
		params.addBodyParameter("vcode", userEntity.getVcode());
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

						// Kept unless the server answers with exactly "0" or "1".
						int error = GlobalConsts.STATUS_FAILURE;
						String result = response.result;
						try {
							JSONObject jsonObject = new JSONObject(result);
							String errorstr = jsonObject.getString("error");
							if ("0".equals(errorstr)) {
								error = Integer.parseInt(errorstr);
							} else if ("1".equals(errorstr)) {
								error = Integer.parseInt(errorstr);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// finally still runs after this return, so a malformed response
							// broadcasts STATUS_FAILURE.
							return;
						} finally {

							Intent intent = new Intent(
									GlobalConsts.ACTION_REGISTER);
							intent.putExtra("error", error);
							sendBroadcast(intent);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						statusecode = 1;

						Intent intent = new Intent(
								GlobalConsts.ACTION_REGISTER);
						intent.putExtra("error", GlobalConsts.STATUS_FAILURE);
						sendBroadcast(intent);
					}
				});
		// The request runs asynchronously, so this assignment happens before either callback.
		statusecode = 0;
	}

}
