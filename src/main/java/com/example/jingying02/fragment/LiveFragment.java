package com.example.jingying02.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.example.jingying02.R;
import com.example.jingying02.entity.GoodsEntity;
import com.example.jingying02.util.GlobalConsts;
import com.example.jingying02.view.GoodsDetailActivity;
import com.lidroid.xutils.BitmapUtils;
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
 * 直播页：直播秀列表，点击进入商品详情
 */
public class LiveFragment extends Fragment {
	ListView listView;
	List<GoodsEntity> goodsEntities = new ArrayList<GoodsEntity>();
	LiveAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_live, null);
		listView = (ListView) view.findViewById(R.id.listView1);
		adapter = new LiveAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
				intent.putExtra("id", goodsEntities.get(arg2).getGoodsid());
				startActivity(intent);
			}
		});
		loadLive();
		return view;
	}

	private void loadLive() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("name", "advertise");
		params.addBodyParameter("token", "123");
		params.addBodyParameter("action", "index");
		params.addBodyParameter("pid", "23");
		httpUtils.send(HttpMethod.POST, GlobalConsts.URL, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					JSONArray arydata = new JSONObject(arg0.result).getJSONArray("data");
					goodsEntities.clear();
					for (int i = 0; i < arydata.length(); i++) {
						JSONObject datajson = arydata.getJSONObject(i);
						GoodsEntity goodsEntity = new GoodsEntity();
						goodsEntity.setGoodsid(datajson.getString("value_id"));
						goodsEntity.setPic(datajson.getString("pic"));
						goodsEntities.add(goodsEntity);
					}
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {

			}
		});
	}

	class LiveAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return goodsEntities.size();
		}

		@Override
		public Object getItem(int position) {
			return goodsEntities.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(parent.getContext(), R.layout.live_item, null);
			}
			ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView1);
			new BitmapUtils(parent.getContext()).display(imageView, goodsEntities.get(position).getPic());
			return convertView;
		}
	}
}
