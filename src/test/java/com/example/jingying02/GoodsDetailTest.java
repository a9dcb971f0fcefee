/*
 * Tests the goods detail screen: the loading dialog, prices with a struck-through old price, a
 * banner whose dots follow the page, spec options, two tabs backed by two web views and a quantity
 * stepper that never goes below one. Further tests cover a failed load, the banner stopping once
 * the screen is destroyed, the two-comment preview and the full comment list, the collect heart
 * and the my-collection screen. Data such as orders, evaluations and collections is set up
 * directly on the server through `call`, and screens are then opened and compared with it. Two
 * `text` helpers read a `TextView` from a view or an activity.
 */
package com.example.jingying02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.jingying02.view.CommentActivity;
import com.example.jingying02.view.CommentDetailActivity;
import com.example.jingying02.view.FlowRadioGroup;
import com.example.jingying02.view.GoodsDetailActivity;
import com.example.jingying02.view.LoginActivity;
import com.example.jingying02.view.MainFragmentActivity;
import com.example.jingying02.view.MyCollectionActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.Base64;

import javax.imageio.ImageIO;

public class GoodsDetailTest extends ShopTestCase {

	/**
	 * Waits until the title `textView2` is filled, which marks the goods as loaded.
	 */
	private static GoodsDetailActivity goods(String id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsDetailActivity.class).putExtra("id", id);
		GoodsDetailActivity d = open(GoodsDetailActivity.class, intent);
		waitFor(() -> text(d, R.id.textView2).length() > 0);
		return d;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Goes through the decor view so activities and views share one lookup.
	 */
	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	@Test
	public void detailShowsTheGoodsItsTabsAndAQuantityOfAtLeastOne() {
		GoodsDetailActivity d = goods("101");
		// The latest dialog is the loading dialog, already dismissed once the goods are in.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog);
		assertFalse(progress.isShowing());
		assertEquals("纯棉四件套 简约条纹", text(d, R.id.textView2));
		assertEquals("￥199.00", text(d, R.id.textView3));
		// The old price is shown in brackets and must carry the strike-through paint flag.
		TextView old = (TextView) d.findViewById(R.id.textView4);
		assertEquals("(￥299.00)", old.getText().toString());
		assertTrue((old.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		assertEquals("品牌          纯棉四件套 简约条纹", text(d, R.id.textView5));
		assertEquals("货号          101", text(d, R.id.textView6));
		assertEquals("品牌          纯棉四件套 简约条纹", text(d, R.id.textView9));
		assertEquals("货号          101", text(d, R.id.textView11));

		ViewPager pager = (ViewPager) d.findViewById(R.id.viewpager01);
		ViewGroup dots = (ViewGroup) d.findViewById(R.id.dotViewLayout);
		// Two banner pages with one dot each; moving to page 1 enables dot 1 and disables dot 0.
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(2, dots.getChildCount());
		pager.setCurrentItem(1);
		assertTrue(dots.getChildAt(1).isEnabled());
		assertFalse(dots.getChildAt(0).isEnabled());

		ViewGroup specs = (ViewGroup) d.findViewById(R.id.sizeLayout);
		// Two spec groups; the second is the size group with two options.
		assertEquals(2, specs.getChildCount());
		assertEquals("尺寸", text(specs.getChildAt(1), R.id.textView1));
		FlowRadioGroup sizes = (FlowRadioGroup) specs.getChildAt(1).findViewById(R.id.radioGroup1);
		assertEquals(2, sizes.getChildCount());
		TextView size = (TextView) sizes.getChildAt(1);
		assertEquals("1.8米床", size.getText().toString());
		size.performClick();
		assertEquals(0xFFE53935, size.getCurrentTextColor()); // the chosen option turns red

		// The first tab's web view loads the goods' detail page.
		View web = d.findViewById(R.id.webview1);
		assertTrue(shadowOf((WebView) web).getLastLoadedUrl()
				.endsWith("index.php?job=goods&goodsid=101&mobile=1&action=goods_detail"));
		// `radio1` swaps to `webview2` and `radio0` swaps back; only one is visible at a time.
		d.findViewById(R.id.radio1).performClick();
		assertEquals(View.GONE, web.getVisibility());
		assertEquals(View.VISIBLE, d.findViewById(R.id.webview2).getVisibility());
		d.findViewById(R.id.radio0).performClick();
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.webview2).getVisibility());

		// The add-to-cart button opens the spec panel `selectedLayout`.
		d.findViewById(R.id.joincarBtn).performClick();
		assertEquals(View.VISIBLE, d.findViewById(R.id.selectedLayout).getVisibility());
		// Plus takes the quantity from 1 to 2.
		d.findViewById(R.id.button3).performClick();
		assertEquals("2", text(d, R.id.textView10));
		// Two minus taps go 2 to 1 and then stay at 1, the floor.
		d.findViewById(R.id.button2).performClick();
		d.findViewById(R.id.button2).performClick();
		assertEquals("1", text(d, R.id.textView10));
	}

