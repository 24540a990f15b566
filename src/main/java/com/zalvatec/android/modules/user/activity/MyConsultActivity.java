/*
 * Shows the signed-in user's consultation messages in a pull-to-refresh list that is loaded page
 * by page from a web API. loadData fetches one page on a background thread into tempList and posts
 * a result code to dataLoadHandler. On the main thread, that handler merges tempList into datas,
 * switches the list between MyAdapter and a placeholder adapter, and clears isLoading. isAdd
 * decides whether a result replaces the list (refresh, page reset to 0) or is appended as the next
 * page, and page advances only after a full page. Each row can collapse long text to three lines,
 * and tapping a row opens the project detail screen.
 */
package com.zalvatec.android.modules.user.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.zalvatec.android.common.widget.pullrefreshview.PullToRefreshBase;
import com.zalvatec.android.common.widget.pullrefreshview.PullToRefreshListView;
import com.zalvatec.android.modules.base.App78BaseActivity;
import com.zalvatec.android.modules.project.ProjectDetailActivity;
import com.zalvatec.android.modules.user.entity.MyConsultBean;
import com.zalvatec.android.modules.user.utils.TimeFormatUtil;
import com.zalvatec.android.modules.user.utils.Util;
import com.zalvatec.android.modules.useraction.CustomEventUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的留言页面
 * */
public class MyConsultActivity extends App78BaseActivity  {

	private ImageView titleLeftIv;//返回
	private TextView titleMidTv;
    public PullToRefreshListView bodyPtrlv;
    private ListView contentLv;
    private PlaceholderAdapter placeholderAdapter;
    private Handler dataLoadHandler;
    public MyAdapter adapter;
	public static final String PROJECT_DETAIL = "project_detail";
    
