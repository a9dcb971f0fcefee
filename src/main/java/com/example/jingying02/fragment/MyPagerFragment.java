/*
 * One page of a goods grid shown inside a ViewPager. onCreate takes the initial list from the
 * "goods" argument, and onCreateView wraps that same list in a MyGridViewAdapter. The host later
 * calls changeGridview(list) to append a further batch, or changeGridview() to mark the end. The
 * footer text and spinner show whether the last batch was a full batch of 8.
 */
package com.example.jingying02.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.example.jingying02.R;
import com.example.jingying02.adapter.MyGridViewAdapter;
import com.example.jingying02.entity.GoodsEntity;
import com.example.jingying02.view.GoodsDetailActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.List;

/**
 * 用于viewPager显示内容
 */
public class MyPagerFragment extends Fragment{

	/**
	 * goodsEntities：商品的胖对象
	 * gridView：商品展示列表
	 * adapter：适配器
	 */
	List<GoodsEntity> goodsEntities;
	GridView gridView;
	MyGridViewAdapter adapter;
	Button loadBtn;
	ProgressBar progressBar1;
	private boolean flag = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The arguments must hold a Serializable list under "goods"; without it the list is null,
		// and the size() call in onCreateView throws.
		goodsEntities = (List<GoodsEntity>) getArguments().getSerializable("goods");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.goods_grideview_item, null);
	    gridView = (GridView) view.findViewById(R.id.gridView1);
	    loadBtn = (Button) view.findViewById(R.id.loadBtn);
	    progressBar1 = (ProgressBar) view.findViewById(R.id.progressBar1);
		
	    //判断当前列表有没有到底
	    if(goodsEntities.size()!=8) {
	    	loadBtn.setText("已经到底啦~");
	    	progressBar1.setVisibility(View.GONE);
	    }else{
	    	loadBtn.setText("正在加载...");
	    	progressBar1.setVisibility(View.VISIBLE);
	    }
	   
	    ImageLoader imageLoader = ImageLoader.getInstance();//加载数据
	    adapter = new MyGridViewAdapter(goodsEntities,getActivity());
		gridView.setAdapter(adapter);
		// Image loading pauses while the grid is flung but continues during a normal touch scroll.
		gridView.setOnScrollListener(new  PauseOnScrollListener(imageLoader,false,true));
		
		gridView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		

		/**
		 * 商品点击事件
		 */
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				
				Intent intent = new Intent(getActivity(),GoodsDetailActivity.class);
				// The position indexes goodsEntities, the same list the adapter shows, so
				// positions stay aligned after later appends.
				intent.putExtra("id", goodsEntities.get(arg2).getGoodsid());
				startActivity(intent);
			}
		});
		return view;
	}
	
	/**
	 * Must be called only after onCreateView, because loadBtn, progressBar1 and adapter are null
	 * before it. The new items are appended to the shared list before the adapter is notified.
	 */
	public void changeGridview(List<GoodsEntity> entities) {
		//判断当前列表有没有到底
		if(entities.size()!=8) {
	    	loadBtn.setText("已经到底啦~");
	    	progressBar1.setVisibility(View.GONE);
	    }else{
	    	loadBtn.setText("正在加载...");
	    	progressBar1.setVisibility(View.VISIBLE);
	    }
		
		goodsEntities.addAll(entities);
	    adapter.notifyDataSetChanged();
	    gridView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Marks the end when no new batch arrives, without changing the list.
	 */
	public void changeGridview() {
		loadBtn.setText("已经到底啦~");
    	progressBar1.setVisibility(View.GONE);
	}
}
