/*
 * Shows the user's shopping cart: on creation it posts the intent's "sign" value to the cart API,
 * flattens the returned shops and their goods into one list of ShoppingCart rows, and hands that
 * list to ShopCartAdapter. The adapter reports back through the handler: message 10 carries the
 * selected total and message 11 whether every row is selected. These messages drive the price
 * label, the checkout button and the select-all box. Select-all and checkout read the adapter's
 * static position-to-selected map, so they only work after the list has loaded. Checkout passes
 * the selected positions and the full list to ConfirmOrderActivity.
 */
package com.example.jingying02.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.jingying02.R;
import com.example.jingying02.adapter.ShopCartAdapter;
import com.example.jingying02.entity.ShoppingCart;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopCartActivity extends Activity {
	private ListView listView;
	ShopCartAdapter  adapter;
	private String appSecret;
	private RelativeLayout noshopcart,gobuyLayout; //购物车空
	private Button button;	
	/**
	 * Value that the next select-all click writes into every row; it changes only in the message
	 * 11 branch below, where it becomes the opposite of the all-selected state.
	 */
	private boolean flag=true;//全选按钮的判别
	List<ShoppingCart>  shoppingCarts;
	//实例化总价和按钮
	private CheckBox checkBox;
	private TextView popTotalPrice;
	private Button popCheckOut;
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 10 carries a Float total. Above zero it is shown with two decimals (12.5
			// becomes "￥12.50") and checkout is enabled; otherwise the label resets and checkout
			// turns grey and disabled.
			if (msg.what==10) {
				float total = (Float)msg.obj;
				if (total > 0) {
					DecimalFormat df = new DecimalFormat("0.00");
					button.setEnabled(true);
					button.setBackgroundColor(Color.RED);

					popTotalPrice.setText("￥" + df.format(total));			

				} else {
					popTotalPrice.setText("￥" + "0.00");
					button.setEnabled(false);
					button.setBackgroundColor(Color.LTGRAY);

				}
				
				
			}else if(msg.what==11){//单选按钮监听
				// Message 11 carries whether all rows are selected. The box mirrors it and flag
				// takes its opposite, so with everything selected the next box click clears every
				// row.
				flag = !((Boolean) msg.obj);
				checkBox.setChecked(((Boolean) msg.obj));
				
				
				
			}
		}
		
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_cart);
		// This is the same view that setView stores as popCheckOut; it stays disabled until
		// message 10 reports a positive total.
		button = (Button) findViewById(R.id.button1);
		button.setEnabled(false);
		button.setBackgroundColor(Color.LTGRAY);
		appSecret = getIntent().getStringExtra("sign");
		// setView must run first because the load callback and updateShopcartList use listView and
		// the two panels.
		setView();
		LoadShopCart();
		
	}
	//获取购物车列表
	public void LoadShopCart(){
		
		HttpUtils httpUtils = new HttpUtils(3000);
		String url = "https://shop.example/index.php?p=api";
		RequestParams params = new RequestParams();
		params.addBodyParameter("name", "cart");
		params.addBodyParameter("action", "getCartinfo");
		params.addBodyParameter("sign", appSecret);
		params.addBodyParameter("token", "123");
		httpUtils.send(HttpRequest.HttpMethod.POST,url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(ShopCartActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
							}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				final String	json = responseInfo.result;
				
				try {
					
					JSONObject jsonObject = new JSONObject(json);
				 	// The goods sit two levels deep, under data.data, as an array of shops; each
				 	// shop has a shop object and a goods array.
				 	JSONObject datajson = jsonObject.getJSONObject("data");
					JSONArray arydata=datajson.getJSONArray("data");
					// An empty array shows the empty-cart panel; the list below is still built,
					// empty, and set on a new adapter.
					if(arydata.toString().equals("[]")){
						noshopcart.setVisibility(View.VISIBLE);
						gobuyLayout.setVisibility(View.GONE);
						
					}
					 // Each goods entry becomes its own row tagged with its shop id, so two shops
					 // with three goods each give six rows, and positions run across all shops in
					 // order.
					 shoppingCarts = new ArrayList<ShoppingCart>();
					for (int i = 0; i < arydata.length(); i++) {
						JSONObject object = arydata.getJSONObject(i);

						JSONObject shop=object.getJSONObject("shop");

						String	shopid = shop.getString("shopid");

						String	shopname = shop.getString("name");
						
						JSONArray goods=object.getJSONArray("goods");
						for (int j = 0; j < goods.length(); j++) {
							JSONObject goodsobject = goods.getJSONObject(j);
						String	goodsid = goodsobject.getString("goodsid");
						String	title = goodsobject.getString("title");
						String	pic = goodsobject.getString("pic");
						String	price = goodsobject.getString("price");
						String	num = goodsobject.getString("num");
						String	saleid = goodsobject.getString("saleid");
						String	catname = goodsobject.getString("catname");

						ShoppingCart shoppingCart=new ShoppingCart();
						shoppingCart.setGoodsid(goodsid);
						shoppingCart.setTitle(title);
						shoppingCart.setPic(pic);
						shoppingCart.setPrice(price);
						shoppingCart.setCount(num);
						shoppingCart.setSaleid(saleid);
						shoppingCart.setType(catname);
						shoppingCart.setShopid(shopid);
						
						shoppingCarts.add(shoppingCart);	
						}
	
				}
					updateShopcartList();
				} catch (JSONException e) {
					e.printStackTrace();
				}
							}
		});
		
	}
	protected void updateShopcartList() {
		// A fresh adapter is built on every load and given the handler, so row changes can report
		// totals and selection back to this activity.
		adapter=new ShopCartAdapter(handler, R.layout.shopcart_item, shoppingCarts, ShopCartActivity.this);
		listView.setAdapter(adapter);
		// Only a non-empty list switches the panels back; the empty case was already handled in
		// the load callback.
		if(shoppingCarts.size()!=0){
			noshopcart.setVisibility(View.GONE);
			gobuyLayout.setVisibility(View.VISIBLE);
		}
	}
	public void doClick(View v) {
		switch (v.getId()) {
		case R.id.imageView1:
			onBackPressed();
			break;
		case R.id.button2:
			Intent intent=new Intent(this, MainFragmentActivity.class);
			startActivity(intent);
			break;		

		}
	}

	private void setView() {
		
		
		listView = (ListView) findViewById(R.id.listView1);
		//实例化总价和按钮
		checkBox = (CheckBox) findViewById(R.id.checkBox1);
		popTotalPrice = (TextView) findViewById(R.id.textView4);
		popCheckOut = (Button) findViewById(R.id.button1);
		noshopcart = (RelativeLayout) findViewById(R.id.noshopcart);
		gobuyLayout = (RelativeLayout) findViewById(R.id.gobuyLayout);

		ClickListener cl = new ClickListener();
		checkBox.setOnClickListener(cl);
		popCheckOut.setOnClickListener(cl);

	}

	private final class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.checkBox1:
				selectedAll(); // 全选
				break;
			case R.id.button1:
				goCheckOut(); // 去結算
				break;
			}
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.shop_cart, menu);
		return true;
	}

	/**
	 * Relies on at least one row being selected, which holds while the checkout button is enabled
	 * by a positive total.
	 */
	public void goCheckOut() {
		String shopIndex = this.deleteOrCheckOutShop();
		
		Intent intent = new Intent(ShopCartActivity.this,ConfirmOrderActivity.class);
		intent.putExtra("shopIndex", shopIndex);
		intent.putExtra("shopcarts", (Serializable)shoppingCarts);
		startActivity(intent);
	}
	


	/**
	 * Builds a comma list of selected positions, e.g. rows 0 and 2 selected give "0,2". The last
	 * character removed is the trailing comma, so at least one row must be selected.
	 */
	private String deleteOrCheckOutShop() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i <shoppingCarts.size(); i++) {
			if (ShopCartAdapter.getIsSelected().get(i)) {
				sb.append(i);
				sb.append(",");
			}	
		}
		sb.deleteCharAt(sb.length() - 1);
		return sb.toString();
	}
	//全选
	public void selectedAll() {
			// Before the first load has created the adapter there is nothing to select.
			if (adapter == null) return;
			for (int i = 0; i <shoppingCarts.size(); i++) {
				// Writes the same flag value for every position, then notifies the adapter so the
				// rows are redrawn.
				ShopCartAdapter.getIsSelected().put(i, flag);
				
			}

			adapter.notifyDataSetChanged();
		
	}
}
