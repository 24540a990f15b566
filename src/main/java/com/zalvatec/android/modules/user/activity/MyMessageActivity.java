/*
 * Shows the signed-in user's conversation list, newest first, built from one JSON file per
 * conversation under FileSaveUtil.savelistFn, with a red dot on each channel held in the shared
 * Const.channel_id list. downloadLocal reads those files on a worker thread and posts the result
 * to the handler. The handler then shows either the placeholder adapter (loading or empty) or
 * MyAdapter. A reload runs on every onResume, on every local new-message broadcast and after a
 * swipe delete, and each one clears the list first. Swiping a row marks its channel read, or
 * deletes its local files and sends a logout message over XMPP; onPause saves the remaining unread
 * channels or deletes their file.
 */
package com.zalvatec.android.modules.user.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalvatec.android.R;
import com.zalvatec.android.common.adapter.PlaceholderAdapter;
import com.zalvatec.android.common.utils.ScreenUtil;
import com.zalvatec.android.common.utils.SharePreferenceUtil;
import com.zalvatec.android.common.widget.RoundImageView;
import com.zalvatec.android.modules.base.App78BaseActivity;
import com.zalvatec.android.modules.project.TongBaoActivity;
import com.zalvatec.android.modules.project.entity.ChatlocalBean;
import com.zalvatec.android.modules.project.entity.ProjectDetailBean;
import com.zalvatec.android.modules.project.util.ChatData2JsonUtil;
import com.zalvatec.android.modules.project.util.ChatData2XmlUtil;
import com.zalvatec.android.modules.project.util.Const;
import com.zalvatec.android.modules.project.util.FileSaveUtil;
import com.zalvatec.android.modules.project.util.GetChatDataUtil;
import com.zalvatec.android.modules.project.util.XmppUtil;
import com.zalvatec.android.modules.user.utils.TimeFormatUtil;
import com.zalvatec.android.modules.user.widget.swipelistview.SwipeMenu;
import com.zalvatec.android.modules.user.widget.swipelistview.SwipeMenuCreator;
import com.zalvatec.android.modules.user.widget.swipelistview.SwipeMenuItem;
import com.zalvatec.android.modules.user.widget.swipelistview.SwipeMenuListView;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.jivesoftware.smack.XMPPException;

/**
 * 功能：我的消息列表
 */
public class MyMessageActivity extends App78BaseActivity {

	private ImageView back_img;
	private TextView title_middle_tv;
	private SwipeMenuListView myMsgListView;
	/**
	 * Handler code that only redraws MyAdapter without reloading; 0x101 is 257, so it stays apart
	 * from codes 0 (nothing found) and 1 (list loaded), which downloadLocal posts.
	 */
	private static final int REFRESH = 0x101;
	private PlaceholderAdapter placeholderAdapter;
	private MyAdapter myAdapter;
	private GetChatDataUtil gcdu;
	/**
	 * Set to true by the loader thread and back to false by every handler message; while it is
	 * true, a tap on the placeholder does not start a second load.
	 */
	boolean isLoading = false;
	private NewMsgUpdataReciver newMsgReciver;

	/**
	 * Backing list for MyAdapter, the swipe menu and hasThisMsg. The handler, onResume, the
	 * receiver and the delete action change it on the main thread.
	 */
	private List<ChatlocalBean> tblocallist = new ArrayList<ChatlocalBean>();

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// No readable conversation: the placeholder switches to the empty-state image and
			// text, swiping is turned off, and its click listener is removed so a tap no longer
			// retries.
			case 0:
				myMsgListView.setAdapter(placeholderAdapter);
				tblocallist.clear();
				myMsgListView.setSlideOpen(false);
				placeholderAdapter.setPlaceholderRes(R.drawable.xiaoshang_jing);
				placeholderAdapter.setPlaceholderText("您还没有消息记录");
				placeholderAdapter.setOnPlaceholderClickListener(null);
				placeholderAdapter.notifyDataSetChanged();
				isLoading = false;
				break;
			case 1:
				tblocallist.clear();
				// msg.obj is the list built by downloadLocal. It is copied in and sorted newest
				// first before MyAdapter is attached, so the first row drawn is already in order.
				tblocallist.addAll((List<ChatlocalBean>) msg.obj);
				ComparatorDate c = new ComparatorDate();
				Collections.sort(tblocallist, c);
				myMsgListView.setAdapter(myAdapter);
				myMsgListView.setSlideOpen(true);
				myAdapter.notifyDataSetChanged();
				isLoading = false;

