/*
 * Fills the flash-sale list. Each row shows the product image, title, description, a price with
 * enlarged currency sign and last three characters, a struck-through old price, sale progress and
 * percent, the sold count and a status button. getView also installs the list's item click
 * listener, which opens GoodsDetailActivity for the clicked entity's goods id. Row children are
 * cached in a ViewHolder for reuse.
 */
package com.example.jingying02.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.jingying02.R;
import com.example.jingying02.entity.LimitBuyEntity;
import com.example.jingying02.view.GoodsDetailActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * 抢购界面适配器
 *
 */
public class KuQiangAdapter extends BaseAdapter {

	private List<LimitBuyEntity> limitBuyEntities;
	private PullToRefreshListView listView;
	Context context;

	public KuQiangAdapter(Context context, PullToRefreshListView listView,
			List<LimitBuyEntity> limitBuyEntities) {
		this.context = context;
		this.listView = listView;
		this.limitBuyEntities = limitBuyEntities;
	}

	@Override
	public int getCount() {

		return limitBuyEntities.size();
	}

	@Override
	public Object getItem(int position) {

		return limitBuyEntities.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {

		ViewHolder holder;

		if (contentView == null) {

			holder = new ViewHolder();
			contentView = View.inflate(context, R.layout.kuqiang_item, null);

			holder.imageView = (ImageView) contentView
					.findViewById(R.id.imageView1);
			holder.titleTv = (TextView) contentView
					.findViewById(R.id.textView1);
			holder.descriptionTv = (TextView) contentView
					.findViewById(R.id.textView2);
			holder.priceTv = (TextView) contentView
					.findViewById(R.id.textView3);
			holder.oldpriceTv = (TextView) contentView
					.findViewById(R.id.textView4);
			holder.progressBar = (ProgressBar) contentView
					.findViewById(R.id.progressBar1);
			holder.button = (Button) contentView.findViewById(R.id.button1);
			holder.countTv = (TextView) contentView.findViewById(R.id.textView5);
			holder.percentTv = (TextView) contentView
					.findViewById(R.id.textView6);

			contentView.setTag(holder);
		} else {
			holder = (ViewHolder) contentView.getTag();
		}

		LimitBuyEntity limitBuyEntity = limitBuyEntities.get(position);

		BitmapUtils bitmapUtils = new BitmapUtils(context);
		bitmapUtils.display(holder.imageView, limitBuyEntity.getPic());

		holder.titleTv.setText(limitBuyEntity.getTitle());
		holder.descriptionTv.setText(limitBuyEntity.getDescription());
		// Worked example: a price "59.00" becomes "￥59.00". The first span covers "￥" and the
		// second covers ".00", both at 20 px, while "59" keeps the TextView's size. The price
		// string needs at least two characters, so that length - 3 is not negative.
		Spannable span = new SpannableString("￥" + limitBuyEntity.getPrice());
		span.setSpan(new AbsoluteSizeSpan(20), 0, 1,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(new AbsoluteSizeSpan(20), span.length() - 3,
				span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		holder.priceTv.setText(span);

		// 在原价上加删除线
		holder.oldpriceTv.setText(limitBuyEntity.getOldprice());
		// setFlags replaces the paint's whole flag set with strike-through alone.
		holder.oldpriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

		// getPerc feeds both the bar and the percent label, so the bar shows it against the
		// maximum set in the layout.
		holder.progressBar.setProgress(limitBuyEntity.getPerc());

		String status = limitBuyEntity.getSale_status();
		holder.button.setText(status);
		// The default background is reset on every bind because a recycled row may still carry
		// ended_button from a finished sale.
		holder.button.setBackgroundResource(android.R.drawable.btn_default);
		// "正在抢购" gets a trailing " >", and "已结束" is relabelled "已经结束" with the ended drawable. Any
		// other status is shown as received.
		if (status.equals("正在抢购")) {
			holder.button.setText(limitBuyEntity.getSale_status() + " >");
		} else if (status.equals("已结束")) {
			holder.button.setText("已经结束");
			holder.button.setBackgroundResource(R.drawable.ended_button);
		}

		holder.countTv.setText("已抢" + limitBuyEntity.getQuantity() + "件");
		holder.percentTv.setText(limitBuyEntity.getPerc() + "%");

		// Each bind sets a new listener on the whole list, replacing the last one. They behave the
		// same because all of them read the shared list.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Intent intent = new Intent(context, GoodsDetailActivity.class);
				// The list's click positions run one ahead of the entity indexes. Clicking
				// position 1 opens entity 0's goods id.
				intent.putExtra("id",
						limitBuyEntities.get(position - 1).getGoodsid());
				context.startActivity(intent);
			}
		});

		return contentView;
	}

	/**
	 * Caches the nine child views of a kuqiang_item row.
	 */
	class ViewHolder {

		ImageView imageView;
		TextView titleTv;
		TextView descriptionTv;
		TextView priceTv;
		TextView oldpriceTv;
		ProgressBar progressBar;
		Button button;
		TextView countTv;
		TextView percentTv;
	}

}
