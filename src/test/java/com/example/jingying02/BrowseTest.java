/*
 * Robolectric tests of browsing: home banners, tiles and live strip, category tabs,
 * pull-to-refresh, category icons, the class and live tabs, search, barcode scanning and the
 * flash-sale screen. Each test opens a screen through the inherited open and follow helpers. It
 * then drives clicks, touch events and main-looper time, and asserts on widgets or on the extras
 * of the intent that started. The private helpers at the bottom wait for asynchronously loaded
 * data and find views inside fragments. They locate pager pages by their FragmentPagerAdapter tags
 * or fragments by class name, and idle the main looper first so pending fragment transactions have
 * run.
 */
package com.example.jingying02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.jingying02.fragment.FoodFragment;
import com.example.jingying02.view.AllCategoryActivity;
import com.example.jingying02.view.GoodsDetailActivity;
import com.example.jingying02.view.GoodsListActivity;
import com.example.jingying02.view.KuqiangActivity;
import com.example.jingying02.view.MainFragmentActivity;
import com.example.jingying02.view.ScannerActivity;
import com.example.jingying02.view.SearchResultActivity;
import com.example.jingying02.view.WebViewActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

public class BrowseTest extends ShopTestCase {

	@Test
	public void bannerPagesOpenTheirWebPageOrGoods() {
		MainFragmentActivity main = home();
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager01);
		ViewGroup dots = (ViewGroup) main.findViewById(R.id.dotViewLayout);
		// One dot per banner page.
		assertEquals(4, dots.getChildCount());
		// page returns the page currently scrolled into view, not child 0.
		page(pager).performClick();
		Intent web = started(main, WebViewActivity.class);
		assertEquals("春季家居焕新", web.getStringExtra("title"));
		WebViewActivity topic = open(WebViewActivity.class, web);
		assertEquals("春季家居焕新", text(topic.getWindow().getDecorView(), R.id.textView1));
		assertEquals("http://shop.example/topic/spring.html",
				shadowOf((WebView) topic.findViewById(R.id.webView1)).getLastLoadedUrl());

		// Item 13 shows the second of the four banners (13 mod 4 is 1), so dot 1 becomes enabled.
		// That banner opens goods 101 instead of a web page.
		pager.setCurrentItem(13, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(dots.getChildAt(1).isEnabled());
		assertFalse(dots.getChildAt(0).isEnabled());
		page(pager).performClick();
		assertEquals("101", started(main, GoodsDetailActivity.class).getStringExtra("id"));
	}

	@Test
	public void tilesAndLiveStripOpenTheirScreens() {
		MainFragmentActivity main = home();
		main.findViewById(R.id.kuqianggou).performClick();
		started(main, KuqiangActivity.class);
		// tiles and ids are parallel arrays: each tile must open goods detail with the id at the
		// same index.
		int[] tiles = { R.id.kuyushu, R.id.youhaohuo, R.id.bimai };
		String[] ids = { "102", "107", "125" };
		for (int i = 0; i < tiles.length; i++) {
			main.findViewById(tiles[i]).performClick();
			assertEquals(ids[i], started(main, GoodsDetailActivity.class).getStringExtra("id"));
		}
		ViewGroup live = (ViewGroup) main.findViewById(R.id.liveLayout);
		String[] liveIds = { "101", "118", "123" };
		assertEquals(3, live.getChildCount());
		for (int i = 0; i < 3; i++) {
			live.getChildAt(i).findViewById(R.id.imageView1).performClick();
			assertEquals(liveIds[i], started(main, GoodsDetailActivity.class).getStringExtra("id"));
		}
	}

