/*
 * Binds a phone number and password to a third-party login. The "openid" from the starting intent
 * is posted with both fields to the thirdLogin updatePass API. On success it broadcasts
 * "FINISH_ACTIVITY", opens MainFragmentActivity and finishes itself.
 */
package com.example.jingying02.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.example.jingying02.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePassActivity extends Activity {
	private EditText etPhone, etPassword;
	String openid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_pass);
		setView();
		// This is null if the starting intent had no "openid" extra. It is only read when the bind
		// button is pressed, which happens after this runs.
		openid = getIntent().getStringExtra("openid");

	}

	private void setView() {

		etPhone = (EditText) findViewById(R.id.editText1);
		etPassword = (EditText) findViewById(R.id.editText2);
	}

	public void doClick(View v) {
		switch (v.getId()) {
		case R.id.imageView1:
			onBackPressed();
			break;
		case R.id.button2:

			// The fields are posted exactly as typed, with no empty check, using a client created
			// per click with a 3000 ms timeout.
			HttpUtils httpUtils = new HttpUtils(3000);
			String url = "https://shop.example/index.php?p=api";
			RequestParams params = new RequestParams();
			params.addBodyParameter("name", "thirdLogin");
			params.addBodyParameter("action", "updatePass");
			params.addBodyParameter("phone", etPhone.getText().toString());
			params.addBodyParameter("password", etPassword.getText().toString());
			params.addBodyParameter("openid", openid);
			httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							Toast.makeText(UpdatePassActivity.this, "绑定失败", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							final String json = responseInfo.result;

							try {
								final JSONObject jsonObject = new JSONObject(
										json);

								final String errorstr = jsonObject
										.getString("error");
								// Any code other than "0" leaves the user on this screen with no
								// message; a reply that is not JSON is only printed.
								if ("0".equals(errorstr)) {
									Toast.makeText(UpdatePassActivity.this, "绑定成功", Toast.LENGTH_SHORT)
											.show();
									// The broadcast goes out before the main screen starts, so any
									// receiver registered for "FINISH_ACTIVITY" can react. This
									// activity then finishes so that back does not return here.
									Intent intent4 = new Intent(
											"FINISH_ACTIVITY");
									sendBroadcast(intent4);
									Intent intent = new Intent(
											UpdatePassActivity.this,
											MainFragmentActivity.class);
									startActivity(intent);
									UpdatePassActivity.this.finish();
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});

			break;

		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.update_pass, menu);
		return true;
	}

}
