/*
 * Runs a project consultation chat screen that talks to a customer-service agent over XMPP. When
 * no connection is available, it falls back to an offline form where the user can request a
 * callback or leave a message. init reads the project from the intent, restores local chat history
 * and the last known agent, and registers a local broadcast receiver. If the XMPP connection is
 * up, it sends a login request and keeps repeating a logout-and-login cycle every 5 seconds until
 * the receiver sees a status broadcast. Text and voice messages are sent on worker threads,
 * appended to tbuserlist and a history file, and drawn by the main-thread sendMessageHandler,
 * which also switches to the offline view on ERROR. Callback and message requests are HTTP posts
 * on worker threads, each reported back through its own Handler.
 */
package com.zalvatec.android.modules.project;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ami.bal.util.HttpUtil;
import com.ami.bal.util.PackageUtil;
import com.zalvatec.android.R;
import com.zalvatec.android.common.utils.SharePreferenceUtil;
import com.zalvatec.android.modules.base.App78BaseActivity;
import com.zalvatec.android.modules.project.adapter.ExpressionAdapter;
import com.zalvatec.android.modules.project.adapter.ExpressionPagerAdapter;
import com.zalvatec.android.modules.project.adapter.TongBaoAdapter;
import com.zalvatec.android.modules.project.entity.ChatlocalBean;
import com.zalvatec.android.modules.project.entity.ProjectDetailBean;
import com.zalvatec.android.modules.project.entity.TongBaoUserBean;
import com.zalvatec.android.modules.project.entity.WorkerBean;
import com.zalvatec.android.modules.project.listener.MsgListener;
import com.zalvatec.android.modules.project.util.ChatData2JsonUtil;
import com.zalvatec.android.modules.project.util.ChatData2XmlUtil;
import com.zalvatec.android.modules.project.util.FileSaveUtil;
import com.zalvatec.android.modules.project.util.GetChatDataUtil;
import com.zalvatec.android.modules.project.util.GetChatDataUtil.infoCallback;
import com.zalvatec.android.modules.project.util.SmileUtils;
import com.zalvatec.android.modules.project.util.TongBaoHttpUtil;
import com.zalvatec.android.modules.project.util.XmppInitUtil;
import com.zalvatec.android.modules.project.util.XmppUtil;
import com.zalvatec.android.modules.project.widget.AudioRecordButton;
import com.zalvatec.android.modules.project.widget.AudioRecordButton.AudioFinishRecorderListener;
import com.zalvatec.android.modules.project.widget.ExpandGridView;
import com.zalvatec.android.modules.user.utils.TaskUtil;
import com.zalvatec.android.modules.user.utils.Util;
import com.zalvatec.android.modules.useraction.CustomEventUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jivesoftware.smack.XMPPException;

/**
 * 通宝
 */
public class TongBaoActivity extends App78BaseActivity {
	/**
	 * Page URL taken from the intent extra "url"; it goes into the login and logout payloads and
	 * is sent as the page field of both offline forms.
	 */
	private String tongbaoUrl;
	/**
	 * Value of the intent extra "from", posted as "tag" by both offline forms and stored in the
	 * onPause summary.
	 */
	private String from;
	/**
	 * Offline form and online chat panel; the code only ever hides the chat panel and shows the
	 * form, and nothing here switches back.
	 */
	private ScrollView tongbaoOffline;
	private RelativeLayout tongbaoOnline;
	private ListView content_lv;
	private EditText mEditTextContent;
	private Button tongbao_offline_call_btn;
	private Button tongbao_offline_msg_btn;
	private EditText tongbao_offline_phonenum,tongbao_offline_msg_name,tongbao_offline_msg_phonenum,tongbao_offline_msg_address;
	private EditText tongbao_offline_msg_content;
	private ImageView mess_iv;
	private ImageView emoji;
	private ImageView voiceIv;
	private TextView send_emoji_icon;
	private AudioRecordButton voiceBtn;
	private ViewPager expressionViewpager;
	private LinearLayout emoji_group;
	private ImageView back_img;
	private TextView title_middle_tv;
	
	private ListView mess_lv;
	/**
	 * Adapter for the quick-phrase list mess_lv, built from item in initpop.
	 */
	private DataAdapter adapter;
	
	/**
	 * Canned phrases; tapping one copies it into the input and sends it through sendMsgText like
	 * typed text.
	 */
	private String[] item = new String[] { 
			"给您留过言，未收到资料，请给我来电。",
			"请问贵公司哪里有样板店或直营店？",
			"请给我打电话，并寄加盟资料。",
			"很想合作，来电话细谈吧。",
			"对这个项目很感兴趣，请尽快寄资料。"};
	
	private ProjectDetailBean projectDetailBean;
	/**
	 * Agent taken from the latest "online" broadcast; it stays null until then, and voice messages
	 * are uploaded and saved to history only while it is set.
	 */
	private WorkerBean worker;
	/**
	 * Agent restored from the summary file by downloadLocal; used instead of worker when the
	 * broadcast agent has no avatar.
	 */
	private WorkerBean local_worker;
	/**
	 * Identifiers copied from ProjectDetailBean in init; idCpinfo is also the XMPP recipient and
	 * the key for both local file names.
	 */
	private String idCt,idCpinfo,projectName,project_id;
	/**
	 * Rows drawn by tbAdapter: history first, then each new sent or received message appended in
	 * order.
	 */
	private List<TongBaoUserBean> tbuserlist = new ArrayList<TongBaoUserBean>();
	private GetChatDataUtil gcdu;
	private TongBaoAdapter tbAdapter;
	/**
	 * end_time and end_content hold the last text exchanged, updated only after its history write
	 * succeeds; onPause saves them as the conversation summary.
	 */
	private String toUserHeardIcon,end_time,end_content;
    /**
     * Set to true by the receiver for every line other than "chat"; while false, the timeout
     * runnable keeps retrying the login.
     */
    private boolean hasMessage = false;
    