	@Test
	public void categoryTabsPageInMoreGoodsAtTheBottom() {
		MainFragmentActivity main = home();
		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.radioGroup);
		String[] names = { "发现", "家纺", "服饰", "数码", "酒水", "美妆" };
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], ((RadioButton) tabs.getChildAt(i)).getText().toString());
		}
		// The first category page is already loaded with 8 goods, and its load button still shows
		// the loading text.
		View first = goodsPage(main, 0);
		assertEquals(8, ((GridView) first.findViewById(R.id.gridView1)).getCount());
		assertEquals("正在加载...", text(first, R.id.loadBtn));

		tabs.getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup scroll = (ViewGroup) main.findViewById(R.id.scrollView1);
		// Scrolls to the content's full height so the scroll view sits at its bottom. The move and
		// up events that follow trigger the load of more goods for the selected tab.
		scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight());
		touch(scroll, MotionEvent.ACTION_MOVE, 10);
		touch(scroll, MotionEvent.ACTION_UP, 10);
		View bedding = goodsPage(main, 1);
		final GridView goods = (GridView) bedding.findViewById(R.id.gridView1);
		// The bedding tab grows to 10 goods, after which its load button reports that the end was
		// reached.
		waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return goods.getCount() == 10;
			}
		});
		assertEquals("已经到底啦~", text(bedding, R.id.loadBtn));
		clickItem(goods, 9);
		assertEquals("110", started(main, GoodsDetailActivity.class).getStringExtra("id"));
	}

	@Test
	public void pullingTheHomeDownShowsTheRefreshHeaderForTwoSeconds() {
		MainFragmentActivity main = home();
		View pull = main.findViewById(R.id.refresh_view);
		View head = main.findViewById(R.id.refresh_head_view);
		// Drags 300 px down, from y 100 to y 400, far enough to start a refresh.
		touch(pull, MotionEvent.ACTION_DOWN, 100);
		touch(pull, MotionEvent.ACTION_MOVE, 400);
		touch(pull, MotionEvent.ACTION_UP, 400);
		assertEquals(View.VISIBLE, head.getVisibility());
		assertEquals("正在刷新", text(head, R.id.refresh_state_tv));
		// The header is still shown at 1900 ms and gone at 2000 ms, so it hides two seconds after
		// the refresh starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertEquals(View.VISIBLE, head.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(View.GONE, head.getVisibility());
	}

	@Test
	public void categoryIconsOpenTheirGoodsListsAndTheLastAllCategories() {
		MainFragmentActivity main = home();
		GridView icons = (GridView) main.findViewById(R.id.gridView1);
		// The first seven icons open goods lists with these ids. The eighth icon, index 7, opens
		// the all-categories screen with its 7 parent rows.
		String[] ids = { "2", "33", "38", "41", "18", "19", "43" };
		for (int i = 0; i < ids.length; i++) {
			icons.getChildAt(i).findViewById(R.id.imageView1).performClick();
			assertEquals(ids[i], started(main, GoodsListActivity.class).getStringExtra("id"));
		}
		icons.getChildAt(0).findViewById(R.id.imageView1).performClick();
		GoodsListActivity list = follow(main, GoodsListActivity.class);
		// Reopening icon 0 is followed into the list screen, whose grid loads 10 goods.
		GridView goods = waitForItems((GridView) list.findViewById(R.id.gridView1), 10);
		assertEquals("纯棉四件套 简约条纹", text(goods.getChildAt(0), R.id.goods_cell_title));

		icons.getChildAt(7).findViewById(R.id.imageView1).performClick();
		AllCategoryActivity all = follow(main, AllCategoryActivity.class);
		waitForItems((ListView) all.findViewById(R.id.listView1), 7);
	}

	@Test
	public void classTabShowsSubCategoriesThatOpenTheirGoods() {
		// Uses open instead of home because none of the home sections are needed.
		MainFragmentActivity main = open(MainFragmentActivity.class);
		main.findViewById(R.id.radio1).performClick();
		View tab = fragmentView(main, "ClassFragment");
		ListView parents = waitForItems((ListView) tab.findViewById(R.id.listView1), 7);
		GridView children = (GridView) tab.findViewById(R.id.gridView1);
		// The child grid first shows parent 0's subcategories. Clicking parent 2 rebinds the same
		// grid with that parent's children.
		assertEquals("毛巾浴巾", text(children.getChildAt(1), R.id.textView1));
		clickItem(parents, 2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("手链", text(children.getChildAt(1), R.id.textView1));
		clickItem(children, 1);
		GoodsListActivity list = follow(main, GoodsListActivity.class);
		// The clicked subcategory's id is passed to the goods list as the "id" extra.
		assertEquals("3802", list.getIntent().getStringExtra("id"));
		GridView goods = waitForItems((GridView) list.findViewById(R.id.gridView1), 1);
		assertEquals("黄金转运珠手链", text(goods.getChildAt(0), R.id.goods_cell_title));
	}

	@Test
	public void liveTabListsTheShowsThatOpenTheirGoods() {
		MainFragmentActivity main = open(MainFragmentActivity.class);
		main.findViewById(R.id.radio2).performClick();
		ListView shows = waitForItems((ListView) fragmentView(main, "LiveFragment").findViewById(R.id.listView1), 3);
		String[] ids = { "101", "118", "123" };
		for (int i = 0; i < 3; i++) {
			clickItem(shows, i);
			assertEquals(ids[i], started(main, GoodsDetailActivity.class).getStringExtra("id"));
		}
	}

	@Test
	public void searchListsMatchingGoodsOrSaysNoneFound() {
		MainFragmentActivity main = open(MainFragmentActivity.class);
		main.findViewById(R.id.editText1).performClick();
		SearchResultActivity search = follow(main, SearchResultActivity.class);
		EditText keyword = (EditText) search.findViewById(R.id.editText1);
		keyword.setText("毛巾");
		search.findViewById(R.id.button1).performClick();
		GridView goods = waitForItems((GridView) search.findViewById(R.id.gridView1), 2);
		assertEquals("速干运动毛巾", text(goods.getChildAt(1), R.id.goods_cell_title));
		clickItem(goods, 1);
		assertEquals("110", started(search, GoodsDetailActivity.class).getStringExtra("id"));

		// A search with no match shows a toast and empties the same grid, which drops to 0 items.
		keyword.setText("钢琴");
		search.findViewById(R.id.button1).performClick();
		waitForToast("没有找到相关商品");
		assertEquals(0, goods.getCount());
	}

	@Test
	public void scanOpensTheScannedGoodsOrWebPage() {
		MainFragmentActivity main = open(MainFragmentActivity.class);
		main.findViewById(R.id.imageView1).performClick();
		ScannerActivity scanner = follow(main, ScannerActivity.class);
		assertEquals("105", scan(scanner, "105", GoodsDetailActivity.class).getStringExtra("id"));
		// The scanner finishes after handing off a scanned goods id. A fresh scanner is opened for
		// the link case.
		assertTrue(scanner.isFinishing());
		scanner = open(ScannerActivity.class);
		String link = "http://shop.example/topic/newcomer.html";
		assertEquals(link, scan(scanner, link, WebViewActivity.class).getStringExtra("link"));
	}

	@Test
	public void flashSaleShowsEachDaysSale() {
		KuqiangActivity sale = open(KuqiangActivity.class);
		// Day 3 is today, the only day with 4 rows (see saleRows).
		ListView today = saleRows(sale, 3);
		View row = today.getChildAt(2);
		assertEquals("正在抢购 >", text(row, R.id.button1));
		assertEquals("已抢12件", text(row, R.id.textView5));
		assertEquals(24, ((ProgressBar) row.findViewById(R.id.progressBar1)).getProgress());
		clickItem(today, 2);
		assertEquals("119", started(sale, GoodsDetailActivity.class).getStringExtra("id"));
		// The refreshable ListView's parent is the pull-to-refresh wrapper. A manual refresh must
		// finish and leave the same 4 rows, not append to them.
		final PullToRefreshListView pull = (PullToRefreshListView) today.getParent();
		pull.setRefreshing();
		waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return !pull.isRefreshing();
			}
		});
		assertEquals(4, today.getCount());

		int[] days = { R.id.radio0, R.id.radio1, R.id.radio2, R.id.radio3, R.id.radio4, R.id.radio5, R.id.radio6 };
		String[] first = { "乳胶枕 护颈款", "长绒棉毛巾 三条装", "针织开衫", "纯棉四件套 简约条纹", "蚕丝被 春秋款", "真丝连衣裙",
				"纯棉衬衫" };
		// Days are visited from last to first. Each day's second row must show that day's
		// first-listed title.
		for (int i = 6; i >= 0; i--) {
			sale.findViewById(days[i]).performClick();
			assertEquals(first[i], text(saleRows(sale, i).getChildAt(1), R.id.textView1));
		}
		View ended = saleRows(sale, 0).getChildAt(1);
		assertEquals("已经结束", text(ended, R.id.button1));
		assertEquals("已抢100件", text(ended, R.id.textView5));
		assertEquals(100, ((ProgressBar) ended.findViewById(R.id.progressBar1)).getProgress());
		// Rebinds today's running row into the ended row's recycled view. The button text and
		// background must be reset rather than kept from the ended state.
		View running = today.getAdapter().getView(2, ended, today);
		assertEquals("正在抢购 >", text(running, R.id.button1));
		assertNotEquals(R.drawable.ended_button,
				shadowOf(running.findViewById(R.id.button1).getBackground()).getCreatedFromResId());
	}

	/**
	 * Waits until every home section is bound: banner adapter, the bimai tile's click listener,
	 * three live entries and six category pages.
	 */
	private MainFragmentActivity home() {
		final MainFragmentActivity main = open(MainFragmentActivity.class);
		waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				ViewPager goods = (ViewPager) main.findViewById(R.id.viewpager03);
				return ((ViewPager) main.findViewById(R.id.viewpager01)).getAdapter() != null
						&& main.findViewById(R.id.bimai).hasOnClickListeners()
						&& ((ViewGroup) main.findViewById(R.id.liveLayout)).getChildCount() == 3
						&& goods.getAdapter() != null && goods.getAdapter().getCount() == 6;
			}
		});
		return main;
	}

	/**
	 * ViewPager keeps off-screen pages as children too, so the current page is the child whose
	 * left edge equals the pager's scroll offset.
	 */
	private static View page(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("no current page");
	}

	/**
	 * The home fragment in fragment_container holds the category pager. Its pages are found in the
	 * child fragment manager under the FragmentPagerAdapter tag "android:switcher:<pager
	 * id>:<position>".
	 */
	private static View goodsPage(MainFragmentActivity main, int tab) {
		FoodFragment food = (FoodFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		return food.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager03 + ":" + tab)
				.getView();
	}

	private static View fragmentView(FragmentActivity host, String name) {
		shadowOf(Looper.getMainLooper()).idle();
		for (Fragment fragment : host.getSupportFragmentManager().getFragments()) {
			// Matches fragments by simple class name, so the test needs no reference to those
			// fragment classes.
			if (fragment.getClass().getSimpleName().equals(name)) {
				return fragment.getView();
			}
		}
		throw new AssertionError("no " + name);
	}

	private static ListView saleRows(KuqiangActivity sale, int day) {
		FragmentManager fm = sale.getSupportFragmentManager();
		shadowOf(Looper.getMainLooper()).idle();
		PullToRefreshListView list = (PullToRefreshListView) fm
				.findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + day).getView().findViewById(R.id.listView1);
		// Today, day 3, has 4 sale rows and every other day has 3.
		return waitForItems(list.getRefreshableView(), day == 3 ? 4 : 3);
	}

	private static <T extends AdapterView<?>> T waitForItems(final T list, final int count) {
		waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				// Requires the exact item count, but only as many laid-out children as the tests
				// read: at least two, or fewer when the list is shorter.
				return list.getAdapter() != null && list.getCount() == count && list.getChildCount() >= Math.min(count, 2);
			}
		});
		return list;
	}

	private static void clickItem(AdapterView<?> list, int position) {
		// Converts the adapter position to a child index by subtracting the first visible
		// position, and passes the adapter's real item id.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}

	private static Intent scan(ScannerActivity scanner, String code, Class<? extends Activity> next) {
		// The scanner must have started the ZXing SCAN intent for a result. The scanned code is
		// fed back as SCAN_RESULT with RESULT_OK, and the screen that this starts is returned.
		ShadowActivity.IntentForResult ask = shadowOf(scanner).getNextStartedActivityForResult();
		assertEquals("com.google.zxing.client.android.SCAN", ask.intent.getAction());
		shadowOf(scanner).receiveResult(ask.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
		return started(scanner, next);
	}

	private static void touch(View view, int action, float y) {
		// Down time and event time are 0, and x is fixed at 100. Only the action and y vary
		// between calls.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100, y, 0));
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
