/*
 * Shows an order confirmation screen and submits the order for payment, in one of two modes chosen
 * by the launching Intent. With a "shopIndex" extra it takes the chosen rows from the "shopcarts"
 * list, posts them to the shop API and fills the address, item thumbnails and totals from the
 * reply. Without that extra it shows the single "goodsOrderEntity" and "addressEntity" passed in,
 * with no request. onCreate must bind views before either mode writes to them, and a separate
 * request fetches a value into verifycode. The submit button posts a buy-now or a cart
 * confirmation, depending on whether goodsOrderEntity is set, and on success opens PayActivity
 * with a PayEntity built from the reply.
 */
package com.example.jingying02.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.jingying02.R;
import com.example.jingying02.entity.AddressEntity;
import com.example.jingying02.entity.GoodsOrderEntity;
import com.example.jingying02.entity.PayEntity;
import com.example.jingying02.entity.ShoppingCart;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmOrderActivity extends Activity {

	/**
	 * Items shown on screen and handed to OrderListActivity. Buy-now mode puts one entry here.
	 * Cart mode puts one per selected cart row, added only when the server reply arrives.
	 */
	private List<GoodsOrderEntity> goodsOrderEntities = new ArrayList<GoodsOrderEntity>();
	private float allPrice = 0;// 商品总价
	/**
	 * Cart rows picked by shopIndex, in the order the indices were listed. The same list builds
	 * the request keys and drives the lookup of each row in the reply's cartinfo.
	 */
	private List<ShoppingCart> shoppingCarts;
	/**
	 * Set only by NowBuy, so doClick treats a non-null value as buy-now mode.
	 */
	private GoodsOrderEntity goodsOrderEntity;
	private TextView receiverTv;
	private TextView addressTv;
	private TextView phoneTv;
	private LinearLayout orderLayout;
	private TextView titleTv;
	private TextView typeTv;
	private TextView priceTv;
	private TextView fareTv;
	private TextView totalnumTv;
	private ImageView ellipsisIv;
	private RelativeLayout detailLayout;
	private RelativeLayout bindphoneLayout;
	private TextView userphoneTv;
	/**
	 * Holds the reply's data string once LoadCode's request succeeds. It stays null until then, or
	 * if parsing fails.
	 */
	private String verifycode;
	/**
	 * Totals as the server formats them in the submit reply; they are shown verbatim, not
	 * recomputed.
	 */
	private String sum_money;
	private String total_fee;
	private TextView totalpriceTv;
	private TextView totalfareTv;
	private TextView blankTv;
	/**
	 * Receiving address. It is null until the Intent supplies it or the reply is parsed, and the
	 * cart submit will not proceed while it is null.
	 */
	AddressEntity addressEntity;
	private String defaultPayby;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm_order);

		// setView binds every view field and must run before init, because init writes to those
		// views directly in buy-now mode and from the reply in cart mode.
		setView();
		init();

		// Fired after init, so its request runs alongside the cart request; nothing here waits for
		// its result.
		LoadCode();

	}

	/**
	 * Fills the screen from the Intent without a network call. It always uses the single-item
	 * layout and shows the entity's price, not its money field, times the quantity. The total is
	 * computed locally: price "12.5" and num "3" give 37.5, shown as "37.5元".
	 */
	private void NowBuy() {
		Intent intent = getIntent();
		goodsOrderEntity = (GoodsOrderEntity) intent
				.getSerializableExtra("goodsOrderEntity");
		addressEntity = (AddressEntity) intent
				.getSerializableExtra("addressEntity");
		goodsOrderEntities.add(goodsOrderEntity);
		// Assumes the launcher passed an addressEntity, since loadAddress reads its fields
		// directly.
		loadAddress();
		ImageView imageView = new ImageView(this);
		BitmapUtils bitmapUtils = new BitmapUtils(this);
		imageView.setLayoutParams(new LayoutParams(180, LayoutParams.WRAP_CONTENT));
		imageView.setPadding(0, 0, 10, 0);
		bitmapUtils.display(imageView, goodsOrderEntity.getPic());

		orderLayout.addView(imageView);

		titleTv.setText(goodsOrderEntity.getTitle());
		typeTv.setText("类型：" + goodsOrderEntity.getCatename());
		priceTv.setText(goodsOrderEntity.getPrice() + "x"
				+ goodsOrderEntity.getNum());

		fareTv.setText("(邮费" + goodsOrderEntity.getFare() + "元)");
		// Double.valueOf and Integer.valueOf throw NumberFormatException on non-numeric strings,
		// and nothing here catches it.
		double totalPrice = Double.valueOf(goodsOrderEntity.getPrice())
				* Integer.valueOf(goodsOrderEntity.getNum());

		totalpriceTv.setText(totalPrice + "元");
		totalfareTv.setText("运费：" + goodsOrderEntity.getFare() + "元");

	}

	/**
	 * Posts a getVerify action to the order_submit API and stores the reply's data field in
	 * verifycode. A network failure leaves verifycode unchanged, and a malformed reply only prints
	 * a stack trace.
	 */
	private void LoadCode() {

		HttpUtils httpUtils = new HttpUtils(3000);
		String url = "https://api.shop.example/index.php?p=api";
		RequestParams params = new RequestParams();
		params.addBodyParameter("name", "order_submit");
		params.addBodyParameter("token", "123");
		params.addBodyParameter("action", "getVerify");
		SharedPreferences sp = getSharedPreferences("userInfo",
				Context.MODE_PRIVATE);
		// If userInfo holds no appSecret, getString returns its null default and that null is
		// passed as the sign value.
		String appSecret = sp.getString("appSecret", null);
		params.addBodyParameter("sign", appSecret);
		httpUtils.send(HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String json = responseInfo.result;
						try {
							JSONObject jsonObject = new JSONObject(json);
							verifycode = jsonObject.getString("data");

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {

					}
				});

	}

	/**
	 * Binds the view fields used by both modes. It also shows the phone stored in userInfo, which
	 * is null when none was saved.
	 */
	private void setView() {
		receiverTv = (TextView) findViewById(R.id.textView2);
		phoneTv = (TextView) findViewById(R.id.textView5);
		addressTv = (TextView) findViewById(R.id.textView4);
		blankTv = (TextView) findViewById(R.id.textView3);
		orderLayout = (LinearLayout) findViewById(R.id.orderLayout);
		titleTv = (TextView) findViewById(R.id.title);
		typeTv = (TextView) findViewById(R.id.textView6);
		priceTv = (TextView) findViewById(R.id.textView7);
		fareTv = (TextView) findViewById(R.id.textView8);
		detailLayout = (RelativeLayout) findViewById(R.id.detailLayout);
		totalnumTv = (TextView) findViewById(R.id.textView9);
		ellipsisIv = (ImageView) findViewById(R.id.imageView4);
		bindphoneLayout = (RelativeLayout)findViewById(R.id.bindphoneLayout);
		userphoneTv = (TextView)findViewById(R.id.textView11);
		totalpriceTv = (TextView)findViewById(R.id.textView14);
		totalfareTv = (TextView)findViewById(R.id.textView15);
		SharedPreferences sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		String phone = sp.getString("phone", null);
		userphoneTv.setText(phone);

	}

	/**
	 * Chooses the mode: a non-null shopIndex means cart mode, otherwise buy-now. shopIndex is a
	 * comma-separated list of positions into the shopcarts extra. For "0,2" rows 0 and 2 are
	 * taken, and a row with price "9.5" and count "2" adds 19.0 to allPrice. A non-numeric or
	 * out-of-range index throws here, before any request is sent.
	 */
	private void init() {
		shoppingCarts = new ArrayList<ShoppingCart>();
		String shopIndex = getIntent().getStringExtra("shopIndex");

		if (shopIndex != null) {
			@SuppressWarnings("unchecked")
			ArrayList<ShoppingCart> carts = (ArrayList<ShoppingCart>) getIntent()
					.getSerializableExtra("shopcarts");

			String[] shopIndexs = shopIndex.split(",");
			for (String s : shopIndexs) {
				int position = Integer.valueOf(s);
				ShoppingCart shoppingCart = carts.get(position);
				float shopPrice = Float.valueOf(shoppingCart.getPrice());
				int num = Integer.valueOf(shoppingCart.getCount());
				allPrice += num * shopPrice;
				shoppingCarts.add(shoppingCart);
			}
			// Only the chosen rows are sent; the reply, not allPrice, supplies the totals shown.
			LoadOrderList();
		} else {
			NowBuy();
		}
	}

	/**
	 * Posts the selected rows with action submit to get the priced order back, then rebuilds the
	 * address and item list from the reply. Each row adds two keys: for shopid 7, saleid 42 and
	 * count 2 the body gets goods[42]=42 and post[7][42][num]=2.
	 */
	private void LoadOrderList() {
		HttpUtils httpUtils = new HttpUtils(3000);
		String url = "https://api.shop.example/index.php?p=api";
		RequestParams params = new RequestParams();
		params.addBodyParameter("name", "order_submit");
		params.addBodyParameter("token", "123");
		params.addBodyParameter("action", "submit");

		for (int i = 0; i < shoppingCarts.size(); i++) {

			ShoppingCart shoppingCart = shoppingCarts.get(i);
			String shopid = shoppingCart.getShopid();
			String saleid = shoppingCart.getSaleid();
			String count = shoppingCart.getCount();
			params.addBodyParameter("goods[" + saleid + "]", saleid);
			params.addBodyParameter("post[" + shopid + "][" + saleid + "][num]",
					count);

		}
		
		SharedPreferences sp = getSharedPreferences("userInfo",
				Context.MODE_PRIVATE);
		String appSecret = sp.getString("appSecret", null);
		params.addBodyParameter("sign", appSecret);

		httpUtils.send(HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The same JSON may be parsed twice. The first pass expects an address
						// object; if any key it reads is missing, the catch block parses again
						// without the address.
						String json = responseInfo.result;
						try {
							JSONObject jsonObject = new JSONObject(json);
							JSONObject datajson = jsonObject
									.getJSONObject("data");
							sum_money = datajson.getString("sum_money");
							total_fee = datajson.getString("total_fee");
							defaultPayby = datajson.getString("defaultPayby");
							
							JSONObject jsonaddress = datajson
									.getJSONObject("address");
							String id = jsonaddress.getString("id");
							String province = jsonaddress.getString("province");
							String city = jsonaddress.getString("city");
							String district = jsonaddress.getString("district");
							String detail_address = jsonaddress
									.getString("detail_address");
							String uid = jsonaddress.getString("uid");
							String is_default = jsonaddress
									.getString("is_default");
							String receiver = jsonaddress.getString("receiver");
							String receiver_phone = jsonaddress
									.getString("receiver_phone");
							// Address views are revealed here and again inside loadAddress; the
							// catch path reverses this when the reply lacks an address.
							receiverTv.setVisibility(View.VISIBLE);
							phoneTv.setVisibility(View.VISIBLE);
							addressTv.setVisibility(View.VISIBLE);
							blankTv.setVisibility(View.GONE);
							
							
							addressEntity = new AddressEntity();
							addressEntity.setId(id);
							addressEntity.setProvince(province);
							addressEntity.setCity(city);
							addressEntity.setDistrict(district);
							addressEntity.setDetail_address(detail_address);
							addressEntity.setUid(uid);
							addressEntity.setIs_default(is_default);
							addressEntity.setReceiver(receiver);
							addressEntity.setReceiver_phone(receiver_phone);
							loadAddress();

							JSONObject jsoncartinfo = datajson
									.getJSONObject("cartinfo");

							// Each row is looked up as cartinfo[shopid].goods[saleid]. A row
							// missing from the reply throws, which sends control to the catch
							// block.
							for (int i = 0; i < shoppingCarts.size(); i++) {

								ShoppingCart shoppingCart = shoppingCarts
										.get(i);
								String shopid = shoppingCart.getShopid();
								JSONObject jsonshopid = jsoncartinfo
										.getJSONObject(shopid);

								JSONObject shopjson = jsonshopid
										.getJSONObject("shop");
								shopjson.getString("name");
								JSONObject jsongoods = jsonshopid
										.getJSONObject("goods");
								JSONObject jsonsaleid = jsongoods
										.getJSONObject(shoppingCart.getSaleid());

								String goodsid = jsonsaleid.getString("goodsid");
								String title = jsonsaleid.getString("title");
								String pic = jsonsaleid.getString("pic");
								String cateid = jsonsaleid.getString("cateid");
								String price = jsonsaleid.getString("price");
								String num = jsonsaleid.getString("num");
								String money = jsonsaleid.getString("money");
								String fare = jsonsaleid.getString("fare");
								String catename = jsonsaleid
										.getString("catename");

								GoodsOrderEntity goodsOrderEntity = new GoodsOrderEntity();
								goodsOrderEntity.setGoodsid(goodsid);
								goodsOrderEntity.setTitle(title);
								goodsOrderEntity.setPic(pic);
								goodsOrderEntity.setCateid(cateid);
								goodsOrderEntity.setPrice(price);
								goodsOrderEntity.setNum(num);
								goodsOrderEntity.setMoney(money);
								goodsOrderEntity.setFare(fare);
								goodsOrderEntity.setCatename(catename);
								goodsOrderEntities.add(goodsOrderEntity);
							}
							// Runs once after every row is added, so the layout choice sees the
							// final count.
							loadGoodsOrder();

							
							// Totals come from sum_money and total_fee as the server formatted
							// them.
							totalpriceTv.setText(sum_money+"元");
							totalfareTv.setText("运费："+total_fee+"元");

						} catch (JSONException e) {
							e.printStackTrace();
							try {
								// Fallback for a reply with no usable address: hide the address
								// lines, show blankTv, then parse cartinfo again.
								receiverTv.setVisibility(View.GONE);
								phoneTv.setVisibility(View.GONE);
								addressTv.setVisibility(View.GONE);
								blankTv.setVisibility(View.VISIBLE);
								JSONObject jsonObject = new JSONObject(json);
								JSONObject datajson = jsonObject
										.getJSONObject("data");
							
								JSONObject jsoncartinfo = datajson
										.getJSONObject("cartinfo");

								// A fresh list drops any entries the first pass added before it
								// failed, so no item is counted twice.
								goodsOrderEntities = new ArrayList<GoodsOrderEntity>();
								
								for (int i = 0; i < shoppingCarts.size(); i++) {

									ShoppingCart shoppingCart = shoppingCarts
											.get(i);
									String shopid = shoppingCart.getShopid();
									JSONObject jsonshopid = jsoncartinfo
											.getJSONObject(shopid);

									JSONObject shopjson = jsonshopid
											.getJSONObject("shop");
									shopjson.getString("name");
									JSONObject jsongoods = jsonshopid
											.getJSONObject("goods");
									JSONObject jsonsaleid = jsongoods
											.getJSONObject(shoppingCart.getSaleid());

									String goodsid = jsonsaleid.getString("goodsid");
									String title = jsonsaleid.getString("title");
									String pic = jsonsaleid.getString("pic");
									String cateid = jsonsaleid.getString("cateid");
									String price = jsonsaleid.getString("price");
									String num = jsonsaleid.getString("num");
									String money = jsonsaleid.getString("money");
									String fare = jsonsaleid.getString("fare");
									String catename = jsonsaleid
											.getString("catename");

									GoodsOrderEntity goodsOrderEntity = new GoodsOrderEntity();
									goodsOrderEntity.setGoodsid(goodsid);
									goodsOrderEntity.setTitle(title);
									goodsOrderEntity.setPic(pic);
									goodsOrderEntity.setCateid(cateid);
									goodsOrderEntity.setPrice(price);
									goodsOrderEntity.setNum(num);
									goodsOrderEntity.setMoney(money);
									goodsOrderEntity.setFare(fare);
									goodsOrderEntity.setCatename(catename);
									goodsOrderEntities.add(goodsOrderEntity);
								}
								loadGoodsOrder();

								
								// sum_money and total_fee were assigned before the address lookup
								// in the first pass, so they hold the reply's values here unless
								// that earlier step failed.
								totalpriceTv.setText(sum_money+"元");
								totalfareTv.setText("运费："+total_fee+"元");
								
							} catch (JSONException e1) {
								// A second failure leaves the address hidden and no items shown,
								// with only a printed stack trace.
								e1.printStackTrace();
							}
							

						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {

					}
				});

	}

	/**
	 * Picks a layout from the item count. One item fills the detail block with thumbnail, title,
	 * category, money times num, and fare. Two or three items hide the detail block, show the
	 * count and one small thumbnail each. Counts above three show the count, the first three
	 * thumbnails and the ellipsis image; five items display "共5件" with three pictures.
	 */
	protected void loadGoodsOrder() {

		if (goodsOrderEntities.size() == 1) {
			ImageView imageView = new ImageView(this);
			BitmapUtils bitmapUtils = new BitmapUtils(this);
			imageView.setLayoutParams(new LayoutParams(180,
					LayoutParams.WRAP_CONTENT));
			imageView.setPadding(0, 0, 10, 0);
			bitmapUtils.display(imageView, goodsOrderEntities.get(0).getPic());

			orderLayout.addView(imageView);

			titleTv.setText(goodsOrderEntities.get(0).getTitle());
			typeTv.setText("类型：" + goodsOrderEntities.get(0).getCatename());
			// Uses money rather than price, unlike NowBuy, so this line shows the reply's money
			// value together with the quantity.
			priceTv.setText(goodsOrderEntities.get(0).getMoney() + "x"
					+ goodsOrderEntities.get(0).getNum());

			fareTv.setText("(邮费" + goodsOrderEntities.get(0).getFare() + "元)");
		} else if (goodsOrderEntities.size() != 2
				&& goodsOrderEntities.size() != 3) {

			detailLayout.setVisibility(View.GONE);
			totalnumTv.setVisibility(View.VISIBLE);

			totalnumTv.setText("共" + goodsOrderEntities.size() + "件");
			ellipsisIv.setVisibility(View.VISIBLE);

			// Fixed at three thumbnails; the ellipsis image stands for the rest.
			for (int i = 0; i < 3; i++) {
				ImageView imageView = new ImageView(this);

				imageView.setScaleType(ScaleType.FIT_XY);
				BitmapUtils bitmapUtils = new BitmapUtils(this);
				imageView.setLayoutParams(new LayoutParams(125,
						LayoutParams.WRAP_CONTENT));
				imageView.setPadding(0, 10, 10, 10);

				bitmapUtils
						.display(imageView, goodsOrderEntities.get(i).getPic());

				orderLayout.addView(imageView);
			}

		} else {
			totalnumTv.setVisibility(View.VISIBLE);
			totalnumTv.setText("共" + goodsOrderEntities.size() + "件");
			detailLayout.setVisibility(View.GONE);

			for (int i = 0; i < goodsOrderEntities.size(); i++) {
				ImageView imageView = new ImageView(this);

				imageView.setScaleType(ScaleType.FIT_XY);
				BitmapUtils bitmapUtils = new BitmapUtils(this);
				imageView.setLayoutParams(new LayoutParams(125,
						LayoutParams.WRAP_CONTENT));
				imageView.setPadding(0, 10, 10, 10);

				bitmapUtils
						.display(imageView, goodsOrderEntities.get(i).getPic());

				orderLayout.addView(imageView);
			}

		}

	}

	/**
	 * Click handler for the layout's views, dispatched on view id. The submit button has two
	 * paths. With goodsOrderEntity set, it posts a buyNow confirmNow request and leaves the
	 * switch. Otherwise it requires an address and posts the cart rows with action confirm. Both
	 * paths treat error "0" as success and open PayActivity.
	 */
	public void doClick(View v) {

		switch (v.getId()) {
		case R.id.imageView1:
			onBackPressed();
			break;
		case R.id.bindphoneLayout:
			Intent intent = new Intent(this,UpdatePassActivity.class);
			startActivity(intent);
			break;
		case R.id.button1:

			// Only NowBuy assigns this field, so a non-null value means the screen came from a
			// direct purchase.
			if (goodsOrderEntity != null) {
				
				HttpUtils httpUtils = new HttpUtils(3000);
				String url = "https://api.shop.example/index.php?p=api";
				RequestParams params = new RequestParams();

				params.addBodyParameter("name", "buyNow");
				params.addBodyParameter("token", "123");
				params.addBodyParameter("action", "confirmNow");
				params.addBodyParameter("is_ajax", "1");
				params.addBodyParameter("saleid", goodsOrderEntity.getSaleid());
				params.addBodyParameter("num", goodsOrderEntity.getNum());
				// The chosen address id is sent under the is_default key in both submit paths.
				params.addBodyParameter("is_default", addressEntity.getId());
				params.addBodyParameter("payby", "alipay");
				params.addBodyParameter("android","1");
				SharedPreferences sp = getSharedPreferences("userInfo",
						Context.MODE_PRIVATE);
				String appSecret = sp.getString("appSecret", null);
				params.addBodyParameter("sign", appSecret);
				httpUtils.send(HttpMethod.POST, url, params,
						new RequestCallBack<String>() {

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								String json = responseInfo.result;
								try {
									JSONObject jsonObject = new JSONObject(json);
									String error = jsonObject.getString("error");
									if(error.equals("0"))
									{
										// Payment details sit at data.payment, with cur_money
										// nested one level deeper under def_pay.
										JSONObject paymentjson = jsonObject.getJSONObject("data").getJSONObject("payment");
										String cur_money = paymentjson.getJSONObject("def_pay").getString("cur_money");
										String order_id = paymentjson.getString("order_id");
										String ordersid = paymentjson.getString("ordersid");
										String url = paymentjson.getString("url");
										PayEntity payEntity = new PayEntity();
										payEntity.setCur_money(cur_money);
										payEntity.setOrder_id(order_id);
										payEntity.setOrdersid(ordersid);
										payEntity.setUrl(url);
										// PayActivity receives the payment details under the
										// payEntity key.
										Intent intent = new Intent(ConfirmOrderActivity.this,PayActivity.class);
										intent.putExtra("payEntity", payEntity);
										startActivity(intent);

									} else {
										// A non-zero error shows the server's msg. A reply lacking
										// msg throws into the catch, which shows the generic
										// failure text instead.
										Toast.makeText(ConfirmOrderActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
									}
							
									
								} catch (JSONException e) {
									
									e.printStackTrace();
									Toast.makeText(ConfirmOrderActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
								}
								
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								Toast.makeText(ConfirmOrderActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
							}
						});
				// This break leaves the switch, so the cart path below runs only when
				// goodsOrderEntity is null.
				break;

			}
			// Cart mode can reach this point with no address when the reply lacked one.
			if(addressEntity==null)
			{
				Toast.makeText(this, "请先填写收货地址", Toast.LENGTH_SHORT).show();
				break;
			}

			HttpUtils httpUtils = new HttpUtils(3000);
			String url = "https://api.shop.example/index.php?p=api";
			RequestParams params = new RequestParams();

			params.addBodyParameter("name", "order_submit");
			params.addBodyParameter("token", "123");
			params.addBodyParameter("action", "confirm");

			for (int i = 0; i < shoppingCarts.size(); i++) {

				ShoppingCart shoppingCart = shoppingCarts.get(i);
				String shopid = shoppingCart.getShopid();
				String saleid = shoppingCart.getSaleid();
				String count = shoppingCart.getCount();
				// Unlike the submit request, the key has no [num] suffix and there are no goods[]
				// entries: for shopid 7, saleid 42 and count 2 it sends post[7][42]=2.
				params.addBodyParameter(
						("post[" + shopid + "][" + saleid + "]"), count);

			}

			
			params.addBodyParameter("is_default", addressEntity.getId());
			params.addBodyParameter("payby", "alipay");
			params.addBodyParameter("android","1");
			params.addBodyParameter("is_ajax","1");
			SharedPreferences sp = getSharedPreferences("userInfo",
					Context.MODE_PRIVATE);
			String appSecret = sp.getString("appSecret", null);
			params.addBodyParameter("sign", appSecret);
			httpUtils.send(HttpMethod.POST, url, params,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String json = responseInfo.result;
							
							try {
								JSONObject jsonObject = new JSONObject(json);
								String error = jsonObject.getString("error");
								if(error.equals("0"))
								{
									JSONObject paymentjson = jsonObject.getJSONObject("data").getJSONObject("payment");
									String cur_money = paymentjson.getJSONObject("def_pay").getString("cur_money");
									String order_id = paymentjson.getString("order_id");
									String ordersid = paymentjson.getString("ordersid");
									String url = paymentjson.getString("url");
									PayEntity payEntity = new PayEntity();
									payEntity.setCur_money(cur_money);
									payEntity.setOrder_id(order_id);
									payEntity.setOrdersid(ordersid);
									payEntity.setUrl(url);
									Intent intent = new Intent(ConfirmOrderActivity.this,PayActivity.class);
									intent.putExtra("payEntity", payEntity);
									startActivity(intent);

								} else {
									Toast.makeText(ConfirmOrderActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
								}
						
								
							} catch (JSONException e) {
								
								e.printStackTrace();
								Toast.makeText(ConfirmOrderActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
							}
							
							
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							Toast.makeText(ConfirmOrderActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
						}
					});

			break;
		case R.id.relativeLayout2:
			Intent intent2 = new Intent(this, ManagerAddressActivity.class);
			startActivity(intent2);
			// finish() closes this screen, so returning here needs a new launch with its own
			// extras.
			finish();

			break;
		case R.id.relativeLayout3:
			Intent intent3 = new Intent(this, OrderListActivity.class);
			// goodsOrderEntities always holds an ArrayList, which is Serializable. In cart mode
			// the list is empty until the reply arrives.
			intent3.putExtra("orderlist",
			(java.io.Serializable) goodsOrderEntities);
			startActivity(intent3);

			break;
		default:
			break;
		}
	}

	/**
	 * Reveals the address views and fills them from addressEntity, which must be non-null. The
	 * address line joins province, city and detail_address with no separators, and district is not
	 * shown.
	 */
	protected void loadAddress() {
		receiverTv.setVisibility(View.VISIBLE);
		phoneTv.setVisibility(View.VISIBLE);
		addressTv.setVisibility(View.VISIBLE);
		blankTv.setVisibility(View.GONE);
		receiverTv.setText("收货人："+addressEntity.getReceiver());
		phoneTv.setText(addressEntity.getReceiver_phone());
		addressTv.setText("收货地址："+addressEntity.getProvince()+ addressEntity.getCity()
				+addressEntity.getDetail_address());

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.confirm_order, menu);
		return true;
	}

}
