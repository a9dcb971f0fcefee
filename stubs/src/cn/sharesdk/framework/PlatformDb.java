// Stand-in for ShareSDK's PlatformDb: the signed-in account of a platform. Here it is made by whoever
// gives the stand-in an account (ShareSDK.setAccount), not read from the sign-in service.
package cn.sharesdk.framework;

public class PlatformDb {

	private final String userId;
	private final String userName;
	private final String userIcon;
	private final String token;
	private final String userGender;

	public PlatformDb(String userId, String userName, String userIcon, String token, String userGender) {
		this.userId = userId;
		this.userName = userName;
		this.userIcon = userIcon;
		this.token = token;
		this.userGender = userGender;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserIcon() {
		return userIcon;
	}

	public String getToken() {
		return token;
	}

	public String getUserGender() {
		return userGender;
	}
}
