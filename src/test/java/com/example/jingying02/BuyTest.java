/*
 * Drives the buying flow under Robolectric against the `ShopTestCase` test server: choosing spec
 * options on a goods detail screen, the cart tab and cart screen, checkout into the confirm
 * screen, order submission, the pay screen and the my-orders list. Each test logs in first, and
 * the returned sign is passed to every direct server call, so the screens and the server-side
 * checks act on one account. Helpers drive the UI (`detail`, `choose`, `checkout`, `rows`,
 * `total`) and read server state back (`serverCart`, `myOrders`). Most assertions compare what a
 * screen shows with what the server reports. Screens load asynchronously, so most steps wait on a
 * condition instead of asserting at once.
 */
package com.example.jingying02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.jingying02.entity.PayEntity;
import com.example.jingying02.view.ConfirmOrderActivity;
import com.example.jingying02.view.EvaluateOrderActivity;
import com.example.jingying02.view.GoodsDetailActivity;
import com.example.jingying02.view.MainFragmentActivity;
import com.example.jingying02.view.ManagerAddressActivity;
import com.example.jingying02.view.MyOrderActivity;
import com.example.jingying02.view.OrderDetailActivity;
import com.example.jingying02.view.OrderListActivity;
import com.example.jingying02.view.PayActivity;
import com.example.jingying02.view.ShopCartActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.List;
import java.util.Scanner;

public class BuyTest extends ShopTestCase {
	/**
	 * Set before every test; `add`, `serverCart`, `myOrders`, `order` and the cart intent in
	 * `checkout` all pass it, so every server call and screen works on the same logged-in account.
	 */
	private String sign;

	@Before
	public void login() throws Exception {
		// Runs before each test, so no test depends on a login made by another.
		sign = loginDemo();
	}

	@Test
	public void addToCartTakesTheSaleOfTheChosenOptions() throws Exception {
		GoodsDetailActivity d = detail("101");
		choose(d, R.id.joincarBtn);
		// With the panel open and no option chosen, two taps of `button3` raise the quantity from
		// 1 to 3.
		d.findViewById(R.id.button3).performClick();
		d.findViewById(R.id.button3).performClick();
		// Confirming with no spec chosen must be refused with the choose-options-first toast.
		d.findViewById(R.id.imageView4).performClick();
		waitForToast("请先选择规格");
		// Tapping `nouseLayout` leaves the panel, so the next `choose` reopens it from scratch.
		d.findViewById(R.id.nouseLayout).performClick();
		choose(d, R.id.joincarBtn, 1, 1); // 蓝白条纹, 1.8米床
		// The quantity raised to 3 earlier is back to 1 after the panel is reopened, so the cart
		// gets one piece.
		assertEquals("1", text(d, R.id.textView10));
		d.findViewById(R.id.imageView4).performClick();
		waitForToast("已成功加入购物车");
		// Choosing option 1 in both spec groups resolves to sale 101004, and the server holds one
		// of it.
		assertEquals("101004x1", serverCart());

		// Clears the toast record so the same success text from the first add cannot satisfy the
		// wait for the second add.
		ShadowToast.reset();
		d = detail("110");
		choose(d, R.id.joincarBtn, 1); // attrib "false": 灰色 carries its own sale
		d.findViewById(R.id.imageView4).performClick();
		waitForToast("已成功加入购物车");
		// Gives the second add time to reach the server before the cart is read; the new line
		// comes after the first one.
		settle(300);
		assertEquals("101004x1 110002x1", serverCart());
	}

