/*
 * Pages through the chosen images full screen, starting at the position given in the intent. The
 * list arrives as the image_list extra. Each page decodes its sourcePath with
 * ImageBucketChooseActivity.decodeSmall at a target side of 800, so large files are reduced before
 * they are shown.
 */
package com.example.jingying02.view;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.example.jingying02.R;
import com.example.jingying02.biz.ImageItem;

import java.util.List;

//查看已选图片
public class ImageZoomActivity extends Activity {
	private ViewPager viewPager;
	List<ImageItem> imageItems;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_zoom);
		// Unchecked cast, so the extra must hold a list of ImageItem.
		imageItems = (List<ImageItem>) getIntent().getSerializableExtra("image_list");
		setView();
	}

	private void setView() {
		viewPager = (ViewPager) findViewById(R.id.viewPager1);
		viewPager.setAdapter(new ZoomAdapter());
		// Called after setAdapter because the pager needs the adapter to know the page count.
		viewPager.setCurrentItem(getIntent().getIntExtra("current_img_position", 0));
	}

	class ZoomAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageItems.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A new ImageView is made for each page and nothing is recycled. destroyItem removes
			// the view when the pager drops the page.
			ImageView imageView = new ImageView(ImageZoomActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setImageBitmap(ImageBucketChooseActivity.decodeSmall(
					imageItems.get(position).sourcePath, 800));
			container.addView(imageView);
			return imageView;
		}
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
