/*
 * Tests start-up and the main screen. It covers the welcome screen leading to the guide on the
 * first run and to the splash ad later, the five tabs and the login needed for the cart, the
 * double-back exit, the finish broadcast, a destroyed home screen ignoring late answers and
 * timers, and the Me tab's links. Delays inside the app are passed with simulated looper time
 * (idleFor), while server answers are waited for in real time (waitFor, settle).
 */
package com.example.jingying02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.example.jingying02.fragment.ClassFragment;
import com.example.jingying02.fragment.FoodFragment;
import com.example.jingying02.fragment.LiveFragment;
import com.example.jingying02.fragment.MeFragment;
import com.example.jingying02.fragment.ShopCartFragment;
import com.example.jingying02.view.AboutTvkuActivity;
import com.example.jingying02.view.AdvertiseActivity;
import com.example.jingying02.view.GuideActivity;
import com.example.jingying02.view.LoginActivity;
import com.example.jingying02.view.MainFragmentActivity;
import com.example.jingying02.view.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class StartTest extends ShopTestCase {

	@Test
	public void firstRunShowsTheGuideAndLaterRunsTheSplashAd() {
		WelcomeActivity welcome = open(WelcomeActivity.class);
		// Simulated time passes the welcome screen's delay without waiting for it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		GuideActivity guide = follow(welcome, GuideActivity.class);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		// Moves to the last guide page before clicking button1; the idle lets the page change take
		// effect first.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		guide.findViewById(R.id.button1).performClick();
		started(guide, MainFragmentActivity.class);

		// The second opening in the same test relies on state left by the first run, and is
		// expected to show the ad instead of the guide. settle(300) gives the server's answer real
		// time to arrive before the delay is passed.
		welcome = open(WelcomeActivity.class);
		settle(300);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		Intent ad = started(welcome, AdvertiseActivity.class);
		// The ad intent carries the picture's name in "pic".
		assertTrue(ad.getStringExtra("pic").endsWith(".png"));
		AdvertiseActivity advertise = open(AdvertiseActivity.class, ad);
		// After 3 simulated seconds the ad screen must open the main screen and finish itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		started(advertise, MainFragmentActivity.class);
		assertTrue(advertise.isFinishing());
	}

	/** The one fragment of the main screen whose view is visible. */
	private static Fragment shown(MainFragmentActivity main) {
		// Idles first so that pending fragment transactions are applied. assertNull fails if more
		// than one fragment is visible; null comes back if none is, and callers then fail on
		// getClass.
		shadowOf(Looper.getMainLooper()).idle();
		Fragment shown = null;
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f != null && f.getView() != null && f.getView().getVisibility() == View.VISIBLE) {
				assertNull(shown);
				shown = f;
			}
		}
		return shown;
	}

	@Test
	public void theFiveTabsSwitchTheirFragments() throws Exception {
		loginDemo();
		MainFragmentActivity main = open(MainFragmentActivity.class);
		assertEquals(FoodFragment.class, shown(main).getClass());
		// Ends on radio0 so that going back to the first tab after the others is checked too.
		int[] tabs = { R.id.radio1, R.id.radio2, R.id.radio3, R.id.radio4, R.id.radio0 };
		Class<?>[] fragments = { ClassFragment.class, LiveFragment.class, ShopCartFragment.class,
				MeFragment.class, FoodFragment.class };
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			assertEquals(fragments[i], shown(main).getClass());
		}
		assertFalse(main.isFinishing());
	}

	@Test
	public void theCartTabWithoutLoginOpensTheLogin() {
		// No loginDemo here, so nothing is stored for the cart tab to find.
		MainFragmentActivity main = open(MainFragmentActivity.class);
		main.findViewById(R.id.radio3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		started(main, LoginActivity.class);
		assertTrue(main.isFinishing());
	}

	@Test
	public void backTwiceWithinTwoSecondsLeaves() {
		MainFragmentActivity main = open(MainFragmentActivity.class);
		// The same event is reused and onKeyDown is called directly, without dispatching.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		// 2100 ms of real time is more than the two-second window, so the next press counts as a
		// first press again. It shows a second toast and does not finish; the third press, inside
		// the window, finishes without a toast.
		settle(2100);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(2, ShadowToast.shownToastCount());
		assertTrue(main.isFinishing());
	}

	@Test
	public void theFinishBroadcastClosesTheMainScreen() {
		ActivityController<MainFragmentActivity> screen = Robolectric.buildActivity(MainFragmentActivity.class).setup();
		MainFragmentActivity main = screen.get();
		main.sendBroadcast(new Intent("FINISH_ACTIVITY"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
		// After destroy no receiver for the action may remain registered on the application.
		screen.pause().stop().destroy();
		assertTrue(shadowOf(main.getApplication()).getReceiversForIntent(new Intent("FINISH_ACTIVITY")).isEmpty());
	}

	@Test
	public void aLeftHomeScreenTouchesNothingMore() throws Exception {
		loginDemo();
		synchronized (server) { // holds every answer back until the screen is gone
			// The whole lifecycle from setup to destroy runs while the server is locked.
			// settle(1000) then lets the held answers reach the destroyed screen, and the test
			// passes only if nothing fails.
			Robolectric.buildActivity(MainFragmentActivity.class).setup().pause().stop().destroy();
		}
		settle(1000);

		ActivityController<MainFragmentActivity> screen = Robolectric.buildActivity(MainFragmentActivity.class).setup();
		ViewPager banner = (ViewPager) screen.get().findViewById(R.id.viewpager01);
		View corner = screen.get().findViewById(R.id.corner);
		// A banner adapter shows that the second screen's answer has arrived; its page is noted
		// before the screen is destroyed.
		waitFor(() -> banner.getAdapter() != null);
		int page = banner.getCurrentItem();
		screen.pause().stop().destroy();
		// 30 simulated seconds plus real time for late answers. An unchanged page and hidden
		// corner show that neither the banner's paging nor the unread poll kept running after
		// destroy.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		settle(500);
		assertEquals(page, banner.getCurrentItem());
		assertEquals(View.GONE, corner.getVisibility());
	}

	@Test
	public void theMeTabOpensAboutAndTheGuide() {
		MainFragmentActivity main = open(MainFragmentActivity.class);
		main.findViewById(R.id.radio4).performClick();
		View me = shown(main).getView();
		// relativeLayout7 leads to the about screen and relativeLayout6 to the guide.
		me.findViewById(R.id.relativeLayout7).performClick();
		AboutTvkuActivity about = follow(main, AboutTvkuActivity.class);
		assertEquals(about.getString(R.string.app_name),
				((TextView) about.findViewById(R.id.textView1)).getText().toString());
		assertEquals("版本 1.0", ((TextView) about.findViewById(R.id.textView2)).getText().toString());
		me.findViewById(R.id.relativeLayout6).performClick();
		started(main, GuideActivity.class);
	}
}
