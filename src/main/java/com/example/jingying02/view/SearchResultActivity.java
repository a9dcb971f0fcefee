/*
 * Searches goods by keyword and shows the first 20 hits in a grid. The button sends the trimmed
 * text to the same search action that GoodsListActivity uses, and the answer is parsed with
 * GoodsListActivity.parseGoods. updateGoods fills the grid, tells the user when nothing matched
 * and opens the goods detail for a tapped item.
 */
package com.example.jingying02.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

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

import java.util.List;

/**
 * 搜索界面：按关键字搜索商品
 */
public class SearchResultActivity extends Activity {
	EditText editText;
	GridView gridView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_result);
		setView();
	}

	private void setView() {
		editText = (EditText) findViewById(R.id.editText1);
		gridView = (GridView) findViewById(R.id.gridView1);
	}

	public void doClick(View v) {
		switch (v.getId()) {
		case R.id.imageView1:
			onBackPressed();
			break;
		case R.id.button1:
			// The text is trimmed so surrounding spaces are not sent. An empty keyword is still
			// sent.
			search(editText.getText().toString().trim());
			break;
		}
	}

	private void search(String keyword) {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("name", "appGoodSearch");
		params.addBodyParameter("token", "123");
		params.addBodyParameter("action", "search");
		params.addBodyParameter("keyword", keyword);
		params.addBodyParameter("limit", "20");
		params.addBodyParameter("page", "1");
		// Unlike the category list, this request sends no category, sort or brand.
		httpUtils.send(HttpMethod.POST, GlobalConsts.URL, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				updateGoods(GoodsListActivity.parseGoods(arg0.result));
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {

			}
		});
	}

	protected void updateGoods(final List<GoodsEntity> goodsEntities) {
		gridView.setAdapter(new MyGridViewAdapter(goodsEntities, this));
		// The check runs after the adapter is set, so an empty result first clears earlier hits
		// and then shows the toast. A parse failure looks the same, because parseGoods returns an
		// empty list.
		if (goodsEntities.size() == 0) {
			Toast.makeText(this, "没有找到相关商品", Toast.LENGTH_SHORT).show();
		}
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Intent intent = new Intent(SearchResultActivity.this, GoodsDetailActivity.class);
				intent.putExtra("id", goodsEntities.get(arg2).getGoodsid());
				startActivity(intent);
			}
		});
	}
}
