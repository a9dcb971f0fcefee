/*
 * Shows a payment's order number and amount and loads its payment page in an embedded WebView. All
 * three come from the payEntity extra. The page address is GlobalConsts.HTML plus the entity's
 * url, with its ordersid appended as a query parameter.
 */
package com.example.jingying02.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.example.jingying02.R;
import com.example.jingying02.entity.PayEntity;
import com.example.jingying02.util.GlobalConsts;

//支付：订单号、金额和支付页面
public class PayActivity extends Activity {
	private TextView orderTv;
	private TextView moneyTv;
	private WebView webView;
	PayEntity payEntity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		payEntity = (PayEntity) getIntent().getSerializableExtra("payEntity");
		setView();
	}

	private void setView() {
		orderTv = (TextView) findViewById(R.id.textView1);
		moneyTv = (TextView) findViewById(R.id.textView2);
		webView = (WebView) findViewById(R.id.webView1);
		orderTv.setText(payEntity.getOrder_id());
		moneyTv.setText("￥" + payEntity.getCur_money());
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps the links the page opens inside this WebView instead of
		// handing them to another app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(GlobalConsts.HTML + payEntity.getUrl() + "?ordersid=" + payEntity.getOrdersid());
	}

	public void doClick(View v) {
		switch (v.getId()) {
		case R.id.imageView1:
			onBackPressed();
			break;
		default:
			break;
		}
	}
}
