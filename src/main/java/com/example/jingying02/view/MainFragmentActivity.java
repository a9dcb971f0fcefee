/*
 * Hosts the app's main screen, with five tabs. Five radio buttons choose among five fragments that
 * share one container, and only the active fragment is shown. onCreate first wires the views and
 * then the tab listeners. It then posts the installed version name to the server and, if the reply
 * asks for it, shows an update dialog that passes the returned URL to UpdateService. A registered
 * receiver closes the screen on a FINISH_ACTIVITY broadcast, and the back key must be pressed
 * twice within two seconds to exit. currentIndex records the fragment now shown and is shared by
 * setupView and the tab listener.
 */
package com.example.jingying02.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Toast;

import com.example.jingying02.R;
import com.example.jingying02.biz.UpdateService;
import com.example.jingying02.fragment.ClassFragment;
import com.example.jingying02.fragment.FoodFragment;
import com.example.jingying02.fragment.LiveFragment;
import com.example.jingying02.fragment.MeFragment;
import com.example.jingying02.fragment.ShopCartFragment;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MainFragmentActivity extends FragmentActivity {

	MyButtonListener myButtonListener;
	/**
	 * Indexed like fragmentArray: radio0 to radio4 map to positions 0 to 4, so button i always
	 * selects fragmentArray[i].
	 */
	RadioButton[] btnArray = new RadioButton[5];

	/**
	 * Index of the fragment now shown; setupView sets it and MyButtonListener advances it after
	 * each switch.
	 */
	int currentIndex;
	/**
	 * Target index from the last click; it keeps its old value if the clicked view's id matches
	 * none of the five radios.
	 */
	int selectedIndex;

	FoodFragment foodFragment;
	ClassFragment classFragment;
	LiveFragment liveFragment;
	MeFragment meFragment;
	ShopCartFragment shopCartFragment;
	/**
	 * Order is food, class, live, shopCart, me, so the me tab is index 4 and the cart is index 3.
	 */
	Fragment[] fragmentArray = null;

	/**
	 * Time in ms of the last back press that showed the exit toast; it starts at 0, so the first
	 * press always shows the toast.
	 */
	private long mExitTime;
	MyBroadCastReceiver myBroadCastReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_fragment);
		// setupView must run before addListener, because addListener dereferences every btnArray
		// slot filled here.
		setupView();
		addListener();

		// A NameNotFoundException for this app's own package only prints a trace; the screen still
		// opens, without a version check.
		try {
			checkVersion();

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		IntentFilter intentFilter = new IntentFilter();
		// The data action is registered, but MyBroadCastReceiver acts only on FINISH_ACTIVITY.
		intentFilter.addAction("data");
		intentFilter.addAction("FINISH_ACTIVITY");
		myBroadCastReceiver = new MyBroadCastReceiver();
		this.registerReceiver(myBroadCastReceiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate, so the receiver lives exactly as long as this
		// activity.
		unregisterReceiver(myBroadCastReceiver);
		super.onDestroy();
	}

	public static ArrayList<Activity> listActivity = new ArrayList<Activity>();

	/**
	 * Posts the installed versionName with action chkVersion. A reply whose error field is
	 * anything other than "0" is taken to mean a newer version exists, and its data field holds
	 * the URL passed on for the update.
	 */
	private void checkVersion() throws PackageManager.NameNotFoundException {
		PackageInfo packageInfo= getApplicationContext().getPackageManager()
				.getPackageInfo(getPackageName(), 0);
		String versionName=packageInfo.versionName;
		// Uses a 3000 ms connection timeout.
		HttpUtils httpUtils=new HttpUtils(3000);
		String url="https://shop.example/index.php?p=api";
		RequestParams params=new RequestParams();
		params.addBodyParameter("name", "appIndex");
		params.addBodyParameter("token", "YOUR_API_TOKEN");
		params.addBodyParameter("action", "chkVersion");
		params.addBodyParameter("version", versionName);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,new RequestCallBack<String>() {

			public void onSuccess(ResponseInfo<String> responseInfo) {
				String json =responseInfo.result;
				try {
					JSONObject jsonObject = new JSONObject(json);
					String error = jsonObject.getString("error");
					// Any error value other than "0", for example "1", opens the dialog; "0" shows
					// nothing.
					if (!error.equals("0")) {
						final String url = jsonObject.getString("data");
						AlertDialog.Builder alert = new AlertDialog.Builder(MainFragmentActivity.this);
						alert.setTitle("软件升级")
								.setMessage("发现新版本,建议立即更新使用.")
								.setPositiveButton("更新",new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {

										// Only the positive button starts UpdateService, passing
										// the app name resource id and the URL from the reply.
										Intent updateIntent=new Intent(MainFragmentActivity.this, UpdateService.class);
										updateIntent.putExtra("titleId", R.string.app_name);
										updateIntent.putExtra("url", url);
										startService(updateIntent);
									}
								})
								.setNegativeButton("取消", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
														int where) {
										dialog.dismiss();
									}
								});
						alert.create().show();
					}
				} catch (JSONException e) {
					// Malformed JSON, or a missing error or data key, skips the prompt silently.
					e.printStackTrace();
				}

			}

			// Network failures are ignored, so an unreachable server just means no update prompt.
			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Example: with mExitTime at 0, the first press shows the toast and stores now, say T.
			// A second press at T+1500 gives 1500, which is not above 2000, so the screen
			// finishes. A press at T+2500 shows the toast again and restarts the window.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				finish();
			}
			// Consumes the back key so the default handling never runs.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void addListener() {
		myButtonListener = new MyButtonListener();
		for (int i = 0; i < btnArray.length; i++) {
			btnArray[i].setOnClickListener(myButtonListener);
		}
	}

	private void setupView() {
		btnArray[0] = (RadioButton) findViewById(R.id.radio0);
		btnArray[1] = (RadioButton) findViewById(R.id.radio1);
		btnArray[2] = (RadioButton) findViewById(R.id.radio2);
		btnArray[3] = (RadioButton) findViewById(R.id.radio3);
		btnArray[4] = (RadioButton) findViewById(R.id.radio4);
		btnArray[0].setChecked(true);

		// 初始化各个Fragments
		foodFragment = new FoodFragment();
		classFragment = new ClassFragment();
		liveFragment = new LiveFragment();
		meFragment = new MeFragment();
		shopCartFragment = new ShopCartFragment();

		fragmentArray = new Fragment[] { foodFragment, classFragment,
				liveFragment, shopCartFragment, meFragment };

		FragmentManager fm = this.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		// fragid 1 opens the me tab; any other value, or a missing extra (read as -1), opens the
		// food tab.
		int id = getIntent().getIntExtra("fragid", -1);
		if (id == 1) {
			btnArray[4].setChecked(true);
			currentIndex = 4;
			// Only the starting fragment is added here; MyButtonListener adds each of the others
			// on its first selection.
			ft.add(R.id.fragment_container, meFragment);
			ft.show(meFragment);
		} else {
			btnArray[0].setChecked(true);
			currentIndex = 0;
			ft.add(R.id.fragment_container, foodFragment);
			ft.show(foodFragment);
		}
		ft.commit();
	}

	class MyBroadCastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Every other action, including data, is ignored.
			if (intent.getAction().equals("FINISH_ACTIVITY")) {
				MainFragmentActivity.this.finish();

			}

		}

	}

	public class MyButtonListener implements
			android.view.View.OnClickListener {
		public void onClick(View view) {
			try {
				// 得到被选中的按钮的ID值
				switch (view.getId()) {
				case R.id.radio0:
					selectedIndex = 0;
					break;
				case R.id.radio1:
					selectedIndex = 1;
					break;
				case R.id.radio2:
					selectedIndex = 2;
					break;
				case R.id.radio3:
					selectedIndex = 3;
					break;
				case R.id.radio4:
					selectedIndex = 4;
					break;
				}

				// Clicking the tab already shown does nothing, so no transaction is built for it.
				if (selectedIndex != currentIndex) {

					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();

					// 隐藏掉当前
					ft.hide(fragmentArray[currentIndex]);

					// 如果还没有添加，添加依次
					if (!fragmentArray[selectedIndex].isAdded()) {
						// The isAdded check keeps a fragment from being added to the container
						// twice; after its first add, a fragment is only hidden and shown.
						ft.add(R.id.fragment_container,
								fragmentArray[selectedIndex]);
					}
					// 显示选中Fragment
					ft.show(fragmentArray[selectedIndex]);
					ft.commit();

					// 释放布局原来选中按钮占用的状态
					btnArray[currentIndex].setSelected(false);
					btnArray[selectedIndex].setSelected(true);
					// Must follow the transaction so that the next click hides the fragment just
					// shown.
					currentIndex = selectedIndex;
				}
			} catch (Exception e) {
				// Any exception during the switch is only printed; if it occurs before the last
				// line, currentIndex keeps its old value.
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
}
