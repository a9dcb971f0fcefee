/*
 * Checks the version check that the home screen runs. When the server has a newer version, an
 * upgrade dialog appears, and accepting it starts UpdateService with the download URL and the
 * title resource. The service then downloads the apk, hands the file to the package installer and
 * posts a completion notification. When there is no newer version no dialog appears, and
 * cancelling the dialog starts nothing.
 */
package com.example.jingying02;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.example.jingying02.biz.UpdateService;
import com.example.jingying02.view.MainFragmentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

public class UpdateTest extends ShopTestCase {

	/**
	 * Opens a new main screen, waits for any dialog, then checks that its title is the upgrade
	 * one.
	 */
	private static AlertDialog upgradeDialog() {
		open(MainFragmentActivity.class);
		waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("软件升级", shadowOf(dialog).getTitle().toString());
		return dialog;
	}

	@Test
	public void aNewerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
		// Arbitrary bytes, compared byte for byte with the file the service saves.
		byte[] apk = "the 2.0 apk".getBytes("UTF-8");
		server.publishVersion("2.0", apk);
		upgradeDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final Application app = RuntimeEnvironment.getApplication();
		// Reads the service intent that the positive button started.
		Intent update = shadowOf(app).getNextStartedService();
		assertEquals(UpdateService.class.getName(), update.getComponent().getClassName());
		assertEquals(server.url() + "/download/app-2.0.apk", update.getStringExtra("url"));
		assertEquals(R.string.app_name, update.getIntExtra("titleId", 0));

		// The service is built and driven by hand, with flags 0 and startId 1, because Robolectric
		// does not run a started service by itself.
		Robolectric.buildService(UpdateService.class, update).create().startCommand(0, 1);
		final Intent[] install = new Intent[1];
		waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				install[0] = shadowOf(app).getNextStartedActivity();
				return install[0] != null;
			}
		});
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// The installer intent's data path must be a local file holding exactly the published
		// bytes.
		assertArrayEquals(apk, Files.readAllBytes(new File(install[0].getData().getPath()).toPath()));
		// The first posted notification is expected to be the one that reports the finished
		// download.
		Notification done = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().get(0);
		assertEquals(app.getString(R.string.app_name), done.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("下载完成", done.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void noDialogWithoutANewerVersionAndCancelClosesIt() {
		open(MainFragmentActivity.class);
		// One second lets the check's answer arrive; with no version published yet, no dialog may
		// appear.
		settle(1000);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Published after the first screen's check, so only the new screen that upgradeDialog
		// opens can find it.
		server.publishVersion("2.0", new byte[] { 1 });
		AlertDialog dialog = upgradeDialog();
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}
}
