// Stand-in for the chat widget's Message: one chat line. "from" is the other party, "to" is this user;
// isSend tells a line this user sent.
package com.jialin.chat;

import java.util.Date;

/**
 * Holds one chat line in final fields set once by the constructor; each getter returns its field
 * as stored, so the Boolean flags and the time may be null.
 */
public class Message {

	private final int type;
	private final int state;
	private final String fromUserName;
	private final String fromUserAvatar;
	private final String toUserName;
	private final String toUserAvatar;
	private final String content;
	private final Boolean isSend;
	private final Boolean sendSucces;
	private final Date time;

	public Message(int type, int state, String fromUserName, String fromUserAvatar, String toUserName,
			String toUserAvatar, String content, Boolean isSend, Boolean sendSucces, Date time) {
		this.type = type;
		this.state = state;
		this.fromUserName = fromUserName;
		this.fromUserAvatar = fromUserAvatar;
		this.toUserName = toUserName;
		this.toUserAvatar = toUserAvatar;
		this.content = content;
		this.isSend = isSend;
		this.sendSucces = sendSucces;
		this.time = time;
	}

	public int getType() {
		return type;
	}

	public int getState() {
		return state;
	}

	public String getFromUserName() {
		return fromUserName;
	}

	public String getFromUserAvatar() {
		return fromUserAvatar;
	}

	public String getToUserName() {
		return toUserName;
	}

	public String getToUserAvatar() {
		return toUserAvatar;
	}

	public String getContent() {
		return content;
	}

	public Boolean getIsSend() {
		return isSend;
	}

	public Boolean getSendSucces() {
		return sendSucces;
	}

	public Date getTime() {
		return time;
	}
}
