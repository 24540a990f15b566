/*
 * Hosts the app's main screen: a title bar over a content area that four bottom tabs switch
 * between, with each tab mapped to a FragmentFactory index from 1 to 4. onCreate looks up views,
 * loads the tab icons, shows tab 1 and then starts background threads that read saved channel ids,
 * fetch remote settings that may lead to an update check, and configure push. Background threads
 * never touch views directly; they post to Handler fields created on the main thread, which update
 * the UI. The static flags in Const and the isDoubleClick/curIndex fields are shared between the
 * click listeners, the handlers and the other screens.
 */
package com.zalvatec.android.modules.other;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ami.bal.util.HttpUtil;
import com.ami.bal.util.PackageUtil;
import com.zalvatec.android.R;
import com.zalvatec.android.application.App78Application;
import com.zalvatec.android.common.dialog.App78UpDialog;
import com.zalvatec.android.common.utils.DrawableUtil;
import com.zalvatec.android.common.widget.PressedLayout;
import com.zalvatec.android.modules.base.App78BaseFragment;
import com.zalvatec.android.modules.base.App78BaseFragmentActivity;
import com.zalvatec.android.modules.base.FragmentFactory;
import com.zalvatec.android.modules.college.activities.ArticleSearchActivity;
import com.zalvatec.android.modules.other.entity.HomeNavigationBean;
import com.zalvatec.android.modules.project.ProjectSearchActivity;
import com.zalvatec.android.modules.project.util.Const;
import com.zalvatec.android.modules.project.util.FileSaveUtil;
import com.zalvatec.android.modules.project.util.GetChatDataUtil;
import com.zalvatec.android.modules.project.util.TbXmlParser;
import com.zalvatec.android.modules.project.util.XmppConnectUtil;
import com.zalvatec.android.modules.user.entity.CheckUpdateBean;
import com.zalvatec.android.modules.user.utils.UpdateLogic;
import com.zalvatec.android.modules.useraction.CustomEventUtil;
import com.umeng.message.PushAgent;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class MainActivity extends App78BaseFragmentActivity {
	/**
	 * Set to the most recently created instance in onCreate so other classes can reach the
	 * activity statically.
	 */
	public static MainActivity instance;
	/**
	 * True when the saved state carries an "isRecycle" flag; only set here, in onCreate.
	 */
	protected boolean isRestore = false;
	/**
	 * Index of the visible tab; -1 until the first changeFragment call, which changeFragment(View,
	 * int) uses to choose replace over hide/add.
	 */
	private int curIndex = -1;
	public Handler handler = new Handler();
	/**
	 * Length in milliseconds of the window in which a second tap counts as a double click.
	 */
	private int doubleClickDelay = 700;
	/**
	 * Shared by the title bar and the home and forum tabs, so a tab tap followed within the window
	 * by a title tap also counts as a double click.
	 */
	boolean isDoubleClick = false;
	private Handler doubleClickHandler = new Handler();

	private View titleBottomDividerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title window feature has to be requested before setContentView.
		super.onCreate(savedInstanceState);
		/** ---这段初始化代码要放在setContentView前面。 --- */
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		isRestore = false;

		// A missing bundle or missing key both leave isRestore false.
		if (savedInstanceState != null
				&& savedInstanceState.getBoolean("isRecycle", false)) {
			isRestore = true;
		}
		instance = this;// 把当前对象赋值给instance
		setContentView(R.layout.activity_main);

		// findView must run first: init, initHasNewMsg and loadData all use the views it looks up.
		findView();
		init();
		initHasNewMsg();// 显示是否有新消息
		initReadNewMsg();
		initTb_html();
		initPushAgent();// 友盟推送
	}

	/**
	 * 友盟推送
	 */
	private void initPushAgent() {
		// Runs off the main thread because it polls in a loop with sleeps.
		new Thread(new Runnable() {
			@Override
			public void run() {
				PushAgent mPushAgent = PushAgent
						.getInstance(MainActivity.this.getApplicationContext());
				mPushAgent.onAppStart();
				String appKey = App78Application.umengAppKey;
				String appSerect = App78Application.umengAppSerect;
				// 5s读不到，就放弃
				int timesout = 5000;
				// Polls the static key and secret every 200 ms for at most 5000 ms (about 25
				// tries); if either is still empty at the end, only onAppStart has run and push is
				// not enabled.
				long start = System.currentTimeMillis();

				while ((System.currentTimeMillis() - start) < timesout) {
					if (TextUtils.isEmpty(appSerect)
							|| TextUtils.isEmpty(appKey)) {
						try {
							appKey = App78Application.umengAppKey;
							appSerect = App78Application.umengAppSerect;
							Thread.sleep(200l);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						break;
					}
				}
				// 读取key,secret等信息后再启动
				if (!TextUtils.isEmpty(appSerect)
						&& !TextUtils.isEmpty(appKey)) {
					// Reached only when both values were read within the time limit.
					mPushAgent.setAppkeyAndSecret(appKey, appSerect);
					mPushAgent.enable();
					mPushAgent.setNotificationPlaySound(1);
					mPushAgent.setNotificationPlaySound(0);
				}

			}
		}).start();

	}

	/**
	 * 在线升级引导，主要从网络上读一些引导参数。
	 */
	private void initTb_html() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HashMap<String, String> map;
				try {
					// Any exception here, including a null map, is printed and leaves
					// Const.tb_html at its previous value and skips the update check.
					map = TbXmlParser
							.URLReadXmlByPull("http://api.portal.example/controll.xml");

					if (map.get("html") != null) {
						Const.tb_html = true;
					} else {
						Const.tb_html = false;
					}

					// 获取应用的名称判断是否升级
					String app_name_str = getResources().getString(
							R.string.app_name_str);

					// 判断应用名称在配置里是否标记为升级
					if (map.get(app_name_str) != null) {
						// The update check shows a dialog, so it is handed to updateHandler to run
						// on the main thread.
						updateHandler.sendEmptyMessage(0);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Reads a comma-separated list of channel ids from a file on a background thread and merges it
	 * into Const.channel_id.
	 */
	private void initReadNewMsg() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				GetChatDataUtil gd = new GetChatDataUtil();
				String fileName = FileSaveUtil.savechannelFn
						+ gd.getFileName("");
				File file = new File(fileName);
				/**
				 * 如果文件存在就读取文件，没有就不读文件
				 */
				if (FileSaveUtil.isFileExists(file)) {
					// An empty file content is skipped entirely, so the red dot is not signalled
					// by this path.
					String str = FileSaveUtil.readSDFile(fileName);
					if (!str.equals("")) {
						// Each id already in the list is removed and re-appended, so ids stay
						// unique and move to the end; for example [a, b] merged with "b,c" gives
						// [a, b, c].
						String[] channel = str.split(",");
						for (int i = 0; i < channel.length; i++) {
							for (int j = 0; j < Const.channel_id.size(); j++) {
								if (channel[i].equals(Const.channel_id.get(j))) {
									Const.channel_id.remove(channel[i]);
									break;
								}
							}
							Const.channel_id.add(channel[i]);
						}
						// Signals whenever the merged list is non-empty, including ids that were
						// there before the file was read.
						if (Const.channel_id.size() != 0) {
							showPoint_handler.sendEmptyMessage(1);
						}
					}
				}
			}
		}).start();
	}

	private CheckUpdateBean checkUpdateBean;
	// 升级
	private App78UpDialog app78UpDialog;
	private ImageView midIv;
	private ImageView rightIv;
	private ImageView leftIv;
	private android.widget.TextView midTv;
	private View titleView;
	private ImageView redpoint_iv;
	private CallbackReceiver callbackReceiver;
	private NewMsgUpdataReciver newMsgReciver;
	private List<HomeNavigationBean> homeNagaBean;
	private String hostUrl;
	private ImageView homeIv;
	private ImageView recommendIv;
	private ImageView findIv;
	private ImageView userIv;

	@Override
	protected void onResume() {
		super.onResume();
		// Re-applies the shared new-message flag on each resume, since other screens may have
		// changed Const.hasNewMessage.
		initHasNewMsg();
		initNewMsgReciver();
	}

	/**
	 * 所有页面 是否显示新消息小红点
	 */
	private void initHasNewMsg() {
		// Requires findView to have run; redpoint_iv is null before that.
		if (Const.hasNewMessage) {
			redpoint_iv.setVisibility(View.VISIBLE);
		} else {
			redpoint_iv.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration done on every onResume.
		if (newMsgReciver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(newMsgReciver);
		}
	}

	/**
	 * 显示引导
	 */
	public void showGuide() {
		// Anchors the guide to the forum tab view.
		App78Application.getInstance().getGuideView()
				.show(this, forumPl, 2, 0L);
	}

	@SuppressLint("NewApi")
	protected void findView() {
		// Must be set before init, whose first changeFragment call begins a transaction on it.
		fragmentManager = this.getSupportFragmentManager();
		homePl = (PressedLayout) findViewById(R.id.main_bottom_home_pl);
		forumPl = (PressedLayout) findViewById(R.id.main_bottom_forum_pl);
		collegePl = (PressedLayout) findViewById(R.id.main_bottom_college_pl);
		userPl = (PressedLayout) findViewById(R.id.main_bottom_user_pl);

		homeIv = (ImageView) findViewById(R.id.main_bottom_home_iv);
		recommendIv = (ImageView) findViewById(R.id.main_bottom_recommend_iv);
		findIv = (ImageView) findViewById(R.id.main_bottom_find_iv);
		userIv = (ImageView) findViewById(R.id.main_bottom_user_iv);

		leftIv = (ImageView) findViewById(R.id.title_left_iv);
		redpoint_iv = (ImageView) findViewById(R.id.redpoint_iv);
		midTv = (TextView) findViewById(R.id.title_middle_tv);
		midIv = (ImageView) findViewById(R.id.title_middle_iv);
		rightIv = (ImageView) findViewById(R.id.title_right_iv);
		titleView = findViewById(R.id.title_bg);
		titleBottomDividerView = findViewById(R.id.commen_title_bottom_divider_line_view);

		// 加载主页底部bottom
		loadData();
	}

	/**
	 * 双击时交给当前Fragment处理
	 * 
	 * @param fragment
	 */
	private void performDoubleClick(App78BaseFragment fragment) {
		fragment.performDoubleClick();
	}

	protected void init() {
		// Only tabs 1 and 2 react to title double clicks; the first tap arms isDoubleClick and a
		// delayed task clears it after doubleClickDelay ms.
		titleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// curIndex is never -1 here in practice, because init shows tab 1 before any click
				// can arrive.
				if (curIndex <= 2) {
					if (isDoubleClick) { // 在时间段内
						isDoubleClick = false;
						performDoubleClick(FragmentFactory
								.getInstanceByIndex(curIndex));
					} else { // 超过时间段
						// A second tap before the delayed reset lands in the branch above and
						// forwards to that tab's fragment.
						isDoubleClick = true;
						// 若时间段内没有第2次点，就删除第一次点击事件。
						doubleClickHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								isDoubleClick = false;
							}
						}, doubleClickDelay);
					}
				}
			}
		});
		// A tap on the tab already shown within the window forwards a double click; otherwise it
		// switches to tab 1 and starts a new window, so re-tapping tab 1 twice quickly both
		// re-shows it and then triggers the fragment's double click.
		homePl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 如果是第1个按钮,需要判断时间和显示。
				if (isDoubleClick && curIndex == 1) { // 在时间段内
					isDoubleClick = false;
					performDoubleClick(FragmentFactory.getInstanceByIndex(1));
				} else { // 超过时间段
					changeFragment(1, 1);
					isDoubleClick = true;
					doubleClickHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							isDoubleClick = false;
						}
					}, doubleClickDelay);
				}
			}
		});

		forumPl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 如果是第2个按钮,需要判断时间和显示。
				if (isDoubleClick && curIndex == 2) { // 在时间段内
					isDoubleClick = false;
					performDoubleClick(FragmentFactory.getInstanceByIndex(2));
				} else { // 超过时间段
					changeFragment(2, 2);
					isDoubleClick = true;
					doubleClickHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							isDoubleClick = false;
						}
					}, doubleClickDelay);
				}
			}
		});

		// Tabs 3 and 4 switch directly and have no double-click handling.
		collegePl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				changeFragment(3, 3);
			}
		});

		userPl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				changeFragment(4, 4);
			}
		});

		// Shows tab 1 at startup; with curIndex -1 this takes the replace path in
		// changeFragment(View, int).
		changeFragment(1, 1);
	}

	private PressedLayout homePl, forumPl, collegePl, userPl;
	private PressedLayout curSelectedIv;
	private FragmentManager fragmentManager;
	public Fragment curFragment;

	/**
	 * 底部主按钮切换
	 * 
	 * @param layout
	 *            底部按钮
	 * @param index
	 *            Fragment索引
	 */
	private void changeFragment(View layout, int index) {
		// The divider under the title is hidden only on tab 1, whose title bar uses a red
		// background.
		if (index == 1) {
			titleBottomDividerView.setVisibility(View.GONE);
		} else {
			titleBottomDividerView.setVisibility(View.VISIBLE);
		}

		// setAutoEnable is turned off only while tab 3 is shown.
		if (index == 3) {
			setAutoEnable(false);
		} else {
			setAutoEnable(true);
		}

		// Re-selecting the current tab skips the transaction but still falls through to setTitle.
		if (curIndex != index) {
			if (curSelectedIv != null)
				curSelectedIv.setSelected(false);
			FragmentTransaction transaction = fragmentManager
					.beginTransaction();
			Fragment fragment = FragmentFactory.getInstanceByIndex(index);
			// Slide direction follows tab order: going from 1 to 3 slides in from the right edge
			// leftwards, going from 3 to 1 uses the right-moving pair; no animation on the first
			// show.
			if (curIndex != -1) {
				// 设置切换效果
				if (curIndex < index) {
					transaction.setCustomAnimations(R.anim.push_left_in,
							R.anim.fragment_push_left_out);
				} else if (curIndex > index) {
					transaction.setCustomAnimations(
							R.anim.fragment_push_right_in, R.anim.push_right_out);
				}
			}
			// The first show replaces whatever is in the container; later switches hide the old
			// fragment instead, so each tab's fragment keeps its view state.
			if (curIndex == -1 && curFragment == null) {
				transaction.replace(R.id.main_content_fl, fragment);

				// The lifecycle hooks are called directly because hide/show does not resume or
				// pause fragments by itself.
				if (fragment instanceof App78BaseFragment) {
					((App78BaseFragment) fragment).onResume();
				}

				// commitAllowingStateLoss avoids an exception when the switch happens after state
				// has been saved; it exists only from API 11.
				if (android.os.Build.VERSION.SDK_INT >= 11)
					transaction.commitAllowingStateLoss();
				else
					transaction.commit();
			} else {
				// A fragment from the factory that was never added is added once; afterwards it is
				// only shown, so it is not added twice.
				if (!fragment.isAdded()) { // 先判断是否被add过
					if (android.os.Build.VERSION.SDK_INT >= 11)
						transaction
								.hide(curFragment)
								.add(R.id.main_content_fl, fragment)
								.commitAllowingStateLoss();
					else
						transaction.hide(curFragment)
								.add(R.id.main_content_fl, fragment).commit();
				} else {
					if (android.os.Build.VERSION.SDK_INT >= 11)
						transaction.hide(curFragment).show(fragment)
								.commitAllowingStateLoss();
					else
						transaction.hide(curFragment).show(fragment).commit();
				}

				if (fragment instanceof App78BaseFragment) {
					((App78BaseFragment) fragment).onResume();
				}

				// The outgoing fragment is paused after the incoming one is resumed.
				if (curFragment instanceof App78BaseFragment) {
					((App78BaseFragment) curFragment).onPause();
				}
			}

			// These three fields must be updated together; the next call reads them to decide
			// animation direction and which fragment to hide.
			curIndex = index;
			curFragment = fragment;
			curSelectedIv = (PressedLayout) layout;
			layout.setSelected(true);
		}
		// Runs even when the tab did not change, so the title is reset on every tab tap.
		setTitle(index);
	}

	/**
	 * 底部按钮切换（根据事件）
	 * 
	 * @param cbIndex
	 *            事件索引
	 * @param index
	 *            Fragment索引
	 */
	public void changeFragment(int cbIndex, int index) {
		// cbIndex picks the tab view to mark selected and the analytics event to log; index picks
		// the fragment and title, and callers here always pass the same number for both.
		switch (cbIndex) {
		case 1:
			changeFragment(homePl, index);
			CustomEventUtil.addEvent(getApplicationContext(), "33");
			break;
		case 2:
			changeFragment(forumPl, index);
			CustomEventUtil.addEvent(getApplicationContext(), "34");
			break;
		case 3:
			changeFragment(collegePl, index);
			CustomEventUtil.addEvent(getApplicationContext(), "35");
			break;
		case 4:
			changeFragment(userPl, index);
			CustomEventUtil.addEvent(getApplicationContext(), "36");
			break;
		// An unknown cbIndex does nothing, not even a title update.
		default:
			break;
		}
	}

	public void setCurFragment(Fragment fragment) {
		curFragment = fragment;
	}

	/**
	 * Overrides Activity.setTitle(int), so any call with a string resource id also lands here and
	 * matches no case, changing nothing.
	 */
	@Override
	public void setTitle(int index) {
		// 清空textview的左右的图标
		midTv.setCompoundDrawables(null, null, null, null);
		// Compound drawables are cleared above so that icons set for one tab do not carry over to
		// the next.
		switch (index) {
		case 1:// 首页
			midIv.setVisibility(View.VISIBLE);
			midIv.setImageResource(R.drawable.mainlogo);

			titleView.setBackgroundResource(R.color.red);
			midTv.setTextColor(getResources().getColorStateList(R.color.white));
			midTv.setVisibility(View.GONE);
			midTv.setText("78商机");
			midTv.setClickable(false);
			leftIv.setVisibility(View.GONE);
			rightIv.setVisibility(View.VISIBLE);
			rightIv.setImageResource(R.drawable.sy_so_w);
			// The listener is replaced on each call, so only the latest one is attached.
			rightIv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent i = new Intent(MainActivity.this,
							ProjectSearchActivity.class);
					startActivity(i);
					overridePendingTransition(R.anim.momentary,
							R.anim.momentary);
				}
			});

			break;

		case 2:// 推荐界面
			midIv.setVisibility(View.GONE);
			titleView.setBackgroundResource(R.color.white);
			midTv.setTextColor(getResources().getColorStateList(
					R.color.dark_gray_1));
			midTv.setVisibility(View.VISIBLE);
			midTv.setText("推荐");
			leftIv.setVisibility(View.GONE);
			rightIv.setVisibility(View.GONE);
			break;
		case 3:// 发现界面
			midIv.setVisibility(View.GONE);
			titleView.setBackgroundResource(R.color.white);
			midTv.setTextColor(getResources().getColorStateList(
					R.color.dark_gray_1));
			midTv.setVisibility(View.VISIBLE);
			midTv.setText("发现");
			midTv.setClickable(false);
			leftIv.setVisibility(View.GONE);
			rightIv.setVisibility(View.GONE);
			rightIv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent i = new Intent(MainActivity.this,
							ArticleSearchActivity.class);
					startActivity(i);
					overridePendingTransition(R.anim.momentary,
							R.anim.momentary);
				}
			});

			break;
		case 4:
			midIv.setVisibility(View.GONE);
			titleView.setBackgroundResource(R.color.white);
			midTv.setTextColor(getResources().getColorStateList(
					R.color.dark_gray_1));
			midTv.setVisibility(View.VISIBLE);
			midTv.setClickable(false);
			midTv.setText("个人中心");
			leftIv.setVisibility(View.GONE);
			rightIv.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	private void checkUpdate() {
		// UpdateLogic reports back through this handler; flag 1 carries a CheckUpdateBean under
		// "message", flag 0 and any other value are ignored.
		UpdateLogic.update(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				int flag = msg.getData().getInt("flag");
				switch (flag) {
				case 0:
					break;
				case 1:
					checkUpdateBean = ((CheckUpdateBean) msg.getData()
							.getSerializable("message"));
					int curCode = PackageUtil.getAppVersionCode();

					// A version code that fails to parse leaves severCode at 0, so no dialog is
					// shown; for example installed 12 and server "15" shows the dialog, while
					// server "abc" does not.
					int severCode = 0;

					try {
						severCode = Integer.valueOf(checkUpdateBean
								.getVerCode());

					} catch (Exception e) {

						e.printStackTrace();
					}

					if (curCode < severCode) {
						app78UpDialog = new App78UpDialog(MainActivity.this,
								checkUpdateBean);
						app78UpDialog.show();
					}
					break;
				}
			}

		}, this);
	}

	/**
	 * Time of the last back press that showed the exit toast; 0 makes the first press always show
	 * it.
	 */
	private long exitTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The current fragment gets the back key first and can consume it.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// 如果当前有fragment事件，先分发事件，fragment没消化，主页消化。
			if (curFragment != null
					&& curFragment instanceof App78BaseFragment) {
				boolean isConsume = ((App78BaseFragment) curFragment)
						.onKeyDonw(keyCode, event);
				if (isConsume) {
					return true;
				}
			}

			// Two presses less than 2000 ms apart exit; a press at 0 ms shows the toast, one at
			// 1500 ms exits, one at 2500 ms would show the toast again.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出客户端",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				// On exit it logs an event, closes the chat connection, finishes the activity and
				// shuts down the application in that order.
				CustomEventUtil.addEvent(getApplicationContext(), "26");
				XmppConnectUtil.close2Do();
				finish();
				App78Application.getInstance().shutdown();
			}
			return true;
		}
		return false;
	}

	public static final int NO_MESSAGE = 0;
	public static final int IS_MESSAGE = 4096;

	class CallbackReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("callback_receiver_action")) {
				handler.post(new Runnable() {
					@Override
					public void run() {

					}
				});
			}
		}
	}

	/**
	 * Created on the main thread while the activity is constructed, so its messages run there and
	 * can touch the views.
	 */
	@SuppressLint({ "NewApi", "HandlerLeak" })
	Handler dataLoadHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Needs at least 8 entries: entry i and entry i + 4 give the two images for tab icon
			// i, with the local drawable as fallback.
			case 1:
				DrawableUtil.SetnetSelector(MainActivity.this, homeIv,
						hostUrl + homeNagaBean.get(0).getImageUrl(), hostUrl
								+ homeNagaBean.get(4).getImageUrl(),
						R.drawable.sy_sy);
				DrawableUtil.SetnetSelector(MainActivity.this, recommendIv,
						hostUrl + homeNagaBean.get(1).getImageUrl(), hostUrl
								+ homeNagaBean.get(5).getImageUrl(),
						R.drawable.sy_lt);
				DrawableUtil.SetnetSelector(MainActivity.this, findIv, hostUrl
						+ homeNagaBean.get(2).getImageUrl(), hostUrl
						+ homeNagaBean.get(6).getImageUrl(), R.drawable.sy_cyxy);
				DrawableUtil.SetnetSelector(MainActivity.this, userIv, hostUrl
						+ homeNagaBean.get(3).getImageUrl(), hostUrl
						+ homeNagaBean.get(7).getImageUrl(), R.drawable.sy_grzx);
				break;
			// Sent on a short or empty response and on any exception; restores the local icons.
			case 2:

				setMainBottomBackground();
				break;
			}
		}

	};

	/**
	 * 加载主页底部bottom
	 */
	protected void loadData() {

		// Local icons are set first so the bar is usable before or without the network result.
		setMainBottomBackground();

		// hostUrl and homeNagaBean are written by this thread and read later by dataLoadHandler,
		// only after the message is posted.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String result = HttpUtil
							.get("http://api.portal.example/portal_api/api/v1/flash/screen/homeNavigation?deviceType=1");
					JSONObject jsonObject = JSONObject.parseObject(result);
					hostUrl = jsonObject.getString("hostUrl");
					homeNagaBean = JSON.parseArray(
							jsonObject.getString("homeNavigationList"),
							HomeNavigationBean.class);
					// The size check guards the fixed indices 0 to 7 read in dataLoadHandler.
					if (!TextUtils.isEmpty(hostUrl) && homeNagaBean.size() >= 8) {
						dataLoadHandler.sendEmptyMessage(1);
					} else {
						dataLoadHandler.sendEmptyMessage(2);
					}

				} catch (Exception e) {
					e.printStackTrace();
					// The exception is attached as msg.obj, though the handler only looks at
					// msg.what.
					Message msg = Message.obtain();
					msg.what = 2;
					msg.obj = e;
					dataLoadHandler.sendMessage(msg);
				}

			}
		}).start();

	}

	/**
	 * Sets each tab icon's background to its bundled drawable.
	 */
	private void setMainBottomBackground() {
		homeIv.setBackgroundResource(R.drawable.sy_sy);
		recommendIv.setBackgroundResource(R.drawable.sy_lt);
		findIv.setBackgroundResource(R.drawable.sy_cyxy);
		userIv.setBackgroundResource(R.drawable.sy_grzx);

	}

	/**
	 * Any message runs the update check on the main thread; initTb_html sends what 0.
	 */
	@SuppressLint("HandlerLeak")
	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			checkUpdate();
		}

	};

	public void refreshForumTitle() {
	}

	@SuppressLint("HandlerLeak")
	private Handler showPoint_handler = new Handler() {
		// Only what 1 sets Const.hasNewMessage and shows the dot; other values are ignored.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				Const.hasNewMessage = true; // 是否有新消息
				redpoint_iv.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	};

	private void initNewMsgReciver() {
		// 广播监听，有新消息时显示小红点
		if (newMsgReciver != null) {
			// 先注销上次注册的接收器，避免重复注册
			LocalBroadcastManager.getInstance(this).unregisterReceiver(newMsgReciver);
		}
		// Any earlier receiver is unregistered above, so repeated onResume calls keep a single
		// registration.
		newMsgReciver = new NewMsgUpdataReciver();
		IntentFilter intentFilter = new IntentFilter(
				"cn.ctvonline.android.newmsgshowpoint");
		LocalBroadcastManager.getInstance(this).registerReceiver(newMsgReciver, intentFilter);

	}

	/**
	 * Receives the local new-message broadcast registered in initNewMsgReciver.
	 */
	private class NewMsgUpdataReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only shows the view; Const.hasNewMessage is not changed, so the next initHasNewMsg
			// decides visibility from that flag.
			redpoint_iv.setVisibility(View.VISIBLE);
		}

	}
}
