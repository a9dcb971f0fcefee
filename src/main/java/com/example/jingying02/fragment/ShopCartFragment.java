/*
 * Shows the user's shopping cart, reloading it from the server when the view is created and on
 * each resume. The shops-and-goods JSON is flattened into one list of ShoppingCart rows, each
 * tagged with its shop id, and handed to ShopCartAdapter. The adapter reports back through the
 * handler: message 10 carries the selected total, which turns checkout on or off, and message 11
 * carries the select-all state. An empty cart instead loads recommended goods into a grid.
 * Checkout passes the selected row indices and the whole list to ConfirmOrderActivity, and a
 * broadcast can replace the list or finish the host activity.
 */
package com.example.jingying02.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.jingying02.R;
import com.example.jingying02.adapter.MyGridViewAdapter;
import com.example.jingying02.adapter.ShopCartAdapter;
import com.example.jingying02.entity.GoodsEntity;
import com.example.jingying02.entity.ShoppingCart;
import com.example.jingying02.util.GlobalConsts;
import com.example.jingying02.view.ConfirmOrderActivity;
import com.example.jingying02.view.LoginActivity;
import com.example.jingying02.view.MainFragmentActivity;
import com.example.jingying02.view.MyGridView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopCartFragment extends Fragment {
	
	View view;
	ShopCartAdapter adapter;
	List<ShoppingCart> shoppingCarts;	
	private ListView listView;
	private Button button2;
	private CheckBox checkBox;
	private TextView popTotalPrice;
	private Button popCheckOut;
	private RelativeLayout noshopcart;
	private RelativeLayout gobuyLayout;
	private Button button;
	/**
	 * Value that selectedAll writes into every row; it starts true so the first tap selects
	 * everything, and message 11 keeps it as the opposite of the checkbox state.
	 */
	private boolean flag = true;
	MyGridView gridView;
	private String appSecret;
	ScrollView scrollView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.shopcart_fragment, null);
		button =(Button) view.findViewById(R.id.button1);
		// The checkout button stays disabled and grey until the handler receives a positive total;
		// popCheckOut, set in setView, points to this same button1 view.
		button.setEnabled(false);
		button.setBackgroundColor(Color.LTGRAY);
		SharedPreferences sp = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		// Read before setView, because setView redirects to login when it is null, and
		// LoadShopCart sends it as the sign parameter.
		appSecret = sp.getString("appSecret", null);
		
		setView();
		LoadShopCart();
		return view;
	}
	
	/*
	 * 加载数据
	 */
	public void LoadShopCart(){
		HttpUtils httpUtils = new HttpUtils(3000);
		String url = GlobalConsts.URL;
		RequestParams params = new RequestParams();
		params.addBodyParameter("name", "cart");
		params.addBodyParameter("action", "getCartinfo");
		params.addBodyParameter("sign", appSecret);
		params.addBodyParameter("token", "123");
		httpUtils.send(HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String json = responseInfo.result;
				try {
				    JSONObject jsonObject = new JSONObject(json);
				    JSONObject datajson = jsonObject.getJSONObject(GlobalConsts.KEY_DATA);
				    JSONArray arydata = datajson.getJSONArray(GlobalConsts.KEY_DATA);
				    // An empty data array shows the empty-cart layout; updateShopcartList then
				    // sees size 0 and also loads recommendations.
				    if(arydata.toString().equals("[]")){
				    	noshopcart.setVisibility(View.VISIBLE);
				    	gobuyLayout.setVisibility(View.GONE);
				    } 
				    // Each goods entry becomes one row, so two shops holding 3 and 1 goods give
				    // rows 0 to 3; these positions are the keys used by the selection map.
				    shoppingCarts = new ArrayList<ShoppingCart>();
				    for (int i = 0; i < arydata.length(); i++) {
				    	 JSONObject object = arydata.getJSONObject(i);
				    	JSONObject shop = object.getJSONObject("shop");
						String shopid = shop.getString("shopid");
						shop.getString("name");
						JSONArray goods = object.getJSONArray("goods");
						for (int j = 0; j < goods.length(); j++) {
							JSONObject goodsobject = goods.getJSONObject(j);
							String goodsid = goodsobject.getString("goodsid");
							String title = goodsobject.getString("title");
							String pic = goodsobject.getString("pic");
							String price = goodsobject.getString("price");
							String num = goodsobject.getString("num");
							String saleid = goodsobject.getString("saleid");
							String catname = goodsobject.getString("catname");
							
							ShoppingCart shoppingCart = new ShoppingCart();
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
					// On a parse error updateShopcartList is skipped, so the list on screen is not
					// rebuilt.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if(msg.what == 10){
				// The adapter must send a Float here, or the cast throws.
				float resmultiply = (Float) msg.obj;
				if(resmultiply > 0){
					// A total of 12.5 is shown as "￥12.50"; a total of zero or less shows "￥0.00"
					// and disables checkout.
					DecimalFormat df = new DecimalFormat("0.00"); 
					button.setEnabled(true);
					button.setBackgroundColor(Color.RED);
					popTotalPrice.setText("￥"+df.format(resmultiply));
				}else{
					popTotalPrice.setText("￥0.00");
					button.setEnabled(false);
					button.setBackgroundColor(Color.LTGRAY);
				}
			}else if(msg.what == 11){
				// When the adapter reports every row checked, the checkbox is ticked and flag
				// becomes false, so the next tap on it clears all rows.
				flag = !(Boolean) msg.obj;
				checkBox.setChecked((Boolean) msg.obj);
			}
		};
		
	};
	
	
	/**
	 * 更新购物车号
	 */
	protected void updateShopcartList() {
        // A new adapter is built on every load, and the handler is passed in so it can post
        // messages 10 and 11.
        adapter = new ShopCartAdapter(handler, R.layout.shopcart_item, shoppingCarts, getActivity());
		listView.setAdapter(adapter);
		
		if(shoppingCarts.size()!=0){
			noshopcart.setVisibility(View.GONE);
			gobuyLayout.setVisibility(View.VISIBLE);
		}
		else{
			//没有购物车号，加载热卖推荐
			HttpUtils httpUtils = new HttpUtils(3000);
			String url = GlobalConsts.URL;
			RequestParams params = new RequestParams();
			params.addBodyParameter("name", "appGoodSearch");
			params.addBodyParameter("token", "123");
			params.addBodyParameter("action", "search");
			params.addBodyParameter("limit", "8");
			httpUtils.send(HttpMethod.POST, url, params, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String json = responseInfo.result;
					try {
						JSONObject jsonObject = new JSONObject(json);
					    JSONObject jsondata = jsonObject.getJSONObject(GlobalConsts.KEY_DATA);
					    JSONArray arylist = jsondata.getJSONArray("list");
					    List<GoodsEntity> goodsEntities = new ArrayList<GoodsEntity>();
					    for (int i = 0; i < arylist.length(); i++) {
							JSONObject goodsjson = arylist.getJSONObject(i);
							String goodsid = goodsjson.getString("goodsid");
							String title  = goodsjson.getString("title");
							String pic = goodsjson.getString("pic");
							String sell = goodsjson.getString("sell");
							String price = goodsjson.getString("price");
							String oldprice = goodsjson.getString("oldprice");
							String shopid =  goodsjson.getString("shopid");
							GoodsEntity goodsEntity = new GoodsEntity();
							goodsEntity.setGoodsid(goodsid);
							goodsEntity.setTitle(title);
							goodsEntity.setPic(pic);
							goodsEntity.setSell(sell);
							goodsEntity.setPrice(price);
							goodsEntity.setOldprice(oldprice);
							goodsEntity.setShopid(shopid);
							goodsEntities.add(goodsEntity);
							
						}
					    updateGridView(goodsEntities);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
				}
			});
		}
		
	}
	/**
	 * 更新gridview
	 * @param goodsEntities
	 */
	protected void updateGridView(List<GoodsEntity> goodsEntities) {
		MyGridViewAdapter adapter = new MyGridViewAdapter(goodsEntities, getActivity());
		gridView.setAdapter(adapter);
	}


	private void setView() {
		listView = (ListView) view.findViewById(R.id.listView1);
		button2 = (Button) view.findViewById(R.id.button2);
		checkBox = (CheckBox) view.findViewById(R.id.checkBox1);
		popTotalPrice = (TextView) view.findViewById(R.id.textView4);
		popCheckOut = (Button) view.findViewById(R.id.button1);
		noshopcart = (RelativeLayout) view.findViewById(R.id.noshopcart);
		gobuyLayout = (RelativeLayout) view.findViewById(R.id.gobuyLayout);
		gridView = (MyGridView) view.findViewById(R.id.gridView1);
		scrollView = (ScrollView) view.findViewById(R.id.scrollView1);
		scrollView.scrollBy(0, 0);
		
		//如果进入购物车的时候没有登录提醒用户 登录
		if(appSecret == null){
			Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
			Intent intent2 = new Intent(getActivity(), LoginActivity.class);
			startActivity(intent2);
			getActivity().finish();
		}
		
		ClickListener cl = new ClickListener();
		checkBox.setOnClickListener(cl);
		popCheckOut.setOnClickListener(cl);
		// Goes back to MainFragmentActivity and closes the activity that holds the cart.
		button2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), MainFragmentActivity.class);
				startActivity(intent);
				getActivity().finish();
			}
		});
	}
	
	private final class ClickListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.checkBox1:
				selectedAll();
				break;
			case R.id.button1: //立即结算
				goCheckOut();
				break;
			default:
				break;
			}
		}
		
		
	}
	/**
	 * 结算按钮按下事件
	 * */
	public void goCheckOut(){
		//跳转的时候也要把shopcarts一并传过去
		String shopIndex = deleteOrCheckOutShop();
		// With rows 0 and 2 selected, shopIndex is "0,2". The button is only enabled after a
		// positive total, so at least one row is selected when this runs.
		Intent intent = new Intent(getActivity(),ConfirmOrderActivity.class);
		intent.putExtra("shopIndex", shopIndex);
		intent.putExtra("shopcarts", (Serializable) shoppingCarts);
		startActivity(intent);
	}
	/**
	 * 返回选定的列表号，用逗号隔开
	 * */
	private String deleteOrCheckOutShop() {
		StringBuffer sb=new StringBuffer();
		for (int i = 0; i < shoppingCarts.size(); i++) {
			// The selection state is read through the static ShopCartAdapter.getIsSelected(),
			// keyed by row position.
			if (ShopCartAdapter.getIsSelected().get(i)) {
				sb.append(i);
				sb.append(",");
			}
		}
		// Drops the trailing comma, turning "0,2," into "0,2".
		sb.deleteCharAt(sb.length()-1);
		return sb.toString();
	}
	public void selectedAll() {
		// Before the first successful load there is no adapter, so the tap does nothing.
		if (adapter == null) return;
		for(int i = 0; i<shoppingCarts.size(); i++){
			ShopCartAdapter.getIsSelected().put(i, flag);
		}
		// Redraws the rows so their checkboxes match the new selection.
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onResume() {
		// onCreateView has already called LoadShopCart, so the first display sends two cart
		// requests.
		super.onResume();
		//再次进入购物车页面时刷新页面
		LoadShopCart();
	}
	
	public class MyBroadCastReceiver extends BroadcastReceiver{

		@SuppressWarnings("unchecked")
		@Override
		public void onReceive(Context context, Intent intent) {
			// Replaces the list with the one carried in the intent and rebuilds the adapter from
			// it.
			shoppingCarts = (List<ShoppingCart>) intent.getSerializableExtra("shopcarts");
			updateShopcartList();
			String finish = intent.getStringExtra("finish");
			// Any non-null "finish" extra closes the host activity.
			if(finish != null){
				//收到finish标记则销毁所在Activity
				getActivity().finish();
			}

		}
		
	}

}
