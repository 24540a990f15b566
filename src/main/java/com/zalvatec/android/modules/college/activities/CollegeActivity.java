/*
 * Shows a paged, pull-to-refresh list of articles for the folder id passed in the launching
 * intent, and opens an article's detail screen when a row is tapped. The first load and each
 * pull-down reset paging, while a scroll load appends the next page. Both paths call loadData,
 * which fetches one page on a background thread into tempList and posts a result code to the
 * handler. The handler runs on the main thread: it merges tempList into datas, switches between
 * the article adapter and the placeholder adapter, advances page and clears isLoading. Folder "0"
 * is sent with an empty folder filter and also stores the read time that CollegeMainActivity later
 * sends when it asks for a new-article count.
 */
package com.zalvatec.android.modules.college.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ami.bal.util.HttpUtil;
import com.zalvatec.android.R;
import com.zalvatec.android.common.adapter.PlaceholderAdapter;
import com.zalvatec.android.common.utils.SharePreferenceUtil;
import com.zalvatec.android.common.widget.CacheImageView;
import com.zalvatec.android.common.widget.pullrefreshview.PullToRefreshBase;
import com.zalvatec.android.common.widget.pullrefreshview.PullToRefreshListView;
import com.zalvatec.android.modules.base.App78BaseActivity;
import com.zalvatec.android.modules.college.entity.ArticleBean;
import com.zalvatec.android.modules.user.utils.Util;
import com.zalvatec.android.modules.useraction.CustomEventUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CollegeActivity extends App78BaseActivity {

	private PullToRefreshListView bodyPtrlv;
	private ListView contentLv;
	private MyAdapter adapter;

	private ImageView title_left_iv, title_right_iv;
	private TextView title_middle_tv;
	private String secondFolderId;
	
	/**
	 * Static and public, so it can be set from outside this screen; onResume starts one refresh
	 * when it is true and then clears it.
	 */
	public static boolean needRefresh = false;

	/**
	 * True while a request is in flight. loadData sets it and the end of handleMessage clears it,
	 * so every refresh path checks it first.
	 */
	boolean isLoading = false;
	/**
	 * False for a refresh that replaces the list, true for a scroll load that appends. loadData
	 * reads it to reset page, and the handler reads it to decide whether to clear datas.
	 */
	boolean isAdd = false;

	/**
	 * Zero-based page index sent to the server. A refresh resets it to 0, and only a full page
	 * (code 1) increments it.
	 */
	int page = 0;
	int size = 10;
	/**
	 * Holds the last page parsed on the loader thread until the handler copies it into datas.
	 */
	List<ArticleBean> tempList = new ArrayList<ArticleBean>();

	/**
	 * Rows bound by MyAdapter and looked up by position in the item click listener.
	 */
	private List<ArticleBean> datas = new ArrayList<ArticleBean>();

	// 1: a full page was loaded, 2: loading failed, 3: the last page was loaded
	@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The last-updated label is stamped for every result, failures included.
			setLastUpdateTime(bodyPtrlv);
			switch (msg.what) {
			case 1:
				// A refresh clears the old rows and reattaches the article adapter, because an
				// earlier empty or error result may have left the placeholder adapter installed.
				if (isAdd == false) {
					datas.clear();
					contentLv.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
				// Only the combined folder "0" records the time of this read; the main screen
				// sends that time when it asks whether newer articles exist.
				if(secondFolderId.equals("0")){
					SharePreferenceUtil.setArticalLastReadMessage(System.currentTimeMillis());
				}
				datas.addAll(tempList);
				if (datas.size() > 0) {
					adapter.notifyDataSetChanged();
					// A full page means a later page may exist, so scroll loading stays on.
					bodyPtrlv.setHasMoreData(true);
					bodyPtrlv.setScrollLoadEnabled(true);
				} else {
					// An empty result shows the no-data placeholder with no click action and turns
					// scroll loading off.
					contentLv.setAdapter(placeholderAdapter);
					placeholderAdapter.setPlaceholderRes(R.drawable.xiaoshang_jing);
					placeholderAdapter.setPlaceholderText("没有数据");
					placeholderAdapter.setOnPlaceholderClickListener(null);
					placeholderAdapter.notifyDataSetChanged();
					
					bodyPtrlv.setHasMoreData(false);
					bodyPtrlv.setScrollLoadEnabled(false);
				}
				// Only a full page moves this on. With size 10, two full pages take page from 0 to
				// 2, and the next scroll asks for page 2.
				page++;
				break;
			case 2:
				// The network toast appears only when the exception message names an inactive
				// network. Any other failure gets the generic toast.
				if (msg.obj != null && msg.obj instanceof Exception) {
					Exception e = (Exception) msg.obj;
					if (e.getMessage() != null && e.getMessage().contains("net is not Active")) {
						Util.showSToast(getApplicationContext(), "网络连接失败，请检查您的网络");
					} else {
						Toast.makeText(getApplicationContext(), "加载失败", Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(getApplicationContext(), "加载失败", Toast.LENGTH_LONG).show();
				}
				// The error placeholder replaces the list only when nothing is shown yet, so a
				// failed scroll load keeps the articles already loaded. Tapping it refreshes again
				// through the listener set in init, put back here.
				if(datas.size() == 0) {
					contentLv.setAdapter(placeholderAdapter);
					placeholderAdapter.setPlaceholderRes(R.drawable.xiaoshang_ku);
					placeholderAdapter.setPlaceholderText("出错啦，点我重试");
					placeholderAdapter.restoreOnPlaceholderClickListener();
					placeholderAdapter.notifyDataSetChanged();
					
					bodyPtrlv.setHasMoreData(false);
					bodyPtrlv.setScrollLoadEnabled(false);
				}
				break;
			// A short page is the last one. Its rows are merged as in case 1, but more loading is
			// turned off whatever the row count.
			case 3:
				if (isAdd == false) {
					datas.clear();
					contentLv.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
				if(secondFolderId.equals("0")){
					SharePreferenceUtil.setArticalLastReadMessage(System.currentTimeMillis());
				}
				datas.addAll(tempList);
				if (datas.size() > 0) {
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
			default:
				break;
			}
			// Both refresh indicators are stopped whichever gesture started the load. isLoading is
			// cleared last so that a new request can start.
			bodyPtrlv.onPullDownRefreshComplete();
			bodyPtrlv.onPullUpRefreshComplete();
			isLoading = false;
		}
	};
	/**
	 * Shown in place of the article list while loading, when the list is empty and after an error.
	 */
	private PlaceholderAdapter placeholderAdapter;

	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_college);

		// A missing or empty folder id closes the screen at once, before any view is bound or any
		// load starts.
		secondFolderId = getIntent().getStringExtra("secondFolderId");
		if (TextUtils.isEmpty(secondFolderId)) {
			Toast.makeText(this, "参数出错", Toast.LENGTH_SHORT).show();
			this.finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			return;
		}

		findView();
		init();

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(needRefresh) {
			bodyPtrlv.doPullRefreshing(true, 500);
			needRefresh = false;
		}
	}

	@Override
	protected void findView() {
		bodyPtrlv = (PullToRefreshListView) findViewById(R.id.college_list);
		title_left_iv = (ImageView) findViewById(R.id.title_left_iv);
		title_right_iv = (ImageView) findViewById(R.id.title_right_iv);
		title_middle_tv = (TextView) findViewById(R.id.title_middle_tv);
	}

	@Override
	protected void loadData() {
		// isLoading stops a second request from starting while one is running. It is set before
		// the loader thread starts and cleared by the handler.
		if (isLoading == false) {
			isLoading = true;
			new Thread() {
				public void run() {
					try {
						// Resetting page on the worker thread means a refresh always fetches page
						// 0.
						if (isAdd == false) {
							page = 0;
						}
						String id = secondFolderId;
						// Folder "0" is sent as an empty secondfolderid parameter.
						if(id.equals("0")){
							id = "";
						}
							// Any network or parse exception jumps to the catch block and is
							// reported as code 2.
							tempList = JSON.parseArray(HttpUtil.get("http://api.shop.example/base_api/api/v1/article/list" + "?page=" + page + "&page.size=" + size
									+ "&secondfolderid=" + id), ArticleBean.class);
						// Fewer rows than size means there is no later page. Seven rows give code
						// 3 and exactly ten give code 1. If the next scroll then returns zero
						// rows, it also ends as code 3 with nothing appended.
						if(tempList.size()<size){
							handler.sendEmptyMessage(3);
						}else{
							handler.sendEmptyMessage(1);
						}
					} catch (Exception e) {
						// The exception is carried in msg.obj so the handler can pick the
						// network-specific toast.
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
		String title = "标题";
		// Maps the folder id to its title, and unknown ids keep the default title. The id must
		// parse as an integer.
		switch (Integer.parseInt(secondFolderId)) {
		case 0:
			title = "最新更新";
			break;
		case 16:
			title = "创业指南";
			break;
		case 17:
			title = "加盟知识";
			break;
		case 18:
			title = "风险防骗";
			break;
		case 19:
			title = "经营管理";
			break;
		case 20:
			title = "创业故事";
			break;
		case 21:
			title = "开店指南";
			break;
		case 22:
			title = "店铺设计";
			break;
		case 23:
			title = "销售技巧";
			break;
		case 24:
			title = "网上开店";
			break;
		case 25:
			title = "农村创业";
			break;
		default:
			break;
		}
		title_middle_tv.setText(title);
		title_right_iv.setVisibility(View.GONE);

		title_left_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CollegeActivity.this.finish();
				CollegeActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		
		// Starts in the loading state. Tapping the placeholder starts a pull-down refresh only if
		// no load is running.
		placeholderAdapter = new PlaceholderAdapter(this, R.drawable.xiaoshang_loading, "加载中...", new PlaceholderAdapter.OnPlaceholderClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!isLoading) {
					bodyPtrlv.doPullRefreshing(true, 500);
				}
			}
		});

		// The pull-up gesture is disabled, so further pages are loaded by scrolling instead.
		bodyPtrlv.setPullLoadEnabled(false);
		bodyPtrlv.setScrollLoadEnabled(true);
		contentLv = bodyPtrlv.getRefreshableView();
		contentLv.setDivider(null);
		adapter = new MyAdapter();
		// The placeholder is installed first, so the loading state shows until the first result
		// arrives.
		contentLv.setAdapter(placeholderAdapter);
		adapter.notifyDataSetChanged();

		bodyPtrlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (!isLoading) {
					isAdd = false;
					loadData();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (!isLoading) {
					isAdd = true;
					loadData();
				}
			}
		});
		
		// The first load goes through the pull-down path, so isAdd is false and page 0 is
		// requested.
		bodyPtrlv.doPullRefreshing(true, 500);

		contentLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				Intent i = new Intent(CollegeActivity.this, ArticleContentActivity.class);
				// Logs a tap event with the article id, then passes the whole bean to the detail
				// screen under the key artbean.
				CustomEventUtil.addEvent(getApplicationContext(), "63", datas.get(position).getArticleid());
				ArticleBean cb = datas.get(position);
				i.putExtra("artbean", cb);
				startActivity(i);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});

	}

	@Override
	protected void initHandler() {

	}

	/**
	 * Binds each ArticleBean in datas to a recycled row, caching the row's views in a ViewHolder
	 * stored as its tag.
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

		@SuppressLint({ "InflateParams", "InlinedApi" })
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(CollegeActivity.this).inflate(R.layout.article_list_item, null);
				holder.AIV = (CacheImageView) convertView.findViewById(R.id.article_image);
				holder.titleTv = (TextView) convertView.findViewById(R.id.article_title);
				holder.contentTv = (TextView) convertView.findViewById(R.id.article_content);
				holder.readNumTv = (TextView) convertView.findViewById(R.id.art_read_num);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			ArticleBean cb = datas.get(position);
			// Paths that do not start with http get the API base prefix. initLogo runs the same
			// check, so either one alone builds the same address.
			if (!TextUtils.isEmpty(cb.getUrl()) && cb.getUrl().startsWith("http")) {
				initLogo(holder.AIV, cb.getUrl());
			} else {
				initLogo(holder.AIV, "http://api.shop.example/base_api" + cb.getUrl());
			}
			holder.titleTv.setText(cb.getName());
			holder.contentTv.setText(cb.getContent());
			holder.readNumTv.setText(cb.getViewcount() + "阅读");

			return convertView;
		}

		class ViewHolder {
			public CacheImageView AIV;
			public TextView titleTv;
			public TextView contentTv;
			public TextView readNumTv;
		}

	}

	/**
	 * Loads the image with memory and disk caching after a one-second delay, showing a fixed image
	 * while it loads. A null url loads an empty path.
	 */
	private void initLogo(CacheImageView image, String picUrl) {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		DisplayImageOptions options = builder.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).delayBeforeLoading(1000)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).resetViewBeforeLoading(false).showImageOnLoading(R.drawable.zwt_150_150)
				.displayer(new SimpleBitmapDisplayer()).build();
		String path = "";
		if (null != picUrl) {
			path = picUrl;
			if (!path.startsWith("http")) {
				path = "http://api.shop.example/base_api" + path;
			}
		}
		image.load(path, options, null);
	}

	private String formatDateTime(long time) {
		// A time of 0 gives an empty label.
		return (0 == time) ? "" : mDateFormat.format(new Date(time));
	}

	/**
	 * Called at every handler result, so the label shows when the last result arrived rather than
	 * when the last success arrived.
	 */
	public void setLastUpdateTime(PullToRefreshListView ptrlv) {
		String text = formatDateTime(System.currentTimeMillis());
		ptrlv.setLastUpdatedLabel(text);
	}
}
