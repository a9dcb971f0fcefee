/*
 * Lists private-message conversations in a pull-to-refresh list and opens SendMessageActivity for
 * a tapped one. LoadMessageList posts appSecret with action Pmsglist, appends a MessageListEntity
 * for each element of data.list, then builds a new MessageListAdapter. messageListEntities is the
 * single backing list, read by the adapter, the click handlers and the refresh logic alike. Each
 * row shows an avatar, a name, the last words, a time and an unread-count badge; the time is a
 * clock time for today and a date otherwise. A long press removes a row from the local list after
 * confirmation.
 */
package com.example.jingying02.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.jingying02.R;
import com.example.jingying02.entity.MessageListEntity;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.readystatesoftware.viewbadger.BadgeView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageActivity extends Activity {

    /**
     * Null until the first successful load; the refresh code checks for null before notifying it.
     */
    MessageListAdapter adapter;
    private PullToRefreshListView listView;
    // 声明存储内容的列表变量

    private List<MessageListEntity> messageListEntities = new ArrayList<MessageListEntity>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        setView();
        // setView must run first so that listView exists when the response calls
        // updateMessageList.
        LoadMessageList();

    }

    // 获取网络数据
    private void LoadMessageList() {
        HttpUtils httpUtils = new HttpUtils();
        String url = "https://shop.example/index.php?p=api";
        RequestParams params = new RequestParams();
        params.addBodyParameter("name", "private_msg");
        params.addBodyParameter("token", "YOUR_API_TOKEN");
        params.addBodyParameter("action", "Pmsglist");
        // appSecret is null when no secret is stored; it is still sent as sign.
        String appSecret = this.getSharedPreferences("userInfo", MODE_PRIVATE)
                .getString("appSecret", null);
        params.addBodyParameter("sign", appSecret);
        httpUtils.send(HttpRequest.HttpMethod.POST,url,params,new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String json =responseInfo.result;
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    JSONObject jsondata = jsonObject.getJSONObject("data");
                    JSONArray arylist = jsondata.getJSONArray("list");
                    // An element missing any key throws JSONException and ends the loop. Rows
                    // parsed so far stay in the list, but updateMessageList is skipped and a
                    // failure toast is shown instead.
                    for (int i = 0; i < arylist.length(); i++) {
                        JSONObject jsonlist = arylist.getJSONObject(i);
                        String id = jsonlist.getString("id");
                        String fromid = jsonlist.getString("fromid");
                        String toid = jsonlist.getString("send_toid");
                        String from_uname = jsonlist.getString("from_uname");
                        String to_uname = jsonlist.getString("show_name");
                        String last_words = jsonlist.getString("last_words");
                        String last_time = jsonlist.getString("last_time");
                        String avatar = jsonlist.getString("avatar");
                        String unread_num = jsonlist.getString("unread_num");
                        // The value is discarded, but the call still makes a missing type key
                        // abort parsing.
                        jsonlist.getString("type");
                        MessageListEntity messageListEntity = new MessageListEntity();
                        messageListEntity.setId(id);
                        messageListEntity.setFromid(fromid);
                        messageListEntity.setToid(toid);
                        messageListEntity.setFrom_uname(from_uname);
                        messageListEntity.setTo_uname(to_uname);
                        messageListEntity.setLast_words(last_words);
                        messageListEntity.setLast_time(last_time);
                        messageListEntity.setAvatar(avatar);
                        messageListEntity.setUnread_num(unread_num);
                        messageListEntities.add(messageListEntity);
                    }
                    // A new adapter is built on every successful load instead of reusing the old
                    // one.
                    updateMessageList();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(MessageActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
                }
            }
            // Network failures leave the list as it is and show no message.
            @Override
            public void onFailure(HttpException error, String msg) {
            }
        });
    }

    // dp单位转换成px单位 所需工具类
    public int Dp2Px(Context context, float dp) {
        // Adding 0.5 before truncating rounds positive values to the nearest pixel. Example: 17 dp
        // at density 2.0 gives 34 + 0.5 = 34.5, which truncates to 34; at density 1.5 it gives
        // 25.5 + 0.5 = 26.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    // 判断两个日期是否在同一天
    public static boolean inSameDay(Date date1, Date date2) {
        // Compares both year and day-of-year from the default calendar. The year check is needed
        // because the same day-of-year in two different years must not count as the same day.
        Calendar c1 = Calendar.getInstance();
        c1.setTime(date1);
        int y1 = c1.get(Calendar.YEAR);
        int d1 = c1.get(Calendar.DAY_OF_YEAR);
        c1.setTime(date2);
        int y2 = c1.get(Calendar.YEAR);
        int d2 = c1.get(Calendar.DAY_OF_YEAR);
        if (y1 == y2 && d1 == d2) {
            return true;
        }
        return false;
    }

    /**
     * Called from the response callback; attaching a fresh adapter binds the rows to the current
     * messageListEntities.
     */
    protected void updateMessageList() {
        adapter = new MessageListAdapter();
        listView.setAdapter(adapter);
    }

    private void setView() {
        listView = (PullToRefreshListView) findViewById(R.id.listView1);
        // Only a pull down from the top of the list triggers a refresh.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        //设置listview可以正常点击
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent intent = new Intent(MessageActivity.this,
                        SendMessageActivity.class);
                // Positions from this list arrive one ahead of the entity index, so position - 1
                // selects the entity. Passing the entity as an extra requires MessageListEntity to
                // be Serializable or Parcelable.
                intent.putExtra("messageListEntity", messageListEntities.get(position - 1));
                startActivity(intent);
            }
        });

        // 设置pulltorefreshlistview的长按点击事件
        listView.getRefreshableView().setOnItemLongClickListener(
                new AdapterView.OnItemLongClickListener() {

                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                                   final int position, long id) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                MessageActivity.this);
                        builder.setMessage("是否删除该联系人").setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                Toast.makeText(MessageActivity.this, "删除成功",
                                        Toast.LENGTH_SHORT).show();
                                // Uses the same one-off index. The removal is local only: no
                                // request is sent here, so the row comes back on the next refresh
                                // if the server still lists it.
                                messageListEntities.remove(position - 1);
                                adapter.notifyDataSetChanged();
                            }
                        }).setNegativeButton("取消", null).create().show();
                        // Returning true consumes the long press so that the normal item click
                        // does not also fire.
                        return true;
                    }
                });

        // 刷新获取最新内容
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            public void onRefresh(final PullToRefreshBase<ListView> refreshView) {
                // The current time becomes the last-updated label shown in the pull header.
                String label = DateUtils.formatDateTime(
                        getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                final ILoadingLayout startLabels = listView
                        .getLoadingLayoutProxy();
                startLabels.setPullLabel("下拉刷新");
                startLabels.setRefreshingLabel("正在加载");
                startLabels.setReleaseLabel("松开即刷新");
                startLabels.setLastUpdatedLabel(label);

                // The reload is delayed by 1000 ms. If the list is no longer shown by then,
                // nothing is reloaded, but the refresh indicator is still stopped.
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (refreshView.isShown()) {
                            // Clearing and then notifying empties the rows at once.
                            // LoadMessageList refills the list asynchronously and attaches a new
                            // adapter when its reply arrives.
                            messageListEntities.clear();
                            LoadMessageList();
                            if (adapter != null) adapter.notifyDataSetChanged();
                        }
                        listView.onRefreshComplete();
                    }
                }, 1000);
            }
        });
    }

    public void doClick(View v) {
        switch (v.getId()) {
            case R.id.imageView1:
                onBackPressed();
                break;

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.message, menu);
        return true;
    }

    /**
     * Reads messageListEntities directly, so every change to that list must be followed by
     * notifyDataSetChanged or by a new adapter.
     */
    class MessageListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return messageListEntities.size();
        }

        @Override
        public Object getItem(int position) {
            return messageListEntities.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            View view = convertView;
            // 如果convertView为null
            if (view == null) {
                // A new row inflates the layout once, caches its child views in a ViewHolder
                // stored as the tag, and attaches one BadgeView to the avatar; recycled rows reuse
                // all of these.
                holder = new ViewHolder();
                // 动态加载message_list_item
                view = View.inflate(MessageActivity.this,
                        R.layout.message_list_item, null);
                holder.imageView = (ImageView) view
                        .findViewById(R.id.imageView1);
                holder.titleTv = (TextView) view.findViewById(R.id.textView1);
                holder.timeTv = (TextView) view.findViewById(R.id.textView3);
                holder.contentTv = (TextView) view.findViewById(R.id.textView2);
                holder.badgeView = new BadgeView(MessageActivity.this,
                        holder.imageView);
                holder.badgeView
                        .setHeight(Dp2Px(MessageActivity.this, 17));
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            MessageListEntity messageListEntity = messageListEntities
                    .get(position);
            String avatar = messageListEntity.getAvatar();
            // An empty avatar string uses the bundled head1 image; otherwise BitmapUtils loads
            // that URL into the view.
            if (avatar.equals("")) {
                holder.imageView.setImageResource(R.drawable.head1);
            } else {
                BitmapUtils bitmapUtils = new BitmapUtils(MessageActivity.this);
                bitmapUtils.display(holder.imageView, avatar);
            }
            holder.titleTv.setText(messageListEntity.getTo_uname());
            holder.contentTv.setText(messageListEntity.getLast_words());
            // 时间的获取及格式化。
            String timestr = messageListEntity.getLast_time();
            // last_time is parsed as epoch milliseconds, as DateFormat.format expects; a
            // non-numeric value throws NumberFormatException.
            long time = Long.valueOf(timestr);
            // The pattern contains exactly one space, so the split gives two parts: t[0] is the
            // yyyy-MM-dd date and t[1] is the h:mmaa time, a clock time followed by the AM or PM
            // marker.
            String[] t = DateFormat.format("yyyy-MM-dd h:mmaa",
                    time).toString().split(" ");
            // Messages from today show only the time part; older ones show only the date.
            if (inSameDay(new Date(System.currentTimeMillis()), new Date(
                    time))) {
                holder.timeTv.setText(t[1]);
            } else {
                holder.timeTv.setText(t[0]);
            }
            // BadgeView小圆圈的设置，以及对应已读未读的显示及设置
            String unread_num = messageListEntity.getUnread_num();
            // Only the exact string 0 hides the badge; any other value is shown as the count.
            if (unread_num.equals("0")) {
                // Visibility is set in both branches because a recycled row still carries the
                // badge state of its previous item.
                holder.badgeView.setVisibility(View.GONE);
            } else {
                holder.badgeView.setVisibility(View.VISIBLE);
                holder.badgeView.setText(unread_num);
                holder.badgeView.setTextColor(Color.WHITE);
                holder.badgeView.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
                holder.badgeView.setAlpha(1f);
                holder.badgeView.setBadgeMargin(0, 0);
                holder.badgeView.show();
            }
            return view;
        }

        /**
         * Holds one row's child views so that getView skips findViewById on recycled rows.
         */
        class ViewHolder {
            ImageView imageView;
            TextView titleTv, contentTv, timeTv;
            BadgeView badgeView;
        }
    }
}
