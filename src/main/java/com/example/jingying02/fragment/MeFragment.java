/*
 * Shows the current user's nickname and avatar on the profile tab, and sends taps on its rows to
 * other screens. onCreateView binds the views through setView and then chooses a user record. A
 * record serialized into the "userInfo" preferences under "product" replaces one passed in the
 * launching intent. If neither exists, a stored phone triggers updateUserinfo. That method posts a
 * phone login, and when the reply does not parse it falls back to a third-party login using values
 * held by MyApplication. Every successful path ends in updateMe, and the phone field, read before
 * setView, controls the login button and the user-info tap.
 */
package com.example.jingying02.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.jingying02.MyApplication;
import com.example.jingying02.R;
import com.example.jingying02.entity.UserEntity;
import com.example.jingying02.entity.UserInfoEntity;
import com.example.jingying02.util.GlobalConsts;
import com.example.jingying02.view.AboutTvkuActivity;
import com.example.jingying02.view.GuideActivity;
import com.example.jingying02.view.LoginActivity;
import com.example.jingying02.view.MyCollectionActivity;
import com.example.jingying02.view.MyOrderActivity;
import com.example.jingying02.view.SuggestActivity;
import com.example.jingying02.view.UserInfoActivity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我Fragment
 */
public class MeFragment extends Fragment{
	
	/**
	 * Root of the inflated layout; setView looks up every widget from it, so it must be assigned
	 * before setView runs.
	 */
	View view;
	
	RelativeLayout orderLayout;
	RelativeLayout collectionLayout;
	RelativeLayout suggestLayout;
	RelativeLayout welcomeLayout;
	RelativeLayout aboutLayout;
	RelativeLayout meLayout;
	
	Button loginBtn;
	TextView nameTv;
	
	MyOnClickListener myOnClickListener;
	
	/**
	 * Read from the "userInfo" preferences in onCreateView; a null phone means no phone login is
	 * stored, which drives setView's visibility choice and the user-info click rule.
	 */
	String phone;
	String password;
	String openid;
	String token;
	
	UserEntity userEntity;
	/**
	 * Current user record, replaced in turn by the intent extra, the deserialized preference copy,
	 * or a parsed login reply; the click handler forwards it to UserInfoActivity.
	 */
	UserInfoEntity userInfoEntity;
	
	Fragment fragment;
	
	ImageView avatarIv;
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view =  inflater.inflate(R.layout.me_fragment, null);
	    ViewGroup parent = (ViewGroup) view.getParent();
	    
	    Intent intent = getActivity().getIntent();
	    
	    // The phone must be read before setView, because setView branches on whether it is null.
	    SharedPreferences sp = getActivity().getSharedPreferences("userInfo",Activity.MODE_PRIVATE);
	    phone = sp.getString("phone", null);
	    password = sp.getString("password", null);
	    
	    // Must run before any use of loginBtn, avatarIv or nameTv below, since those fields stay
	    // null until setView assigns them.
	    setView();
	    
	    //取出用户信息
	    userInfoEntity = (UserInfoEntity) intent.getSerializableExtra(GlobalConsts.KEY_USERINFO_DATA);
	    
	    // If nothing has been stored yet, the decoded stream has no serialization header, the
	    // ObjectInputStream constructor throws an IOException that is caught below, and
	    // userInfoEntity keeps the intent's value.
	    String productBase64 = sp.getString("product", "");
	    //读取字节
        byte[] base64 = Base64.decodeBase64(productBase64.getBytes());

        //封装到字节流
        ByteArrayInputStream bais = new ByteArrayInputStream(base64);
        try {
             //再次封装
             ObjectInputStream bis = new ObjectInputStream(bais);
             try {
                  //读取对象
                  userInfoEntity = (UserInfoEntity) bis.readObject();
                 
             } catch (ClassNotFoundException e) {
                  e.printStackTrace();
             }
        } catch (StreamCorruptedException e) {
             e.printStackTrace();
        } catch (IOException e) {
             e.printStackTrace();
        }
	    //取出登录的方式
	    openid = intent.getStringExtra("openid");
	    token = intent.getStringExtra("token");
	    //先判断用户信息是否为空
	    if(userInfoEntity != null) {
	    	loginBtn.setVisibility(View.GONE);
	    	updateMe(userInfoEntity);
	    }else {
	    	//判断当前有没有登录
            if(phone != null) {
                userEntity = new UserEntity();
            	userEntity.setPhone(phone);
            	userEntity.setPassword(password);
            	updateUserinfo(userEntity);
            }else {
            	// No record and no phone: show the default head image; setView has already made
            	// the login button visible.
            	avatarIv.setImageResource(R.drawable.head);
            }
	    }
	    
	    
	    // One listener instance serves every clickable view and dispatches on the view id.
	    myOnClickListener = new MyOnClickListener();
	    
