/*
 * Shows paged article search results for the keyword passed in the KEYWORD extra. Pulling the list
 * down or scroll-loading at its end calls loadData, which fetches one page on a background thread
 * into tempList. It then reports to the main-thread handler with what 1 (full page), 3 (short,
 * last page) or 2 (error). The handler merges tempList into datas, swaps the ListView between
 * MyAdapter and a placeholder for the loading, empty and error states, and clears isLoading. isAdd
 * chooses between replacing the list from page 0 and appending the next page.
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

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ArticleSearchListActivity extends App78BaseActivity{
	
	/**
	 * Extra key that the caller fills with the search words; it is read once in initInputParams.
	 */
	public static final String KEYWORD = "keyword";
	
	private String keyword = "";
	
	private PullToRefreshListView bodyPtrlv;
	private MyAdapter adapter;
	private ImageView title_left_iv, title_right_iv;
	private TextView title_middle_tv;
	private ListView contentLv;
	
	/**
	 * Set when a fetch starts and cleared only by the handler, so only one request runs at a time
	 * and the refresh listeners cannot change isAdd during a load.
	 */
	boolean isLoading = false;
	boolean isAdd = false;
	/**
	 * Zero-based page index sent to the server. It is reset to 0 for a refresh and advanced after
	 * each full page.
	 */
	int page = 0;
	int size = 10;
	
	/**
	 * Written by the worker thread and read by the handler once the message arrives; each fetch
	 * replaces the list.
	 */
	List<ArticleBean> tempList = new ArrayList<ArticleBean>();
	private List<ArticleBean> datas = new ArrayList<ArticleBean>();
	private PlaceholderAdapter placeholderAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_college);
		
		initInputParams();
		findView();
		init();
	}
	 
	private void initInputParams() {
		Intent i = getIntent();
		Bundle b = i.getExtras();
		if(b != null) {
			// A missing extra leaves keyword empty, and the empty string is still sent as the
			// content parameter.
			keyword = getString(b, KEYWORD, "");
		}
	}
	
	private String getString(Bundle b, String key, String defaultValue) {
		String result = b.getString(key);
		if(result == null) {
			result = defaultValue;
		}
		return result;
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
		if(!isLoading) {
			isLoading = true;
			new Thread() {
				public void run() {
					
					try {
						if(!isAdd) {
							page = 0;
						}
						
						// The keyword is URL-encoded as UTF-8. With page 2 and size 10, the query
						// asks for page=2&page.size=10.
						String strArray = HttpUtil.get("http://api.articles.example/api/api/v1/article/search?page=" + page + "&page.size=" + size + "&content=" + URLEncoder.encode(keyword, "UTF-8"));
						 
						tempList = JSON.parseArray(strArray, ArticleBean.class);
						
						// A page shorter than size means the server has no more results. For
						// example, 7 results with size 10 sends what 3, which stops scroll
						// loading, while exactly 10 sends what 1 and allows another page.
						if(tempList.size() < size) {
							handler.sendEmptyMessage(3);
						} else {
							handler.sendEmptyMessage(1);
						}
					} catch(Exception e) {
						// Any failure, whether in the request or the parsing, is forwarded with
						// the exception attached as msg.obj.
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
		title_middle_tv.setText(keyword);
		title_right_iv.setVisibility(View.GONE);
		title_left_iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			}
		});
		//初始化适配器
		placeholderAdapter = new PlaceholderAdapter(this, R.drawable.xiaoshang_loading, "加载中...", new PlaceholderAdapter.OnPlaceholderClickListener() {
			@Override
			public void onClick(View v) {
				if(!isLoading) {
					bodyPtrlv.doPullRefreshing(true, 500);
				}
			}
		});
		bodyPtrlv.setPullLoadEnabled(false);
		// Later pages come from scroll loading rather than a pull-up gesture; the handler turns
		// this off once no more pages are expected.
		bodyPtrlv.setScrollLoadEnabled(true);
		contentLv = bodyPtrlv.getRefreshableView();
		contentLv.setDivider(null);
		adapter = new MyAdapter();
		// The list starts on the placeholder adapter in its loading state and switches to
		// MyAdapter when the first page arrives. Tapping the placeholder starts a pull refresh
		// unless a load is running.
		contentLv.setAdapter(placeholderAdapter);
		adapter.notifyDataSetChanged();
		
		bodyPtrlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// The mode changes only when idle. During a load, loadData ignores the call, so
				// the running request keeps its own mode.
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
		
		// Starts the first load as a pull-down refresh, which resets page to 0.
		bodyPtrlv.doPullRefreshing(true, 500);
		
		contentLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
					// position indexes datas directly, and the tapped ArticleBean is passed to
					// ArticleContentActivity under the artbean extra.
					Intent i = new Intent(ArticleSearchListActivity.this, ArticleContentActivity.class);
					
					// 统计数据--点击文章列表
					CustomEventUtil.addEvent(
							ArticleSearchListActivity.this.getApplicationContext(),
							"63",
							datas.get(position).getArticleid());
					
					ArticleBean cb= datas.get(position);
					
					i.putExtra("artbean", cb);
					startActivity(i);
					overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			}
		});
	}

	@Override
	protected void initHandler() {
			 
	}
	

	@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
	private Handler handler = new Handler() {
		
		public void handleMessage(Message msg) {
			// Every outcome, errors included, stamps the refresh header with the current time.
			setLastUpdateTime(bodyPtrlv);
			final int _WHAT = msg.what; 
			
			switch (_WHAT) {
			case 1:
				// A refresh, with isAdd false, drops the old rows and moves the list from the
				// placeholder to MyAdapter before appending.
				if(!isAdd) {
					datas.clear();
					contentLv.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
				datas.addAll(tempList);
				
				if(datas.size() > 0) {
					adapter.notifyDataSetChanged();
					
					//设置可以滚动
					bodyPtrlv.setHasMoreData(true);
					bodyPtrlv.setScrollLoadEnabled(true);
				} else {
					// With no rows at all, the empty placeholder is shown with its click listener
					// removed, so tapping it does not retry.
					contentLv.setAdapter(placeholderAdapter);
					placeholderAdapter.setPlaceholderRes(R.drawable.xiaoshang_jing);
					placeholderAdapter.setPlaceholderText("没有数据");
					placeholderAdapter.setOnPlaceholderClickListener(null);
					placeholderAdapter.notifyDataSetChanged();
					
					//不能滚动
					bodyPtrlv.setHasMoreData(false);
					bodyPtrlv.setScrollLoadEnabled(false);
				}
				// Only full pages advance page, so the next scroll load asks for the following
				// page.
				page++;
				break;
			case 2:
				if(msg.obj != null && msg.obj instanceof Exception) {
					Exception e = (Exception) msg.obj;
					// This message produces the network toast. Other exceptions, which the worker
					// always attaches, produce the generic one.
					if(e.getMessage() != null && e.getMessage().contains("net is not Active")) {
						Util.showSToast(getApplicationContext(), "网络连接失败，请检查您的网络");
					} else {
						Toast.makeText(getApplicationContext(), "加载失败", Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(getApplicationContext(), "加载失败", Toast.LENGTH_LONG).show();
				}
				
				// Rows already shown stay on screen after a failed append. Only an empty list
				// switches to the error placeholder, whose restored click listener lets a tap
				// retry.
				if(datas.size() == 0) {
					contentLv.setAdapter(placeholderAdapter);
					placeholderAdapter.setPlaceholderRes(R.drawable.xiaoshang_ku);
					placeholderAdapter.setPlaceholderText("出错啦，点我重试");
					placeholderAdapter.restoreOnPlaceholderClickListener();
					placeholderAdapter.notifyDataSetChanged();
					
					//不能滚动
					bodyPtrlv.setHasMoreData(false);
					bodyPtrlv.setScrollLoadEnabled(false);
				}
				break;
			case 3:
				// Same merge as in case 1, but scroll loading is disabled afterwards whether or
				// not there are rows, and page is left unchanged.
				if(!isAdd) {
					datas.clear();
					contentLv.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
				datas.addAll(tempList);
				
				if(datas.size() > 0) {
					adapter.notifyDataSetChanged();
				} else {
					contentLv.setAdapter(placeholderAdapter);
					placeholderAdapter.setPlaceholderRes(R.drawable.xiaoshang_jing);
					placeholderAdapter.setPlaceholderText("没有数据");
					placeholderAdapter.setOnPlaceholderClickListener(null);
					placeholderAdapter.notifyDataSetChanged();
				}
				
				//设置不能滚动
				bodyPtrlv.setHasMoreData(false);
				bodyPtrlv.setScrollLoadEnabled(false);
				break;
			 
			}
			
			// Both refresh states are completed because the message does not record which gesture
			// started the load. Clearing isLoading last lets loadData run again.
			bodyPtrlv.onPullDownRefreshComplete();
			bodyPtrlv.onPullUpRefreshComplete();
			isLoading = false;
		}
	};
	
	private void initLogo(CacheImageView image, String url) {
		DisplayImageOptions.Builder builder  = new DisplayImageOptions.Builder();
		DisplayImageOptions options = builder.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.delayBeforeLoading(1000) 
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.resetViewBeforeLoading(false)
				.showImageOnLoading(R.drawable.zwt_150_150)
				.displayer(new SimpleBitmapDisplayer())
				.build();
		// A null url becomes an empty string. A relative path gets the base address prefixed, and
		// a path starting with http is used unchanged.
		String logoUrl = "";
		if(url != null) {
			logoUrl = url;
			if(!logoUrl.startsWith("http")) {
				logoUrl = "http://api.articles.example/api" + logoUrl;
			}
		}
		image.load(logoUrl, options, null);
	}

	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	private String formatDateTime(long time) {
		// Zero means no time and gives an empty string; any other value shows as a two-digit
		// month, day, hour and minute.
		return (0 == time) ? "" : mDateFormat.format(new Date(time));
	}
	
	public void setLastUpdateTime(PullToRefreshListView ptrlv) {
		String text = formatDateTime(System.currentTimeMillis());
		ptrlv.setLastUpdatedLabel(text);
	}
	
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
 
		@SuppressLint({ "InflateParams", "InlinedApi" }) @Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder = null;
			if(view == null) {
				holder = new ViewHolder();
				view = LayoutInflater.from(ArticleSearchListActivity.this).inflate(R.layout.article_list_item, null);
				holder.AIV = (CacheImageView) view.findViewById(R.id.article_image);
				holder.titleTv = (TextView) view.findViewById(R.id.article_title);
				holder.contentTv = (TextView) view.findViewById(R.id.article_content);
				holder.readNumTv = (TextView) view.findViewById(R.id.art_read_num);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			ArticleBean cb = datas.get(position);
			
			// Relative or empty urls are prefixed here, so initLogo receives a string starting
			// with http and leaves it as is. For example, /img/a.png becomes the base address
			// followed by /img/a.png.
			if(!TextUtils.isEmpty(cb.getUrl()) && cb.getUrl().startsWith("http")){
				initLogo(holder.AIV, cb.getUrl());
			}else{
				initLogo(holder.AIV, "http://api.articles.example/api"+cb.getUrl());
			}
			
			holder.titleTv.setText(cb.getName());
			holder.contentTv.setText(cb.getContent());
			
			holder.readNumTv.setText(cb.getViewcount()+"阅读"); 
			 
			return view;
		}
		
		class ViewHolder {
			public CacheImageView AIV;
			public TextView titleTv;
			public TextView contentTv;
			public TextView readNumTv;
			
		}
	}

	 
	
}
