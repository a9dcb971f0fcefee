/*
 * Shows the signed-in user's profile from a UserInfoEntity passed in the starting Intent, and lets
 * the user rename, manage addresses, log out or replace the avatar. onCreate binds the views,
 * fills them from the entity, then asks the server how many addresses exist. Touching the avatar
 * row slides up a picker panel. The camera path goes capture, then system crop, then
 * setImageToHeadView, while the gallery path (request 200) compresses the picked image directly;
 * both encode a PNG as Base64 and post it to the server. Any change sets flag, which onBackPressed
 * reads to reopen MainFragmentActivity instead of just finishing.
 */
package com.example.jingying02.view;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.jingying02.R;
import com.example.jingying02.entity.UserInfoEntity;
import com.example.jingying02.util.ImageCompress;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends Activity {
	UserInfoEntity userInfoEntity;
	private ImageView avatarIv;
	private TextView nicknameTv, phoneTv, addressTv , wxnameTv , qqnameTv;
	RelativeLayout nicknameLayout, addressLayout ,avatarLayout , backgroundLayout;
	
	/**
	 * Set once the avatar or nickname changes here; read only by onBackPressed to decide whether
	 * MainFragmentActivity must be restarted.
	 */
	boolean flag = false;
	
	/**
	 * Sign value sent with every request; taken from the entity in updateUserInfo, then reloaded
	 * from the userInfo preferences before the address and logout requests.
	 */
	String appSecret;
	String avatar;
	String nickname;
	String wxname;
	String qqname;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		// Must be present: updateUserInfo and doClick dereference it without a null check.
		userInfoEntity = (UserInfoEntity) getIntent().getSerializableExtra("userInfoEntity");
		// setView has to run first so the view fields that updateUserInfo writes to are bound.
		setView();
		updateUserInfo(userInfoEntity);
		updateAddressNum();
	}
	/**
	 * Posts an address list request and writes the length of the reply's data array into
	 * addressTv, e.g. three entries gives "3个收货地址". A reply without a data array, or a failed
	 * request, leaves the label unchanged.
	 */
	private void updateAddressNum() {
		// Replaces the appSecret that updateUserInfo took from the entity with the value stored in
		// preferences.
		SharedPreferences sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		appSecret = sp.getString("appSecret", null);
		// The constructor argument is a timeout in milliseconds.
		HttpUtils httpUtils = new HttpUtils(3000);
		String url = "https://api.shop.example/index.php?p=api";
		RequestParams params = new RequestParams();
		params.addBodyParameter("name","address");
		params.addBodyParameter("sign",appSecret);
		params.addBodyParameter("token","123");
		params.addBodyParameter("action","list");
		httpUtils.send(HttpRequest.HttpMethod.POST,url,params,new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String json = responseInfo.result;
				try {
					JSONArray aryaddress = new JSONObject(json).getJSONArray("data");
					int size = aryaddress.length();
					addressTv.setText(size + "个收货地址");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				
			}
			
		});
	}
	private void setView() {
		avatarIv = (ImageView) findViewById(R.id.imageView2);
		nicknameTv = (TextView) findViewById(R.id.textView5);
		phoneTv = (TextView) findViewById(R.id.textView11);
		backgroundLayout = (RelativeLayout) findViewById(R.id.backgroundLayout);
		avatarLayout = (RelativeLayout) findViewById(R.id.relativeLayout2); 
		nicknameLayout = (RelativeLayout) findViewById(R.id.relativeLayout3); 
		addressLayout = (RelativeLayout) findViewById(R.id.relativeLayout4); 
		addressTv = (TextView) findViewById(R.id.textView7); 
		wxnameTv = (TextView) findViewById(R.id.textView13);
		qqnameTv = (TextView)  findViewById(R.id.textView15);
		// Returns false so the touch is not consumed; the listener runs for each MotionEvent of a
		// gesture, not once per tap, restarting the slide-in each time.
		avatarLayout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				backgroundLayout.setVisibility(View.VISIBLE);
				// Starts the panel one full height below its place (fromY = height) and moves it
				// to 0, so it rises from the bottom over 300 ms.
				Animation a = new TranslateAnimation(Animation.ABSOLUTE,0, Animation.ABSOLUTE,0, Animation.ABSOLUTE,backgroundLayout.getHeight(),
						Animation.ABSOLUTE,0);
				a.setDuration(300);
				backgroundLayout.startAnimation(a);
				return false;
			}
		});
	}

	/**
	 * Copies the entity into the widgets and into the nickname, avatar and appSecret fields, which
	 * doClick and the upload requests read later. BitmapUtils loads the avatar URL into avatarIv
	 * asynchronously.
	 */
	public void updateUserInfo(UserInfoEntity userInfoEntity) {
		String id = userInfoEntity.getId();
		nickname = userInfoEntity.getNickname();
		String phone = userInfoEntity.getPhone();
		avatar = userInfoEntity.getAvatar();
		appSecret = userInfoEntity.getAppSecret();
		BitmapUtils bitmapUtils = new BitmapUtils(this);
		bitmapUtils.display(avatarIv, avatar);
		
		nicknameTv.setText(nickname);
		phoneTv.setText(phone);
		String wxname = userInfoEntity.getWcname();
		String qqname = userInfoEntity.getQqname();
		// A null wxname or qqname leaves the text view's layout default in place.
		if ( wxname != null ) {
			wxnameTv.setText(wxname);
		}
		if ( qqname != null) {
			qqnameTv.setText(qqname);
		}
		
	}
	
	/**
	 * Click handler for the layout's views, dispatching on view id. Request code 201 is handled in
	 * onActivityResult; 202 has no case there, so nothing runs when the address screen returns.
	 */
	public void doClick(View v){
		Intent intent;
		switch (v.getId()) {
		case R.id.imageView1:
			onBackPressed();
			break;
		case R.id.relativeLayout3:
			intent = new Intent(this,ChangeNameActivity.class);
			intent.putExtra("sign", appSecret);
			intent.putExtra("nickname", nickname);
			// Result 201 brings back the edited name in the "nickname" extra.
			this.startActivityForResult(intent, 201);
			break;
		case R.id.relativeLayout4:
			intent = new Intent(this,ManagerAddressActivity.class);
			intent.putExtra("sign", userInfoEntity.getAppSecret());
			this.startActivityForResult(intent, 202);
			break;
		case R.id.relativeLayout5:
			intent = new Intent(this,ForgetPasswordActivity.class);
			this.startActivity(intent);
			break;
		// Sends the logout request, then, without waiting for its reply, clears the userInfo
		// preferences, broadcasts FINISH_ACTIVITY and opens MainFragmentActivity on fragment 1.
		case R.id.button1:
			SharedPreferences sp = getSharedPreferences("userInfo", MODE_PRIVATE);
			appSecret = sp.getString("appSecret", null);
			HttpUtils httpUtils = new HttpUtils(3000);
			String url = "https://api.shop.example/index.php?p=api";
			RequestParams params = new RequestParams();
			params.addBodyParameter("name","logout");
			params.addBodyParameter("action","logout");
			params.addBodyParameter("token","123");
			params.addBodyParameter("sign",appSecret);
			httpUtils.send(HttpRequest.HttpMethod.POST,url,params,new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String json = responseInfo.result;
					try {
						JSONObject jsonObject = new JSONObject(json);
						String error = jsonObject.getString("error");
						// error "0" shows a fixed success toast; any other value shows the
						// server's msg text.
						if ( error.equals("0") ) {
							String msg = jsonObject.getString("msg");
							Toast.makeText(UserInfoActivity.this, "已成功退出登录", Toast.LENGTH_SHORT).show();
						}else{
							String msg = jsonObject.getString("msg");
							Toast.makeText(UserInfoActivity.this, msg, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}

				@Override
				public void onFailure(HttpException e, String msg) {
					
				}
				
			});
			SharedPreferences.Editor editor = getSharedPreferences("userInfo", MODE_PRIVATE).edit();
			editor.clear();
			editor.commit();
			// Broadcasts the FINISH_ACTIVITY action to whatever receivers are registered for it.
			Intent intent4 = new Intent("FINISH_ACTIVITY");
			sendBroadcast(intent4);
			Intent intent1 = new Intent(this,MainFragmentActivity.class);
			intent1.putExtra("fragid", 1);
			startActivity(intent1);
			finish();
			break;
			//点击背景框关闭
		case R.id.backgroundLayout:
			backgroundLayout.setVisibility(View.GONE);
			// Moves the panel from 0 up by its own height over 300 ms, the reverse direction of
			// the slide-in.
			Animation a1 = new TranslateAnimation(Animation.ABSOLUTE,0, Animation.ABSOLUTE,0, Animation.ABSOLUTE,0,
					Animation.ABSOLUTE,-backgroundLayout.getHeight());
			a1.setDuration(300);
			backgroundLayout.startAnimation(a1);
			break;
			//取消按钮
		case R.id.cancleBtn:
			backgroundLayout.setVisibility(View.GONE);
			// Same close animation as tapping the background.
			Animation a = new TranslateAnimation(Animation.ABSOLUTE,0, Animation.ABSOLUTE,0, Animation.ABSOLUTE,0,
					Animation.ABSOLUTE,-backgroundLayout.getHeight());
			a.setDuration(300);
			backgroundLayout.startAnimation(a);
			break;
			//拍照按钮
		case R.id.pictureBtn:
			// Launches the camera. Only when external storage is mounted is the shot written to
			// IMAGE_FILE_NAME at the storage root, the file the CODE_CAMERA_REQUEST branch later
			// crops.
			Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			//判断存储卡是否可以用，可用进行存储
			if(hasSdcard()){
				intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(Environment.getExternalStorageDirectory(),IMAGE_FILE_NAME)));
			}
			startActivityForResult(intentFromCapture, CODE_CAMERA_REQUEST );
			backgroundLayout.setVisibility(View.GONE);
			break;
			//选择图片按钮
		case R.id.cameraBtn:
			// Opens the gallery picker; result code 200 compresses and uploads the chosen image.
			Intent  intent8 = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		    startActivityForResult(intent8, 200);
			backgroundLayout.setVisibility(View.GONE);
			break;
		}
		
	}
	
	
	/* 
	 * 用来标识请求照相功能的activity 
	 */  
	private static final int CODE_CAMERA_REQUEST = 0xa1;  
	/* 
	 * 用来标识请求裁剪的activity 
	 */  
	private static final int CODE_RESULT_REQUEST = 0xa2;  
	  
	/* 
	 * 裁剪图片的宽高 
	 */  
	private static int output_X = 80;  
	/**
	 * Crop output size in pixels, passed as outputX and outputY in cropRawPhoto.
	 */
	private static int output_Y = 80;  
	/**
	 * Temp file shared by the capture intent and the crop step; both build it from the same
	 * directory and name.
	 */
	private static final String IMAGE_FILE_NAME = "temp_head_image.jpg";  
	
	
	/**
	 * Camera capture goes on to cropping, a crop result is shown and uploaded, a gallery pick
	 * (200) is scaled to at most 80 by 80 and uploaded, and 201 takes the new nickname. Each
	 * branch that changes something sets flag.
	 */
	@Override  
	public void onActivityResult(int requestCode, int resultCode, Intent data) {  
	    super.onActivityResult(requestCode, resultCode, data);
	    // 此处的用于用来接收本应用回调的  
	    switch (requestCode) {  
	    case CODE_CAMERA_REQUEST: {  
	    	if (resultCode != RESULT_OK) break;
	    	// Re-checks storage because the capture wrote the file only if storage was mounted
	    	// when it was launched.
	    	if (hasSdcard()) {
			File tempFile = new File(Environment.getExternalStorageDirectory(),
					IMAGE_FILE_NAME);
			cropRawPhoto(Uri.fromFile(tempFile));
		} else {
			Toast.makeText(UserInfoActivity.this, "没有SDCard!", Toast.LENGTH_LONG)
					.show();
		}
			 
	        break;  
	    }  
	    
	    case CODE_RESULT_REQUEST: {  
	    	// Without data there is no bitmap to show or upload.
	    	if(data!=null){
				setImageToHeadView(data);
			}
	        break;  
	    }
	    case 200:
			if(data!=null&&(!"".equals(data))){
				// Caps the decoded image at 80 by 80, the same size the crop uses on the camera
				// path.
				ImageCompress.CompressOptions options = new ImageCompress.CompressOptions();
				options.maxWidth = 80;
				options.maxHeight = 80;
				options.uri = data.getData();
				ImageCompress compress = new ImageCompress();
				Bitmap bitmap = compress.compressFromUri(this, options);
				avatarIv.setImageBitmap(bitmap);
				flag = true;
				
				ByteArrayOutputStream bStream = new ByteArrayOutputStream();
				// PNG is lossless, so the quality argument 100 has no effect; the bytes are Base64
				// encoded into the value parameter.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, bStream);
				byte[] byteArray = bStream.toByteArray();
				String string = Base64.encodeToString(byteArray, Base64.DEFAULT);
				//上传图片到服务器
				HttpUtils httpUtils = new HttpUtils(3000);
				String url = "https://api.shop.example/index.php?p=api";
				RequestParams params = new RequestParams();
				params.addBodyParameter("name","userinfo");
				params.addBodyParameter("action","updateMembers");
				params.addBodyParameter("sign",appSecret);
				params.addBodyParameter("field","avatar");
				params.addBodyParameter("value",string);
				params.addBodyParameter("token","1");
				// error "0" shows a success toast and "1" asks the user to log in; any other code
				// shows nothing.
				httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String json = responseInfo.result;
						try {
							JSONObject jsonObject = new JSONObject(json);
							String errorstr = jsonObject.getString("error");
							if ("0".equals(errorstr)) {
								int error = Integer.parseInt(errorstr);
								Toast.makeText(UserInfoActivity.this, "更新成功", Toast.LENGTH_SHORT).show();
							}else if("1".equals(errorstr)){
								int error = Integer.parseInt(errorstr);
								Toast.makeText(UserInfoActivity.this, "请先登录", Toast.LENGTH_SHORT).show(); 
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(UserInfoActivity.this, "更新失败", Toast.LENGTH_SHORT).show();
					}
				});
			}
			break;
	    // Updates only the label and the nickname field here, with no server request.
	    case 201:
			if(data!=null&&(!"".equals(data))){
				nickname = data.getStringExtra("nickname");
				nicknameTv.setText(nickname);
				flag = true;
			}
			break;
	    }  
	}  
	//将图片以bitmap形式显示在imageview上
	private void setImageToHeadView(Intent data) {  
	    // A crop started with return-data true delivers the bitmap in the "data" extra.
	    Bundle extras = data.getExtras();  
	    if (extras != null) {  
	        Bitmap photo = extras.getParcelable("data");  
	        avatarIv.setImageBitmap(photo);
	        //标识返回主界面时需要更新数据
	        flag = true;
	        
	        //上传图片到服务器
	        ByteArrayOutputStream bStream = new ByteArrayOutputStream();
	        // Same upload as the gallery path: PNG, Base64, posted as the avatar field.
	        photo.compress(Bitmap.CompressFormat.PNG, 100, bStream);
	        byte[] byteArray = bStream.toByteArray();
	        String string = Base64.encodeToString(byteArray, Base64.DEFAULT);
	        HttpUtils httpUtils = new HttpUtils(3000);
		    String url = "https://api.shop.example/index.php?p=api";
		    RequestParams params = new RequestParams();
		    params.addBodyParameter("name","userinfo");
		  	params.addBodyParameter("action","updateMembers");
		  	params.addBodyParameter("sign",appSecret);
		  	params.addBodyParameter("field","avatar");
		  	params.addBodyParameter("value",string);
		  	params.addBodyParameter("token","1");
		  	httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String json = responseInfo.result;
					try {
						JSONObject jsonObject = new JSONObject(json);
						String errorstr = jsonObject.getString("error");
						if ("0".equals(errorstr)) {
							int error = Integer.parseInt(errorstr);
							Toast.makeText(UserInfoActivity.this, "更新成功", Toast.LENGTH_SHORT).show();
						}else if("1".equals(errorstr)){
							int error = Integer.parseInt(errorstr);
							Toast.makeText(UserInfoActivity.this, "请先登录", Toast.LENGTH_SHORT).show();	
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					Toast.makeText(UserInfoActivity.this, "更新失败", Toast.LENGTH_SHORT).show();
				}
			});
	    }  
	}  
	/** 
	 * 剪切原始图片 
	 */  
	private void cropRawPhoto(Uri uri) {  
	    // Asks the system crop activity for a 1:1 square of output_X by output_Y pixels returned
	    // inline (return-data) instead of as a file; the result comes back as CODE_RESULT_REQUEST.
	    Intent intent = new Intent("com.android.camera.action.CROP");  
	    intent.setDataAndType(uri, "image/*");  
	  
	    //设置裁剪  
	    intent.putExtra("crop", "true");  
	  
	    // aspectX aspectY 是宽高的比例  
	    intent.putExtra("aspectX", 1);  
	    intent.putExtra("aspectY", 1);  
	  
	    // outputX outputY 是裁剪图片宽高  
	    intent.putExtra("outputX", output_X);  
	    intent.putExtra("outputY", output_Y);  
	    intent.putExtra("return-data", true);  
	  
	    startActivityForResult(intent, CODE_RESULT_REQUEST);  
	}  
	/**
	 * True only when external storage is mounted read-write; a read-only mount counts as
	 * unavailable.
	 */
	public static boolean hasSdcard(){
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * When flag is set, restarts MainFragmentActivity on fragment 1 so it shows the changed
	 * profile; otherwise just closes.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if ( flag ) {
			Intent intent = new Intent(this,MainFragmentActivity.class);
			intent.putExtra("fragid", 1);
			startActivity(intent);
			finish();
		} else {
			finish();
		}
		
	}
	
}
