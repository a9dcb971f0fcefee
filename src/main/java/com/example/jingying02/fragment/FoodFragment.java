package com.example.jingying02.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.Toast;

import com.example.jingying02.R;
import com.example.jingying02.base.BasePagerListener;
import com.example.jingying02.entity.CategoryEntity;
import com.example.jingying02.entity.GoodsEntity;
import com.example.jingying02.entity.PageModule;
import com.example.jingying02.util.BitmapHelp;
import com.example.jingying02.view.AllCategoryActivity;
import com.example.jingying02.view.GoodsDetailActivity;
import com.example.jingying02.view.GoodsListActivity;
import com.example.jingying02.view.KuqiangActivity;
import com.example.jingying02.view.MessageActivity;
import com.example.jingying02.view.MyScrollView;
import com.example.jingying02.view.ScannerActivity;
import com.example.jingying02.view.SearchResultActivity;
import com.example.jingying02.view.WebViewActivity;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FoodFragment extends Fragment  implements MyScrollView.OnScrollListener{
	LinearLayout search02;// 需要监控的部分
	LinearLayout search01;
	List<String> mImages = new ArrayList<String>();
	private EditText editText;
	
	List<Integer> classpics=new ArrayList<Integer>();
	List<String> classids=new ArrayList<String>();
	List<String> links;
	List<String> titles;
	List<String> ids;
	private ImageView messageIv;
	private ViewPager viewPager;
	private ViewPager viewPager03;
	private GridView gridView;
	
	private MyScrollView scrollView;
	private ImageView scanerIv;
	private FrameLayout bannerLayoutId;
	LinearLayout bannerLayout;
	private LinearLayout liveLayout;
	List<String> banners;
	LinearLayout dotlayout;
	HorizontalScrollView horizontalLayout;
	List<RadioButton> radioButtons;
	List<List<GoodsEntity>> lists;
	View view;
	RadioGroup radioGroup;
	private View corner;
	List<Integer> pages;
	ArrayList<MyPagerFragment> fragments;
	View refresh_head;
	List<CategoryEntity> categoryEntities;
	Handler handler=new Handler();
	
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.food_fragment, null);
		PullToRefreshLayout ptrl = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
        ptrl.setOnRefreshListener(new MyListener());
        radioButtons=new ArrayList<RadioButton>();
        lists=new ArrayList<List<GoodsEntity>>();
        fragments=new ArrayList<MyPagerFragment>();
        
        /******初始化控件******/
		setView(); 
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		view.requestFocus();
		loadBanner();
		
		
		/******初始化类目菜单******/
		classpics.clear();
		classids.clear();
		classpics.add(R.drawable.jiafang01);
		classpics.add(R.drawable.cloth02);
		classpics.add(R.drawable.jewel03);
		classpics.add(R.drawable.digital04);
		classpics.add(R.drawable.wine05);
		classpics.add(R.drawable.makeup06);
		classpics.add(R.drawable.liveservice07);
		classpics.add(R.drawable.moregoods08);
		classids.add("2");
		classids.add("33");
		classids.add("38");
		classids.add("41");
		classids.add("18");
		classids.add("19");
		classids.add("43");
		gridView.setAdapter(new ClassGridViewAdapter());
		
		/******初始化中部广告******/
		loadBanner1();
		LoadBanner2();
		
		
		/******商品分类******/
		LoadIndex();
		
		
		citycode="4406";
		appSecret=getActivity().getSharedPreferences("userInfo", getActivity().MODE_PRIVATE).getString("appSecret", null);
		startTimer();
		
		return view;
	}
	
	private void startTimer() {
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				HttpUtils httpUtils=new HttpUtils();
				String url="https://shop.example/index.php?p=api";
				RequestParams params=new RequestParams();
				params.addBodyParameter("name", "private_msg");
				params.addBodyParameter("token", "123");
				params.addBodyParameter("action", "GetNewNum");
				params.addBodyParameter("sign", appSecret);
				httpUtils.send(HttpMethod.POST, url, params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String json=arg0.result;
						try {
							JSONObject jsone=new JSONObject(json);
							String code=jsone.getString("data");
							if (!code.equals("0")) {
								corner.setVisibility(View.VISIBLE);
							}else{
								corner.setVisibility(View.GONE);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						
					}
				});
				
				handler.postDelayed(this, 30000);
			}
		}, 30000);
		
	}
	private void LoadBanner2() {
		HttpUtils httpUtils=new HttpUtils();
		String url="https://shop.example/index.php?p=api";
		RequestParams params=new RequestParams();
		params.addBodyParameter("name", "advertise");
		params.addBodyParameter("token", "123");
		params.addBodyParameter("action", "index");
		params.addBodyParameter("pid", "23");
		httpUtils.send(HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				if (getActivity()==null) return;
				String json=arg0.result;
				try {
					JSONObject jsonobj=new JSONObject(json);
					JSONArray arydata=jsonobj.getJSONArray("data");
					List<GoodsEntity> goodsEntities=new ArrayList<GoodsEntity>();
					for (int i = 0; i < arydata.length(); i++) {
						JSONObject datajson=arydata.getJSONObject(i);
						String id=datajson.getString("value_id");
						String pic=datajson.getString("pic");
						GoodsEntity goodsEntity=new GoodsEntity();
						goodsEntity.setPic(pic);
						goodsEntity.setGoodsid(id);
						goodsEntities.add(goodsEntity);
					}
					loadLiveShow(goodsEntities);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				
			}
		});
	}
	private void loadBanner1() {
		HttpUtils httpUtils=new HttpUtils();
		String url="https://shop.example/index.php?p=api";
		RequestParams params=new RequestParams();
		params.addBodyParameter("name", "advertise");
		params.addBodyParameter("token", "123");
		params.addBodyParameter("action", "index");
		params.addBodyParameter("pid", "21");
		httpUtils.send(HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				if (getActivity()==null) return;
				String json=arg0.result;
				SharedPreferences sp=getActivity().getSharedPreferences("json", getActivity().MODE_PRIVATE);
				Editor editor=sp.edit();
				editor.putString("jsonbanner1", json);
				editor.commit();
				try {
					JSONObject jsonobj=new JSONObject(json);
					JSONArray arydata=jsonobj.getJSONArray("data");
					List<GoodsEntity> goodsEntities=new ArrayList<GoodsEntity>();
					for (int i = 0; i < arydata.length(); i++) {
						JSONObject datajson=arydata.getJSONObject(i);
						String id=datajson.getString("value_id");
						String pic=datajson.getString("pic");
						GoodsEntity goodsEntity=new GoodsEntity();
						goodsEntity.setPic(pic);
						goodsEntity.setGoodsid(id);
						goodsEntities.add(goodsEntity);
					}
					updateBannergood(goodsEntities);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				if (getActivity()==null) return;
				SharedPreferences sp=getActivity().getSharedPreferences("json", getActivity().MODE_PRIVATE);
				String json = sp.getString("jsonbanner1", null);
				try {
					if (json!=null) {
						JSONObject jsonobj=new JSONObject(json);
						JSONArray arydata=jsonobj.getJSONArray("data");
						List<GoodsEntity> goodsEntities=new ArrayList<GoodsEntity>();
						for (int i = 0; i < arydata.length(); i++) {
							JSONObject datajson=arydata.getJSONObject(i);
							String id=datajson.getString("value_id");
							String pic=datajson.getString("pic");
							GoodsEntity goodsEntity=new GoodsEntity();
							goodsEntity.setPic(pic);
							goodsEntity.setGoodsid(id);
							goodsEntities.add(goodsEntity);
						}
						updateBannergood(goodsEntities);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});
		
	}
	protected void updateBannergood(List<GoodsEntity> goodsEntities) {
		ImageView kuqianggouIv=(ImageView)view.findViewById(R.id.kuqianggou);
		ImageView kuyushuIv=(ImageView)view.findViewById(R.id.kuyushu);
		ImageView youhaohuoIv=(ImageView)view.findViewById(R.id.youhaohuo);
		ImageView bimaiIv=(ImageView)view.findViewById(R.id.bimai);
		
		BitmapUtils bitmapUtils=BitmapHelp.getBitmapUtils(getActivity().getApplicationContext());
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.tvkumore);
        bitmapUtils.configDefaultLoadingImage(R.drawable.tvkumore);
        
		bitmapUtils.display(kuqianggouIv, goodsEntities.get(0).getPic());
		bitmapUtils.display(kuyushuIv, goodsEntities.get(1).getPic());
		bitmapUtils.display(youhaohuoIv, goodsEntities.get(2).getPic());
		bitmapUtils.display(bimaiIv, goodsEntities.get(3).getPic());
		
		kuqianggouIv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getActivity(), KuqiangActivity.class);
				startActivity(intent);
			}
		});
		kuyushuIv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getActivity(), GoodsDetailActivity.class);
				intent.putExtra("id", goodsEntities.get(1).getGoodsid());
				startActivity(intent);
			}
		});
		youhaohuoIv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getActivity(), GoodsDetailActivity.class);
				intent.putExtra("id", goodsEntities.get(2).getGoodsid());
				startActivity(intent);
			}
		});
		bimaiIv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getActivity(), GoodsDetailActivity.class);
				intent.putExtra("id", goodsEntities.get(3).getGoodsid());
				startActivity(intent);
			}
		});
		
	}
	
	public int Dp2Px(Context context,float dp){ 
	    final float scale=context.getResources().getDisplayMetrics().density; 
	    return (int)(dp*scale+0.5f); 
	}
	
	private void LoadIndex() {
		HttpUtils httpUtils=new HttpUtils();
		String url="https://shop.example/index.php?p=api";
		RequestParams params=new RequestParams();
		params.addBodyParameter("name", "appIndex");
		params.addBodyParameter("token", "123");
		params.addBodyParameter("action", "GetIndexPage");
		params.addBodyParameter("citycode", "4406");
		
		httpUtils.send(HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				if (getActivity()==null) return;
				String json=arg0.result;
				try {
					JSONObject jsonobject=new JSONObject(json);
					JSONObject jsondata=jsonobject.getJSONObject("data");
					JSONArray arycategory=jsondata.getJSONArray("Product_Categories");
					categoryEntities=new ArrayList<CategoryEntity>();
					
					for (int i = 0; i < arycategory.length(); i++) {
						JSONObject jsoncate=arycategory.getJSONObject(i);
						String name=jsoncate.getString("name");
						String cateid=jsoncate.getString("cateid");
						
						CategoryEntity categoryEntity=new CategoryEntity();
						categoryEntity.setCateid(cateid);
						categoryEntity.setName(name);
						categoryEntities.add(categoryEntity);
					}
					
					List<String> categories=new ArrayList<String>();
					categories.add(0, "发现");
					for (int i = 0; i < arycategory.length(); i++) {
						JSONObject jsoncate=arycategory.getJSONObject(i);
						String name=jsoncate.getString("name");
						categories.add(name);
					}
					LoadCategory(categories);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				if (getActivity()==null) return;
				Toast.makeText(getActivity(), "加载失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
	protected void LoadCategory(List<String> categories) {
		pages=new ArrayList<Integer>();
		for (int i = 0; i < categories.size(); i++) {
			RadioButton radioButton=new RadioButton(getActivity());
			radioButton.setText(categories.get(i));
			radioButton.setTextColor(Color.GRAY);
			radioButton.setBackgroundResource(R.drawable.radiobtn_bg_selector);
			radioButton.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
			radioButton.setPadding(Dp2Px(getActivity(), 20), 0, Dp2Px(getActivity(), 20), 0);
			radioButton.setGravity(Gravity.CENTER_VERTICAL);
			radioButton.setHeight(Dp2Px(getActivity(), 46));
			radioGroup.addView(radioButton);
			radioButtons.add(i, radioButton);
			pages.add(1);
			try {
				Thread.sleep(170);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			final int j=i;
			HttpUtils httpUtils=new HttpUtils(3000);
			String url="https://shop.example/index.php?p=api";
			RequestParams params=new RequestParams();
			params.addBodyParameter("name", "appGoodSearch");
			params.addBodyParameter("token", "123");
			params.addBodyParameter("action", "search");
			params.addBodyParameter("limit", "8");
			params.addBodyParameter("page", "1");
			params.addBodyParameter("brandid","");
			params.addBodyParameter("sort_type", "sell");
			params.addBodyParameter("desc","0");
			if (i>0) {
				params.addBodyParameter("cateid", categoryEntities.get(i-1).getCateid());
			}
				
			httpUtils.send(HttpMethod.POST, url, params, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					if (getActivity()==null) return;
					String json=arg0.result;
					List<GoodsEntity> goodsEntities=new ArrayList<GoodsEntity>();
					
					try {
						JSONObject jsonObject=new JSONObject(json);
						JSONObject jsondata=jsonObject.getJSONObject("data");
						JSONArray arylist=jsondata.getJSONArray("list");
						
						for (int i = 0; i < arylist.length(); i++) {
							JSONObject goodsjson=arylist.getJSONObject(i);
							String goodsid=goodsjson.getString("goodsid");
							String title=goodsjson.getString("title");
							String pic=goodsjson.getString("pic");
							String sell=goodsjson.getString("sell");
							String price=goodsjson.getString("price");
							String oldprice=goodsjson.getString("oldprice");
							String shopid=goodsjson.getString("shopid");
							GoodsEntity goodsEntity=new GoodsEntity();
							goodsEntity.setGoodsid(goodsid);
							goodsEntity.setTitle(title);
							goodsEntity.setPic(pic);
							goodsEntity.setSell(sell);
							goodsEntity.setPrice(price);
							goodsEntity.setOldprice(oldprice);
							goodsEntity.setShopid(shopid);
							goodsEntities.add(i,goodsEntity);
						}
						MyPagerFragment fragment=new MyPagerFragment();
						Bundle bundle=new Bundle();
						bundle.putSerializable("goods", (Serializable)goodsEntities);
						bundle.putInt("index", j);
						fragment.setArguments(bundle);
						int at=0;
						while (at<fragments.size()&&fragments.get(at).getArguments().getInt("index")<j) {
							at++;
						}
						fragments.add(at, fragment);
						
						MyFragmentAdapter adapter=new MyFragmentAdapter(getChildFragmentManager(), fragments);
						viewPager03.setAdapter(adapter);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					
				}
			});
			radioButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager03.setCurrentItem(j%radioButtons.size());
					}
			});
		}
		setListener();
		radioButtons.get(0).setChecked(true);
		viewPager03.setCurrentItem(0);
	}
	private void setListener() {
		viewPager03.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				scrollView.smoothScrollTo(0, viewPager03.getTop()-Dp2Px(getActivity(), 50));
				radioButtons.get(position).setChecked(true);
				
				int page=pages.get(position);
				LinearLayout.LayoutParams layoutParams=(LayoutParams) viewPager03.getLayoutParams();
				layoutParams.height=Dp2Px(getActivity(), 1046)*page+Dp2Px(getActivity(), 30);
				viewPager03.setLayoutParams(layoutParams);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}
	
	class MyFragmentAdapter extends FragmentPagerAdapter {
		private FragmentManager fm;
		private List<MyPagerFragment> fragments;

		public MyFragmentAdapter(FragmentManager fm) {
			super(fm);
			this.fm = fm;

		}

		public MyFragmentAdapter(FragmentManager fm,List<MyPagerFragment> fragments){
			super(fm);
			this.fragments=fragments;
		}
		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public long getItemId(int position) {
			return fragments.get(position).getArguments().getInt("index");
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}

	}
	
	

	
	@SuppressLint("HandlerLeak")
	class MyListener implements PullToRefreshLayout.OnRefreshListener { 
        @Override
        public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) { 
            // 下拉刷新操作
            new Handler() {
                @Override
				public void handleMessage(Message msg) {
                    pullToRefreshLayout.refreshFinish(0);
                }
            }.sendEmptyMessageDelayed(0, 2000);
        } 
  
    }

	
	class ClassGridViewAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return classpics.size();
		}

		@Override
		public Object getItem(int position) {
			return classpics.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View contentView, ViewGroup parent) {
			View view=View.inflate(getActivity(), R.layout.class_item, null);
			ImageView imageView=(ImageView)view.findViewById(R.id.imageView1);
			imageView.setImageResource(classpics.get(position));
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (position<=6) {
						Intent intent=new Intent(getActivity(),GoodsListActivity.class);
						intent.putExtra("id", classids.get(position));
						startActivity(intent);
					}else{
						Intent intent=new Intent(getActivity(),AllCategoryActivity.class);
						startActivity(intent);
					}
					
				}
			});
			return view;
		}
		
	}
	
	protected void loadLiveShow(List<GoodsEntity> goodsEntities) {
		for (int i= 0; i < goodsEntities.size(); i++) {
			View liveitem=View.inflate(getActivity(), R.layout.live_item, null);
			ImageView imageView=(ImageView)liveitem.findViewById(R.id.imageView1);
			BitmapUtils bitmapUtils=new BitmapUtils(getActivity());
			bitmapUtils.display(imageView, goodsEntities.get(i).getPic());
			final String goodsid=goodsEntities.get(i).getGoodsid();
			imageView.setScaleType(ScaleType.FIT_XY);
			imageView.setPadding(0, 3, 5, 0);
			imageView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(getActivity(), GoodsDetailActivity.class);
					intent.putExtra("id", goodsid);
					startActivity(intent);
				}
			});
			liveLayout.addView(liveitem);
		}
	}
	private ViewPager.OnPageChangeListener bannerListener=new BasePagerListener(){

		@Override
		public void onPageSelected(int position) {
			Log.i("TAG", "pos="+position);
			position=position%banners.size();
			dotlayout.getChildAt(position).setEnabled(true);
			dotlayout.getChildAt(prePos).setEnabled(false);
			prePos=position;
		};
		
	};
	private int prePos;
	private boolean isScroller=true;
	private void loadBanner() {
		HttpUtils httpUtils=new HttpUtils();
		RequestParams params=new RequestParams();
		String url="https://shop.example/index.php?p=api";
		params.addBodyParameter("name", "advertise");
		params.addBodyParameter("token", "token");
		httpUtils.send(HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					String resp = arg0.result;
					SharedPreferences sp=getActivity().getSharedPreferences("json", getActivity().MODE_PRIVATE);
					Editor editor=sp.edit();
					editor.putString("jsonbanner", resp);
					editor.commit();
					updateBanner(parseImage(resp));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				if (getActivity()==null) return;
				SharedPreferences sp=getActivity().getSharedPreferences("json", getActivity().MODE_PRIVATE);
				String resp = sp.getString("jsonbanner", null);
				if (resp!=null) {
					try {
						updateBanner(parseImage(resp));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		
	}
	
	protected void updateBanner(List<PageModule> parseImage) {
		banners=new ArrayList<String>();
		links=new ArrayList<String>();
		titles=new ArrayList<String>();
		ids=new ArrayList<String>();
		for (int i = 0; i < parseImage.size(); i++) {
			PageModule module=parseImage.get(i);
			String urlpic=module.getPic();
			String link=module.getLink();
			String title=module.getTitle();
			String id = module.getId();
			banners.add(urlpic);
			links.add(link);
			titles.add(title);
			ids.add(id);
		}
		setBannerIndicator();
		setBannerScroller();
		viewPager.setAdapter(new BannerAdapter());
		viewPager.setCurrentItem(banners.size()*3);
		viewPager.setOnPageChangeListener(bannerListener);
	}
	
	private void setBannerIndicator() {
		dotlayout=(LinearLayout)getActivity().findViewById(R.id.dotViewLayout);
		for (int i = 1; i <=banners.size(); i++) {
			View dot=new View(getActivity());
			dot.setBackgroundResource(R.drawable.point_background);
			LinearLayout.LayoutParams params=new LayoutParams(Dp2Px(getActivity(), 10), Dp2Px(getActivity(), 10));
			params.leftMargin=Dp2Px(getActivity(), 20);
			dot.setLayoutParams(params);
			dot.setEnabled(false);
			dotlayout.addView(dot);
		}
		dotlayout.getChildAt(0).setEnabled(true);
		
	}

	public void setBannerScroller() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				viewPager.setCurrentItem( viewPager.getCurrentItem()+1);
					if (isScroller) {
					handler.postDelayed(this, 3000);
				}
			}
		}, 8000);
	}
	
	protected List<PageModule> parseImage(String json) throws JSONException {
		List<PageModule> modules=new ArrayList<PageModule>();
		JSONObject jsonObject=new JSONObject(json);
		JSONObject jsonData=jsonObject.getJSONObject("data");
		JSONArray adver=jsonData.getJSONArray("adver"); 
		
		String id;
		for (int i = 0; i < adver.length(); i++) {  
			JSONObject jsonpic=adver.getJSONObject(i);
			String ltype=jsonpic.getString("ltype");
			PageModule module=new PageModule();
			if (ltype.equals("1")) {
				String title=jsonpic.getString("title");
				String pic=jsonpic.getString("pic");
				String link=jsonpic.getString("link");
				 id = "1";
				module.setTitle(title);
				module.setPic(pic);
				module.setId(id);
				module.setLink(link);
			}else{
				String title=jsonpic.getString("title");
				String pic=jsonpic.getString("pic");
				 id = jsonpic.getString("value_id");
				String link = "1";
				module.setTitle(title);
				module.setPic(pic);
				module.setId(id);
				module.setLink(link);
				
			}
			modules.add(module);
		}
		return modules;
	}

	private void setView() {
		corner = view.findViewById(R.id.corner);
		viewPager=(ViewPager) view.findViewById(R.id.viewpager01);
		viewPager03=(ViewPager) view.findViewById(R.id.viewpager03);
		refresh_head=view.findViewById(R.layout.refresh_head);
		gridView=(GridView) view.findViewById(R.id.gridView1);
		radioGroup=(RadioGroup) view.findViewById(R.id.radioGroup);
		bannerLayoutId=(FrameLayout) view.findViewById(R.id.bannerLayoutId);
		liveLayout=(LinearLayout) view.findViewById(R.id.liveLayout);
		scrollView=(MyScrollView) view.findViewById(R.id.scrollView1);
		scrollView.setOnTouchListener(new TouchListenerImpl());
		search01 = (LinearLayout) view.findViewById(R.id.search01);
		search02 = (LinearLayout) view.findViewById(R.id.search02);
		messageIv=(ImageView) view.findViewById(R.id.imageView2);
		horizontalLayout = (HorizontalScrollView) view.findViewById(R.id.horizontalLayout);
		WindowManager wm = (WindowManager) getActivity().getSystemService(getActivity().WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		float parseFloat = 0;
		try {
			parseFloat = Float.parseFloat("0.56");
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		int height = (int) (width * parseFloat);//设置Banner的参数
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bannerLayoutId.getLayoutParams();
		params.height = height;
		bannerLayoutId.setLayoutParams(params);
		scrollView.smoothScrollTo(0, 0);
		scrollView.setOnScrollListener(this );
		
		Display defaultDisplay = getActivity().getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		defaultDisplay.getMetrics(dm);
		final int screenHalf = defaultDisplay.getWidth() / 2 -50;//屏幕的一半
		
		radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int scrollX =horizontalLayout.getScrollX();
				RadioButton radioButton = (RadioButton) group.findViewById(checkedId);
				int left = radioButton.getLeft();
				int left2 = left - scrollX;
				horizontalLayout.smoothScrollBy(left2-screenHalf, 0);
			}
		});
		
		
		
		editText=(EditText) view.findViewById(R.id.editText1);
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

		
		editText.setInputType(InputType.TYPE_NULL);
		editText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getActivity(),SearchResultActivity.class);
				startActivity(intent);
				
			}
		});
		scanerIv=(ImageView) view.findViewById(R.id.imageView1);
		scanerIv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getActivity(), ScannerActivity.class);
				startActivity(intent);
			}
		});
		
		messageIv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getActivity(), MessageActivity.class);
				startActivity(intent);
			}
		});
	}
	
	
	
	class BannerAdapter extends PagerAdapter {  
		  
        @Override  
        public int getCount() {  
            return Integer.MAX_VALUE;
        }  
  
        @Override  
        public boolean isViewFromObject(View arg0, Object arg1) {  
            return arg0 == arg1;  
        }  
          
        @Override  
        public void destroyItem(ViewGroup container, int position, Object object) {  
            container.removeView((View)object);  
        }  
  
        @Override  
        public Object instantiateItem(ViewGroup container, final int position) {  
        	ImageView imageView=new ImageView(getActivity());
        	BitmapUtils bitmapUtils=new BitmapUtils(getActivity());
        	bitmapUtils.display(imageView, banners.get(position%(banners.size())));
        	
        	imageView.setScaleType(ScaleType.FIT_XY);
        	imageView.setOnClickListener(new OnClickListener() {
        		
        		@Override
        		public void onClick(View v) {
        			String link = links.get(position%(banners.size()));
					String id = ids.get(position%(banners.size()));
					if (link.equals("1")) {//如果link的值等于1，
						Intent intent = new Intent(getActivity(),GoodsDetailActivity.class);
						intent.putExtra("id", id);
						startActivity(intent);
					}else{
						Intent intent=new Intent(getActivity(),WebViewActivity.class);
						intent.putExtra("link", link);
						intent.putExtra("title", titles.get(position%(banners.size())));
						startActivity(intent);
					}
        		}
        	});
        	container.addView(imageView);
        	return imageView;
        }  
    } 

	
	private int index=0;
	private class TouchListenerImpl implements
	OnTouchListener {
		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			switch (motionEvent.getAction()) {
			case MotionEvent.ACTION_MOVE:
				index++;
				break;
			}
			if(motionEvent.getAction()==MotionEvent.ACTION_UP&&index>0){
				index=0;
				MyScrollView main = (MyScrollView) view ;
				View child = main.getChildAt(0);
				if(child.getMeasuredHeight() <= view.getScrollY() + view.getHeight()){
					for (int i = 0; i < radioButtons.size(); i++) {
						if (radioButtons.get(i).isChecked()) {
							final int page=pages.get(i);
							final String pagestr=String.valueOf(page+1);
							final int j=i;
							final MyPagerFragment pagerFragment = fragments.get(i);
							
							HttpUtils httpUtils=new HttpUtils(3000);
							String url="https://shop.example/index.php?p=api";
							RequestParams params=new RequestParams();
							params.addBodyParameter("name", "appGoodSearch");
							params.addBodyParameter("token", "123");
							params.addBodyParameter("action", "search");
							params.addBodyParameter("limit", "8");
							params.addBodyParameter("page", pagestr );  
							params.addBodyParameter("brandid","");
							params.addBodyParameter("sort_type", "sell");
							params.addBodyParameter("desc","0");
							if (i>0) {
								params.addBodyParameter("cateid", categoryEntities.get(i-1).getCateid());
							}
							httpUtils.send(HttpMethod.POST, url, params, new RequestCallBack<String>() {

								@Override
								public void onSuccess(ResponseInfo<String> arg0) {
									if (getActivity()==null) return;
									String json=arg0.result;
									List<GoodsEntity> goodsEntities=new ArrayList<GoodsEntity>();
									try {
										JSONObject jsonObject=new JSONObject(json);
										String data=jsonObject.getString("data");
										if (!data.equals("")) {
											LinearLayout.LayoutParams layoutParams=(LayoutParams) viewPager03.getLayoutParams();
											layoutParams.height=Dp2Px(getActivity(), 1046)*Integer.valueOf(pagestr)+Dp2Px(getActivity(), 30);
											pages.set(j, Integer.valueOf(pagestr));
											viewPager03.setLayoutParams(layoutParams);
										}else{
											pagerFragment.changeGridview();
										}
										JSONObject jsondata=jsonObject.getJSONObject("data");
										JSONArray arylist=jsondata.getJSONArray("list");
										
										for (int i = 0; i < arylist.length(); i++) {
											JSONObject goodsjson=arylist.getJSONObject(i);
											String goodsid=goodsjson.getString("goodsid");
											String title=goodsjson.getString("title");
											String pic=goodsjson.getString("pic");
											String sell=goodsjson.getString("sell");
											String price=goodsjson.getString("price");
											String oldprice=goodsjson.getString("oldprice");
											String shopid=goodsjson.getString("shopid");
											GoodsEntity goodsEntity=new GoodsEntity();
											goodsEntity.setGoodsid(goodsid);
											goodsEntity.setTitle(title);
											goodsEntity.setPic(pic);
											goodsEntity.setSell(sell);
											goodsEntity.setPrice(price);
											goodsEntity.setOldprice(oldprice);
											goodsEntity.setShopid(shopid);
											goodsEntities.add(goodsEntity);
										}
										pagerFragment.changeGridview(goodsEntities);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}

								@Override
								public void onFailure(HttpException arg0, String arg1) {
									
								}
							});
						}
					}
				}
			}
			return false;
		}
	}
	
	String appSecret;
	String citycode;

	@Override
	public void onDestroyView() {
		handler.removeCallbacksAndMessages(null);
		super.onDestroyView();
	}
	@Override
	public void onScroll(int scrollY) {
		int search = search02.getTop();
		if (scrollY >= search) {
			if (horizontalLayout.getParent() != search01) {
				search02.removeView(horizontalLayout);
				search01.addView(horizontalLayout);
			}
		} else {
			if (horizontalLayout.getParent() != search02) {
				search01.removeView(horizontalLayout);
				search02.addView(horizontalLayout);
			}
		}
	}
}
