/*
 * Holds a customer-service worker's identity for the chat module, taken from the worker's online
 * message and passed along as a serializable Intent extra. The class only stores strings: it does
 * no parsing or checking, and fields that are never set stay null.
 */
package com.zalvatec.android.modules.project.entity;

import com.zalvatec.android.common.entity.base.UnProguard;

import java.io.Serializable;

/**
 * 通宝客服信息，来自客服上线(online)消息，作为Intent参数"worker"传递
 */
public class WorkerBean extends UnProguard implements Serializable {
	/**
	 * A fixed serialVersionUID keeps the bean readable when it is serialized into an Intent extra
	 * and read back.
	 */
	private static final long serialVersionUID = 2015122810000001L;
	private String username;//客服账号
	private String cpid;
	private String avatar;//头像
	/**
	 * The snake_case field names give the accessors names such as getPlat_id, and callers must use
	 * those exact names.
	 */
	private String plat_id;
	private String channel_id;
	private String uid;
	private String message_type;
	private String nickname;//昵称

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setCpid(String cpid) {
		this.cpid = cpid;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getPlat_id() {
		return plat_id;
	}

	public void setPlat_id(String plat_id) {
		this.plat_id = plat_id;
	}

	public String getChannel_id() {
		return channel_id;
	}

	public void setChannel_id(String channel_id) {
		this.channel_id = channel_id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setMessage_type(String message_type) {
		this.message_type = message_type;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
}
