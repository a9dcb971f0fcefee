/*
 * An activity that adds a new delivery address or edits an existing one, depending on whether an
 * AddressEntity arrived under the "data" extra. When editing, the form is prefilled from that
 * entity, and saving posts "upaddress" with the entity id; otherwise it posts "addaddress". The
 * region is picked in EditAddressActivity and comes back as a broadcast with action "data", which
 * MyAddressReceiver writes into cityTv. The receiver is registered in onCreate and unregistered in
 * onDestroy, and both a successful save and the back key lead to ManagerAddressActivity.
 */
package com.example.jingying02.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.jingying02.R;
import com.example.jingying02.entity.AddressEntity;
import com.example.jingying02.util.GlobalConsts;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class EditPersonAddressActivity extends Activity { 
	private EditText personEt;
	private EditText phoneEt;
	private EditText detailEt;
	private TextView cityTv;
	/**
	 * The three region parts are written only by MyAddressReceiver and stay null until a broadcast
	 * arrives.
	 */
	public String mCurrentProviceName;
	public String mCurrentDistrictName;
	public String mCurrentCityName;
	/**
	 * A null value means add mode and a non-null value means edit mode; doClick checks this to
	 * choose the server action.
	 */
	AddressEntity addressEntity;
	MyAddressReceiver myAddressReceiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_person_address);
		Intent intent = getIntent();
		// getSerializableExtra returns null when the extra is absent, which puts the screen in add
		// mode.
		addressEntity = (AddressEntity) intent.getSerializableExtra("data");
		setView();
		myAddressReceiver = new MyAddressReceiver();
		// The action string "data" matches the extra key by coincidence only: the filter accepts
		// broadcasts whose action is "data".
		IntentFilter intentFilter = new IntentFilter("data");
		registerReceiver(myAddressReceiver, intentFilter);
	}

	private void setView() {
		cityTv = (TextView) findViewById(R.id.textView5);
		personEt = (EditText) findViewById(R.id.editText1);
		phoneEt = (EditText) findViewById(R.id.editText2);
		detailEt = (EditText) findViewById(R.id.editText4);
		
		// Fields are prefilled only when editing; otherwise cityTv keeps whatever visibility the
		// layout gives it until a region broadcast arrives.
		if(addressEntity!=null)
		{
			personEt.setText(addressEntity.getReceiver());
			phoneEt.setText(addressEntity.getReceiver_phone());
			cityTv.setVisibility(View.VISIBLE);
			// Joins the parts with single spaces, for example "P C D", which is the same format
			// the receiver writes and the text later posted as "address".
			cityTv.setText(addressEntity.getProvince()+" "+addressEntity.getCity()+" "+addressEntity.getDistrict());
			detailEt.setText(addressEntity.getDetail_address());
		}
	}

	public void doClick(View v) {
		// Dispatches on the id of the clicked view, so only these three views trigger any action.
		switch (v.getId()) {
		case R.id.imageView1:
			onBackPressed();
			break;
		case R.id.relativeLayout4:
			// 跳转到选择区域界面
			Intent selectAreaIntent = new Intent(this,
					EditAddressActivity.class);
			// Started as a plain activity rather than for a result; the chosen region returns
			// through the "data" broadcast instead.
			startActivity(selectAreaIntent);
			break;
		case R.id.button1:
			if(addressEntity!=null)
			{
				//修改地址信息
				String receiver = personEt.getText().toString();
				String receiverPhone = phoneEt.getText().toString();
				// The region is read back from the label text, so it is either the prefilled value
				// or the last one set by the receiver.
				String address = cityTv.getText().toString();
				String detailAddress = detailEt.getText().toString();
				SharedPreferences preferences = getSharedPreferences(
						"userInfo", MODE_PRIVATE);
				// Returns null if no "appSecret" was ever stored; that value is then sent as the
				// "sign" parameter.
				String appSecret = preferences.getString("appSecret", null);
				// Each empty field appends a message. If only the phone is empty, sb holds one
				// line, the toast at the bottom shows it, and no request is sent.
				StringBuilder sb = new StringBuilder();
				if (TextUtils.isEmpty(receiver)) {
					sb.append("接收人不能为空\n");
				}
				if (TextUtils.isEmpty(receiverPhone)) {
					sb.append("联系人不能为空\n");
				}
				if (TextUtils.isEmpty(address)) {
					sb.append("所在地区不能为空\n");
				}
				if (TextUtils.isEmpty(detailAddress)) {
					sb.append("详细地址不能为空");
				}
				if (TextUtils.isEmpty(sb.toString())) {
					// The 2000 passed here is the xUtils timeout in milliseconds.
					HttpUtils utils = new HttpUtils(2000);
					String url = "https://shop.example/index.php?p=api";
					RequestParams params = new RequestParams();
					params.addBodyParameter("name", "address");
					params.addBodyParameter("action", "upaddress");
					params.addBodyParameter("receiver", receiver);
					params.addBodyParameter("receiver_phone", receiverPhone);
					params.addBodyParameter("address", address);
					params.addBodyParameter("detail_address", detailAddress);
					params.addBodyParameter("sign", appSecret);
					params.addBodyParameter("token", "123");
					// The id tells the server which existing record to update; the add branch
					// sends no id.
					params.addBodyParameter("id", addressEntity.getId());
					utils.send(HttpRequest.HttpMethod.POST, url, params,
							new RequestCallBack<String>() {

								@Override
								public void onSuccess(ResponseInfo<String> info) {
									String jsonString = info.result;
									try {
										JSONObject obj = new JSONObject(
												jsonString);
										// A missing "error" key or a body that is not JSON raises
										// JSONException, which is only printed, so the user sees
										// no toast.
										String errorstr = obj
												.getString("error");
										int error = Integer.parseInt(errorstr);
										// Any code other than GlobalConsts.STATUS_SUCCESS is
										// reported as bad input, and the form stays open for
										// correction.
										if (error == GlobalConsts.STATUS_SUCCESS) {
											Toast.makeText(
													EditPersonAddressActivity.this,
													"更新成功", Toast.LENGTH_SHORT).show();
											// Calls the overridden onBackPressed, which opens
											// ManagerAddressActivity.
											onBackPressed();
										} else {
											Toast.makeText(
													EditPersonAddressActivity.this,
													"输入信息有误，请重新输入",
													Toast.LENGTH_LONG).show();
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}

								@Override
								public void onFailure(HttpException error,
										String msg) {
									// Runs when the request itself fails, as opposed to a server
									// reply that carries an error code.
									Toast.makeText(EditPersonAddressActivity.this, "更新失败", Toast.LENGTH_SHORT).show();
								}
							});
				} else {
					Toast.makeText(this, sb.toString(), Toast.LENGTH_LONG)
							.show();
				}

			
			}
			else {
				// Uses the same validation and request as the edit branch, but with action
				// "addaddress" and no id.
				String receiver = personEt.getText().toString();
				String receiverPhone = phoneEt.getText().toString();
				String address = cityTv.getText().toString();
				String detailAddress = detailEt.getText().toString();
				SharedPreferences preferences = getSharedPreferences(
						"userInfo", MODE_PRIVATE);
				String appSecret = preferences.getString("appSecret", null);
				StringBuilder sb = new StringBuilder();
				if (TextUtils.isEmpty(receiver)) {
					sb.append("接收人不能为空\n");
				}
				if (TextUtils.isEmpty(receiverPhone)) {
					sb.append("联系人不能为空\n");
				}
				if (TextUtils.isEmpty(address)) {
					sb.append("所在地区不能为空\n");
				}
				if (TextUtils.isEmpty(detailAddress)) {
					sb.append("详细地址不能为空");
				}
				if (TextUtils.isEmpty(sb.toString())) {
					HttpUtils utils = new HttpUtils(2000);
					String url = "https://shop.example/index.php?p=api";
					RequestParams params = new RequestParams();
					params.addBodyParameter("name", "address");
					params.addBodyParameter("action", "addaddress");
					params.addBodyParameter("receiver", receiver);
					params.addBodyParameter("receiver_phone", receiverPhone);
					params.addBodyParameter("address", address);
					params.addBodyParameter("detail_address", detailAddress);
					params.addBodyParameter("sign", appSecret);
					params.addBodyParameter("token", "123");
					utils.send(HttpRequest.HttpMethod.POST, url, params,
							new RequestCallBack<String>() {

								@Override
								public void onSuccess(ResponseInfo<String> info) {
									String jsonString = info.result;
									try {
										JSONObject obj = new JSONObject(
												jsonString);
										String errorstr = obj
												.getString("error");
										int error = Integer.parseInt(errorstr);
										if (error == GlobalConsts.STATUS_SUCCESS) {
											Toast.makeText(
													EditPersonAddressActivity.this,
													"添加成功", Toast.LENGTH_SHORT).show();
											onBackPressed();
										} else {
											Toast.makeText(
													EditPersonAddressActivity.this,
													"输入信息有误，请重新输入",
													Toast.LENGTH_LONG).show();
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}

								@Override
								public void onFailure(HttpException error,
										String msg) {
									// Runs when the add request itself fails, as opposed to a
									// server reply that carries an error code.
									Toast.makeText(EditPersonAddressActivity.this, "添加失败", Toast.LENGTH_SHORT).show();
								}
							});
				} else {
					Toast.makeText(this, sb.toString(), Toast.LENGTH_LONG)
							.show();
				}
			}

			break;
		default:
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.edit_person_address, menu);
		return true;
	}
	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate; unregistering a receiver that was never
		// registered throws IllegalArgumentException.
		unregisterReceiver(myAddressReceiver);
		super.onDestroy();
	}
	@Override
	public void onBackPressed() {
		// super.onBackPressed finishes this activity by default, and then the address list is
		// started explicitly.
		super.onBackPressed();
		Intent intent = new Intent(this, ManagerAddressActivity.class);
		startActivity(intent);
		finish();
	}
	class MyAddressReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent) {
			mCurrentProviceName = intent.getStringExtra("mCurrentProviceName");
			mCurrentCityName = intent.getStringExtra("mCurrentCityName");
			mCurrentDistrictName = intent.getStringExtra("mCurrentDistrictName");
			// Updates the label if any one of the three parts is present, and absent parts
			// concatenate as "null". For example, a province "P" alone displays "P null null".
			if (mCurrentProviceName != null||mCurrentDistrictName != null||mCurrentCityName != null) {
				cityTv.setVisibility(View.VISIBLE);
				cityTv.setText(mCurrentProviceName + " " + mCurrentCityName + " "
						+ mCurrentDistrictName);
			}
		}
	}
}
