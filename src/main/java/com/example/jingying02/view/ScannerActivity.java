/*
 * Has no screen of its own. It asks another app for a scan, then opens the result as a web page
 * when it is an http or https address and as a goods id otherwise. It finishes in every case.
 */
package com.example.jingying02.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

/**
 * 扫一扫：调用设备上的扫码应用，网址用网页打开，其余当作商品id打开商品详情
 */
public class ScannerActivity extends Activity {
	private static final int REQUEST = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After recreation from saved state, the scan request is already pending, so starting
		// another would open a second scanner.
		if (savedInstanceState != null) {
			return;
		}
		try {
			startActivityForResult(new Intent("com.google.zxing.client.android.SCAN"), REQUEST);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "请先安装扫码应用", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST && resultCode == RESULT_OK) {
			String result = data.getStringExtra("SCAN_RESULT");
			if (result.startsWith("http://") || result.startsWith("https://")) {
				Intent intent = new Intent(this, WebViewActivity.class);
				intent.putExtra("link", result);
				intent.putExtra("title", "扫描结果");
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, GoodsDetailActivity.class);
				intent.putExtra("id", result);
				startActivity(intent);
			}
		}
		// This line is also reached on cancel and for other request codes, so this activity never
		// stays open once the scanner returns.
		finish();
	}
}