	@Test
	public void cartTabShowsRecommendationsWhenEmptyThenCountsTotalsSelectsAndDeletes() throws Exception {
		// Built through a controller rather than `open` so the test can later pause and resume it
		// to make the cart tab reload.
		ActivityController<MainFragmentActivity> host = Robolectric.buildActivity(MainFragmentActivity.class).setup();
		final MainFragmentActivity main = host.get();
		main.findViewById(R.id.radio3).performClick();
		// `radio3` switches to the cart tab; its views exist only after the switch, and `cartRoot`
		// needs `noshopcart` to be present.
		waitFor(() -> main.findViewById(R.id.noshopcart) != null);
		final View root = cartRoot(main);
		// An empty cart shows a recommendation grid; the wait ends when it holds 8 cells.
		waitFor(() -> ((GridView) root.findViewById(R.id.gridView1)).getCount() == 8);
		View bar = root.findViewById(R.id.gobuyLayout);
		assertEquals(View.VISIBLE, root.findViewById(R.id.noshopcart).getVisibility());
		assertEquals(View.GONE, bar.getVisibility());

		// These lines are added on the server behind the screen's back; the pause/resume below
		// makes the tab fetch them.
		add("101004", "2");
		add("110002", "1");
		host.pause().resume();
		ListView list = rows(root, 2);
		View row0 = list.getChildAt(0), row1 = list.getChildAt(1);
		assertEquals(View.VISIBLE, bar.getVisibility());
		// Each row reads as name|option|price|quantity, as assembled by `row`.
		assertEquals("纯棉四件套 简约条纹|蓝白条纹 1.8米床|199.00|2", row(row0));
		assertEquals("速干运动毛巾|灰色|39.00|1", row(row1));
		View checkout = bar.findViewById(R.id.button1);
		// Checkout stays disabled while no row is checked.
		assertFalse(checkout.isEnabled());
		row0.findViewById(R.id.checkBox1).performClick();
		// Checking row 0 alone gives 199.00 x 2 = 398.00.
		total(bar, "￥398.00");
		assertTrue(checkout.isEnabled());
		// `button2` on a row adds one: 199.00 x 3 = 597.00; `button1` then takes it back to 2 and
		// 398.00.
		row0.findViewById(R.id.button2).performClick();
		total(bar, "￥597.00");
		row0.findViewById(R.id.button1).performClick();
		total(bar, "￥398.00");
		assertEquals("2", text(row0, R.id.textView6));

		CheckBox all = (CheckBox) bar.findViewById(R.id.checkBox1);
		all.performClick();
		// Select-all adds row 1's 39.00 x 1: 398.00 + 39.00 = 437.00, and both row boxes become
		// checked.
		total(bar, "￥437.00");
		assertTrue(all.isChecked() && ((CheckBox) list.getChildAt(1).findViewById(R.id.checkBox1)).isChecked());
		// A second tap clears every row: the total is 0.00, checkout is disabled and the
		// select-all box is unchecked.
		all.performClick();
		total(bar, "￥0.00");
		assertFalse(checkout.isEnabled() || all.isChecked());

		// Only row 1 is checked now, so the total is 39.00.
		row1.findViewById(R.id.checkBox1).performClick();
		total(bar, "￥39.00");
		// Row 0 is at 2: the first minus takes it to 1; the second, at 1, opens the delete dialog
		// instead of reaching 0.
		row0.findViewById(R.id.button1).performClick();
		row0.findViewById(R.id.button1).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否删除该商品", shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForToast("删除成功");
		// The adapter shrinks to the one remaining row.
		assertEquals(1, list.getAdapter().getCount());
		settle(300);
		// The row that was row 1 keeps its checked state after the delete, so the total stays
		// 39.00 and the server holds only that sale.
		assertTrue(((CheckBox) list.getChildAt(0).findViewById(R.id.checkBox1)).isChecked());
		total(bar, "￥39.00");
		assertEquals("110002x1", serverCart());
	}

	@Test
	public void selectAllBeforeAnyCartHasLoadedChangesNothingAndAFailedLoadIsTold() throws Exception {
		// With the server unreachable, no cart can load.
		goOffline();
		MainFragmentActivity main = open(MainFragmentActivity.class);
		main.findViewById(R.id.radio3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Select-all is tapped before any cart rows exist; the test only needs this tap not to
		// throw.
		cartRoot(main).findViewById(R.id.gobuyLayout).findViewById(R.id.checkBox1).performClick();
		settle(500); // the home tab's own failed loads
		ShadowToast.reset();
		// A cart screen opened with a sign while offline must report the failed load with a toast.
		ShopCartActivity cart = open(ShopCartActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ShopCartActivity.class).putExtra("sign", sign));
		waitForToast("加载失败");
		// Select-all on an empty, failed cart screen must not throw either.
		cartRoot(cart).findViewById(R.id.gobuyLayout).findViewById(R.id.checkBox1).performClick();
	}

