/*
 * Converts the user's collection entries into GoodsEntity objects so the shared goods grid cell
 * can render them, using each entry's minprice as the cell's price.
 */
package com.example.jingying02.adapter;

import android.app.Activity;
import android.widget.GridView;

import com.example.jingying02.entity.CollectionEntity;
import com.example.jingying02.entity.GoodsEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏格子适配器：图片、标题、最低价，用商品格子显示
 */
public class CollectionAdapter extends MyGridViewAdapter {

	/**
	 * The superclass starts with an empty list, and the loop fills the inherited goodsEntities
	 * field in place in the order of collectionEntities, so grid position i shows collection entry
	 * i.
	 */
	public CollectionAdapter(List<CollectionEntity> collectionEntities, GridView gridView, Activity activity) {
		super(new ArrayList<GoodsEntity>(), activity);
		for (CollectionEntity collectionEntity : collectionEntities) {
			GoodsEntity goodsEntity = new GoodsEntity();
			goodsEntity.setGoodsid(collectionEntity.getGoodsid());
			goodsEntity.setTitle(collectionEntity.getTitle());
			goodsEntity.setPic(collectionEntity.getPic());
			goodsEntity.setPrice(collectionEntity.getMinprice());
			goodsEntities.add(goodsEntity);
		}
	}
}
