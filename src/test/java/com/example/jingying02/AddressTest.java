/*
 * Robolectric tests that drive the address screens against the backend reached through call, and
 * check both the widgets and the stored list. login runs before every test and keeps the sign that
 * each call needs. addresses reads the stored list and addLisi seeds a second address through that
 * call. row, pick, type and text wrap widget lookups. row waits until the address list is fully
 * bound before reading a row. Tests that skip addLisi expect exactly one starting address (张三, the
 * default), which every count below builds on.
 */
package com.example.jingying02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.jingying02.adapter.AddressAdapter;
import com.example.jingying02.entity.UserInfoEntity;
import com.example.jingying02.view.EditAddressActivity;
import com.example.jingying02.view.EditPersonAddressActivity;
import com.example.jingying02.view.ManagerAddressActivity;
import com.example.jingying02.view.UserInfoActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class AddressTest extends ShopTestCase {

	/**
	 * Session value from loginDemo, passed as the "sign" argument of every call and as the app
	 * secret of the user entity.
	 */
	private String sign;

	/**
	 * Runs before each test, so every test starts with a fresh sign.
	 */
	@Before
	public void login() throws Exception {
		sign = loginDemo();
	}

	private JSONArray addresses() throws Exception {
		// Arguments alternate key and value. The tests read index 0 as the default address,
		// because after a default change the server lists the new default first.
		return call("name", "address", "action", "list", "sign", sign).getJSONArray("data");
	}

	private void addLisi() throws Exception {
		// Seeds a second, non-default address straight through the backend, so the list screen
		// opens with two rows.
		call("name", "address", "action", "addaddress", "sign", sign, "receiver", "李四", "receiver_phone",
				"13900000000", "address", "北京市 北京市 海淀区", "detail_address", "中关村1号");
	}

	/** Row position of the address list once the server's answer has filled it with count rows. */
	private static AddressAdapter.ViewHolder row(ManagerAddressActivity screen, final int count, int position) {
		// Waits for both the adapter count and the laid-out child count. The adapter can report
		// its rows before layout creates child views, and getChildAt would then return null. An
		// exact count also makes a caller wait for a reload, for example from 2 rows to 1 after a
		// delete.
		final ListView list = (ListView) screen.findViewById(R.id.listView1);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count
				&& list.getChildCount() == count);
		// position is a child index. It matches the adapter position only because these short
		// lists lay out every row from position 0.
		return (AddressAdapter.ViewHolder) list.getChildAt(position).getTag();
	}

	private static String text(TextView view) {
		return view.getText().toString();
	}

	private static void type(View screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/**
	 * Idles the main looper first so the column's rows are laid out. It then clicks the child at
	 * position, using position as the item id too.
	 */
	private static void pick(EditAddressActivity region, int listId, int position) {
		ListView list = (ListView) region.findViewById(listId);
		shadowOf(Looper.getMainLooper()).idle();
		list.performItemClick(list.getChildAt(position), position, position);
	}

	@Test
	public void userInfoAddressRowListsTheAddressesDefaultFirst() throws Exception {
		addLisi();
		UserInfoEntity user = new UserInfoEntity();
		user.setPhone(DEMO_PHONE);
		user.setAvatar(server.url() + "/pic/avatar1001.png");
		user.setAppSecret(sign);
		UserInfoActivity info = open(UserInfoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class).putExtra("userInfoEntity", user));
		// relativeLayout4 is the address row on the user-info screen and leads to the address
		// list.
		info.findViewById(R.id.relativeLayout4).performClick();
		ManagerAddressActivity list = follow(info, ManagerAddressActivity.class);
		AddressAdapter.ViewHolder first = row(list, 2, 0), second = row(list, 2, 1);
		assertEquals("张三", text(first.nameTv));
		assertEquals(DEMO_PHONE, text(first.phoneTv));
		// The list joins region and detail with no spaces. The form shows the region
		// space-separated instead (see the region assertions).
		assertEquals("广东省广州市天河区体育西路100号", text(first.addreTv));
		assertEquals("默认地址", text(first.setTv));
		assertTrue(first.checkBox.isChecked());
		assertEquals("李四", text(second.nameTv));
		assertEquals("13900000000", text(second.phoneTv));
		assertEquals("北京市北京市海淀区中关村1号", text(second.addreTv));
		assertEquals("设为默认", text(second.setTv));
		assertFalse(second.checkBox.isChecked());
	}

	@Test
	public void newAddressTakesTheRegionFromTheAssetListAndIsSaved() throws Exception {
		ManagerAddressActivity list = open(ManagerAddressActivity.class);
		// Waits for the initial single row so the first load has finished before the add button is
		// pressed.
		row(list, 1, 0);
		list.findViewById(R.id.button3).performClick();
		EditPersonAddressActivity form = follow(list, EditPersonAddressActivity.class);
		// The list screen finishes when the form opens. After saving, a new list screen is
		// followed from the form.
		assertTrue(list.isFinishing());
		form.findViewById(R.id.relativeLayout4).performClick();
		EditAddressActivity region = follow(form, EditAddressActivity.class);
		// Picking province 2, city 0 and district 1 builds the region text asserted below, and the
		// third pick closes the region screen.
		pick(region, R.id.listView1, 2);
		pick(region, R.id.listView2, 0);
		pick(region, R.id.listView3, 1);
		assertTrue(region.isFinishing());
		// Idles so the region screen's result reaches the form before its text view is read.
		shadowOf(Looper.getMainLooper()).idle();
		TextView regionTv = (TextView) form.findViewById(R.id.textView5);
		assertEquals(View.VISIBLE, regionTv.getVisibility());
		assertEquals("浙江省 杭州市 上城区", text(regionTv));
		View screen = form.getWindow().getDecorView();
		type(screen, R.id.editText1, "李四");
		type(screen, R.id.editText2, "13900000000");
		type(screen, R.id.editText4, "文三路1号");
		form.findViewById(R.id.button1).performClick();
		waitForToast("添加成功");
		AddressAdapter.ViewHolder added = row(follow(form, ManagerAddressActivity.class), 2, 1);
		assertEquals("李四", text(added.nameTv));
		assertEquals("浙江省杭州市上城区文三路1号", text(added.addreTv));
		// A newly added address is not made default: index 1 on the server has is_default "0".
		assertEquals("0", addresses().getJSONObject(1).getString("is_default"));
	}

	@Test
	public void emptyFieldsAreNamedAndNothingIsSent() throws Exception {
		// Built without login extras. setup() runs create, start and resume.
		ActivityController<EditPersonAddressActivity> controller = Robolectric.buildActivity(EditPersonAddressActivity.class).setup();
		EditPersonAddressActivity form = controller.get();
		form.findViewById(R.id.button1).performClick();
		// Every empty field is named in one toast. Only the second, single-field message ends with
		// a newline.
		assertEquals("接收人不能为空\n联系人不能为空\n所在地区不能为空\n详细地址不能为空", ShadowToast.getTextOfLatestToast());
		View screen = form.getWindow().getDecorView();
		type(screen, R.id.editText1, "李四");
		type(screen, R.id.editText2, "13900000000");
		type(screen, R.id.editText4, "文三路1号");
		form.findViewById(R.id.button1).performClick();
		assertEquals("所在地区不能为空\n", ShadowToast.getTextOfLatestToast());
		// Gives any stray request time to reach the server before checking that it still holds
		// only one address.
		settle(500);
		assertEquals(1, addresses().length());
		assertEquals(null, shadowOf(form).getNextStartedActivity());
		// After destroy, no receiver for the "data" action may remain registered.
		controller.pause().stop().destroy();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("data")).isEmpty());
	}

	@Test
	public void editOpensTheFilledFormAndUpdates() throws Exception {
		ManagerAddressActivity list = open(ManagerAddressActivity.class);
		row(list, 1, 0).editBtn.performClick();
		EditPersonAddressActivity form = follow(list, EditPersonAddressActivity.class);
		View screen = form.getWindow().getDecorView();
		assertEquals("张三", ((EditText) screen.findViewById(R.id.editText1)).getText().toString());
		assertEquals(DEMO_PHONE, ((EditText) screen.findViewById(R.id.editText2)).getText().toString());
		assertEquals("广东省 广州市 天河区", text((TextView) screen.findViewById(R.id.textView5)));
		assertEquals("体育西路100号", ((EditText) screen.findViewById(R.id.editText4)).getText().toString());
		type(screen, R.id.editText1, "王五");
		form.findViewById(R.id.button1).performClick();
		waitForToast("更新成功");
		// Saving an edit starts the list screen again.
		started(form, ManagerAddressActivity.class);
		JSONObject address = addresses().getJSONObject(0);
		// The id stays "1", so the edit updated the existing address rather than adding one.
		assertEquals("1", address.getString("id"));
		assertEquals("王五", address.getString("receiver"));
		assertEquals("广东省广州市天河区体育西路100号", address.getString("full_address"));
	}

	@Test
	public void checkingAnotherRowMakesItTheDefault() throws Exception {
		addLisi();
		ManagerAddressActivity list = open(ManagerAddressActivity.class);
		AddressAdapter.ViewHolder first = row(list, 2, 0), second = row(list, 2, 1);
		second.checkBox.performClick();
		waitForToast("设置成功");
		// The other row's checkbox is cleared at once in its already-bound holder, before any
		// reload.
		assertFalse(first.checkBox.isChecked());
		((BaseAdapter) ((ListView) list.findViewById(R.id.listView1)).getAdapter()).notifyDataSetChanged();
		settle(500);
		assertEquals("李四", addresses().getJSONObject(0).getString("receiver"));
		assertEquals("设为默认", text(row(list, 2, 0).setTv));
		// A freshly opened list screen reloads from the server and shows the new default on top.
		AddressAdapter.ViewHolder top = row(open(ManagerAddressActivity.class), 2, 0);
		assertEquals("李四", text(top.nameTv));
		assertEquals("默认地址", text(top.setTv));
	}

	@Test
	public void deleteRemovesTheRowAndReloads() throws Exception {
		addLisi();
		ManagerAddressActivity list = open(ManagerAddressActivity.class);
		// Deletes the second row. row(list, 1, 0) then waits for the reload down to one row.
		row(list, 2, 1).deleteBtn.performClick();
		waitForToast("删除成功");
		assertEquals("张三", text(row(list, 1, 0).nameTv));
		assertEquals(1, addresses().length());
	}
}
