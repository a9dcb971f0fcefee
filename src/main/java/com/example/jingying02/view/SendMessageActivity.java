/*
 * Shows one private-message thread. It reads the MessageListEntity from the "messageListEntity"
 * extra and fetches the thread with a "MsgDetail" POST. It stores every returned item in the local
 * database, then builds the list from that database. Sending goes through MessageInputToolBox as a
 * "sendPmsg" POST; on a success reply the message is appended to the adapter and inserted into the
 * database. Both requests add a "sign" taken from "appSecret" in the "userInfo" preferences.
 * listView, adapter, myselfidstr and myselfavatar are all set only after the first load succeeds.
 */
package com.example.jingying02.view;

import android.app.ActionBar;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.jingying02.R;
import com.example.jingying02.db.DatabaseUtil;
import com.example.jingying02.entity.MessageListEntity;
import com.jialin.chat.Message;
import com.jialin.chat.MessageAdapter;
import com.jialin.chat.MessageInputToolBox;
import com.jialin.chat.OnOperationListener;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendMessageActivity extends ActionBarActivity {

	private MessageInputToolBox box;
	private ListView listView;
	private MessageAdapter adapter;
	private DatabaseUtil mDBUtil;  
     /**
      * Taken from the incoming entity's to_uname; shown in the action bar and passed into every
      * Message built here.
      */
     String title;
     /**
      * Stays null until LoadMessageList parses data.myself. initListView parses it as an int, so
      * that method must run only after the parse.
      */
     String myselfidstr;
     String myselfavatar;
	//自定义actionbar
	private ActionBar mactionBar;
	private TextView titleTv;
	MessageListEntity  messageListEntity;
	/**
	 * Replaced by the database query result in initListView.
	 */
	private List<MessageListEntity> messageListEntities=new ArrayList<MessageListEntity>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_message);
		
		// This extra is required. Its id selects the thread to load, and its toid names the other
		// party in the send request and the database query.
		messageListEntity= (MessageListEntity)  getIntent().getSerializableExtra("messageListEntity");
		String id=messageListEntity.getId();
		title= messageListEntity.getTo_uname();
		        
		mDBUtil = new DatabaseUtil(this); 
		//设置actionbar
		initCustomActionBar();
		// 初始化[输入,表情,功能]工具盒子
		initMessageInputToolBox();
		// 加载消息后初始化显示内容列表
		LoadMessageList(id);
	}
	
	/**
	 * Uses the framework getActionBar. When that returns null, no custom title or back button is
	 * set up and false is returned.
	 */
	private boolean initCustomActionBar(){
		boolean ret = false;
		mactionBar = getActionBar(); 
		if(null == mactionBar){
			ret = false;
		}else{
			mactionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			mactionBar.setDisplayShowCustomEnabled(true);
			mactionBar.setCustomView(R.layout.top_back_center_bar);
			titleTv=(TextView) mactionBar.getCustomView().findViewById(R.id.textView1);
			titleTv.setText(title);
			
			//退出本页
			mactionBar.getCustomView().findViewById(
					R.id.imageView1).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							onBackPressed();
						}
					});
			ret = true;
		}
		return ret;
	}

	/**
	 * Builds rows from the local database rather than from the response, so messages inserted by
	 * LoadMessageList and by earlier sends all appear.
	 */
	private void initListView() {
		listView = (ListView) findViewById(R.id.messageListview);
		List<Message> messages = new ArrayList<Message>();
		//从数据库中查找数据
		String idstr=messageListEntity.getToid();
		//转换为整型参数
		int id = Integer.valueOf(idstr).intValue(); 
		int myselfid=Integer.valueOf(myselfidstr).intValue(); 
		// Both ids go through Integer.valueOf, so a non-numeric toid or self id throws
		// NumberFormatException here.
		messageListEntities=mDBUtil.queryById(myselfid,id);
		for(int i=0;i<messageListEntities.size();i++){
			String typestr=messageListEntities.get(i).getType();
			// Rows saved by the send path have type "0" and become true. Rows saved by the load
			// have type "1" and become false. This flag is the eighth Message constructor
			// argument.
			boolean type=false;
			if(typestr.equals("0")){
				type=true;
			}
			
			Message message = new Message(0,
					1,
					title,
					messageListEntities.get(i).getAvatar(), 
					messageListEntities.get(i).getFrom_uname(), 
					messageListEntities.get(i).getToavatar(), 
					messageListEntities.get(i).getLast_words(),
					type, 
					true, 
					new Date(System.currentTimeMillis()));
			messages.add(message);
		}

		adapter = new MessageAdapter(this, messages);
		listView.setAdapter(adapter);;
		// 设置listview最后一行显示
		listView.setSelection(listView.getCount() - 1);
		adapter.notifyDataSetChanged();
		//此处设置隐藏输入法的关键
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				box.hide();
				return false;
			}
		});
	}
	/**
	 * 发送消息操作代理方法
	 */
	private void initMessageInputToolBox() {
		box = (MessageInputToolBox) findViewById(R.id.messageInputToolBox);
		box.setOnOperationListener(new OnOperationListener() {
			@Override
			public void send(final String content) {
				System.out.println("===============" + content);
				HttpUtils httpUtils = new HttpUtils();
				String url ="https://api.backend.example/index.php?p=api";
		        RequestParams params=new RequestParams();
		        
		        params.addBodyParameter("name", "private_msg");
		        params.addBodyParameter("token", "123");
		        params.addBodyParameter("action", "sendPmsg");
		        params.addBodyParameter("content", content);
		        params.addBodyParameter("is_ajax", "1");
		        params.addBodyParameter("toid", messageListEntity.getToid());
		        SharedPreferences sp = getSharedPreferences("userInfo",Activity.MODE_PRIVATE);
		        String appSecret=sp.getString("appSecret", null);
		        params.addBodyParameter("sign",appSecret);
		        // The callback runs after the request completes and uses adapter and listView,
		        // which exist only once LoadMessageList has succeeded and called initListView.
		        httpUtils.send(HttpRequest.HttpMethod.POST, url,params,new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String json = responseInfo.result;
						try {
							JSONObject jo=new JSONObject(json);
							String   msg=jo.getString("msg");
							// Success is recognised only when the server's "msg" text matches this
							// exact string. Any other text is silently ignored, and a reply
							// without "msg" ends in the JSONException catch.
							if(msg.equals("发送成功啦")){
								Message message = new Message(0,
										1,
										title,
										messageListEntity.getAvatar(), 
										messageListEntity.getFrom_uname(), 
										myselfavatar, 
										content,
										true, 
										true, 
										new Date());
								adapter.getData().add(message);
								adapter.notifyDataSetChanged();
								listView.setSelection(adapter.getCount() - 1);
								// 设置listview最后一行显示
								listView.setSelection(adapter.getCount() - 1);
								//添加到数据库中
								MessageListEntity  messageListEntity2=new  MessageListEntity ();
								messageListEntity2.setId(messageListEntity.getId());
								messageListEntity2.setFromid(myselfidstr);
								messageListEntity2.setToid(messageListEntity.getToid());
								messageListEntity2.setFrom_uname(messageListEntity.getFrom_uname());
								messageListEntity2.setTo_uname(messageListEntity.getTo_uname());
								messageListEntity2.setLast_words(content);
								// last_time is stored as epoch milliseconds in string form.
								messageListEntity2.setLast_time(String.valueOf(System.currentTimeMillis()));
								messageListEntity2.setAvatar(messageListEntity.getAvatar());
								messageListEntity2.setToavatar(myselfavatar);
								messageListEntity2.setUnread_num(messageListEntity.getUnread_num());
								messageListEntity2.setType("0");
								mDBUtil.Insert(messageListEntity2);
								
								
							}
						
							
						} catch (JSONException e) {
						e.printStackTrace();
						}
					
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(SendMessageActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
					}
				});
			}

			@Override
			public void selectedFace(String content) {
				System.out.println("===============" + content);
				
				// A selected face is only added to the adapter with fixed names; it is not sent to
				// the server or written to the database.
				Message message = new Message(2,
						1,
						"Tomcat",
						"avatar", 
						"Jerry", 
						"avatar", 
						content,
						true, 
						true, 
						new Date());
				adapter.getData().add(message);
				adapter.notifyDataSetChanged();
				// 设置listview最后一行显示
				listView.setSelection(adapter.getCount() - 1);
			}

			@Override
			public void selectedFuncation(int index) {
				System.out.println("===============" + index);
				// Every index falls through to default, so each function item only shows a toast
				// naming its index.
				switch (index) {
				default:
					Toast.makeText(SendMessageActivity.this, "Do some thing here, index :" + index, Toast.LENGTH_LONG).show();
				}
			}
		});
		
		// 表情图片名
		ArrayList<String> faceNameList = new ArrayList<String>();
		for (int x = 1; x <= 10; x++) {
			faceNameList.add("big" + x);
		}
		for (int x = 1; x <= 10; x++) {
			faceNameList.add("big" + x);
		}
		ArrayList<String>  faceNameList1 = new ArrayList<String>();
		for (int x = 1; x <= 7; x++) {
			faceNameList1.add("cig" + x);
		}
		
		
		ArrayList<String>  faceNameList2 = new ArrayList<String>();
		for (int x = 1; x <= 24; x++) {
			faceNameList2.add("dig" + x);
		}
	}
	/**
	 * Posts "MsgDetail" for page 1 of the given thread id. On success it keeps the own id and
	 * avatar from data.myself, inserts each item of data.list, then builds the list view. A JSON
	 * error or a network failure shows a toast and finishes the activity.
	 */
	private  void  LoadMessageList(String id){
		  final HttpUtils httpUtils = new HttpUtils();
	        String url ="https://api.backend.example/index.php?p=api";
	        RequestParams params=new RequestParams();
	        params.addBodyParameter("name", "private_msg");
	        params.addBodyParameter("token", "123");
	        params.addBodyParameter("action", "MsgDetail");
	        params.addBodyParameter("from_actionid", id);
	        params.addBodyParameter("page", "1");
	        params.addBodyParameter("debug", "0");
	        SharedPreferences sp = getSharedPreferences("userInfo",Activity.MODE_PRIVATE);
	        String appSecret=sp.getString("appSecret", null);
	        params.addBodyParameter("sign",appSecret);
	        httpUtils.send(HttpRequest.HttpMethod.POST, url,params,new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String json = responseInfo.result;
					try {
						JSONObject jo=new JSONObject(json);
						JSONObject datajson=jo.getJSONObject("data");
						// These must be set before initListView parses myselfidstr, and before any
						// send stores them.
						JSONObject  jsonmyself=datajson.getJSONObject("myself");
						myselfavatar=jsonmyself.getString("avatar");
						myselfidstr=jsonmyself.getString("id");
						
						JSONArray arylist=datajson.getJSONArray("list");
						for(int i=0;i<arylist.length();i++){
							JSONObject   jsonlist=arylist.getJSONObject(i);
							String id=jsonlist.getString("id");
							String from_uname=jsonlist.getString("from_author");
							String to_uname=jsonlist.getString("to_author");
							String content=jsonlist.getString("content");
							String avatar=jsonlist.getString("form_avatar");
							//声明消息列表实体对象
							MessageListEntity messageListEntity=new MessageListEntity();
							messageListEntity.setId(id);
							messageListEntity.setFromid(myselfidstr);
							// The field is named through the outer class because the local
							// variable of the same name shadows it; toid comes from the passed
							// entity, not from the response.
							messageListEntity.setToid(SendMessageActivity.this.messageListEntity.getToid());
							// from_author is stored as to_uname and to_author as from_uname. Type
							// "1" marks these rows as the false-flag kind when initListView
							// rebuilds them.
							messageListEntity.setFrom_uname(to_uname);
							messageListEntity.setLast_words(content);
							messageListEntity.setAvatar(avatar);
							messageListEntity.setToavatar(myselfavatar);
							messageListEntity.setTo_uname(from_uname);
							messageListEntity.setType("1");
							//添加到数据库中
							mDBUtil.Insert(messageListEntity);
							
						}
						
				        // Runs after the loop, so the database query it makes already includes
				        // every item of this page.
				        initListView();
					} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(SendMessageActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
					finish();
					}
				
				}
				@Override
				public void onFailure(HttpException error, String msg) {
					Toast.makeText(SendMessageActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
					finish();
				}
			});
	        
		}
	
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.send_message, menu);
		// Returning true makes the inflated send_message menu appear.
		return true;
	}

}