    /**
     * Created during construction on the main thread, so runnable runs on the UI thread; that is
     * why it starts its own thread for the network send.
     */
    Handler handler = new Handler();  
    /**
     * Posted 5000 ms after each login by tell2Connect. Because it calls tell2Connect again, it
     * forms a loop that ends only when hasMessage becomes true or onDestroy removes the callback.
     */
    Runnable runnable = new Runnable() {  
        @Override  
        public void run() {  
            // 超时未收到客服响应则注销并重新登录
            if(!hasMessage){  
            	// Same payload as the login in tell2Connect, but with the "logout" action and no
            	// project id or name.
            	final String content = ChatData2XmlUtil.data2json(idCt, idCpinfo, tongbaoUrl,"logout",null,null);
            	new Thread(new Runnable() {
        			@Override
        			public void run() {
        				try {
        					XmppUtil.sendMessagebody(XmppUtil.xmppConnection, content,idCpinfo);
        					tell2Connect();
        				} catch (XMPPException e) {
        					e.printStackTrace();
        				}
        			}
        		}).start();
            }  
        }  
    };  
	
	/** 表情资源名列表 */
	private List<String> reslist;
	private TextView tongbao_offline_info_tv;
	/**
	 * Three distinct what codes for sendMessageHandler, used only for dispatch.
	 */
	private static final int SEND_OK =0x1110;
	private static final int RECERIVE_OK =0x1111;
	private static final int ERROR =0x1100;
	
