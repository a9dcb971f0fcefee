package com.example.jingying02.view;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.jingying02.R;

/**
 * 关于页面：应用名称和版本号
 */
public class AboutTvkuActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_tvku);
		TextView nameTv = (TextView) findViewById(R.id.textView1);
		TextView versionTv = (TextView) findViewById(R.id.textView2);
		nameTv.setText(R.string.app_name);
		try {
			String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			versionTv.setText("版本 " + versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	public void doClick(View v) {
		switch (v.getId()) {
		case R.id.imageView1:
			onBackPressed();
			break;
		}
	}
}
