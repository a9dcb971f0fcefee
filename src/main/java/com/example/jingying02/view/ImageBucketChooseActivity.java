/*
 * Lets the user pick up to a given number of device images for an order. onCreate reads the limit
 * and the order id, and loadImages fills paths from the media store once. The grid shows every
 * path with a check box that reflects the selected list, and taps add or remove paths. The confirm
 * button wraps the selected paths in ImageItem objects and sends them, with the order id, to
 * EvaluateOrderActivity. decodeSmall is shared with ImageZoomActivity for downscaled decoding.
 */
package com.example.jingying02.view;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.jingying02.R;
import com.example.jingying02.biz.ImageItem;

import java.util.ArrayList;
import java.util.List;

//从相册选择图片
public class ImageBucketChooseActivity extends Activity {
	private GridView gridView;
	/**
	 * Maximum number of selections. It is 0 when the extra is missing, and then every new pick is
	 * refused.
	 */
	private int canAddSize;
	private String ordersid;
	List<String> paths = new ArrayList<String>();
	/**
	 * Holds the selected paths in tap order, and that order is kept in the image list sent on.
	 */
	List<String> selected = new ArrayList<String>();
	private ImageAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_bucket_choose);
		canAddSize = getIntent().getIntExtra("can_add_image_size", 0);
		ordersid = getIntent().getStringExtra("ordersid");
		loadImages();
		setView();
	}

	private void loadImages() {
		// Only the file path column is requested, so getString(0) reads it. No sort order is
		// given.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		// When query returns null, paths stays empty and the grid shows nothing.
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			paths.add(cursor.getString(0));
		}
		cursor.close();
	}

	private void setView() {
		gridView = (GridView) findViewById(R.id.gridView1);
		adapter = new ImageAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = paths.get(position);
				// A tap on an already selected image always deselects it, even at the limit. Only
				// new picks are checked against canAddSize.
				if (selected.contains(path)) {
					selected.remove(path);
				} else if (selected.size() >= canAddSize) {
					Toast.makeText(ImageBucketChooseActivity.this, "最多选择" + canAddSize + "张图片",
							Toast.LENGTH_SHORT).show();
				} else {
					selected.add(path);
				}
				// Redraws every cell so the check boxes follow selected.
				adapter.notifyDataSetChanged();
			}
		});
	}

	// 按目标边长缩小解码
	static Bitmap decodeSmall(String path, int size) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions into options and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// sample doubles while the image, halved once more, still covers size in both directions.
		// Example: a 1000x800 image with size 100 passes at 500x400, 250x200 and 125x100, then
		// stops because 62x50 is too small. That leaves sample 8, which decodes to about 125x100.
		while (options.outWidth / (sample * 2) >= size && options.outHeight / (sample * 2) >= size) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return paths.size();
		}

		@Override
		public Object getItem(int position) {
			return paths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(ImageBucketChooseActivity.this, R.layout.item_image_choose, null);
			}
			ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView1);
			CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkBox1);
			imageView.setImageBitmap(decodeSmall(paths.get(position), 100));
			// A recycled cell gets both its image and its check state reset from position, so
			// nothing stale carries over.
			checkBox.setChecked(selected.contains(paths.get(position)));
			return convertView;
		}
	}

	public void doClick(View v) {
		switch (v.getId()) {
		case R.id.imageView1:
			onBackPressed();
			break;
		case R.id.button1:
			ArrayList<ImageItem> imageItems = new ArrayList<ImageItem>();
			for (int i = 0; i < selected.size(); i++) {
				ImageItem item = new ImageItem();
				item.sourcePath = selected.get(i);
				imageItems.add(item);
			}
			Intent intent = new Intent(this, EvaluateOrderActivity.class);
			// The ArrayList goes through the Serializable extra overload.
			intent.putExtra("image_list", imageItems);
			intent.putExtra("ordersid", ordersid);
			startActivity(intent);
			// finish drops this picker, so pressing back on the evaluation screen skips it.
			finish();
			break;
		default:
			break;
		}
	}
}
