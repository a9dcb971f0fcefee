/*
 * Drives the private-message screens against the server that ShopTestCase starts: the home
 * screen's unread mark, the conversation list with its rows, pictures, badges, refresh and
 * long-press delete, and the chat screen's history and sending, including when the server cannot
 * be reached. Each test sets up state either through the UI or straight through call(), which
 * posts the same API forms the app posts. It then polls with waitFor until the screens show the
 * server's answer. row, text, picture and badge read a conversation row, while chat, lines and
 * send drive the chat screen.
 */
package com.example.jingying02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.jingying02.view.MainFragmentActivity;
import com.example.jingying02.view.MessageActivity;
import com.example.jingying02.view.SendMessageActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jialin.chat.Message;
import com.jialin.chat.MessageInputToolBox;
import com.readystatesoftware.viewbadger.BadgeView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

public class MessageTest extends ShopTestCase {

	/**
	 * Expected text of the shop conversation's opening message, checked both as the list row's
	 * preview and as the first received line of the chat history.
	 */
	private static final String WELCOME = "欢迎光临本店，有任何问题都可以在这里联系我们。";

	/** The conversation row at list position (the header is position 0) once the list has count rows. */
	private static View row(final ListView list, final int count, final int position) {
		// Both counts include the header row, so two conversations means waiting for 3. Waiting on
		// getChildCount as well makes sure the rows have been laid out, since getChildAt only
		// reaches views that exist.
		waitFor(() -> list.getCount() == count + 1 && list.getChildCount() == count + 1);
		return list.getChildAt(position);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The resource the row's picture was made from (-1 for a downloaded one). */
	private static int picture(View row) {
		// Comparing this with R.drawable.head1 tells the built-in head picture apart from one set
		// later from downloaded data.
		return shadowOf(((ImageView) row.findViewById(R.id.imageView1)).getDrawable()).getCreatedFromResId();
	}

	/** The badge the row's adapter hung over its picture. */
	private static BadgeView badge(View row) {
		// The casts assume the badge is the second child of the picture's parent, after the
		// picture; another layout makes them throw ClassCastException.
		return (BadgeView) ((ViewGroup) row.findViewById(R.id.imageView1).getParent()).getChildAt(1);
	}

	@Test
	public void homeCornerMarkFollowsTheUnreadCount() throws Exception {
		// The returned sign is the demo user's appSecret, used as the sign field of later direct
		// API calls.
		String sign = loginDemo();
		MainFragmentActivity main = open(MainFragmentActivity.class);
		View corner = main.findViewById(R.id.corner);
		assertEquals(View.GONE, corner.getVisibility());
		// Advances the main looper's clock by 30 seconds so that tasks the screen posted with
		// delays run at once; waitFor then gives the network answers real time to arrive.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		waitFor(() -> corner.getVisibility() == View.VISIBLE);
		// Fetching the MsgDetail page of the conversation with actionid 1 as the demo user is
		// expected to leave no unread messages, so the next poll must hide the corner again.
		call("name", "private_msg", "action", "MsgDetail", "from_actionid", "1", "page", "1", "sign", sign);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		waitFor(() -> corner.getVisibility() == View.GONE);
	}

	@Test
	public void conversationListShowsRefreshesAndDeletes() throws Exception {
		// Registers and logs in a second account, reading the SMS code from the server, so that
		// its appSecret can sign a message to 1001 and give the demo user a second conversation.
		call("name", "sendVcode", "action", "sendVcode", "phone", "13900000001", "phoneType", "1");
		call("name", "register", "phone", "13900000001", "vcode", server.smsCode("13900000001"), "password", "abc");
		String other = call("name", "login", "action", "login", "username", "13900000001", "password", "abc")
				.getJSONObject("data").getString("appSecret");
		call("name", "private_msg", "action", "sendPmsg", "toid", "1001", "content", "在吗", "sign", other);
		String sign = loginDemo();
		MainFragmentActivity main = open(MainFragmentActivity.class);
		main.findViewById(R.id.imageView2).performClick();
		MessageActivity messages = follow(main, MessageActivity.class);
		PullToRefreshListView pull = (PullToRefreshListView) messages.findViewById(R.id.listView1);
		ListView list = pull.getRefreshableView();
		// Position 0 is the header, so the user's conversation is expected at 1 and the shop's at
		// 2.
		View user = row(list, 2, 1), shop = row(list, 2, 2);
		assertEquals("用户0001", text(user, R.id.textView1));
		assertEquals("在吗", text(user, R.id.textView2));
		// The row starts with head1 and changes once the downloaded avatar is set, so the wait is
		// on the change, not on a particular id.
		waitFor(() -> picture(user) != R.drawable.head1);
		assertEquals("商城客服", text(shop, R.id.textView1));
		assertEquals(WELCOME, text(shop, R.id.textView2));
		// The shop conversation's last_time is read from Pmsglist at index 1, taken as
		// milliseconds and formatted with the same h:mmaa pattern, so the row's time text must
		// match it exactly.
		String lastTime = call("name", "private_msg", "action", "Pmsglist", "sign", sign).getJSONObject("data")
				.getJSONArray("list").getJSONObject(1).getString("last_time");
		assertEquals(DateFormat.format("h:mmaa", Long.parseLong(lastTime)).toString(), text(shop, R.id.textView3));
		assertEquals(R.drawable.head1, picture(shop));
		assertEquals(View.VISIBLE, badge(shop).getVisibility());
		// The single unread welcome message shows as a count of 1.
		assertEquals("1", badge(shop).getText().toString());

		// After a new shop message and a refresh, the shop conversation is expected to move up to
		// position 1, with the new preview and a badge of 2.
		server.sendMessageFromShop(DEMO_PHONE, "新品上架");
		pull.setRefreshing();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitFor(() -> "新品上架".equals(text(row(list, 2, 1), R.id.textView2)));
		assertEquals("2", badge(row(list, 2, 1)).getText().toString());

		// Calls the long-click listener directly with position 1 and id 1; it must return true,
		// meaning the press was consumed, and show the delete confirmation.
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, row(list, 2, 1), 1, 1));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否删除该联系人", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForToast("删除成功");
		// After the delete one conversation is left, the other user's.
		assertEquals("用户0001", text(row(list, 1, 1), R.id.textView1));
	}

	/** Opens the conversation list and the chat of its only conversation. */
	private static ListView chat() {
		MessageActivity messages = open(MessageActivity.class);
		ListView list = ((PullToRefreshListView) messages.findViewById(R.id.listView1)).getRefreshableView();
		// Position 1 because the header takes 0; row() waits for exactly one conversation, so this
		// only suits a user with a single conversation.
		list.performItemClick(row(list, 1, 1), 1, 1);
		return (ListView) follow(messages, SendMessageActivity.class).findViewById(R.id.messageListview);
	}

	/** The chat's lines as "> text" (sent) or "< text" (received), or null before it has loaded. */
	private static String lines(ListView history) {
		if (history.getAdapter() == null) {
			return null;
		}
		String lines = "";
		// Each line ends in a newline, so a loaded but empty chat gives "" and stays distinct from
		// the null of an unloaded one.
		for (int i = 0; i < history.getCount(); i++) {
			Message m = (Message) history.getAdapter().getItem(i);
			lines += (m.getIsSend() ? "> " : "< ") + m.getContent() + "\n";
		}
		return lines;
	}

	/**
	 * The toolbox is found through the root view because it sits outside the ListView. Children
	 * are handled in order: every EditText gets the text and every Button is clicked, so the send
	 * button must follow the text field for the text to go out.
	 */
	private static void send(ListView history, String text) {
		MessageInputToolBox box = (MessageInputToolBox) history.getRootView()
				.findViewById(R.id.messageInputToolBox);
		for (int i = 0; i < box.getChildCount(); i++) {
			View child = box.getChildAt(i);
			if (child instanceof EditText) {
				((EditText) child).setText(text);
			} else if (child instanceof Button) {
				child.performClick();
			}
		}
	}

	@Test
	public void failedLoadsAndSendsAreToldAndBreakNothing() throws Exception {
		loginDemo();
		MessageActivity messages = open(MessageActivity.class);
		ListView list = ((PullToRefreshListView) messages.findViewById(R.id.listView1)).getRefreshableView();
		// Opens the chat by hand, rather than through chat(), to keep its intent for reopening it
		// later while offline.
		list.performItemClick(row(list, 1, 1), 1, 1);
		Intent chat = started(messages, SendMessageActivity.class);
		ListView history = (ListView) open(SendMessageActivity.class, chat).findViewById(R.id.messageListview);
		waitFor(() -> lines(history) != null);

		goOffline();
		send(history, "在吗");
		waitForToast("发送失败");
		// A failed send must add nothing to the history, leaving only the welcome line.
		assertEquals(1, history.getCount());
		// Refreshing the list offline must not break the screen. Reopening the chat with the saved
		// intent must then show the load failure toast and finish the activity.
		PullToRefreshListView pull = (PullToRefreshListView) open(MessageActivity.class).findViewById(R.id.listView1);
		pull.setRefreshing();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		SendMessageActivity unloaded = open(SendMessageActivity.class, chat);
		waitForToast("加载失败");
		assertTrue(unloaded.isFinishing());
	}

	@Test
	public void chatShowsEachMessageOnceAcrossOpenings() throws Exception {
		String sign = loginDemo();
		ListView history = chat();
		waitFor(() -> ("< " + WELCOME + "\n").equals(lines(history)));
		send(history, "请问几时发货");
		// Each send waits for the count to grow before the next one, so the messages go out one at
		// a time and in order.
		waitFor(() -> history.getCount() == 2);
		send(history, "能开发票吗");
		waitFor(() -> history.getCount() == 3);

		server.sendMessageFromShop(DEMO_PHONE, "可以开发票");
		// One message is unread before the second opening and none after it. The full history must
		// list each message exactly once, with the sent lines not doubled by the reload.
		assertEquals("1", call("name", "private_msg", "action", "GetNewNum", "sign", sign).getString("data"));
		ListView again = chat();
		String all = "< " + WELCOME + "\n> 请问几时发货\n> 能开发票吗\n< 可以开发票\n";
		waitFor(() -> all.equals(lines(again)));
		assertEquals("0", call("name", "private_msg", "action", "GetNewNum", "sign", sign).getString("data"));
	}
}
