/*
 * Base for the app's Robolectric tests. Before each test it starts a ShopServer on a port the
 * system picks and puts its URL in the shop.server property; after each test it clears the
 * property and stops the server. Helpers run the main looper in real time while HTTP answers
 * arrive from other threads. They also open activities and follow the ones they start as Android
 * would, and post API forms straight to the server to set up or check state. goOffline and
 * answerWithAPicture repoint the property so that every call the app makes fails.
 */
package com.example.jingying02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.function.BooleanSupplier;

import shopserver.ShopServer;

/** Each test gets a fresh stand-in shop server, and the app is pointed at it through shop.server. */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestCase {
	protected static final String DEMO_PHONE = "13800000000";
	protected static final String DEMO_PASSWORD = "123456";

	protected ShopServer server;

	@Before
	public void startServer() {
		// Port 0 lets the system pick a free port; url() then gives the address to use.
		server = ShopServer.start(0);
		System.setProperty("shop.server", server.url());
	}

	@After
	public void stopServer() {
		System.clearProperty("shop.server");
		server.stop();
	}

	/** Points the app at a port where nothing listens, so that every call it makes fails. */
	protected static void goOffline() throws IOException {
		// Binding port 0 and closing the socket again leaves the app pointed at a port that the
		// system had free and where nothing is listening any more.
		ServerSocket free = new ServerSocket(0);
		System.setProperty("shop.server", "http://127.0.0.1:" + free.getLocalPort());
		free.close();
	}

	/** Points the app at one of the server's pictures, so that every call it makes is answered with no JSON. */
	protected void answerWithAPicture() {
		// The trailing "?" turns whatever path the app appends into a query string, so every
		// request lands on the same picture.
		System.setProperty("shop.server", server.url() + "/pic/notjson.png?");
	}

	/** Runs the main looper, in real time, until done holds (the server's answers arrive meanwhile). */
	protected static void waitFor(BooleanSupplier done) {
		// Gives up after 10 seconds. The condition is checked after every idle, so a condition
		// that already holds returns after one round, and the 10 ms sleep lets background threads
		// post their answers to the looper.
		long deadline = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// An interrupt fails the test instead of being swallowed.
				throw new AssertionError(e);
			}
		}
	}

	/** Runs the main looper for about ms of real time, for answers that should change nothing. */
	protected static void settle(long ms) {
		// Unlike waitFor there is no condition to end early on, so this always runs for the full
		// time and lets stray answers land before the test checks that nothing changed.
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// setup() takes the activity through its start-up lifecycle up to a visible, resumed
		// screen before it is returned.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	protected static <T extends Activity> T open(Class<T> screen) {
		// The default intent names the screen explicitly, with the application as context.
		return open(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
	}

	/** Waits until from starts an activity, checks it is the expected screen and returns its intent. */
	protected static Intent started(Activity from, Class<? extends Activity> expected) {
		// A one-element array, because the anonymous class can only capture effectively final
		// locals. getNextStartedActivity takes the intent off the queue, so it is kept from the
		// call that finds it.
		final Intent[] next = new Intent[1];
		waitFor(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				next[0] = shadowOf(from).getNextStartedActivity();
				return next[0] != null;
			}
		});
		// Only the class name of the started component is compared; extras are left to the caller.
		assertEquals(expected.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	/** Follows from to the screen it starts, as Android would. */
	protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
		return open(expected, started(from, expected));
	}

	protected static void waitForToast(final String text) {
		waitFor(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				// Only the latest toast counts, so a matching toast that a later one has replaced
				// does not end the wait.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** Posts form fields (name, value, name, value, ...) to the server as the app does; returns its answer. */
	protected JSONObject call(String... fields) throws Exception {
		StringBuilder form = new StringBuilder();
		// Fields come in name/value pairs, so an odd count throws ArrayIndexOutOfBoundsException.
		// For example, ("name", "login", "action", "login") becomes name=login&action=login.
		for (int i = 0; i < fields.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(URLEncoder.encode(fields[i], "UTF-8")).append('=')
					.append(URLEncoder.encode(fields[i + 1], "UTF-8"));
		}
		// Every API call goes to the same /index.php?p=api endpoint; the name and action fields
		// choose what it does.
		HttpURLConnection conn = (HttpURLConnection) new URL(server.url() + "/index.php?p=api").openConnection();
		// Enabling output makes HttpURLConnection send the form as a POST body.
		conn.setDoOutput(true);
		OutputStream out = conn.getOutputStream();
		out.write(form.toString().getBytes("UTF-8"));
		out.close();
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			body.write(buffer, 0, n);
		}
		in.close();
		// The answer must be JSON; any other body throws JSONException.
		return new JSONObject(body.toString("UTF-8"));
	}

	/** Logs the demo account in on the server and stores what the app keeps after a login. */
	protected String loginDemo() throws Exception {
		JSONObject user = call("name", "login", "action", "login", "username", DEMO_PHONE, "password",
				DEMO_PASSWORD).getJSONObject("data");
		String appSecret = user.getString("appSecret");
		assertNotNull(appSecret);
		// Stores the values under the "userInfo" preferences keys phone, password, appSecret and
		// id. commit() writes them at once, so an activity opened next already sees a logged-in
		// user.
		RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit()
				.putString("phone", DEMO_PHONE).putString("password", DEMO_PASSWORD)
				.putString("appSecret", appSecret).putString("id", user.getString("id")).commit();
		return appSecret;
	}
}
