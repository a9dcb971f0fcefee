/*
 * Shows the signed-in user's saved addresses. It reads appSecret from the userInfo preferences and
 * posts it with action list. Each element of the reply's data array becomes an AddressEntity, and
 * the whole list is handed to an AddressAdapter on listView. doClick handles the back image and
 * the button that opens EditPersonAddressActivity.
 */
package com.example.jingying02.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.example.jingying02.R;
import com.example.jingying02.adapter.AddressAdapter;
import com.example.jingying02.entity.AddressEntity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//地址管理
public class ManagerAddressActivity extends Activity {
	ListView listView;
	String sign;
	/**
	 * Only the response callback writes to this list, and each response appends to it.
	 */
	List<AddressEntity> addressEntities = new ArrayList<AddressEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manager_address);
		setView();
	}

	private void setView() {
		// The request goes out before listView is looked up. This order works because the adapter
		// is attached only in the asynchronous callback, by which time the line below has assigned
		// listView.
		updateAddressList();
		listView = (ListView) findViewById(R.id.listView1);
	}

	public void updateAddressList() {
		// sign is null when no appSecret has been stored, and it is sent as it is.
		sign = this.getSharedPreferences("userInfo", MODE_PRIVATE).getString(
				"appSecret", null);
		HttpUtils httpUtils=new HttpUtils(3000);
		String url="https://shop.example/index.php?p=api";
		RequestParams params=new RequestParams();
		params.addBodyParameter("name", "address");
		params.addBodyParameter("sign", sign);
		params.addBodyParameter("token", "YOUR_API_TOKEN");
		params.addBodyParameter("action", "list");
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String json = responseInfo.result;
				try {
					JSONObject jsonObject = new JSONObject(json);
					JSONArray aryaddress = jsonObject.getJSONArray("data");
					// Every field is read with getString, so an element missing any key throws and
					// ends the loop; entities parsed before that element are kept.
					for (int i = 0; i < aryaddress.length(); i++) {
						JSONObject jsonaddress = aryaddress.getJSONObject(i);
						String id = jsonaddress.getString("id");
						String province = jsonaddress.getString("province");
						String city = jsonaddress.getString("city");
						String district = jsonaddress.getString("district");
						String detail_address = jsonaddress.getString("detail_address");
						String uid = jsonaddress.getString("uid");
						String is_default = jsonaddress.getString("is_default");
						String receiver = jsonaddress.getString("receiver");
						String receiver_phone = jsonaddress.getString("receiver_phone");
						String full_address = jsonaddress.getString("full_address");
						AddressEntity addressEntity = new AddressEntity();
						addressEntity.setId(id);
						addressEntity.setProvince(province);
						addressEntity.setCity(city);
						addressEntity.setDistrict(district);
						addressEntity.setDetail_address(detail_address);
						addressEntity.setUid(uid);
						addressEntity.setIs_default(is_default);
						addressEntity.setReceiver(receiver);
						addressEntity.setReceiver_phone(receiver_phone);
						addressEntity.setFull_address(full_address);
						addressEntities.add(addressEntity);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// This runs after the catch, so the list is attached even after a parse error,
				// possibly empty.
				AddressAdapter adapter = new AddressAdapter(listView,
						addressEntities, ManagerAddressActivity.this);
				listView.setAdapter(adapter);
			}

			// A request failure leaves the list unset, with no message.
			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}

	public void doClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.imageView1:
			onBackPressed();
			break;
		case R.id.button3:
			intent = new Intent(this, EditPersonAddressActivity.class);
			startActivity(intent);
			// Finishing removes this screen from the back stack, so it is not returned to from the
			// editor.
			finish();
			break;
		default:
			break;
		}
	}
}
