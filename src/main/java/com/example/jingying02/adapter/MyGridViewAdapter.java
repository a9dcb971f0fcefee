/*
 * Binds a list of GoodsEntity objects to grid cells showing picture, title and price, and reuses
 * cells through a ViewHolder kept in each view's tag. The fields are package-private so that
 * subclasses in this package, such as CollectionAdapter, can fill goodsEntities after
 * construction.
 */
package com.example.jingying02.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.jingying02.R;
import com.example.jingying02.entity.GoodsEntity;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * 商品格子适配器：图片、标题、价格
 */
public class MyGridViewAdapter extends BaseAdapter {

	/**
	 * This is held by reference: changes to the list appear once the adapter is told its data
	 * changed.
	 */
	List<GoodsEntity> goodsEntities;
	Context context;
	BitmapUtils bitmapUtils;

	public MyGridViewAdapter(List<GoodsEntity> goodsEntities, Context context) {
		this.goodsEntities = goodsEntities;
		this.context = context;
		// One BitmapUtils per adapter is shared by every cell's picture load.
		bitmapUtils = new BitmapUtils(context);
	}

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
	public View getView(int position, View contentView, ViewGroup parent) {
		ViewHolder holder;
		if (contentView == null) {
			holder = new ViewHolder();
			contentView = View.inflate(context, R.layout.goods_cell_item, null);
			holder.picIv = (ImageView) contentView.findViewById(R.id.goods_cell_pic);
			holder.titleTv = (TextView) contentView.findViewById(R.id.goods_cell_title);
			holder.priceTv = (TextView) contentView.findViewById(R.id.goods_cell_price);
			// The holder is stored on the view's tag so that a recycled view skips the three
			// findViewById lookups in the else branch.
			contentView.setTag(holder);
		} else {
			holder = (ViewHolder) contentView.getTag();
		}
		GoodsEntity goodsEntity = goodsEntities.get(position);
		bitmapUtils.display(holder.picIv, goodsEntity.getPic());
		holder.titleTv.setText(goodsEntity.getTitle());
		// The price string is shown as received with the ￥ sign in front; no number formatting
		// happens here.
		holder.priceTv.setText("￥" + goodsEntity.getPrice());
		return contentView;
	}

	class ViewHolder {
		ImageView picIv;
		TextView titleTv;
		TextView priceTv;
	}
}
