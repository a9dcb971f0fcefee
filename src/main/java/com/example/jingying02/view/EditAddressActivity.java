package com.example.jingying02.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.example.jingying02.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//选择省、市、区（assets/region.json）
public class EditAddressActivity extends Activity {
	private ListView provinceLv;
	private ListView cityLv;
	private ListView districtLv;
	private JSONArray provinces;
	private JSONArray cities;
	private String mCurrentProviceName;
	private String mCurrentCityName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_address);
		setView();
		try {
			provinces = new JSONArray(readAsset("region.json"));
			provinceLv.setAdapter(newAdapter(provinces, "name"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setView() {
		provinceLv = (ListView) findViewById(R.id.listView1);
		cityLv = (ListView) findViewById(R.id.listView2);
		districtLv = (ListView) findViewById(R.id.listView3);
		provinceLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					JSONObject province = provinces.getJSONObject(position);
					mCurrentProviceName = province.getString("name");
					cities = province.getJSONArray("city");
					cityLv.setAdapter(newAdapter(cities, "name"));
					districtLv.setAdapter(null);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		cityLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					JSONObject city = cities.getJSONObject(position);
					mCurrentCityName = city.getString("name");
					districtLv.setAdapter(newAdapter(city.getJSONArray("area"), null));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		districtLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent("data");
				intent.putExtra("mCurrentProviceName", mCurrentProviceName);
				intent.putExtra("mCurrentCityName", mCurrentCityName);
				intent.putExtra("mCurrentDistrictName", (String) parent.getItemAtPosition(position));
				sendBroadcast(intent);
				finish();
			}
		});
	}

	// key为null时数组元素本身就是名称
	private ArrayAdapter<String> newAdapter(JSONArray ary, String key) throws JSONException {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < ary.length(); i++) {
			names.add(key == null ? ary.getString(i) : ary.getJSONObject(i).getString(key));
		}
		return new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names);
	}

	private String readAsset(String name) throws IOException {
		InputStream in = getAssets().open(name);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
		return out.toString("UTF-8");
	}

	public void doClick(View v) {
		switch (v.getId()) {
		case R.id.imageView1:
			onBackPressed();
			break;
		default:
			break;
		}
	}
}
