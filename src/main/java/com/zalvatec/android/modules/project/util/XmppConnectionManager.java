/*
 * Builds and holds the app's XMPP connection. A lazily created singleton keeps the connection most
 * recently returned by init(), and MsfService reuses it when it is still connected. init() only
 * configures; connecting and logging in are up to the caller.
 */
package com.zalvatec.android.modules.project.util;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.XMPPConnection;

/**
 * XMPP连接管理：按Const中的服务器地址创建连接，并保留最近创建的连接供MsfService登录使用
 */
public class XmppConnectionManager {
	private static XmppConnectionManager xmppConnectionManager;
	private XMPPConnection connection;

	/**
	 * Because the method is synchronized, two threads calling it at once still share one instance.
	 */
	public static synchronized XmppConnectionManager getInstance() {
		if (xmppConnectionManager == null) {
			xmppConnectionManager = new XmppConnectionManager();
		}
		return xmppConnectionManager;
	}

	/**
	 * 新建一个尚未连接的连接（由调用者connect）
	 */
	public XMPPConnection init() {
		ConnectionConfiguration config = new ConnectionConfiguration(Const.XMPP_HOST, Const.XMPP_PORT, Const.XMPP_YOU);
		// 服务器不要求加密，使用明文PLAIN认证
		config.setSecurityMode(SecurityMode.disabled);
		config.setSASLAuthenticationEnabled(true);
		// Automatic reconnection is off, so a dropped connection stays down until login creates
		// and connects a new one.
		config.setReconnectionAllowed(false);
		connection = new XMPPConnection(config);
		return connection;
	}

	/**
	 * 最近一次init()创建的连接，没有时为null
	 */
	public XMPPConnection getConnection() {
		// The returned connection may be disconnected; callers must check isConnected() before
		// reusing it.
		return connection;
	}
}
