// Stand-in for the chat widget's MessageAdapter: one row per Message, built in code, with the sender's
// name above the text; lines this user sent sit on the right, received ones on the left. getData() is the
// adapter's own list: whoever adds to it tells the adapter, as with any adapter.
package com.jialin.chat;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends BaseAdapter {

	private final Context context;
	private final List<Message> messages = new ArrayList<Message>();

	public MessageAdapter(Context context, List<Message> messages) {
		this.context = context;
		this.messages.addAll(messages);
	}

	public List<Message> getData() {
		return messages;
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout row = (LinearLayout) convertView;
		if (row == null) {
			row = new LinearLayout(context);
			row.setOrientation(LinearLayout.VERTICAL);
			int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
			row.setPadding(padding, padding / 2, padding, padding / 2);
			TextView name = new TextView(context);
			name.setTextColor(Color.GRAY);
			name.setTextSize(12);
			row.addView(name);
			row.addView(new TextView(context));
		}
		Message message = messages.get(position);
		boolean sent = Boolean.TRUE.equals(message.getIsSend());
		row.setGravity(sent ? Gravity.RIGHT : Gravity.LEFT);
		((TextView) row.getChildAt(0)).setText(sent ? message.getToUserName() : message.getFromUserName());
		((TextView) row.getChildAt(1)).setText(message.getContent());
		return row;
	}
}
