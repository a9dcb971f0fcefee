package com.example.jingying02.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.example.jingying02.R;
import com.lidroid.xutils.BitmapUtils;

/**
 * 启动广告页：显示广告图片约3秒后进入主界面，点击图片直接进入
 */
public class AdvertiseActivity extends Activity {
	Handler handler = new Handler();
	boolean started = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advertise);
		ImageView imageView = (ImageView) findViewById(R.id.imageView1);
		new BitmapUtils(this).display(imageView, getIntent().getStringExtra("pic"));
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				startMain();
			}
		}, 3000);
	}

	public void doClick(View v) {
		switch (v.getId()) {
		case R.id.imageView1:
			startMain();
			break;
		}
	}

	private void startMain() {
		if (started) {
			return;
		}
		started = true;
		handler.removeCallbacksAndMessages(null);
		startActivity(new Intent(this, MainFragmentActivity.class));
		finish();
	}
}
