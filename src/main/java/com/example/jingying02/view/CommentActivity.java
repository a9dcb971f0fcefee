package com.example.jingying02.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.example.jingying02.R;
import com.example.jingying02.adapter.CommentAdapter;
import com.example.jingying02.entity.CommentEntity;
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

//全部评价
public class CommentActivity extends Activity {
	private ListView listView;
	private String goodsid;
	List<CommentEntity> commentEntities = new ArrayList<CommentEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		goodsid = getIntent().getStringExtra("id");
		setView();
		LoadComment();
	}

	private void setView() {
		listView = (ListView) findViewById(R.id.listView1);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(CommentActivity.this, CommentDetailActivity.class);
				intent.putExtra("id", commentEntities.get(position).getCid());
				startActivity(intent);
			}
		});
	}

	private void LoadComment() {
		HttpUtils httpUtils = new HttpUtils(3000);
		RequestParams params = new RequestParams();
		params.addBodyParameter("name", "goods_Evaluation");
		params.addBodyParameter("token", "123");
		params.addBodyParameter("goodsid", goodsid);
		params.addBodyParameter("limit", "20");
		params.addBodyParameter("page", "1");
		httpUtils.send(HttpMethod.POST, GlobalConsts.URL, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					JSONObject jsonObject = new JSONObject(arg0.result);
					JSONArray arylist = jsonObject.getJSONObject("data").getJSONArray("list");
					for (int i = 0; i < arylist.length(); i++) {
						commentEntities.add(parseComment(arylist.getJSONObject(i)));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				listView.setAdapter(new CommentAdapter(commentEntities, CommentActivity.this));
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
			}
		});
	}

	// 解析一条评价 {cid, timeStr, content, pic:[], postUser:{nickname, avatar}}
	static CommentEntity parseComment(JSONObject commentjson) throws JSONException {
		JSONArray arypic = commentjson.getJSONArray("pic");
		List<String> pics = new ArrayList<String>();
		for (int j = 0; j < arypic.length(); j++) {
			pics.add(arypic.getString(j));
		}
		JSONObject postjson = commentjson.getJSONObject("postUser");
		CommentEntity commentEntity = new CommentEntity();
		commentEntity.setCid(commentjson.getString("cid"));
		commentEntity.setTimeStr(commentjson.getString("timeStr"));
		commentEntity.setContent(commentjson.getString("content"));
		commentEntity.setPics(pics);
		commentEntity.setNickname(postjson.getString("nickname"));
		commentEntity.setAvatar(postjson.getString("avatar"));
		return commentEntity;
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
