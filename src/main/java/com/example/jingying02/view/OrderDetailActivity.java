/*
 * Shows the details of one order. onCreate reads the serialized OrderDetailEntity passed under the
 * key "orderDetailEntity", then setView looks up the layout's views and fills them with labelled
 * text plus the product image loaded through xUtils BitmapUtils. setView has to run after
 * setContentView and after the entity is read, because it searches the inflated layout and
 * dereferences the entity. doClick goes back when the view with id imageView1 is clicked.
 */
package com.example.jingying02.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.jingying02.R;
import com.example.jingying02.entity.OrderDetailEntity;
import com.lidroid.xutils.BitmapUtils;

public class OrderDetailActivity extends Activity {

	TextView receiverTv;
	TextView phoneTv;
	TextView addressTv;
	TextView titleTv;
	TextView priceTv;
	TextView ordernoTv;
	TextView orderphoneTv;
	TextView timeTv;
	TextView orderstatusTv;
	ImageView picIv;
	
	OrderDetailEntity orderDetailEntity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		// If the extra is absent, this yields null and setView throws a NullPointerException at
		// its first getter call.
		orderDetailEntity=(OrderDetailEntity) getIntent().getSerializableExtra("orderDetailEntity");
		setView();
	}

	private void setView() {
		receiverTv=(TextView) findViewById(R.id.textView2);
		phoneTv=(TextView) findViewById(R.id.textView3);
		addressTv=(TextView) findViewById(R.id.textView4);
		titleTv=(TextView) findViewById(R.id.textView5);
		priceTv=(TextView) findViewById(R.id.textView6);
		ordernoTv=(TextView) findViewById(R.id.textView9);
		orderphoneTv=(TextView) findViewById(R.id.textView11);
		timeTv=(TextView) findViewById(R.id.textView13);
		orderstatusTv=(TextView) findViewById(R.id.textView15);
		picIv=(ImageView) findViewById(R.id.imageView2);
		
		receiverTv.setText("收货人："+orderDetailEntity.getReceiver());
		phoneTv.setText(orderDetailEntity.getReceiverphone());
		addressTv.setText("收货地址："+orderDetailEntity.getAddress());
		titleTv.setText(orderDetailEntity.getTitle());
		// Joins unit price and quantity into one line, e.g. money "12" and num "3" give
		// "单价：12元x3".
		priceTv.setText("单价："+orderDetailEntity.getMoney()+"元x"+orderDetailEntity.getNum());
		ordernoTv.setText(orderDetailEntity.getTrade_no());
		orderphoneTv.setText(orderDetailEntity.getPhone());
		timeTv.setText(orderDetailEntity.getCreate_time());
		orderstatusTv.setText(orderDetailEntity.getStatus_str());
		
		BitmapUtils bitmapUtils=new BitmapUtils(this);
		// Fetches the image at the entity's pic address and shows it in picIv.
		bitmapUtils.display(picIv, orderDetailEntity.getPic());
	}

	public void doClick(View v){
		switch (v.getId()) {
		case R.id.imageView1:
			onBackPressed();
			break;

		default:
			break;
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.order_detail, menu);
		return true;
	}

}
