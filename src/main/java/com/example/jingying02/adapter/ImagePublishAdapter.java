/*
 * Feeds a grid of picked images, each decoded from its file path through ImageDisplayer, and
 * appends one add-picture cell while fewer than MAX_SIZE images are chosen. The adapter keeps the
 * caller's list rather than a copy, so callers add or remove ImageItem entries there and then
 * refresh the adapter.
 */
package com.example.jingying02.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.example.jingying02.R;
import com.example.jingying02.biz.ImageItem;
import com.example.jingying02.util.ImageDisplayer;

import java.io.IOException;
import java.util.List;

/**
 * 评价时已选的图片，不足5张时最后多一个"+"格子
 */
public class ImagePublishAdapter extends BaseAdapter {

	private static final int MAX_SIZE = 5;// 最多5张
	private Context context;
	private List<ImageItem> dataList;

	public ImagePublishAdapter(Context context, List<ImageItem> dataList) {
		this.context = context;
		this.dataList = dataList;
	}

	/**
	 * With 3 images this returns 4 cells, the last being the add cell; with 5 it returns 5 and no
	 * add cell appears.
	 */
	@Override
	public int getCount() {
		// 不足5张时多一个"+"
		return dataList.size() < MAX_SIZE ? dataList.size() + 1 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		// The add cell has no ImageItem behind it, so its position yields null.
		return position < dataList.size() ? dataList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		if (contentView == null) {
			contentView = View.inflate(context, R.layout.image_publish_item, null);
		}
		ImageView imageView = (ImageView) contentView.findViewById(R.id.image_publish_iv);
		// A position equal to the list size can only be the trailing add cell, because getCount
		// adds that cell only below MAX_SIZE.
		if (position == dataList.size()) {
			imageView.setImageResource(R.drawable.icon_add_pic);
		} else {
			try {
				Bitmap bitmap = ImageDisplayer.getInstance(context).compressImg(
						dataList.get(position).sourcePath, true);
				imageView.setImageBitmap(bitmap);
			} catch (IOException e) {
				e.printStackTrace();
				// The image is cleared because contentView may be a recycled cell that still shows
				// an earlier picture.
				imageView.setImageDrawable(null);
			}
		}
		return contentView;
	}
}
