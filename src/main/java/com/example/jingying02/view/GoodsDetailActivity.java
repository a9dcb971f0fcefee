/*
 * Shows one product's detail page. On create it reads the saved sign from the "userInfo"
 * preferences and the goods id from the launching intent, shows a progress dialog, and starts
 * three independent POST requests: the favourites list, the product detail and the first reviews.
 * The detail response fills the banner pager, builds one row of option buttons per spec group,
 * sets titles and prices, loads the web description and closes the dialog. Option clicks store
 * each row's selectid in selectsaleid to selectsaleid3. The add-to-cart and buy-now image clicks
 * fetch the detail again, join those ids with commas into a key of its "attrib" object to find a
 * saleid, and then post addCart or buyNow. Scroll callbacks move the tab RadioGroup between two
 * containers so that it stays pinned once the page scrolls past it.
 */
package com.example.jingying02.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.jingying02.R;
import com.example.jingying02.base.BasePagerListener;
import com.example.jingying02.entity.AddressEntity;
import com.example.jingying02.entity.CommentEntity;
import com.example.jingying02.entity.GoodsDetailEntity;
import com.example.jingying02.entity.GoodsOrderEntity;
import com.example.jingying02.entity.ShoppingCart;
import com.example.jingying02.entity.SpecChildEntity;
import com.example.jingying02.entity.SpecEntity;
import com.example.jingying02.util.Tools;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements MyScrollView.OnScrollListener so that onScroll receives the vertical offset; setView
 * registers this activity as the listener.
 */
public class GoodsDetailActivity extends Activity implements MyScrollView.OnScrollListener{
	
