/*
 * Shows the signed-in user's project audit results as a paged, pull-to-refresh list. A refresh or
 * scroll-load sets isAdd and calls loadData. loadData runs the HTTP request on a background
 * thread, parses the reply into tempList and posts message 1 (full page), 3 (short, final page) or
 * 2 (error) to dataLoadHandler. On the main thread, that handler merges tempList into
 * collectBeans, switches the list between ProjectListAdapter and the placeholder adapter, advances
 * page and clears isLoading. A separate deleteHandler removes a row and its matching local
 * UserCollect records.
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
import com.zalvatec.android.common.utils.SharePreferenceUtil;
import com.zalvatec.android.common.widget.CacheImageView;
import com.zalvatec.android.common.widget.pullrefreshview.PullToRefreshBase;
import com.zalvatec.android.common.widget.pullrefreshview.PullToRefreshListView;
import com.zalvatec.android.modules.base.App78BaseFragment;
import com.zalvatec.android.modules.project.ProjectDetailActivity;
import com.zalvatec.android.modules.project.entity.UserCollect;
import com.zalvatec.android.modules.user.activity.MyProjectComplainActivity;
import com.zalvatec.android.modules.user.activity.ProjectConsultActivity;
import com.zalvatec.android.modules.user.activity.TongBaoDownActivity;
import com.zalvatec.android.modules.user.entity.CollectBean;
import com.zalvatec.android.modules.user.entity.MyProjectBean;
import com.zalvatec.android.modules.user.utils.Util;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CheckResultFragment extends App78BaseFragment {
	/**
	 * Page most recently parsed by the loading thread; dataLoadHandler appends it to collectBeans
	 * after the message arrives.
	 */
	private List<MyProjectBean> tempList = new ArrayList<MyProjectBean>();
	/**
	 * Rows backing ProjectListAdapter: cleared by a fresh load, extended by a scroll-load, shrunk
	 * by deleteHandler.
	 */
	private List<MyProjectBean> collectBeans = new ArrayList<MyProjectBean>();
	/**
	 * True when the current load appends the next page; false makes loadData reset page to 0 and
	 * the handler replace the list.
	 */
	boolean isAdd = false;
	/**
	 * Page index sent to the server; only message 1 increments it, so scroll-loading asks for the
	 * page after the last full one.
	 */
	int page = 0;
	/**
	 * Expected page length: a reply shorter than this is taken as the last page.
	 */
	int size = 10;
	/**
	 * Guards against overlapping loads; set in loadData and cleared only at the end of
	 * dataLoadHandler.handleMessage.
	 */
	boolean isLoading = false;
	private Handler dataLoadHandler;
	/**
	 * Static, so it is shared by every instance; set after a failed load so the next onResume
	 * pulls again, and cleared by any load reply.
	 */
	public static boolean needRefresh = false;
	private View view;
	private PullToRefreshListView bodyPtrlv;
	private ListView contentLv;
	private ProjectListAdapter adapter;
	private PlaceholderAdapter placeholderAdapter;
	public boolean isShowing = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated without a parent; init, initHandler and initLocalData then run in
		// that order on the new view.
		view = inflater.inflate(R.layout.view_listview2, null);
		bodyPtrlv = (PullToRefreshListView) view.findViewById(R.id.normal_ll2);
		init();
		initHandler();
		initLocalData();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Retries a load that failed earlier, since needRefresh is true only after message 2.
		if (needRefresh) {
			bodyPtrlv.doPullRefreshing(true, 500);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	protected void loadData() {
		// A call made while a load is running does nothing, so the mode chosen by the first caller
		// stands.
		if (!isLoading) {
			isLoading = true;
			new Thread() {
				@Override
				public void run() {
					try {
						// A fresh load always starts again at page 0; an append keeps the page
						// left by the last full reply.
						if (!isAdd) {
							page = 0;
						}
						String status = "1";
						// The query carries the stored user id, a fixed status of "1" and the
						// current page; the JSON array is parsed straight into MyProjectBean
						// objects.
						tempList = JSON.parseArray(HttpUtil
								.get("http://api.sample.example/78_api/api/v1/project/my/audit"
										+ "?uid="
										+ SharePreferenceUtil
												.getUserid()
										+ "&status="
										+ status
										+ "&page=" + page),
								MyProjectBean.class);
						// With size 10, a 10-row reply posts 1 and keeps scroll-loading open,
						// while a 7-row or empty reply posts 3 and closes it.
						if (tempList.size() < size) {
							dataLoadHandler.sendEmptyMessage(3);
						} else {
							dataLoadHandler.sendEmptyMessage(1);
						}
					} catch (Exception e) {
						// Any failure, including one from the request or parsing, is passed on as
						// message 2 with the exception attached so the handler can choose the
						// toast.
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
	protected void init() {
		// More rows come from scrolling to the bottom rather than from a pull-up gesture.
		bodyPtrlv.setPullLoadEnabled(false);
		bodyPtrlv.setScrollLoadEnabled(true);
		placeholderAdapter = new PlaceholderAdapter(getActivity(),
				R.drawable.xiaoshang_loading, "加载中...",
				new PlaceholderAdapter.OnPlaceholderClickListener() {
					@Override
					public void onClick(View v) {
						// A tap on the placeholder starts a reload only when no load is in flight.
						if (!isLoading) {
							bodyPtrlv.doPullRefreshing(true, 500);
						}
					}
				});
		if(!isShowing){
			isShowing = false;
			contentLv.setAdapter(placeholderAdapter);
			placeholderAdapter.setPlaceholderRes(R.drawable.xiaoshang_jing);
			placeholderAdapter.setPlaceholderText("暂无审核结果");
			placeholderAdapter
					.setOnPlaceholderClickListener(null);
			placeholderAdapter.notifyDataSetChanged();
		}else{
			// Both adapters are set on this inner ListView of the pull-to-refresh widget.
			contentLv = bodyPtrlv.getRefreshableView();
		}
		contentLv.setDivider(null);
		// Created here but attached only when a load reply arrives, so the placeholder stays in
		// place until then.
		adapter = new ProjectListAdapter();
		bodyPtrlv
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The mode changes only when idle, so a gesture during a running load
						// cannot flip isAdd under it; loadData then returns without starting a
						// thread.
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

		// Starts the first load by the same path a user pull takes.
		bodyPtrlv.doPullRefreshing(true, 500);
	}

	@SuppressLint("HandlerLeak")
	protected void initHandler() {
		// Built on the main thread in onCreateView, so every list and widget change made from load
		// replies happens there.
		dataLoadHandler = new Handler() {
			@Override
			@SuppressLint("HandlerLeak")
			public void handleMessage(Message msg) {
				// Any reply clears the retry flag; only the error branch sets it again below.
				needRefresh = false;
				bodyPtrlv.setCurLastUpdatedLabel();

				switch (msg.what) {
				case 1:
					// A fresh load empties the rows and reattaches the real adapter, in case the
					// placeholder was showing.
					if (!isAdd) {
						collectBeans.clear();
						contentLv.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					}
					collectBeans.addAll(tempList);
					if (collectBeans.size() > 0) {
						adapter.notifyDataSetChanged();
						bodyPtrlv.setHasMoreData(true);
						bodyPtrlv.setScrollLoadEnabled(true);
					} else {
						contentLv.setAdapter(placeholderAdapter);
						placeholderAdapter
								.setPlaceholderRes(R.drawable.xiaoshang_jing);
						placeholderAdapter.setPlaceholderText("暂无审核结果");
						placeholderAdapter
								.setOnPlaceholderClickListener(null);
						placeholderAdapter.notifyDataSetChanged();
						bodyPtrlv.setHasMoreData(false);
						bodyPtrlv.setScrollLoadEnabled(false);
					}
					// Example: page 0 returns 10 rows, page becomes 1, and the next scroll-load
					// requests page=1.
					page++;
					break;
				case 2:
					// A network-inactive error shows the network toast; other failures show the
					// generic one.
					if (getContext() != null) {
						Exception e = msg.obj instanceof Exception ? (Exception) msg.obj : null;
						if (e != null && e.getMessage() != null && e.getMessage().contains("net is not Active")) {
							Util.showSToast(getContext(), "网络连接失败，请检查您的网络");
						} else {
							Toast.makeText(getContext(), "加载失败", Toast.LENGTH_LONG).show();
						}
					}
					// Rows already shown stay after an error; the retry placeholder appears only
					// when the list is empty. This branch puts back the click listener from
					// init, which starts a reload.
					if (collectBeans.size() == 0) {
						contentLv.setAdapter(placeholderAdapter);
						placeholderAdapter
								.setPlaceholderRes(R.drawable.xiaoshang_ku);
						placeholderAdapter.setPlaceholderText("出错啦，点我重试");
						placeholderAdapter.restoreOnPlaceholderClickListener();
						placeholderAdapter.notifyDataSetChanged();
						bodyPtrlv.setHasMoreData(false);
						bodyPtrlv.setScrollLoadEnabled(false);
					}
					// Makes the next onResume retry the load.
					needRefresh = true;
					break;
				case 3:
					// Last page: the rows are merged as in case 1, but page is not advanced and
					// scroll-loading is switched off below in every case.
					if (!isAdd) {
						collectBeans.clear();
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
						placeholderAdapter.setPlaceholderText("暂无审核结果");
						placeholderAdapter
								.setOnPlaceholderClickListener(null);
						placeholderAdapter.notifyDataSetChanged();
					}
					bodyPtrlv.setHasMoreData(false);
					bodyPtrlv.setScrollLoadEnabled(false);
					break;
				}

				// Both completions are signalled whatever gesture started the load; isLoading is
				// cleared last so a new load can begin.
				bodyPtrlv.onPullDownRefreshComplete();
				bodyPtrlv.onPullUpRefreshComplete();
				isLoading = false;
			}
		};
	}

	/**
	 * Stays null if DBHelper throws, and deleteHandler then skips the local delete.
	 */
	Dao<UserCollect, Integer> mUserCollectDao;
	/**
	 * Row that deleteHandler message 1 removes from collectBeans.
	 */
	CollectBean deleteCollectBean;

	private void initLocalData() {
		try {
			mUserCollectDao = DBHelper.getInstance(getActivity())
					.getUserCollectDao();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Binds each MyProjectBean to a myproject_item row, using a ViewHolder kept in the view's tag.
	 */
	class ProjectListAdapter extends BaseAdapter {

		class ViewHolder {
			public RelativeLayout iconRl;
			public CacheImageView iconIv;
			public TextView titleTv;
			public TextView cataTv;
			public TextView moneyTv;
			public TextView productTv;
			public TextView cityTv;
			public TextView consult_tv;
			public ImageView resulticon_iv;
			public TextView tongbao_tv;

		}

		/**
		 * Icon width is this share of the screen width and height is three quarters of that; on a
		 * 1080 px screen, 291.6 gives width 291 and height 218.
		 */
		private float proportion = 0.27f;
		private int iconWidth;
		private int iconHeight;

		public ProjectListAdapter() {
			DisplayMetrics metric = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay()
					.getMetrics(metric);
			float width = (metric.widthPixels) * proportion;
			iconWidth = (int) width;
			iconHeight = (int) (3 * width / 4);
		}

		@Override
		public int getCount() {
			return collectBeans.size();
		}

		@Override
		public Object getItem(int position) {
			return collectBeans.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint({ "InflateParams", "CommitTransaction" })
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// New rows look up their child views once; recycled rows reuse the holder from the
			// tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.myproject_item, null);
				holder.iconIv = (CacheImageView) convertView
						.findViewById(R.id.project_item_top_image_iv);
				holder.iconRl = (RelativeLayout) convertView
						.findViewById(R.id.project_item_top_image_rl);
				holder.resulticon_iv = (ImageView) convertView
						.findViewById(R.id.claimicon_iv);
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
				holder.consult_tv = (TextView) convertView
						.findViewById(R.id.project_item_consult_tv);
				holder.tongbao_tv = (TextView) convertView
						.findViewById(R.id.project_item_tongbao_tv);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final MyProjectBean mpbTemp = collectBeans.get(position);
			// Resetting to the default image first keeps a recycled row from showing the previous
			// row's picture while the new one loads.
			holder.iconIv
					.setImageResource(R.drawable.zwt_200_150);
			String projectImageUrl = mpbTemp.getProjectSmallImage();
			// Absolute http URLs load as given; any other path is prefixed with the server base.
			if (!TextUtils.isEmpty(projectImageUrl)
					&& projectImageUrl.startsWith("http")) {
				holder.iconIv.load(projectImageUrl);
			} else {
				holder.iconIv.load("http://api.sample.example/78_api"
						+ projectImageUrl);
			}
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

			// Status "1" gives the success icon and a button to ProjectConsultActivity; "2" gives
			// the failed icon and a button to MyProjectComplainActivity. Any other value leaves
			// text, background and icon as the recycled view last had them.
			final String AuditStatus = mpbTemp.getAuditStatus().toString();
			int left = holder.consult_tv.getPaddingLeft();
			int top = holder.consult_tv.getPaddingTop();
			int right = holder.consult_tv.getPaddingRight();
			int bottom = holder.consult_tv.getPaddingBottom();
			if (AuditStatus.equals("1")) {
				holder.consult_tv.setText("查看项目留言");
				holder.consult_tv.setBackgroundResource(R.drawable.framered_bg);
				holder.consult_tv.setTextColor(getResources()
						.getColorStateList(R.drawable.textred_bg));

				// Showing a row with status "1" also calls setIsBusiness(true).
				SharePreferenceUtil.setIsBusiness(true);

				holder.resulticon_iv.setBackgroundResource(R.drawable.susses);
				// 设置Background后padding会变化，需重新恢复padding
				holder.consult_tv.setPadding(left, top, right, bottom);
			} else if (AuditStatus.equals("2")) {
				holder.resulticon_iv.setBackgroundResource(R.drawable.failed);
				holder.consult_tv.setText("查看失败原因");
				holder.consult_tv.setBackgroundResource(R.drawable.gary_click_bg);
				holder.consult_tv.setTextColor(getResources()
						.getColorStateList(R.color.text_gtw));
				// 在设置Background后TextView的padding会发生变化
				// 所以必须在设置Background后重新恢复TextView的padding
				holder.consult_tv.setPadding(left, top, right, bottom);
			}
			// The button that opens TongBaoDownActivity is shown only when getIdCt is non-empty.
			if (mpbTemp.getIdCt() != null
					&& !TextUtils.isEmpty(mpbTemp.getIdCt())) {
				holder.tongbao_tv.setVisibility(View.VISIBLE);
			} else {
				holder.tongbao_tv.setVisibility(View.GONE);
			}

			if (!TextUtils.isEmpty(mpbTemp.getCity())) {
				holder.cityTv.setVisibility(View.VISIBLE);
				holder.cityTv.setText(mpbTemp.getCity());
			} else {
				holder.cityTv.setVisibility(View.GONE);
			}
			// Listeners are set again on every bind so they capture this row's bean and status
			// rather than a recycled row's.
			holder.consult_tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (AuditStatus.equals("2")) {
						// A null opinion is sent as an empty string, so the extra is never null.
						String auditopinion = "";
						if (mpbTemp.getAuditOpinion() != null) {
							auditopinion = mpbTemp.getAuditOpinion();
						}
						Intent i = new Intent(getActivity(),
								MyProjectComplainActivity.class);
						i.putExtra("RESULT", auditopinion);
						i.putExtra("pid", mpbTemp.getProjectid());
						i.putExtra("id", mpbTemp.getId());
						startActivity(i);
						getActivity().overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);

					} else if (AuditStatus.equals("1")) {
						Intent i = new Intent(getActivity(),
								ProjectConsultActivity.class);
						i.putExtra("pid", mpbTemp.getProjectid());
						startActivity(i);
						getActivity().overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
					}

				}
			});
			holder.tongbao_tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							TongBaoDownActivity.class);
					startActivity(intent);
					getActivity().overridePendingTransition(
							R.anim.push_left_in, R.anim.push_left_out);
				}
			});
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only published projects ("1") open the detail screen; any other value shows
					// a toast instead.
					if (mpbTemp.getIsPublish().equals("1")) {
						Intent i = new Intent(getActivity(),
								ProjectDetailActivity.class);
						i.putExtra("title", mpbTemp.getProjectname());
						i.putExtra("pid", mpbTemp.getProjectid());
						startActivity(i);
						getActivity().overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
					} else {
						Util.showSToast(getContext(), "项目未发布！");
					}
				}
			});
			return convertView;

		}
	}

	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");

	/**
	 * Zero means no time and gives an empty string; any other millisecond value is shown as
	 * month-day hour:minute in the device's time zone.
	 */
	private String formatDateTime(long time) {
		if (0 == time) {
			return "";
		}
		return mDateFormat.format(new Date(time));
	}

	/**
	 * Labels the widget with the current time in the same format.
	 */
	public void setLastUpdateTime(PullToRefreshListView ptrlv) {
		String text = formatDateTime(System.currentTimeMillis());
		ptrlv.setLastUpdatedLabel(text);
	}

	/**
	 * Cleared after every deleteHandler message, success or failure.
	 */
	@SuppressLint("NewApi")
	boolean isDeleting = false;

	/**
	 * Together with the user id, these two values select the local UserCollect rows to delete.
	 */
	String curDelelteType = "";
	String curCollectId = "";
	@SuppressLint("HandlerLeak")
	Handler deleteHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Removing the last row swaps in the empty placeholder and stops scroll-loading,
				// as an empty load reply does.
				if (deleteCollectBean != null) {
					collectBeans.remove(deleteCollectBean);
					adapter.notifyDataSetChanged();
					if (collectBeans.size() == 0) {
						contentLv.setAdapter(placeholderAdapter);
						placeholderAdapter
								.setPlaceholderRes(R.drawable.xiaoshang_jing);
						placeholderAdapter.setPlaceholderText("暂无审核结果");
						placeholderAdapter
								.setOnPlaceholderClickListener(null);
						placeholderAdapter.notifyDataSetChanged();
						bodyPtrlv.setHasMoreData(false);
						bodyPtrlv.setScrollLoadEnabled(false);
					}
				}
				if (mUserCollectDao != null) {
					try {
						Map<String, Object> tempParams = new HashMap<String, Object>();
						tempParams.put("userId", SharePreferenceUtil
								.getUserid());
						tempParams.put("collectId", curCollectId);
						tempParams.put("type", curDelelteType);
						// Matches rows on all three fields; every match is deleted, and a
						// SQLException is only printed while the success toast still shows.
						List<UserCollect> deleteDao = mUserCollectDao
								.queryForFieldValues(tempParams);
						mUserCollectDao.delete(deleteDao);
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
				if (getActivity() != null) {
					Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_LONG).show();
				}
				break;
			case 2:
				// Once the fragment has no activity, no toast is shown, though isDeleting is still
				// cleared.
				if (getActivity() == null) {
					break;
				}
				// Only the network-inactive exception skips the generic failure toast.
				if (msg.obj != null && msg.obj instanceof Exception) {
					Exception e = (Exception) msg.obj;
					if (e.getMessage() != null
							&& e.getMessage().contains("net is not Active")) {
						Util.showSToast(getActivity(),
								"网络连接失败，请检查您的网络");
						break;
					}
				}
				Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_LONG).show();
				break;
			}
			isDeleting = false;
		}
	};
}
