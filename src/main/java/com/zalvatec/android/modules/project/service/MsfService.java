/*
 * Runs the XMPP session as a started service. Each start command queues a login, and a local
 * ACTION_CLOSE_SERVICE broadcast queues a close. Both run one at a time, in arrival order, on the
 * single worker thread. login reuses or creates the shared connection from XmppConnectionManager,
 * attaches MsgListener once per connection and publishes the connection in
 * XmppUtil.xmppConnection. close clears that connection and resets the XmppInitUtil flags. Every
 * login attempt reports its result through the ACTION_IS_LOGIN_SUCCESS broadcast.
 */
package com.zalvatec.android.modules.project.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.zalvatec.android.common.utils.SharePreferenceUtil;
import com.zalvatec.android.modules.project.listener.MsgListener;
import com.zalvatec.android.modules.project.util.Const;
import com.zalvatec.android.modules.project.util.XmppConnectionManager;
import com.zalvatec.android.modules.project.util.XmppInitUtil;
import com.zalvatec.android.modules.project.util.XmppUtil;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * XMPP消息服务：用保存的账号登录，接收消息(MsgListener)，收到关闭广播时断开并停止
 */
public class MsfService extends Service {
	/**
	 * This is the connection that already has msgListener attached; login compares against it to
	 * avoid a second listener.
	 */
	private XMPPConnection connection;
	private MsgListener msgListener;
	private BroadcastReceiver closeReceiver;
	// 登录与关闭按收到的顺序在同一后台线程上依次执行
	private final ExecutorService worker = Executors.newSingleThreadExecutor();

	@Override
	public void onCreate() {
		super.onCreate();
		// The receiver runs on the main thread, so it only queues close() on the worker and never
		// does the network teardown itself.
		closeReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				worker.execute(new Runnable() {
					@Override
					public void run() {
						close();
					}
				});
			}
		};
		// The receiver is registered with LocalBroadcastManager, so only broadcasts sent inside
		// this app can close the service.
		LocalBroadcastManager.getInstance(this).registerReceiver(closeReceiver, new IntentFilter(Const.ACTION_CLOSE_SERVICE));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Each start command queues a login, so repeated startService calls log in again;
		// already-connected and already-authenticated steps are skipped.
		worker.execute(new Runnable() {
			@Override
			public void run() {
				login();
			}
		});
		// START_NOT_STICKY means the system will not recreate the service after killing it, so the
		// next login needs another startService call.
		return START_NOT_STICKY;
	}

	/**
	 * 连接（注册时已连接则沿用）并登录，结果以广播通知XmppInitUtil
	 */
	private synchronized void login() {
		boolean success = false;
		try {
			XmppConnectionManager manager = XmppConnectionManager.getInstance();
			XMPPConnection conn = manager.getConnection();
			// A connection left over from registration is reused while it is still connected.
			// Otherwise a new one is made, because reconnection is turned off in
			// XmppConnectionManager.init.
			if (conn == null || !conn.isConnected()) {
				conn = manager.init();
				conn.connect();
			}
			// Logging in is skipped on a connection that is already authenticated, which keeps
			// repeated start commands harmless.
			if (!conn.isAuthenticated()) {
				conn.login(SharePreferenceUtil.getXmppname(), SharePreferenceUtil.getXmpppwd());
			}
			// A new connection gets a new MsgListener. After close() has set connection to null,
			// even a reused connection gets a listener again.
			if (conn != connection) {
				msgListener = new MsgListener(this, (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE));
				conn.addPacketListener(msgListener, new PacketTypeFilter(Message.class));
			}
			connection = conn;
			// The connection is published for XmppUtil's send helpers only after the login has
			// succeeded.
			XmppUtil.xmppConnection = conn;
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		Intent intent = new Intent(Const.ACTION_IS_LOGIN_SUCCESS);
		intent.putExtra("isLoginSuccess", success);
		// The extra "isLoginSuccess" carries the result; it is false if any step threw.
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	/**
	 * 断开连接，停止服务，复位连接状态以便下次重新连接
	 */
	private synchronized void close() {
		// The field is cleared before teardown, so a login queued after this close sees no held
		// connection and attaches a fresh listener.
		final XMPPConnection conn = connection;
		connection = null;
		XmppUtil.xmppConnection = null;
		if (conn != null) {
			if (msgListener != null) {
				// The listener is removed before disconnecting, so no message that arrives during
				// teardown reaches MsgListener.
				conn.removePacketListener(msgListener);
				msgListener = null;
			}
			// Disconnecting runs on its own thread, so the worker is free for whatever task comes
			// next in the queue.
			new Thread(new Runnable() {
				@Override
				public void run() {
					conn.disconnect();
				}
			}).start();
		}
		// The three XmppInitUtil flags are reset even when there was no connection, so the next
		// connect starts from a clean state.
		XmppInitUtil.isConnect = false;
		XmppInitUtil.isOwnConnect = false;
		XmppInitUtil.isConnecting = false;
		// stopSelf leads to onDestroy, which unregisters the receiver and shuts down the worker.
		stopSelf();
	}

	@Override
	public void onDestroy() {
		if (closeReceiver != null) {
			// The receiver is unregistered before worker.shutdown(); a close broadcast handed to a
			// shut-down executor would be rejected with an exception.
			LocalBroadcastManager.getInstance(this).unregisterReceiver(closeReceiver);
			closeReceiver = null;
		}
		// shutdown still runs tasks that are already queued, but accepts no new ones.
		worker.shutdown();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null makes this a start-only service; it cannot be bound.
		return null;
	}
}
