package com.example.jingying02.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.example.jingying02.R;
import com.example.jingying02.util.GlobalConsts;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

//修改昵称
public class ChangeNameActivity extends Activity {
	private EditText nameEt;
	private String sign;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_name);
		sign = getIntent().getStringExtra("sign");
		setView();
	}

	private void setView() {
		nameEt = (EditText) findViewById(R.id.editText1);
		nameEt.setText(getIntent().getStringExtra("nickname"));
	}

	private void saveName() {
		final String value = nameEt.getText().toString();
		if (TextUtils.isEmpty(value)) {
			Toast.makeText(this, "昵称不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		HttpUtils httpUtils = new HttpUtils(3000);
		RequestParams params = new RequestParams();
		params.addBodyParameter("name", "userinfo");
		params.addBodyParameter("action", "updateMembers");
		params.addBodyParameter("sign", sign);
		params.addBodyParameter("field", "nickname");
		params.addBodyParameter("value", value);
		params.addBodyParameter("token", "1");
		httpUtils.send(HttpRequest.HttpMethod.POST, GlobalConsts.URL, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					if ("0".equals(jsonObject.getString("error"))) {
						Toast.makeText(ChangeNameActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
						setResult(RESULT_OK, new Intent().putExtra("nickname", value));
						finish();
					} else {
						Toast.makeText(ChangeNameActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}

	public void doClick(View v) {
		switch (v.getId()) {
		case R.id.imageView1:
			onBackPressed();
			break;
		case R.id.button1:
			saveName();
			break;
		default:
			break;
		}
	}
}
