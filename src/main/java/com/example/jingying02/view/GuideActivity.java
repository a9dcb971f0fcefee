/*
 * Shows the guide images in a swipeable pager and leaves for the main screen through the button on
 * the last page. pics fixes both the page count and which page counts as last, so adding an image
 * moves the button to the new last page.
 */
package com.example.jingying02.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.example.jingying02.R;

/**
 * 引导页：三张引导图，最后一张点击“立即体验”进入主界面
 */
public class GuideActivity extends Activity {
	int[] pics = { R.drawable.guide_page1, R.drawable.guide_page2, R.drawable.guide_page3 };
	ViewPager viewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(new GuideAdapter());
	}

	public void doClick(View v) {
		switch (v.getId()) {
		case R.id.button1:
			startActivity(new Intent(this, MainFragmentActivity.class));
			// finish removes the guide from the back stack, so pressing back on the main screen
			// does not return here.
			finish();
			break;
		}
	}

	class GuideAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pics.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the inflated view itself, so the page key and the page view
			// are the same object and an identity check is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = View.inflate(GuideActivity.this, R.layout.guide_item, null);
			ImageView imageView = (ImageView) view.findViewById(R.id.imageView1);
			Button button = (Button) view.findViewById(R.id.button1);
			imageView.setImageResource(pics[position]);
			// Each page is inflated fresh with its own button, so visibility has to be set on
			// every page. Only the last index shows the button.
			button.setVisibility(position == pics.length - 1 ? View.VISIBLE : View.GONE);
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
