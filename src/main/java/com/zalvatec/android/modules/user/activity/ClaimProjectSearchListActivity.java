/*
 * Searches claimable projects by a keyword taken from the launching intent and shows them page by
 * page in a pull-to-refresh list. loadData runs the HTTP request on a worker thread and stores the
 * parsed page in tempList and headString. It then posts message 1 (full page), 3 (short, last
 * page) or 2 (failure) to the handler. The handler merges the page into datas on the main thread
 * and switches the list between ProjectAdapter and a placeholder adapter. isAdd decides whether a
 * response replaces or extends the list, and page advances only after a full page.
 */
package com.zalvatec.android.modules.user.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ami.bal.util.HttpUtil;
import com.zalvatec.android.R;
import com.zalvatec.android.common.adapter.PlaceholderAdapter;
import com.zalvatec.android.common.utils.SharePreferenceUtil;
import com.zalvatec.android.common.widget.CacheImageView;
import com.zalvatec.android.common.widget.HeaderTextView;
import com.zalvatec.android.common.widget.pullrefreshview.PullToRefreshBase;
import com.zalvatec.android.common.widget.pullrefreshview.PullToRefreshListView;
import com.zalvatec.android.modules.base.App78BaseActivity;
import com.zalvatec.android.modules.project.BindPhoneActivity;
import com.zalvatec.android.modules.project.ProjectDetailActivity;
import com.zalvatec.android.modules.user.activity.fragmentactivity.MyUpLoadProjectActivity;
import com.zalvatec.android.modules.user.entity.ClaimProjectBean;
import com.zalvatec.android.modules.user.utils.Util;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ClaimProjectSearchListActivity extends App78BaseActivity {
	
	/**
	 * Intent extra key for the search text; when the extra is absent the keyword stays empty.
	 */
	public static final String KEYWORD = "keyword";  //关键词
	
	private ImageView title_left_iv;  //返回按钮
	private TextView title_middle_tv; //居中显示关键词	
	private ImageView title_right_iv;

	private PullToRefreshListView bodyPtrlv;
	private ListView contentLv;  //展示listview
	private ProjectAdapter adapter;
	private PlaceholderAdapter placeholderAdapter;
	private HeaderTextView hearderTv;
	
	private String keyword = "";  // 关键字
	/**
	 * The worker thread reassigns tempList with each fetched page and the handler then reads it;
	 * datas is the accumulated list that ProjectAdapter draws from.
	 */
	private List<ClaimProjectBean> tempList = new ArrayList<ClaimProjectBean>();
	private	 List<ClaimProjectBean> datas = new ArrayList<ClaimProjectBean>();

	/**
	 * isLoading blocks overlapping requests. isAdd true means append the next page (pull up),
	 * false means refresh from page 0. size is both the page size sent to the server and the
	 * threshold for detecting the last page.
	 */
	boolean isLoading = false;  // 加载状态
	boolean isAdd = false; //新增数据
	int page = 0;//页码
	int size = 10;
	/**
	 * Filled from the response's "responddesc" field; when it is empty the list header is hidden.
	 */
	private String headString = "";
	
	/**
	 * Created on the main thread as a field initializer, so handleMessage runs on the main thread
	 * and may touch views and datas.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			setLastUpdateTime(bodyPtrlv);
			switch (msg.what) {
				case 1:
					if (TextUtils.isEmpty(headString)) {
						hearderTv.setGone();
					}
					else {
						hearderTv.setVisiable();
						hearderTv.setText(headString);
						contentLv.postInvalidate();
					}
					
					// On a refresh the old rows are dropped and ProjectAdapter is reattached,
					// since the placeholder adapter may currently be on the list.
					if (!isAdd) {
						datas.clear();
						contentLv.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					}
					datas.addAll(tempList);
					//如果有数据
					if (datas.size()>0) {
						adapter.notifyDataSetChanged();
						bodyPtrlv.setHasMoreData(true);
						bodyPtrlv.setScrollLoadEnabled(true);
					} 
					//如果无数据
					else {
						contentLv.setAdapter(placeholderAdapter);
						placeholderAdapter.setPlaceholderRes(R.drawable.xiaoshang_jing);
						placeholderAdapter.setPlaceholderText("没有数据");
						placeholderAdapter.setOnPlaceholderClickListener(null);
						placeholderAdapter.notifyDataSetChanged();
						bodyPtrlv.setHasMoreData(false);
						bodyPtrlv.setScrollLoadEnabled(false);
					}
					// Example: page 0 returns 10 items, so page becomes 1 and the next pull up
					// requests page 1 and appends it.
					page++;
					break;
					
				case 2:
					hearderTv.setGone();
					// An exception whose message contains the network text shows the network
					// toast; any other failure shows "加载失败".
					if (msg.obj!=null && msg.obj instanceof Exception) {
						Exception e = (Exception) msg.obj;
						if (e.getMessage()!=null && e.getMessage().contains("net is not Active")) {
							Util.showSToast(getApplicationContext(), "网络连接失败，请检查您的网络");
						} else {
							Toast.makeText(getApplicationContext(), "加载失败", Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(getApplicationContext(), "加载失败", Toast.LENGTH_LONG).show();
					}
					// A failed later page keeps the rows already shown; only an empty list gets
					// the error placeholder.
					if (datas.size()==0) {
						contentLv.setAdapter(placeholderAdapter);
						placeholderAdapter.setPlaceholderRes(R.drawable.xiaoshang_ku);
						placeholderAdapter.setPlaceholderText("出错啦，点我重试");
						// Unlike the empty-result branches, which pass null, this restores the
						// placeholder's click listener so the error text can be tapped.
						placeholderAdapter.restoreOnPlaceholderClickListener();
						placeholderAdapter.notifyDataSetChanged();
						bodyPtrlv.setHasMoreData(false);
						bodyPtrlv.setScrollLoadEnabled(false);
					}
					break;
					
				// Short page: with size 10, a reply of 7 items lands here, is merged the same way,
				// and further scroll loading is switched off.
				case 3:
					//上拉的时候没数据，不需要更新页面
					if (!isAdd) {
						if (TextUtils.isEmpty(headString)) {
							hearderTv.setGone();
						}
						else {
							hearderTv.setVisiable();
							hearderTv.setText(headString);
							contentLv.postInvalidate();
						}
					}
					if (!isAdd) {
						datas.clear();
						contentLv.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					}
					datas.addAll(tempList);
					//如果有数据
					if (datas.size()>0) {
						adapter.notifyDataSetChanged();
					} 
					//如果无数据
					else {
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
			//完成刷新
			bodyPtrlv.onPullDownRefreshComplete();
			bodyPtrlv.onPullUpRefreshComplete();
			isLoading = false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.myconsult_listview);
		// The order matters: the keyword and views must exist before init, which starts the first
		// load.
		initInputParams();
		findView();
		init();
	}
	
	private void initInputParams() {
		Intent i = getIntent();
		Bundle b = i.getExtras();
		if (b!=null) {
			keyword = getString(b, KEYWORD, "");
		}
	}
	
	/**
	 * Returns defaultValue when the bundle has no string under key.
	 */
	private String getString(Bundle b, String key, String defaultValue) {
		String result = b.getString(key);
		if (result==null) {
			result = defaultValue;
		}
		return result;
	}

	@Override
	protected void findView() {
		bodyPtrlv = (PullToRefreshListView) findViewById(R.id.normal_ll);
		title_left_iv =   (ImageView) findViewById(R.id.title_left_iv);
		title_right_iv =   (ImageView) findViewById(R.id.title_right_iv);
		title_middle_tv =   (TextView) findViewById(R.id.title_middle_tv);	
	}

	@Override
	protected void loadData() {
		// Returns at once while a request is running. isLoading is set here before the worker
		// starts and cleared by the handler after any message.
		if (isLoading) {
			return;
		}
		isLoading = true;
		Thread t = new Thread() {

			@Override
			public void run() {
				try {
					// The page reset happens on the worker thread, just before the request URL is
					// built.
					if (!isAdd) page = 0;
					// The keyword is URL-encoded as UTF-8 and sent with page and page.size as
					// query parameters.
					JSONObject jo = JSON.parseObject(HttpUtil.get("http://api.claimsearch.example/app_api/api/v1/search/claim" + "?search_LIKE_itemName=" + URLEncoder.encode(keyword, "UTF-8") + "&page=" + page + "&page.size=" +  size));
					tempList = JSON.parseArray(jo.getString("elements"), ClaimProjectBean.class);
					headString = jo.getString("responddesc");
					// Example with 25 matches: pages 0 and 1 return 10 each and send 1, while page
					// 2 returns 5 and sends 3. If the total is an exact multiple of size, the
					// extra request gets an empty page, which also sends 3.
					if (tempList.size()<size) {
						handler.sendEmptyMessage(3);
					} else {
						handler.sendEmptyMessage(1);
					}
				} catch(Exception e) {
					e.printStackTrace();
					Message msg = Message.obtain();
					msg.what = 2;
					msg.obj = e;
					handler.sendMessage(msg);
				}
			}
		};
		t.start();
	}

	@Override
	protected void init() {
		title_middle_tv.setText(keyword);
		title_right_iv.setVisibility(View.GONE);
		
		title_left_iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);	
			}
		});
		
		// Starts out showing a loading message; tapping it triggers a pull refresh, but only while
		// no request is running.
		placeholderAdapter = new PlaceholderAdapter(this, R.drawable.xiaoshang_loading, "加载中...", new PlaceholderAdapter.OnPlaceholderClickListener() {
			@Override
			public void onClick(View v) {
				if (!isLoading) {
					bodyPtrlv.doPullRefreshing(true, 500L);
				}
			}
		});
		
		hearderTv = new HeaderTextView(this);
		
		bodyPtrlv.setPullLoadEnabled(false);
		bodyPtrlv.setScrollLoadEnabled(true);
		contentLv = bodyPtrlv.getRefreshableView();
		
		// The header is added while the placeholder adapter is set and stays hidden until a
		// response carries header text.
		contentLv.addHeaderView(hearderTv);
		hearderTv.setGone();
		
		contentLv.setDivider(null);
		adapter = new ProjectAdapter();
		// ProjectAdapter is attached only after the first successful response, in the handler.
		contentLv.setAdapter(placeholderAdapter);
		adapter.notifyDataSetChanged();
	
		bodyPtrlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// isAdd changes only when idle, so a pull during a running request cannot switch
				// that request between refresh and append.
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
		// Starts the first search automatically after a 500 ms delay.
		bodyPtrlv.doPullRefreshing(true, 500L);
		
		// Row taps are handled by the click listener set on each row in getView.
		contentLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
			}
		});
		}

	@Override
	protected void initHandler() {
		
	}
	
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	
	/**
	 * A time of 0 yields an empty label.
	 */
	private String formatDateTime(long time) {
		return (0 == time) ? "" : mDateFormat.format(new Date(time));
	}

	/**
	 * Called at the start of every handler message, so the label shows the time the last response
	 * arrived.
	 */
	public void setLastUpdateTime(PullToRefreshListView ptrlv) {
		String text = formatDateTime(System.currentTimeMillis());
		ptrlv.setLastUpdatedLabel(text);
	}
	
	class ProjectAdapter extends BaseAdapter {
		
		private int iconWidth;
		private int iconHeight;
		/**
		 * Images are 27% of screen width with a 4:3 shape. Example: 1080 px wide gives 291.6, so
		 * the image is 291 by 218 (from 218.7).
		 */
		private float proportion = (float) 0.27;
		
		public ProjectAdapter() {
			DisplayMetrics metric = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metric);
			float width = metric.widthPixels * proportion;
			iconWidth = (int) width;
			iconHeight = (int) (width * 3/4);
		}
		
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

		@SuppressLint({ "InflateParams", "CommitTransaction" })
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// Recycled rows reuse their ViewHolder from the tag instead of calling findViewById
			// again.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(ClaimProjectSearchListActivity.this).inflate(R.layout.projectclaim_item, null);
				holder.iconIv = (CacheImageView) convertView.findViewById(R.id.project_item_top_image_iv);
				holder.iconRl = (RelativeLayout) convertView.findViewById(R.id.project_item_top_image_rl);
				holder.newIcon = (ImageView) convertView.findViewById(R.id.project_item_top_new_image);
				holder.titleTv = (TextView) convertView.findViewById(R.id.project_item_top_title_tv);
				holder.cataTv = (TextView) convertView.findViewById(R.id.project_item_top_cata_tv);
				holder.moneyTv = (TextView) convertView.findViewById(R.id.project_item_top_money_tv);
				holder.productTv = (TextView) convertView.findViewById(R.id.project_item_top_product_tv);
				holder.cityTv = (TextView) convertView.findViewById(R.id.project_item_top_city_tv);
				holder.numTv = (TextView) convertView.findViewById(R.id.project_item_top_nums_tv);
				holder.claimicon = (ImageView) convertView.findViewById(R.id.claimicon_iv);
				holder.paymentTv = (TextView) convertView.findViewById(R.id.project_item_top_payment_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final ClaimProjectBean mpbTemp = datas.get(position);
			if (!TextUtils.isEmpty(mpbTemp.getProject_category())) {
				holder.cataTv.setVisibility(View.VISIBLE);
				holder.cataTv.setText(mpbTemp.getProject_category());
			} else {
				holder.cataTv.setVisibility(View.GONE);
			}
			// A null flag counts as not new; only the exact string "1" shows the badge.
			String isnew = "";
			if (mpbTemp.getIsNew() == null) {
				isnew = "";
			}
			else {
				isnew = mpbTemp.getIsNew();
			}
			
			if (isnew.equals("1")) {
				holder.newIcon.setVisibility(View.VISIBLE);
			} else {
				holder.newIcon.setVisibility(View.GONE);
			}

			// The default image is set first so a recycled row does not keep the previous
			// project's picture while the new one loads.
			holder.iconIv.setImageResource(R.drawable.zwt_200_150);
			String projectImageUrl = mpbTemp.getProjectSmallImage();
			// URLs starting with http are loaded as they are; any other value is treated as a path
			// and prefixed with the API base.
			if (!TextUtils.isEmpty(projectImageUrl) && projectImageUrl.startsWith("http")) {
				holder.iconIv.load(projectImageUrl);
			}else{
				holder.iconIv.load("http://api.claimsearch.example/app_api" + projectImageUrl);
			}
			holder.iconIv.getLayoutParams().width = iconWidth;
			holder.iconIv.getLayoutParams().height = iconHeight;
			
			holder.iconRl.getLayoutParams().width=iconWidth;
			holder.iconRl.getLayoutParams().height = iconHeight;
			
			holder.titleTv.setText(mpbTemp.getProjectname());
			holder.moneyTv.setText(mpbTemp.getInvestment_amount());
			holder.productTv.setText(mpbTemp.getProducts());
			holder.numTv.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(mpbTemp.getCity())) {
				holder.cityTv.setVisibility(View.VISIBLE);
				holder.cityTv.setText(mpbTemp.getCity());
			} else {
				holder.cityTv.setVisibility(View.GONE);
			}
			holder.paymentTv.setVisibility(View.GONE);
			// Both listeners are recreated on every bind so they capture the project at this
			// position, not the one the row was first created for.
			holder.claimicon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// With no stored phone number, the phone-binding screen opens after one second
					// with the project id and claim markers. Otherwise the upload screen opens
					// directly with from set to "claim".
					String phoneNum = SharePreferenceUtil.getPhonenum();
					if (TextUtils.isEmpty(phoneNum)) {
						new Handler().postDelayed(new Runnable() {
							public void run() {
								Intent intent = new Intent(ClaimProjectSearchListActivity.this, BindPhoneActivity.class);
								intent.putExtra("from", "ClaimProject");
								intent.putExtra("to", "Claim");
								intent.putExtra("pid", mpbTemp.getProjectid());
								startActivity(intent);
								overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							}
						}, 1000);
					}
					else {
						Intent intent = new Intent(ClaimProjectSearchListActivity.this, MyUpLoadProjectActivity.class);
						intent.putExtra("from", "claim");
						intent.putExtra("pid", mpbTemp.getProjectid());
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
				}
			});
			// Tapping anywhere on the row opens the project detail screen with its name and id.
			convertView.setOnClickListener(new View.OnClickListener() {
				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
					Intent i = new Intent(ClaimProjectSearchListActivity.this, ProjectDetailActivity.class);
					i.putExtra("title", mpbTemp.getProjectname());
					i.putExtra("pid", mpbTemp.getProjectid());
					startActivity(i);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);	
				}
			});
			return convertView;
		}
		
		class ViewHolder {
			public RelativeLayout iconRl;
			public ImageView claimicon;
			public CacheImageView iconIv;
			public ImageView newIcon;
			public TextView titleTv;
			public TextView cataTv;
			public TextView moneyTv;
			public TextView productTv;
			public TextView cityTv;
			public TextView numTv;
			public TextView paymentTv;
		}
	}
}
