/*
 * Collects a phone number, an SMS code and a password for sign-up, and passes them to two
 * background services as a UserEntity under the "data" extra: GetVcodeService for the code and
 * MyRegisterService for the account. Each result comes back as a broadcast carrying an "error"
 * int. The two inner receivers, registered in onCreate and unregistered in onDestroy, pick these
 * up. Submitting disables the submit button and opens a progress dialog, and only the register
 * receiver restores both, so the submit and receive steps must stay paired.
 */
package com.example.jingying02.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.example.jingying02.R;
import com.example.jingying02.biz.GetVcodeService;
import com.example.jingying02.biz.MyRegisterService;
import com.example.jingying02.entity.UserEntity;
import com.example.jingying02.util.GlobalConsts;
import com.example.jingying02.util.TimeCountUtil;
import com.example.jingying02.util.Tools;

//注册页面
public class RegisterActivity extends Activity {
	private EditText etPhone;//输入手机号的文本输入框
	private EditText etVcode;//输入验证码的文本输入框
	private EditText etPassword;//输入密码的文本输入框
	private Button btnSubmit;//提交按钮
	private Button btnCode;// 获取验证码按钮
	/**
	 * Both receivers are created and registered only in onCreate and unregistered in onDestroy;
	 * each unregister call needs that earlier registration, or Android throws
	 * IllegalArgumentException.
	 */
	MyRegisterReceiver myRegisterReceiver;//注册批准后的广播接收者
	GetVcodeReceiver getVcodeReceiver;// 获取验证码广播接收者
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);// 设置页面视图
		setView();// 设置控件
		// 注册广播接收者
		myRegisterReceiver = new MyRegisterReceiver();
		registerReceiver(myRegisterReceiver,
				new IntentFilter(GlobalConsts.ACTION_REGISTER));
		getVcodeReceiver = new GetVcodeReceiver();
		registerReceiver(getVcodeReceiver, new IntentFilter(
				GlobalConsts.ACTION_GET_VCODE));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(myRegisterReceiver);
		unregisterReceiver(getVcodeReceiver);
		super.onDestroy();
	}

	// 设置控件
	private void setView() {
		// These ids are the ones doClick switches on: button1 asks for a code and button2 submits.
		etPhone = (EditText) findViewById(R.id.editText1);
		etVcode = (EditText) findViewById(R.id.editText2);
		etPassword = (EditText) findViewById(R.id.editText3);

		btnSubmit = (Button) findViewById(R.id.button2);
		btnCode = (Button) findViewById(R.id.button1);
	}// 点击执行方法
	public void doClick(View v) {
		switch (v.getId()) {
		case R.id.imageView1://返回按钮--回退上一Activity
			onBackPressed();
			break;
		case R.id.button1:// 获取验证码按钮

			// 获取验证码
			// 1.判断手机号是否为空
			UserEntity userEntity = new UserEntity();//创建一个用户实体bean用于向服务端进行交互
			// The builder collects error text, and an empty builder after the check means the
			// input passed. With an empty phone it holds the prompt, and the else branch shows it
			// as a toast and returns before any service or countdown starts.
			String phone1 = etPhone.getText().toString();// 获取输入的手机号
			StringBuilder builder1 = new StringBuilder();// 创建一个string builder对象

			if (TextUtils.isEmpty(phone1)) {// 判断手机号是否为空字符窜
				builder1.append("请输入手机号");// 为空，把"请输入手机号"追加到  string builder对象
			}
			if (TextUtils.isEmpty(builder1.toString())) {// 判断builder是否为空字符窜
				userEntity.setPhone(phone1);//将用户输入的手机号，保存进实体bean
				Intent intent = new Intent(this, GetVcodeService.class);//创建一个用于提交数据的intent
				intent.putExtra("data", userEntity);//将实体bean保存到putextra,用于提交数据给服务端
				startService(intent);//开启一个服务请求服务端获取验证码
				// 60秒倒计时，每秒更新一次
				TimeCountUtil countUtil = new TimeCountUtil(this, 60000,
						1000, btnCode);
				countUtil.start();
			} else {
				Toast.makeText(this, builder1.toString(), Toast.LENGTH_LONG)
						.show();
				return;
			}

			break;
		case R.id.button2:// 提交按钮
			// 1.判断用户输入的手机号，验证码，密码是否为空
			String phone = etPhone.getText().toString();
			String vcode = etVcode.getText().toString();
			String password = etPassword.getText().toString();

			StringBuilder builder = new StringBuilder();

			// Each empty field appends its own line, so all missing fields show in one toast. For
			// example, an empty phone and password with a code filled in gives the phone prompt on
			// one line and the password message on the next.
			if (TextUtils.isEmpty(phone)) {
				builder.append("请输入手机号\n");
			}
			if (TextUtils.isEmpty(vcode)) {
				builder.append("请输入验证短信\n");
			}
			if (TextUtils.isEmpty(password)) {
				builder.append("密码不能为空");
			}
			// 2.将他封装到实体bean中
			if (TextUtils.isEmpty(builder.toString())) {
				// 3.以上判断没问题，则启动服务，发送数据给服务器
				btnSubmit.setEnabled(false);// 设置提交按钮为禁用
				Tools.showProgressDialog(this, "亲，正在努力的加载中...");
				Intent intent = new Intent(this, MyRegisterService.class);

				UserEntity userEntity1 = new UserEntity();
				userEntity1.setPhone(phone);
				userEntity1.setVcode(vcode);
				userEntity1.setPassword(password);

				intent.putExtra("data", userEntity1);

				// 4.跳转到服务
				startService(intent);
			} else {
				Toast.makeText(this, builder.toString(), Toast.LENGTH_LONG)
						.show();
				return;
			}
			break;
		case R.id.button3:
			// A click only gives this button LinkMovementMethod, so links in its text respond to
			// later touches; nothing else happens for this id.
			Button itemBtn = (Button) findViewById(R.id.button3);
			itemBtn.setMovementMethod(LinkMovementMethod.getInstance());
			break;
		default:
			break;
		}
	}
	// 自定义服务广播接收者（获取验证码）
	class GetVcodeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// -1 is the default when the broadcast has no "error" extra; a code that matches
			// neither constant shows nothing.
			int statuscode = intent.getIntExtra("error", -1);
			if (statuscode == GlobalConsts.STATUS_SUCCESS) {
				// 获取成功
				Toast.makeText(RegisterActivity.this, "正在获取验证码",
						Toast.LENGTH_SHORT).show();
			} else if (statuscode == GlobalConsts.STATUS_FAILURE) {
				// 操作太频繁
				Toast.makeText(RegisterActivity.this, "亲，操作太频繁了喔...",
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	// 自定义服务广播接收者
	class MyRegisterReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The button and the dialog are reset before the status is checked, so every result
			// undoes the submit state. That includes -1 or an unknown code, which show no toast.
			int statuscode = intent.getIntExtra("error", -1);// -1是默认值
			// 取消提交按钮的禁用
			btnSubmit.setEnabled(true);
			// 取消进度提示框
			Tools.closeProgressDialog();
			// 判断是否注册成功
			if (statuscode == GlobalConsts.STATUS_SUCCESS) {
				// 注册成功
				Toast.makeText(RegisterActivity.this, "注册成功",
						Toast.LENGTH_LONG).show();
				// 跳转到登录页面
				Intent intent2 = new Intent(RegisterActivity.this,
						LoginActivity.class);
				// The login screen is started but this activity is not finished, so it stays on
				// the back stack with its receivers still registered.
				startActivity(intent2);
			} else if (statuscode == GlobalConsts.STATUS_FAILURE) {
				// 该号码已注册
				Toast.makeText(RegisterActivity.this, "亲，该号码已经注册过了...",
						Toast.LENGTH_LONG).show();
			}
			
		}
	}

}
