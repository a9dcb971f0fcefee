/*
 * Resets a forgotten password by phone verification. The first button starts GetVcodeService with
 * the phone number, and GetVcodeReceiver, registered from onCreate to onDestroy, shows a toast
 * based on the status code that the service broadcasts. The submit button posts phone,
 * verification code and new password to the resetPass API and reports the result's "error" field
 * as a toast.
 */
package com.example.jingying02.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.example.jingying02.R;
import com.example.jingying02.biz.GetVcodeService;
import com.example.jingying02.entity.UserEntity;
import com.example.jingying02.util.GlobalConsts;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordActivity extends Activity {
	private Button btnSubmit;
	private EditText Etphone, Etcode, Etpassword;
	/**
	 * Created and registered in onCreate and unregistered in onDestroy, so the two calls always
	 * pair up.
	 */
	GetVcodeReceiver getVcodeReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);

		setView();
		getVcodeReceiver = new GetVcodeReceiver();
		registerReceiver(getVcodeReceiver, new IntentFilter(
				GlobalConsts.ACTION_GET_VCODE));
	}

	private void setView() {
		Etphone = (EditText) findViewById(R.id.editText1);
		Etcode = (EditText) findViewById(R.id.editText2);
		Etpassword = (EditText) findViewById(R.id.editText3);
		btnSubmit = (Button) findViewById(R.id.button2);

	}

	public void doClick(View v) {
		switch (v.getId()) {
		case R.id.imageView1:
			onBackPressed();
			break;
		case R.id.button1:
			// Only the phone number is set on the entity sent to the service; an empty field is
			// passed on as it is.
			UserEntity userEntity = new UserEntity();
			String phone1 = Etphone.getText().toString();
			userEntity.setPhone(phone1);
			Intent intent = new Intent(ForgetPasswordActivity.this,
					GetVcodeService.class);
			intent.putExtra("data", userEntity);
			startService(intent);
			break;
		case R.id.button2:
			// 调用修改密码接口
			final String phone = Etphone.getText().toString();
			String code = Etcode.getText().toString();
			final String password = Etpassword.getText().toString();
			HttpUtils httpUtils = new HttpUtils(3000);
			String url = "https://api.example/index.php?p=api";

			RequestParams params = new RequestParams();

			// 重置密码传的参数
			params.addBodyParameter("name", "resetPass");
			params.addBodyParameter("action", "reset");
			params.addBodyParameter("phone", phone);
			params.addBodyParameter("vcode", code);
			params.addBodyParameter("password", password);
			// The single password field is sent as both password and confirmation, so the two
			// always match.
			params.addBodyParameter("cpassword", password);
			params.addBodyParameter("token", "1");

			httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String json = responseInfo.result;

							try {
								JSONObject jsonObject = new JSONObject(json);
								String errorstr = jsonObject.getString("error");
								// Only "0" and "1" produce a message; any other error value, and a
								// network failure, leave the screen silent.
								if ("0".equals(errorstr)) {
									int error = Integer.parseInt(errorstr);
									Toast.makeText(ForgetPasswordActivity.this,
											"修改密码成功，重新登录", Toast.LENGTH_LONG).show();
								} else if("1".equals(errorstr)){
									int error = Integer.parseInt(errorstr);
									Toast.makeText(ForgetPasswordActivity.this,
											"手机号码错误", Toast.LENGTH_LONG).show();
								}

							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(ForgetPasswordActivity.this, "修改密码失败", Toast.LENGTH_LONG).show();
							}

						}

						@Override
						public void onFailure(HttpException error, String msg) {

						}
					});
			break;
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(getVcodeReceiver);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.change_password, menu);
		return true;
	}

	class GetVcodeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context arg0, Intent intent) {
			// A broadcast without an "error" extra yields -1 and shows nothing, unless a status
			// constant is also -1.
			int statuscode = intent.getIntExtra("error", -1);
			if (statuscode == GlobalConsts.STATUS_SUCCESS) {

				Toast.makeText(ForgetPasswordActivity.this, "正在获取验证码", Toast.LENGTH_SHORT).show();
			} else if (statuscode == GlobalConsts.STATUS_FAILURE) {

				Toast.makeText(ForgetPasswordActivity.this, "亲，操作太频繁了喔...", Toast.LENGTH_SHORT)
						.show();
			}
		}

	}
}
