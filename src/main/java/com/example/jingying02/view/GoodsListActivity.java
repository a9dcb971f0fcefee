/*
 * Shows the goods of one category in a grid. onCreate reads the category id from the intent, and
 * loadGoods posts a search for the first 20 goods of that category, sorted by sell. The success
 * callback turns the JSON answer into GoodsEntity objects with parseGoods and hands them to
 * updateGoods. updateGoods fills the grid and opens the goods detail screen for the tapped item.
 * parseGoods is static and is also used by SearchResultActivity for the same answer shape.
 */
package com.example.jingying02.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.example.jingying02.R;
import com.example.jingying02.adapter.MyGridViewAdapter;
import com.example.jingying02.entity.GoodsEntity;
import com.example.jingying02.util.GlobalConsts;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分类商品列表：extra "id" 为分类id
 */
public class GoodsListActivity extends Activity {
	GridView gridView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_list);
		setView();
		loadGoods(getIntent().getStringExtra("id"));
	}

	private void setView() {
		gridView = (GridView) findViewById(R.id.gridView1);
	}

	private void loadGoods(String cateid) {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("name", "appGoodSearch");
		params.addBodyParameter("token", "123");
		params.addBodyParameter("action", "search");
		params.addBodyParameter("cateid", cateid);
		params.addBodyParameter("limit", "20");
		params.addBodyParameter("page", "1");
		params.addBodyParameter("sort_type", "sell");
		params.addBodyParameter("desc", "0");
		params.addBodyParameter("brandid", "");
		httpUtils.send(HttpMethod.POST, GlobalConsts.URL, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				// updateGoods touches views, so it is called from the callback once the answer has
				// arrived, not from loadGoods itself.
				updateGoods(parseGoods(arg0.result));
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {

			}
		});
	}

	/**
	 * appGoodSearch/search 的商品列表；data 为 "" （没有这一页）时为空
	 */
	static List<GoodsEntity> parseGoods(String result) {
		List<GoodsEntity> goodsEntities = new ArrayList<GoodsEntity>();
		try {
			JSONObject jsonObject = new JSONObject(result);
			// getString returns data as text whether it holds an object or the empty string. The
			// empty-string case, where the page does not exist, is therefore caught before
			// getJSONObject, which would throw on it.
			if (!jsonObject.getString("data").equals("")) {
				JSONArray arylist = jsonObject.getJSONObject("data").getJSONArray("list");
				for (int i = 0; i < arylist.length(); i++) {
					JSONObject goodsjson = arylist.getJSONObject(i);
					GoodsEntity goodsEntity = new GoodsEntity();
					// Every field is read with getString, so a missing key throws and ends the
					// loop. The goods parsed before that point stay in the list and are returned.
					goodsEntity.setGoodsid(goodsjson.getString("goodsid"));
					goodsEntity.setTitle(goodsjson.getString("title"));
					goodsEntity.setPic(goodsjson.getString("pic"));
					goodsEntity.setSell(goodsjson.getString("sell"));
					goodsEntity.setPrice(goodsjson.getString("price"));
					goodsEntity.setOldprice(goodsjson.getString("oldprice"));
					goodsEntity.setShopid(goodsjson.getString("shopid"));
					goodsEntities.add(goodsEntity);
				}
			}
		} catch (JSONException e) {
			// Malformed JSON therefore gives an empty or partial list, never null.
			e.printStackTrace();
		}
		return goodsEntities;
	}

	/**
	 * goodsEntities is final because the click listener reads it later. The tapped position
	 * indexes the same list the adapter was built from, so the two must stay in step.
	 */
	protected void updateGoods(final List<GoodsEntity> goodsEntities) {
		gridView.setAdapter(new MyGridViewAdapter(goodsEntities, this));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Intent intent = new Intent(GoodsListActivity.this, GoodsDetailActivity.class);
				intent.putExtra("id", goodsEntities.get(arg2).getGoodsid());
				startActivity(intent);
			}
		});
	}

	/**
	 * Clicks from any other view id fall through with no effect.
	 */
	public void doClick(View v) {
		switch (v.getId()) {
		case R.id.imageView1:
			onBackPressed();
			break;
		}
	}
}
