/*
 * Shows a splash screen for 1.5 seconds while fetching an advertisement picture. It then opens the
 * guide on first launch, AdvertiseActivity if a picture has arrived, or MainFragmentActivity. The
 * network callback and the delayed Runnable share pic, so a reply slower than the delay means no
 * advertisement.
 */
package com.example.jingying02.view;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;

import com.example.jingying02.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends Activity {
	/**
	 * Runs the delayed navigation; onDestroy removes all its callbacks so navigation does not fire
	 * after the activity is destroyed.
	 */
	Handler handler = new Handler();
	String pic;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		LoadAdvertise();
		Uri uridata = getIntent().getData();
		if(uridata!=null){
		    String data = uridata.getQueryParameter("data");
		}
		/**
		 * 延时后进入下一界面，有广告的话调取广告界面
		 */
		handler.postDelayed(new Runnable(){
			@Override
			public void run() {
				startNextActivity();
			}
			
		}, 1500);
	}

	/**
	 * Takes pic from the first element of the reply's data array; an empty array or a missing
	 * field throws JSONException and leaves pic null.
	 */
	private void LoadAdvertise() {
		HttpUtils httpUtils = new HttpUtils();
		String url = "https://api.shop.example/index.php?p=api";
		RequestParams params = new RequestParams();
		params.addBodyParameter("name","advertise");
		params.addBodyParameter("token","123");
		params.addBodyParameter("action","index");
		params.addBodyParameter("pid","22");
		httpUtils.send(HttpRequest.HttpMethod.POST,url,params,new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String json = responseInfo.result;
				try {
					JSONObject datajson = new JSONObject(json).getJSONArray("data").getJSONObject(0);
					pic = datajson.getString("pic");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				
			}
			
		});
	}
	
	@Override
	protected void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	protected void startNextActivity() {
		SharedPreferences sp = getSharedPreferences("tvku", MODE_PRIVATE);
		// isUsed defaults to true, so the guide shows when nothing is stored; it is then saved as
		// false for later starts.
		boolean flag = sp.getBoolean("isUsed", true);
		if(flag){
			Intent intent = new Intent(this,GuideActivity.class);
			startActivity(intent);
			SharedPreferences.Editor et = sp.edit();
			et.putBoolean("isUsed", false);
			et.commit();
		}else{
			if ( pic != null ) {
				Intent intent = new Intent(this,AdvertiseActivity.class);
				intent.putExtra("pic", pic);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this,MainFragmentActivity.class);
				startActivity(intent);
			}
		}
		// Finishes in every branch so the splash does not stay on the back stack.
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

}