	@Test
	public void cartScreenFromDetailShowsEmptyThenRowsAndCancelKeepsTheRow() throws Exception {
		GoodsDetailActivity d = detail("101");
		// The cart button on the detail screen opens the cart screen; `follow` opens the activity
		// that was started.
		d.findViewById(R.id.shopcarBtn).performClick();
		// With nothing in the cart, the empty layout shows and the checkout bar is hidden.
		final View empty = cartRoot(follow(d, ShopCartActivity.class));
		waitFor(() -> empty.findViewById(R.id.noshopcart).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, empty.findViewById(R.id.gobuyLayout).getVisibility());

		// After a server-side add, opening the cart again from the same detail screen shows the
		// new row.
		add("103001", "1");
		d.findViewById(R.id.shopcarBtn).performClick();
		View root = cartRoot(follow(d, ShopCartActivity.class));
		View bar = root.findViewById(R.id.gobuyLayout);
		View row = rows(root, 1).getChildAt(0);
		assertEquals("乳胶枕 护颈款|标准装|129.00|1", row(row));
		row.findViewById(R.id.checkBox1).performClick();
		total(bar, "￥129.00");
		assertTrue(bar.findViewById(R.id.button1).isEnabled());
		// At quantity 1, minus asks for deletion instead of lowering the count.
		row.findViewById(R.id.button1).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否删除该商品", shadowOf(dialog).getMessage());
		// Declining the dialog keeps the row, its quantity, the total and the server cart
		// unchanged.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		total(bar, "￥129.00");
		assertEquals("1", text(row, R.id.textView6));
		assertEquals("103001x1", serverCart());
	}

	@Test
	public void checkoutShowsAddressGoodsSumAndFareThenConfirmsTheOrder() throws Exception {
		add("120001", "2"); // 168.00 each, fare 10.00, shop 4
		// Opens the cart screen, selects the single row and checks out into the confirm screen.
		ConfirmOrderActivity confirm = checkout(1);
		assertEquals("收货人：张三", text(confirm, R.id.textView2));
		assertEquals("收货地址：广东省广州市体育西路100号", text(confirm, R.id.textView4));
		assertEquals("清香型白酒 500ml|类型：单瓶|168.00x2|(邮费10.00元)", text(confirm, R.id.title) + "|"
				+ text(confirm, R.id.textView6) + "|" + text(confirm, R.id.textView7) + "|" + text(confirm, R.id.textView8));
		// Goods sum 168.00 x 2 = 336.00 plus fare 10.00 gives 346.00.
		assertEquals("346.00元", text(confirm, R.id.textView14));
		assertEquals("运费：10.00元", text(confirm, R.id.textView15));

		// Submitting starts the pay screen with a `PayEntity` whose order id and amount must match
		// the new server order.
		confirm.findViewById(R.id.button1).performClick();
		PayEntity pay = (PayEntity) started(confirm, PayActivity.class).getSerializableExtra("payEntity");
		// The order just made is the only one, so it is at index 0.
		JSONObject order = myOrders().getJSONObject(0);
		assertEquals(order.getString("ordersid"), pay.getOrdersid());
		// The amount to pay includes the fare, so it equals the screen's 346.00.
		assertEquals("346.00", pay.getCur_money());
		assertEquals("待支付", order.getString("status_str"));
		// Ordering empties the server cart.
		assertEquals("", serverCart());
	}

	@Test
	public void confirmShowsTwoOrThreeGoodsOrMoreAndNeedsAnAddress() throws Exception {
		add("101004", "1");
		add("110002", "1");
		// Two goods lead to `shopIndex` "0,1"; the confirm screen lists both in `orderLayout` and
		// hides the single-goods `detailLayout`.
		ConfirmOrderActivity confirm = checkout(2);
		assertEquals("共2件", text(confirm, R.id.textView9));
		assertEquals(View.GONE, confirm.findViewById(R.id.detailLayout).getVisibility());
		assertEquals(2, ((ViewGroup) confirm.findViewById(R.id.orderLayout)).getChildCount());
		// Tapping the goods area opens a list screen that shows the same count.
		confirm.findViewById(R.id.relativeLayout3).performClick();
		assertEquals("共2件", text(follow(confirm, OrderListActivity.class), R.id.textView2));

		// With four goods in the cart, the preview keeps only three children and shows
		// `imageView4`.
		add("103001", "1");
		add("108001", "1");
		confirm = checkout(4);
		assertEquals("共4件", text(confirm, R.id.textView9));
		assertEquals(View.VISIBLE, confirm.findViewById(R.id.imageView4).getVisibility());
		assertEquals(3, ((ViewGroup) confirm.findViewById(R.id.orderLayout)).getChildCount());

		// Deleting address 1 on the server leaves the account without an address.
		call("name", "address", "action", "deladdress", "id", "1", "sign", sign);
		confirm = checkout(4);
		// With no address, `textView3` replaces the consignee line.
		assertEquals(View.VISIBLE, confirm.findViewById(R.id.textView3).getVisibility());
		assertEquals(View.GONE, confirm.findViewById(R.id.textView2).getVisibility());
		// Submitting without an address is refused with a toast and creates no order.
		confirm.findViewById(R.id.button1).performClick();
		assertEquals("请先填写收货地址", ShadowToast.getTextOfLatestToast());
		assertEquals(0, myOrders().length());
	}

