/*
 * Holds process-wide constants and shared mutable state: server host and port, broadcast action
 * strings, message type keys, flags and the list of conversation ids.
 */
package com.zalvatec.android.modules.project.util;

import com.zalvatec.android.common.entity.base.UnProguard;

import java.util.ArrayList;
import java.util.List;

public class Const extends UnProguard{
	public static boolean tb_html = false;
	/**
	 * Set true by MsgListener.sendNotice when a chat arrives outside the open conversation.
	 */
	public static boolean hasNewMessage = false;
	public static final String XMPP_HOST = "xmpp.example";
	public static final int XMPP_PORT = 5222;
	public static final String XMPP_YOU = "xmpp.example";
	public static final String LOGIN = "login";
	public static final String LOGIN_OUT = "logout";

	public static final String MSG_TYPE_TEXT = "msg_type_text";
	public static final String MSG_TYPE_VOICE = "msg_type_voice";
	public static final String MSG_IS_VOICE = "msg_is_voice";
	public static final String MSG_IS_VIBRATE = "msg_is_vibrate";

	public static final int NOTIFY_ID = 144;

	public static final String ACTION_CLOSE_SERVICE = "cn.ctvonline.android.closeservice";
	public static final String ACTION_NEW_NOTIFICATION = "cn.ctvonline.android.notification";
	public static final String ACTION_MSG_OPER = "cn.ctvonline.android.msgoper";
	/**
	 * MsgListener sends this with the extras line and msg, plus "worker" for online headlines.
	 */
	public static final String ACTION_NEW_MSG = "cn.ctvonline.android.newmsg";
	/**
	 * Sent with no extras, before the conversation is saved.
	 */
	public static final String ACTION_NEW_MSG_RED_POINT = "cn.ctvonline.android.newmsgshowpoint";
	public static final String ACTION_IS_LOGIN_SUCCESS ="cn.ctvonline.android.is_login_success";
	public static final String worker = "sampleworker";
	/**
	 * Ordered with the most recent sender last; the list itself is not synchronized, so
	 * MsgListener changes and saves it under CHANNEL_LOCK.
	 */
	public static List<String> channel_id = new ArrayList<String>();
}
