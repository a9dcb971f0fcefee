/*
 * Shows the title and opens the link from the intent extras in an embedded WebView with JavaScript
 * on. ScannerActivity opens it with a scanned address.
 */
package com.example.jingying02.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.example.jingying02.R;

/**
 * 网页界面：显示标题并在本应用中打开链接
 */
public class WebViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
		TextView titleTv = (TextView) findViewById(R.id.textView1);
		WebView webView = (WebView) findViewById(R.id.webView1);
		titleTv.setText(getIntent().getStringExtra("title"));
		webView.getSettings().setJavaScriptEnabled(true);
		// The default WebViewClient keeps followed links inside this view.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("link"));
	}

	public void doClick(View v) {
		switch (v.getId()) {
		case R.id.imageView1:
			onBackPressed();
			break;
		}
	}
}