	@Test
	public void buyNowConfirmsTheChosenOptionOrAsksForADefaultAddress() throws Exception {
		GoodsDetailActivity d = detail("110");
		// Buy now on goods 110 with option 1; `button3` raises the quantity from 1 to 2.
		choose(d, R.id.buynowBtn, 1);
		d.findViewById(R.id.button3).performClick();
		// `imageView5` confirms buy now and opens the confirm screen directly, skipping the cart.
		d.findViewById(R.id.imageView5).performClick();
		Intent next = started(d, ConfirmOrderActivity.class);
		settle(300);
		assertNull(shadowOf(d).getNextStartedActivity()); // only the chosen option is bought
		ConfirmOrderActivity confirm = open(ConfirmOrderActivity.class, next);
		assertEquals("收货人：张三", text(confirm, R.id.textView2));
		assertEquals("速干运动毛巾|类型：灰色|39.00x2", text(confirm, R.id.title) + "|"
				+ text(confirm, R.id.textView6) + "|" + text(confirm, R.id.textView7));
		confirm.findViewById(R.id.button1).performClick();
		PayEntity pay = (PayEntity) started(confirm, PayActivity.class).getSerializableExtra("payEntity");
		JSONObject order = myOrders().getJSONObject(0);
		assertEquals(order.getString("ordersid"), pay.getOrdersid());
		JSONObject line = order.getJSONArray("goods").getJSONObject(0);
		// The order line carries the chosen sale 110002 and the quantity 2.
		assertEquals("110002x2", line.getString("saleid") + "x" + line.getString("num"));

		// With the address deleted, buy now opens the address manager instead and asks for a
		// default address.
		call("name", "address", "action", "deladdress", "id", "1", "sign", sign);
		d = detail("101");
		choose(d, R.id.buynowBtn, 0, 0);
		d.findViewById(R.id.imageView5).performClick();
		started(d, ManagerAddressActivity.class);
		assertEquals("请填写默认地址", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void payScreenOpensThePaymentPageOfTheOrderWhichStaysUnpaid() throws Exception {
		add("110002", "1");
		ConfirmOrderActivity confirm = checkout(1);
		// Submits a 39.00 order and opens the pay screen that the confirm screen started.
		confirm.findViewById(R.id.button1).performClick();
		PayActivity pay = follow(confirm, PayActivity.class);
		JSONObject order = myOrders().getJSONObject(0);
		String ordersid = order.getString("ordersid");
		// The pay screen shows the order's `trade_no` and its amount.
		assertEquals(order.getString("trade_no"), text(pay, R.id.textView1));
		assertEquals("￥39.00", text(pay, R.id.textView2));
		// The web view loads the payment page for that order id.
		String page = shadowOf((WebView) pay.findViewById(R.id.webView1)).getLastLoadedUrl();
		assertTrue(page, page.endsWith("/index.php/p_pay-name_alipay-exe_submit?ordersid=" + ordersid));
		// Fetches the page's path and query from the test server; the `\A` delimiter makes
		// `next()` return the whole body.
		Scanner in = new Scanner(new URL(server.url() + new URL(page).getFile()).openStream(), "UTF-8");
		assertTrue(in.useDelimiter("\\A").next().contains("订单 " + ordersid + "：未支付"));
		in.close();
		// Opening the payment page alone does not change the order's status.
		assertEquals("待支付", myOrders().getJSONObject(0).getString("status_str"));
	}

	@Test
	public void myOrdersNewestFirstWithTheButtonOfEachStatusAndTheDetail() throws Exception {
		// Three orders are made in this order; the list shows newest first, so `unpaid` is at
		// index 0 and `done` at index 2.
		String done = order("101004", "2"), shipped = order("103001", "1"), unpaid = order("110002", "1");
		server.setOrderStatus(done, "交易成功");
		server.setOrderStatus(shipped, "卖家已发货");
		final MainFragmentActivity main = open(MainFragmentActivity.class);
		// `radio4` opens the personal tab; `relativeLayout3` appears once it is shown and leads to
		// my orders.
		main.findViewById(R.id.radio4).performClick();
		waitFor(() -> main.findViewById(R.id.relativeLayout3) != null);
		main.findViewById(R.id.relativeLayout3).performClick();
		MyOrderActivity orders = follow(main, MyOrderActivity.class);
		final ListView list = (ListView) orders.findViewById(R.id.listView1);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(3, list.getAdapter().getCount());

		View row = list.getAdapter().getView(0, null, list);
		// Row 0 joins status, button text, total and first goods title; the total is read from the
		// button's parent layout.
		assertEquals("待支付|待支付|合计：39.00元|速干运动毛巾", text(row, R.id.textView2) + "|" + text(row, R.id.button1)
				+ "|" + text(row.findViewById(R.id.button1).getParent(), R.id.textView3) + "|"
				+ text(((ViewGroup) row.findViewById(R.id.linearLayout1)).getChildAt(0), R.id.textView1));
		// An unpaid order's button opens payment for that order and its amount.
		row.findViewById(R.id.button1).performClick();
		PayEntity pay = (PayEntity) started(orders, PayActivity.class).getSerializableExtra("payEntity");
		assertEquals(unpaid + " 39.00", pay.getOrdersid() + " " + pay.getCur_money());

		row = list.getAdapter().getView(1, null, list);
		assertEquals("卖家已发货", text(row, R.id.textView2));
		// A shipped order's button is disabled.
		assertFalse(row.findViewById(R.id.button1).isEnabled());

		row = list.getAdapter().getView(2, null, list);
		// A completed order offers evaluation, which starts the evaluation screen with that order
		// id.
		assertEquals("去评价", text(row, R.id.button1));
		row.findViewById(R.id.button1).performClick();
		assertEquals(done, started(orders, EvaluateOrderActivity.class).getStringExtra("ordersid"));
		((ViewGroup) row.findViewById(R.id.linearLayout1)).getChildAt(0).performClick();
		// Tapping a goods entry of the completed order opens its detail.
		OrderDetailActivity detail = follow(orders, OrderDetailActivity.class);
		// Index 2 of the server list is the completed order, matching the list's order.
		JSONObject order = myOrders().getJSONObject(2);
		assertEquals("收货人：张三", text(detail, R.id.textView2));
		assertEquals("收货地址：广东省广州市天河区体育西路100号", text(detail, R.id.textView4));
		assertEquals(order.getString("trade_no"), text(detail, R.id.textView9));
		assertEquals(order.getString("orders"), text(detail, R.id.textView13));
		assertEquals("交易成功", text(detail, R.id.textView15));
		assertEquals("单价：199.00元x2", text(detail, R.id.textView6));
	}

	/**
	 * Opens a goods detail screen and waits until spec groups are in `sizeLayout`, which happens
	 * only after the goods load, so `choose` can find them.
	 */
	private GoodsDetailActivity detail(String goodsid) {
		final GoodsDetailActivity d = open(GoodsDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), GoodsDetailActivity.class).putExtra("id", goodsid));
		waitFor(() -> ((ViewGroup) d.findViewById(R.id.sizeLayout)).getChildCount() > 0);
		return d;
	}

