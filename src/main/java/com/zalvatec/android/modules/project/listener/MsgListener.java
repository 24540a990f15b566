/*
 * Receives Smack packets and routes each non-empty chat or headline message. A chat from the
 * sender of the open conversation (fromUsername, while isShowNotice is false) goes straight out as
 * a local broadcast. Any other chat sets Const.hasNewMessage, broadcasts the red-point action,
 * moves the sender to the end of Const.channel_id and saves the conversation on a background
 * thread. A headline body is parsed as JSON and becomes an online or offline broadcast. The static
 * fields and Const.channel_id are shared across threads, and CHANNEL_LOCK guards the list.
 */
package com.zalvatec.android.modules.project.listener;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalvatec.android.R;
import com.zalvatec.android.modules.project.adapter.TongBaoAdapter;
import com.zalvatec.android.modules.project.entity.WorkerBean;
import com.zalvatec.android.modules.project.service.MsfService;
import com.zalvatec.android.modules.project.util.ChatData2JsonUtil;
import com.zalvatec.android.modules.project.util.Const;
import com.zalvatec.android.modules.project.util.FileSaveUtil;
import com.zalvatec.android.modules.project.util.GetChatDataUtil;

import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

public class MsgListener implements PacketListener{
	private NotificationManager mNotificationManager;
	private Notification mNotification;
	private KeyguardManager mKeyguardManager = null;
	private MsfService context;
	/**
	 * Compared with message.getFrom() by exact equality, so the full address including any
	 * resource must match; while null, every chat takes the notice path.
	 */
	public static String fromUsername;
	/**
	 * While true, even messages from fromUsername take the notice path instead of the direct
	 * broadcast.
	 */
	public static boolean isShowNotice = false;
	/**
	 * Static so every instance and every writer thread started in sendNewMsgToShowPoint share one
	 * lock over Const.channel_id.
	 */
	private static final Object CHANNEL_LOCK = new Object();
	public MsgListener(MsfService context,NotificationManager mNotificationManager){
		this.context = context;
		this.mNotificationManager = mNotificationManager;
		this.mKeyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
	}
	@Override
	public void processPacket(Packet packet) {
		// The cast throws ClassCastException for any packet that is not a Message.
		Message message = (Message)packet;
		String body = "";
		if(message.getBody()==null){
			body = "";
		}else{
			body = message.getBody();
		}
		// Null and empty bodies are both dropped here, and message types other than chat and
		// headline are ignored.
		if(!body.equals("")){
			if (message.getType() == Message.Type.chat) {
				String msgBody = message.getBody();
				if (!TextUtils.isEmpty(msgBody)) {
					// Example: fromUsername "alice@host/res", sender "alice@host/res",
					// isShowNotice false gives a broadcast with line "chat"; sender
					// "alice@host/other" goes to sendNotice.
					if(message.getFrom().equals(fromUsername) && !isShowNotice){
						try{
							sendNewMsg("chat",msgBody,null);
						}catch(Exception e){
							e.printStackTrace();
						}
					}else{
						sendNotice(message);
					}	
				}
			}else if(message.getType() ==Message.Type.headline) {
				String content = message.getBody();
				JSONObject jo = null;
				try{
					jo = JSON.parseObject(content);
				}catch(Exception e){
					e.printStackTrace();
				}
				// A body that fails to parse, or lacks message_type, is dropped without a
				// broadcast.
				if(jo == null || jo.getString("message_type") == null){
					return;
				}
				// Every message_type other than "online" counts as offline; receivers tell the
				// cases apart by the line extra, and only the online case carries a worker bundle.
				if(jo.getString("message_type").equals("online")){
					WorkerBean wb = new WorkerBean();
					wb.setUsername(jo.getString("username"));
					wb.setCpid(jo.getString("cpid"));
					wb.setAvatar(jo.getString("avatar"));
					wb.setPlat_id(jo.getString("plat_id"));
					wb.setChannel_id(jo.getString("channel_id"));
					wb.setUid(jo.getString("uid"));
					wb.setMessage_type(jo.getString("message_type"));
					sendNewMsg("online","offline",wb);
				}else{
					sendNewMsg("offline","offline",null);//发送广播
				}
			}
		}
	}
	public void sendNotice(Message msgBody){
    	Const.hasNewMessage = true;
		sendNewMsgToShowPoint(msgBody);
    }
	/**
	 * LocalBroadcastManager delivers only to receivers in this process; the intent carries the
	 * extras line and msg, plus the serializable "worker" when wb is not null.
	 */
	void sendNewMsg(String line,String msg,WorkerBean wb){
		Intent intent = new Intent(Const.ACTION_NEW_MSG);
		intent.putExtra("line", line);
		intent.putExtra("msg", msg);
		if(wb!=null){
			Bundle mBundle = new Bundle();
			mBundle.putSerializable("worker", wb);
			intent.putExtras(mBundle);
		}
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
	private void  sendNewMsgToShowPoint(final Message msgBody){
		Intent intent = new Intent(Const.ACTION_NEW_MSG_RED_POINT);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		final GetChatDataUtil gcdu = new GetChatDataUtil();
		String from = msgBody.getFrom();
		// Keeps the part before '@': "alice@host/res" gives "alice"; without '@' the whole string
		// is kept, and an empty sender gives "" and is skipped below.
		String[] bbb = from.split("@");
		final String s ;
		if(bbb[0]==null){
			s =from;
		}else{
			s =bbb[0];
		}
		// s becomes part of file names, so names holding '/' or '\' or equal to "." or ".." are
		// neither listed nor saved.
		if(!s.equals("") && isPlainName(s)){
			synchronized (CHANNEL_LOCK) {
				// Drops any existing entry and appends, so the sender ends up last: [a, b, c] plus
				// b gives [a, c, b].
				for (int i=0;i<Const.channel_id.size();i++){
					if(s.equals(Const.channel_id.get(i))){
						Const.channel_id.remove(s);
					}
				}
				Const.channel_id.add(s);
			}
			// The lock is held through all three writes, so channel_id2String reads a list no
			// other thread is changing.
			new Thread(new Runnable() {
				public void run() {
					synchronized (CHANNEL_LOCK) {
						try{
							// LocalData is evaluated before its write, so it reads the summary
							// file as it was before this message; the message log is written with
							// true where the other two pass false.
							FileSaveUtil.writeString(ChatData2JsonUtil.channel_id2String(), FileSaveUtil.savechannelFn + gcdu.getFileName(""), false);
							FileSaveUtil.writeString(ChatData2JsonUtil.LocalData("",gcdu.returnTime(), msgBody.getBody(), "", null, "","",""  ,s), FileSaveUtil.savelistFn+gcdu.getFileName(s), false);
							FileSaveUtil.writeString(ChatData2JsonUtil.Worker2Json("", gcdu.returnTime(), msgBody.getBody(), TongBaoAdapter.TEXT_MSG, 0.0f,""), FileSaveUtil.saveFn+gcdu.getFileName(s), true);	
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				}
			}).start();
		}
	}
	/**
	 * "alice" passes; "../x", "a\b", "." and ".." fail.
	 */
	private static boolean isPlainName(String name){
		return name.indexOf('/') < 0 && name.indexOf('\\') < 0
				&& !name.equals(".") && !name.equals("..");
	}
	@SuppressLint("NewApi")
	public void showNotice(String content){
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
		Intent emptyIntent = new Intent();
		ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> task_info = activityManager.getRunningTasks(20);
		Intent i1 = new Intent();
		for (int num = 0; num<task_info.size(); num++){
			String packageName = context.getPackageName();
			if(packageName.equals(task_info.get(num).topActivity.getPackageName())){
				String className = task_info.get(num).topActivity.getClassName();
				i1.setAction("android.intent.action.MAIN");
				i1.addCategory("android.intent.category.LAUNCHER");
	
				try {
					i1.setComponent(new ComponentName(context,Class.forName(className)));
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
				i1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); 
			}
		}
		// Request code 0 with FLAG_CANCEL_CURRENT cancels the pending intent of any earlier notice
		// before building this one.
		PendingIntent pendingIntent = PendingIntent.getActivities(context,
				0, new Intent[]{i1, emptyIntent},
				PendingIntent.FLAG_CANCEL_CURRENT);
		mBuilder.setContentTitle(context.getString(R.string.app_name)).setContentText(content)
	    	.setContentIntent(pendingIntent)
	    	.setTicker(context.getString(R.string.app_name)).setWhen(System.currentTimeMillis())
	    	.setPriority(Notification.PRIORITY_DEFAULT)
	    	.setAutoCancel(true) 
	    	.setOngoing(false)
	    	.setDefaults(Notification.DEFAULT_ALL)
	    	.setSmallIcon(R.drawable.logo);
		// The fixed id 1 makes each notice replace the previous one rather than stack.
		mNotificationManager.notify(1, mBuilder.build());	
	}
}
