/*
 * Implements every ViewPager page-change callback as a no-op, so a subclass overrides only the
 * callbacks it needs.
 */
package com.example.jingying02.base;

import android.support.v4.view.ViewPager;

/**
 * 空实现，子类只需重写需要的方法
 */
public class BasePagerListener implements ViewPager.OnPageChangeListener {

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