	/** Opens the spec panel with that button, then taps option choice[g] of spec group g. */
	private static void choose(Activity d, int panel, int... choice) {
		// Clicking the panel button first makes the spec groups tappable; with no `choice` values
		// only the panel is opened.
		d.findViewById(panel).performClick();
		ViewGroup specs = (ViewGroup) d.findViewById(R.id.sizeLayout);
		// `choice[g]` is a child index in group g's `radioGroup1`; an index past the options
		// throws.
		for (int g = 0; g < choice.length; g++) {
			((ViewGroup) specs.getChildAt(g).findViewById(R.id.radioGroup1)).getChildAt(choice[g]).performClick();
		}
	}

	/** The whole cart page (tab or screen): header, list or empty layout, and the bottom bar. */
	private static View cartRoot(Activity host) {
		// Only works once `noshopcart` is inflated, and relies on it sitting two levels below the
		// page root.
		return (View) host.findViewById(R.id.noshopcart).getParent().getParent();
	}

	/**
	 * Waits until the adapter holds exactly `count` rows, then until child views exist, because
	 * callers read rows with `getChildAt`.
	 */
	private static ListView rows(View root, final int count) {
		final ListView list = (ListView) root.findViewById(R.id.listView1);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		settle(300); // the tab loads twice (create and resume)
		waitFor(() -> list.getChildCount() > 0);
		return list;
	}

