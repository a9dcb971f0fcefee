// Stand-in for ShareSDK's ShareSDK: the third-party sign-in service is not rebuilt. Accounts come only
// from this stand-in's own setter, setAccount (used by tests and runs); initSDK and stopSDK do nothing.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ShareSDK {

	private static final Map<String, PlatformDb> ACCOUNTS = new HashMap<String, PlatformDb>();
	private static final Set<String> AUTHORIZED = new HashSet<String>();

	public static void initSDK(Context context) {
	}

	public static void stopSDK(Context context) {
	}

	/** Gives the account that platformName signs in as (null removes it); either way it is not yet authorized. */
	public static synchronized void setAccount(String platformName, PlatformDb account) {
		AUTHORIZED.remove(platformName);
		if (account == null) {
			ACCOUNTS.remove(platformName);
		} else {
			ACCOUNTS.put(platformName, account);
		}
	}

	static synchronized PlatformDb account(String platformName) {
		return ACCOUNTS.get(platformName);
	}

	static synchronized void authorize(String platformName) {
		if (ACCOUNTS.containsKey(platformName)) {
			AUTHORIZED.add(platformName);
		}
	}

	static synchronized boolean isAuthorized(String platformName) {
		return AUTHORIZED.contains(platformName);
	}
}
