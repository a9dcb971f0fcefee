package com.example.jingying02.view;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.example.jingying02.R;
import com.example.jingying02.fragment.ClassFragment;

/**
 * 全部分类：承载分类Fragment
 */
public class AllCategoryActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_category);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fragment_container, new ClassFragment()).commit();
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
