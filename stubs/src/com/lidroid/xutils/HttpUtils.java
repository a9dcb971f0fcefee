// Stand-in for xUtils 2's HttpUtils: send() makes a real form request with HttpURLConnection on a
// background thread and delivers the answer or the failure on the main thread. When the system property
// "shop.server" is set (e.g. http://127.0.0.1:8088) every URL goes to that server, path and query kept.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HttpUtils {

	/** Background threads shared with BitmapUtils; daemons, so they never keep a process alive. */
	static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "xutils-stand-in");
			thread.setDaemon(true);
			return thread;
		}
	});

	private final int timeoutMs;

	public HttpUtils() {
		this(15000);
	}

	public HttpUtils(int timeoutMs) {
		this.timeoutMs = timeoutMs;
	}

	/**
	 * Returns nothing, unlike xUtils, whose send returns an HttpHandler that can cancel the
	 * request.
	 */
	public <T> void send(final HttpRequest.HttpMethod method, String url, RequestParams params,
			final RequestCallBack<T> callBack) {
		final String form = params.toFormBody();
		final boolean post = method == HttpRequest.HttpMethod.POST;
		final String target = serverUrl(post || form.isEmpty() ? url
				: url + (url.indexOf('?') < 0 ? "?" : "&") + form);
		final Handler main = new Handler(Looper.getMainLooper());
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = open(target, timeoutMs);
					conn.setRequestMethod(method.name());
					if (post) {
						byte[] body = form.getBytes("UTF-8");
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type",
								"application/x-www-form-urlencoded; charset=UTF-8");
						conn.setFixedLengthStreamingMode(body.length);
						OutputStream out = conn.getOutputStream();
						out.write(body);
						out.close();
					}
					int status = conn.getResponseCode();
					boolean ok = status >= 200 && status < 300;
					InputStream in = ok ? conn.getInputStream() : conn.getErrorStream();
					final byte[] answer = in == null ? new byte[0] : readAll(in);
					final String text = new String(answer, "UTF-8");
					conn.disconnect();
					if (ok) {
						main.post(new Runnable() {
							@Override
							@SuppressWarnings("unchecked")
							public void run() {
								// Called once, with total and current both the full length, after
								// the whole body is read; xUtils reports progress while reading.
								callBack.onLoading(answer.length, answer.length, false);
								ResponseInfo<T> info = new ResponseInfo<T>();
								info.result = (T) text;
								callBack.onSuccess(info);
							}
						});
					} else {
						// The status goes only into the message text; xUtils passes it as the
						// exception's code.
						fail(main, callBack, new HttpException("HTTP " + status), text);
					}
				} catch (IOException e) {
					fail(main, callBack, new HttpException(e), String.valueOf(e));
				}
			}
		});
	}

	private static void fail(Handler main, final RequestCallBack<?> callBack, final HttpException error,
			final String msg) {
		main.post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(error, msg);
			}
		});
	}

	/** Opens url (after the shop.server rewrite) with the given connect and read timeout. */
	static HttpURLConnection open(String url, int timeoutMs) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(timeoutMs);
		conn.setReadTimeout(timeoutMs);
		return conn;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return bytes.toByteArray();
	}

	/**
	 * The URL as written, or, when the system property shop.server is set, that server's scheme, host
	 * and port followed by the URL's own path, query and fragment.
	 */
	static String serverUrl(String url) {
		String server = System.getProperty("shop.server");
		int schemeEnd = url == null ? -1 : url.indexOf("://");
		if (server == null || server.isEmpty() || schemeEnd < 0) {
			return url;
		}
		int rest = schemeEnd + 3;
		while (rest < url.length() && "/?#".indexOf(url.charAt(rest)) < 0) {
			rest++;
		}
		String path = url.substring(rest);
		if (server.endsWith("/")) {
			server = server.substring(0, server.length() - 1);
		}
		return server + (path.startsWith("/") || path.isEmpty() ? path : "/" + path);
	}
}