	/**
	 * Joins name, option, price and quantity with "|", e.g. "速干运动毛巾|灰色|39.00|1".
	 */
	private static String row(View row) {
		return text(row, R.id.textView1) + "|" + text(row, R.id.textView3) + "|" + text(row, R.id.textView5) + "|"
				+ text(row, R.id.textView6);
	}

	/**
	 * Polls the bar's `textView4` until it equals `text`, because totals update after each tap
	 * instead of at once.
	 */
	private static void total(View bar, final String text) {
		waitFor(() -> text.equals(text(bar, R.id.textView4)));
	}

	/**
	 * Takes an `Activity`, a `View` or a view parent cast to `View` (as the my-orders row check
	 * passes); anything else throws `ClassCastException`.
	 */
	private static String text(Object in, int id) {
		View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	/** Selects every row of the cart screen and checks out; returns the confirm screen once its preview is in. */
	private ConfirmOrderActivity checkout(int count) {
		// Opened with the sign so the screen loads this account's cart.
		ShopCartActivity cart = open(ShopCartActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ShopCartActivity.class).putExtra("sign", sign));
		View bar = cart.findViewById(R.id.gobuyLayout);
		rows(cartRoot(cart), count);
		// Select-all then checkout sends every row to the confirm screen.
		bar.findViewById(R.id.checkBox1).performClick();
		bar.findViewById(R.id.button1).performClick();
		Intent next = started(cart, ConfirmOrderActivity.class);
		// Only counts 1, 2 and 4 have an expected `shopIndex`; any other count is checked against
		// "0,1,2,3".
		assertEquals(count == 1 ? "0" : count == 2 ? "0,1" : "0,1,2,3", next.getStringExtra("shopIndex"));
		assertEquals(count, ((List<?>) next.getSerializableExtra("shopcarts")).size());
		final ConfirmOrderActivity confirm = open(ConfirmOrderActivity.class, next);
		// `textView14` holds the sum, which is filled only after the preview loads.
		waitFor(() -> text(confirm, R.id.textView14).length() > 0);
		return confirm;
	}

	private void add(String saleid, String num) throws Exception {
		// Adds on the server only; screens already open show it after their next load.
		call("name", "cart", "action", "addCart", "saleid", saleid, "num", num, "sign", sign);
	}

	/** The server's cart as "SALEIDxNUM ...". */
	private String serverCart() throws Exception {
		// The cart comes back as `data.data`, an array of shops, each with a goods array.
		JSONArray shops = call("name", "cart", "action", "getCartinfo", "sign", sign).getJSONObject("data").getJSONArray("data");
		String lines = "";
		for (int i = 0; i < shops.length(); i++) {
			JSONArray goods = shops.getJSONObject(i).getJSONArray("goods");
			for (int j = 0; j < goods.length(); j++) {
				lines += " " + goods.getJSONObject(j).getString("saleid") + "x" + goods.getJSONObject(j).getString("num");
			}
		}
		// `trim` drops the leading space; an empty cart gives "".
		return lines.trim();
	}

	private JSONArray myOrders() throws Exception {
		// Tests read index 0 as the newest order.
		return call("name", "order", "action", "myorder", "sign", sign).getJSONArray("data");
	}

	/** An order of num of that sale, made on the server; returns its ordersid. */
	private String order(String saleid, String num) throws Exception {
		// Submits an order straight to the server without any screen and returns
		// `payment.ordersid` from the reply.
		return call("name", "order_submit", "action", "confirm", "post[1][" + saleid + "]", num, "is_default", "1",
				"sign", sign).getJSONObject("data").getJSONObject("payment").getString("ordersid");
	}
}
