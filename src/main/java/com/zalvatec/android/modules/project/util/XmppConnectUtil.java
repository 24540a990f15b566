/*
 * Holds the process-wide SmackAndroid setup and XmppInitUtil instance. initXmpp creates both only
 * when XmppInitUtil's static flags show no connection, no attempt in progress and no own
 * connection. close2Do tears both down and nulls them.
 */
package com.zalvatec.android.modules.project.util;

import android.content.Context;

import org.jivesoftware.smack.SmackAndroid;

public class XmppConnectUtil {
	
	public static SmackAndroid smackAndroid ;
	public static XmppInitUtil xmpp;
	
	public static void initXmpp(Context context){
		if(!XmppInitUtil.isConnect && !XmppInitUtil.isConnecting && !XmppInitUtil.isOwnConnect){
			smackAndroid = SmackAndroid.init(context);
			xmpp = new XmppInitUtil(context);
		}
	}
	
	public static void close2Do(){
		if(xmpp != null){
			xmpp.cancel();
			xmpp = null;
		}if(smackAndroid != null){
			try {
			    smackAndroid.onDestroy();
			    smackAndroid = null;
			} catch (Exception e) {
			    e.printStackTrace();
			}
		}
	}
	
}
