/*
 * Exercises the account screens against the shop server from ShopTestCase: registration with an
 * SMS code, phone and third-party sign-in, password reset, user info, avatar upload, logout and
 * feedback. Each test drives real activities through their views and plays the system's part where
 * the app hands work to an IntentService. It checks the outcome both on screen, through toasts and
 * started intents, and on the server, by calling it directly with call or login. The After method
 * clears the ShareSDK accounts some tests set, so every sign-in click starts with no account.
 */
package com.example.jingying02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.jingying02.biz.GetVcodeService;
import com.example.jingying02.biz.LoginService;
import com.example.jingying02.biz.MyRegisterService;
import com.example.jingying02.entity.UserInfoEntity;
import com.example.jingying02.view.ChangeNameActivity;
import com.example.jingying02.view.ForgetPasswordActivity;
import com.example.jingying02.view.LoginActivity;
import com.example.jingying02.view.MainFragmentActivity;
import com.example.jingying02.view.RegisterActivity;
import com.example.jingying02.view.SuggestActivity;
import com.example.jingying02.view.UpdatePassActivity;
import com.example.jingying02.view.UserInfoActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.time.Duration;

import javax.imageio.ImageIO;

import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

public class AccountTest extends ShopTestCase {

	@After
	public void forgetSignIns() {
		ShareSDK.setAccount(QQ.NAME, null);
		ShareSDK.setAccount(Wechat.NAME, null);
	}

	@Test
	public void registerWithTheSmsCode() throws Exception {
		RegisterActivity register = open(RegisterActivity.class);
		type(register, R.id.editText1, "13900000001");
		Button code = (Button) register.findViewById(R.id.button1);
		// The click only starts GetVcodeService. runService then plays that service so the code is
		// actually requested.
		code.performClick();
		runService(GetVcodeService.class);
		waitForToast("正在获取验证码");
		// The button starts a 60 second countdown and stops being clickable. One simulated second
		// later it reads 59.
		assertEquals("60秒后可重新发送", code.getText().toString());
		assertFalse(code.isClickable());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("59秒后可重新发送", code.getText().toString());
		// The server's code for this number is kept here to show later that the refused resend
		// leaves it unchanged.
		String sms = server.smsCode("13900000001");
		// After the full 60 seconds the button is clickable again, but the server refuses another
		// send this soon, as the toast and the unchanged code show.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertTrue(code.isClickable());
		code.performClick();
		runService(GetVcodeService.class);
		waitForToast("亲，操作太频繁了喔...");
		assertEquals(sms, server.smsCode("13900000001"));

		type(register, R.id.editText2, sms);
		type(register, R.id.editText3, "abc123");
		click(register, R.id.button2);
		// Registration also goes through a service, MyRegisterService, so it too has to be run by
		// hand.
		runService(MyRegisterService.class);
		waitForToast("注册成功");
		started(register, LoginActivity.class);
		// The new account is checked directly on the server. In these tests error "0" means the
		// login was accepted.
		assertEquals("0", login("13900000001", "abc123").getString("error"));
	}

