// Stand-in for the chat widget's MessageInputToolBox: a text box and a 发送 button, built in code. The
// button hands non-empty text to OnOperationListener.send and clears the box; hide() hides the keyboard.
package com.jialin.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class MessageInputToolBox extends LinearLayout {

	private final EditText editText;
	private OnOperationListener onOperationListener;

	public MessageInputToolBox(Context context) {
		this(context, null);
	}

	public MessageInputToolBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		editText = new EditText(context);
		addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		Button sendButton = new Button(context);
		sendButton.setText("发送");
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = editText.getText().toString();
				if (text.length() > 0 && onOperationListener != null) {
					onOperationListener.send(text);
					editText.setText("");
				}
			}
		});
		addView(sendButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void setOnOperationListener(OnOperationListener listener) {
		onOperationListener = listener;
	}

	public void hide() {
		InputMethodManager imm = (InputMethodManager) getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}
}
