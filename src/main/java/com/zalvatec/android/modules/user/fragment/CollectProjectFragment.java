/*
 * Shows the signed-in user's collected projects as a paged pull-to-refresh list and lets the user
 * remove entries. A pull-down refresh ends in loadData, which fetches one page on a worker thread
 * into tempList and posts a result code to dataLoadHandler. That handler merges tempList into
 * collectBeans, switches the list between ProjectListAdapter and the placeholder, and advances
 * page. A long press on a row asks for confirmation and posts a cancel request from another
 * thread; deleteHandler then drops the row and the matching rows in the local ORMLite cache. The
 * isLoading and isDeleting flags let only one fetch and one delete request start at a time.
 */
package com.zalvatec.android.modules.user.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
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
import com.zalvatec.android.modules.user.activity.fragmentactivity.MyCollectionActivity;
import com.zalvatec.android.modules.user.entity.CollectBean;
import com.zalvatec.android.modules.user.utils.Util;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 项目收藏
 */
public class CollectProjectFragment extends App78BaseFragment {

	private View view;
	private ListView contentLv;
	private ProjectListAdapter adapter;
	private PlaceholderAdapter placeholderAdapter;

	private PullToRefreshListView bodyPtrlv;

	/**
	 * Holds only the page most recently parsed by the worker thread; the handler copies it into
	 * collectBeans, so each fetch replaces it rather than adding to it.
	 */
	private List<CollectBean> tempList = new ArrayList<CollectBean>();
	/**
	 * Backing list for ProjectListAdapter: cleared on a replace load, appended to on a scroll
	 * load, and shrunk by deleteHandler.
	 */
	private List<CollectBean> collectBeans = new ArrayList<CollectBean>();

	/**
	 * True for a scroll (append) load and false for a pull-down (replace) load; when it is false,
	 * loadData resets page to 0 and the handler clears collectBeans.
	 */
	boolean isAdd = false;
	/**
	 * Next page index sent to the server; only a full page (message 1) advances it.
	 */
	int page = 0;
	/**
	 * Expected page length; a reply with fewer items is treated as the last page.
	 */
	int size = 10;
	/**
	 * Set before the fetch thread starts and cleared only at the end of dataLoadHandler, so
	 * refresh triggers that arrive during a fetch are ignored.
	 */
	boolean isLoading = false;
	public boolean isShowing = true;

