/*
 * Starts ShopServer on a free port, publishes its address in the shop.server system property and
 * drives the app from WelcomeActivity under Robolectric twice. The second run sees whatever the
 * first one stored. Each run follows the chain of started activities and builds each next screen
 * from the intent the previous one started. It prints every screen's visible texts and stops at
 * the main screen or when nothing new starts.
 */
package com.example.jingying02;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.jingying02.view.GuideActivity;
import com.example.jingying02.view.MainFragmentActivity;
import com.example.jingying02.view.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.LinkedHashSet;
import java.util.Set;

import shopserver.ShopServer;

/**
 * The app's start: runs the stand-in shop server on a free local port, points the app at it
 * (shop.server) and launches the launcher activity, WelcomeActivity, under Robolectric as Android
 * would, following each screen it opens and printing the texts it shows. A first run and a later run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		// 0 asks for a free port. The property is set before any activity is built, so every
		// screen sees it.
		ShopServer server = ShopServer.start(0);
		System.setProperty("shop.server", server.url());
		try {
			System.out.println("shop server: " + server.url());
			run("first run");
			run("later run");
		} finally {
			// Stopped in finally, so a failing run does not leave the server running.
			server.stop();
		}
	}

	private void run(String name) throws Exception {
		System.out.println("== " + name);
		Activity screen = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		while (true) {
			settle(screen);
			print(screen);
			if (screen instanceof MainFragmentActivity) {
				return;
			}
			if (screen instanceof GuideActivity) {
				// The user swipes to the last guide page and taps its button.
				ViewPager pager = (ViewPager) screen.findViewById(R.id.viewpager);
				// Jumps straight to the last page, where GuideActivity shows the button, then
				// settles so that page's view exists before the click.
				pager.setCurrentItem(pager.getAdapter().getCount() - 1);
				settle(screen);
				screen.findViewById(R.id.button1).performClick();
			}
			Intent next = shadowOf(screen).getNextStartedActivity();
			// Waits up to ten simulated seconds, one at a time, for screens that move on after a
			// delay.
			for (int waited = 0; next == null && waited < 10; waited++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
				next = shadowOf(screen).getNextStartedActivity();
			}
			if (next == null) {
				System.out.println("(stays on " + screen.getClass().getSimpleName() + ")");
				return;
			}
			// The next screen is built with the same intent that was started, so its extras reach
			// it.
			screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class), next).setup().get();
		}
	}

	/** Lets the screen's requests to the server come back (real time) and their answers run. */
	private static void settle(Activity screen) throws InterruptedException {
		// Takes about 1.5 seconds of real time. Answers arrive from other threads, so idling the
		// main looper once is not enough, and each pass runs whatever has been posted by then.
		for (int i = 0; i < 150; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	private static void print(Activity screen) {
		// LinkedHashSet keeps texts in first-seen order and drops repeats.
		Set<String> texts = new LinkedHashSet<String>();
		collect(screen.getWindow().getDecorView(), texts);
		System.out.println(screen.getClass().getSimpleName() + ": " + String.join(" | ", texts));
	}

	private static void collect(View view, Set<String> texts) {
		// Views that are not visible are skipped together with all their children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			String text = ((TextView) view).getText().toString().trim();
			if (!text.isEmpty()) {
				texts.add(text.replace('\n', ' '));
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}
}
