/*
 * Lists the user's orders, each with its goods lines, and routes taps to order detail, payment or
 * evaluation screens. onCreate posts a "myorder" request; the success callback fills orderEntities
 * with OrderEntity objects, each carrying its own GoodsOrderEntity list, then sets a
 * MyOrderAdapter on listView. The adapter reads orderEntities directly, builds one sub-row per
 * goods line inside each order card, and picks the button's text, state and action from the
 * order's status_str. Tapping a goods line sends a second request for that line and opens
 * OrderDetailActivity with the parsed result.
 */
package com.example.jingying02.view;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.jingying02.R;
import com.example.jingying02.entity.GoodsOrderEntity;
import com.example.jingying02.entity.OrderDetailEntity;
import com.example.jingying02.entity.OrderEntity;
import com.example.jingying02.entity.PayEntity;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderActivity extends Activity {
	
	/**
	 * Filled by the list callback and read by MyOrderAdapter; it stays null until a response
	 * parses, and the adapter is created only after it is filled.
	 */
	List<OrderEntity> orderEntities;
	/**
	 * Reassigned for every kept order, so each OrderEntity receives its own list instance rather
	 * than one shared list.
	 */
	List<GoodsOrderEntity> goodsOrderEntities;
	ListView listView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order);
		
		// The request starts before listView is looked up; the success callback uses listView, so
		// it relies on the assignment below having run by the time the response is handled.
		LoadGoodsOrder();
		listView = (ListView) findViewById(R.id.listView1);
	}
	
	// 为控件绑定点击事件
	public void doClick(View v) {
		// Only imageView1 is handled, acting as the back action.
		switch (v.getId()) {
		case R.id.imageView1:
			onBackPressed();
			break;

		}
	}
	
	// 加载订单信息
	private void LoadGoodsOrder() {
		HttpUtils httpUtils = new HttpUtils(3000);
		String url = "https://shop.example/index.php?p=api";
		RequestParams params = new RequestParams();
		params.addBodyParameter("name", "order");
		params.addBodyParameter("token", "123");
		params.addBodyParameter("action", "myorder");
		
		// 获取用户登陆成功后的秘钥
		SharedPreferences sharedPreferences = getSharedPreferences("userInfo", MODE_PRIVATE);
		// Null when no secret has been stored under "userInfo".
		String appSecret = sharedPreferences.getString("appSecret", null);
		params.addBodyParameter("sign", appSecret);
			
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			// 加载失败时执行
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				
			}

			// 加载成功时执行
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String json = arg0.result;
				try {
					JSONObject jsonObject = new JSONObject(json);
					JSONArray arydata = jsonObject.getJSONArray("data");
					// A fresh list per response, so parsed orders replace any earlier ones instead
					// of being appended.
					orderEntities = new ArrayList<OrderEntity>();
					
					for(int i=0;i<arydata.length();i++){
						JSONObject datajson = arydata.getJSONObject(i);
						String ordersid = datajson.getString("ordersid");	
						String trade_no = datajson.getString("trade_no");
						String status = datajson.getString("status");
						String orders = datajson.getString("orders");
						String status_str = datajson.getString("status_str");
						String money = datajson.getString("money");
						String payby = datajson.getString("payby");
						String goods_dele = datajson.getString("goods_dele");
						String evaluation = datajson.getString("evaluation");
						
						// Only orders whose goods_dele is "0" are kept; any other value drops the
						// whole order, including its goods, from the list.
						if (goods_dele.equals("0")) {
							JSONArray goodsary = datajson.getJSONArray("goods");
							goodsOrderEntities = new ArrayList<GoodsOrderEntity>();
							
							for(int j=0;j<goodsary.length();j++){
								JSONObject goodsjson = goodsary.getJSONObject(j);
								String pic = goodsjson.getString("pic");
								String saleid = goodsjson.getString("saleid");		
								String title = goodsjson.getString("title");
								String cateid = goodsjson.getString("cateid");
								String catename = goodsjson.getString("catename");
								String fare = goodsjson.getString("fare");	
								String price = goodsjson.getString("price");
								String num = goodsjson.getString("num");
								String goodsmoney = goodsjson.getString("money");
								
								GoodsOrderEntity goodsOrderEntity = new GoodsOrderEntity();
								goodsOrderEntity.setPic(pic);
								goodsOrderEntity.setSaleid(saleid);		
								goodsOrderEntity.setTitle(title);
								goodsOrderEntity.setCateid(cateid);
								goodsOrderEntity.setCatename(catename);
								goodsOrderEntity.setFare(fare);	
								goodsOrderEntity.setPrice(price);
								goodsOrderEntity.setNum(num);
								goodsOrderEntity.setMoney(goodsmoney);
								goodsOrderEntities.add(goodsOrderEntity);
							}
							
							OrderEntity orderEntity = new OrderEntity();
							orderEntity.setOrdersid(ordersid);
							orderEntity.setTrade_no(trade_no);
							orderEntity.setStatus(status);
							orderEntity.setOrders(orders);
							orderEntity.setStatus_str(status_str);
							orderEntity.setMoney(money);
							orderEntity.setPayby(payby);
							orderEntity.setGoodsOrderEntities(goodsOrderEntities);
							orderEntity.setEvaluation(evaluation);
							orderEntities.add(orderEntity);
						}
						
						
					}		
					
					// Created after the loop, so getCount sees the complete list from the start.
					MyOrderAdapter adapter = new MyOrderAdapter();
					listView.setAdapter(adapter);
				} catch (JSONException e) {
					// A missing key or wrong type anywhere aborts the whole parse, so no adapter
					// is set and the list stays empty.
					e.printStackTrace();
				}
			}
				
		});
	}
			
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.my_order, menu);
		return true;
	}

	/**
	 * Holds no data of its own; every method reads the activity's orderEntities.
	 */
	class MyOrderAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return orderEntities.size();
		}

		@Override
		public Object getItem(int arg0) {
			return orderEntities.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			// Each call inflates a new row and ignores convertView, so the goods lines added to
			// linearLayout below never pile onto a row used for another order.
			final ViewHolder holder = new ViewHolder();
			View view = View.inflate(MyOrderActivity.this, R.layout.my_order__item, null);
			holder.ordertimeTv = (TextView) view.findViewById(R.id.textView1);
			holder.linearLayout = (LinearLayout) view.findViewById(R.id.linearLayout1);
			holder.statusTv = (TextView) view.findViewById(R.id.textView2);
			holder.totalTv = (TextView) view.findViewById(R.id.textView3);
			holder.gobuyBtn = (Button) view.findViewById(R.id.button1);
			
			view.setTag(holder);
			
			final OrderEntity orderEntity = orderEntities.get(position);			
			List<GoodsOrderEntity> goodsOrderEntities = orderEntity.getGoodsOrderEntities();
			
			// One order_item view per goods line, added in list order into the card's
			// linearLayout.
			for(int i=0;i<goodsOrderEntities.size();i++){
				View itemview = View.inflate(MyOrderActivity.this, R.layout.order_item, null);
				itemview.setId(position);
				holder.linearLayout.addView(itemview);
				ImageView picIv = (ImageView) itemview.findViewById(R.id.imageView1);
				TextView titleTv = (TextView) itemview.findViewById(R.id.textView1);
				TextView priceTv = (TextView) itemview.findViewById(R.id.textView2);
				TextView typeTv = (TextView) itemview.findViewById(R.id.textView3);
				TextView fareTv = (TextView) itemview.findViewById(R.id.textView4);
				
				GoodsOrderEntity goodsOrderEntity = goodsOrderEntities.get(i);
				
				BitmapUtils bitmapUtils = new BitmapUtils(MyOrderActivity.this);
				bitmapUtils.display(picIv, goodsOrderEntity.getPic());
				titleTv.setText(goodsOrderEntity.getTitle());
				
				// Unit price is the line total divided by quantity: money "30.00" with num "3"
				// gives 10.0, shown as "10.0元 x3". Integer.valueOf throws NumberFormatException on
				// a non-integer num, and num "0" yields Infinity because the division is done in
				// double.
				double money = Double.valueOf(goodsOrderEntity.getMoney());
				int num = Integer.valueOf(goodsOrderEntity.getNum());
				
				double price = (money/num);
				priceTv.setText(price+"元 x"+goodsOrderEntity.getNum());				
				typeTv.setText("类型："+goodsOrderEntity.getCatename());
				fareTv.setText("(邮费"+goodsOrderEntity.getFare()+")");
				
				// Captured per line so each sub-row's click requests its own line; orderEntity is
				// the card's order, shared by all its lines.
				final String saleid = goodsOrderEntity.getSaleid();
				
				itemview.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						HttpUtils httpUtils = new HttpUtils(3000);
						String url = "https://shop.example/index.php?p=api";
						// The line is identified by ordersid plus saleid, and the secret is read
						// again at click time.
						RequestParams params = new RequestParams();
						params.addBodyParameter("name", "orderDetail");
						params.addBodyParameter("token", "123");
						params.addBodyParameter("action", "Goodsdetail");
						params.addBodyParameter("is_ajax", "1");
						params.addBodyParameter("ordersid", orderEntity.getOrdersid());
						params.addBodyParameter("saleid", saleid);
						
						// 获取用户登陆成功后的秘钥
						SharedPreferences sharedPreferences = getSharedPreferences("userInfo", MODE_PRIVATE);
						String appSecret = sharedPreferences.getString("appSecret", null);
						params.addBodyParameter("sign", appSecret);
						
						httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

							// 加载失败时执行
							@Override
							public void onFailure(HttpException arg0, String arg1) {
								
							}

							// 加载成功时执行
							@Override
							public void onSuccess(ResponseInfo<String> arg0) {
								String json = arg0.result;
								try {
									JSONObject jsonObject = new JSONObject(json);
									// The response nests three objects, data.sale, data.orderinfo
									// and data.address; if any is missing the parse throws and the
									// detail screen is not opened.
									JSONObject datajson = jsonObject.getJSONObject("data");
									JSONObject salejson = datajson.getJSONObject("sale");
									
									String title = salejson.getString("title");
									String num = salejson.getString("num");
									String money = salejson.getString("money");
									String fare = salejson.getString("fare");	
									
									JSONObject orderinfojson = datajson.getJSONObject("orderinfo");
									
									String ordersid  = orderinfojson.getString("ordersid");
									String trade_no = orderinfojson.getString("trade_no");
									String phone = orderinfojson.getString("phone");
									// The picture comes from orderinfo, not from sale.
									String pic = orderinfojson.getString("pic");
									String create_time = orderinfojson.getString("create_time");
									String status_str = orderinfojson.getString("status_str");
									
									JSONObject addressjson = datajson.getJSONObject("address");
									String address = addressjson.getString("address");
									String receiver = addressjson.getString("receiver");
									String receiverphone = addressjson.getString("phone");
									
									OrderDetailEntity orderDetailEntity = new OrderDetailEntity();
									orderDetailEntity.setTitle(title);
									orderDetailEntity.setNum(num);
									orderDetailEntity.setMoney(money);
									orderDetailEntity.setFare(fare);
									orderDetailEntity.setPic(pic);
									orderDetailEntity.setOrdersid(ordersid);
									orderDetailEntity.setTrade_no(trade_no);
									orderDetailEntity.setPhone(phone);
									orderDetailEntity.setCreate_time(create_time);
									orderDetailEntity.setStatus_str(status_str);
									orderDetailEntity.setAddress(address);
									orderDetailEntity.setReceiver(receiver);
									orderDetailEntity.setReceiverphone(receiverphone);
									
									Intent intent = new Intent(MyOrderActivity.this, OrderDetailActivity.class);
									// The whole entity is handed to OrderDetailActivity as a
									// single extra under "orderDetailEntity".
									intent.putExtra("orderDetailEntity", orderDetailEntity);
									
									startActivity(intent);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
								
						});
					}
				});
			}
			// The order's "orders" field is what is shown as the order time.
			holder.ordertimeTv.setText("下单时间："+orderEntity.getOrders());
			
			String status_str = orderEntity.getStatus_str();
			String evaluation = orderEntity.getEvaluation();
			
			// Status text decides the button: only "待支付", and "交易成功" without an evaluation, keep
			// it enabled with a listener; every other listed status disables it and greys it out.
			// A status not listed here sets neither statusTv nor the button, which keep their
			// layout defaults and get no listener.
			if (status_str.equals("买家已付款")) {
				holder.gobuyBtn.setEnabled(false);
				holder.gobuyBtn.setBackgroundColor(Color.parseColor("#dddddd"));
				holder.gobuyBtn.setText("已付款");
				holder.statusTv.setText(status_str);
			}else if(status_str.equals("已关闭")){
				holder.gobuyBtn.setEnabled(false);
				holder.gobuyBtn.setBackgroundColor(Color.parseColor("#dddddd"));
				holder.gobuyBtn.setText(status_str);
				holder.statusTv.setText(status_str);
			}else if (status_str.equals("待支付")) {
				holder.statusTv.setText(status_str);
				holder.gobuyBtn.setText(status_str);
				holder.gobuyBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// Payment takes the order total formatted to two decimals, e.g. "12.5"
						// becomes "12.50", uses trade_no as order_id, and a fixed alipay submit
						// path as the url.
						PayEntity payEntity = new PayEntity();
						DecimalFormat   df   =   new   DecimalFormat("0.00");
						
						double money = Double.valueOf(orderEntity.getMoney());
						payEntity.setCur_money(df.format(money));
						payEntity.setOrder_id(orderEntity.getTrade_no());
						payEntity.setOrdersid(orderEntity.getOrdersid());
						payEntity.setUrl("index.php/p_pay-name_alipay-exe_submit");

						Intent intent = new Intent(MyOrderActivity.this, PayActivity.class);
						intent.putExtra("payEntity", payEntity);
						
						startActivity(intent);
					}
				});
			}else if(status_str.equals("卖家已发货")){
				holder.statusTv.setText(status_str);
				holder.gobuyBtn.setText(status_str);
				holder.gobuyBtn.setEnabled(false);
				holder.gobuyBtn.setBackgroundColor(Color.parseColor("#dddddd"));
			}else if(status_str.equals("交易成功")){
				// An evaluation of "1" marks an order already rated; anything else offers "去评价",
				// which opens EvaluateOrderActivity with the ordersid.
				if (evaluation.equals("1")) {
					holder.gobuyBtn.setEnabled(false);
					holder.gobuyBtn.setBackgroundColor(Color.parseColor("#dddddd"));
					holder.gobuyBtn.setText("已评价");
					holder.statusTv.setText(status_str);
				}else{
					holder.statusTv.setText(status_str);
					holder.gobuyBtn.setText("去评价");
					holder.gobuyBtn.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent(MyOrderActivity.this, EvaluateOrderActivity.class);
							intent.putExtra("ordersid", orderEntity.getOrdersid());
							startActivity(intent);
						}
					});
				}							
			}else if (status_str.equals("退货中")) {
				holder.statusTv.setText(status_str);
				holder.gobuyBtn.setText(status_str);
				holder.gobuyBtn.setEnabled(false);
				holder.gobuyBtn.setBackgroundColor(Color.parseColor("#dddddd"));
			}else if (status_str.equals("退款中")) {
				holder.statusTv.setText(status_str);
				holder.gobuyBtn.setText(status_str);
				holder.gobuyBtn.setEnabled(false);
				holder.gobuyBtn.setBackgroundColor(Color.parseColor("#dddddd"));
			}else if (status_str.equals("已退款")) {
				holder.statusTv.setText(status_str);
				holder.gobuyBtn.setText(status_str);
				holder.gobuyBtn.setEnabled(false);
				holder.gobuyBtn.setBackgroundColor(Color.parseColor("#dddddd"));
			}else if (status_str.equals("投诉中")) {
				holder.statusTv.setText(status_str);
				holder.gobuyBtn.setText(status_str);
				holder.gobuyBtn.setEnabled(false);
				holder.gobuyBtn.setBackgroundColor(Color.parseColor("#dddddd"));
			}else if (status_str.equals("等待受理")) {
				holder.statusTv.setText(status_str);
				holder.gobuyBtn.setText(status_str);
				holder.gobuyBtn.setEnabled(false);
				holder.gobuyBtn.setBackgroundColor(Color.parseColor("#dddddd"));
			}else if (status_str.equals("受理中")) {
				holder.statusTv.setText(status_str);
				holder.gobuyBtn.setText(status_str);
				holder.gobuyBtn.setEnabled(false);
				holder.gobuyBtn.setBackgroundColor(Color.parseColor("#dddddd"));
			}else if (status_str.equals("受理完成")) {
				holder.statusTv.setText(status_str);
				holder.gobuyBtn.setText(status_str);
				holder.gobuyBtn.setEnabled(false);
				holder.gobuyBtn.setBackgroundColor(Color.parseColor("#dddddd"));
			}
			
			// The total shows the raw money string as received, while the pay flow formats the
			// same value to two decimals.
			holder.totalTv.setText("合计："+orderEntity.getMoney()+"元");
			
			return view;
		}
		
		/**
		 * Holds one row's views; a new holder is made in every getView call.
		 */
		class ViewHolder{
			LinearLayout linearLayout;
			TextView ordertimeTv,statusTv,totalTv;
			Button gobuyBtn;
		}
	}

}
