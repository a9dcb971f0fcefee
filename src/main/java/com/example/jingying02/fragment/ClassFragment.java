/*
 * Shows a two-pane category screen: a ListView of top-level categories loaded from the server and
 * a GridView of the selected category's children, where tapping a child opens GoodsListActivity
 * with its cateid. onCreateView wires both panes and then calls loadCategory. That method posts
 * the request and, on success, rebuilds brandEntities and the list adapter and selects the first
 * entry. showChildren copies the chosen entry's children into the shared children list that
 * ChildAdapter reads, so the grid always shows the last selected row.
 */
package com.example.jingying02.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.jingying02.R;
import com.example.jingying02.entity.BrandChildEntity;
import com.example.jingying02.entity.BrandEntity;
import com.example.jingying02.util.GlobalConsts;
import com.example.jingying02.view.GoodsListActivity;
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
 * 分类页：左边一级分类，右边所选分类的子分类
 */
public class ClassFragment extends Fragment {
	ListView listView;
	GridView gridView;
	/**
	 * Index i here matches ListView row i, because this list and the row names are filled in the
	 * same loop.
	 */
	List<BrandEntity> brandEntities = new ArrayList<BrandEntity>();
	/**
	 * This list is refilled in place rather than replaced, because ChildAdapter reads this same
	 * list object.
	 */
	List<BrandChildEntity> children = new ArrayList<BrandChildEntity>();
	ChildAdapter childAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_class, null);
		listView = (ListView) view.findViewById(R.id.listView1);
		gridView = (GridView) view.findViewById(R.id.gridView1);
		childAdapter = new ChildAdapter();
		// The grid adapter is set before loadCategory runs, so showChildren can notify it as soon
		// as data arrives.
		gridView.setAdapter(childAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				showChildren(arg2);
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Intent intent = new Intent(getActivity(), GoodsListActivity.class);
				// arg2 is the tapped grid position, which indexes children in the same order
				// ChildAdapter displays them.
				intent.putExtra("id", children.get(arg2).getCateid());
				startActivity(intent);
			}
		});
		loadCategory();
		return view;
	}

	private void loadCategory() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("name", "category");
		params.addBodyParameter("token", "123");
		params.addBodyParameter("action", "list");
		httpUtils.send(HttpMethod.POST, GlobalConsts.URL, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					// Expects a "data" array of objects that each carry cateid, name, appico and a
					// "child" array of objects with the same three keys; a missing key throws
					// JSONException and ends parsing.
					JSONArray arydata = new JSONObject(arg0.result).getJSONArray("data");
					List<String> names = new ArrayList<String>();
					// The list is cleared first so that a repeated load does not append duplicate
					// categories.
					brandEntities.clear();
					for (int i = 0; i < arydata.length(); i++) {
						JSONObject catejson = arydata.getJSONObject(i);
						JSONArray arychild = catejson.getJSONArray("child");
						List<BrandChildEntity> childEntities = new ArrayList<BrandChildEntity>();
						for (int j = 0; j < arychild.length(); j++) {
							JSONObject childjson = arychild.getJSONObject(j);
							BrandChildEntity childEntity = new BrandChildEntity();
							childEntity.setCateid(childjson.getString("cateid"));
							childEntity.setName(childjson.getString("name"));
							childEntity.setAppico(childjson.getString("appico"));
							childEntities.add(childEntity);
						}
						brandEntities.add(new BrandEntity(catejson.getString("cateid"),
								catejson.getString("appico"), catejson.getString("name"), childEntities));
						names.add(catejson.getString("name"));
					}
					listView.setAdapter(new ArrayAdapter<String>(listView.getContext(),
							R.layout.class_parent_item, R.id.textView1, names));
					// This guards an empty data array, where showChildren(0) would index past the
					// end. For example, one category with two children gives one list row, and
					// selecting it puts two cells in the grid.
					if (brandEntities.size() > 0) {
						showChildren(0);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// A failed request leaves both panes as they were; nothing is retried or shown.
			@Override
			public void onFailure(HttpException arg0, String arg1) {

			}
		});
	}

	protected void showChildren(int position) {
		// This is also called for row 0 right after loading, so the first category is checked
		// without a tap.
		listView.setItemChecked(position, true);
		children.clear();
		children.addAll(brandEntities.get(position).getBrandChildEntities());
		childAdapter.notifyDataSetChanged();
	}

	class ChildAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return children.size();
		}

		@Override
		public Object getItem(int position) {
			return children.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Only new cells are inflated; recycled ones are rebound below, so every view in
				// the cell must be set on each call.
				convertView = View.inflate(parent.getContext(), R.layout.class_child_item, null);
			}
			ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView1);
			TextView textView = (TextView) convertView.findViewById(R.id.textView1);
			BrandChildEntity childEntity = children.get(position);
			textView.setText(childEntity.getName());
			new BitmapUtils(parent.getContext()).display(imageView, childEntity.getAppico());
			return convertView;
		}
	}
}
