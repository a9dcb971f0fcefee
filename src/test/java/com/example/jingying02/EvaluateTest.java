/*
 * Tests evaluating a completed order: text, three ratings and pictures from the camera or a
 * gallery, then checks what the server stored as the goods' comment. `Gallery` is a content
 * provider registered under MediaStore's authority that returns the test's image paths, so the
 * picture chooser has files to list. `EvaluateOrderActivity.mDataList` is a static list holding
 * the draft's pictures across screens, so every test clears it first. Before each test a completed
 * order is made on the server. The tests then walk from my orders to the evaluation screen and
 * back.
 */
package com.example.jingying02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.example.jingying02.biz.ImageItem;
import com.example.jingying02.view.EvaluateOrderActivity;
import com.example.jingying02.view.ImageBucketChooseActivity;
import com.example.jingying02.view.ImageZoomActivity;
import com.example.jingying02.view.MyOrderActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

public class EvaluateTest extends ShopTestCase {

	/** Plays the gallery: MediaStore's images, as DATA paths. */
	public static class Gallery extends ContentProvider {
		/**
		 * Filled by the test; returned only for the external images URI, and any other URI gets an
		 * empty cursor.
		 */
		List<String> paths = new ArrayList<String>();

		@Override
		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			// One `DATA` column, one row per path.
			MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
			for (String path : uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) ? paths : new ArrayList<String>()) {
				cursor.addRow(new Object[] {path});
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			// Returning true lets the provider count as started.
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String where, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String where, String[] args) {
			return 0;
		}
	}

	/**
	 * Login sign used for every server call in the test.
	 */
	private String secret;
	/**
	 * An order of two of sale 101001, marked completed before each test.
	 */
	private String ordersid;

	@Before
	public void completedOrder() throws Exception {
		// The list is static, so pictures left by a previous test would otherwise appear in this
		// one.
		EvaluateOrderActivity.mDataList.clear();
		secret = loginDemo();
		ordersid = call("name", "buyNow", "action", "confirmNow", "saleid", "101001", "num", "2", "is_default", "1",
				"payby", "alipay", "sign", secret).getJSONObject("data").getJSONObject("payment").getString("ordersid");
		// Only a completed order offers evaluation.
		server.setOrderStatus(ordersid, "交易成功");
	}

	/**
	 * Writes a blank PNG `width` x 40, creating parent folders first; the width lets a test tell
	 * which file was uploaded.
	 */
	private static String png(File file, int width) throws Exception {
		file.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(width, 40, BufferedImage.TYPE_INT_RGB), "png", file);
		return file.getPath();
	}

	/**
	 * Sets up the screen and waits until `evaluateLayout` holds a goods box, which comes from the
	 * server.
	 */
	private static ActivityController<EvaluateOrderActivity> evaluate(Intent intent) {
		ActivityController<EvaluateOrderActivity> c = Robolectric.buildActivity(EvaluateOrderActivity.class, intent).setup();
		ViewGroup goods = (ViewGroup) c.get().findViewById(R.id.evaluateLayout);
		waitFor(() -> goods.getChildCount() > 0);
		return c;
	}

	/**
	 * The same id is the picture grid on the evaluation screen and the picture list on the
	 * chooser.
	 */
	private static AdapterView<?> grid(Activity a) {
		return (AdapterView<?>) a.findViewById(R.id.gridView1);
	}

	/** Taps the picture grid's "+" cell and returns the popup it opens. */
	private static PopupWindow plus(Activity a) {
		AdapterView<?> grid = grid(a);
		// The "+" cell is always the last item of the grid.
		int last = grid.getAdapter().getCount() - 1;
		grid.performItemClick(grid.getAdapter().getView(last, null, grid), last, last);
		// The popup opened by the tap is the latest one the application shows.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return popup;
	}

	/**
	 * Builds row 0 anew from the adapter, so its button reflects the adapter's current data.
	 */
	private static View orderButton(MyOrderActivity orders) {
		AdapterView<?> list = (AdapterView<?>) orders.findViewById(R.id.listView1);
		waitFor(() -> list.getAdapter() != null);
		return list.getAdapter().getView(0, null, list).findViewById(R.id.button1);
	}

	@Test
	public void aCompletedOrderIsEvaluatedWithTextScoresAndAPhoto() throws Exception {
		MyOrderActivity orders = open(MyOrderActivity.class);
		View button = orderButton(orders);
		assertEquals("去评价", ((TextView) button).getText().toString());
		button.performClick();
		ActivityController<EvaluateOrderActivity> c = evaluate(started(orders, EvaluateOrderActivity.class));
		EvaluateOrderActivity e = c.get();
		assertEquals("纯棉四件套 简约条纹", ((TextView) e.findViewById(R.id.textView1)).getText().toString());
		assertEquals("199.00元x2", ((TextView) e.findViewById(R.id.textView2)).getText().toString());

		// The camera option starts an image-capture intent for a result, with `EXTRA_OUTPUT`
		// naming the file to write.
		plus(e).getContentView().findViewById(R.id.item_popupwindows_camera).performClick();
		Intent camera = shadowOf(e).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// Writes a 60-pixel-wide PNG where the camera would save, so the upload can be identified
		// later.
		png(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 60);
		// The screen goes through stop and restart before receiving the result, as when returning
		// from a camera app.
		c.pause().stop().restart();
		shadowOf(e).receiveResult(camera, Activity.RESULT_OK, new Intent());
		c.resume();
		// One photo plus the "+" cell gives 2.
		assertEquals(2, grid(e).getAdapter().getCount());
		e.findViewById(R.id.button1).performClick();
		// Submitting with empty text is refused.
		assertEquals("评价内容不能为空", ShadowToast.getTextOfLatestToast());

		((EditText) e.findViewById(R.id.editText1)).setText("很好的四件套");
		((RatingBar) e.findViewById(R.id.ratingBar1)).setRating(5);
		((RatingBar) e.findViewById(R.id.ratingBar2)).setRating(4);
		((RatingBar) e.findViewById(R.id.ratingBar3)).setRating(3);
		// Ratings 5, 4 and 3 are stored as 100.0, 80.0 and 60.0, i.e. 20 points per star.
		e.findViewById(R.id.button1).performClick();
		waitForToast("评价成功");
		// Success starts my orders and finishes the evaluation screen; the order's button now
		// shows it as evaluated and is disabled.
		button = orderButton(follow(e, MyOrderActivity.class));
		assertTrue(e.isFinishing());
		c.pause().stop().destroy();
		assertEquals("已评价", ((TextView) button).getText().toString());
		assertFalse(button.isEnabled());

		JSONObject comment = call("name", "goods_Evaluation", "goodsid", "101", "limit", "1", "page", "1")
				.getJSONObject("data").getJSONArray("list").getJSONObject(0);
		assertEquals("很好的四件套", comment.getString("content"));
		assertEquals("100.0 80.0 60.0", comment.getString("product_score") + " " + comment.getString("service_score")
				+ " " + comment.getString("logistics_score"));
		// One picture was sent, and its width of 60 proves it is the file written at the camera's
		// output.
		assertEquals(1, comment.getJSONArray("pic").length());
		assertEquals(60, ImageIO.read(new URL(server.url() + "/" + comment.getJSONArray("pic").getString(0))).getWidth());

		// the next order starts with no pictures, and the text in each goods' box goes to that goods
		String two = call("name", "order_submit", "action", "confirm", "post[1][101004]", "1", "post[3][110002]", "1",
				"is_default", "1", "sign", secret).getJSONObject("data").getJSONObject("payment").getString("ordersid");
		// A new completed order with two goods, 101004 and 110002.
		server.setOrderStatus(two, "交易成功");
		e = evaluate(new Intent(RuntimeEnvironment.getApplication(), EvaluateOrderActivity.class).putExtra("ordersid", two)).get();
		// Only the "+" cell: pictures of the previous evaluation were not kept.
		assertEquals(1, grid(e).getAdapter().getCount());
		// One box per goods, in order; each box's text must reach its own goods' comments.
		ViewGroup boxes = (ViewGroup) e.findViewById(R.id.evaluateLayout);
		((EditText) boxes.getChildAt(0).findViewById(R.id.editText1)).setText("四件套很柔软");
		((EditText) boxes.getChildAt(1).findViewById(R.id.editText1)).setText("毛巾吸水快");
		// Clears toasts so the earlier success toast cannot end the next wait.
		ShadowToast.reset();
		e.findViewById(R.id.button1).performClick();
		waitForToast("评价成功");
		assertEquals("四件套很柔软", call("name", "goods_Evaluation", "goodsid", "101", "limit", "1", "page", "1")
				.getJSONObject("data").getJSONArray("list").getJSONObject(0).getString("content"));
		assertEquals("毛巾吸水快", call("name", "goods_Evaluation", "goodsid", "110", "limit", "1", "page", "1")
				.getJSONObject("data").getJSONArray("list").getJSONObject(0).getString("content"));
	}

	@Test
	public void galleryPicturesUpToFiveZoomAndSurviveThePause() throws Exception {
		// Registered under `MediaStore.AUTHORITY`, so the chooser's image queries reach `Gallery`.
		Gallery gallery = Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		// Six files, `p0` to `p5`, with widths 50 to 55.
		for (int i = 0; i < 6; i++) {
			gallery.paths.add(png(new File(dir, "p" + i + ".png"), 50 + i));
		}
		EvaluateOrderActivity e = evaluate(new Intent(RuntimeEnvironment.getApplication(), EvaluateOrderActivity.class)
				.putExtra("ordersid", ordersid)).get();
		PopupWindow popup = plus(e);
		// The popup fades in as a whole and slides in its `ll_popup` part.
		assertTrue(popup.getContentView().getAnimation() instanceof AlphaAnimation);
		assertTrue(popup.getContentView().findViewById(R.id.ll_popup).getAnimation() instanceof TranslateAnimation);
		// Choosing the gallery closes the popup and finishes the evaluation screen while the
		// chooser opens.
		popup.getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
		assertFalse(popup.isShowing());
		assertTrue(e.isFinishing());

		ImageBucketChooseActivity choose = follow(e, ImageBucketChooseActivity.class);
		AdapterView<?> pictures = grid(choose);
		assertEquals(6, pictures.getAdapter().getCount());
		// Tapping all six: the sixth is refused with the five-picture limit toast.
		for (int i = 0; i < 6; i++) {
			pictures.performItemClick(pictures.getAdapter().getView(i, null, pictures), i, i);
		}
		assertEquals("最多选择5张图片", ShadowToast.getTextOfLatestToast());
		// `button1` returns to a new evaluation screen carrying the chosen pictures.
		choose.findViewById(R.id.button1).performClick();
		ActivityController<EvaluateOrderActivity> c = evaluate(started(choose, EvaluateOrderActivity.class));
		// Five pictures and no "+" cell, since the limit is reached.
		assertEquals(5, grid(c.get()).getAdapter().getCount());

		// Tapping picture 3 opens the zoom screen with all five pictures, starting on page 3.
		grid(c.get()).performItemClick(null, 3, 3);
		Intent zoom = started(c.get(), ImageZoomActivity.class);
		assertEquals(5, ((List<?>) zoom.getSerializableExtra("image_list")).size());
		ViewPager pager = (ViewPager) open(ImageZoomActivity.class, zoom).findViewById(R.id.viewPager1);
		assertEquals(3, pager.getCurrentItem());

		c.pause().stop().destroy();
		EvaluateOrderActivity.mDataList = new ArrayList<ImageItem>(); // a new process: only the preferences remain
		Intent again = new Intent(RuntimeEnvironment.getApplication(), EvaluateOrderActivity.class).putExtra("ordersid", ordersid);
		c = evaluate(again);
		// The five pictures come back from preferences in the same order; item 4 still points at
		// gallery file 4.
		assertEquals(5, grid(c.get()).getAdapter().getCount());
		assertEquals(gallery.paths.get(4), EvaluateOrderActivity.mDataList.get(4).sourcePath);

		c.get().findViewById(R.id.imageView1).performClick(); // the back icon drops the draft's pictures
		c.pause().stop().destroy();
		// After the back icon, a new screen shows only the "+" cell.
		assertEquals(1, grid(evaluate(again).get()).getAdapter().getCount());
	}
}
