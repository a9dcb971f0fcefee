package com.example.jingying02.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.example.jingying02.R;
import com.example.jingying02.adapter.KuQiangAdapter;
import com.example.jingying02.entity.LimitBuyEntity;
import com.example.jingying02.util.GlobalConsts;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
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
 * 抢购页：某一天的抢购商品，下拉刷新
 */
public class KuQiangFragment extends Fragment {
	PullToRefreshListView listView;
	List<LimitBuyEntity> list = new ArrayList<LimitBuyEntity>();
	KuQiangAdapter adapter;

	public KuQiangFragment() {
	}

	public KuQiangFragment(String day) {
		Bundle bundle = new Bundle();
		bundle.putString("day", day);
		setArguments(bundle);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_ku_qiang, null);
		listView = (PullToRefreshListView) view.findViewById(R.id.listView1);
		adapter = new KuQiangAdapter(getActivity(), listView, list);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				loadLimitBuy();
			}
		});
		loadLimitBuy();
		return view;
	}

	private void loadLimitBuy() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("name", "limitBuy");
		params.addBodyParameter("token", "123");
		params.addBodyParameter("action", "list");
		params.addBodyParameter("date", getArguments() == null ? null : getArguments().getString("day"));
		httpUtils.send(HttpMethod.POST, GlobalConsts.URL, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				listView.onRefreshComplete();
				try {
					JSONArray arydata = new JSONObject(arg0.result).getJSONArray("data");
					List<LimitBuyEntity> entities = new ArrayList<LimitBuyEntity>();
					for (int i = 0; i < arydata.length(); i++) {
						JSONObject json = arydata.getJSONObject(i);
						LimitBuyEntity entity = new LimitBuyEntity();
						entity.setGoodsid(json.getString("goodsid"));
						entity.setTitle(json.getString("title"));
						entity.setDescription(json.getString("description"));
						entity.setPic(json.getString("pic"));
						entity.setPrice(json.getString("price"));
						entity.setOldprice(json.getString("oldprice"));
						entity.setPerc(json.getInt("perc"));
						entity.setSale_status(json.getString("sale_status"));
						entity.setQuantity(json.getString("quantity"));
						entities.add(entity);
					}
					list.clear();
					list.addAll(entities);
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				listView.onRefreshComplete();
			}
		});
	}
}
