/*
 * Shows the current user's projects that are under review in a pull-to-refresh list, loaded page
 * by page from an HTTP service. loadData fetches one page on a worker thread into tempList and
 * posts code 1 (full page), 3 (short page) or 2 (failure) to dataLoadHandler. That handler then
 * merges the page into collectBeans on the main thread, swaps between ProjectListAdapter and the
 * placeholder adapter, and clears isLoading. Tapping a row fetches that project's details by id on
 * another thread, and checkHandler opens MyUpLoadProjectActivity with the result. The static
 * needRefresh flag makes onResume reload after a failed load.
 */
package com.zalvatec.android.modules.user.fragment;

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
import com.zalvatec.android.common.db.DBHelper;
import com.zalvatec.android.common.dialog.App78Dialog;
import com.zalvatec.android.common.utils.SharePreferenceUtil;
import com.zalvatec.android.common.widget.CacheImageView;
import com.zalvatec.android.common.widget.pullrefreshview.PullToRefreshBase;
import com.zalvatec.android.common.widget.pullrefreshview.PullToRefreshListView;
import com.zalvatec.android.modules.base.App78BaseFragment;
import com.zalvatec.android.modules.project.entity.UserCollect;
import com.zalvatec.android.modules.user.activity.fragmentactivity.MyUpLoadProjectActivity;
import com.zalvatec.android.modules.user.entity.MyProjectBean;
import com.zalvatec.android.modules.user.entity.UpDateInfoBean;
import com.zalvatec.android.modules.user.utils.Util;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CheckingFragment extends App78BaseFragment {

	private PullToRefreshListView bodyPtrlv;
	private PlaceholderAdapter placeholderAdapter;
	private ListView contentLv;
	Dao<UserCollect, Integer> mUserCollectDao;
	/**
	 * Latest page parsed by the worker thread; only read by dataLoadHandler after the matching
	 * message is posted.
	 */
	private List<MyProjectBean> tempList = new ArrayList<MyProjectBean>();
	/**
	 * All rows shown so far; this is what ProjectListAdapter reads from, and it is only changed
	 * inside dataLoadHandler.
	 */
	private List<MyProjectBean> collectBeans = new ArrayList<MyProjectBean>();
	private ProjectListAdapter adapter;
	private View view;
	/**
	 * True while a row's detail request is in flight, so further taps only show a toast;
	 * checkHandler resets it in both cases.
	 */
	private boolean isUpload=false;
	protected App78Dialog app78Dialog;
	/**
	 * True for a pull-up load, which appends to collectBeans, and false for a pull-down load,
	 * which replaces them and restarts at page 0.
	 */
	boolean isAdd = false;
	/**
	 * Index of the next page to request; reset to 0 for a refresh and advanced only when a full
	 * page arrives.
	 */
	int page = 0;
	/**
	 * Expected page length; a response with fewer rows is treated as the last page.
	 */
	int size = 10;
	private Handler dataLoadHandler;
	/**
	 * Static, so it is shared by every instance; it is cleared on each handled message and set
	 * again after a failure so the next onResume retries.
	 */
	public static boolean needRefresh = false;
	/**
	 * Set before the worker starts and cleared at the end of dataLoadHandler, so pull and
	 * placeholder retries are ignored while a request runs.
	 */
	boolean isLoading = false;
	public boolean isShowing = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@SuppressLint("InflateParams")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.view_listview2, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The list view must be looked up before init, which configures it and starts the first
		// refresh.
		bodyPtrlv = (PullToRefreshListView) view
				.findViewById(R.id.normal_ll2);
		init();
		initHandler();
		initLocalData();
	}
	@Override
	public void onResume() {
		super.onResume();
		// Reloads on return only if the last list request failed.
		if (needRefresh) {
			bodyPtrlv.doPullRefreshing(true, 500);
		}
	};
	@Override
	public void onPause() {
		super.onPause();
	}

	protected void loadData() {
		if (!isLoading) {
			isLoading = true;
			new Thread() {
				public void run() {
					try {
						// Without this reset a pull-down after several pages would request a later
						// page and then replace the list with it.
						if (!isAdd) {
							page = 0;// 非加载更多,数据起始为0
						}
						String status = "0";
						tempList = JSON
								.parseArray(
										HttpUtil.get("http://api.sample.example/sample_api/api/v1/project/my/audit?"
												+ ""
												+ "uid="
												+ SharePreferenceUtil.getUserid() + "&status=" + status + "&page="
												+ page), MyProjectBean.class);

						// With size 10, a response of 10 rows posts 1 and keeps scroll loading on;
						// a response of 7 posts 3 and ends paging.
						if (tempList.size() < size) {
							dataLoadHandler.sendEmptyMessage(3);
						} else {
							dataLoadHandler.sendEmptyMessage(1);
						}

					} catch (Exception e) {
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
	/**
	 * Written by the detail thread and read by checkHandler case 1 after the message arrives.
	 */
	UpDateInfoBean upDateInfoBean ;

	protected void init() {
		app78Dialog=new App78Dialog(getContext(), R.style.dialogTheme);
		bodyPtrlv.setPullLoadEnabled(false);
		// Further pages come from scroll loading, which calls onPullUpToRefresh, rather than from
		// a pull-up gesture.
		bodyPtrlv.setScrollLoadEnabled(true);
		placeholderAdapter = new PlaceholderAdapter(getActivity(),
				R.drawable.xiaoshang_loading, "加载中...",new PlaceholderAdapter.OnPlaceholderClickListener() {
			@Override  
			public void onClick(View v) {
				// A tap on the placeholder retries through the same pull-down path, but only when
				// no request is running.
				if(!isLoading){
					bodyPtrlv.doPullRefreshing(true, 500);
				}
			}
		});
		if (!isShowing) {
			isShowing = false;
			contentLv.setAdapter(placeholderAdapter);
			placeholderAdapter.setPlaceholderRes(R.drawable.xiaoshang_jing);
			placeholderAdapter.setPlaceholderText("暂无审核中的项目");
			placeholderAdapter
					.setOnPlaceholderClickListener(null);
			placeholderAdapter.notifyDataSetChanged();
		} else {
			// Rows are shown in the list view that the pull-to-refresh widget wraps.
			contentLv = bodyPtrlv
					.getRefreshableView();
		}
		contentLv.setDivider(null);
		adapter = new ProjectListAdapter();
		bodyPtrlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Both directions go through loadData; only isAdd differs, and that decides
				// whether the handler clears or appends.
				if (!isLoading) {
					isAdd = false;
					loadData();
				}
			}

			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				if (!isLoading) {
					isAdd = true;
					loadData();
				}
			}
		});
		// Starts the first load after a 500 ms delay; it shows the refresh header and calls
		// onPullDownToRefresh.
		bodyPtrlv.doPullRefreshing(true, 500);
	}

	@SuppressLint("HandlerLeak")
	protected void initHandler() {
		// Created in onActivityCreated, so it is bound to the main looper and may touch views.
		// Whichever branch runs, both refresh indicators are completed and isLoading is released
		// at the end.
		dataLoadHandler = new Handler() {
			@SuppressLint("HandlerLeak")
			public void handleMessage(Message msg) {
				// Cleared first so that only the failure branch leaves a reload pending for
				// onResume.
				needRefresh = false;
				bodyPtrlv.setCurLastUpdatedLabel();
				switch (msg.what) {
				case 1:
					if (!isAdd) {
						collectBeans.clear();// 加载更多数据起始不是0,所以不需要清空
						// A refresh reattaches the row adapter in case the placeholder adapter was
						// showing.
						contentLv.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					}
					collectBeans.addAll(tempList);
					if (collectBeans.size() > 0) {
						adapter.notifyDataSetChanged();
						bodyPtrlv.setHasMoreData(true);
						bodyPtrlv.setScrollLoadEnabled(true);
					} else {
						// An empty first page shows the empty-list placeholder and stops scroll
						// loading.
						contentLv.setAdapter(placeholderAdapter);
						placeholderAdapter
								.setPlaceholderRes(R.drawable.xiaoshang_jing);
						placeholderAdapter.setPlaceholderText("暂无审核中的项目");
						placeholderAdapter
								.setOnPlaceholderClickListener(null);
						placeholderAdapter.notifyDataSetChanged();
						bodyPtrlv.setHasMoreData(false);
						bodyPtrlv.setScrollLoadEnabled(false);
					}
					// For example, after the first full page page becomes 1, so the next scroll
					// load requests page 1.
					page++;
					break;
				case 2:
					// loadData always attaches the exception. A message that mentions "net is not
					// Active" shows the network toast; any other failure shows the generic one.
					if (getContext() != null) {
						Exception e = msg.obj instanceof Exception ? (Exception) msg.obj : null;
						if (e != null && e.getMessage() != null && e.getMessage().contains("net is not Active")) {
							Util.showSToast(getContext(), "网络连接失败，请检查您的网络");
						} else {
							Toast.makeText(getContext(), "加载失败", Toast.LENGTH_LONG).show();
						}
					}

					// Rows already shown stay on screen after a failed load; the error placeholder
					// is used only when nothing has been loaded.
					if (collectBeans.size() == 0) {
						contentLv.setAdapter(placeholderAdapter);
						placeholderAdapter
								.setPlaceholderRes(R.drawable.xiaoshang_ku);
						// The empty-list placeholders remove the click listener, so this one puts back
						// the retrying one from init.
						placeholderAdapter.setPlaceholderText("出错啦，点我重试");
						placeholderAdapter.restoreOnPlaceholderClickListener();
						placeholderAdapter.notifyDataSetChanged();
						bodyPtrlv.setHasMoreData(false);
						bodyPtrlv.setScrollLoadEnabled(false);
					}
					needRefresh = true;
					break;
				// A short page ends paging, and page is not advanced here because no later page is
				// expected.
				case 3:// 没有更多数据
					if (!isAdd) {
						collectBeans.clear();// 加载更多数据起始不是0,所以不需要清空
						contentLv.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					}
					collectBeans.addAll(tempList);
					if (collectBeans.size() > 0) {
						adapter.notifyDataSetChanged();
					} else {
						contentLv.setAdapter(placeholderAdapter);
						placeholderAdapter
								.setPlaceholderRes(R.drawable.xiaoshang_jing);
						placeholderAdapter.setPlaceholderText("暂无审核中的项目");
						placeholderAdapter
								.setOnPlaceholderClickListener(null);
						placeholderAdapter.notifyDataSetChanged();
					}
					bodyPtrlv.setHasMoreData(false);
					bodyPtrlv.setScrollLoadEnabled(false);
					break;
				}
				// Both indicators are completed because the message does not record which gesture
				// started the load.
				bodyPtrlv.onPullDownRefreshComplete();
				bodyPtrlv.onPullUpRefreshComplete();
				isLoading = false;
			}
		};
	}
	private void initLocalData() {
		try {
			// On SQLException the error is only logged and the DAO stays null.
			mUserCollectDao = DBHelper.getInstance(getActivity()).getUserCollectDao();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Binds collectBeans rows to project_item views whose image area is scaled to the screen
	 * width.
	 */
	class ProjectListAdapter extends BaseAdapter {

		private float proportion = 0.27f;
		private int iconWidth;
		private int iconHeight;

		/**
		 * The image width is 27% of the screen width, with a 4:3 height; for example, 1080 px
		 * gives 291.6, so the width is 291 and the height is (int)218.7 = 218.
		 */
		public ProjectListAdapter() {
			DisplayMetrics metric = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(
					metric);
			float width = metric.widthPixels * proportion;
			iconWidth = (int) width;
			iconHeight = (int) (3.0f * width / 4.0f);
		}

		public int getCount() {
			return collectBeans.size();
		}

		public Object getItem(int position) {
			return collectBeans.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			public ImageView vGradeIv;
			public CacheImageView iconIv;
			public RelativeLayout iconRl;
			public TextView titleTv;
			public TextView cataTv;
			public TextView moneyTv;
			public TextView productTv;
			public TextView cityTv;
			public TextView paymentTv;
		}

		@SuppressLint({ "InflateParams", "CommitTransaction" })
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse the holder stored in the tag, so the view lookups run only once
			// per inflated row.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.project_item, null);
				holder.iconIv = (CacheImageView) convertView
						.findViewById(R.id.project_item_top_image_iv);
				holder.iconRl = (RelativeLayout) convertView
						.findViewById(R.id.project_item_top_image_rl);
				holder.titleTv = (TextView) convertView
						.findViewById(R.id.project_item_top_title_tv);
				holder.cataTv = (TextView) convertView
						.findViewById(R.id.project_item_top_cata_tv);
				holder.moneyTv = (TextView) convertView
						.findViewById(R.id.project_item_top_money_tv);
				holder.productTv = (TextView) convertView
						.findViewById(R.id.project_item_top_product_tv);
				holder.cityTv = (TextView) convertView
						.findViewById(R.id.project_item_top_city_tv);
				holder.paymentTv = (TextView) convertView
						.findViewById(R.id.project_item_top_payment_tv);
				holder.vGradeIv = (ImageView) convertView
						.findViewById(R.id.project_item_top_vGrade_iv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final MyProjectBean mpbTemp = collectBeans.get(position);
			String grade = mpbTemp.getGrade();
			// Only grades "1" to "3" show a badge; an empty or other value hides it.
			if (TextUtils.isEmpty(grade)) {
				holder.vGradeIv.setVisibility(View.GONE);
			} else {
				holder.vGradeIv.setVisibility(View.VISIBLE);
				if ("1".equals(grade)) {
					holder.vGradeIv.setImageResource(R.drawable.vip1);
				} else if ("2".equals(grade)) {
					holder.vGradeIv.setImageResource(R.drawable.vip2);
				} else if ("3".equals(grade)) {
					holder.vGradeIv.setImageResource(R.drawable.vip3);
				} else {
					holder.vGradeIv.setVisibility(View.GONE);
				}
			}
			// 隐藏支付布局
			holder.paymentTv.setVisibility(View.GONE);

			// The default image is set first so a recycled row does not show the previous
			// project's picture while the new one loads.
			holder.iconIv.setImageResource(R.drawable.zwt_200_150);
			String projectImageUrl = mpbTemp.getProjectSmallImage();
			// Values that don't start with http are treated as paths on the service host and get
			// its base address prefixed.
			if (!TextUtils.isEmpty(projectImageUrl) && projectImageUrl.startsWith("http")) {
				holder.iconIv.load(projectImageUrl);
			} else {
				holder.iconIv.load("http://api.sample.example/sample_api"+projectImageUrl);
			}
			// The image view and its container are both sized, because the computed size would
			// otherwise be bounded by the layout's own size.
			holder.iconIv.getLayoutParams().width = iconWidth;
			holder.iconIv.getLayoutParams().height = iconHeight;
			holder.iconRl.getLayoutParams().width = iconWidth;
			holder.iconRl.getLayoutParams().height = iconHeight;
			holder.titleTv.setText(mpbTemp.getProjectname());
			if (mpbTemp.getProject_category() != null
					&& !mpbTemp.getProject_category().equals("")) {
				holder.cataTv.setVisibility(View.VISIBLE);
				holder.cataTv.setText(mpbTemp.getProject_category());
			} else {
				holder.cataTv.setVisibility(View.GONE);
			}
			holder.moneyTv.setText(mpbTemp.getInvestment_amount());
			holder.productTv.setText(mpbTemp.getProducts());
			if (!TextUtils.isEmpty(mpbTemp.getCity())) {
				holder.cityTv.setVisibility(View.VISIBLE);
				holder.cityTv.setText(mpbTemp.getCity());
			} else {
				holder.cityTv.setVisibility(View.GONE);
			}

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// isUpload is set on the main thread right after the worker starts, so a
					// second tap while that request runs only shows the toast.
					if (!isUpload) {
						app78Dialog.showLoading("项目信息获取中...");
						new Thread() {
							public void run() {
								try {
									Map<String, String> params = new HashMap<String, String>();
									params.put("id", mpbTemp.getId());
									String entity = HttpUtil.post("http://api.sample.example/sample_api/api/v1/project/upload/findOne?" + "",params);
									upDateInfoBean = JSON.parseObject(entity,UpDateInfoBean.class);
									// A null parse result posts 2 with no exception attached,
									// which leads to the generic failure toast.
									if(upDateInfoBean!=null){
										checkHandler.sendEmptyMessage(1);	
									}else{
										checkHandler.sendEmptyMessage(2);
									}
								} catch (Exception e) {
									e.printStackTrace();
									Message msg = Message.obtain();
									msg.what = 2;
									msg.obj = e;
									checkHandler.sendMessage(msg);
								}
							};

						}.start();
						isUpload=true;
					} else {
						Util.showSToast(getContext(), "正在获取项目信息。。。");
					}

				}
			});

			return convertView;
		}
	}
	@SuppressLint("HandlerLeak")
	Handler checkHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				app78Dialog.cancel();
				// If the fragment is detached, nothing is started and the tap guard is only reset.
				if (getActivity() == null) {
					isUpload=false;
					break;
				}
				Intent intent = new Intent(getContext(), MyUpLoadProjectActivity.class);
				intent.putExtra("from", "checking");
				intent.putExtra("pid", upDateInfoBean.getId());
				// The whole parsed bean is passed along with its id and project type, and
				// "checking" marks where the request came from.
				intent.putExtra("UPDATEINFOBEAN", upDateInfoBean);
				intent.putExtra("PROJECTTYPE", upDateInfoBean.getProjectType());
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				isUpload=false;
				break;
			case 2:
				app78Dialog.cancel();
				if (getContext() != null) {
					// The toast choice works as in the list handler, but with a detail-specific
					// fallback message.
					Exception e = msg.obj instanceof Exception ? (Exception) msg.obj : null;
					if (e != null && e.getMessage() != null && e.getMessage().contains("net is not Active")) {
						Util.showSToast(getContext(), "网络连接失败，请检查您的网络");
					} else {
						Toast.makeText(getContext(), "项目信息获取失败！", Toast.LENGTH_LONG).show();
					}
				}
				isUpload=false;
				break;
			}
		}
	};
	@SuppressLint("NewApi")
	boolean isDeleting = false;
	String curDelelteType = "";
	String curCollectId = "";
}