	    orderLayout.setOnClickListener(myOnClickListener);
	    collectionLayout.setOnClickListener(myOnClickListener);
	    suggestLayout.setOnClickListener(myOnClickListener);
	    welcomeLayout.setOnClickListener(myOnClickListener);
	    aboutLayout.setOnClickListener(myOnClickListener);
	    loginBtn.setOnClickListener(myOnClickListener);
	    meLayout.setOnClickListener(myOnClickListener);
	    avatarIv.setOnClickListener(myOnClickListener);
	    
		return view;
	}
	
	/**
	 * 手机登录
	 * @param entity
	 */
	private void updateUserinfo(UserEntity entity){
		// Posts the stored phone and password as a login request; 5000 is the xUtils connection
		// timeout in milliseconds, and the reply arrives on a callback.
		HttpUtils httpUtils = new HttpUtils(5000);
		String url="https://api.example/index.php?p=api";
		RequestParams params = new RequestParams();
		params.addBodyParameter("name","login");
		params.addBodyParameter("token", "token");
		params.addBodyParameter("action","login");
		params.addBodyParameter("username",userEntity.getPhone());
		params.addBodyParameter("password",userEntity.getPassword());
		
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			
			public void onFailure(HttpException arg0, String arg1) {
				
				
			}


			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The reply can arrive after the fragment has been detached, when getActivity() is
				// null and the preference and UI calls below would fail, so the reply is dropped.
				if (getActivity() == null) return;
				  String json = responseInfo.result;
		                try {
		                	//手机登录
		                	JSONObject jsonObject = new JSONObject(json);
		                    // A reply that is not JSON or lacks any of these keys throws
		                    // JSONException, which sends control into the third-party login branch
		                    // below instead of reporting an error.
		                    JSONObject objectuser = jsonObject.getJSONObject("data");
		                    int id = objectuser.getInt("id");
		                    String nickname = objectuser.getString("nickname");
		                    String avatar = objectuser.getString("avatar");
		                    String phone = objectuser.getString("phone");
		                    String appSecret = objectuser.getString("appSecret");
		                    //取出微信信息
		                    JSONObject jsonwx = objectuser.getJSONObject("wechat_connect");
		                    // The nickname is read only when is_connect is 1; for example,
		                    // is_connect 0 leaves wxname null, and that null is stored in the
		                    // record.
		                    int is_connect = jsonwx.getInt("is_connect");
		                    String wxname = null;
		                    if(is_connect == 1) {
		                        wxname = jsonwx.getString("nickname");
		                    }
		                    //取出QQ信息
		                    JSONObject jsonqq = objectuser.getJSONObject("qq_connect");
		                    int is_qqconnect = jsonqq.getInt("is_connect");
		                    String qqname = null;
		                    if(is_qqconnect == 1) {
		                    	qqname = jsonqq.getString("nickname");
		                    }
		                    
		                    //存入对象中
		                    userInfoEntity = new UserInfoEntity();
		                    userInfoEntity.setId(id);
		                    userInfoEntity.setNickname(nickname);
		                    userInfoEntity.setPhone(phone);
		                    userInfoEntity.setAvatar(avatar);
		                    userInfoEntity.setAppSecret(appSecret);
		                    userInfoEntity.setWcname(wxname);
		                    userInfoEntity.setQqname(qqname);
		                    
		                    
		    				// Persists the record as Base64 of its Java serialization under
		    				// "product", the same key onCreateView decodes, so a later creation
		    				// can show the user without a network call; the id is also saved as a
		    				// string, and appSecret is saved separately.
		    				SharedPreferences preferences = getActivity().getSharedPreferences("userInfo", getActivity().MODE_PRIVATE);
		    				ByteArrayOutputStream baos = new ByteArrayOutputStream();
		    				try {
		                        //用来包装输出流
		                        ObjectOutputStream oos = new ObjectOutputStream(baos);
		                        oos.writeObject(userInfoEntity);
		                        String productBase64 = new String(Base64.encodeBase64(baos.toByteArray()));
		                        SharedPreferences.Editor editor =preferences.edit();
		                        editor.putString("product", productBase64);
		                        editor.putString("appSecret", appSecret);
		                        String idstr = String.valueOf(id);
		                        editor.putString("id",idstr);
		                        // commit writes synchronously; if serialization throws, nothing is
		                        // saved, but the screen is still updated below.
		                        editor.commit();//提交修改
		                    } catch (IOException e) {
		                        e.printStackTrace();
		                    }
		    				
		    				updateMe(userInfoEntity);
		                    
		                }catch (JSONException e) {
		                	//第三方登录
		                	String userid = ((MyApplication)getActivity().getApplicationContext()).getOpenid();
		                	String token = ((MyApplication)getActivity().getApplicationContext()).getToken();
		                	// Shorter 3000 ms connection timeout for this second request.
		                	HttpUtils httpUtils = new HttpUtils(3000);
		                	String source = ((MyApplication)getActivity().getApplicationContext()).getSource();
		                	RequestParams params = new RequestParams();
		                	params.addBodyParameter("name","thirdLogin");
		                	params.addBodyParameter("action","register");
		                	params.addBodyParameter("openid", userid);
		             		params.addBodyParameter("source", source);
		             		params.addBodyParameter("token", token);
		             		String url="https://api.example/index.php?p=api";
		                	if(userid!=null){
		                	httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

										public void onFailure(HttpException error, String msg) {


										}

										public void onSuccess(ResponseInfo<String> responseInfo) {
											// Same detached-fragment guard as for the first reply.
											if (getActivity() == null) return;
											 String json = responseInfo.result;
								                try {
								                	JSONObject jsonObject = new JSONObject(json);
								                    int error = jsonObject.getInt("error");
								                    // Only an error value equal to
								                    // GlobalConsts.STATUS_SUCCESS is treated as a login;
								                    // any other value shows the failure toast.
								                    if(error == GlobalConsts.STATUS_SUCCESS){
								                    JSONObject objectuser = jsonObject.getJSONObject("data");
								                    int id = objectuser.getInt("id");
								                    String nickname = objectuser.getString("nickname");
								                    String phone = objectuser.getString("phone");
								                    String password = objectuser.getString("password");
								                    String avatar = objectuser.getString("avatar");
								                    String appSecret = objectuser.getString("appSecret");
								                    //取出微信信息
								                    JSONObject jsonwx = objectuser.getJSONObject("wechat_connect");
								                    int is_connect = jsonwx.getInt("is_connect");
								                    String wxname = null;
								                    if(is_connect == 1) {
								                        wxname = jsonwx.getString("nickname");
								                    }
								                    //取出QQ信息
								                    JSONObject jsonqq = objectuser.getJSONObject("qq_connect");
								                    int is_qqconnect = jsonqq.getInt("is_connect");
								                    String qqname = null;
								                    if(is_qqconnect == 1) {
								                    	qqname = jsonqq.getString("nickname");
								                    }
								                    
								                    //存入对象中
								                    userInfoEntity = new UserInfoEntity();
								                    userInfoEntity.setId(id);
								                    userInfoEntity.setNickname(nickname);
								                    userInfoEntity.setAvatar(avatar);
								                    userInfoEntity.setPhone(phone);
								                    userInfoEntity.setAppSecret(appSecret);
								                    userInfoEntity.setWcname(wxname);
								                    userInfoEntity.setQqname(qqname);

								    				updateMe(userInfoEntity);
								                    
								                    }else {
								                    	Toast.makeText(getActivity(), "登录失败", Toast.LENGTH_SHORT).show();
								                    }
								                }catch (JSONException e) {
								                	e.printStackTrace();
								                	// A malformed reply is reported with the same toast
								                	// as a rejected login.
								                	Toast.makeText(getActivity(), "登录失败", Toast.LENGTH_SHORT).show();
								                }
										}
	                	});
		            }
                }
            }
        });
	}
	
	/**
	 * Binds the widgets from the inflated view and sets the initial visibility: with no stored
	 * phone the login button shows and the name is hidden, and otherwise the reverse.
	 */
	private void setView(){
		orderLayout = (RelativeLayout) view.findViewById(R.id.relativeLayout3);
		collectionLayout = (RelativeLayout) view.findViewById(R.id.relativeLayout4);
		suggestLayout = (RelativeLayout) view.findViewById(R.id.relativeLayout5);
		welcomeLayout = (RelativeLayout) view.findViewById(R.id.relativeLayout6);
		aboutLayout = (RelativeLayout) view.findViewById(R.id.relativeLayout7);
		meLayout = (RelativeLayout) view.findViewById(R.id.relativeLayout2);
		nameTv = (TextView) view.findViewById(R.id.textView7);
		loginBtn = (Button) view.findViewById(R.id.button1);
		avatarIv = (ImageView) view.findViewById(R.id.imageView1);
		
		
		//判断有没有登录
		if(phone == null) {
			loginBtn.setVisibility(View.VISIBLE);
			nameTv.setVisibility(View.GONE);
		}else {
			nameTv = (TextView) view.findViewById(R.id.textView7);
			nameTv.setVisibility(View.VISIBLE);
			loginBtn.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Shows the nickname, making nameTv visible even when setView hid it, then loads the avatar
	 * URL asynchronously. The image is requested at an 80x80 target size with memory and disk
	 * caching, and RGB_565 uses 2 bytes per pixel instead of 4.
	 */
	public void updateMe(UserInfoEntity userInfoEntity) {
		String nickname = userInfoEntity.getNickname();
		String avatar = userInfoEntity.getAvatar();
		nameTv.setVisibility(View.VISIBLE);
		nameTv.setText(nickname);
		
		final ImageSize mImageSize = new ImageSize(80,80);
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration
				.createDefault(getActivity()));

		// The listener sets the decoded bitmap on avatarIv once loading finishes; a failed load
		// leaves the current image in place.
		imageLoader.loadImage(avatar,mImageSize,options,new SimpleImageLoadingListener(){


			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				super.onLoadingComplete(imageUri, view, loadedImage);
				avatarIv.setImageBitmap(loadedImage);
			}
		});
	}

	/**
	 * Maps the clicked view's id to the activity to open; ids not listed are ignored.
	 */
	class MyOnClickListener implements View.OnClickListener {

		
		public void onClick(View arg0) {
			switch (arg0.getId()) {
			case R.id.button1:
				//点击登录，进入登录页面
				Intent intent6 = new Intent(getActivity(),LoginActivity.class);
			    startActivity(intent6);
				break;
			case R.id.relativeLayout3:
				//我的订单
				Intent intent = new Intent(getActivity(),MyOrderActivity.class);
				startActivity(intent);
				break;
			case R.id.relativeLayout4:
				//我的收藏
				Intent intent2 = new Intent(getActivity(),MyCollectionActivity.class);
				startActivity(intent2);
				break;
			case R.id.relativeLayout5:
				//给我们建议	
				Intent intent3 = new Intent(getActivity(),SuggestActivity.class);
				startActivity(intent3);
				break;
			case R.id.relativeLayout6:
				//点击欢迎页
				Intent intent4 = new Intent(getActivity(),GuideActivity.class);
				startActivity(intent4);
				break;
			case R.id.relativeLayout7:
				//点击关于页面
				Intent intent5 = new Intent(getActivity(),AboutTvkuActivity.class);
				startActivity(intent5);
				break;
				
			//点击名字，就由fragment切换到activity,跳转到用户信息界面
			case R.id.relativeLayout2:
				//到用信息界面
				if(phone!=null){
					Intent intent7 = new Intent(getActivity(),UserInfoActivity.class);
					intent7.putExtra("userInfoEntity", userInfoEntity);
					startActivity(intent7);
				}else if(userInfoEntity!=null){
					Intent intent7 = new Intent(getActivity(),UserInfoActivity.class);
					intent7.putExtra("userInfoEntity", userInfoEntity);
					startActivity(intent7);
				}
				
				break;
			}
		}
	}
	
}