	@Test
	public void registerNamesEmptyFieldsAndRefusesATakenPhoneOrAWrongCode() throws Exception {
		RegisterActivity register = open(RegisterActivity.class);
		// With every field empty, the code button asks only for the phone number. The register
		// button names every missing field in one toast and starts no service.
		click(register, R.id.button1);
		waitForToast("请输入手机号");
		click(register, R.id.button2);
		waitForToast("请输入手机号\n请输入验证短信\n密码不能为空");
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

		// A phone that is already registered is refused whatever code is given, and the existing
		// account still logs in with its own password.
		type(register, R.id.editText1, DEMO_PHONE);
		type(register, R.id.editText2, "123456");
		type(register, R.id.editText3, "abc123");
		click(register, R.id.button2);
		runService(MyRegisterService.class);
		waitForToast("亲，该号码已经注册过了...");
		assertEquals("0", login(DEMO_PHONE, DEMO_PASSWORD).getString("error"));

		// Clears the toasts recorded so far, so earlier ones cannot satisfy the waits that follow.
		ShadowToast.reset();
		// The code is sent through a direct server call instead of through the screen. A digit is
		// then appended to it, so the typed code is always wrong.
		call("name", "sendVcode", "action", "sendVcode", "phone", "13900000002");
		type(register, R.id.editText1, "13900000002");
		type(register, R.id.editText2, server.smsCode("13900000002") + "9");
		click(register, R.id.button2);
		runService(MyRegisterService.class);
		// A wrong code gets the same toast as a taken phone. No account is created and no screen
		// is started.
		waitForToast("亲，该号码已经注册过了...");
		assertEquals("1", login("13900000002", "abc123").getString("error"));
		assertNull(shadowOf(register).getNextStartedActivity());

		// With answerWithAPicture in effect, both buttons end in refusal toasts and still start no
		// screen.
		answerWithAPicture();
		click(register, R.id.button1);
		runService(GetVcodeService.class);
		waitForToast("亲，操作太频繁了喔...");
		click(register, R.id.button2);
		runService(MyRegisterService.class);
		waitForToast("亲，该号码已经注册过了...");
		assertNull(shadowOf(register).getNextStartedActivity());
	}

	@Test
	public void loginByPhoneOpensTheMeTabWithTheUser() throws Exception {
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.editText1, DEMO_PHONE);
		type(login, R.id.editText2, DEMO_PASSWORD);
		click(login, R.id.button1);
		runService(LoginService.class);
		waitForToast("登录成功");
		// A successful login starts the main screen on tab 1 and finishes the login screen.
		Intent next = started(login, MainFragmentActivity.class);
		assertEquals(1, next.getIntExtra("fragid", -1));
		assertTrue(login.isFinishing());

