/*
 * Sends user feedback: the text and an optional phone number are posted to the advices API with
 * the stored "appSecret" as the sign, and a toast reports the outcome. The secret is read from the
 * "userInfo" preferences in onCreate, before any click can send.
 */
package com.example.jingying02.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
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

public class SuggestActivity extends Activity {
	private EditText contentEt, phoneEt;
	private String appSecret;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_suggest);
		SharedPreferences sharedPreferences = getSharedPreferences("userInfo",
				Context.MODE_PRIVATE);
		// This is null when nothing has been saved under that key.
		appSecret = sharedPreferences.getString("appSecret", null);
		setView();
	}

	private void setView() {

		contentEt = (EditText) findViewById(R.id.editText1);
		phoneEt = (EditText) findViewById(R.id.editText2);
	}

	public void doClick(View v) {
		switch (v.getId()) {
		case R.id.imageView1:
			onBackPressed();
			break;
		case R.id.button1:

			String content = contentEt.getText().toString();
			// Collects validation messages. An empty builder means the input passed; otherwise its
			// text becomes the toast. Only the content is checked, and the phone may be blank.
			StringBuilder builder = new StringBuilder();
			if (TextUtils.isEmpty(content)) {
				builder.append("输入内容不能为空");
			}
			if (TextUtils.isEmpty(builder.toString())) {

				// The client is created per click with a 3000 ms timeout, so each press of the
				// button sends a new request.
				HttpUtils httpUtils = new HttpUtils(3000);
				String url = "https://shop.example/index.php?p=api";
				RequestParams params = new RequestParams();
				params.addBodyParameter("name", "advices");
				params.addBodyParameter("token", "123");
				params.addBodyParameter("action", "add");
				params.addBodyParameter("phone", phoneEt.getText().toString());
				params.addBodyParameter("desc", content);
				params.addBodyParameter("sign", appSecret);
				httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
						new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException arg0,
									String arg1) {
								Toast.makeText(SuggestActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								final String json = responseInfo.result;

								try {
									final JSONObject jsonObject = new JSONObject(
											json);
									final String errorstr = jsonObject
											.getString("error");
									// Only error "0" gets a success toast; any other code passes
									// silently, and a reply that is not JSON is only printed.
									if (errorstr.equals("0")) {
										Toast.makeText(SuggestActivity.this,
												"提交成功", Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}
						});
				// The breaks sit inside both branches because the if/else ends the button1 case.
				break;
			} else {

				Toast.makeText(this, builder.toString(), Toast.LENGTH_SHORT).show();
				break;
			}
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.suggest, menu);
		return true;
	}

}
