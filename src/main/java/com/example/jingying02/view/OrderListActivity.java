/*
 * Lists the goods of an order passed as a serialized ArrayList under the key "orderlist". onCreate
 * shows the item count and attaches MyOrderAdapter, which reads the same goodsOrderEntities field
 * for its count, its items and each row. getView reuses recycled rows through a ViewHolder kept in
 * the view's tag, so findViewById runs only when a row is first inflated. doClick goes back when
 * imageView1 is clicked.
 */
package com.example.jingying02.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.jingying02.R;
import com.example.jingying02.entity.GoodsOrderEntity;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;

public class OrderListActivity extends Activity {
	
	ArrayList<GoodsOrderEntity> goodsOrderEntities;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_list);
		
		TextView totalTv=(TextView) findViewById(R.id.textView2);
		ListView listView=(ListView) findViewById(R.id.listView1);
		// Unchecked cast; a missing extra gives null, and size() on the next line then throws.
		goodsOrderEntities=(ArrayList<GoodsOrderEntity>) getIntent().getSerializableExtra("orderlist");
		// With three entries this shows "共3件".
		totalTv.setText("共"+goodsOrderEntities.size()+"件");
		MyOrderAdapter adapter=new MyOrderAdapter();
		listView.setAdapter(adapter);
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
		getMenuInflater().inflate(R.menu.order_list, menu);
		return true;
	}

	class ViewHolder{
		ImageView goodsIv;
		TextView titleTv;
		TextView typeTv;
		TextView priceTv;
		TextView fareTv;
	}
	class MyOrderAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return goodsOrderEntities.size();
		}

		@Override
		public Object getItem(int position) {
			return goodsOrderEntities.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is just the list position, so ids are not stable if the list changes.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A row is inflated only when the ListView has no recycled view to offer; setting the
			// tag here is what lets the getTag call below work on both paths.
			if (convertView==null) {
				viewHolder=new ViewHolder();
				convertView=View.inflate(OrderListActivity.this, R.layout.order_list_item, null);
				viewHolder.goodsIv=(ImageView) convertView.findViewById(R.id.imageView1);
				viewHolder.titleTv=(TextView) convertView.findViewById(R.id.textView1);
				viewHolder.typeTv=(TextView) convertView.findViewById(R.id.textView2);
				viewHolder.priceTv=(TextView) convertView.findViewById(R.id.textView3);
				viewHolder.fareTv=(TextView) convertView.findViewById(R.id.textView4);
				convertView.setTag(viewHolder);
			}
			
			viewHolder=(ViewHolder) convertView.getTag();
			
			GoodsOrderEntity item=goodsOrderEntities.get(position);
			String pic=item.getPic();
			String title=item.getTitle();
			String type=item.getCatename();
			String price=item.getPrice();
			String count=item.getNum();
			String fare=item.getFare();
			
			// The image is reloaded on every getView call, replacing whatever a recycled row
			// showed before.
			BitmapUtils bitmapUtils=new BitmapUtils(OrderListActivity.this);
			bitmapUtils.display(viewHolder.goodsIv, pic);
			viewHolder.titleTv.setText(title);
			viewHolder.typeTv.setText("类型："+type);
			// Price and quantity are strings joined as text, e.g. "25" and "2" show "25x2".
			viewHolder.priceTv.setText(price+"x"+count);
			viewHolder.fareTv.setText(fare);
			
			return convertView;
		}
		
	}
}
