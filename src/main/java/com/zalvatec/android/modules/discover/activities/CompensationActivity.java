/*
 * Shows a paged list of projects fetched from a web API, with pull-down refresh and scroll-to-end
 * loading of further pages. onCreate maps the launching intent's "from" extra, then findView and
 * init build the list and start the first refresh. Refresh callbacks call loadData, which fetches
 * one page on a worker thread into tempList and posts a result code to handler. On the main
 * thread, the handler merges tempList into datas, swaps between the project adapter and a
 * placeholder, advances page and clears isLoading. isAdd chooses between replacing the list from
 * page 0 and appending the next page.
 */
package com.zalvatec.android.modules.discover.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ami.bal.util.HttpUtil;
import com.zalvatec.android.R;
import com.zalvatec.android.common.adapter.PlaceholderAdapter;
import com.zalvatec.android.common.adapter.ProjectAdapter;
import com.zalvatec.android.common.entity.ProjectBean;
import com.zalvatec.android.common.widget.pullrefreshview.PullToRefreshBase;
import com.zalvatec.android.common.widget.pullrefreshview.PullToRefreshListView;
import com.zalvatec.android.modules.base.App78BaseActivity;
import com.zalvatec.android.modules.user.utils.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CompensationActivity extends App78BaseActivity {

	private PullToRefreshListView bodyPtrlv;
	private ImageView title_left_iv;
	private TextView title_middle_tv;
	private ListView contentLv;
	private PlaceholderAdapter placeholderAdapter;
	private ProjectAdapter adapter;
	/**
	 * Passed to ProjectAdapter; stays "-1" unless the intent extra maps it to "4" or "11".
	 */
	private String from = "-1";
	/**
	 * Set by loadData and cleared only at the end of handleMessage, so at most one fetch runs at a
	 * time and extra refresh triggers are dropped.
	 */
	boolean isLoading = false;
	/**
	 * True for a scroll-to-end append, false for a pull-down refresh that restarts at page 0 and
	 * replaces datas.
	 */
	boolean isAdd = false;
	/**
	 * Zero-based page index sent to the API; it advances only after a full page (code 1).
	 */
	int page = 0;
	int size = 10;
	
	/**
	 * Written by the worker thread with the latest page and read by the handler on the main
	 * thread.
	 */
	List<ProjectBean> tempList = new ArrayList<ProjectBean>();
	private List<ProjectBean> datas = new ArrayList<ProjectBean>();
	
	@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			bodyPtrlv.setCurLastUpdatedLabel();
			// Codes come from loadData: 1 is a full page, so more may follow; 2 is a failure with
			// the exception in obj; 3 is a short page, the last one.
			switch (msg.what) {
			case 1:
				// A refresh drops old rows before adding the new page and puts the project adapter
				// back in place of any placeholder.
				if(!isAdd){
					datas.clear();
					contentLv.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
				datas.addAll(tempList);
				if (datas.size() > 0) {
					adapter.setDatas(datas);
					adapter.notifyDataSetChanged();
					bodyPtrlv.setHasMoreData(true);
					bodyPtrlv.setScrollLoadEnabled(true);
				} else {
					contentLv.setAdapter(placeholderAdapter);
					placeholderAdapter.setPlaceholderRes(R.drawable.xiaoshang_jing);
					placeholderAdapter.setPlaceholderText("没有数据");
					placeholderAdapter.setOnPlaceholderClickListener(null);
					placeholderAdapter.notifyDataSetChanged();
					bodyPtrlv.setHasMoreData(false);
					bodyPtrlv.setScrollLoadEnabled(false);
				}
				// Example: with size 10, a 10-row reply at page 0 moves page to 1, so the next
				// append asks for page=1.
				page++;
				break;

			case 2:
				if (msg.obj != null && msg.obj instanceof Exception) {
					Exception e = (Exception) msg.obj;
					// An exception that has no message shows no toast at all.
					if(e.getMessage()!=null){
						if (e.getMessage()
								.contains("net is not Active")) {
							Util.showSToast(CompensationActivity.this,
									"网络连接失败，请检查您的网络");
						} else {
							Util.showSToast(CompensationActivity.this, "加载失败，出错啦");
						}
					}

				} else {
					Util.showSToast(CompensationActivity.this, "加载失败");
				}
				// On a failed append, rows already shown stay visible. The error placeholder
				// appears only when nothing is listed. Its click listener retries the load.
				if (datas.size() == 0) {
					contentLv.setAdapter(placeholderAdapter);
					placeholderAdapter.setPlaceholderRes(R.drawable.xiaoshang_ku);
					placeholderAdapter.setPlaceholderText("出错啦，点我重试");
					placeholderAdapter.restoreOnPlaceholderClickListener();
					placeholderAdapter.notifyDataSetChanged();
					bodyPtrlv.setHasMoreData(false);
					bodyPtrlv.setScrollLoadEnabled(false);
				}
				break;
			// A short page ends paging: rows are merged as in case 1, but page is not advanced and
			// scroll loading is turned off, so no further request follows. Example: 4 rows with
			// size 10 land here.
			case 3:
				if(!isAdd){
					datas.clear();
					contentLv.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
				datas.addAll(tempList);
				if (datas.size() > 0) {
					adapter.setDatas(datas);
					adapter.notifyDataSetChanged();
				} else {
					contentLv.setAdapter(placeholderAdapter);
					placeholderAdapter.setPlaceholderRes(R.drawable.xiaoshang_jing);
					placeholderAdapter.setPlaceholderText("没有数据");
					placeholderAdapter.setOnPlaceholderClickListener(null);
					placeholderAdapter.notifyDataSetChanged();
				}
				bodyPtrlv.setHasMoreData(false);
				bodyPtrlv.setScrollLoadEnabled(false);
				break;
			}
			// Every code ends here, closing both refresh indicators and freeing loadData for the
			// next request.
			bodyPtrlv.onPullDownRefreshComplete();
			bodyPtrlv.onPullUpRefreshComplete();
			isLoading = false;
		}
	};

	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_compen_project);
		// A null or empty extra keeps from at "-1", and so does any value other than "1" or "2".
		if (getIntent() != null && !TextUtils.isEmpty(getIntent().getStringExtra("from"))) {
			String temp = getIntent().getStringExtra("from");
			if("1".equals(temp)){
				from = "4";
			}
			if("2".equals(temp)){
				from = "11";
			}
		}
		findView();
		init();

	}

	@Override
	protected void findView() {
		bodyPtrlv = (PullToRefreshListView) findViewById(R.id.compen_project_list);
		title_left_iv = (ImageView) findViewById(R.id.title_left_iv);
		title_middle_tv = (TextView) findViewById(R.id.title_middle_tv);

	}

	@Override
	protected void loadData() {
		
		if (!isLoading){
			isLoading = true;
			new Thread() {
				@Override
				public void run() {
					try {
						// A refresh always restarts at page 0; an append reuses the page advanced
						// by the last full reply.
						if (!isAdd) {
							page = 0;
						}
						tempList = JSON
								.parseArray(
										HttpUtil.get(
												"http://api.example/app_api/api/v1/v?page="+page+"&pageSize="+size
												),
										ProjectBean.class);
						// Fewer rows than size means the server has no further page.
						if (tempList.size()<size) {
							handler.sendEmptyMessage(3);
						} else {
							handler.sendEmptyMessage(1);
						}
					} catch (Exception e) {
						e.printStackTrace();
						Message msg = Message.obtain();
						msg.what = 2;
						msg.obj = e;
						handler.sendMessage(msg);
					}
				}
			}.start();
		}
		
	}

	@Override
	protected void init() {
		title_middle_tv.setText("先行赔付");
		title_left_iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			}
		});
		
		// The placeholder starts as a loading indicator. Its click handler starts a refresh only
		// when no fetch is running, and this is the retry used by the handler's error state.
		placeholderAdapter = new PlaceholderAdapter(this,
				R.drawable.xiaoshang_loading, "加载中...",
				new PlaceholderAdapter.OnPlaceholderClickListener() {

					@Override
					public void onClick(View v) {
						if (!isLoading)
							bodyPtrlv.doPullRefreshing(true, 500);
					}
				});

		// Pull-up is off, so further pages load by scrolling to the end; the handler turns this on
		// or off according to each reply.
		bodyPtrlv.setPullLoadEnabled(false);
		bodyPtrlv.setScrollLoadEnabled(true);
		contentLv = bodyPtrlv.getRefreshableView();
		contentLv.setDivider(null);

		adapter = new ProjectAdapter(this, datas, false, from);
		contentLv.setAdapter(placeholderAdapter);
		adapter.notifyDataSetChanged();
		
		bodyPtrlv
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// isAdd changes only when idle, so an in-flight request keeps its mode;
						// loadData then ignores the call.
						if (!isLoading) {
							isAdd = false;
						}
						loadData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						if (!isLoading) {
							isAdd = true;
						}
						loadData();
					}

				});
		// Issued after the refresh listener is set, so this initial refresh has a listener to
		// reach loadData.
		bodyPtrlv.doPullRefreshing(true, 500);
		contentLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
			}
		});
	}

	@Override
	protected void initHandler() {
		
	}

	/**
	 * 根据时间戳格式化日期
	 */
	private String formatDateTime(long time) {
		// A zero timestamp yields an empty label; any other value is shown as month-day
		// hour:minute in the default time zone.
		return 0 == time ? "" : mDateFormat.format(new Date(time));
	}

	/**
	 * Labels the given list with the current time.
	 */
	public void setLastUpdateTime(PullToRefreshListView ptrlv) {
		String text = formatDateTime(System.currentTimeMillis());
		ptrlv.setLastUpdatedLabel(text);
	}

}
