/*
 * Shows the user's saved goods in a grid and opens a goods detail screen when one is tapped.
 * onCreate reads the stored secret, finds the views, then posts a list request. The success
 * callback turns each entry of the response's "data" array into a CollectionEntity and hands the
 * growing list to updateCollectionList, which binds a new adapter and click listener to the grid.
 * An empty "data" array hides the grid and shows relativeLayout2 instead.
 */
package com.example.jingying02.view;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.example.jingying02.R;
import com.example.jingying02.adapter.CollectionAdapter;
import com.example.jingying02.entity.CollectionEntity;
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

public class MyCollectionActivity extends Activity {
	private GridView gridView;
	/**
	 * Secret read from the "userInfo" preferences and sent as the "sign" parameter; it is null
	 * when no secret has been stored.
	 */
	private String appSecret;
	private RelativeLayout relativeLayout2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_collection);
		
		// 获取共享参数
		SharedPreferences sharedPreferences = getSharedPreferences("userInfo", MODE_PRIVATE);
		appSecret = sharedPreferences.getString("appSecret", null);
		
		// The views must be found before the request is sent, because the success callback writes
		// to both gridView and relativeLayout2.
		setView();
		LoadCollectionList();
	}

	private void setView() {
		gridView = (GridView) findViewById(R.id.gridView1);
		relativeLayout2 = (RelativeLayout) findViewById(R.id.relativeLayout2);
	}

	// 加载收藏列表信息
	private void LoadCollectionList() {
		HttpUtils httpUtils = new HttpUtils();
		String url = "https://shop.example/index.php?p=api";
		RequestParams params = new RequestParams();
		params.addBodyParameter("action", "list");
		params.addBodyParameter("sign", appSecret);
		params.addBodyParameter("name", "good_collect");
		params.addBodyParameter("token", "123");
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			// 加载失败
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				
			}

			// 加载成功
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				List<CollectionEntity> collectionEntities = new ArrayList<CollectionEntity>();
				String json = arg0.result;
				try {
					JSONObject jsonObject = new JSONObject(json);
					JSONArray arydata = jsonObject.getJSONArray("data");
					
					// An empty result is detected by comparing the serialized array with "[]"; the
					// loop below then runs zero times, so no adapter is set on the grid.
					if (arydata.toString().equals("[]")) {
						gridView.setVisibility(View.GONE);
						relativeLayout2.setVisibility(View.VISIBLE);
					}
					
					for(int i=0;i<arydata.length();i++){
						JSONObject object = arydata.getJSONObject(i);
						
						// getString throws JSONException on a missing key, which ends parsing at
						// that entry; the grid keeps whatever adapter the earlier entries
						// produced.
						String title = object.getString("title");
						String goodsid = object.getString("goodsid");
						String pic = object.getString("pic");
						String minprice = object.getString("minprice");
						
						CollectionEntity collectionEntity = new CollectionEntity();
						collectionEntity.setTitle(title);
						collectionEntity.setPic(pic);
						collectionEntity.setMinprice(minprice);
						collectionEntity.setGoodsid(goodsid);
						collectionEntities.add(collectionEntity);
						
						// Runs once per entry, so each pass replaces the adapter; after the last
						// pass the grid is bound to all parsed entries.
						updateCollectionList(collectionEntities);
					}					
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		});
	}
	
	protected void updateCollectionList(final List<CollectionEntity> collectionEntities) {
		//设置适配器
		CollectionAdapter adapter = new CollectionAdapter(collectionEntities, gridView, MyCollectionActivity.this);
		//将适配器加载到控件上
		gridView.setAdapter(adapter);
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(MyCollectionActivity.this, GoodsDetailActivity.class);
				// Position arg2 indexes the same list given to the adapter, so the goodsid sent as
				// "id" belongs to the tapped cell.
				intent.putExtra("id", collectionEntities.get(arg2).getGoodsid());
				
				startActivity(intent);
			}

			
			
		});
	}

	// 为控件绑定点击事件
	public void doClick(View v) {
		// Only imageView1 is handled, acting as the back action; clicks from any other id do
		// nothing.
		switch (v.getId()) {
		case R.id.imageView1:
			onBackPressed();
			break;
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.my_collection, menu);
		return true;
	}

}
