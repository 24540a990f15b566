/*
 * Shows a paged list of consultation messages addressed to the signed-in user, optionally limited
 * to one project, with pull-to-refresh and scroll-to-load-more. onCreate binds the views, reads
 * the project id and user id, creates a Handler and starts the first refresh. loadData fetches one
 * page on a background thread, parses the JSON into tempList and posts a message code to the
 * Handler: 1 for a full page, 3 for a short last page, 2 for a failure. The Handler merges
 * tempList into datas on the main thread and switches the list between MyAdapter and a placeholder
 * adapter. isLoading blocks overlapping requests, isAdd chooses between replacing and appending,
 * and page counts the full pages loaded.
 */
package com.zalvatec.android.modules.user.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ami.bal.util.HttpUtil;
import com.zalvatec.android.R;
import com.zalvatec.android.common.adapter.PlaceholderAdapter;
import com.zalvatec.android.common.utils.SharePreferenceUtil;
import com.zalvatec.android.common.widget.RoundImageView;
import com.zalvatec.android.common.widget.pullrefreshview.PullToRefreshBase;
import com.zalvatec.android.common.widget.pullrefreshview.PullToRefreshListView;
import com.zalvatec.android.modules.base.App78BaseActivity;
import com.zalvatec.android.modules.project.ProjectDetailActivity;
import com.zalvatec.android.modules.user.entity.MyConsultBean;
import com.zalvatec.android.modules.user.utils.TimeFormatUtil;
import com.zalvatec.android.modules.user.utils.Util;
import com.zalvatec.android.modules.useraction.CustomEventUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class ProjectConsultActivity extends App78BaseActivity{
	public PullToRefreshListView bodyPtrlv;
	private ListView contentLv;
	
	private Handler dataLoadHandler;
	private PlaceholderAdapter placeholderAdapter;
	
	public MyAdapter adapter;
	private ImageView titleLeftIv;
	private TextView titleMidTv;
	/**
	 * Shared by every row rather than kept per row; the expand/collapse click sets it and passes
	 * it to setSingleLine.
	 */
	boolean isopen =true;
	private String userId = "";
	private String pid = "";
	/**
	 * tempList holds the latest page parsed on the worker thread; datas is what MyAdapter shows
	 * and is changed only inside handleMessage.
	 */
	private List<MyConsultBean> tempList = new ArrayList<MyConsultBean>();
	private List<MyConsultBean> datas = new ArrayList<MyConsultBean>();
    /**
     * Static, so it is shared by every instance; it is set when a load fails and cleared at the
     * start of each handled message, and onResume reloads while it is true.
     */
    public static boolean needRefresh = false;
    boolean isShowing = true;
	/**
	 * false means a refresh from page 0 that replaces datas; true means a load-more that appends
	 * to datas.
	 */
	boolean isAdd=false;
	/**
	 * Zero-based page index, advanced only after a full page arrives; size is the page size, and a
	 * response shorter than size marks the end of the data.
	 */
	int page=0;
	int size=10;
	protected boolean isLoading=false;

	public static final String PROJECT_DETAIL = "project_detail";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.myconsult_listview);
		findView();
		initParams();
		initHandler();
		init();
		CustomEventUtil.addEvent(getApplicationContext(), "81");//用户行为数据统计
	}
	@Override
	protected void onResume() {
		super.onResume();
		// After a failed load, coming back to the screen retries with a pull refresh delayed by
		// 500 ms.
		if (needRefresh) {
			bodyPtrlv.doPullRefreshing(true, 500);
		}
	}
	
	@Override
	protected void findView() {
		titleLeftIv = (ImageView) findViewById(R.id.title_left_iv);
		titleMidTv = (TextView) findViewById(R.id.title_middle_tv);
		titleMidTv.setText("项目留言");
		
		bodyPtrlv = (PullToRefreshListView) findViewById(R.id.normal_ll);
	}
	
	private void initParams() {
		if (getIntent() != null) {
			pid=getIntent().getStringExtra("pid");
		}
		// userId starts as an empty string, so on first use it is always read from shared
		// preferences.
		if(TextUtils.isEmpty(userId)){
			userId = SharePreferenceUtil.getUserid();
		}
		
		titleLeftIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// 切换动画
				overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			}
		});
	}

	@Override
	protected void loadData() {
		// isLoading is set here and cleared only at the end of handleMessage, so a second pull
		// while a request is in flight does nothing.
		if(!isLoading){
			isLoading=true;
		new Thread() { 
			public void run() {
				try {
					// A refresh resets page and fetches the first page, while an append keeps page
					// as it is; for example, after two full pages page is 2, so the next pull-up
					// requests page=2.
					if(isAdd==false){
						page=0;
					}
			        String par="&projectId=";
			        // With no project id, the projectId parameter is left out and pid becomes an
			        // empty string, so URLEncoder.encode receives a string rather than null.
			        if(TextUtils.isEmpty(pid)){
			        par="";
			        pid = "";
			        }
					String urlString = "http://api.example/app_api/api/v1/consult/toMe?userid="+userId+par+URLEncoder.encode(pid, "UTF-8")+"&page="+page+"&page.size="+size+"&version=v0";
					String resultString = HttpUtil.get(urlString);
					tempList = JSON.parseArray(resultString, MyConsultBean.class);
					// A result shorter than size is treated as the last page; for example, 7 items
					// send message 3, which turns off scroll loading, while 10 items send message
					// 1, which keeps it on.
					if (tempList.size()<size) {
						dataLoadHandler.sendEmptyMessage(3);
					}else{
						dataLoadHandler.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					// Any exception from building the URL, the request, the parsing or the size
					// check reaches the Handler as message 2 with the exception attached.
					e.printStackTrace();
					Message msg = Message.obtain();
					msg.what = 2;
					msg.obj = e;
					dataLoadHandler.sendMessage(msg);
				}
			}
		}.start();
		}
	}

	@Override
	protected void init() {
		// Pull-up is disabled; load-more starts instead when the list is scrolled to its end.
		bodyPtrlv.setPullLoadEnabled(false);
		bodyPtrlv.setScrollLoadEnabled(true);
		// The placeholder starts as a loading indicator whose tap starts a refresh only when idle;
		// handleMessage later changes it into the empty or error state.
		placeholderAdapter = new PlaceholderAdapter(this, R.drawable.xiaoshang_loading,"加载中...", new PlaceholderAdapter.OnPlaceholderClickListener() {
					public void onClick(View v) {
						if (!isLoading) {
							bodyPtrlv.doPullRefreshing(true, 500);
						}
					}
				});
		// isShowing starts as true, so the else branch runs and the ListView is taken from the
		// pull-to-refresh widget.
		if(!isShowing){
			isShowing = false;
			contentLv.setAdapter(placeholderAdapter);
			placeholderAdapter.setPlaceholderRes(R.drawable.xiaoshang_jing);
			placeholderAdapter.setPlaceholderText("您还没有收到留言");
			placeholderAdapter.setOnPlaceholderClickListener(null);
			placeholderAdapter.notifyDataSetChanged();
		} else {
			contentLv = bodyPtrlv.getRefreshableView();
		}
		contentLv.setDivider(null);
		// The adapter is created here but attached only by the first successful response, so the
		// list stays as it is until data arrives.
		adapter = new MyAdapter();
		adapter.notifyDataSetChanged();
		
		
		bodyPtrlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        		// isAdd is changed only when idle, so the mode of a request already in flight
        		// stays the same; loadData ignores the call in that case anyway.
        		if (!isLoading) {
        			isAdd = false;
        		}
        		loadData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        		if (!isLoading) {
        			isAdd = true;
        		}
        		loadData();
			}
		});
		
		// Starts the first load after 500 ms through onPullDownToRefresh, so isAdd is false and
		// page resets to 0.
		bodyPtrlv.doPullRefreshing(true, 500);
		
	}

	@SuppressLint("HandlerLeak") 
	@Override
	protected void initHandler() { //处理数据
		dataLoadHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The no-argument Handler is created on the main thread in onCreate, so this code
				// runs on the UI thread and may touch the views and datas.
				needRefresh = false;
				bodyPtrlv.setCurLastUpdatedLabel();
				switch (msg.what) {
				case 1:
					// On a refresh, datas is cleared and MyAdapter reattached, which replaces any
					// placeholder that was showing.
					if(isAdd==false){
						datas.clear();
						contentLv.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					}
					datas.addAll(tempList);
					if (datas.size() > 0) {
						adapter.notifyDataSetChanged();
						bodyPtrlv.setHasMoreData(true);
					    bodyPtrlv.setScrollLoadEnabled(true);
					} else {
						contentLv.setAdapter(placeholderAdapter);
						placeholderAdapter.setPlaceholderRes(R.drawable.xiaoshang_jing);
						placeholderAdapter.setPlaceholderText("您还没有收到留言");
						placeholderAdapter.setOnPlaceholderClickListener(null);
						placeholderAdapter.notifyDataSetChanged();
						bodyPtrlv.setHasMoreData(false);
					    bodyPtrlv.setScrollLoadEnabled(false);
					}
					// Only a full page advances page, so the next pull-up asks for the following
					// page; case 3 leaves page unchanged because scroll loading is turned off.
					page++;
					
					break;
				case 2:
					if (msg.obj != null && msg.obj instanceof Exception) {
						Exception e = (Exception) msg.obj;
						// An exception whose message contains the network-inactive text shows the
						// network-failure toast; any other failure shows the generic load-failed
						// toast.
						if (e.getMessage() != null && e.getMessage().contains("net is not Active")) {
							Util.showSToast(ProjectConsultActivity.this, "网络连接失败，请检查您的网络");
						} else {
							Toast.makeText(ProjectConsultActivity.this, "加载失败", Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(ProjectConsultActivity.this, "加载失败", Toast.LENGTH_LONG).show();
					}
					// The error placeholder appears only when no rows are shown, so rows that are
					// already listed stay visible after a failed load-more;
					// restoreOnPlaceholderClickListener turns tap-to-retry back on.
					if (datas.size() == 0) {
						contentLv.setAdapter(placeholderAdapter);
						placeholderAdapter.setPlaceholderRes(R.drawable.xiaoshang_ku);
						placeholderAdapter.setPlaceholderText("出错啦，点我重试");
						placeholderAdapter.restoreOnPlaceholderClickListener();
						placeholderAdapter.notifyDataSetChanged();
						bodyPtrlv.setHasMoreData(false);
					    bodyPtrlv.setScrollLoadEnabled(false);
					}
					// Set after the reset at the top of handleMessage, so onResume retries this
					// failed load.
					needRefresh = true;
					break; 
					case 3:
						if(isAdd==false){
							datas.clear();
							contentLv.setAdapter(adapter);
							adapter.notifyDataSetChanged();
						}
						datas.addAll(tempList);
						if (datas.size() > 0) {
							adapter.notifyDataSetChanged();
						} else {
							contentLv.setAdapter(placeholderAdapter);
							placeholderAdapter.setPlaceholderRes(R.drawable.xiaoshang_jing);
							placeholderAdapter.setPlaceholderText("您还没有收到留言");
							placeholderAdapter.setOnPlaceholderClickListener(null);
							placeholderAdapter.notifyDataSetChanged();
						}
						// Case 3 always turns off has-more and scroll loading, whatever the row
						// count; only a later full page in case 1 turns them back on.
						bodyPtrlv.setHasMoreData(false);
					    bodyPtrlv.setScrollLoadEnabled(false);
						break;
				}
				// Both completion calls run for every message, so the widget leaves its refreshing
				// state whichever direction started it; isLoading is cleared last so the next
				// request can start.
				bodyPtrlv.onPullDownRefreshComplete();
				bodyPtrlv.onPullUpRefreshComplete(); 
				isLoading=false;
			}

		};

	}
	
	
	/**
	 * Reads datas directly, so changes become visible only through notifyDataSetChanged; item ids
	 * are simply the positions.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return datas.size();
		}
		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// Each row is inflated and looked up once, and its views are kept in the tag for reuse
			// when the row is recycled.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(ProjectConsultActivity.this).inflate(R.layout.item_myprojectconsult, null);
				holder.headRiv = (RoundImageView) convertView.findViewById(R.id.usercollege_head_riv);
				holder.timeTv = (TextView) convertView.findViewById(R.id.itemcollege_time_tv);
				holder.projectname = (TextView) convertView.findViewById(R.id.item_college_tv);		
				holder.contentTv = (TextView) convertView.findViewById(R.id.itemcollege_content_tv);
				holder.item_college_read_iv = (ImageView) convertView.findViewById(R.id.item_college_read_iv);
				holder.item_college_read_tv = (TextView) convertView.findViewById(R.id.item_college_read_tv);
				holder.showAllRl = (RelativeLayout)convertView.findViewById(R.id.itemcollege_showall_rl);
				holder.item_college_rl = (RelativeLayout)convertView.findViewById(R.id.item_college_rl);
				holder.callTv=(ImageView) convertView.findViewById(R.id.itemconsult_call_iv);
				holder.nameTv=(TextView) convertView.findViewById(R.id.itemconsult_name_tv);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final MyConsultBean cb = datas.get(position);
			holder.headRiv.load(cb.getPortrait()); 
			// createDate is parsed as a long; a missing or unparseable value leaves 0, which hides
			// the time label.
			long time = 0;
			try {
				time = Long.valueOf(cb.getCreateDate());
			} catch (Exception e) {
			}
			if (time == 0) {
				holder.timeTv.setVisibility(View.GONE);;
			} else {
				holder.timeTv.setVisibility(View.VISIBLE);
				holder.timeTv.setText(TimeFormatUtil.getTime(time));
			}			
        // Listeners are set again on every bind, so a recycled row captures the bean at its
        // current position.
        holder.callTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the dialer only when the SIM is ready and a number exists; the SIM toast
				// appears only when the SIM is not ready, so a ready SIM with a null number does
				// nothing.
				if(checkPhone() && cb.getUtel()!=null){
                    	Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
							+cb.getUtel()));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}else if(!checkPhone()){
					Util.showLToast(ProjectConsultActivity.this, "请检查您的sim卡");
				}
			}
		});
        
			if (cb.getConsulttext()!=null) {		
				holder.contentTv.setText(cb.getConsulttext());
				 // The line count is known only after layout, so the check is posted to the view;
				 // more than 3 lines collapses the text to 3 lines with an ellipsis and shows the
				 // expand control.
				 holder.contentTv.post(new Runnable() {
		         @Override
		         public void run() {
				    if (holder.contentTv.getLineCount()>3) {
					  	holder.contentTv
						.setEllipsize(TextUtils.TruncateAt.END);
					    holder.contentTv.setMaxLines(3);
					   holder.item_college_read_iv.setImageResource(R.drawable.wdp_zk_q);
					   holder.item_college_read_tv.setText("展开");
					   holder.item_college_read_tv.setTextColor(getResources().getColor(R.color.zz_4_11_16));
					   holder.showAllRl.setVisibility(View.VISIBLE);} 
				    else {
					   holder.showAllRl.setVisibility(View.GONE);				
				}}});
			} else {
				holder.contentTv.setText("");;
			}
			
			holder.showAllRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The state is read from the label text: the expand label means the text is
				// collapsed, so the click removes the ellipsis and line limit and switches the
				// label to collapse.
				if ("展开".equals(holder.item_college_read_tv.getText().toString())) {
					isopen = false;
					holder.contentTv.setEllipsize(null);
					holder.contentTv.setSingleLine(isopen);
					holder.item_college_read_iv.setImageResource(R.drawable.wdp_zk_h);
					holder.item_college_read_tv.setText("收起");
					holder.item_college_read_tv.setTextColor(getResources().getColor(R.color.zz_light_blue));
				} else {
					isopen = true;
					holder.contentTv.setEllipsize(TextUtils.TruncateAt.END);
					holder.contentTv
					.setMaxLines(3);
					holder.item_college_read_iv.setImageResource(R.drawable.wdp_zk_q);
					holder.item_college_read_tv.setText("展开");
					holder.item_college_read_tv.setTextColor(getResources().getColor(R.color.zz_4_11_16));
				}
				
			}
			});
			if (cb.getUname()!=null) {	
				holder.nameTv.setText(cb.getUname());
				} else {
					holder.nameTv.setText("");
				}
			if (cb.getProjectname()!=null) {	
				holder.projectname.setText(cb.getProjectname());} else {
					holder.projectname.setText("");
				}
			holder.item_college_rl.setOnClickListener(new View.OnClickListener() {

				@SuppressLint({ "NewApi", "CommitTransaction" })
				@Override
				public void onClick(View v) {
					// A missing delete status counts as an empty string; status "0" shows a
					// delisted toast, and any other value opens ProjectDetailActivity with the
					// project name and id.
					String projectdeletstatus = "";
					if (cb.getProjectDeleteStatus() !=null) {
						
						projectdeletstatus=cb.getProjectDeleteStatus();
					}
					if (projectdeletstatus.equals("0")) {
						Util.showSToast(ProjectConsultActivity.this,"该项目已下架！");

					} else {
						Intent i = new Intent(ProjectConsultActivity.this,
								ProjectDetailActivity.class);
						i.putExtra("title", cb.getProjectname());
						i.putExtra("pid", cb.getProjectid());
						startActivity(i);
						overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
					}
					
				}
			});
			return convertView;
		}
		class ViewHolder {
			RoundImageView headRiv;
			TextView nameTv;
			ImageView callTv;
			TextView timeTv;
			TextView contentTv;
			TextView projectname;
			ImageView item_college_read_iv;
			TextView  item_college_read_tv;
			RelativeLayout showAllRl;
			RelativeLayout item_college_rl;
		}
	}
	
	/** 
	 * 检查手机sim卡 
	 */  
	private boolean checkPhone() {  
		// Returns true only for SIM_STATE_READY; an absent SIM and every other state give false.
		boolean isAvailable = false;  
	    // 获取SIM卡状态  
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);  
		int sim_state = tm.getSimState();  
        switch (sim_state) {  
        case TelephonyManager.SIM_STATE_READY:  
        	isAvailable = true;  
        	break;  
        case TelephonyManager.SIM_STATE_ABSENT:  
        	break;  
        default:  
        	isAvailable=false;     
        }  
        return isAvailable;  
    }  
}
