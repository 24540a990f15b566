/*
 * Checks for an app update off the main thread and reports back through the caller's Handler. The
 * request carries the installed version code and the default channel, and the JSON reply is parsed
 * into a CheckUpdateBean.
 */
package com.zalvatec.android.modules.user.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.ami.bal.util.HttpUtil;
import com.ami.bal.util.PackageUtil;
import com.zalvatec.android.modules.user.entity.CheckUpdateBean;

public class UpdateLogic {

	public static void update(final Handler handler, final Context context) {
		new Thread() {
			public void run() {
				try {
					String ver = String.valueOf(PackageUtil.getAppVersionCode());
					String channel = TaskUtil.getDefaultChannel(context);
					String url = "http://api.appvendor.example/vendor_api/"
							+ "version" + "?ver="
							+ ver + "&channel=" + channel;
					String json = HttpUtil.get(url);
					CheckUpdateBean checkUpdateBean = JSON.parseObject(json,
							CheckUpdateBean.class);
					// The Handler receives flag 1 with the bean under "message" on success, or
					// flag 2 when parsing gave null or any step threw.
					if (checkUpdateBean == null) {
						Bundle b = new Bundle();
						b.putInt("flag", 2);
						Message m = Message.obtain();
						m.setData(b);
						handler.sendMessage(m);
					} else {
						Bundle b = new Bundle();
						b.putInt("flag", 1);
						b.putSerializable("message", checkUpdateBean);
						Message m = Message.obtain();
						m.setData(b);
						handler.sendMessage(m);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Bundle b = new Bundle();
					b.putInt("flag", 2);
					Message m = Message.obtain();
					// Only the failure path attaches the exception as the message object.
					m.obj = e;
					m.setData(b);
					handler.sendMessage(m);
				}
			}
		}.start();
	}
}