				new Thread(new Runnable() {

					@Override
					public void run() {
						// Drops unread channel ids that have no row in the loaded list. It loops
						// over a copy, so removing from Const.channel_id does not disturb the
						// iteration.
						for (String channel : new ArrayList<String>(Const.channel_id)) {
							if (!hasThisMsg(channel)) {
								Const.channel_id.remove(channel);
							}
						}
					}
				}).start();

				break;
			// Used after "mark as read": the list is unchanged, but the red dots must be redrawn.
			case REFRESH:
				myAdapter.notifyDataSetChanged();
				isLoading = false;
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_message);

		findView();
		init();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A non-empty unread list is written out as a string and Const.hasNewMessage is raised. An
		// empty list deletes the same file, which is named from gcdu.getFileName(""), and clears
		// the flag.
		if (Const.channel_id.size() != 0) {
			Const.hasNewMessage = true;
			FileSaveUtil.writeString(ChatData2JsonUtil.channel_id2String(), FileSaveUtil.savechannelFn+gcdu.getFileName(""), false);
		} else {
			Const.hasNewMessage = false;
			FileSaveUtil.deleteFile(FileSaveUtil.savechannelFn+gcdu.getFileName(""));
		}
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(newMsgReciver!=null){
			LocalBroadcastManager.getInstance(this).unregisterReceiver(newMsgReciver);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list is emptied and redrawn before the reload, so stale rows are not shown while the
		// worker thread reads the files.
		if (tblocallist != null) {
			tblocallist.clear();
			myAdapter.notifyDataSetChanged();
		}
		//消息数量数据刷新
		downloadLocal();
	}

	@Override
	protected void findView() {
		myMsgListView = (SwipeMenuListView) findViewById(R.id.my_msg_listView);
		title_middle_tv = (TextView) findViewById(R.id.title_middle_tv);
		back_img = (ImageView) findViewById(R.id.title_left_iv);

	}

	@Override
	protected void init() {
		isCanSiliding = false;//禁止滑动
		initNewMsgReciver();

		title_middle_tv.setText("我的消息");
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "open" item
				SwipeMenuItem openItem = new SwipeMenuItem(getApplicationContext());
				// set item background
				openItem.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9, 0xCE)));
				// set item width
				openItem.setWidth(ScreenUtil.dip2px(MyMessageActivity.this, 120));
				// set item title
				openItem.setTitle("标记为已读");
				// set item title fontsize
				openItem.setTitleSize(18);
				// set item title font color
				openItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(openItem);
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
				// set item width
				deleteItem.setWidth(ScreenUtil.dip2px(MyMessageActivity.this, 90));
				// set item title
				deleteItem.setTitle("删除");
				// set item title fontsize
				deleteItem.setTitleSize(18);
				// set item title font color
				deleteItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		myMsgListView.setMenuCreator(creator);
		// The placeholder starts as the loading state. Its click retries the load only when no
		// load is running.
		placeholderAdapter = new PlaceholderAdapter(MyMessageActivity.this, R.drawable.xiaoshang_loading, "加载中...", new PlaceholderAdapter.OnPlaceholderClickListener() {
			@Override
			public void onClick(View v) {
				if (!isLoading) {
					downloadLocal();
				}
			}
		});
		myAdapter = new MyAdapter();

		myMsgListView.setAdapter(placeholderAdapter);
		myMsgListView.setSlideOpen(false);
		//去除listview分割线
		myMsgListView.setDivider(null);
		// set MenuItem Click Listener
		myMsgListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
				// Index follows the order in which the creator adds the items: 0 is the "mark as
				// read" item and 1 is the delete item.
				switch (index) {
				case 0:
					for (String channel : Const.channel_id) {
						// Matches when a stored entry contains the row's channel id as a
						// substring. The break ends the loop right after the removal, which keeps
						// the for-each loop from going on over a list it has just changed.
						if (channel.contains(tblocallist.get(position).getChannel_id())) {
							Const.channel_id.remove(channel);
							break;
						}
					}
					handler.sendEmptyMessage(REFRESH);

					break;
				case 1:
					final ChatlocalBean tbub = tblocallist.get(position);
					// Builds a "logout" body for this channel. It is sent on a separate thread so
					// the network call stays off the main thread; a failed send is only printed.
					final String content = ChatData2XmlUtil.data2json(tbub.getIdCt(), tbub.getChannel_id(), tbub.getVpage(), "logout", null, null);
					new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								XmppUtil.sendMessagebody(XmppUtil.xmppConnection, content, tbub.getChannel_id());
							} catch (XMPPException e) {
								e.printStackTrace();
							}
						}
					}).start();

					//删除本地消息统计数据
					FileSaveUtil.deleteFile(FileSaveUtil.savelistFn + gcdu.getFileName(tblocallist.get(position).getChannel_id()));
					//删除本地历史记录
					FileSaveUtil.deleteFile(FileSaveUtil.saveFn + gcdu.getFileName(tblocallist.get(position).getChannel_id()));
					// Clearing before downloadLocal removes the deleted row from view at once. The
					// reload then rebuilds the list without its two deleted files.
					if (tblocallist != null) {
						tblocallist.clear();
						myAdapter.notifyDataSetChanged();
					}
					//消息数量数据刷新
					downloadLocal();
					break;
				default:
					break;
				}
				return false;
			}
		});

		// set SwipeDirection
		myMsgListView.setSwipeDirection(1);

		//获取离线消息配置工具
		gcdu = new GetChatDataUtil();

		back_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

			}
		});
	}

	/**
	 * Reads every file in the savelistFn directory whose name contains the user id and turns each
	 * into a ChatlocalBean. It posts message 1 with the list, or message 0 when the directory is
	 * missing, has no files or yields no bean. A file that fails to read or parse is skipped and
	 * does not stop the others.
	 */
	private void downloadLocal() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				isLoading = true;
				final List<ChatlocalBean> loaded = new ArrayList<ChatlocalBean>();
				File file = new File(FileSaveUtil.savelistFn);
				if (FileSaveUtil.isFileExists(file)) {
					List<String> fileList2 = new ArrayList<String>();
					fileList2 = FileSaveUtil.getFileName(FileSaveUtil.savelistFn);
					// A null or empty user id becomes "visitor", so file names are matched against
					// that word instead.
					String userId = SharePreferenceUtil.getUserid() == null ? "" : SharePreferenceUtil.getUserid();
					userId = userId.equals("") ? "visitor" : userId;
					if (fileList2.size() != 0 && !userId.equals("")) {
						for (int i = 0; i < fileList2.size(); i++) {
							String filename = fileList2.get(i);
							if (filename.contains(userId)) {
								try {
									String str = FileSaveUtil.readSDFile(FileSaveUtil.savelistFn + filename);
									// Drops the last character of the file text before parsing. An
									// empty file makes substring throw, and the catch below skips
									// that file.
									String content = str.substring(0, str.length() - 1);
									JSONObject jo = JSON.parseObject(content);
									ChatlocalBean tbub = new ChatlocalBean();
									tbub.setName(jo.getString("name"));
									tbub.setTime(jo.getString("time"));
									tbub.setContent(jo.getString("content"));
									tbub.setHeardicon(jo.getString("heardicon"));
									tbub.setChannel_id(jo.getString("channel_id"));
									tbub.setIdCt(jo.getString("idCt"));
									tbub.setProject_id(jo.getString("project_id"));
									tbub.setVpage(jo.getString("vpage"));
									tbub.setProject_from(jo.getString("project_from"));
									loaded.add(tbub);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
						if (loaded.size() != 0) {
							handler.obtainMessage(1, loaded).sendToTarget();
						} else {
							handler.sendEmptyMessage(0);
						}
					} else {
						handler.sendEmptyMessage(0);
					}
				} else {
					handler.sendEmptyMessage(0);
				}
			}
		}).start();
	}

	/**
	 * Linear scan with an exact match on channel id; it returns false for an empty list. It is
	 * called from the pruning thread in the handler.
	 */
	private boolean hasThisMsg(String channelId) {
		boolean result = false;
		for (ChatlocalBean clb : tblocallist) {
			if (channelId.equals(clb.getChannel_id())) {
				result = true;
				break;
			}
		}
		return result;
	}

	@Override
	protected void loadData() {
	}

	@Override
	protected void initHandler() {
	}
	
	/**
	 * Any local broadcast with this action reloads the list through NewMsgUpdataReciver. onDestroy
	 * unregisters it.
	 */
	private void initNewMsgReciver(){
		newMsgReciver = new NewMsgUpdataReciver();
		IntentFilter intentFilter = new IntentFilter("cn.ctvonline.android.newmsgshowpoint");
		LocalBroadcastManager.getInstance(this).registerReceiver(newMsgReciver, intentFilter);
	}
	
	private class NewMsgUpdataReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			//新消息立刻刷新消息界面
			if (tblocallist != null) {
				tblocallist.clear();
				myAdapter.notifyDataSetChanged();
			}
			downloadLocal();
		}
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return tblocallist.size();
		}

		@Override
		public Object getItem(int position) {
			return tblocallist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint({ "InflateParams", "SimpleDateFormat" })
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated once and reused. Each view reference is cached in a ViewHolder
			// held as the view's tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(MyMessageActivity.this).inflate(R.layout.my_msg_listview_item, null);
				holder.headicon = (RoundImageView) convertView.findViewById(R.id.my_msg_other_user_icon);
				holder.chat_name = (TextView) convertView.findViewById(R.id.my_msg_name);
				holder.my_msg_redpoint_iv = (ImageView) convertView.findViewById(R.id.my_msg_redpoint_iv);
				holder.chat_time = (TextView) convertView.findViewById(R.id.my_msg_time);
				holder.content = (TextView) convertView.findViewById(R.id.my_msg_content);

				convertView.setTag(holder);

			} else
				holder = (ViewHolder) convertView.getTag();
			final ChatlocalBean clb = tblocallist.get(position);
			String portrait = clb.getHeardicon() == null ? "" : clb.getHeardicon();
			// The default avatar is set on every bind, because a reused view may still show the
			// previous row's image. A remote image is loaded only when a path exists.
			holder.headicon.setBackgroundResource(R.drawable.tongbao_hiv);
			if (!TextUtils.isEmpty(portrait))
				holder.headicon.load(portrait);

			// Hidden first for the same reuse reason, then shown if any unread entry contains this
			// row's channel id.
			holder.my_msg_redpoint_iv.setVisibility(View.GONE);
			for (String channel : Const.channel_id) {
				if (channel.contains(clb.getChannel_id())) {
					holder.my_msg_redpoint_iv.setVisibility(View.VISIBLE);
					break;
				}
			}

			holder.chat_name.setText(clb.getName());

			String format = "yyyy-MM-dd HH:mm:ss";
			SimpleDateFormat sf = new SimpleDateFormat(format);
			try {
				// Times are stored as "yyyy-MM-dd HH:mm:ss". On a ParseException, the time text is
				// cleared.
				holder.chat_time.setText(TimeFormatUtil.getTime(sf.parse((clb.getTime())).getTime()));
			} catch (ParseException e) {
				holder.chat_time.setText("");
				e.printStackTrace();
			}
			holder.content.setText(clb.getContent());

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent i = new Intent(MyMessageActivity.this, TongBaoActivity.class);
					//将存缓存移除
					for (int num = 0; num < Const.channel_id.size(); num++) {
						if (clb.getChannel_id().equals(Const.channel_id.get(num))) {
							Const.channel_id.remove(num);
							break;
						}
					}
					// The channel id is passed as IdCpinfo and the row name as the project name.
					// vpage goes as the "url" extra and project_from as the "from" extra for
					// TongBaoActivity.
					ProjectDetailBean projectDetailBean = new ProjectDetailBean();
					projectDetailBean.setIdCt(clb.getIdCt());
					projectDetailBean.setIdCpinfo(clb.getChannel_id());
					projectDetailBean.setPrjectid(clb.getProject_id());
					projectDetailBean.setProjectname(clb.getName());
					i.putExtra("url", clb.getVpage());
					i.putExtra("from", clb.getProject_from());

					Bundle mBundle = new Bundle();
					mBundle.putSerializable("projectDetailBean", projectDetailBean);

					i.putExtras(mBundle);

					startActivity(i);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			});

			return convertView;
		}

		class ViewHolder {
			public RoundImageView headicon;
			public TextView chat_name;
			public ImageView my_msg_redpoint_iv;
			public TextView chat_time;
			public TextView content;
		}
	}

	/**
	 * Each compare builds its own SimpleDateFormat and parses both times. A parse failure is
	 * printed and leaves that date null.
	 */
	class ComparatorDate implements Comparator {
		@SuppressLint("SimpleDateFormat")
		@Override
		public int compare(Object obj1, Object obj2) {
			ChatlocalBean user0 = (ChatlocalBean) obj1;
			ChatlocalBean user1 = (ChatlocalBean) obj2;

			String format = "yyyy-MM-dd HH:mm:ss";

			SimpleDateFormat sf = new SimpleDateFormat(format);

			Date begin = null, end = null;
			try {
				begin = sf.parse((user0.getTime()));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			try {
				end = sf.parse((user1.getTime()));
			} catch (ParseException e) {
				e.printStackTrace();
			}

			// A later time compares as smaller, so the newest conversation is listed first.
			// Unparsable times are listed last.
			if (begin == null || end == null) {
				// Both null gives 0. If only obj1 is null the result is 1, so obj1 sorts after
				// obj2; if only obj2 is null the result is -1.
				return begin == end ? 0 : (begin == null ? 1 : -1);
			}
			// Operands are reversed: when obj1's time is later, end.compareTo(begin) is negative,
			// so obj1 comes first.
			return end.compareTo(begin);
		}
	}

}
