/*
 * Holds one chat-list message for either side of a conversation, text or voice, as a serializable
 * bean with plain accessors. The two int fields carry TongBaoAdapter constants, and the voice
 * fields only matter when messagetype marks a voice message. The bean holds no rules of its own:
 * any value can be set, and unset fields keep Java defaults (null, 0, false).
 */
package com.zalvatec.android.modules.project.entity;

import com.zalvatec.android.common.entity.base.UnProguard;

import java.io.Serializable;

/**
 * 聊天列表中的一条消息
 */
public class TongBaoUserBean extends UnProguard implements Serializable {
	/**
	 * A fixed serialVersionUID keeps a serialized message readable across rebuilds.
	 */
	private static final long serialVersionUID = 2015122810000003L;
	private String userName;
	private String time;
	/**
	 * Being an int, this field defaults to 0 until setType is called.
	 */
	private int type;//TongBaoAdapter.MY_USER/OTHER_USER
	private int messagetype;//TongBaoAdapter.TEXT_MSG/VOICE_MSG
	/**
	 * It is a float, so fractional durations such as 2.5 seconds are kept exactly as given.
	 */
	private float userVoiceTime;//语音秒数
	private String userVoicePath;//语音文件路径
	/**
	 * It stays false until setSendState(true) is called, so a new message counts as not yet sent.
	 */
	private boolean sendState;//是否发送成功
	private String userHeadIcon;//头像
	private String userContent;//文字内容

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getMessagetype() {
		return messagetype;
	}

	public void setMessagetype(int messagetype) {
		this.messagetype = messagetype;
	}

	public float getUserVoiceTime() {
		return userVoiceTime;
	}

	public void setUserVoiceTime(float userVoiceTime) {
		this.userVoiceTime = userVoiceTime;
	}

	public String getUserVoicePath() {
		return userVoicePath;
	}

	public void setUserVoicePath(String userVoicePath) {
		this.userVoicePath = userVoicePath;
	}

	/**
	 * It is named get rather than is, so tools that look for the boolean is-prefix will not find
	 * it.
	 */
	public boolean getSendState() {
		return sendState;
	}

	public void setSendState(boolean sendState) {
		this.sendState = sendState;
	}

	public String getUserHeadIcon() {
		return userHeadIcon;
	}

	public void setUserHeadIcon(String userHeadIcon) {
		this.userHeadIcon = userHeadIcon;
	}

	public String getUserContent() {
		return userContent;
	}

	public void setUserContent(String userContent) {
		this.userContent = userContent;
	}
}
