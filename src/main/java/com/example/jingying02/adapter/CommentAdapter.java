/*
 * Builds one list row per comment. Each row shows the avatar, content, nickname and time, followed
 * by one thumbnail per attached picture in a horizontal container. A fresh row is inflated on
 * every call and contentView is ignored, so thumbnails added for one comment never carry over to
 * another.
 */
package com.example.jingying02.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.jingying02.R;
import com.example.jingying02.entity.CommentEntity;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class CommentAdapter extends BaseAdapter {

	List<CommentEntity> commentEntities;
	Context context;

	public CommentAdapter(List<CommentEntity> commentEntities, Context context) {
		this.commentEntities = commentEntities;
		this.context = context;
	}

	@Override
	public int getCount() {
		return commentEntities.size();
	}

	@Override
	public Object getItem(int position) {
		return commentEntities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {

		// Inflating anew each time keeps linearLayout free of images from an earlier row. Reusing
		// contentView would stack thumbnails.
		View view = View.inflate(context, R.layout.comment_item, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.imageView1);
		TextView contentTv = (TextView) view.findViewById(R.id.textView2);
		TextView nameTv = (TextView) view.findViewById(R.id.textView1);
		TextView timeTv = (TextView) view.findViewById(R.id.textView3);
		LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.linearLayout1);

		CommentEntity commentEntity = commentEntities.get(position);

		BitmapUtils bitmapUtils = new BitmapUtils(context);
		bitmapUtils.display(imageView, commentEntity.getAvatar());
		contentTv.setText(commentEntity.getContent());
		nameTv.setText(commentEntity.getNickname());
		timeTv.setText(commentEntity.getTimeStr());
		
		// 添加评论图片
		List<String> pics = commentEntity.getPics();
		
		if (pics.equals("[]")) {
			return view;
			
		} else {
			// Picture paths are relative and get the server base prepended before loading. An
			// empty list adds no images.
			for (int i = 0; i < pics.size(); i++) {

				ImageView imageView2 = new ImageView(context);
				// Each thumbnail is 80 by 80 pixels with 10 pixels of right padding to space them
				// apart.
				imageView2.setLayoutParams(new LinearLayout.LayoutParams(80, 80));
				imageView2.setPadding(0, 0, 10, 0);  // 设定控件边距

				String completePath = "http://fs.mall.example/" + pics.get(i);
				BitmapUtils picBitmapUtils = new BitmapUtils(context);
				picBitmapUtils.display(imageView2, completePath);
				linearLayout.addView(imageView2);

			}
			return view;
		}
	}
}