	private ViewPager viewPager;
	LinearLayout dotlayout;
	private TextView titleTv;
	private TextView priceTv;
	private TextView oldpriceTv;
	private WebView webView;
	private LinearLayout sizeLayout;
	private ImageView picIv;
	private TextView selecttitleTv;
	private TextView selectpriceTv;
	private RelativeLayout selectedLayout;
	private CheckBox checkBox;
	/**
	 * Banner image URLs from the detail response. The field stays null until LoadDetail succeeds,
	 * which is why the adapter, dot indicator, page listener and auto-scroller are only set up
	 * after it has been filled.
	 */
	List<String> banners;
	/**
	 * Sign read from preferences. Null means no logged-in user: favourite, cart and buy actions
	 * check for null first and redirect to LoginActivity, and otherwise send this value as the
	 * "sign" parameter.
	 */
	String appSecret;
	/**
	 * Goods id taken from the intent extra "id". It is sent with the detail and review requests
	 * and compared against each favourite entry.
	 */
	private String goodsid;
	private LinearLayout search01;
	private LinearLayout search02;
	private MyScrollView scrollView;
	private RadioGroup group;
	private RelativeLayout selectguige;
	private RelativeLayout guigecanshu;
	private TextView brandTv;
	private TextView goodsidTv;
	private RelativeLayout webview2;
	private TextView brandTv1;
	private TextView goodsidTv1;
	private TextView numTv;
	/**
	 * Purchase quantity shown in numTv. It stays at the int default 0 until a panel-opening click
	 * sets it to 1, the minus button never takes it below 1, and it is sent as "num" by addCart
	 * and buyNow.
	 */
	private int num;
	/**
	 * Comma-joined selectid key built in the cart and buy handlers and used to look up an entry of
	 * the detail's "attrib" object.
	 */
	String specid;
	/**
	 * Chosen selectid per spec row, indexed by row position 0 to 3; null means nothing has been
	 * picked in that row. Rows after the fourth have no field, so clicks in them are not recorded.
	 */
	String selectsaleid,selectsaleid1,selectsaleid2,selectsaleid3;
	/**
	 * One map per spec row, mapping each option index to its checked flag. LoadDetail rebuilds it
	 * with every entry set to false.
	 */
	List<HashMap<Integer, Boolean>> isSelectTys;
	/**
	 * Container that review rows are appended to by updateListView.
	 */
	private LinearLayout commentLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_detail);
		// Must run after setContentView, because it looks up every view in the inflated layout.
		setView();
		
		SharedPreferences sp = getSharedPreferences("userInfo", MODE_PRIVATE);		
		// Null when nothing has been saved under "appSecret", which the rest of the class treats
		// as logged out.
		appSecret = sp.getString("appSecret", null);
		
		Intent intent=getIntent();
		goodsid = intent.getStringExtra("id");
		// Closed by updateDetail on success, or by LoadDetail's failure and parse-error paths. The
		// other two requests never close it.
		Tools.showProgressDialog(this, "努力加载中...");
		
		// The three requests run concurrently and can finish in any order. Each callback touches
		// only its own views, so their order does not matter.
		LoadCollection();
		LoadDetail();
		LoadComment();
	}
	
	private void LoadComment() {
		// The argument is the connection timeout of 3000 ms.
		HttpUtils httpUtils =new HttpUtils(3000);
		String url ="https://shop.example/index.php?p=api";
		RequestParams params = new RequestParams();
		params.addBodyParameter("name", "goods_Evaluation");
		params.addBodyParameter("token", "123");
		params.addBodyParameter("goodsid", goodsid);
		// Requests page 1 with limit 2, so the page shows at most two reviews; checkmoreLayout
		// opens the full list.
		params.addBodyParameter("limit", "2");
		params.addBodyParameter("page", "1");
		
		httpUtils.send(HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String json = arg0.result;
				try {
					JSONObject jsonObject = new JSONObject(json);
					JSONObject datajson= jsonObject.getJSONObject("data");
					// Each list entry must have cid, timeStr, content, a pic array and a postUser
					// object with nickname and avatar. Any missing key throws before
					// updateListView runs, so no review is shown at all.
					JSONArray arylist = datajson.getJSONArray("list");
					
					List<CommentEntity> commentEntities = new ArrayList<CommentEntity>();
					
					for (int i = 0; i < arylist.length(); i++) {
						JSONObject jsonlist = arylist.getJSONObject(i);
						String cid = jsonlist.getString("cid");
						String timeStr = jsonlist.getString("timeStr");
						String content = jsonlist.getString("content");
						JSONArray arypic= jsonlist.getJSONArray("pic");
						List<String> pics = new ArrayList<String>();
						for (int j = 0; j < arypic.length(); j++) {
							String pic = arypic.getString(j);
							pics.add(pic);
						}
						JSONObject postjson = jsonlist.getJSONObject("postUser");
						String nickname = postjson.getString("nickname");
						String avatar = postjson.getString("avatar");
						
						CommentEntity commentEntity = new CommentEntity();
						commentEntity.setCid(cid);
						commentEntity.setTimeStr(timeStr);
						commentEntity.setContent(content);
						commentEntity.setPics(pics);
						commentEntity.setNickname(nickname);
						commentEntity.setAvatar(avatar);
						
						commentEntities.add(commentEntity);
					}
					updateListView(commentEntities);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			

			// Network failures are ignored, which leaves the review area empty.
			@Override
			public void onFailure(HttpException arg0, String arg1) {

			}

		});
	}

	/**
	 * Inflates one comment_item row per entity and appends it to commentLayout. Existing rows are
	 * not cleared first, so every call adds more rows.
	 */
	protected void updateListView(List<CommentEntity> commentEntities) {
		for (int i = 0; i < commentEntities.size(); i++) {
			View view = View.inflate(GoodsDetailActivity.this, R.layout.comment_item, null);
			final CommentEntity commentEntity = commentEntities.get(i);
			ImageView imageView = (ImageView) view.findViewById(R.id.imageView1);
			TextView contentTv = (TextView) view.findViewById(R.id.textView2);
			TextView nameTv = (TextView) view.findViewById(R.id.textView1);
			TextView timeTv = (TextView) view.findViewById(R.id.textView3);
			LinearLayout linearLayout= (LinearLayout) view.findViewById(R.id.linearLayout1);
			
			BitmapUtils bitmapUtils=new BitmapUtils(GoodsDetailActivity.this);
			// The avatar URL is displayed as received, while the review pictures below get the
			// site root prepended, so the server is expected to send those as relative paths.
			bitmapUtils.display(imageView, commentEntity.getAvatar());
			contentTv.setText(commentEntity.getContent());
			nameTv.setText(commentEntity.getNickname());
			timeTv.setText(commentEntity.getTimeStr());
			List<String> pics = commentEntity.getPics();
			if (pics.equals("[]")) {
				
			}else {
				// Each picture becomes an 80x80 px ImageView with 10 px right padding, appended in
				// order to linearLayout1. An empty list adds nothing.
				for (int j = 0; j < pics.size(); j++) {
					ImageView imageView2 =new ImageView(GoodsDetailActivity.this);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(80, 80);
					imageView2.setLayoutParams(params);
					imageView2.setPadding(0, 0, 10, 0);
					
					BitmapUtils bitmapUtils2 = new BitmapUtils(this);
					bitmapUtils2.display(imageView2, "http://shop.example/"+pics.get(j));
					
					linearLayout.addView(imageView2);
				}
				
			}
			
			// commentEntity is final, so each row's listener captures its own review and passes
			// its cid as "id" to CommentDetailActivity.
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(GoodsDetailActivity.this, CommentDetailActivity.class);
					intent.putExtra("id", commentEntity.getCid());
					startActivity(intent);
				}
			});
			commentLayout.addView(view);
		}
	}

	/**
	 * Maps the selected page to a dot with a modulo and moves the enabled state from the previous
	 * dot to the new one. For example, with 3 banners, page 4 selects dot 1.
	 */
	private BasePagerListener bannerListener = new BasePagerListener() {
		@Override
		public void onPageSelected(int pos) {
			Log.i("TAG", "pos=" + pos);
			pos = pos % banners.size();
			dotlayout.getChildAt(pos).setEnabled(true);
			dotlayout.getChildAt(prePos).setEnabled(false);
			prePos = pos;
		}
	};
	/**
	 * Index of the dot that is currently enabled. It starts at 0 to match setBannerIndicator,
	 * which enables dot 0 first.
	 */
	private int prePos;
	/**
	 * Fetches the user's favourites and ticks checkBox if any entry's goodsid equals this page's
	 * goodsid. appSecret is sent as the sign even when it is null.
	 */
	private void LoadCollection() {
		HttpUtils httpUtils =new HttpUtils();
		String url ="https://shop.example/index.php?p=api";
		RequestParams params = new RequestParams();
		params.addBodyParameter("action", "list");
		params.addBodyParameter("sign", appSecret);
		params.addBodyParameter("name", "good_collect");
		params.addBodyParameter("token", "123");
		
		httpUtils.send(HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String json = arg0.result;
				try {
					JSONObject jsonObject = new JSONObject(json);
					JSONArray arydata = jsonObject.getJSONArray("data");
					for (int i = 0; i < arydata.length(); i++) {
						JSONObject jsonobject = arydata.getJSONObject(i);
						String goods_id = jsonobject.getString("goodsid");
						// String comparison. When no entry matches, the box keeps its current
						// state rather than being unticked.
						if (goods_id.equals(goodsid)) {
							checkBox.setChecked(true);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				
			}
		});
	}

	private void LoadDetail() {
		HttpUtils httpUtils =new HttpUtils(3000);
		String url ="https://shop.example/index.php?p=api";
		RequestParams params = new RequestParams();
		params.addBodyParameter("name", "appGoodDetail");
		params.addBodyParameter("token", "123");
		params.addBodyParameter("action", "detail");
		params.addBodyParameter("goods_id", goodsid);
		
		httpUtils.send(HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String json = arg0.result;
				try {
					JSONObject jsonObject = new JSONObject(json);
					JSONObject jsondata = jsonObject.getJSONObject("data");
					// This local shadows the field. The value from the server is what reaches the
					// entity and, through it, the web description URL.
					String goodsid = jsondata.getString("goodsid");
					// The result is discarded, but getString still throws if "saleid" is missing,
					// which sends the whole response to the error branch.
					jsondata.getString("saleid");
					JSONArray ary = jsondata.getJSONArray("bannerImg");
					banners = new ArrayList<String>();
					for (int i = 0; i < ary.length(); i++) {
						String banner = ary.getString(i);
						banners.add(banner);
					}
					// Runs before the spec parsing, so if a later key is missing the banners are
					// already shown while the error branch closes the dialog.
					updateViewpager(banners);
					String title = jsondata.getString("title");
					String oldprice = jsondata.getString("oldprice");
					String price = jsondata.getString("price");
					JSONArray specary = jsondata.getJSONArray("spec");
					List<SpecEntity> specEntities = new ArrayList<SpecEntity>();
					// Rebuilt on every detail load with one map per spec row. For example, two
					// rows with 3 and 2 options give
					// [{0:false,1:false,2:false},{0:false,1:false}].
					isSelectTys = new ArrayList<HashMap<Integer,Boolean>>();
					for (int i = 0; i < specary.length(); i++) {
						JSONObject jsonspec = specary.getJSONObject(i);
						String name = jsonspec.getString("name");
						JSONArray childspecary = jsonspec.getJSONArray("spec");
						List<SpecChildEntity> childEntities = new ArrayList<SpecChildEntity>();
						isSelectTys.add(new HashMap<Integer, Boolean>());
						for (int j = 0; j < childspecary.length(); j++) {
							JSONObject childspecjson = childspecary.getJSONObject(j);
							String selectid = childspecjson.getString("selectid");
							String specname = childspecjson.getString("name");
							
							SpecChildEntity specChildEntity = new SpecChildEntity();
							specChildEntity.setName(specname);
							specChildEntity.setSelectid(selectid);
							childEntities.add(specChildEntity);
							
							isSelectTys.get(i).put(j, false);
						}
						SpecEntity specEntity = new SpecEntity();
						specEntity.setName(name);
						specEntity.setSpecChildEntities(childEntities);
						specEntities.add(specEntity);
					}
					updateSpec(specEntities);
					GoodsDetailEntity goodsDetailEntity = new GoodsDetailEntity();
					goodsDetailEntity.setTitle(title);
					goodsDetailEntity.setOldprice(oldprice);
					goodsDetailEntity.setPrice(price);
					goodsDetailEntity.setGoodsid(goodsid);
					// Runs last, and is the only place that reveals the content and closes the
					// dialog on success.
					updateDetail(goodsDetailEntity);
				} catch (JSONException e) {
					e.printStackTrace();
					Tools.closeProgressDialog();
					Toast.makeText(GoodsDetailActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Tools.closeProgressDialog();
				Toast.makeText(GoodsDetailActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * For each spec row, inflates select_item, sets the row's name and adds one styled RadioButton
	 * per option to its FlowRadioGroup. A click stores that option's selectid in the field
	 * matching the row index. Rows are appended to sizeLayout without clearing it first.
	 */
	protected void updateSpec(List<SpecEntity> specEntities) {
		
		for (int i = 0; i < specEntities.size(); i++) {
			View itemselect = View.inflate(GoodsDetailActivity.this, R.layout.select_item, null);
			TextView textView = (TextView) itemselect.findViewById(R.id.textView1);
			FlowRadioGroup group =(FlowRadioGroup) itemselect.findViewById(R.id.radioGroup1);
			SpecEntity specEntity = specEntities.get(i);
			textView.setText(specEntity.getName());
			final List<SpecChildEntity> specChildEntities = specEntity.getSpecChildEntities();
			
			final List<RadioButton> buttons=new ArrayList<RadioButton>();
			for (int j = 0; j < specChildEntities.size(); j++) {
				RadioGroup.LayoutParams params2 = new RadioGroup.LayoutParams(
						RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
				params2.setMargins(20, 0, 0, 0);
				final RadioButton button = new RadioButton(GoodsDetailActivity.this);
				button.setText(specChildEntities.get(j).getName());
				button.setPadding(20, 10, 20, 10);
				button.setGravity(Gravity.CENTER);
				// A width of 60 dp converted to pixels; at a density of 2.0 that is 120 px.
				button.setWidth(Dp2Px(GoodsDetailActivity.this, 60));
				// The transparent button drawable hides the radio circle, so only the
				// check_selector background and text-colour state list show which option is
				// checked.
				button.setButtonDrawable(android.R.color.transparent);
				button.setBackgroundResource(R.drawable.check_selector);
				button.setTextColor(getResources().getColorStateList(R.drawable.check_selector_textcolor));
				button.setLayoutParams(params2);
				group.addView(button);
				buttons.add(button);
				// Copies the loop indexes into finals so each listener remembers its own option
				// (k) and row (f).
				final int k=j;
				final int f=i;
				button.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						
						if (f ==0) {
							selectsaleid = specChildEntities.get(k).getSelectid();
						}else if (f ==1) {
							selectsaleid1 = specChildEntities.get(k).getSelectid();
						}else if (f==2) {
							selectsaleid2 = specChildEntities.get(k).getSelectid();
						}else if (f==3) {
							selectsaleid3 = specChildEntities.get(k).getSelectid();
						}
						
					}
				});
				
			}
			sizeLayout.addView(itemselect);
		}
	}
	
	

	/**
	 * Writes the price and old price with a ￥ prefix and fills the title into both the page and
	 * the selection panel. The brand rows show the title, and the goods-number rows show the
	 * goodsid field.
	 */
	protected void updateDetail(GoodsDetailEntity goodsDetailEntity) {
		priceTv.setText("￥"+goodsDetailEntity.getPrice());
		oldpriceTv.setText("(￥"+goodsDetailEntity.getOldprice()+")");
		titleTv.setText(goodsDetailEntity.getTitle());
		// setFlags replaces all of the paint's flags with the strike-through flag rather than
		// adding it to them.
		oldpriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
		
		selecttitleTv.setText(goodsDetailEntity.getTitle());
		selectpriceTv.setText("￥"+goodsDetailEntity.getPrice());
		
		brandTv.setText("品牌          "+goodsDetailEntity.getTitle());
		goodsidTv.setText("货号          "+goodsid);
		
		brandTv1.setText("品牌          "+goodsDetailEntity.getTitle());
		goodsidTv1.setText("货号          "+goodsid);
		
		
		String oldpricestr="";
		oldpricestr = goodsDetailEntity.getOldprice();
		String pricestr = "";
		pricestr = goodsDetailEntity.getPrice();
		
		double oldprice = Double.valueOf(oldpricestr);
		double price = Double.valueOf(pricestr);
		double d = price/oldprice*10;
		DecimalFormat fnum = new DecimalFormat("0.0");
		double d1 = oldprice-price;
		
		// JavaScript is enabled before the load, so it applies to the description page.
		webView.getSettings().setJavaScriptEnabled(true);
		String goodsid = goodsDetailEntity.getGoodsid();
		
		// Uses the goodsid parsed from the response, through the entity, and not the intent's
		// value.
		webView.loadUrl("http://shop.example/index.php?job=goods&goodsid="+goodsid+"&mobile=1&action=goods_detail");
		// The content becomes visible only here, after the detail has been applied.
		scrollView.setVisibility(View.VISIBLE);
		
		Tools.closeProgressDialog();
	}

	/**
	 * Dispatches clicks by view id. The cart and buy network flows live in the imageView4 and
	 * imageView5 branches.
	 */
	public void doClick(View v){
		switch (v.getId()) {
		case R.id.imageView1:
			// Finishes the activity and then fetches the cart; LoadShopCart sends the result out
			// as a broadcast.
			onBackPressed();
			LoadShopCart();
			break;
			
		case R.id.button3:
			// Has no upper bound; the server decides whether a quantity is acceptable.
			num++;
			numTv.setText(String.valueOf(num));
			break;
			
		case R.id.button2:
			// Keeps the quantity at 1 or more.
			if (num>1) {
				num--;
				numTv.setText(String.valueOf(num));
			}
			
			break;
			
		case R.id.nouseLayout:
			// Hides the panel and restores scrolling with a touch listener that returns false, so
			// touch events reach scrollView again.
			selectedLayout.setVisibility(View.GONE);
			//还原scrollview的触摸
			scrollView.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					return false;
				}
			});
			break;
			
		case R.id.joincarBtn:
			// Opens the panel in spec mode with the quantity reset to 1. The touch listener
			// returns true and consumes every event, so scrollView cannot scroll behind the panel.
			num=1;
			numTv.setText(String.valueOf(num));
			selectedLayout.setVisibility(View.VISIBLE);
			selectguige.setVisibility(View.VISIBLE);
			guigecanshu.setVisibility(View.GONE);
			//触摸在selectlayout范围内，scrollview不能滚动
			scrollView.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					return true;
				}
			});
			break;
			
		// Behaves the same as joincarBtn. The actual add or buy only happens through imageView4 or
		// imageView5.
		case R.id.buynowBtn:
			num=1;
			numTv.setText(String.valueOf(num));
			selectedLayout.setVisibility(View.VISIBLE);
			selectguige.setVisibility(View.VISIBLE);
			guigecanshu.setVisibility(View.GONE);
			scrollView.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					return true;
				}
			});
			break;
			
		case R.id.checkBox1:
			// A CompoundButton toggles itself before the click is dispatched, so by this point
			// isChecked already holds the new state. A logged-out user is sent to login, and the
			// box is unticked again.
			if (appSecret==null) {
				Toast.makeText(GoodsDetailActivity.this, "请先登录", Toast.LENGTH_SHORT).show();
				Intent intent2 = new Intent(GoodsDetailActivity.this, LoginActivity.class);
				startActivity(intent2);
				checkBox.setChecked(false);
			}else {
				if (checkBox.isChecked()) {
					HttpUtils httpUtils =new HttpUtils(3000);
					String url ="https://shop.example/index.php?p=api";
					RequestParams params = new RequestParams();
					params.addBodyParameter("name", "good_collect");
					params.addBodyParameter("token", "123");
					params.addBodyParameter("action", "collection");
					params.addBodyParameter("is_ajax", "1");
					// The goods id travels as "shuoshuo_id", with type 3.
					params.addBodyParameter("shuoshuo_id", goodsid);
					params.addBodyParameter("type", "3");
					params.addBodyParameter("sign", appSecret);
					
					httpUtils.send(HttpMethod.POST, url, params, new RequestCallBack<String>() {


						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							String json = arg0.result;
							try {
								JSONObject jsonObject = new JSONObject(json);
								String error = jsonObject.getString("error");
								String msg = jsonObject.getString("msg");
								// When error is "1" the server's msg is shown, and the box keeps
								// the state the user's click gave it.
								if (error.equals("1")) {
									Toast.makeText(GoodsDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
								}else {
									Toast.makeText(GoodsDetailActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
									checkBox.setChecked(true);
								}
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							// A network failure reverts the tick, so the box matches the unchanged
							// server state.
							checkBox.setChecked(false);
						}
					});
				}else {
					HttpUtils httpUtils =new HttpUtils(3000);
					String url ="https://shop.example/index.php?p=api";
					RequestParams params = new RequestParams();
					params.addBodyParameter("name", "good_collect");
					params.addBodyParameter("token", "123");
					params.addBodyParameter("action", "uncollection");
					params.addBodyParameter("is_ajax", "1");
					params.addBodyParameter("shuoshuo_id", goodsid);
					params.addBodyParameter("type", "3");
					params.addBodyParameter("sign", appSecret);
					
					httpUtils.send(HttpMethod.POST, url, params, new RequestCallBack<String>() {


						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							String json = arg0.result;
							try {
								JSONObject jsonObject = new JSONObject(json);
								String error = jsonObject.getString("error");
								String msg = jsonObject.getString("msg");
								if (error.equals("1")) {
									Toast.makeText(GoodsDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
								}else {
									Toast.makeText(GoodsDetailActivity.this, "取消收藏成功", Toast.LENGTH_SHORT).show();
									checkBox.setChecked(false);
								}
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							// A network failure restores the tick that the click removed.
							checkBox.setChecked(true);
						}
					});
				}
				
			}

			break;
			
		case R.id.shopcarBtn:
			// The cart screen needs the sign, so it is passed along as the "sign" extra.
			if (appSecret != null) {
				Intent intent = new Intent(GoodsDetailActivity.this, ShopCartActivity.class);
				intent.putExtra("sign", appSecret);
				startActivity(intent);
			}else {
				Toast.makeText(GoodsDetailActivity.this, "请先登录", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(GoodsDetailActivity.this, LoginActivity.class);
				startActivity(intent);
			}
			
			break;

		case R.id.checkmoreLayout:
			Intent intent1 = new Intent(GoodsDetailActivity.this, CommentActivity.class);
			intent1.putExtra("id", goodsid);
			startActivity(intent1);
			break;
			
		case R.id.selectLayout:
			num=1;
			numTv.setText(String.valueOf(num));
			selectedLayout.setVisibility(View.VISIBLE);
			selectguige.setVisibility(View.VISIBLE);
			guigecanshu.setVisibility(View.GONE);
			scrollView.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					return true;
				}
			});
			break;
			
		case R.id.parameterLayout:
			// Shows the parameter panel. Unlike the spec panel it neither resets the quantity nor
			// blocks scrolling.
			selectedLayout.setVisibility(View.VISIBLE);
			selectguige.setVisibility(View.GONE);
			guigecanshu.setVisibility(View.VISIBLE);
			break;
			
		case R.id.radio0:
			// Switches between the web description and the parameter view.
			webView.setVisibility(View.VISIBLE);
			webview2.setVisibility(View.GONE);
			break;
			
		case R.id.radio1:
			webView.setVisibility(View.GONE);
			webview2.setVisibility(View.VISIBLE);
			WindowManager wm = (WindowManager) this
			.getSystemService(Context.WINDOW_SERVICE);
			int height = wm.getDefaultDisplay().getHeight();
			// Sets the parameter area to 80% of the screen height; for example, 1920 px gives
			// 1536.
			int h = (int) (height * 0.8);
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, h);
			webview2.setLayoutParams(params);
			break;
			
		case R.id.imageView4:
			if (appSecret==null) {
				Toast.makeText(GoodsDetailActivity.this, "请先登录", Toast.LENGTH_SHORT).show();
				Intent intent2 = new Intent(GoodsDetailActivity.this, LoginActivity.class);
				startActivity(intent2);
			}else {
				// Fetches the detail again to get the spec row count and the "attrib" map of
				// combinations.
				HttpUtils httpUtils =new HttpUtils(3000);
				String url ="https://shop.example/index.php?p=api";
				RequestParams params1 = new RequestParams();
				params1.addBodyParameter("name", "appGoodDetail");
				params1.addBodyParameter("token", "123");
				params1.addBodyParameter("action", "detail");
				params1.addBodyParameter("goods_id", goodsid);
				
				httpUtils.send(HttpMethod.POST, url, params1, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String json = arg0.result;
						JSONArray specary;
						try {
							JSONObject jsonObject = new JSONObject(json);
							JSONObject datajson = jsonObject.getJSONObject("data");
							specary = datajson.getJSONArray("spec");
							
							// Picks the key by row count. Each branch for more than one row tests
							// only that count's last field and concatenates the earlier fields as
							// they are. For example, 2 rows with selections "12" and "34" give
							// "12,34", which is looked up as attrib["12,34"].saleid.
							if (selectsaleid!=null&&specary.length()==1) {
								specid = selectsaleid;
							}else if (selectsaleid1 !=null&&specary.length()==2) {
								specid = selectsaleid+","+selectsaleid1;
							}else if (selectsaleid2 !=null&&specary.length()==3) {
								specid = selectsaleid+","+selectsaleid1+","+selectsaleid2;
							}else if (selectsaleid3 !=null&&specary.length()==4) {
								specid = selectsaleid+","+selectsaleid1+","+selectsaleid2+","+selectsaleid3;
							}else{
								Toast.makeText(GoodsDetailActivity.this, "请先选择规格", Toast.LENGTH_SHORT).show();
								return;
							}
							
							// Throws when "attrib" is not an object or has no entry for the key,
							// and control then goes to the catch below.
							JSONObject attribjson = datajson.getJSONObject("attrib");
							String saleid = attribjson.getJSONObject(specid).getString("saleid");
							LoadShopCart(saleid);
						} catch (JSONException e) {
							e.printStackTrace();
							// 没有规格组合时，按所选规格自身的 saleid 加入购物车
							try {
								if (selectsaleid!=null) {
									JSONObject jsonObject = new JSONObject(json);
									JSONObject datajson = jsonObject.getJSONObject("data");
									String attrib = datajson.getString("attrib");
									specary = datajson.getJSONArray("spec");
									// When "attrib" is the literal "false", every option of every
									// row is scanned, and an add is posted for each one whose
									// selectid equals row 0's selection. If two options share that
									// id, more than one add is posted.
									if (attrib.equals("false")) {
										for (int i = 0; i < specary.length(); i++) {
											JSONObject jsonspec = specary.getJSONObject(i);
											JSONArray specchildary = jsonspec.getJSONArray("spec");
											for (int j = 0; j < specchildary.length(); j++) {
												JSONObject jsonchild = specchildary.getJSONObject(j);
												String saleid = jsonchild.getString("saleid");
												if (jsonchild.getString("selectid").equals(selectsaleid)) LoadShopCart(saleid);
											}
										}
									}
								}else {
									Toast.makeText(GoodsDetailActivity.this, "请先选择规格", Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
						}
						
					}

					// Failures are ignored, and nothing is added.
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						
					}
				});
			}
			
			break;
		// Same key lookup as imageView4, but the resolved saleid goes to NowBuy instead.
		case R.id.imageView5:
			if (appSecret==null) {
				Toast.makeText(GoodsDetailActivity.this, "请先登录", Toast.LENGTH_SHORT).show();
				Intent intent2 = new Intent(GoodsDetailActivity.this, LoginActivity.class);
				startActivity(intent2);
			}else {
				HttpUtils httpUtils =new HttpUtils(3000);
				String url ="https://shop.example/index.php?p=api";
				RequestParams params1 = new RequestParams();
				params1.addBodyParameter("name", "appGoodDetail");
				params1.addBodyParameter("token", "123");
				params1.addBodyParameter("action", "detail");
				params1.addBodyParameter("goods_id", goodsid);
				
				httpUtils.send(HttpMethod.POST, url, params1, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String json = arg0.result;
						JSONArray specary;
						try {
							JSONObject jsonObject = new JSONObject(json);
							JSONObject datajson = jsonObject.getJSONObject("data");
							specary = datajson.getJSONArray("spec");
							
							if (selectsaleid!=null&&specary.length()==1) {
								specid = selectsaleid;
							}else if (selectsaleid1 !=null&&specary.length()==2) {
								specid = selectsaleid+","+selectsaleid1;
							}else if (selectsaleid2 !=null&&specary.length()==3) {
								specid = selectsaleid+","+selectsaleid1+","+selectsaleid2;
							}else if (selectsaleid3 !=null&&specary.length()==4) {
								specid = selectsaleid+","+selectsaleid1+","+selectsaleid2+","+selectsaleid3;
							}else{
								Toast.makeText(GoodsDetailActivity.this, "请先选择规格", Toast.LENGTH_SHORT).show();
								return;
							}
							
							JSONObject attribjson = datajson.getJSONObject("attrib");
							String saleid = attribjson.getJSONObject(specid).getString("saleid");
							NowBuy(saleid);
						} catch (JSONException e) {
							e.printStackTrace();
							// 没有规格组合时，按所选规格自身的 saleid 立即购买
							try {
								if (selectsaleid!=null) {
									JSONObject jsonObject = new JSONObject(json);
									JSONObject datajson = jsonObject.getJSONObject("data");
									specary = datajson.getJSONArray("spec");
									String attrib = datajson.getString("attrib");
									if(attrib.equals("false")) {
										for (int i = 0; i < specary.length(); i++) {
											JSONObject jsonspec = specary.getJSONObject(i);
											JSONArray specchildary = jsonspec.getJSONArray("spec");
											for (int j = 0; j < specchildary.length(); j++) {
												JSONObject jsonchild = specchildary.getJSONObject(j);
												String saleid = jsonchild.getString("saleid");
												if (jsonchild.getString("selectid").equals(selectsaleid)) NowBuy(saleid);
											}
										}
									}else {
										Toast.makeText(GoodsDetailActivity.this, "请先选择规格", Toast.LENGTH_SHORT).show();
									}
								}
								
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
						}
						
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						
					}
				});
			}
			break;
			
		default:
			break;
		}
		
	}
	
	/**
	 * Fetches the cart and flattens each shop's goods into ShoppingCart items. Each item is tagged
	 * with its shop's shopid and uses catname as its type. The broadcast is sent only when the
	 * whole response parses.
	 */
	private void LoadShopCart() {
		HttpUtils httpUtils =new HttpUtils(3000);
		String url ="https://shop.example/index.php?p=api";
		RequestParams params1 = new RequestParams();
		params1.addBodyParameter("name", "cart");
		params1.addBodyParameter("action", "getCartinfo");
		params1.addBodyParameter("sign", appSecret);
		params1.addBodyParameter("token", "123");
		
		httpUtils.send(HttpMethod.POST, url, params1, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String json = arg0.result;
				try {
					JSONObject jsonObject = new JSONObject(json);
					JSONObject datajson = jsonObject.getJSONObject("data");
					JSONArray arydata = datajson.getJSONArray("data");
					List<ShoppingCart> shoppingCarts = new ArrayList<ShoppingCart>();
					for (int i = 0; i < arydata.length(); i++) {
						JSONObject object = arydata.getJSONObject(i);
						JSONObject shop = object.getJSONObject("shop");
						
						String shopid = shop.getString("shopid");
						
						// The result is discarded, but getString still throws if a shop has no
						// name.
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
					sendMyBroadCast(shoppingCarts);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
			}
		});
	}

	protected void sendMyBroadCast(List<ShoppingCart> shoppingCarts) {
		// Receivers registered for the action "data" get the list under "shopcarts". The ArrayList
		// is Serializable, and its items have to be as well for the extra to be written.
		Intent intent = new Intent("data");
		intent.putExtra("shopcarts",(Serializable) shoppingCarts);
		sendBroadcast(intent);
		
	}
	
	/**
	 * Posts the saleid and the current quantity. When error is "0", it builds the address and
	 * order entities from the response and opens ConfirmOrderActivity with both. Any other error
	 * goes to address management or to login, depending on the message.
	 */
	protected void NowBuy(String saleid) {
		HttpUtils httpUtils =new HttpUtils(3000);
		String url ="https://shop.example/index.php?p=api";
		RequestParams params1 = new RequestParams();
		params1.addBodyParameter("name", "buyNow");
		params1.addBodyParameter("token", "123");
		params1.addBodyParameter("action", "buynow");
		params1.addBodyParameter("saleid", saleid);
		params1.addBodyParameter("num", String.valueOf(num));
		params1.addBodyParameter("is_ajax", "1");
		params1.addBodyParameter("sign", appSecret);
		
		httpUtils.send(HttpMethod.POST, url, params1, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String json = arg0.result;
				try {
					JSONObject jsonObject = new JSONObject(json);
					String error = jsonObject.getString("error");
					if (error.equals("0")) {
						JSONObject datajson = jsonObject.getJSONObject("data");
						JSONObject addrssjson = datajson.getJSONObject("address");
						String id = addrssjson.getString("id");
						String province  = addrssjson.getString("province"); 
						String city  = addrssjson.getString("city"); 
						String district  = addrssjson.getString("district"); 
						String detail_address  = addrssjson.getString("detail_address"); 
						String receiver  = addrssjson.getString("receiver"); 
						String receiver_phone  = addrssjson.getString("receiver_phone"); 
						
						AddressEntity addressEntity = new AddressEntity();
						addressEntity.setId(id);
						addressEntity.setProvince(province);
						addressEntity.setCity(city);
						addressEntity.setDistrict(district);
						addressEntity.setDetail_address(detail_address);
						addressEntity.setReceiver(receiver);
						addressEntity.setReceiver_phone(receiver_phone);
						
						
						JSONObject goodsjson = datajson.getJSONObject("goods");
						String catename  = goodsjson.getString("catename");
						String goodsid  = goodsjson.getString("goodsid");
						String title  = goodsjson.getString("title");
						String cateid  = goodsjson.getString("cateid");
						String pic  = goodsjson.getString("pic");
						String fare  = goodsjson.getString("fare");
						String saleid  = goodsjson.getString("saleid");
						String price  = goodsjson.getString("price");
						
						GoodsOrderEntity goodsOrderEntity = new GoodsOrderEntity();
						goodsOrderEntity.setGoodsid(goodsid);
						goodsOrderEntity.setTitle(title);
						goodsOrderEntity.setCateid(cateid);
						goodsOrderEntity.setPic(pic);
						goodsOrderEntity.setFare(fare);
						goodsOrderEntity.setSaleid(saleid);
						goodsOrderEntity.setPrice(price);
						goodsOrderEntity.setCatename(catename);
						// Reads num again when the response arrives, so a change made after the
						// request is what gets stored in the entity.
						goodsOrderEntity.setNum(String.valueOf(num));
						Intent intent = new Intent(GoodsDetailActivity.this, ConfirmOrderActivity.class);
						intent.putExtra("goodsOrderEntity", goodsOrderEntity);
						intent.putExtra("addressEntity", addressEntity);
						startActivity(intent);
					}else {
						String msg = jsonObject.getString("msg");
						// Matches the server's exact message text; every other error message is
						// treated as needing a login.
						if (msg.equals("请先设置默认收货地址")) {
							Toast.makeText(GoodsDetailActivity.this, "请填写默认地址", Toast.LENGTH_SHORT).show();
							Intent intent = new Intent(GoodsDetailActivity.this, ManagerAddressActivity.class);
							startActivity(intent);
						}else {
							Toast.makeText(GoodsDetailActivity.this, "请先登录", Toast.LENGTH_SHORT).show();
							Intent intent = new Intent(GoodsDetailActivity.this, LoginActivity.class);
							startActivity(intent);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				
			}
		});
	}
	
	/**
	 * Adds saleid with the current quantity to the cart. Only error "0" shows a confirmation;
	 * other errors and network failures stay silent. This one uses HttpUtils with no timeout
	 * argument.
	 */
	protected void LoadShopCart(String saleid) {
		HttpUtils httpUtils2 =new HttpUtils();
		String url1 ="https://shop.example/index.php?p=api";
		RequestParams params2 = new RequestParams();
		params2.addBodyParameter("name", "cart");
		params2.addBodyParameter("token", "123");
		params2.addBodyParameter("action", "addCart");
		params2.addBodyParameter("goods_id", goodsid);
		params2.addBodyParameter("saleid", saleid);
		params2.addBodyParameter("num", String.valueOf(num));
		params2.addBodyParameter("is_ajax", "1");
		
		params2.addBodyParameter("sign",appSecret);
		
		httpUtils2.send(HttpMethod.POST, url1, params2, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
					String json = arg0.result;
					try {
						JSONObject jsonObject2 = new JSONObject(json);
						String error = jsonObject2.getString("error");
						if(error.equals("0")){
							Toast.makeText(GoodsDetailActivity.this, "已成功加入购物车", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
			}
		});
	}
	
	private void setView() {
		
		scrollView = (MyScrollView) findViewById(R.id.scrollView1);
		scrollView.setOnScrollListener(this);
		
		viewPager = (ViewPager) findViewById(R.id.viewpager01);
		// The cast requires the pager's parent to be a FrameLayout; any other parent throws
		// ClassCastException.
		FrameLayout.LayoutParams layoutParams = 
				(FrameLayout.LayoutParams) viewPager.getLayoutParams();
		WindowManager wm = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
        //viewPager的高度设为屏幕宽度，单位为像素(px)     
        layoutParams.height = width;   
        // For example, on a screen 1080 px wide the pager becomes 1080x1080 px.
        viewPager.setLayoutParams(layoutParams);
		titleTv = (TextView) findViewById(R.id.textView2);
		priceTv = (TextView) findViewById(R.id.textView3);
		oldpriceTv = (TextView) findViewById(R.id.textView4);
		webView = (WebView) findViewById(R.id.webview1);
		sizeLayout = (LinearLayout) findViewById(R.id.sizeLayout);
		picIv = (ImageView) findViewById(R.id.imageView3);
		selecttitleTv = (TextView) findViewById(R.id.textView7);
		selectpriceTv = (TextView) findViewById(R.id.textView8);
		selectedLayout = (RelativeLayout) findViewById(R.id.selectedLayout);
		checkBox = (CheckBox) findViewById(R.id.checkBox1);
		search01 = (LinearLayout) findViewById(R.id.search01);
		search02 = (LinearLayout) findViewById(R.id.search02);
		group = (RadioGroup) findViewById(R.id.radiogroup);
		selectguige = (RelativeLayout) findViewById(R.id.selectguige);
		guigecanshu = (RelativeLayout) findViewById(R.id.guigecanshu);
		brandTv = (TextView) findViewById(R.id.textView5);
		goodsidTv = (TextView) findViewById(R.id.textView6);
		webview2 = (RelativeLayout) findViewById(R.id.webview2);
		brandTv1 = (TextView) findViewById(R.id.textView9);
		goodsidTv1 = (TextView) findViewById(R.id.textView11);
		numTv = (TextView) findViewById(R.id.textView10);
		commentLayout = (LinearLayout) findViewById(R.id.commentLinear);
	}
	
	/**
	 * Needs a non-empty list: get(0) throws on an empty one, and the modulo arithmetic elsewhere
	 * would divide by zero. It shows the first banner in picIv, then attaches the adapter, the
	 * page listener, the dots and the timer.
	 */
	protected void updateViewpager(List<String> banners) {
		BitmapUtils bitmapUtils =new BitmapUtils(this);
		bitmapUtils.display(picIv, banners.get(0));
		viewPager.setAdapter(new BannerAdapter());
		viewPager.setOnPageChangeListener(bannerListener);
		setBannerIndicator();
		setBannerScroller();
	}
	
	/**
	 * One page per banner. The modulo in instantiateItem keeps positions within the list.
	 */
	class BannerAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			return banners.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page's key object is its own ImageView, which instantiateItem returns.
			return arg0==arg1;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the page view that instantiateItem added, so pager children do not pile up.
			container.removeView((View) object);
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView =new ImageView(GoodsDetailActivity.this);
			BitmapUtils bitmapUtils =new BitmapUtils(GoodsDetailActivity.this);
			bitmapUtils.display(imageView, banners.get(position%banners.size()));
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			
			imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
			
			container.addView(imageView);
			return imageView;
			
		}
		
	}
	
	/**
	 * Converts dp to px, adding 0.5 so the truncating cast rounds to nearest. For example, 10 dp
	 * at density 2.625 gives 26.25 + 0.5 = 26.75, which becomes 26.
	 */
	public int Dp2Px(Context context, float dp) {
		 
        final float scale = context.getResources().getDisplayMetrics().density;
 
        return (int) (dp * scale + 0.5f);
 
    }
	
	/**
	 * Adds one 10 dp dot per banner with a 20 dp left margin, all disabled, then enables dot 0.
	 * The enabled state marks the current page and is moved by bannerListener.
	 */
	private void setBannerIndicator() {
		dotlayout =(LinearLayout) findViewById(R.id.dotViewLayout);
		for (int i = 1; i <= banners.size(); i++) {
			View dot = new View(this);
			dot.setBackgroundResource(R.drawable.point_background);
			LinearLayout.LayoutParams params =
			      new LinearLayout.LayoutParams(Dp2Px(this, 10), Dp2Px(this, 10));
			params.leftMargin=Dp2Px(this, 20);
			dot.setLayoutParams(params);
			dot.setEnabled(false);
			dotlayout.addView(dot);
		}
		dotlayout.getChildAt(0).setEnabled(true);
	}
	
	/**
	 * Cleared in onDestroy so the banner runnable stops reposting itself.
	 */
	private boolean isScroller=true;
	/**
	 * Advances the pager 8 s after the call and then every 3 s, wrapping with a modulo; with 3
	 * banners, page 2 goes to 0. After destroy, an already posted run still executes once and then
	 * stops.
	 */
	public void setBannerScroller(){
	    final Handler h = new Handler();
	    h.postDelayed(new Runnable() {
	        @Override
	        public void run() {
	            viewPager.setCurrentItem((viewPager.getCurrentItem()+1)%banners.size());
	            if(isScroller){
	                h.postDelayed(this, 3000);
	            }
	        }   
	    }, 8*1000);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		isScroller = false;
		super.onDestroy();
	}

	@Override
	public void onScroll(int scrollY) {
		// search02's top is the scroll offset at which the tabs would leave the screen.
		int height = search02.getTop();
		if(scrollY>=height){
			// The parent checks matter because addView throws IllegalStateException for a view
			// that already has a parent, and they avoid moving the group on every scroll step.
			if (group.getParent()!=search01) {
				search02.removeView(group);
			    search01.addView(group);
			}
		}else{
			if (group.getParent()!=search02) {
			    search01.removeView(group);
			    search02.addView(group);
			}
		}
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.goods_detail, menu);
		return true;
	}
	
	/**
	 * Adapter for one spec row's CheckBox grid; selecti is the row index. Checking a box stores
	 * its selectid in the matching selectsaleid field and unchecks the row's other entries.
	 * Unchecking clears that field, and every change redraws the grid.
	 */
	class CheckBoxAdapter extends BaseAdapter{

		List<SpecChildEntity> specChildEntities;
		private String str;
		HashMap<Integer, Boolean> isSelect;//存放checkbox选中状态
		Activity context;//上下文
		public static final int temp = -1;
		int selecti;
	
		public CheckBoxAdapter(List<SpecChildEntity> specChildEntities,
				String str,HashMap<Integer, Boolean> isSelect, Activity context,int selecti) {
			super();
			this.specChildEntities = specChildEntities;
			this.str =str;
			this.isSelect=isSelect;
			this.context=context;
			this.selecti = selecti;
		}

		@Override
		public int getCount() {
			return specChildEntities.size();
		}
	
		
	
		@Override
		public Object getItem(int arg0) {
			return specChildEntities.get(arg0);
		}
	
		@Override
		public long getItemId(int arg0) {
			return arg0;
		}
	
		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			Holder holder;
			if (convertView == null) {
				LayoutInflater inflter = (LayoutInflater) context.getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				convertView= inflter.inflate(R.layout.selected_gv_fragment, null);
				holder = new Holder();
				holder.tvContent = (CheckBox) convertView.findViewById(R.id.button1);
				convertView.setTag(holder);
			}else {
				holder = (Holder) convertView.getTag();
			}
			
			// isSelect must hold an entry for every position, because a missing one unboxes null
			// and throws.
			holder.tvContent.setChecked(isSelect.get(position));
		
			holder.tvContent.setText(specChildEntities.get(position).getName());
			if (specChildEntities.get(position).equals(str)) {
				holder.tvContent.setChecked(true);
			}
			holder.tvContent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						isSelect.put(position, isChecked);
						if(buttonView.isChecked()) {
							if (selecti==0) {
								selectsaleid = specChildEntities.get(position).getSelectid();
							}else
							if (selecti == 1) {
								selectsaleid1 = specChildEntities.get(position).getSelectid();
							}else
							if (selecti == 2) {
								selectsaleid2 = specChildEntities.get(position).getSelectid();
							}else
							if (selecti == 3) {
								selectsaleid3 = specChildEntities.get(position).getSelectid();
							}
								
							// Keeps the selection single within the row by setting the other
							// entries to false; notifyDataSetChanged then redraws the boxes from
							// the map.
							for(int i = 0; i<specChildEntities.size(); i++) {
								if (i!=position) {
									isSelect.put(i, false);
								}
							}
						}else{
						if (selecti==0) {
							selectsaleid = null;
						}else
						if (selecti == 1) {
							selectsaleid1 = null;
						}else
						if (selecti == 2) {
							selectsaleid2= null;
						}else
						if (selecti == 3) {
							selectsaleid3 = null;
						}
						}
						notifyDataSetChanged();
					}
				});
				if (temp == position) {
					holder.tvContent.setChecked(true);
				}
				return convertView;
		}
	
		class Holder{
			CheckBox tvContent;
		}
	
		/**
		 * Stores the new str and redraws the grid so that getView compares against it.
		 */
		public void notifyDataSetChanged(String str) {
			this.str=str;
			notifyDataSetChanged();
		}
	}
	
	
}