		MainFragmentActivity main = open(MainFragmentActivity.class, next);
		final ImageView avatar = (ImageView) main.findViewById(R.id.imageView1);
		// The avatar appears only later, so the test waits until a bitmap 40 pixels wide is shown.
		waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 40);
		assertEquals("演示用户", text(main, R.id.textView7));
		// When a user is logged in, the tab hides button1 and shows the nickname.
		assertEquals(View.GONE, main.findViewById(R.id.button1).getVisibility());
		assertFalse(prefs().getString("product", "").isEmpty());
		// The stored appSecret has to work as the sign of a server call, which shows the login
		// saved a working session.
		assertEquals("0", call("name", "address", "action", "list", "sign", prefs().getString("appSecret", null))
				.getString("error"));
	}

	@Test
	public void loginNamesEmptyFieldsAndRefusesWrongPasswordsAndFailedSignIns() throws Exception {
		LoginActivity login = open(LoginActivity.class);
		click(login, R.id.button1);
		// Both empty fields are named in one toast, separated by a newline.
		waitForToast("电话号码/用户名不能为空\n密码不能为空");
		type(login, R.id.editText1, DEMO_PHONE);
		type(login, R.id.editText2, "654321");
		click(login, R.id.button1);
		runService(LoginService.class);
		waitForToast("账号或密码错误");
		// A refused login stores no phone in the preferences.
		assertNull(prefs().getString("phone", null));

		click(login, R.id.imageView2);
		// With no QQ account set, the sign-in reports the auth_error string and starts nothing.
		waitForToast(login.getString(R.string.auth_error));
		assertNull(shadowOf(login).getNextStartedActivity());

		// With an account set but after goOffline, the login fails. The sign-in's own success
		// toast may show before or after the failure toast.
		ShareSDK.setAccount(QQ.NAME, new PlatformDb("qq-demo-openid", "演示QQ", "", "qq-token", "m"));
		goOffline();
		click(login, R.id.imageView2);
		waitFor(() -> ShadowToast.showedToast("登录失败")); // beside the sign-in's own 授权完成, in either order
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void meTabLeftBeforeItsLoginIsAnsweredIsNoLongerTouched() throws Exception {
		loginDemo();
		synchronized (server) { // holds every answer back until the screen is gone
			// The screen goes from setup to destroy inside the lock, so every answer reaches a
			// screen that is already destroyed. settle then lets those answers run, and the test
			// passes when nothing fails while they do.
			Robolectric.buildActivity(MainFragmentActivity.class,
					new Intent(RuntimeEnvironment.getApplication(), MainFragmentActivity.class).putExtra("fragid", 1))
					.setup().pause().stop().destroy();
		}
		settle(1000);
	}

	@Test
	public void qqLoginWithABoundOpenidOpensTheMainScreen() throws Exception {
		// A known openid leads straight to the main screen. Its data1 extra carries the account
		// bound to that openid, and the same appSecret is stored in the preferences.
		ShareSDK.setAccount(QQ.NAME, new PlatformDb("qq-demo-openid", "演示QQ", server.url() + "/pic/qq.png", "qq-token", "m"));
		LoginActivity login = open(LoginActivity.class);
		click(login, R.id.imageView2);
		Intent main = started(login, MainFragmentActivity.class);
		UserInfoEntity user = (UserInfoEntity) main.getSerializableExtra("data1");
		assertEquals("1001", user.getId());
		assertEquals("演示用户", user.getNickname());
		assertEquals("演示QQ", user.getQqname());
		assertEquals(user.getAppSecret(), prefs().getString("appSecret", null));
		assertTrue(login.isFinishing());
	}

	@Test
	public void wechatLoginWithANewOpenidBindsItToAPhoneAndThenLogsIn() throws Exception {
		ShareSDK.setAccount(Wechat.NAME, new PlatformDb("wx-new-openid", "微信用户", server.url() + "/pic/wx.png", "wx-token", "f"));
		LoginActivity login = open(LoginActivity.class);
		click(login, R.id.imageView3);
		// An unknown openid goes to UpdatePassActivity, which carries the openid so it can be
		// bound to an existing phone and password.
		Intent bind = started(login, UpdatePassActivity.class);
		assertEquals("wx-new-openid", bind.getStringExtra("openid"));
		UpdatePassActivity update = open(UpdatePassActivity.class, bind);
		type(update, R.id.editText1, DEMO_PHONE);
		type(update, R.id.editText2, DEMO_PASSWORD);
		click(update, R.id.button2);
		waitForToast("绑定成功");
		started(update, MainFragmentActivity.class);

		// A second sign-in with the same openid now finds the binding and logs straight in, and
		// the account holds the Wechat name.
		click(login, R.id.imageView3);
		UserInfoEntity user = (UserInfoEntity) started(login, MainFragmentActivity.class).getSerializableExtra("data1");
		assertEquals("1001", user.getId());
		assertEquals("微信用户", user.getWcname());
	}

	@Test
	public void forgottenPasswordIsResetWithTheSmsCode() throws Exception {
		LoginActivity login = open(LoginActivity.class);
		click(login, R.id.button2);
		// The controller is kept so the screen can be destroyed at the end.
		ActivityController<ForgetPasswordActivity> screen = Robolectric.buildActivity(ForgetPasswordActivity.class,
				started(login, ForgetPasswordActivity.class)).setup();
		ForgetPasswordActivity forget = screen.get();
		type(forget, R.id.editText1, DEMO_PHONE);
		click(forget, R.id.button1);
		runService(GetVcodeService.class);
		waitForToast("正在获取验证码");
		type(forget, R.id.editText2, server.smsCode(DEMO_PHONE));
		type(forget, R.id.editText3, "654321");
		click(forget, R.id.button2);
		waitForToast("修改密码成功，重新登录");

		type(login, R.id.editText1, DEMO_PHONE);
		type(login, R.id.editText2, "654321");
		click(login, R.id.button1);
		runService(LoginService.class);
		waitForToast("登录成功");
		// After the reset, the old password is refused.
		assertEquals("1", login(DEMO_PHONE, DEMO_PASSWORD).getString("error"));
		// Checks that once the screen is destroyed, it leaves no receiver registered for the code
		// broadcast action.
		screen.pause().stop().destroy();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication())
				.getReceiversForIntent(new Intent("com.example.jingying01.getcode")).isEmpty());
	}

	@Test
	public void changePasswordRowRefusesAnUnknownPhone() throws Exception {
		UserInfoActivity info = openUserInfo();
		// The change-password row opens the forgotten-password screen. An unknown phone is refused
		// there, and the demo password stays valid.
		click(info, R.id.relativeLayout5);
		ForgetPasswordActivity forget = follow(info, ForgetPasswordActivity.class);
		type(forget, R.id.editText1, "13900000009");
		type(forget, R.id.editText2, "123456");
		type(forget, R.id.editText3, "654321");
		click(forget, R.id.button2);
		waitForToast("手机号码错误");
		assertEquals("0", login(DEMO_PHONE, DEMO_PASSWORD).getString("error"));
	}

	@Test
	public void userInfoShowsTheAccountAndChangesTheNickname() throws Exception {
		// Registers a third-party account with openid wx-1 and binds it to the demo phone, so user
		// info has a third-party name to show.
		call("name", "thirdLogin", "action", "register", "openid", "wx-1", "source", "3", "nickname", "微信昵称");
		call("name", "thirdLogin", "action", "updatePass", "phone", DEMO_PHONE, "password", DEMO_PASSWORD, "openid", "wx-1");
		UserInfoActivity info = openUserInfo();
		// The rows fill in after server answers arrive, so the test waits for the address row
		// before reading the others.
		waitFor(() -> "1个收货地址".equals(text(info, R.id.textView7)));
		assertEquals("演示用户", text(info, R.id.textView5));
		assertEquals(DEMO_PHONE, text(info, R.id.textView11));
		assertEquals("微信昵称", text(info, R.id.textView13));
		assertEquals("演示QQ", text(info, R.id.textView15));

		click(info, R.id.relativeLayout3);
		Intent request = started(info, ChangeNameActivity.class);
		ChangeNameActivity change = open(ChangeNameActivity.class, request);
		assertEquals("演示用户", text(change, R.id.editText1));
		type(change, R.id.editText1, "新昵称");
		click(change, R.id.button1);
		waitFor(change::isFinishing);
		// The result ChangeNameActivity set is handed to user info by hand, because the two
		// activities are not connected here.
		shadowOf(info).receiveResult(request, shadowOf(change).getResultCode(), shadowOf(change).getResultIntent());
		assertEquals("新昵称", text(info, R.id.textView5));
		// The new nickname reaches both the screen and the server.
		assertEquals("新昵称", login(DEMO_PHONE, DEMO_PASSWORD).getJSONObject("data").getString("nickname"));
	}

	@Test
	public void avatarFromTheGalleryOrTheCameraIsUploaded() throws Exception {
		UserInfoActivity info = openUserInfo();
		File png = new File(info.getCacheDir(), "gallery.png");
		FileOutputStream out = new FileOutputStream(png);
		// A 160 by 120 PNG in the cache dir serves as the picked gallery image.
		Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		click(info, R.id.cameraBtn);
		// The intent cameraBtn started is answered with the file URI. The image that reaches the
		// server is 80 by 60, half the size on each side.
		shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		waitForToast("更新成功");
		java.awt.image.BufferedImage uploaded = ImageIO.read(new URL(avatarOnServer()));
		assertEquals(80, uploaded.getWidth());
		assertEquals(60, uploaded.getHeight());

		ShadowToast.reset();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click(info, R.id.pictureBtn);
		// A cancelled result starts nothing further.
		shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(info).getNextStartedActivity());
		click(info, R.id.pictureBtn);
		shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivity(), Activity.RESULT_OK, null);
		// An OK result with no data leads on to the crop action. The 80 by 80 bitmap in its data
		// extra is what gets uploaded, so the server's avatar is then 80 high.
		Intent crop = shadowOf(info).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888)));
		waitForToast("更新成功");
		assertEquals(80, ImageIO.read(new URL(avatarOnServer())).getHeight());
	}

	@Test
	public void logoutEndsTheSessionAndReturnsToTheMeTabLoggedOut() throws Exception {
		UserInfoActivity info = openUserInfo();
		String appSecret = prefs().getString("appSecret", null);
		// Logout starts the main screen on tab 1 and finishes user info. It also ends the session
		// on the server, so the old appSecret is refused, and it empties the userInfo preferences.
		click(info, R.id.button1);
		Intent next = started(info, MainFragmentActivity.class);
		assertEquals(1, next.getIntExtra("fragid", -1));
		assertTrue(info.isFinishing());
		waitForToast("已成功退出登录");
		assertEquals("1", call("name", "address", "action", "list", "sign", appSecret).getString("error"));
		assertTrue(prefs().getAll().isEmpty());

		MainFragmentActivity main = open(MainFragmentActivity.class, next);
		// Once logged out, the tab shows button1 and hides the nickname.
		assertEquals(View.VISIBLE, main.findViewById(R.id.button1).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.textView7).getVisibility());
	}

	@Test
	public void feedbackIsSent() throws Exception {
		loginDemo();
		MainFragmentActivity main = open(MainFragmentActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MainFragmentActivity.class).putExtra("fragid", 1));
		click(main, R.id.relativeLayout5);
		SuggestActivity suggest = follow(main, SuggestActivity.class);
		type(suggest, R.id.editText1, "希望增加夜间配送");
		type(suggest, R.id.editText2, DEMO_PHONE);
		click(suggest, R.id.button1);
		waitForToast("提交成功");
	}

	@Test
	public void feedbackNeedsText() throws Exception {
		loginDemo();
		SuggestActivity suggest = open(SuggestActivity.class);
		type(suggest, R.id.editText2, DEMO_PHONE);
		// Text is required even when a phone number is given.
		click(suggest, R.id.button1);
		waitForToast("输入内容不能为空");
	}

	/** Logs the demo account in, opens the 我 tab and, once it shows the user, the user info screen. */
	private UserInfoActivity openUserInfo() throws Exception {
		loginDemo();
		MainFragmentActivity main = open(MainFragmentActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MainFragmentActivity.class).putExtra("fragid", 1));
		// Waiting for the nickname makes sure the tab has loaded the user before the row is
		// clicked.
		waitFor(() -> "演示用户".equals(text(main, R.id.textView7)));
		click(main, R.id.relativeLayout2);
		return follow(main, UserInfoActivity.class);
	}

	/** Plays the system's part for the IntentService the app started. */
	private static <S extends Service> void runService(Class<S> expected) {
		// Takes the next started service off the queue. The test fails if none was started or if a
		// different one was.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		// create and startCommand give the service the intent the app sent, as the system would,
		// with flags 0 and start id 1.
		Robolectric.buildService(expected, intent).create().startCommand(0, 1);
	}

	private org.json.JSONObject login(String phone, String password) throws Exception {
		// A direct server login that does not go through the app's screens. In these tests error
		// is "0" when the login is accepted and "1" when it is refused.
		return call("name", "login", "action", "login", "username", phone, "password", password);
	}

	private String avatarOnServer() throws Exception {
		String avatar = login(DEMO_PHONE, DEMO_PASSWORD).getJSONObject("data").getString("avatar");
		// An avatar still at /pic/avatar1001.png fails the test, so the check only passes once an
		// upload has replaced it.
		assertNotEquals(server.url() + "/pic/avatar1001.png", avatar);
		return avatar;
	}

	private static SharedPreferences prefs() {
		// The preferences file that holds the session. The logout test expects it to be empty
		// afterwards.
		return RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
	}

	/**
	 * Sets the text directly, with no focus change or key events.
	 */
	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
