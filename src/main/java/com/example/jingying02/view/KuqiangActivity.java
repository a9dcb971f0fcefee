/*
 * Shows a seven-day strip of pages, from three days ago to three days ahead, with today in the
 * middle, each page a KuQiangFragment built for one date. setView labels seven radio buttons with
 * a weekday and a status and creates the seven fragments in the same order, so list index, radio
 * and pager position all match. Taps on a radio move the pager through doClick, and swipes check
 * the matching radio through the page-change listener. The shared fragments list must be filled
 * before the adapter is attached, because the adapter reads it directly.
 */
package com.example.jingying02.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.Menu;
import android.view.View;
import android.widget.RadioButton;

import com.example.jingying02.R;
import com.example.jingying02.fragment.KuQiangFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class KuqiangActivity extends FragmentActivity {
	ViewPager viewpager;
	/**
	 * Page order is fixed by insertion in setView: index 0 is three days ago, index 3 is today,
	 * and index 6 is three days ahead.
	 */
	List<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * radio01 to radio07 pair with pager positions 0 to 6.
	 */
	RadioButton radio01,radio02,radio03,radio04,radio05,radio06,radio07;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kuqiang);
		setView();
	}
	/**
	 * Maps each radio id to the pager position its fragment was added at; imageView1 acts as the
	 * back button.
	 */
	public void doClick(View v){
		switch (v.getId()) {
		case R.id.imageView1:
			onBackPressed();
			break;
		case R.id.radio0:
			viewpager.setCurrentItem(0);
			break;
		case R.id.radio1:
			viewpager.setCurrentItem(1);
			break;
		case R.id.radio2:
			viewpager.setCurrentItem(2);
			break;
		case R.id.radio3:
			viewpager.setCurrentItem(3);
			break;
		case R.id.radio4:
			viewpager.setCurrentItem(4);
			break;
		case R.id.radio5:
			viewpager.setCurrentItem(5);
			break;
		case R.id.radio6:
			viewpager.setCurrentItem(6);
			break;
		default:
			break;
		}
	}
	 // 根据手机的分辨率从 dp 的单位 转成为 px(像素)  
	public  int Dp2Px(Context context, float dp) {  
	     // Adding 0.5f before the int cast rounds to the nearest pixel, e.g. 10dp at density 2.75
	     // gives 27.5 + 0.5 = 28.0, so 28px rather than the truncated 27.
	     final float scale = context.getResources().getDisplayMetrics().density;  
	         return (int) (dp * scale + 0.5f);  
	    } 
	/**
	 * Builds all seven labels and fragments, then the listener, then the adapter; the adapter must
	 * come after the list is filled.
	 */
	private void setView() {
		radio01 = (RadioButton) findViewById(R.id.radio0);
		radio02 = (RadioButton) findViewById(R.id.radio1);
		radio03 = (RadioButton) findViewById(R.id.radio2);
		radio04 = (RadioButton) findViewById(R.id.radio3);
		radio05 = (RadioButton) findViewById(R.id.radio4);
		radio06 = (RadioButton) findViewById(R.id.radio5);
		radio07 = (RadioButton) findViewById(R.id.radio6);
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		// Index 0 is Sunday, so that Calendar.DAY_OF_WEEK (1 for Sunday to 7 for Saturday) minus
		// one gives today.
		String[] weekDays = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
		Calendar rightNow = Calendar.getInstance();
		// Each label uses (k + day) % 7, which is the same as (day - 1 + offset) mod 7 with k =
		// offset + 6 mod 7; e.g. on Wednesday day = 4, so (3 + 4) % 7 = 0 gives Sunday, three days
		// back.
		int day=rightNow.get(Calendar.DAY_OF_WEEK);
		
		Spannable span02 = new SpannableString(weekDays[(3+day)%7]+"\n\n已结束");
		// AbsoluteSizeSpan takes pixels, hence Dp2Px. The first two chars, which are the weekday
		// label, get 16dp, and the newlines and status text get 10dp.
		span02.setSpan(new AbsoluteSizeSpan(Dp2Px(this, 16)),0,2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		span02.setSpan(new AbsoluteSizeSpan(Dp2Px(this, 10)), 2, span02.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		radio01.setText(span02);  
		// The fragment receives the date as a yyyy-MM-dd string, three days before now for this
		// first page.
		String day01 = new SimpleDateFormat("yyyy-MM-dd").format(getBefore3Day(rightNow.getTime()));
		fragments.add(new KuQiangFragment(day01));
		
		Spannable span03 =new SpannableString(weekDays[(4+day)%7]+"\n\n已结束");
		span03.setSpan(new AbsoluteSizeSpan(Dp2Px(this, 16)),0,2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		span03.setSpan(new AbsoluteSizeSpan(Dp2Px(this, 10)), 2, span03.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		radio02.setText(span03);
		String day02 = new SimpleDateFormat("yyyy-MM-dd").format(getBefore2Day(rightNow.getTime()));
		fragments.add(new KuQiangFragment(day02));
		
		Spannable span04 = new SpannableString(weekDays[(5+day)%7]+"\n\n已结束");
		span04.setSpan(new AbsoluteSizeSpan(Dp2Px(this, 16)),0,2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		span04.setSpan(new AbsoluteSizeSpan(Dp2Px(this, 10)), 2, span04.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		radio03.setText(span04);
		String day03 = new SimpleDateFormat("yyyy-MM-dd").format(getBeforeDay(rightNow.getTime()));
		fragments.add(new KuQiangFragment(day03));
				
		// (6 + day) % 7 equals day - 1, which is today; this page at position 3 is the one
		// selected at start.
		Spannable span01 = new SpannableString(weekDays[(6+day)%7]+"\n\n正在抢购");
		span01.setSpan(new AbsoluteSizeSpan(Dp2Px(this, 16)),0,2,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		span01.setSpan(new AbsoluteSizeSpan(Dp2Px(this, 10)), 2, span01.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		radio04.setText(span01);
		String day04 = new SimpleDateFormat("yyyy-MM-dd").format(getNowDay(rightNow.getTime()));
		fragments.add(new KuQiangFragment(day04));
				
		// day % 7 indexes tomorrow, e.g. Saturday day = 7 gives 0, which is Sunday.
		Spannable span06 =new SpannableString(weekDays[(day)%7]+"\n\n即将开抢");
		span06.setSpan(new AbsoluteSizeSpan(Dp2Px(this, 16)),0,2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		span06.setSpan(new AbsoluteSizeSpan(Dp2Px(this, 10)), 2, span06.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		radio05.setText(span06);
		String day05 = new SimpleDateFormat("yyyy-MM-dd").format(getNextDay(rightNow.getTime()));
		fragments.add(new KuQiangFragment(day05));
		
		Spannable span07 = new SpannableString(weekDays[(day+1)%7]+"\n\n即将开抢");
		span07.setSpan(new AbsoluteSizeSpan(Dp2Px(this, 16)),0,2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		span07.setSpan(new AbsoluteSizeSpan(Dp2Px(this, 10)), 2, span07.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		radio06.setText(span07);
		String day06 = new SimpleDateFormat("yyyy-MM-dd").format(getNext2Day(rightNow.getTime()));
		fragments.add(new KuQiangFragment(day06));
		
		Spannable span08 = new SpannableString(weekDays[(2+day)%7]+"\n\n即将开抢");
		span08.setSpan(new AbsoluteSizeSpan(Dp2Px(this, 16)),0,2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		span08.setSpan(new AbsoluteSizeSpan(Dp2Px(this, 10)), 2, span08.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		radio07.setText(span08);
		String day07 = new SimpleDateFormat("yyyy-MM-dd").format(getNext3Day(rightNow.getTime()));
		fragments.add(new KuQiangFragment(day07));
			
		// The listener is attached before the pager gets its adapter and start page.
		setListener();
		MyPageradapter adapter = new MyPageradapter(getSupportFragmentManager());
		viewpager.setAdapter(adapter);
		// Opens on today's page, the fourth in the list.
		viewpager.setCurrentItem(3);
	}
	private void setListener() {
		 viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Keeps the radio row in step with swipes; positions outside 0 to 6 are ignored.
				switch (position) {
					case 0:
						radio01.setChecked(true);
						break;
					case 1:
						radio02.setChecked(true);
						break;
					case 2:
						radio03.setChecked(true);
						break;
					case 3:
						radio04.setChecked(true);
						break;
					case 4:
						radio05.setChecked(true);
						break;
					case 5:
						radio06.setChecked(true);
						break;
					case 6:
						radio07.setChecked(true);
						break;
					default:
					break;
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
	}
	/**
	 * Each helper copies the date into a fresh Calendar and adds days, so the argument is not
	 * changed; Calendar.add carries over month and year ends, e.g. March 1 minus 3 days lands in
	 * late February.
	 */
	public static Date getBefore3Day(Date d){  
		 Calendar now = Calendar.getInstance();  
		 now.setTime(d);  
		 now.add(Calendar.DAY_OF_MONTH,-3);  
		 return now.getTime();  
		 }
	public static Date getBefore2Day(Date d){  
		 Calendar now = Calendar.getInstance();  
		 now.setTime(d);  
		 now.add(Calendar.DAY_OF_MONTH,-2);  
		 return now.getTime();  
		 }
	public static Date getBeforeDay(Date d){  
		 Calendar now = Calendar.getInstance();  
		 now.setTime(d);  
		 now.add(Calendar.DAY_OF_MONTH,-1);  
		 return now.getTime();  
		 }
	/**
	 * Adding 0 returns the same instant as the input.
	 */
	public static Date getNowDay(Date d){  
		Calendar now = Calendar.getInstance();  
		 now.setTime(d);  
		 now.add(Calendar.DAY_OF_MONTH,0);  
		 return now.getTime();  
		 }
	public static Date getNextDay(Date d){  
		 Calendar now = Calendar.getInstance();  
		 now.setTime(d);  
		 now.add(Calendar.DAY_OF_MONTH,1);  
		 return now.getTime();  
		 }
	public static Date getNext2Day(Date d){  
		 Calendar now = Calendar.getInstance();  
		 now.setTime(d);  
		 now.add(Calendar.DAY_OF_MONTH,2);  
		 return now.getTime();  
		 }
	public static Date getNext3Day(Date d){  
		 Calendar now = Calendar.getInstance();  
		 now.setTime(d);  
		 now.add(Calendar.DAY_OF_MONTH,3);  
		 return now.getTime();  
		 }
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.kuqiang, menu);
		return true;
	}
	/**
	 * Serves fragments straight from the shared list; FragmentPagerAdapter keeps the created
	 * fragments attached, and the count is always 7 after setView.
	 */
	class MyPageradapter extends FragmentPagerAdapter{

		public MyPageradapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return  fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
		
	};
}
