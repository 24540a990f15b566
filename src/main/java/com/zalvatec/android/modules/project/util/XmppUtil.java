/*
 * Registers XMPP accounts and sends messages to a channel's worker, whose address is built as
 * idCpinfo plus CHAT_DOMAIN. Chat content is sent as type chat and control JSON as type normal.
 * Both go through send(), which throws on a missing or closed connection.
 */
package com.zalvatec.android.modules.project.util;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.XMPPError;

/**
 * XMPP注册与发消息。消息发给频道客服 idCpinfo@chat.example
 */
public class XmppUtil {
	/** MsfService登录成功后的连接 */
	public static XMPPConnection xmppConnection;

	private static final String CHAT_DOMAIN = "@chat.example";

	/**
	 * 注册账号
	 * @return 1 注册成功；2 账号已存在
	 */
	public static int register(XMPPConnection connection, String account, String password) throws XMPPException {
		try {
			connection.getAccountManager().createAccount(account, password);
			return 1;
		} catch (XMPPException e) {
			XMPPError error = e.getXMPPError();
			// An account that already exists shows up as error code 409 or as the condition
			// conflict. Either one gives 2, so a repeat registration is not treated as an error.
			if (error != null && (error.getCode() == 409 || XMPPError.Condition.conflict.toString().equals(error.getCondition()))) {
				return 2;
			}
			// Any other registration error is thrown on to the caller unchanged.
			throw e;
		}
	}

	/**
	 * 发送聊天内容（文字或语音地址）
	 */
	public static void sendMessage(XMPPConnection connection, String body, String idCpinfo) throws XMPPException {
		send(connection, body, idCpinfo, Message.Type.chat);
	}

	/**
	 * 发送控制消息（login/logout的json）
	 */
	public static void sendMessagebody(XMPPConnection connection, String json, String idCpinfo) throws XMPPException {
		send(connection, json, idCpinfo, Message.Type.normal);
	}

	private static void send(XMPPConnection connection, String body, String idCpinfo, Message.Type type) throws XMPPException {
		// A null or closed connection becomes an XMPPException, so callers handle one checked
		// exception type.
		if (connection == null || !connection.isConnected()) {
			throw new XMPPException("not connected");
		}
		Message message = new Message(idCpinfo + CHAT_DOMAIN, type);
		message.setBody(body);
		connection.sendPacket(message);
	}
}