	private Handler dataLoadHandler;
	MyCollectionActivity activity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.view_listview2, null);
		bodyPtrlv = (PullToRefreshListView) view.findViewById(R.id.normal_ll2);
		// The host must be a MyCollectionActivity: the adapter constructor reads the screen width
		// through it, so this assignment must come before init() creates the adapter.
		activity = (MyCollectionActivity) getActivity();
		init();
		initHandler();
		// 初始化本地数据
		initLocalData();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	// 加载失败后标记为需要刷新
	public static boolean needRefresh = false;

	@Override
	public void onResume() {
		super.onResume();
		if (needRefresh) {
			bodyPtrlv.doPullRefreshing(true, 500);
		}
	}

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
						// A replace load always starts from the first page; an append load keeps
						// the page left by the last full page.
						if (!isAdd) {
							page = 0;
						}
						String collectType = "project";
						// The user id comes from shared preferences and the page from fragment
						// state; the reply body is parsed as a JSON array of CollectBean.
						String entity = HttpUtil.get("http://api.example/app_api/api/v1/collect/" + collectType + "?userid=" + SharePreferenceUtil.getUserid() + "&page=" + page + "&version=v1");
						tempList = JSON.parseArray(entity, CollectBean.class);
						// Example: a 10-item reply sends 1, so more pages may follow; a 4-item or
						// empty reply sends 3, which ends scroll loading.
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

	protected void init() {
		// More rows load when the user scrolls to the end, not by a pull-up gesture.
		bodyPtrlv.setPullLoadEnabled(false);
		bodyPtrlv.setScrollLoadEnabled(true);
		// Shown in place of the list while loading, when the list is empty and after an error; a
		// tap starts a refresh unless a fetch is already running.
		placeholderAdapter = new PlaceholderAdapter(getActivity(), R.drawable.xiaoshang_loading, "加载中...", new PlaceholderAdapter.OnPlaceholderClickListener() {
			@Override
			public void onClick(View v) {
				if (!isLoading) {
					bodyPtrlv.doPullRefreshing(true, 500);
				}
			}
		});
		if (!isShowing) {
			isShowing = false;
			contentLv.setAdapter(placeholderAdapter);
			placeholderAdapter.setPlaceholderRes(R.drawable.xiaoshang_jing);
			placeholderAdapter.setPlaceholderText("您还没有收藏项目");
			placeholderAdapter.setOnPlaceholderClickListener(null);
			placeholderAdapter.notifyDataSetChanged();
		} else {
			contentLv = bodyPtrlv.getRefreshableView();
		}
		contentLv.setDivider(null);
		adapter = new ProjectListAdapter();
		bodyPtrlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// isAdd changes only when no fetch is running, so a trigger that arrives mid-fetch
				// cannot flip the mode of the fetch in progress; loadData then ignores that
				// trigger.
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
		// Starts the first load as soon as the view is set up.
		bodyPtrlv.doPullRefreshing(true, 500);
	}

	@SuppressLint("HandlerLeak")
	protected void initHandler() {
		// Created while onCreateView runs on the UI thread, so handleMessage runs there and may
		// update views.
		dataLoadHandler = new Handler() {
			@SuppressLint("HandlerLeak")
			@Override
			public void handleMessage(Message msg) {
				// Every result clears the flag; case 2 sets it again.
				needRefresh = false;
				bodyPtrlv.setCurLastUpdatedLabel();
				switch (msg.what) {
				case 1:
					// On a replace load the old rows are dropped and the real adapter is
					// reattached, because an earlier empty or error state may have left the
					// placeholder in place.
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
						placeholderAdapter.setPlaceholderRes(R.drawable.xiaoshang_jing);
						placeholderAdapter.setPlaceholderText("您还没有收藏项目");
						placeholderAdapter.setOnPlaceholderClickListener(null);
						placeholderAdapter.notifyDataSetChanged();
						bodyPtrlv.setHasMoreData(false);
						bodyPtrlv.setScrollLoadEnabled(false);
					}
					// Only a full page advances page. Example: replies of 10, 10 and 3 items
					// request pages 0, 1 and 2, then loading stops.
					page++;
					break;
				case 2:
					if (getContext() != null) {
						Exception e = msg.obj instanceof Exception ? (Exception) msg.obj : null;
						if (e != null && e.getMessage() != null && e.getMessage().contains("net is not Active")) {
							Util.showSToast(getContext(), "网络连接失败，请检查您的网络");
						} else {
							Toast.makeText(getContext(), "加载失败", Toast.LENGTH_LONG).show();
						}
					}
					// The error placeholder replaces the list only when no rows are shown yet;
					// rows that are already loaded stay, and only the toast appears.
					if (collectBeans.size() == 0) {
						contentLv.setAdapter(placeholderAdapter);
						placeholderAdapter.setPlaceholderRes(R.drawable.xiaoshang_ku);
						placeholderAdapter.setPlaceholderText("出错啦，点我重试");
						// Unlike the empty state, the error state keeps the tap-to-retry listener.
						placeholderAdapter.restoreOnPlaceholderClickListener();
						placeholderAdapter.notifyDataSetChanged();
						bodyPtrlv.setHasMoreData(false);
						bodyPtrlv.setScrollLoadEnabled(false);
					}
					// 标记需要刷新
					needRefresh = true;
					break;
				case 3:
					// Last page: the same merge as case 1, but page is not advanced and scroll
					// loading is switched off whatever the result.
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
						placeholderAdapter.setPlaceholderRes(R.drawable.xiaoshang_jing);
						placeholderAdapter.setPlaceholderText("您还没有收藏项目");
						placeholderAdapter.setOnPlaceholderClickListener(null);
						placeholderAdapter.notifyDataSetChanged();
					}
					bodyPtrlv.setHasMoreData(false);
					bodyPtrlv.setScrollLoadEnabled(false);
					break;
				default:
					break;
				}
				// Both pull indicators are closed and isLoading is cleared last, for every message
				// code, so the next trigger can run.
				bodyPtrlv.onPullDownRefreshComplete();
				bodyPtrlv.onPullUpRefreshComplete();
				isLoading = false;
			}
		};
	}

	/**
	 * Binds the rows of collectBeans to project_item views and attaches an open action and a
	 * delete action to each row.
	 */
	class ProjectListAdapter extends BaseAdapter {

		private float proportion = 0.27f;
		private int iconWidth;
		private int iconHeight;

		public ProjectListAdapter() {
			DisplayMetrics metric = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
			// The icon is 27% of the screen width at a 4:3 ratio. Example: a width of 1080 px
			// gives 291.6, so the icon is 291 x 218 px.
			float width = metric.widthPixels * proportion;
			iconWidth = (int) width;
			iconHeight = (int) (width * 3 / 4);
		}

		@Override
		public int getCount() {
			return collectBeans == null ? 0 : collectBeans.size();
		}

		@Override
		public Object getItem(int position) {
			return collectBeans == null ? null : collectBeans.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint({ "InflateParams", "CommitTransaction" })
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// Views are inflated only for new rows; recycled rows reuse the ViewHolder stored in
			// their tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.project_item, null);
				holder.iconIv = (CacheImageView) convertView.findViewById(R.id.project_item_top_image_iv);
				holder.iconRl = (RelativeLayout) convertView.findViewById(R.id.project_item_top_image_rl);
				holder.titleTv = (TextView) convertView.findViewById(R.id.project_item_top_title_tv);
				holder.cataTv = (TextView) convertView.findViewById(R.id.project_item_top_cata_tv);
				holder.moneyTv = (TextView) convertView.findViewById(R.id.project_item_top_money_tv);
				holder.productTv = (TextView) convertView.findViewById(R.id.project_item_top_product_tv);
				holder.cityTv = (TextView) convertView.findViewById(R.id.project_item_top_city_tv);
				holder.payment_tv = (TextView) convertView.findViewById(R.id.project_item_top_payment_tv);

				holder.vGradeIv = (ImageView) convertView.findViewById(R.id.project_item_top_vGrade_iv);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final CollectBean mpbTemp = collectBeans.get(position);

			// Resets to the default image first, so a recycled row does not show the previous
			// item's picture while the new one loads.
			holder.iconIv.setImageResource(R.drawable.zwt_200_150);

			String grade = mpbTemp.getGrade();
			if (TextUtils.isEmpty(grade)) {
				holder.vGradeIv.setVisibility(View.GONE);
			} else {
				holder.vGradeIv.setVisibility(View.VISIBLE);
				// Only grades 1, 2 and 3 have a badge; any other non-empty value hides it, just as
				// an empty value does.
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

			String projectImageUrl = mpbTemp.getProjectSmallImage();
			// A value starting with http is used as a full URL; any other value is appended to the
			// API base as a path.
			if (!TextUtils.isEmpty(projectImageUrl) && projectImageUrl.startsWith("http")) {
				holder.iconIv.load(projectImageUrl);
			} else {
				holder.iconIv.load("http://api.example/app_api" + projectImageUrl);
			}

			if (!TextUtils.isEmpty(mpbTemp.getCity())) {
				holder.cityTv.setVisibility(View.VISIBLE);
				holder.cityTv.setText(mpbTemp.getCity());
			} else {
				holder.cityTv.setVisibility(View.GONE);
			}

			if (!TextUtils.isEmpty(mpbTemp.getProject_category())) {
				holder.cataTv.setVisibility(View.VISIBLE);
				holder.cataTv.setText(mpbTemp.getProject_category());
			} else {
				holder.cataTv.setVisibility(View.GONE);
			}

			// The payment field is hidden for every row in this list.
			holder.payment_tv.setVisibility(View.GONE);
			// The image and its container both get the size computed in the constructor.
			holder.iconIv.getLayoutParams().width = iconWidth;
			holder.iconIv.getLayoutParams().height = iconHeight;
			holder.iconRl.getLayoutParams().width = iconWidth;
			holder.iconRl.getLayoutParams().height = iconHeight;
			holder.titleTv.setText(mpbTemp.getProjectname());
			holder.moneyTv.setText(mpbTemp.getInvestment_amount());
			holder.productTv.setText(mpbTemp.getProducts());

			// The listeners are set again on each bind, so they capture the current row's mpbTemp
			// rather than the item a recycled view showed before.
			convertView.setOnClickListener(new View.OnClickListener() {
				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
					Intent i = new Intent(getActivity(), ProjectDetailActivity.class);
					i.putExtra("title", mpbTemp.getProjectname());
					i.putExtra("pid", mpbTemp.getProjectid());
					// Opens the detail screen with the project's title and id, a from value of 14
					// and request code 1537.
					i.putExtra("from", "14");
					startActivityForResult(i, 1537);
					getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			});

			convertView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					dialog = new AlertDialog.Builder(getActivity()).setMessage("是否删除此条收藏？").setPositiveButton("是", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// isDeleting stops a second confirmation from starting another request
							// until deleteHandler clears the flag.
							if (!isDeleting) {
								isDeleting = true;
								new Thread() {
									@Override
									public void run() {
										try {
											Map<String, String> params = new HashMap<String, String>();
											params.put("id", mpbTemp.getId());
											String entity = HttpUtil.post("http://api.example/app_api/api/v1/collect/cancel", params);
											// Only a respondcode of "1" counts as success; any
											// other code goes to the failure branch with no
											// exception attached.
											String result = JSON.parseObject(entity).getString("respondcode");
											// These fields are set before the message is sent, so
											// deleteHandler can read which row to remove and which
											// cache rows to match; the cache query uses type "2".
											deleteCollectBean = mpbTemp;
											curDelelteType = "2";
											curCollectId = mpbTemp.getProjectid();
											if ("1".equals(result)) {
												deleteHandler.sendEmptyMessage(1);
											} else {
												deleteHandler.sendEmptyMessage(2);
											}
										} catch (Exception e) {
											e.printStackTrace();
											Message msg = Message.obtain();
											msg.what = 2;
											msg.obj = e;
											deleteHandler.sendMessage(msg);
										}
									}
								}.start();
							}
						}
					}).setNegativeButton("否", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					}).create();
					dialog.show();
					// Returning true consumes the long press, so the row's click listener does not
					// fire as well.
					return true;
				}
			});
			return convertView;
		}

		class ViewHolder {
			public CacheImageView iconIv;
			public RelativeLayout iconRl;
			public TextView titleTv;
			public TextView cataTv;
			public ImageView vGradeIv;// v标状态
			public TextView moneyTv;
			public TextView productTv;
			public TextView cityTv;
			public TextView payment_tv;
		}
	}

	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");

	/**
	 * A time of zero gives an empty label; any other time is shown as month-day hour:minute in the
	 * device's default time zone.
	 */
	private String formatDateTime(long time) {
		return 0 == time ? "" : mDateFormat.format(new Date(time));
	}

	public void setLastUpdateTime(PullToRefreshListView ptrlv) {
		String text = formatDateTime(System.currentTimeMillis());
		ptrlv.setLastUpdatedLabel(text);
	}

	private Dialog dialog;
	CollectBean deleteCollectBean;
	Dao<UserCollect, Integer> mUserCollectDao;

	private void initLocalData() {
		try {
			// If the DAO cannot be obtained it stays null, and deleteHandler then skips the cache
			// clean-up.
			mUserCollectDao = DBHelper.getInstance(getActivity()).getUserCollectDao();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("NewApi")
	boolean isDeleting = false;
	String curDelelteType = "";
	String curCollectId = "";
	@SuppressLint("HandlerLeak")
	Handler deleteHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (deleteCollectBean != null) {
					// Removes the row by object equality with the bean captured when the row was
					// long-pressed.
					collectBeans.remove(deleteCollectBean);
					adapter.notifyDataSetChanged();
					if (collectBeans.size() == 0) {
						contentLv.setAdapter(placeholderAdapter);
						placeholderAdapter.setPlaceholderRes(R.drawable.xiaoshang_jing);
						placeholderAdapter.setPlaceholderText("您还没有收藏项目");
						placeholderAdapter.setOnPlaceholderClickListener(null);
						placeholderAdapter.notifyDataSetChanged();
						bodyPtrlv.setHasMoreData(false);
						bodyPtrlv.setScrollLoadEnabled(false);
					}
				}
				// 删除数据库缓存
				if (mUserCollectDao != null) {
					try {
						Map<String, Object> tempParams = new HashMap<String, Object>();
						tempParams.put("userId", SharePreferenceUtil.getUserid());
						tempParams.put("collectId", curCollectId);
						tempParams.put("type", curDelelteType);

						// queryForFieldValues returns rows where all three fields match; the
						// matching rows are then deleted in a single call.
						List<UserCollect> deleteDao = mUserCollectDao.queryForFieldValues(tempParams);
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
				// Shows no toast once the fragment is detached from its activity.
				if (getActivity() == null) {
					break;
				}
				if (msg.obj != null && msg.obj instanceof Exception) {
					Exception e = (Exception) msg.obj;
					if (e.getMessage() != null && e.getMessage().contains("net is not Active")) {
						Util.showSToast(getActivity(), "网络连接失败，请检查您的网络");
					} else {
						Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_LONG).show();
				}
				break;
			default:
				break;
			}
			// Cleared for every message code, so a new delete can be confirmed.
			isDeleting = false;
		}
	};
}
