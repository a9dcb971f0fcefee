/*
 * Downloads an APK named by the "url" extra on the IntentService worker thread, shows progress in
 * one notification, then hands the saved file to the system installer. The "titleId" extra must be
 * a string resource id, and its text is the notification title and, on Android O and later, the
 * channel name. Requests run one at a time and all share NOTIFY_ID, so each download's
 * notification replaces the last.
 */
package com.example.jingying02.biz;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本apk，通知栏显示进度，下载完交给系统安装
 */
public class UpdateService extends IntentService {

	private static final int NOTIFY_ID = 100;
	private static final String CHANNEL_ID = "update";

	public UpdateService() {
		super("UpdateService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String url = intent.getStringExtra("url");
		String title = getString(intent.getIntExtra("titleId", 0));

		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title,
					NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}
		builder.setSmallIcon(android.R.drawable.stat_sys_download)
				.setContentTitle(title)
				.setContentText("正在下载 0%")
				.setProgress(100, 0, false)
				.setOngoing(true);
		manager.notify(NOTIFY_ID, builder.build());

		// 保存位置
		File dir = getExternalFilesDir(null);
		// getExternalFilesDir returns null when shared storage is unavailable, so the app's cache
		// directory is used in its place.
		if (dir == null) {
			dir = getCacheDir();
		}
		String name = Uri.parse(url).getLastPathSegment();
		if (TextUtils.isEmpty(name)) {
			name = "update.apk";
		}
		File file = new File(dir, name);

		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			// This is -1 when the server sends no length. Then the total > 0 check below skips
			// every update, and the bar stays at 0% until the download ends.
			long total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				long done = 0;
				int lastPercent = 0;
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					done += len;
					if (total > 0) {
						// done is a long, so done * 100 cannot overflow on large files. With total
						// 1,000,000 bytes, after 13 reads of 8192 bytes done is 106,496 and
						// percent is 10.
						int percent = (int) (done * 100 / total);
						// The notification is posted only when the percent grows, which caps
						// updates at 100 instead of one per 8 KB read.
						if (percent > lastPercent) {
							// 更新进度
							lastPercent = percent;
							builder.setProgress(100, percent, false).setContentText("正在下载 " + percent + "%");
							manager.notify(NOTIFY_ID, builder.build());
						}
					}
				}
			} finally {
				// This runs both on success and on a mid-download error, so the streams and the
				// connection are closed before the catch block reports the failure.
				out.close();
				in.close();
				conn.disconnect();
			}
		} catch (IOException e) {
			e.printStackTrace();
			// A zero max removes the bar, and clearing ongoing lets the user dismiss the message;
			// the return skips the install step.
			builder.setSmallIcon(android.R.drawable.stat_notify_error)
					.setProgress(0, 0, false)
					.setOngoing(false)
					.setContentText("下载失败");
			manager.notify(NOTIFY_ID, builder.build());
			return;
		}

		builder.setSmallIcon(android.R.drawable.stat_sys_download_done)
				.setProgress(0, 0, false)
				.setOngoing(false)
				.setContentText("下载完成");
		manager.notify(NOTIFY_ID, builder.build());

		// 安装
		Intent install = new Intent(Intent.ACTION_VIEW);
		install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		// A Service has no task of its own, so starting an activity from it needs
		// FLAG_ACTIVITY_NEW_TASK.
		install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(install);
	}
}