    private String userId = "";
    /**
     * Written by the worker thread in loadData and read by the handler only after the result
     * message arrives.
     */
    private List<MyConsultBean> tempList = new ArrayList<MyConsultBean>(); //临时数据源
    private List<MyConsultBean> datas = new ArrayList<MyConsultBean>(); //数据源
    /**
     * Static, so it is shared by every instance of this screen. It is cleared whenever a result is
     * handled and set again after a failed load, so the next onResume retries.
     */
    public static boolean needRefresh= false;
    boolean isShowing = true;
    boolean isAdd = false;
    /**
     * Zero-based page index sent to the API; size is both the requested page size and the
     * threshold for detecting the last page.
     */
    int page = 0;
    int size = 10;
	protected boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Must run before setContentView, which the framework requires for window features.
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      setContentView(R.layout.myconsult_listview);
      // findView must run before initParams, which sets a listener on titleLeftIv. initHandler
      // must run before init, because init starts a refresh that ends in loadData posting to
      // dataLoadHandler.
      findView();
      initParams();
      initHandler();
      init();
      CustomEventUtil.addEvent(getApplicationContext(), "74");
      
    }
    
	@Override
	protected void onResume() {
		super.onResume();
		// needRefresh is only true after a failed load, so returning to the screen after an error
		// triggers another pull-down refresh.
		if (needRefresh) {
			bodyPtrlv.doPullRefreshing(true, 500);
		}
	}
    
	@Override
	protected void findView() {
		titleLeftIv = (ImageView) findViewById(R.id.title_left_iv);
		titleMidTv = (TextView) findViewById(R.id.title_middle_tv);
		titleMidTv.setText("我的留言");
		bodyPtrlv = (PullToRefreshListView) findViewById(R.id.normal_ll);
	}
	
	private void  initParams(){
		// userId is read once from preferences and then built into every request URL.
		if(TextUtils.isEmpty(userId)){
			userId = SharePreferenceUtil.getUserid();
		}
		
		titleLeftIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyConsultActivity.this.finish();
				MyConsultActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		
	}
 
	@Override
	protected void loadData() {
		// isLoading is set here before the worker thread starts and cleared in the handler, so it
		// blocks new requests until a result message has been handled.
		if(!isLoading){
			isLoading = true;
			new Thread() {
			    @Override
			    public void run() {
			    	try {
			    		// A pull-down refresh restarts at page 0. Appending keeps the current
			    		// page, which the handler already advanced after the last full page.
			    		if(!isAdd){
			    		 	page=0;
			    		}
				        String url = "http://api.example/78_api/api/v1/consult/myConsults?userid=" + userId+"&page="+page+"&page.size="+size+"&version=v0";
				        tempList = JSON.parseArray(HttpUtil.get(url), MyConsultBean.class); 
				        // A short page means the server has nothing more. For example, a first
				        // load of 10 rows sends code 1 and page becomes 1; a scroll load then
				        // requests page 1, gets 4 rows, sends code 3, and datas ends with 14 rows
				        // and scroll loading disabled.
				        if(tempList.size() < size){
				        	// 3: loaded, no more pages
				        	dataLoadHandler.sendEmptyMessage(3);
				        }else{
				        	// 1: loaded, more pages may follow
				        	dataLoadHandler.sendEmptyMessage(1);
						}
			    	} catch (Exception e) {
			    		e.printStackTrace();
			    		// The exception travels as msg.obj so the handler can inspect its message
			    		// text.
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
		// Pull-up is off; reaching the end of the list triggers loading instead, which calls
		// onPullUpToRefresh.
		bodyPtrlv.setPullLoadEnabled(false);
		bodyPtrlv.setScrollLoadEnabled(true);
		placeholderAdapter = new PlaceholderAdapter(this,
				R.drawable.xiaoshang_loading, "加载中...", new PlaceholderAdapter.OnPlaceholderClickListener() {
					@Override
					public void onClick(View v) {
						if(!isLoading){
							bodyPtrlv.doPullRefreshing(true, 500);
						}
					}
				});
		if(!isShowing){
			isShowing = false;
			contentLv.setAdapter(placeholderAdapter);
			placeholderAdapter.setPlaceholderRes(R.drawable.xiaoshang_jing);
			placeholderAdapter.setPlaceholderText("您还没有给项目留言");
			placeholderAdapter.setOnPlaceholderClickListener(null);
			placeholderAdapter.notifyDataSetChanged();
		}else{
			// contentLv is the ListView inside the pull-to-refresh widget, and both adapters are
			// attached to it in turn.
			contentLv = bodyPtrlv.getRefreshableView();
			
		}
		contentLv.setDivider(null);
		adapter = new MyAdapter();
		adapter.notifyDataSetChanged();
		
		bodyPtrlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// isAdd is only changed when idle. If a request is in flight, loadData ignores the
				// call and the pending result is still handled with the mode it started with.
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
		// Starts the first load by triggering a pull-down refresh, which reaches
		// onPullDownToRefresh and then loadData.
		bodyPtrlv.doPullRefreshing(true, 500);
	}

	@SuppressLint("HandlerLeak")
	@Override
	protected void initHandler() {
		dataLoadHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Every handled result clears the retry flag; the error branch sets it again.
				needRefresh = false;
				bodyPtrlv.setCurLastUpdatedLabel();
				switch (msg.what) {
				case 2:
					if (msg.obj != null && msg.obj instanceof Exception) {
						Exception e = (Exception) msg.obj;
						// This message text is matched to tell a connectivity failure apart from
						// any other load error.
						if (e.getMessage() != null
								&& e.getMessage().contains("net is not Active")) {
							Util.showSToast(MyConsultActivity.this,"网络连接失败，请检查您的网络");
						} else {
							Toast.makeText(MyConsultActivity.this, "加载失败",Toast.LENGTH_LONG).show();
						}

					} else {
						Toast.makeText(MyConsultActivity.this, "加载失败",Toast.LENGTH_LONG).show();
					}
					// A failure only replaces the list with the error placeholder when nothing has
					// loaded yet; rows already shown stay visible.
					if (datas.size() == 0) {
						// Tapping this placeholder retries through the listener set in init, put back
						// here.
						placeholderAdapter.restoreOnPlaceholderClickListener();
						contentLv.setAdapter(placeholderAdapter);
						placeholderAdapter.setPlaceholderRes(R.drawable.xiaoshang_ku);
						placeholderAdapter.setPlaceholderText("出错啦，点我重试");
						placeholderAdapter.notifyDataSetChanged();
						bodyPtrlv.setHasMoreData(false);
						bodyPtrlv.setScrollLoadEnabled(false);
					}
					needRefresh = true;
					break;
					
				case 1:
					// For a refresh, old rows are dropped and MyAdapter is reattached in case the
					// placeholder was showing.
					if(!isAdd){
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
						placeholderAdapter.setPlaceholderText("您还没有给项目留言");
						placeholderAdapter.setOnPlaceholderClickListener(null);
						placeholderAdapter.notifyDataSetChanged();
						bodyPtrlv.setHasMoreData(false);
						bodyPtrlv.setScrollLoadEnabled(false);
					}
					// Only a full page advances page, so the next scroll load asks for the
					// following page.
					page ++;//加载下一页
					break;
				case 3:
					// Last page: merges the same way as code 1 but leaves page unchanged and turns
					// off further scroll loading until a refresh returns a full page.
					if(!isAdd){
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
						placeholderAdapter.setPlaceholderText("您还没有给项目留言");
						placeholderAdapter.setOnPlaceholderClickListener(null);
						placeholderAdapter.notifyDataSetChanged();
					}
					bodyPtrlv.setHasMoreData(false);
					bodyPtrlv.setScrollLoadEnabled(false);
					break;
				}
				// Both completions are called because either pull direction may have started this
				// request.
				bodyPtrlv.onPullDownRefreshComplete();
				bodyPtrlv.onPullUpRefreshComplete();
				// Cleared last so no new request starts before this result has been fully applied.
				isLoading = false;
			}
		};

	}
	
	/**
	 * Reads datas directly, and datas is only changed inside the handler on the main thread before
	 * notifying.
	 */
	class MyAdapter extends BaseAdapter{
	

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
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if(convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(MyConsultActivity.this).inflate(R.layout.item_myconsult, null);
				holder.timeTv = (TextView) convertView.findViewById(R.id.item_myconsult_bottom_time_tv);
				holder.tittle = (TextView) convertView.findViewById(R.id.item_myconsult_project_tv);
				holder.contentTv = (TextView) convertView.findViewById(R.id.item_myconsult_consult_tv);
				holder.category_tv = (TextView) convertView.findViewById(R.id.item_myconsult_project_category_tv);
				holder.location_tv = (TextView) convertView.findViewById(R.id.item_myconsult_project_location_tv);
				holder.ivestment_tv = (TextView) convertView.findViewById(R.id.item_myconsult_ivestment_tv);//投资金额
				holder.item_college_read_iv = (ImageView) convertView.findViewById(R.id.item_college_read_iv);
				holder.item_college_read_tv = (TextView) convertView.findViewById(R.id.item_college_read_tv);
				holder.showAllRl = (RelativeLayout) convertView.findViewById(R.id.item_myconsult_showall_btn);
				
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			final MyConsultBean cb = datas.get(position);
			// A missing, non-numeric or zero createDate leaves time at 0, which hides the time
			// view.
			long time = 0;
			try {
				time = Long.valueOf( cb.getCreateDate() );
			} catch (Exception e) {
			}
			if(time == 0){
				holder.timeTv.setVisibility(View.GONE);
			}else{
				holder.timeTv.setVisibility(View.VISIBLE);
				holder.timeTv.setText(TimeFormatUtil.getTime(time));
			}
			if(!TextUtils.isEmpty(cb.getCity())){
				holder.location_tv.setVisibility(View.VISIBLE);
				holder.location_tv.setText(cb.getCity());
			}else{
				holder.location_tv.setVisibility(View.GONE);
			}
			if(!TextUtils.isEmpty(cb.getProject_category())){
				holder.category_tv.setVisibility(View.VISIBLE);
				holder.category_tv.setText(cb.getProject_category());
			}else{
				holder.category_tv.setVisibility(View.GONE);
			}
			holder.tittle.setText(cb.getProjectname());
			holder.ivestment_tv.setText(cb.getInvestment_amount());
			if(cb.getConsulttext() != null){
				// While isopen is true, the next tap on the toggle expands the text.
				holder.isopen = true;
				// The full text is set first with no line limit so that the line count below is
				// measured unrestricted.
				holder.contentTv.setEllipsize(null);
				holder.contentTv.setMaxLines(Integer.MAX_VALUE);
				holder.contentTv.setText(cb.getConsulttext());
				// Posting waits until the view is laid out, because getLineCount depends on the
				// measured width. Text longer than three lines is cut to three with an ellipsis
				// and the toggle is shown.
				holder.contentTv.post(new Runnable() {
					
					@Override
					public void run() {
						if (holder.contentTv.getLineCount() > 3) {
							holder.contentTv.setEllipsize(TextUtils.TruncateAt.END);
							holder.contentTv.setMaxLines(3);
			                holder.item_college_read_iv.setImageResource(R.drawable.wdp_zk_q);
			            	holder.item_college_read_tv.setText("展开");
			            	holder.item_college_read_tv.setTextColor(getResources().getColor(R.color.zz_4_11_16));
			            	holder.showAllRl.setVisibility(View.VISIBLE);
						} else {
							holder.showAllRl.setVisibility(View.GONE);
		                }
					}
				});
			}else{
				holder.contentTv.setText("");
			}
			
			// Flips between showing the full text and the three-line ellipsized form, updating the
			// toggle's icon, label and colour to match.
			holder.showAllRl.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                	if (holder.isopen) {
                        holder.isopen = false;
                        holder.contentTv.setEllipsize(null); // 展开
                        // isopen is false here, so this switches the view back to multi-line to
                        // show the full text.
                        holder.contentTv.setSingleLine(holder.isopen);
                        holder.item_college_read_iv.setImageResource(R.drawable.wdp_zk_h);
                    	holder.item_college_read_tv.setText("收起");
                    	holder.item_college_read_tv.setTextColor(getResources().getColor(R.color.zz_light_blue));
                    } else {
                        holder.isopen = true;
                        holder.contentTv.setEllipsize(TextUtils.TruncateAt.END); // 收缩
                        holder.contentTv.setMaxLines(3);
                        holder.item_college_read_iv.setImageResource(R.drawable.wdp_zk_q);
                    	holder.item_college_read_tv.setText("展开");
                    	holder.item_college_read_tv.setTextColor(getResources().getColor(R.color.zz_4_11_16));
                    }
                    
                }
            });
			
			convertView.setOnClickListener(new View.OnClickListener() {

				@SuppressLint({ "NewApi", "CommitTransaction" })
				@Override
				public void onClick(View v) {
					// A null status is treated as empty, so only an explicit "0" blocks opening
					// the project.
					String projectdeletstatus = "";
					if (cb.getProjectDeleteStatus() != null) {
						projectdeletstatus  = cb.getProjectDeleteStatus();
					}
					if (projectdeletstatus.equals("0")) {
						Util.showSToast(MyConsultActivity.this,"该项目已下架！");
					} else {
						Intent i = new Intent(MyConsultActivity.this, ProjectDetailActivity.class);
						i.putExtra("title", cb.getProjectname());
						i.putExtra("pid", cb.getProjectid());
						i.putExtra("from", "13");
						startActivity(i);
						overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
					}
				}
			});
			return convertView;
		}
		
		/**
		 * Caches the row's views in the convertView tag so recycled rows skip findViewById; isopen
		 * holds the toggle state for the row currently bound.
		 */
		class ViewHolder {
			TextView timeTv;
			TextView tittle;
			TextView contentTv;
			TextView category_tv;
			TextView location_tv;
			TextView ivestment_tv;
			ImageView item_college_read_iv;
			TextView item_college_read_tv;
			RelativeLayout showAllRl;
			boolean isopen = true; //展开收起标识
		}
		
	}

}
