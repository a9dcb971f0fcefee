/*
 * Turns a button into a countdown. While the timer runs, the button can't be clicked and shows the
 * whole seconds remaining with the first two characters in red; when it finishes, the button gets
 * new text and becomes clickable again. The caller must call start().
 */
package com.example.jingying02.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.Button;

public class TimeCountUtil extends CountDownTimer{

	private Button mBtn;
	private Activity mActivity;
	
	public TimeCountUtil(Activity activity, long millisInFuture, long countDownInterval, Button btn) {
		super(millisInFuture, countDownInterval);
		mActivity = activity;
		mBtn = btn;
	}
	@SuppressLint("NewApi")
	@Override
	public void onTick(long millisUntilFinished) {
		mBtn.setClickable(false);
		// Integer division drops the fraction, so 59500 ms shows 59; when a single digit remains,
		// the red span also covers the character after it.
		mBtn.setText(millisUntilFinished/1000 + "秒后可重新发送");
		Spannable span = new SpannableString(mBtn.getText().toString());
		span.setSpan(new ForegroundColorSpan(Color.RED), 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		mBtn.setText(span);

	}
	@SuppressLint("NewApi")
	@Override
	public void onFinish() {
		mBtn.setText("重新获取验证码");
		mBtn.setClickable(true);
	}
}
