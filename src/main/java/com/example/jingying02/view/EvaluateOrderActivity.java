/*
 * Lets the user review the products of one order: it loads the order's items from the API, shows
 * one row per item, and posts a review with ratings and attached photos. Chosen photos live in the
 * static mDataList. They are saved as JSON in the "myApp" preferences on pause or state save and
 * restored when the activity is created. New photos come from the camera through onActivityResult
 * or from ImageBucketChooseActivity, which gets the number of free slots. onCreate must run
 * initData before LoadOrderEvaluate, because each row's grid adapter is built from mDataList when
 * the response arrives.
 */
package com.example.jingying02.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.example.jingying02.R;
import com.example.jingying02.adapter.ImagePublishAdapter;
import com.example.jingying02.biz.ImageItem;
import com.example.jingying02.entity.EvaluateEntity;
import com.example.jingying02.util.ImageDisplayer;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EvaluateOrderActivity extends Activity {
	/**
	 * Request code passed to startActivityForResult by takePhoto and matched in onActivityResult.
	 */
	private static final int TAKE_PICTURE = 0x00;
	/**
	 * Static, so the list outlives this activity instance and is shared with any later instance
	 * until doClick or a successful submit clears it.
	 */
	public static List<ImageItem> mDataList = new ArrayList<ImageItem>();
	private Button button;
	List<EvaluateEntity> evaluateEntities;
	LinearLayout linearLayout;
	private ImagePublishAdapter mAdapter;// 自定义的适配器
	String ordersid;
	/**
	 * Base64 PNG strings built from mDataList on each submit click; cleared first so a repeated
	 * click does not send images twice.
	 */
	List<String> strings = new ArrayList<String>();
	/**
	 * Camera output file path set by takePhoto and read in onActivityResult; empty means no photo
	 * has been requested yet.
	 */
	private String path = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evaluate_order);

		// Runs before the order request so that mDataList is ready when updateEvaluate hands it to
		// the grid adapters.
		initData();
		setView();
		ordersid = getIntent().getStringExtra("ordersid");
		LoadOrderEvaluate(ordersid);

	}

	private void setView() {
		linearLayout = (LinearLayout) findViewById(R.id.evaluateLayout);
		button = (Button) findViewById(R.id.button1);
	}

	/**
	 * Restores saved images first, then appends any list passed in the "image_list" extra, so
	 * images from both sources end up together.
	 */
	private void initData() {
		// 加载临时保存的图片
		getTempFromPref();
		List<ImageItem> incomingDataList = (List<ImageItem>) getIntent()
				.getSerializableExtra("image_list");
		if (incomingDataList != null) {
			// Appends rather than replaces, keeping images restored from preferences; with 2 saved
			// and 1 incoming the list holds 3.
			mDataList.addAll(incomingDataList);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 暂时保存图片
		saveTempToPref();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// 暂时保存图片
		saveTempToPref();
	}

	// 暂时保存图片至Preference
	private void saveTempToPref() {
		SharedPreferences sp = getSharedPreferences("myApp",
				Context.MODE_PRIVATE);
		// Serializes the whole image list with fastjson; an empty list is still written, so the
		// key stays present until removeTempFromPref.
		String prefStr = com.alibaba.fastjson.JSON.toJSONString(mDataList);
		sp.edit().putString("pref_temp_images", prefStr).commit();
	}

	// 从Preference加载图片
	private void getTempFromPref() {
		SharedPreferences sp = getSharedPreferences("myApp",
				Context.MODE_PRIVATE);
		String prefStr = sp.getString("pref_temp_images", null);
		// Covers both a missing key (null) and an empty string, leaving mDataList unchanged in
		// either case.
		if (!TextUtils.isEmpty(prefStr)) {
			List<ImageItem> tempImages = com.alibaba.fastjson.JSON.parseArray(
					prefStr, ImageItem.class);
			// Replaces the static list object itself, so adapters built on the old list no longer
			// see it.
			mDataList = tempImages;
		}
	}

	// 从Preference中移除暂存的图片
	private void removeTempFromPref() {
		SharedPreferences sp = getSharedPreferences("myApp",
				Context.MODE_PRIVATE);
		sp.edit().remove("pref_temp_images").commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the grid after returning from the camera or the image viewer, when
		// onActivityResult may have added an item.
		notifyDataChanged();
	}

	public void doClick(View v) {
		switch (v.getId()) {
		case R.id.imageView1:
			finish();
			// Clearing the list and the stored copy discards the unsent photos, so the next review
			// starts empty.
			mDataList.clear();
			removeTempFromPref();
			break;
		}
	}

	private void LoadOrderEvaluate(final String ordersid) {
		// xUtils client with a 3000 ms timeout; the same setup is repeated for the submit request.
		HttpUtils httpUtils = new HttpUtils(3000);
		String url = "https://api.example/index.php?p=api";

		// 访问接口方法
		SharedPreferences preferences = getSharedPreferences("userInfo",
				Activity.MODE_PRIVATE);
		String appSecret = preferences.getString("appSecret", null);
		RequestParams params = new RequestParams();
		params.addBodyParameter("name", "orderEvaluation");
		params.addBodyParameter("token", "123");
		params.addBodyParameter("ordersid", ordersid);
		// The signature sent is the raw appSecret saved under "userInfo"; it is null if no value
		// was stored there.
		params.addBodyParameter("sign", appSecret);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String json = responseInfo.result;

						try {
							JSONObject jsonObject1 = new JSONObject(json);
							JSONArray arydata = jsonObject1
									.getJSONArray("data");
							// Rebuilt on every response; a missing field makes getString throw, so
							// updateEvaluate is skipped and no rows are shown.
							evaluateEntities = new ArrayList<EvaluateEntity>();
							for (int i = 0; i < arydata.length(); i++) {
								JSONObject datajson = arydata.getJSONObject(i);
								String ordersid = datajson
										.getString("ordersid");
								String saleid = datajson.getString("saleid");
								String title = datajson.getString("title");
								String pic = datajson.getString("pic");
								String num = datajson.getString("num");
								String price = datajson.getString("price");
								EvaluateEntity evaluateEntity = new EvaluateEntity();
								evaluateEntity.setOrdersid(ordersid);
								evaluateEntity.setSaleid(saleid);
								evaluateEntity.setTitle(title);
								evaluateEntity.setPrice(price);
								evaluateEntity.setNum(num);
								evaluateEntity.setPic(pic);

								evaluateEntities.add(evaluateEntity);
							}
							// Runs in the xUtils success callback, which delivers on the main
							// thread, so views can be inflated here.
							updateEvaluate(evaluateEntities);

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(EvaluateOrderActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
					}
				});

	}

	/*
	 * 显示view
	 */
	protected void updateEvaluate(final List<EvaluateEntity> evaluateEntities) {
		// Rows are added to linearLayout in list order, so child j of the layout belongs to entity
		// j; the submit loop depends on this.
		for (int i = 0; i < evaluateEntities.size(); i++) {
			View view = View.inflate(this, R.layout.evaluate_item, null);
			ImageView picIv = (ImageView) view.findViewById(R.id.imageView1);
			TextView titleTv = (TextView) view.findViewById(R.id.textView1);
			TextView moneyTv = (TextView) view.findViewById(R.id.textView2);
			final GridView gridView = (GridView) view
					.findViewById(R.id.gridView1);
			final EditText editText = (EditText) view
					.findViewById(R.id.editText1);
			final String saleid = evaluateEntities.get(i).getSaleid();

			gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));// 去除GridView点击背景色
			// Every row's grid shows the same mDataList, and mAdapter keeps the adapter of the
			// last row built.
			mAdapter = new ImagePublishAdapter(this, mDataList);
			gridView.setAdapter(mAdapter);

			// 设置图片
			BitmapUtils bitmapUtils = new BitmapUtils(this);
			bitmapUtils.display(picIv, evaluateEntities.get(i).getPic());
			// 设置标题和价格
			titleTv.setText(evaluateEntities.get(i).getTitle());
			moneyTv.setText(evaluateEntities.get(i).getPrice() + "元x"
					+ evaluateEntities.get(i).getNum());

			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// A position equal to the list size is the cell after the last image, which
					// opens the add-photo popup; with 3 images, position 3 opens it and positions
					// 0 to 2 open the viewer.
					if (position == getDataSize()) {// 点击“＋”图片
						new PopupWindows(EvaluateOrderActivity.this, gridView);
					} else {// 点击已选的图片
						// 图片查看。这时把图片列表传到图片查看界面，以便左右划动查看图片
						Intent intent = new Intent(
								EvaluateOrderActivity.this,
								ImageZoomActivity.class);
						intent.putExtra("image_list",
								(Serializable) mDataList);
						intent.putExtra("current_img_position", position);
						startActivity(intent);

					}
				}
			});
			// The same button gets a new listener on each pass, so the listener set on the last
			// pass is the one that handles the click.
			button.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					try {
						strings.clear();
						for (int i = 0; i < mDataList.size(); i++) {
							ByteArrayOutputStream bos = new ByteArrayOutputStream();
							// Each image is compressed from its sourcePath and re-encoded as PNG
							// at quality 100; an IOException here stops the submit and shows the
							// failure toast.
							Bitmap bitmap = ImageDisplayer.getInstance(
									EvaluateOrderActivity.this).compressImg(
									mDataList.get(i).sourcePath, true);
							bitmap.compress(CompressFormat.PNG, 100, bos);
							String string = Base64.encodeToString(
									bos.toByteArray(), Base64.DEFAULT);
							strings.add(string);
						}
						SharedPreferences sharedPreferences = getSharedPreferences(
								"userInfo", Activity.MODE_PRIVATE);
						String appSecret = sharedPreferences.getString(
								"appSecret", null);
						String content = editText.getText().toString();
						// Images are already encoded when this check runs, but nothing is sent if
						// the captured EditText is empty.
						if (TextUtils.isEmpty(content)) {
							Toast.makeText(EvaluateOrderActivity.this,
									"评价内容不能为空", Toast.LENGTH_SHORT).show();
						} else {
							HttpUtils httpUtils = new HttpUtils(3000);
							String url = "https://api.example/index.php?p=api";
							// 访问接口方法
							RequestParams params = new RequestParams();
							params.addBodyParameter("name", "orderEvaluation");
							params.addBodyParameter("token", "123");
							params.addBodyParameter("action", "saveEvaluate");
							params.addBodyParameter("ordersid", ordersid);
							// 订单里的每件商品都按它自己的评价框提交
							for (int j = 0; j < evaluateEntities.size(); j++) {
								// Reads each row's widgets by child index and keys the fields by
								// that item's saleid, giving fields such as post[12][content].
								View item = linearLayout.getChildAt(j);
								String itemSaleid = evaluateEntities.get(j).getSaleid();
								params.addBodyParameter("post[" + itemSaleid
										+ "][content]", ((EditText) item.findViewById(R.id.editText1)).getText().toString());
								// Ratings are scaled by 20 and sent as float text: 4 stars gives
								// 4.0 * 20 = "80.0", and 0.5 gives "10.0".
								params.addBodyParameter("post[" + itemSaleid
										+ "][product_score]", ((RatingBar) item.findViewById(R.id.ratingBar1)).getRating()
										* 20 + "");
								params.addBodyParameter("post[" + itemSaleid
										+ "][service_score]", ((RatingBar) item.findViewById(R.id.ratingBar2))
										.getRating() * 20 + "");
								params.addBodyParameter("post[" + itemSaleid
										+ "][logistics_score]", ((RatingBar) item.findViewById(R.id.ratingBar3))
										.getRating() * 20 + "");
							}
							// 发送图片
							for (int i = 0; i < strings.size(); i++) {
								// All encoded images go under the saleid captured for this
								// listener, each prefixed as a data URI.
								params.addBodyParameter("s_pic[" + saleid
										+ "][]", "data:image/png;base64,"
										+ strings.get(i));
							}
							params.addBodyParameter("sign", appSecret);
							httpUtils.send(HttpRequest.HttpMethod.POST, url,
									params, new RequestCallBack<String>() {

										@Override
										public void onSuccess(
												ResponseInfo<String> responseInfo) {
											String json = responseInfo.result;
											try {
												JSONObject jsonObject = new JSONObject(
														json);
												String error = jsonObject
														.getString("error");
												String msg = jsonObject
														.getString("msg");
												// Only the string "0" counts as success; any other
												// value just shows the server message and keeps the
												// photos for another try.
												if (error.equals("0")) {
													mDataList.clear();
													removeTempFromPref();
													Toast.makeText(
															EvaluateOrderActivity.this,
															msg,
															Toast.LENGTH_SHORT)
															.show();

													Intent intent = new Intent(
															EvaluateOrderActivity.this,
															MyOrderActivity.class);
													startActivity(intent);
													finish();
												} else {

													Toast.makeText(
															EvaluateOrderActivity.this,
															msg,
															Toast.LENGTH_SHORT)
															.show();
												}
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}

										@Override
										public void onFailure(
												HttpException error, String msg) {

										}
									});
						}
					} catch (IOException e) {
						e.printStackTrace();
						Toast.makeText(EvaluateOrderActivity.this, "图片处理失败", Toast.LENGTH_SHORT).show();
					}
				}
			});

			linearLayout.addView(view);
		}

	}

	/**
	 * Free photo slots out of 5, never negative: 3 images leave 2, and 6 images leave 0.
	 */
	private int getAvailableSize() {
		int availSize = 5 - mDataList.size();
		if (availSize < 0) {
			availSize = 0;
		}
		return availSize;
	}

	// 拍照获取图片
	public void takePhoto() {

		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		// The file name is the current time in milliseconds, so each capture normally gets a new
		// file under /myimage on external storage.
		File vFile = new File(Environment.getExternalStorageDirectory()
				+ "/myimage/", String.valueOf(System.currentTimeMillis())
				+ ".jpg");
		// Creates the folder when the file is absent, so the camera app can write there.
		if (!vFile.exists()) {
			File vDirPath = vFile.getParentFile();
			vDirPath.mkdirs();
		} else {
			if (vFile.exists()) {
				vFile.delete();
			}
		}

		// Stored before the camera starts, since the result intent carries no path when
		// EXTRA_OUTPUT is set.
		path = vFile.getPath();
		Uri cameraUri = Uri.fromFile(vFile);

		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}

	// 这里的getDataSize()只是为了实现"多一个"的效果
	private int getDataSize() {
		return mDataList == null ? 0 : mDataList.size();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case TAKE_PICTURE:
			// Adds the photo only if fewer than 5 are held, the camera returned RESULT_OK and a
			// path was set; onResume then refreshes the grid.
			if (mDataList.size() < 5 && resultCode == RESULT_OK && !TextUtils.isEmpty(path)) {
				ImageItem item = new ImageItem();
				item.sourcePath = path;
				mDataList.add(item);
			}
			break;
		}
	}

	// 选择图片的弹出框
	public class PopupWindows extends PopupWindow {

		public PopupWindows(Context mContext, View parent) {

			View view = View
					.inflate(mContext, R.layout.item_popupwindow, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.fade_ins));
			LinearLayout ll_popup = (LinearLayout) view
					.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.push_bottom_in_2));

			// Full-screen, focusable popup anchored at the bottom of the tapped grid; it is shown
			// from inside the constructor, so creating it is enough.
			setWidth(LayoutParams.FILL_PARENT);
			setHeight(LayoutParams.FILL_PARENT);
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();
			// 选择相片或者手机拍摄的方法
			Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
			Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
			Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);

			bt1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					takePhoto();
					dismiss();
				}
			});

			bt2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(EvaluateOrderActivity.this,
							ImageBucketChooseActivity.class);
					// Passes the remaining slot count so the chooser can limit the selection,
					// along with ordersid.
					intent.putExtra("can_add_image_size", getAvailableSize());
					intent.putExtra("ordersid", ordersid);
					startActivity(intent);
					// Finishes this activity; selected images come back through the "image_list"
					// extra to a new instance.
					finish();
					dismiss();
				}
			});
			bt3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});

		}

	}

	/**
	 * Refreshes only the adapter held in mAdapter, and does nothing before the order rows are
	 * built.
	 */
	private void notifyDataChanged() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}
}
