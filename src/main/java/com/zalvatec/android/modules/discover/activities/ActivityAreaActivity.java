/*
 * Shows a paged, pull-to-refresh list of activity entries fetched as JSON from a remote API. Each
 * row shows a banner image and a creation date, and tapping a row opens its page in WebActivity.
 * onCreate binds the views, and init wires the refresh listeners and starts an initial refresh.
 * loadData fetches one page on a background thread into tempList and posts a result code to
 * handler. On the main thread, handler merges tempList into datas, swaps between the placeholder
 * adapter and MyAdapter, toggles scroll loading and advances page.
 */
package com.zalvatec.android.modules.discover.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ami.bal.util.HttpUtil;
import com.zalvatec.android.R;
import com.zalvatec.android.common.adapter.PlaceholderAdapter;
import com.zalvatec.android.common.widget.CacheImageView;
import com.zalvatec.android.common.widget.pullrefreshview.DispatchChildListView;
import com.zalvatec.android.common.widget.pullrefreshview.PullToRefreshBase;
import com.zalvatec.android.common.widget.pullrefreshview.PullToRefreshListView;
import com.zalvatec.android.modules.base.App78BaseActivity;
import com.zalvatec.android.modules.discover.entity.Activityareabean;
import com.zalvatec.android.modules.other.WebActivity;
import com.zalvatec.android.modules.useraction.CustomEventUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ActivityAreaActivity extends App78BaseActivity {
	private ImageView returnIv;
	private PullToRefreshListView bodyPtrlv;
	private TextView titleTv;
	/**
	 * Static, so it is shared by every instance; init sets it true, handleMessage clears it on
	 * each result and sets it true again after an error.
	 */
	public static boolean needRefresh = false;
	/**
	 * Result codes posted by loadData and dispatched in handleMessage's switch; they only need to
	 * be distinct from each other.
	 */
	private final static int ERROR_INT = 0x00000000;
	private final static int NO_MORE_INT = 0x00000110;
	private final static int OK_INT = 0X00000111;
	/**
	 * Zero-based page index sent in the query; it is reset to 0 for a refresh and advanced only
	 * when a full page arrives.
	 */
	int page = 0;
	int size = 10;
	/**
	 * Holds the most recent page; the fetch thread writes it before posting a message, and
	 * handleMessage reads it afterwards.
	 */
	private List<Activityareabean> tempList = new ArrayList<Activityareabean>();
	/**
	 * Backing list of MyAdapter; it is cleared on a refresh and appended to when more is loaded.
	 */
	private List<Activityareabean> datas = new ArrayList<Activityareabean>();
	private MyAdapter adapter;
	private DispatchChildListView contentLv;
	private PlaceholderAdapter placeholderAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_area_activity);
		findView();
		init();
	}

	@Override
	protected void findView() {
		bodyPtrlv = (PullToRefreshListView) findViewById(R.id.activity_area_list);
		returnIv = (ImageView) findViewById(R.id.title_left_iv);
		titleTv = (TextView) findViewById(R.id.title_middle_tv);

	}

	/**
	 * True when the current request appends the next page (pull up), false when it replaces the
	 * list (pull down).
	 */
	boolean isAdd = false;
	/**
	 * Set in loadData and cleared only at the end of handleMessage, so each fetch must post
	 * exactly one message or loading stays blocked.
	 */
	boolean isLoading = false;

	@Override
	protected void loadData() {
		// A call made while a fetch is in flight is dropped without queuing.
		if (!isLoading) {
			isLoading = true;
			new Thread(){
				public void run(){
					try {
						if(!isAdd){
							page=0;
						}
						// An append uses the current page, which handleMessage has already
						// advanced past the last full page.
						String url = "http://api.example/demo_api/api/v1/activity?page=" + page + "&page.size=" + size;
						String resultStr = HttpUtil.get(url);
						tempList=JSON.parseArray(resultStr,Activityareabean.class);
						// A short page marks the end, e.g. 7 rows against size 10 gives
						// NO_MORE_INT. Exactly 10 rows gives OK_INT even if no rows remain, and
						// the next append then comes back short.
						if(tempList.size()<size){
							handler.sendEmptyMessage(NO_MORE_INT);
						}else{
							handler.sendEmptyMessage(OK_INT);
						}
					} catch (Exception e) {
						e.printStackTrace();
						Message msg = Message.obtain();
						msg.what = ERROR_INT;
						// The exception travels in msg.obj so handleMessage can choose the toast
						// text from its message.
						msg.obj = e;
						handler.sendMessage(msg);
					}
				}
			}.start();
		}
		
	}

	@Override
	protected void init() {
		titleTv.setText("活动专区");
		returnIv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				ActivityAreaActivity.this.finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		
		// More pages come from scroll loading instead of the pull-up gesture.
		bodyPtrlv.setPullLoadEnabled(false);
		bodyPtrlv.setScrollLoadEnabled(true);
		
		contentLv = (DispatchChildListView) bodyPtrlv.getRefreshableView();
		contentLv.setDivider(null);
		placeholderAdapter = new PlaceholderAdapter(this, R.drawable.xiaoshang_loading, "加载中...",
				new PlaceholderAdapter.OnPlaceholderClickListener() {
					public void onClick(View v) {
						if (!isLoading) {
							bodyPtrlv.doPullRefreshing(true, 500);
						}
					}
				});
		adapter = new MyAdapter();
		// The list shows the loading placeholder until the first result arrives.
		contentLv.setAdapter(placeholderAdapter);
		adapter.notifyDataSetChanged();
		bodyPtrlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Returning early keeps isAdd unchanged during a fetch, because handleMessage
				// reads it to decide between replacing and appending.
				if (isLoading) {
					return;
				}
				isAdd =false;
				loadData();
			}

			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (isLoading) {
					return;
				}
				isAdd =true;
				loadData();
			}
		});
		isAdd=false;
		needRefresh = true;
		// needRefresh was just set true, so every creation starts with a refresh.
		if (needRefresh) {
			bodyPtrlv.doPullRefreshing(true, 500);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			needRefresh = false;
			setLastUpdateTime(bodyPtrlv);
			switch (msg.what) {
			case ERROR_INT:
				if (msg.obj != null) {
					if (msg.obj instanceof Exception) {
						Exception e = (Exception) msg.obj;
						// This message gets the network toast. Any other Exception gets the
						// generic one.
						if (e.getMessage() != null && e.getMessage().contains("net is not Active")) {
							Toast.makeText(ActivityAreaActivity.this, "网络连接失败，请检查您的网络", Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(ActivityAreaActivity.this, "加载失败", Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(ActivityAreaActivity.this, "加载失败", Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(ActivityAreaActivity.this, "加载失败", Toast.LENGTH_LONG).show();
				}
				// On failure, existing rows stay visible; the retry placeholder replaces the list
				// only when nothing has loaded yet.
				if (datas.size() == 0) {// 显示的由于网络，点击重试的状态
					contentLv.setAdapter(placeholderAdapter);
					placeholderAdapter.setPlaceholderRes(R.drawable.xiaoshang_ku);
					placeholderAdapter.setPlaceholderText("出错啦，点我重试");
					// Brings back the retry click, which the no-data branches had set to null.
					placeholderAdapter.restoreOnPlaceholderClickListener();
					placeholderAdapter.notifyDataSetChanged();
					bodyPtrlv.setHasMoreData(false);
					bodyPtrlv.setScrollLoadEnabled(false);
				}
				needRefresh = true;
				break;
			case NO_MORE_INT:// 下拉或者是上拉加载，没有更多状态
				// A refresh that returns zero rows installs MyAdapter with an empty list rather
				// than the no-data placeholder.
				if (!isAdd) {// 如果是刷新的话,先清空list，再添加
					datas.clear();
					datas.addAll(tempList);
					contentLv.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				} else {// 如果是加载更多的话,如果读取不到数据，则显示为没有数据状态
					bodyPtrlv.setHasMoreData(false);
					bodyPtrlv.setScrollLoadEnabled(false);
					if (tempList.size() > 0) {
						datas.addAll(tempList);//添加数据
						adapter.notifyDataSetChanged();
					} else if (datas.size() == 0) {
						contentLv.setAdapter(placeholderAdapter);
						placeholderAdapter.setPlaceholderRes(R.drawable.xiaoshang_jing);
						placeholderAdapter.setPlaceholderText("没有数据");
						placeholderAdapter.setOnPlaceholderClickListener(null);
						placeholderAdapter.notifyDataSetChanged();
					}
				}
				// Scroll loading is switched off on every NO_MORE_INT path, so no further page is
				// requested after a short one.
				bodyPtrlv.setHasMoreData(false);
				bodyPtrlv.setScrollLoadEnabled(false);
				break;
			case OK_INT:
				if (!isAdd) {// 如果是刷新的话,先清空list，再添加
					datas.clear();
					datas.addAll(tempList);
					contentLv.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					bodyPtrlv.setHasMoreData(true);
					bodyPtrlv.setScrollLoadEnabled(true);
				} else {
					if (tempList.size() > 0) {
						datas.addAll(tempList);
						adapter.notifyDataSetChanged();
						bodyPtrlv.setHasMoreData(true);
						bodyPtrlv.setScrollLoadEnabled(true);
					} else {// 如果是加载更多的话,如果读取不到数据，则显示为没有数据状态，其实adapter中数据没有任何变化
						contentLv.setAdapter(placeholderAdapter);
						placeholderAdapter.setPlaceholderRes(R.drawable.xiaoshang_jing);
						placeholderAdapter.setPlaceholderText("没有数据");
						placeholderAdapter.setOnPlaceholderClickListener(null);
						placeholderAdapter.notifyDataSetChanged();
						bodyPtrlv.setHasMoreData(false);
						bodyPtrlv.setScrollLoadEnabled(false);
					}
				}
				// Only full pages advance the index; e.g. a refresh returning 10 rows leaves page
				// at 1, and the next append requests page=1.
				page++;
				break;
			}
			// Both completion calls run whichever gesture started the fetch, and isLoading is
			// released only after the views are updated.
			bodyPtrlv.onPullDownRefreshComplete();
			bodyPtrlv.onPullUpRefreshComplete();
			isLoading = false;
		}
	};

	@Override
	protected void initHandler() {
	}

	/**
	 * 设置最后一次刷新时间
	 */
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");

	private String formatDateTime(long time) {
		// A time of 0 yields an empty label instead of a formatted epoch.
		return (0 == time) ? "" : mDateFormat.format(new Date(time));
	}

	/**
	 * Stamped with the current time on every result, including errors.
	 */
	private void setLastUpdateTime(PullToRefreshListView ptrlv) {
		String text = formatDateTime(System.currentTimeMillis());
		ptrlv.setLastUpdatedLabel(text);
	}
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

		@SuppressLint({ "InflateParams", "InlinedApi", "SimpleDateFormat" })
		@Override
		public View getView(final int position, View convertView,ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are recycled; the holder cached in the tag avoids repeated view lookups.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(ActivityAreaActivity.this).inflate(
						R.layout.activity_area_list_item, null);
				holder.areaimgs = (CacheImageView)convertView.findViewById(R.id.activity_area_item_img_cv);
				holder.areatime=(TextView) convertView.findViewById(R.id.actiity_area_item_title_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final Activityareabean aaa=datas.get(position);
			String images_url=aaa.getActivityImageUrl();
			
			// Resetting to the default drawable before loading keeps a recycled row from showing
			// the previous item's image.
			holder.areaimgs.setImageResource(R.drawable.zwt_420_195);
			WindowManager wm = (WindowManager) ActivityAreaActivity.this
					.getSystemService(Context.WINDOW_SERVICE);
			int width = wm.getDefaultDisplay().getWidth();// 屏幕宽度
			LinearLayout.LayoutParams laParams = (android.widget.LinearLayout.LayoutParams) holder.areaimgs
					.getLayoutParams();
			// Height follows the screen width at a 290:708 ratio using integer division, e.g. a
			// width of 1080 gives 1080*290/708 = 442.
			laParams.height = (width * 290 / 708);
			holder.areaimgs.load(images_url);
			
			String date;
			SimpleDateFormat sdf;
			// createDate is parsed as epoch milliseconds; a missing or non-numeric value leaves
			// time at 0, which still produces a formatted date rather than empty text.
			if (aaa.getCreateDate() == null) {
				date =  "";
			}else{
			date = aaa.getCreateDate();
			}
			long time = 0;
			try {
				time = Long.valueOf(date);
			} catch (Exception e) {
			}
			Date date1 = new Date(time);
			String strs = "";
			try {
				sdf = new SimpleDateFormat("yyyy-MM-dd");
				strs = sdf.format(date1);
			} catch (Exception e) {
				e.printStackTrace();
			}
			holder.areatime.setText(strs);
			// The listener is replaced on each bind so it captures this row's item and position
			// rather than those of a recycled view.
			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
				       Intent i = new Intent(ActivityAreaActivity.this, WebActivity.class);
				       i.putExtra("url", aaa.getUrl());
				       i.putExtra("from", "ChoicenessActivity");
				       i.putExtra("id", aaa.getId());
				       // Logs event "43" with "position;id", e.g. the fourth row gives "3;"
				       // followed by the item id.
				       CustomEventUtil.addEvent(getApplicationContext(), "43", (position + ";") + aaa.getId());
				       startActivity(i);
				        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);				 			
				}
			});
			return convertView;
		}
		/**
		 * Caches one row's image and date views and is stored as the row view's tag.
		 */
		class ViewHolder {
			public CacheImageView areaimgs;
			public TextView areatime;
		}	
	}
}
