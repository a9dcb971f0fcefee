package com.example.jingying02.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.jingying02.R;
import com.example.jingying02.entity.CollectionEntity;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * 我的收藏格子适配器：图片、标题、最低价
 */
public class CollectionAdapter extends BaseAdapter {

	List<CollectionEntity> collectionEntities;
	GridView gridView;
	Activity activity;
	BitmapUtils bitmapUtils;

	public CollectionAdapter(List<CollectionEntity> collectionEntities, GridView gridView, Activity activity) {
		this.collectionEntities = collectionEntities;
		this.gridView = gridView;
		this.activity = activity;
		bitmapUtils = new BitmapUtils(activity);
	}

	@Override
	public int getCount() {
		return collectionEntities.size();
	}

	@Override
	public Object getItem(int position) {
		return collectionEntities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		ViewHolder holder;
		if (contentView == null) {
			holder = new ViewHolder();
			contentView = View.inflate(activity, R.layout.goods_cell_item, null);
			holder.picIv = (ImageView) contentView.findViewById(R.id.goods_cell_pic);
			holder.titleTv = (TextView) contentView.findViewById(R.id.goods_cell_title);
			holder.priceTv = (TextView) contentView.findViewById(R.id.goods_cell_price);
			contentView.setTag(holder);
		} else {
			holder = (ViewHolder) contentView.getTag();
		}
		CollectionEntity collectionEntity = collectionEntities.get(position);
		bitmapUtils.display(holder.picIv, collectionEntity.getPic());
		holder.titleTv.setText(collectionEntity.getTitle());
		holder.priceTv.setText("￥" + collectionEntity.getMinprice());
		return contentView;
	}

	class ViewHolder {
		ImageView picIv;
		TextView titleTv;
		TextView priceTv;
	}
}
