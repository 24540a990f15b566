/*
 * Registers or logs in an XMPP account for this device and publishes the outcome through static
 * flags that XmppConnectUtil checks. The constructor sets isConnecting, registers a receiver for
 * the login-result broadcast, picks a device name and calls isReg. isReg either registers on a
 * background thread or goes straight to doLogin. Registration results come back through mHandler,
 * which leads to doLogin starting MsfService, and the service's result broadcast sets the flags
 * and fires the optional login callback.
 */
package com.zalvatec.android.modules.project.util;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.ami.bal.util.TelephoneUtil;
import com.zalvatec.android.common.entity.base.UnProguard;
import com.zalvatec.android.common.utils.SharePreferenceUtil;
import com.zalvatec.android.modules.project.service.MsfService;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

import java.util.UUID;

public class XmppInitUtil extends UnProguard{
	private String account,password;
	private Context mcontext;
	private Intent intent;
	
	/**
	 * Shared by all instances: isConnect and isOwnConnect become true on a successful login
	 * broadcast, and isConnecting covers the time from construction until a result arrives.
	 */
	public static boolean isConnect = false;
	public static boolean isOwnConnect = false;
	public static boolean isConnecting = false;

	private XmppConnectionManager xmppConnectionManager;
	public static String MSG_TO = "maxing";

	private BroadcastReceiver receiver;
	private loginCallback login;
	
	private String resName;
	
	public XmppInitUtil(Context context){
		isConnecting = true;
		mcontext = context;
		xmppConnectionManager = XmppConnectionManager.getInstance();
		initReceiver();
		
		// The device name is the IMEI, or, when that is empty, the Wi-Fi MAC address without
		// colons, so 02:00:00:00:00:00 becomes 020000000000; with neither, resName stays null.
		String imei = TelephoneUtil.getImei()==null?"":TelephoneUtil.getImei();
		
		if(imei.equals("")){
			String macAddress = null;  
	        WifiManager wifiMgr = (WifiManager) mcontext.getSystemService(Context.WIFI_SERVICE);  
	        WifiInfo info = (null == wifiMgr ? null : wifiMgr.getConnectionInfo());  
	        if (null != info) {  
	            macAddress = info.getMacAddress();  
	        }  
	        if(macAddress!=null)         	
	        {
	        	resName=macAddress.replace(":", "");
	        }
		}else {
			resName=imei;
		}
		
		isReg();
	}
	
	public void isReg(){
		username = SharePreferenceUtil.getXmppname();
		pwd = SharePreferenceUtil.getXmpppwd();
		if(TextUtils.isEmpty(username) || TextUtils.isEmpty(pwd)) {
				doReg();
		} else {
			// Registers again when no credentials are saved, when the saved name equals the device
			// name, or when the saved registration flag is not true; otherwise logs in with the
			// saved account.
			if(username.equals(resName) || !SharePreferenceUtil.getXmppreg().equals("true")) {
					doReg();
			} else {
				doLogin();
			}
		}
	}
	public interface loginCallback{   
	    void login();     
	}        
	       
	public void setLoginCallBack(loginCallback login){     
	        this.login=login;     
	}   

	
	private void initReceiver(){
		receiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				if(intent.getAction().equals("cn.ctvonline.android.is_login_success")){
					boolean isLoginSuccess = intent.getBooleanExtra("isLoginSuccess", false);
					if(isLoginSuccess){
						isConnect = true;
						isOwnConnect= true;    
						isConnecting = false;
						if(login!=null)
						login.login(); 
					}else{
						isConnect = false;
						isOwnConnect= false;  
						isConnecting = false;
					}
				}
				// The receiver removes itself after the first broadcast it handles, so each
				// instance sees one login result.
				if(receiver != null){
					LocalBroadcastManager.getInstance(mcontext).unregisterReceiver(receiver);
					receiver = null;
				}
			}
		};
		
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("cn.ctvonline.android.is_login_success");
		LocalBroadcastManager.getInstance(mcontext).registerReceiver(receiver, mFilter);
		
	}

	String username,pwd;
	/**
	 * 动作处理
	 */
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		// The handler was created without a Looper argument, so this runs on the constructing
		// thread. Code 1 saves credentials before logging in, code 2 logs in directly, code 4 ends
		// the attempt, and any other code leaves isConnecting true.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				//登录赋值
				SharePreferenceUtil.setXmppname(account);
				SharePreferenceUtil.setXmpppwd(password);
				doLogin();
				break;
			case 2:
				//登录
				doLogin();
				break;
			case 4:
				isConnecting = false;
				break;
			default:
				break;
			}
		}
	};


	/**
	 * Starting MsfService is the only login step here; its result returns as the broadcast handled
	 * in initReceiver.
	 */
	void doLogin(){
		// 注册过的账号和密码；由 isReg 直接登录时沿用已保存的
		if(account != null){
			SharePreferenceUtil.setXmppname(account);
			SharePreferenceUtil.setXmpppwd(password);
		}
		
		intent = new Intent(mcontext, MsfService.class);
		mcontext.startService(intent);
	}
	
	/**
	 * 开始注册
	 */
	void doReg() {
		String imei = SharePreferenceUtil.getUmPushToken() == null?"":SharePreferenceUtil.getUmPushToken();
		// A push token, when present, becomes the name base and sets the registration flag to
		// true; otherwise the device name is used and the flag is false, which makes isReg
		// register again next time.
		String name = imei.equals("")?resName:imei;
		
		if(imei.equals(""))
			SharePreferenceUtil.setXmppreg("false");
		else 
			SharePreferenceUtil.setXmppreg("true");
			
		// 每次安装注册自己的账号：设备名加随机后缀，密码随机；保存后下次沿用
		account = SharePreferenceUtil.getXmppname();
		password = SharePreferenceUtil.getXmpppwd();
		// Saved credentials are reused only when the password is set and the account begins with
		// the current name plus an underscore. Otherwise a new account is made from the name, an
		// underscore and eight UUID characters, for example dev_1a2b3c4d, with a full random UUID
		// as password.
		if(TextUtils.isEmpty(password) || account == null || !account.startsWith(name + "_")) {
			account = name + "_" + UUID.randomUUID().toString().substring(0, 8);
			password = UUID.randomUUID().toString();
		}
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					XMPPConnection mXMPPConnection = xmppConnectionManager.init();
					// 连接到XMPP服务器
					mXMPPConnection.connect();
					int result = XmppUtil.register(mXMPPConnection, account,
							password);// 注册
					// The code from XmppUtil.register goes to mHandler unchanged; any exception
					// sends 4 instead.
					mHandler.sendEmptyMessage(result);
				} catch (XMPPException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(4);
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(4);
				}

			}
		}).start();
	}
	
	public void cancel(){
		// 发送自定义广播
		Intent intent = new Intent("cn.ctvonline.android.closeservice");
		// 发送广播
		LocalBroadcastManager.getInstance(mcontext).sendBroadcast(intent);
		
		if(receiver != null){
			LocalBroadcastManager.getInstance(mcontext).unregisterReceiver(receiver);
			receiver = null;
		}
		// Only isConnect is reset; isOwnConnect and isConnecting keep their values.
		isConnect = false;
	}
	
}
