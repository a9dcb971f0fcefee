// Stand-in for ShareSDK's Platform: a sign-in platform answering from the account given to
// ShareSDK.setAccount. showUser answers on the main thread: onComplete(ACTION_USER_INFOR) with the
// account's fields when one was given for this platform, else onError. authorize() only records the
// sign-in (while an account is given), which isValid() then reports.
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public abstract class Platform {

	public static final int ACTION_USER_INFOR = 8;

	private PlatformActionListener listener;

	protected Platform(Context context) {
	}

	public abstract String getName();

	public PlatformDb getDb() {
		return ShareSDK.account(getName());
	}

	public boolean isValid() {
		return ShareSDK.isAuthorized(getName());
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/**
	 * The flag is ignored in this stub; in ShareSDK it turns single sign-on through the installed
	 * client app off or on.
	 */
	public void SSOSetting(boolean disable) {
	}

	public void authorize() {
		ShareSDK.authorize(getName());
	}

	/**
	 * The account argument is ignored and nothing is fetched from the platform's service.
	 */
	public void showUser(String account) {
		final PlatformDb db = getDb();
		final PlatformActionListener answerTo = listener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (db == null) {
					answerTo.onError(Platform.this, ACTION_USER_INFOR,
							new IllegalStateException("no account was given for " + getName()));
					return;
				}
				HashMap<String, Object> res = new HashMap<String, Object>();
				res.put("userId", db.getUserId());
				res.put("nickname", db.getUserName());
				res.put("icon", db.getUserIcon());
				res.put("gender", db.getUserGender());
				answerTo.onComplete(Platform.this, ACTION_USER_INFOR, res);
			}
		});
	}
}
