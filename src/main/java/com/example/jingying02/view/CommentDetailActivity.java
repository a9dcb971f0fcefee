package com.example.jingying02.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.jingying02.R;
import com.example.jingying02.entity.CommentEntity;
import com.example.jingying02.util.GlobalConsts;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//评价详情
public class CommentDetailActivity extends Activity {
	private ImageView avatarIv;
	private TextView nameTv;
	private TextView contentTv;
	private TextView timeTv;
	private LinearLayout picLayout;
	private String cid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_detail);
		cid = getIntent().getStringExtra("id");
		setView();
		LoadDetail();
	}

	private void setView() {
		avatarIv = (ImageView) findViewById(R.id.imageView2);
		nameTv = (TextView) findViewById(R.id.textView1);
		contentTv = (TextView) findViewById(R.id.textView2);
		timeTv = (TextView) findViewById(R.id.textView3);
		picLayout = (LinearLayout) findViewById(R.id.linearLayout1);
	}

	private void LoadDetail() {
		HttpUtils httpUtils = new HttpUtils(3000);
		RequestParams params = new RequestParams();
		params.addBodyParameter("name", "goods_Evaluation");
		params.addBodyParameter("action", "detail");
		params.addBodyParameter("token", "123");
		params.addBodyParameter("cid", cid);
		httpUtils.send(HttpMethod.POST, GlobalConsts.URL, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					JSONObject jsonObject = new JSONObject(arg0.result);
					updateView(CommentActivity.parseComment(jsonObject.getJSONObject("data")));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
			}
		});
	}

	protected void updateView(CommentEntity commentEntity) {
		BitmapUtils bitmapUtils = new BitmapUtils(this);
		bitmapUtils.display(avatarIv, commentEntity.getAvatar());
		nameTv.setText(commentEntity.getNickname());
		contentTv.setText(commentEntity.getContent());
		timeTv.setText(commentEntity.getTimeStr());
		List<String> pics = commentEntity.getPics();
		for (int i = 0; i < pics.size(); i++) {
			ImageView imageView = new ImageView(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(200, 200);
			params.setMargins(0, 0, 10, 0);
			imageView.setLayoutParams(params);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			bitmapUtils.display(imageView, GlobalConsts.HTML + pics.get(i));
			picLayout.addView(imageView);
		}
	}

	public void doClick(View v) {
		switch (v.getId()) {
		case R.id.imageView1:
			onBackPressed();
			break;
		default:
			break;
		}
	}
}