	/**
	 * Registered in init and unregistered in onDestroy through LocalBroadcastManager.
	 */
	public NewMsgReciver newMsgReciver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or the window feature request is rejected.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tongbaoactivity);
		// findView has to run first, because initpop and init use the views it looks up.
		findView();
		initpop();
		init();
	}
	
	@SuppressLint({"NewApi", "InflateParams"})
	private void initpop(){
		// Quick-phrase list; it starts hidden or shown according to the layout and is toggled by
		// mess_iv.
		mess_lv = (ListView) findViewById(R.id.mess_lv);
        adapter = new DataAdapter(item);
        mess_lv.setAdapter(adapter);
	}

	@Override
	protected void findView() {
		tongbaoOnline= (RelativeLayout) findViewById(R.id.tongbao_online);
		tongbaoOffline= (ScrollView) findViewById(R.id.tongbao_offline);
		
		mEditTextContent = (EditText) findViewById(R.id.mess_et);
		mess_iv = (ImageView) findViewById(R.id.mess_iv);
		emoji = (ImageView) findViewById(R.id.emoji);
		voiceIv = (ImageView) findViewById(R.id.voice_iv);
		expressionViewpager =  (ViewPager) findViewById(R.id.vPager);
		content_lv = (ListView) findViewById(R.id.content_lv);
		voiceBtn = (AudioRecordButton) findViewById(R.id.voice_btn);
		back_img = (ImageView) findViewById(R.id.title_left_iv);
		title_middle_tv = (TextView) findViewById(R.id.title_middle_tv);
		
		tongbao_offline_info_tv = (TextView) findViewById(R.id.tongbao_offline_info_tv);
		tongbao_offline_phonenum= (EditText) findViewById(R.id.tongbao_offline_phonenum);
		tongbao_offline_msg_name= (EditText) findViewById(R.id.tongbao_offline_msg_name);
		tongbao_offline_msg_phonenum= (EditText) findViewById(R.id.tongbao_offline_msg_phonenum);
		tongbao_offline_msg_address= (EditText) findViewById(R.id.tongbao_offline_msg_address);
		tongbao_offline_msg_content= (EditText) findViewById(R.id.tongbao_offline_msg_content);
		tongbao_offline_call_btn = (Button) findViewById(R.id.tongbao_offline_call_btn);
		tongbao_offline_msg_btn =  (Button) findViewById(R.id.tongbao_offline_msg_btn);
		
		send_emoji_icon = (TextView) findViewById(R.id.send_emoji_icon);
		emoji_group = (LinearLayout) findViewById(R.id.emoji_group);
	}

	@Override
	protected void loadData() {
	}

	@Override
	protected void init() {
		// Precondition: the intent must carry a "projectDetailBean" extra, otherwise the next line
		// throws a NullPointerException and the screen fails to start.
		projectDetailBean =(ProjectDetailBean)getIntent().getSerializableExtra("projectDetailBean");
		idCpinfo = projectDetailBean.getIdCpinfo();
		// Static field shared with MsgListener; it is set to the agent's chat address, built from
		// idCpinfo the same way the receiver builds incoming usernames.
		MsgListener.fromUsername = idCpinfo+"@chat.example";
		idCt = projectDetailBean.getIdCt();
		projectName = projectDetailBean.getProjectname();
		project_id = projectDetailBean.getPrjectid();
		// getExtras() is null if the intent has no extras at all; here it is assumed to hold "url"
		// and "from".
		tongbaoUrl = getIntent().getExtras().getString("url");
		from = getIntent().getExtras().getString("from");
		title_middle_tv.setText(projectName+"-咨询");
		
		gcdu = new GetChatDataUtil();
		// The adapter is given the same list object that later code mutates, so a
		// notifyDataSetChanged call is enough to show new rows.
		tbAdapter = new TongBaoAdapter(this);
		tbAdapter.setUserList(tbuserlist);
		content_lv.setDivider(null);
		content_lv.setAdapter(tbAdapter);
		tbAdapter.notifyDataSetChanged();
		//返回
		back_img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The exit animation must be set right after finish to replace the default
				// transition.
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
				gcdu.hideKeyBoard(TongBaoActivity.this,mEditTextContent);
			}
		});
		//语音录制切换
		voiceIv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Switches between voice and text input: the text field and the record button are
				// swapped, the other panel icons are reset, and the keyboard is hidden or shown to
				// match.
				if (voiceBtn.getVisibility() == View.GONE) {
					emoji.setBackgroundResource(R.drawable.emoji);
					mess_iv.setBackgroundResource(R.drawable.mess);
					mEditTextContent.setVisibility(View.GONE);
					voiceBtn.setVisibility(View.VISIBLE);
					gcdu.hideKeyBoard(TongBaoActivity.this, mEditTextContent);
					voiceIv.setBackgroundResource(R.drawable.chatting_setmode_keyboard_btn_normal);
				} else {
					mEditTextContent.setVisibility(View.VISIBLE);
					voiceBtn.setVisibility(View.GONE);
					voiceIv.setBackgroundResource(R.drawable.voice_btn_normal);
					gcdu.showKeyBoard(TongBaoActivity.this, mEditTextContent);
				}
			}
		});
		//语音录制完成回执
		voiceBtn.setAudioFinishRecorderListener(new AudioFinishRecorderListener() {
			// Called when a recording ends. The upload runs in the background while a local row is
			// added and shown right away, whether or not the upload succeeds.
			@Override
			public void onFinished(float seconds, String filePath) {
				// 发送录音相关数据
				upVoice(seconds, filePath);
				
				// The local user's XMPP name identifies outgoing rows in the list and in the
				// history file.
				String username = SharePreferenceUtil.getXmppname();
				TongBaoUserBean tbub = new TongBaoUserBean();
				tbub.setUserName(username);
				String time = gcdu.returnTime();
				tbub.setTime(time);
				tbub.setType(TongBaoAdapter.MY_USER);
				tbub.setMessagetype(TongBaoAdapter.VOICE_MSG);
				tbub.setUserVoiceTime(seconds);
				tbub.setUserVoicePath(filePath);
				// Shown as sent only when an agent is known; with no agent, upVoice does nothing
				// and the row is neither uploaded nor written to history.
				tbub.setSendState(worker != null);
				tbuserlist.add(tbub);
				// Appends a voice record to the history file (append mode) so that downloadLocal
				// can restore it, storing the local file path and the duration.
				if (worker != null) {
					try {
						FileSaveUtil
								.writeString(
										ChatData2JsonUtil.My2Json(username, time, filePath,
												TongBaoAdapter.VOICE_MSG,seconds), FileSaveUtil.saveFn
												+ gcdu.getFileName(idCpinfo)
										, true);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// SEND_OK also clears the text input, even though a voice message did not use it.
				sendMessageHandler.sendEmptyMessage(SEND_OK);
			}
		});
		//语录其他模块切换
		mess_iv.setOnClickListener(new OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// Only one extra panel is open at a time, so opening the quick phrases closes the
				// emoji group first.
				emoji_group.setVisibility(View.GONE);
				if (mess_lv.getVisibility() == View.GONE) {
					emoji.setBackgroundResource(R.drawable.emoji);
					voiceIv.setBackgroundResource(R.drawable.voice_btn_normal);
					mess_lv.setVisibility(View.VISIBLE);
					gcdu.hideKeyBoard(TongBaoActivity.this, mEditTextContent);
					mess_iv.setBackgroundResource(R.drawable.chatting_setmode_keyboard_btn_normal);
				} else {
					mess_lv.setVisibility(View.GONE);
					gcdu.showKeyBoard(TongBaoActivity.this, mEditTextContent);
					mess_iv.setBackgroundResource(R.drawable.mess);
				}
			}
		});
		//表情模块切换
		emoji.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Mirrors mess_iv: it closes the quick phrases, then toggles the emoji pager and
				// swaps the keyboard.
				mess_lv.setVisibility(View.GONE);
				if (emoji_group.getVisibility() == View.GONE) {
					voiceIv.setBackgroundResource(R.drawable.voice_btn_normal);
					mess_iv.setBackgroundResource(R.drawable.mess);
					emoji_group.setVisibility(View.VISIBLE);
					emoji.setBackgroundResource(R.drawable.chatting_setmode_keyboard_btn_normal);
					gcdu.hideKeyBoard(TongBaoActivity.this, mEditTextContent);
				} else {
					emoji_group.setVisibility(View.GONE);
					emoji.setBackgroundResource(R.drawable.emoji);
					gcdu.showKeyBoard(TongBaoActivity.this, mEditTextContent);
				}
			}
		});
		// 表情集合
		reslist = getExpressionRes(40);
		List<View> views = new ArrayList<View>();
		View gv1 = getGridChildView(1);
		View gv2 = getGridChildView(2);
		views.add(gv1);
		views.add(gv2);
		// Two pages: page 1 holds reslist[0..19] and page 2 holds reslist[20..39], each followed
		// by a delete cell.
		expressionViewpager.setAdapter(new ExpressionPagerAdapter(views));
		//输入栏回车发送内容
		mEditTextContent.setOnKeyListener(onKeyListener);
		// Tapping the input closes both panels and resets all three toggle icons, so the soft
		// keyboard is not covered.
		mEditTextContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				emoji_group.setVisibility(View.GONE);
				mess_lv.setVisibility(View.GONE);
				emoji.setBackgroundResource(R.drawable.emoji);
				mess_iv.setBackgroundResource(R.drawable.mess);
				voiceIv.setBackgroundResource(R.drawable.voice_btn_normal);
			}
		});
		// 历史记录获取
		try {
			// Loads history before any live message arrives, keeping rows in time order; a read or
			// parse failure only leaves history empty.
			downloadLocal();
		} catch (Exception e) {
			e.printStackTrace();
		}
		newMsgReciver = new NewMsgReciver();
		// Only intents with this action that are sent through LocalBroadcastManager reach the
		// receiver; system-wide broadcasts do not.
		IntentFilter intentFilter = new IntentFilter("cn.ctvonline.android.newmsg");
		// 只收本应用 MsgListener 发出的广播
		LocalBroadcastManager.getInstance(this).registerReceiver(newMsgReciver, intentFilter);
		
		// Turned off while this screen is open and turned back on in onDestroy; MsgListener reads
		// the flag.
		MsgListener.isShowNotice = false;
		
		// The dialog stays up until the receiver gets a status line, an ERROR arrives or the user
		// cancels it; it is cancelled at once in the offline branch.
		app78Dialog.showLoading("正在加载...");
		app78Dialog.setCancelable(true);
		// A login is attempted only if both connection flags are set; otherwise the offline form
		// is shown straight away.
		if(XmppInitUtil.isConnect && XmppInitUtil.isOwnConnect){
			tell2Connect();
			isCanSiliding = false;
		}else{
			app78Dialog.cancel();
			tongbaoOnline.setVisibility(View.GONE);
			tongbaoOffline.setVisibility(View.VISIBLE);
			isCanSiliding = true;
			String info = "由于网络原因，您的会话连接已断开\n您可以给他在线留言或免费呼叫他";
			SpannableStringBuilder builder = new SpannableStringBuilder(info);
			// The offsets are character positions in info: 22 to 26 covers 在线留言 and 27 to 31
			// covers 免费呼叫; the newline counts as one character at index 16.
			builder.setSpan(new ForegroundColorSpan(Color.RED),  22,  26,  Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			builder.setSpan(new ForegroundColorSpan(Color.RED),  27,  31,  Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

			tongbao_offline_info_tv.setText(builder);
		}
		
		// Pressing Enter in the phone field submits the callback request the same way the button
		// does; returning true consumes the key.
		tongbao_offline_phonenum.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					free2call();
					return true;
				}
				return false;
			}
		});
		//免费呼叫
		tongbao_offline_call_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				free2call();
			}
		});
		//给他留言
		tongbao_offline_msg_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				free2Consult();
			}
		});
		// The send button shares sendMsgText with the Enter key and the quick phrases.
		send_emoji_icon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				sendMsgText();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// While connected, this overwrites the summary file (append false) with the last message,
		// agent and page data, as long as any text was exchanged; voice messages do not change the
		// summary.
		if(XmppInitUtil.isConnect){
			if(end_content !=null){
				try {
					FileSaveUtil
							.writeString(
									ChatData2JsonUtil.LocalData(projectName, end_time, end_content, toUserHeardIcon,worker,tongbaoUrl,project_id,from,idCpinfo),FileSaveUtil.savelistFn +gcdu.getFileName(idCpinfo)
									, false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	@Override
	protected void onDestroy() { 
		super.onDestroy();
		// Restores MsgListener's notification flag that init cleared.
		MsgListener.isShowNotice = true;
		// Removing the pending callback stops the logout-and-login loop; a login thread still
		// running can post it again.
		handler.removeCallbacks(runnable);
		if(newMsgReciver!=null){
			LocalBroadcastManager.getInstance(this).unregisterReceiver(newMsgReciver);
		}
	}
	@Override
	protected void initHandler() {
	}
	
	/**文字消息接收类*/
	private class NewMsgReciver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Dispatches on the "line" extra: "chat" carries a message, "online" carries agent
			// details, and any other value, including a missing one, means the agent is offline.
			try {
				String line,content;
				// A missing extra becomes "", so the equals checks below cannot hit null.
				if(intent.getStringExtra("line") == null){
					line = "";
				}else{
					line = intent.getStringExtra("line");
				}
				if(line.equals("chat")){
					if(intent.getStringExtra("msg") == null){
						content = "";
					}else{
						content = intent.getStringExtra("msg");
					}
					// An empty or missing message is ignored, and nothing is added or saved.
					if(!content.equals("")){
						TongBaoUserBean tbub = new TongBaoUserBean();
						// Incoming rows are named by the agent's chat address rather than the
						// sender in the intent.
						String username = idCpinfo+"@chat.example";
						tbub.setUserName(username);
						tbub.setUserHeadIcon(toUserHeardIcon);
						final String msg = content;
						tbub.setUserContent(msg);
						String time = gcdu.returnTime();
						tbub.setTime(time);
						tbub.setType(TongBaoAdapter.OTHER_USER);
						tbub.setMessagetype(TongBaoAdapter.TEXT_MSG);
						tbuserlist.add(tbub);
						
						try {
							FileSaveUtil
									.writeString(
											ChatData2JsonUtil.Worker2Json(username, time, msg, TongBaoAdapter.TEXT_MSG,0,
													toUserHeardIcon), FileSaveUtil.saveFn
													+ gcdu.getFileName(idCpinfo)
											, true);
								// end_time and end_content change only when the append succeeds,
								// so the summary never points to text missing from history.
								end_time = time;
								end_content = msg;
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The row was already added on this main-thread callback; RECERIVE_OK only
						// refreshes and scrolls, leaving the input untouched.
						sendMessageHandler.sendEmptyMessage(RECERIVE_OK);	
					}
				}else if(line.equals("online")){
					// Any status line ends the retry loop, whether the agent is online or offline.
					hasMessage = true;
					worker = (WorkerBean) intent.getSerializableExtra("worker");
					// If the "worker" extra is missing, this line throws, the outer catch drops
					// the broadcast, and the loading dialog stays open.
					if(worker.getAvatar()!=null){
						toUserHeardIcon = worker.getAvatar();
					}else if(local_worker!=null && local_worker.getAvatar()!=null){
						// A broadcast agent with no avatar is replaced entirely by the stored
						// agent, but only if that one has an avatar.
						worker = local_worker;
						toUserHeardIcon = local_worker.getAvatar();
					}
					app78Dialog.cancel();
				}else{
					// Offline: the loop stops, the dialog closes and the offline form replaces the
					// chat panel.
					hasMessage = true;
					isCanSiliding = true;
					app78Dialog.cancel();
					tongbaoOnline.setVisibility(View.GONE);
					tongbaoOffline.setVisibility(View.VISIBLE);
					
					String info = "客服已经离线，可能无法回复您\n您可以给他在线留言或免费呼叫他";
					SpannableStringBuilder builder = new SpannableStringBuilder(info);
					// Offsets into the second text: 20 to 24 covers 在线留言 and 25 to 29 covers 免费呼叫;
					// the newline sits at index 14.
					builder.setSpan(new ForegroundColorSpan(Color.RED),  20,  24,  Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					builder.setSpan(new ForegroundColorSpan(Color.RED),  25,  29,  Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

					tongbao_offline_info_tv.setText(builder);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**登陆xmpp*/
	private void tell2Connect(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The login payload includes the project id and name, which the logout payload
					// in runnable leaves out.
					String content = ChatData2XmlUtil.data2json(idCt, idCpinfo, tongbaoUrl,"login",project_id,projectName);
					XmppUtil.sendMessagebody(XmppUtil.xmppConnection, content,idCpinfo);
					// The timeout is scheduled only after a successful send; an XMPPException
					// leaves no timer, so no retry follows.
					handler.postDelayed(runnable, 5000);
				} catch (XMPPException e) {
					e.printStackTrace();
				}
			}	
		}).start();
	}
	
	/**
	 * 监听回车键
	 */
	private android.view.View.OnKeyListener onKeyListener = new android.view.View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Enter on key down sends the text and consumes the key, so no newline is inserted;
			// key up and other keys pass through.
			if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
				sendMsgText();
				return true;
			}
			return false;
		}
	};
	
	/**text发送*/
	private void sendMsgText(){
		// The text is read on the UI thread and captured before the worker thread starts, so later
		// edits do not affect what is sent.
		final String content = mEditTextContent.getText().toString();
		// Empty text does nothing; non-empty text while disconnected goes to ERROR and the offline
		// form.
		if(!content.equals("") && XmppInitUtil.isConnect && XmppInitUtil.isOwnConnect){
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String username = SharePreferenceUtil.getXmppname();
						XmppUtil.sendMessage(XmppUtil.xmppConnection, content,idCpinfo);
						final TongBaoUserBean tbub = new TongBaoUserBean();
						tbub.setUserName(username);
						tbub.setUserContent(content);
						String time = gcdu.returnTime();
						tbub.setTime(time);
						tbub.setSendState(true);
						tbub.setType(TongBaoAdapter.MY_USER);
						tbub.setMessagetype(TongBaoAdapter.TEXT_MSG);
							
						// Posted to the same main-thread handler before SEND_OK is sent, so the
						// row is added before the refresh runs.
						sendMessageHandler.post(new Runnable() {
							@Override
							public void run() {
								tbuserlist.add(tbub);
							}
						});
						// A failed history write is only logged; the message has already been sent
						// and still appears.
						try {
							FileSaveUtil
									.writeString(
											ChatData2JsonUtil.My2Json(username, time, content, TongBaoAdapter.TEXT_MSG,0), FileSaveUtil.saveFn
													+ gcdu.getFileName(idCpinfo)
											, true);
							end_time = time;
							end_content = content;
						} catch (Exception e) {
							e.printStackTrace();
						}
						sendMessageHandler.sendEmptyMessage(SEND_OK);
					} catch (XMPPException e) {
						e.printStackTrace();
						// Only a failed XMPP send switches to the offline view; file errors do
						// not.
						sendMessageHandler.sendEmptyMessage(ERROR);
					}
				}
			}).start();
		}else if(!content.equals("")){
			sendMessageHandler.sendEmptyMessage(ERROR);
		}
	}
	
	@SuppressLint("HandlerLeak") private Handler sendMessageHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// All three cases run on the main thread, which makes it safe to touch views and
			// tbuserlist here.
			switch(msg.what){              
				case SEND_OK:
					mEditTextContent.setText("");
					tbAdapter.setUserList(tbuserlist);
					tbAdapter.notifyDataSetChanged();
					// Scrolls to the newest row; the list is never empty here, because every path
					// that sends SEND_OK or RECERIVE_OK adds a row first.
					content_lv.setSelection(tbuserlist.size()-1);
					break;
				case RECERIVE_OK:
					tbAdapter.setUserList(tbuserlist);
					tbAdapter.notifyDataSetChanged();
					content_lv.setSelection(tbuserlist.size()-1);
					break;
				case ERROR:
					// Same offline switch and message as the disconnected branch of init,
					// including the red spans at 22 to 26 and 27 to 31.
					app78Dialog.cancel();
					tongbaoOnline.setVisibility(View.GONE);
					tongbaoOffline.setVisibility(View.VISIBLE);
					isCanSiliding = true;
					String info = "由于网络原因，您的会话连接已断开\n您可以给他在线留言或免费呼叫他";
					SpannableStringBuilder builder = new SpannableStringBuilder(info);
					builder.setSpan(new ForegroundColorSpan(Color.RED),  22,  26,  Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					builder.setSpan(new ForegroundColorSpan(Color.RED),  27,  31,  Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

					tongbao_offline_info_tv.setText(builder);
					break;
				default:  
				break;
			}
		}
	};
	
	/**语音发送*/
	private void upVoice(final float seconds,final String filePath) {
		// With no agent known yet, nothing is uploaded; the recorded row stays local and is marked
		// unsent.
		if (worker != null) {
			// Requests the agent's ids for this project, and the callback set on the next line
			// receives them as id_admin and id_cpinfo.
			gcdu.getTbUserInfo(worker.getUsername(),idCpinfo);
			gcdu.setInfoCallback(new infoCallback() {
				@Override
				public void getUserInfo(String id_admin, String id_cpinfo) {
					final String id_cp = id_cpinfo;
					final String id_adm = id_admin;
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								// The recording is Base64-encoded into a request body that uses
								// "-1" and ".mp3" as fields, then posted to the upload endpoint.
								String data = gcdu.postAudioFile(id_cp, id_adm,
										"-1", TongBaoHttpUtil.encodeBase64File(filePath),
										".mp3", "audio");

								final String connectUrl = "http://upload.example/amfphp/json.php/fmscheck.FmsServerList.uploadChatAudioFile";
								String req = TongBaoHttpUtil.submitPostData(connectUrl, data);
								
								// The upload response is turned into an audio URL, which is
								// wrapped with the duration into a message body.
								String mp3url = gcdu.sendVoiceUrl(seconds, gcdu.getVoiceUrl(req));
								// The voice message reaches the agent as an ordinary XMPP text
								// message carrying that body.
								XmppUtil.sendMessage(XmppUtil.xmppConnection, mp3url,idCpinfo);	
								
							} catch (Exception e) {
								e.printStackTrace();
								// Any failure in encoding, upload or send switches the screen to
								// the offline view.
								sendMessageHandler.sendEmptyMessage(ERROR);
							}
						}
					}).start();	
				}
			});
		}
	}
	/** 历史记录读取 */
	@SuppressLint("SimpleDateFormat")
	private void downloadLocal() {
		// The history file is named from idCpinfo, so each project has its own conversation.
		File file = new File(FileSaveUtil.saveFn + gcdu.getFileName(idCpinfo));
		String local_content;
		if (FileSaveUtil.isFileExists(file)) {
			String str = FileSaveUtil.readSDFile(FileSaveUtil.saveFn
					+ gcdu.getFileName(idCpinfo));
			// The file holds records each followed by one separator character; dropping the last
			// character and adding brackets makes a JSON array. For example, two records A and B
			// plus separators become [A,B]. An empty file throws here, and init catches it.
			local_content = "["+str.substring(0, str.length() - 1)+"]";
			
			List<ChatlocalBean> clblist = JSON.parseArray(local_content,
					ChatlocalBean.class);
			for (ChatlocalBean clb : clblist) {
				TongBaoUserBean tbub = new TongBaoUserBean();
				// Rows saved with from "me" belong to the local user; all others are the agent's
				// and keep their stored avatar.
				if (clb.getFrom().equals("me")) {
					tbub.setType(TongBaoAdapter.MY_USER);
				} else {
					tbub.setType(TongBaoAdapter.OTHER_USER);
					tbub.setUserHeadIcon(clb.getHeardicon());
				}
				// The stored type must be a number string; a non-numeric one throws and stops
				// loading the remaining rows.
				tbub.setMessagetype(Integer.parseInt(clb.getType()));
				tbub.setUserName(clb.getName());
				tbub.setTime(clb.getTime());
				tbub.setSendState(true);
				// Any type other than TEXT_MSG is read as voice: the content holds the local file
				// path and voice_seconds must parse as a float.
				if(Integer.parseInt(clb.getType())==TongBaoAdapter.TEXT_MSG){
					tbub.setUserContent(clb.getContent());
				}else{
					tbub.setUserVoiceTime(Float.parseFloat(clb.getVoice_seconds()));
					tbub.setUserVoicePath(clb.getContent());
				}
				tbuserlist.add(tbub);
			}
			// History is drawn once after all rows are added, scrolled to the latest one.
			tbAdapter.setUserList(tbuserlist);
			tbAdapter.notifyDataSetChanged();
			content_lv.setSelection(tbuserlist.size()-1);
		}
		
		String local_list_content;
		WorkerBean workerBean;
		// The summary file is written by onPause with append off, so it holds a single record.
		File file_list = new File(FileSaveUtil.savelistFn + gcdu.getFileName(idCpinfo));
		if (FileSaveUtil.isFileExists(file_list)) {
			String str_local = FileSaveUtil.readSDFile(FileSaveUtil.savelistFn
					+ gcdu.getFileName(idCpinfo));
			
			// Drops the trailing separator character and parses what remains as one JSON object
			// rather than an array.
			local_list_content = str_local.substring(0, str_local.length() - 1);
			JSONObject jo = JSON.parseObject(local_list_content);
			workerBean = new WorkerBean();
			workerBean.setUsername(jo.getString("username"));
			workerBean.setAvatar(jo.getString("heardicon"));
			workerBean.setPlat_id(jo.getString("idCt"));
			workerBean.setChannel_id(jo.getString("channel_id"));
			// Only these four fields are restored; the receiver uses this agent when a broadcast
			// agent has no avatar.
			local_worker = workerBean;
		}
	}
	
	/**
	 * Shows the canned phrases, one row per string, and sends the tapped phrase as a chat message.
	 */
	class DataAdapter extends BaseAdapter {
        private String[] title;

        public DataAdapter(String[] title) {
            this.title = title;
        }

        @Override
        public int getCount() {
            return title.length;
        }

        @Override
        public Object getItem(int position) {
            return title[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        @SuppressLint("InflateParams")
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Reuses a recycled row and its cached TextView when there is one, and inflates a new
            // row only when there is none.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(TongBaoActivity.this).inflate(R.layout.mess_iv_listitem, null);
                holder.money_Tv = (TextView) convertView.findViewById(R.id.title);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.money_Tv.setText(title[position]);
            // The click listener is replaced on every bind, so a recycled row always sends the
            // phrase at its current position.
            convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Goes through the input field so that sendMsgText's checks and its clearing
					// of the input on SEND_OK apply.
					mEditTextContent.setText(title[position]);
					sendMsgText();
				}
			});
            return convertView;
        }

        class ViewHolder {
            TextView money_Tv;
        }
    }
	
	/**
	 * Builds one emoji page: i=1 takes reslist[0..19], i=2 takes reslist[20..end], and any other
	 * value gets only the delete cell. With 40 names, each page ends up with 21 cells.
	 */
	private View getGridChildView(int i) {
		View view = View.inflate(this, R.layout.expression_gridview, null);
		ExpandGridView gv = (ExpandGridView) view.findViewById(R.id.gridview);
		List<String> list = new ArrayList<String>();
		if (i == 1) {
			List<String> list1 = reslist.subList(0, 20);
			list.addAll(list1);
		} else if (i == 2) {
			list.addAll(reslist.subList(20, reslist.size()));
		}
		// A trailing marker cell that the click handler treats as backspace.
		list.add("delete_expression");
		final ExpressionAdapter expressionAdapter = new ExpressionAdapter(this,1, list);
		gv.setAdapter(expressionAdapter);
		gv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				String filename = (String) expressionAdapter.getItem(position);
		        try {
		        	if (filename != "delete_expression") {
		            	// Looks up a public static field on SmileUtils named after the cell, such
		            	// as tb_1, and reads its string value; a missing field throws, and the
		            	// empty catch ignores it.
		            	Class<?> clz = Class.forName("com.zalvatec.android.modules.project.util.SmileUtils");
		                Field field = clz.getField(filename);
		                String oriContent = mEditTextContent.getText().toString();
		                // getSelectionStart is -1 when there is no cursor, so the insert falls
		                // back to the start of the text.
		                int index = Math.max(mEditTextContent.getSelectionStart(), 0);
		                StringBuilder sBuilder = new StringBuilder(oriContent);
		             
		                Spannable insertEmotion = SmileUtils.getSmiledText(TongBaoActivity.this, (String) field.get(null));
		                sBuilder.insert(index, insertEmotion);
		                mEditTextContent.setText(sBuilder.toString());
		                // setText rebuilds the content, so the cursor is moved to just past the
		                // inserted text.
		                mEditTextContent.setSelection(index + insertEmotion.length());
		            } else {
		                // Backspace: nothing happens on empty text or with the cursor at position
		                // 0.
		                if (!TextUtils.isEmpty(mEditTextContent.getText())) {
		                    int selectionStart = mEditTextContent.getSelectionStart();
		                    if (selectionStart > 0) {
		                        String tempStr = mEditTextContent.getText().toString().substring(0, selectionStart);
		                        // If the text before the cursor ends in a known emoji key, the
		                        // whole key is removed. For example, "ab[k]" with the cursor at 5,
		                        // where "[k]" is a key, deletes indices 2 to 5 and leaves "ab";
		                        // otherwise one character is deleted.
		                        int i = tempStr.lastIndexOf("[");
		                        if (i != -1) {
		                            CharSequence cs = tempStr.substring(i, selectionStart);
		                            if (SmileUtils.containsKey(cs.toString())) {
		                            	mEditTextContent.getEditableText().delete(i, selectionStart);
		                            } else {
		                            	mEditTextContent.getEditableText().delete(selectionStart - 1,selectionStart);
		                            }
		                        } else {
		                        	mEditTextContent.getEditableText().delete(selectionStart - 1,selectionStart);
		                        }
		                    }
		                }
		            }
		        } catch (Exception e) {
		        }
	        
			}
		});
		return view;
	}

	/**
	 * Returns names tb_1 to tb_getSum in order; a getSum of 0 or less gives an empty list.
	 */
	public List<String> getExpressionRes(int getSum) {
		List<String> reslist = new ArrayList<String>();
		for (int x = 1; x <= getSum; x++) {
			String filename = "tb_" + x;
			reslist.add(filename);
		}
		return reslist;
	}
	
	
	/**
	 * Validates the callback number locally and toasts on a bad format without any network call.
	 */
	private void free2call() {
		String phone = tongbao_offline_phonenum.getText().toString();
		if (check(phone)) {
			sendRecall(phone);
		} else {
			Toast.makeText(this, "电话号码格式不正确", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Accepts only 11 digits starting with 13 to 19; for example, a 10-digit string or one
	 * starting with 12 is rejected.
	 */
	private boolean check(String phonenum) {
		if (TextUtils.isDigitsOnly(phonenum) && phonenum.length() == 11
				&& (phonenum.startsWith("13") || phonenum.startsWith("14") || phonenum.startsWith("15") || phonenum.startsWith("16") || phonenum.startsWith("17") || phonenum.startsWith("18") || phonenum.startsWith("19"))) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * Main-thread result handler for sendRecall: 1 means accepted, and 2 carries either the
	 * exception or the server's description.
	 */
	@SuppressLint("HandlerLeak")
	private Handler sendRecallHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case 1:
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(tongbao_offline_phonenum.getWindowToken(), 0);
				Toast.makeText(TongBaoActivity.this, "您的电话已进入呼叫平台\n请耐心等待", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				// A message that mentions "net is not Active" gets a network-failure toast; any
				// other exception, or a null obj, gets a generic failure toast.
				if (msg.obj != null) {
					if ( msg.obj instanceof Exception) {
						Exception e = (Exception) msg.obj;
						if (e.getMessage() != null && e.getMessage().contains("net is not Active")) {
							Toast.makeText(TongBaoActivity.this, "网络连接失败，请检查您的网络", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(TongBaoActivity.this, "提交失败", Toast.LENGTH_LONG).show();
						}
					} else if (msg.obj instanceof String) {
						Toast.makeText(TongBaoActivity.this,(String) msg.obj, Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(TongBaoActivity.this, "提交失败", Toast.LENGTH_LONG).show();
				}
				break;
			}
		}
	};
	
	/**
	 * Posts the callback request on a new thread and reports the result through sendRecallHandler.
	 */
	private void sendRecall(String phone) {
		Toast.makeText(this, "正在提交电话号码，请稍候...", Toast.LENGTH_SHORT).show();
		new Thread() {
			@Override
			public void run() {
				// The number is stored as the last consult phone before the request, so it is kept
				// even if the request fails.
				SharePreferenceUtil.setLastConsultPhone(phone);
				String resultCode = "";
				String resultDesc = "";
				try {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("itemId", project_id);
					params.put("callerNum", phone);
					params.put("channel", TaskUtil.getDefaultChannel(TongBaoActivity.this));
					params.put("version", PackageUtil.getAppVersionName());
					params.put("deviceId", SharePreferenceUtil.getPostDeviceId());
					params.put("vpage", tongbaoUrl);
					params.put("tag", from);
					
					String result = HttpUtil.post("https://api.example/78_api/api/v1/my/call",params);
					JSONObject jo = JSON.parseObject(result);
					// This endpoint answers with responsecode and responsedesc, while the consult
					// endpoint uses respondcode and responddesc.
					resultCode = (String) jo.get("responsecode");
					resultDesc = (String) jo.get("responsedesc");
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = Message.obtain();
					msg.what = 2;
					msg.obj = e;
					sendRecallHandler.sendMessage(msg);
					return;
				}
				// Only a code of exactly "1" counts as success; a missing code or any other value
				// shows responsedesc instead.
				if (resultCode != null && "1".equals(resultCode)) {
					sendRecallHandler.sendEmptyMessage(1);
					// Logs custom event "38" with the project id after a successful request.
					CustomEventUtil.addEvent(TongBaoActivity.this,"38","1;"+project_id);
				} else {
					Message msg = Message.obtain();
					msg.what = 2;
					msg.obj = resultDesc;
					sendRecallHandler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * Submits the message form only after every field passes consult_check.
	 */
	private void free2Consult() {
		if (consult_check()) {
			sendConsult();
		}
	}

	/**
	 * Checks the fields in order (name, phone present, phone format, content) and toasts only the
	 * first failure. The phone rule is the same as in check.
	 */
	private boolean consult_check() {
		boolean result = false;
		String phonenum = tongbao_offline_msg_phonenum.getText().toString();
		
		if(TextUtils.isEmpty(tongbao_offline_msg_name.getText().toString())){
			Toast.makeText(TongBaoActivity.this, "姓名不能为空", Toast.LENGTH_SHORT).show();
		} else {
			if (TextUtils.isEmpty(phonenum)) {
				Toast.makeText(TongBaoActivity.this, "电话号码不能为空", Toast.LENGTH_SHORT).show();
			} else {
				if(TextUtils.isDigitsOnly(phonenum) && phonenum.length() == 11
						&& (phonenum.startsWith("13") || phonenum.startsWith("14") || phonenum.startsWith("15") || phonenum.startsWith("16") || phonenum.startsWith("17") || phonenum.startsWith("18") || phonenum.startsWith("19"))){
					if(TextUtils.isEmpty(tongbao_offline_msg_content.getText().toString())){
						Toast.makeText(TongBaoActivity.this, "留言内容不能为空", Toast.LENGTH_SHORT).show();
					}else{
						result = true;
					}
				}else{
					Util.showSToast(this,"请填写正确的手机号");
				}
				
			}
		}
		return result;
	}

	/**
	 * Guards against double submission: set when sendConsult starts and cleared by
	 * sendConsultHandler after any result.
	 */
	private boolean isConsultSending = false;

	@SuppressLint("HandlerLeak")
	private Handler sendConsultHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case 1:
				Util.showSToast(TongBaoActivity.this, "提交成功");
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(tongbao_offline_msg_content.getWindowToken(), 0);
				cleanEt();
				break;
			case 2:
				if (msg.obj != null) {
					if ( msg.obj instanceof Exception) {
						Exception e = (Exception) msg.obj;
						if (e.getMessage() != null && e.getMessage().contains("net is not Active")) {
							Util.showSToast(TongBaoActivity.this, "网络连接失败，请检查您的网络");
						} else {
							Toast.makeText(TongBaoActivity.this, "提交失败", Toast.LENGTH_LONG).show();
						}
					} else if (msg.obj instanceof String) {
						Util.showSToast(TongBaoActivity.this,(String) msg.obj);
						InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm1.hideSoftInputFromWindow(tongbao_offline_msg_content.getWindowToken(), 0);
					}
				} else {
					Toast.makeText(TongBaoActivity.this, "提交失败", Toast.LENGTH_LONG).show();
				}
				break;
			}
			// Cleared for every what value, so the form can be submitted again after either
			// success or failure.
			isConsultSending = false;
		}
	};

	private void sendConsult() {
		// While a request is in flight, extra taps do nothing.
		if (!isConsultSending) {
			isConsultSending = true;
			new Thread() {
				@Override
				public void run() {
					// Name and phone are stored before the request runs, so they persist whether
					// or not it succeeds.
					SharePreferenceUtil.setLastConsultName(tongbao_offline_msg_name.getText().toString());
					SharePreferenceUtil.setLastConsultPhone(tongbao_offline_msg_phonenum.getText().toString());
					String resultCode = "";
					String responddesc = "";
					try {
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("projectid", project_id);
						params.put("consulttext", tongbao_offline_msg_content.getText().toString());
						params.put("consultsubtext", "");
						params.put("uname", tongbao_offline_msg_name.getText().toString());
						params.put("utel", tongbao_offline_msg_phonenum.getText().toString());
						String uid = SharePreferenceUtil.getUserid();
						params.put("uid", uid);
						params.put("projectname", projectName);
						// Project fields come from the bean passed in the intent, so the request
						// carries the same project shown in the title.
						params.put("projectimage", projectDetailBean.getProjectlogo());
						params.put("project_category", projectDetailBean.getProject_category());
						params.put("investment_amount", projectDetailBean.getInvestment_amount());
						params.put("products", projectDetailBean.getProducts());
						params.put("channel", TaskUtil.getDefaultChannel(TongBaoActivity.this));
						params.put("version", PackageUtil.getAppVersionName());
						params.put("deviceId", SharePreferenceUtil.getPostDeviceId());
						params.put("fromurl", tongbaoUrl);
						params.put("tag", from);
						
						String result = HttpUtil.post("https://api.example/78_api/api/v1/consult",params);
						JSONObject jo = JSON.parseObject(result);
						// The result keys are respondcode and responddesc, which differ from the
						// call endpoint's key names.
						resultCode = (String) jo.get("respondcode");
						responddesc = (String) jo.get("responddesc");
					} catch (Exception e) {
						e.printStackTrace();
						Message msg = Message.obtain();
						msg.what = 2;
						msg.obj = e;
						sendConsultHandler.sendMessage(msg);
						return;
					}
					if (resultCode != null && "1".equals(resultCode)) {
						sendConsultHandler.sendEmptyMessage(1);
					} else {
						Message msg = Message.obtain();
						msg.what = 2;
						msg.obj = responddesc;
						sendConsultHandler.sendMessage(msg);
					}
				}
			}.start();
		}
	}
	
	/**
	 * Clears name and content after a successful submission but leaves the phone field filled.
	 */
	private void cleanEt() {
		tongbao_offline_msg_name.setText("");
		tongbao_offline_msg_content.setText("");
	}
}