	@Test
	public void aDetailThatCannotLoadSaysSoAndFreesTheScreen() throws Exception {
		// Offline, the load fails with a toast and the loading dialog must not stay on screen.
		goOffline();
		open(GoodsDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), GoodsDetailActivity.class).putExtra("id", "101"));
		waitForToast("加载失败");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aLeftDetailScreenStopsTurningItsBanner() {
		ActivityController<GoodsDetailActivity> screen = Robolectric.buildActivity(GoodsDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), GoodsDetailActivity.class).putExtra("id", "101")).setup();
		waitFor(() -> text(screen.get(), R.id.textView2).length() > 0);
		ViewPager pager = (ViewPager) screen.get().findViewById(R.id.viewpager01);
		// Destroys the screen, then idles 8 s and 4 s more; an unchanged page shows the banner
		// stopped turning.
		screen.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
		int page = pager.getCurrentItem();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(page, pager.getCurrentItem());
	}

	@Test
	public void theTwoNewestCommentsShowAndMoreOpensThemAll() throws Exception {
		String secret = loginDemo();
		// A one-piece order of 101001, marked completed so it can be evaluated.
		String ordersid = call("name", "buyNow", "action", "confirmNow", "saleid", "101001", "num", "1", "is_default", "1",
				"payby", "alipay", "sign", secret).getJSONObject("data").getJSONObject("payment").getString("ordersid");
		server.setOrderStatus(ordersid, "交易成功");
		// A 30 x 20 PNG sent as a base64 data URI becomes the new comment's picture.
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", png);
		call("name", "orderEvaluation", "action", "saveEvaluate", "ordersid", ordersid, "post[101001][content]", "最新的评价",
				"s_pic[101001][]", "data:image/png;base64," + Base64.getEncoder().encodeToString(png.toByteArray()), "sign", secret);

		GoodsDetailActivity d = goods("101");
		ViewGroup comments = (ViewGroup) d.findViewById(R.id.commentLinear);
		// Only two comments are previewed although the goods has three; the newest comes first.
		waitFor(() -> comments.getChildCount() == 2);
		assertEquals("最新的评价", text(comments.getChildAt(0), R.id.textView2));
		assertEquals("演示用户", text(comments.getChildAt(0), R.id.textView1));
		assertEquals("颜色和图片一样，发货很快。", text(comments.getChildAt(1), R.id.textView2));
		ViewGroup pics = (ViewGroup) comments.getChildAt(0).findViewById(R.id.linearLayout1);
		assertEquals(1, pics.getChildCount());
		// The picture loads asynchronously, so the wait ends when the image view has a drawable.
		waitFor(() -> ((ImageView) pics.getChildAt(0)).getDrawable() != null);
		assertEquals(0, ((ViewGroup) comments.getChildAt(1).findViewById(R.id.linearLayout1)).getChildCount());
		comments.getChildAt(1).performClick();
		// Tapping a preview opens its detail with that comment's id.
		assertEquals("2", started(d, CommentDetailActivity.class).getStringExtra("id"));

		// The more link opens the full list, where the oldest comment is at index 2 with one
		// picture.
		d.findViewById(R.id.checkmoreLayout).performClick();
		CommentActivity all = follow(d, CommentActivity.class);
		AdapterView<?> list = (AdapterView<?>) all.findViewById(R.id.listView1);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(3, list.getAdapter().getCount());
		View oldest = list.getAdapter().getView(2, null, list);
		assertEquals("面料很舒服，洗了也不起球。", text(oldest, R.id.textView2));
		assertEquals(1, ((ViewGroup) oldest.findViewById(R.id.linearLayout1)).getChildCount());
		// Tapping a list item opens its detail, which shows the same text, author and picture.
		list.performItemClick(oldest, 2, 2);
		CommentDetailActivity one = follow(all, CommentDetailActivity.class);
		waitFor(() -> text(one, R.id.textView2).length() > 0);
		assertEquals("面料很舒服，洗了也不起球。", text(one, R.id.textView2));
		assertEquals("演示用户", text(one, R.id.textView1));
		assertEquals(1, ((ViewGroup) one.findViewById(R.id.linearLayout1)).getChildCount());
	}

	@Test
	public void theHeartCollectsForALoggedInUserOnly() throws Exception {
		GoodsDetailActivity d = goods("101");
		CheckBox heart = (CheckBox) d.findViewById(R.id.checkBox1);
		// Logged out, the heart opens login and stays unchecked.
		heart.performClick();
		started(d, LoginActivity.class);
		assertFalse(heart.isChecked());

		String secret = loginDemo();
		d = goods("101");
		heart = (CheckBox) d.findViewById(R.id.checkBox1);
		heart.performClick();
		// Logged in, one tap collects and the server list holds goods 101; a second tap removes
		// it.
		waitForToast("收藏成功");
		assertEquals("101", collected(secret).getJSONObject(0).getString("goodsid"));
		heart.performClick();
		waitForToast("取消收藏成功");
		assertEquals(0, collected(secret).length());
		assertFalse(heart.isChecked());

		// Collected on the server while the screen still shows an unchecked heart, so the next tap
		// reports an existing collection.
		call("name", "good_collect", "action", "collection", "shuoshuo_id", "101", "type", "3", "sign", secret);
		heart.performClick();
		waitForToast("您已经收藏过该商品了");
		// A newly opened detail shows the heart checked once its state loads.
		CheckBox reopened = (CheckBox) goods("101").findViewById(R.id.checkBox1);
		waitFor(reopened::isChecked);
	}

	/**
	 * The server's collection list for that sign.
	 */
	private JSONArray collected(String secret) throws Exception {
		return call("name", "good_collect", "action", "list", "sign", secret).getJSONArray("data");
	}

	@Test
	public void myCollectionShowsTheCollectedGoodsOrTheEmptyNote() throws Exception {
		String secret = loginDemo();
		for (String id : new String[] {"101", "103"}) {
			// Collects 101 then 103 on the server.
			call("name", "good_collect", "action", "collection", "shuoshuo_id", id, "type", "3", "sign", secret);
		}
		MainFragmentActivity main = open(MainFragmentActivity.class);
		main.findViewById(R.id.radio4).performClick();
		// Gives the personal tab time to show before its collection entry `relativeLayout4` is
		// tapped.
		settle(100);
		main.findViewById(R.id.relativeLayout4).performClick();
		MyCollectionActivity mine = follow(main, MyCollectionActivity.class);
		AdapterView<?> grid = (AdapterView<?>) mine.findViewById(R.id.gridView1);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
		// Cell 1 is 101, the first collected, so 103 comes first in the grid.
		View cell = grid.getAdapter().getView(1, null, grid);
		assertEquals("纯棉四件套 简约条纹", text(cell, R.id.goods_cell_title));
		assertEquals("￥199.00", text(cell, R.id.goods_cell_price));
		// Tapping a cell opens that goods' detail.
		grid.performItemClick(cell, 1, 1);
		assertEquals("101", started(mine, GoodsDetailActivity.class).getStringExtra("id"));

		// With both removed, a fresh screen shows the empty note and hides the grid.
		for (String id : new String[] {"101", "103"}) {
			call("name", "good_collect", "action", "uncollection", "shuoshuo_id", id, "type", "3", "sign", secret);
		}
		MyCollectionActivity empty = open(MyCollectionActivity.class);
		waitFor(() -> empty.findViewById(R.id.relativeLayout2).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, empty.findViewById(R.id.gridView1).getVisibility());
	}
}
