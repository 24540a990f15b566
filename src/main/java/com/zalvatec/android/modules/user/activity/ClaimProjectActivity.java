/*
 * Shows a paged list of unclaimed projects fetched from a web API and lets the user open or claim
 * each one. loadData fetches one page on a background thread into tempList and posts a result code
 * to dataLoadHandler. On the main thread, the handler merges that page into collectBeans, switches
 * the list between ProjectAdapter and a placeholder adapter, and clears isLoading. A pull-down
 * sets isAdd false, so the next fetch restarts at page 0 and replaces the rows; scrolling to the
 * end sets isAdd true to append the next page. findView, init and initHandler must run before
 * loadData, because the views and the handler they set up are used on the load path.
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
import com.zalvatec.android.common.widget.CacheImageView;
import com.zalvatec.android.common.widget.pullrefreshview.PullToRefreshBase;
import com.zalvatec.android.common.widget.pullrefreshview.PullToRefreshListView;
import com.zalvatec.android.modules.base.App78BaseActivity;
import com.zalvatec.android.modules.project.BindPhoneActivity;
import com.zalvatec.android.modules.project.ProjectDetailActivity;
import com.zalvatec.android.modules.project.entity.UserCollect;
import com.zalvatec.android.modules.user.activity.fragmentactivity.MyUpLoadProjectActivity;
import com.zalvatec.android.modules.user.entity.ClaimProjectBean;
import com.zalvatec.android.modules.user.utils.Util;
import com.j256.ormlite.dao.Dao;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** 待认领项目 */
public class ClaimProjectActivity extends App78BaseActivity {

	private PullToRefreshListView bodyPtrlv;

	private ListView contentLv;

	private PlaceholderAdapter placeholderAdapter;

	private ProjectAdapter adapter;

	/**
	 * Latest page parsed by the background thread; it is replaced on each fetch and read by
	 * dataLoadHandler once the result message arrives.
	 */
	private List<ClaimProjectBean> tempList = new ArrayList<ClaimProjectBean>();

	/**
	 * All rows currently shown and the list ProjectAdapter reads from; it is cleared on a fresh
	 * load (isAdd false) and extended on appends.
	 */
	private List<ClaimProjectBean> collectBeans = new ArrayList<ClaimProjectBean>();

	private ImageView title_left_iv;
	private TextView title_middle_tv;
	private ImageView title_right_iv;

	/**
	 * Receives the result codes posted by the loading thread: 1 for a full page, 2 for a failure,
	 * 3 for a short page meaning there is no more data.
	 */
	private Handler dataLoadHandler;

	Dao<UserCollect, Integer> mUserCollectDao;
	/**
	 * Cleared on every handler message and set again only after a failed load.
	 */
	public static boolean needRefresh = false;

	/**
	 * True when the next load appends the following page; false when it restarts at page 0 and
	 * replaces the list.
	 */
	boolean isAdd = false;

	/**
	 * Index of the next page to request; it is advanced only after a full page (code 1).
	 */
	int page = 0;

	/**
	 * Page-length threshold: a page with fewer rows than this is taken as the last one.
	 */
	int size = 10;

	/**
	 * Set before a fetch starts and cleared at the end of handleMessage, so only one request runs
	 * at a time.
	 */
	boolean isLoading = false;

	public boolean isShowing = true;
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat mDateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_claimproject);
		// Views must be looked up before init wires listeners to them, and the handler must exist
		// before loadData's thread posts to it.
		findView();
		init();
		initHandler();
		loadData();
	}

	@Override
	protected void findView() {
		bodyPtrlv = (PullToRefreshListView) findViewById(R.id.claimproject_listview);

		title_left_iv = (ImageView) this.findViewById(R.id.title_left_iv);
		title_middle_tv = (TextView) this.findViewById(R.id.title_middle_tv);
		title_right_iv = (ImageView) this.findViewById(R.id.title_right_iv);
		title_middle_tv.setText("待认领项目");
	}

	@Override
	protected void loadData() {
		// Returns at once while a fetch is in flight, so a second pull or a placeholder retry does
		// not start a parallel request.
		if (!isLoading) {
			isLoading = true;

			new Thread() {

				@Override
				public void run() {
					try {
						// A fresh load restarts from the first page. Example: after two full
						// pages, page is 2; a pull-down sets isAdd false and this resets it to 0.
						if (!isAdd) {
							page = 0;
						}
						String result = HttpUtil.get(
								"http://api.projects.example/app_api/api/v1/project/unclaim"
										+ "?page=" + page);
						tempList = JSON
								.parseArray(result, ClaimProjectBean.class);

						// Any page with fewer than 10 rows, including an empty one, ends paging
						// with code 3; 10 or more rows posts code 1 and leaves paging open.
						if (tempList.size() < size) {
							dataLoadHandler.sendEmptyMessage(3);
						} else {
							dataLoadHandler.sendEmptyMessage(1);
						}

					} catch (Exception e) {
						e.printStackTrace();
						// Any failure in the request or in parsing is sent with code 2 and the
						// exception itself, so the handler can inspect its message.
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
		title_left_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Util.hideSoftKeyboard(ClaimProjectActivity.this, v);
				ClaimProjectActivity.this.finish();
				ClaimProjectActivity.this.overridePendingTransition(
						R.anim.push_right_in, R.anim.push_right_out);
			}
		});

		title_right_iv.setVisibility(View.VISIBLE);
		title_right_iv.setImageResource(R.drawable.sy_so_q);
		title_right_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Util.hideSoftKeyboard(ClaimProjectActivity.this, v);
				Intent i = new Intent(ClaimProjectActivity.this,
						ClaimProjectSearchActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});

		// More rows are loaded by scrolling to the end of the list rather than by a pull-up
		// gesture.
		bodyPtrlv.setPullLoadEnabled(false);
		bodyPtrlv.setScrollLoadEnabled(true);

		// Shown in place of the rows on error or when the list is empty; its click retries through
		// a pull refresh unless a load is already running.
		placeholderAdapter = new PlaceholderAdapter(this,
				R.drawable.xiaoshang_loading, "加载中...",
				new PlaceholderAdapter.OnPlaceholderClickListener() {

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
			placeholderAdapter.setPlaceholderText("您还没有可认领项目");
			placeholderAdapter.setOnPlaceholderClickListener(null);
			placeholderAdapter.notifyDataSetChanged();
		} else {
			// The inner ListView of the pull-to-refresh widget is where both adapters are set.
			contentLv = bodyPtrlv.getRefreshableView();
		}
		contentLv.setDivider(null);
		adapter = new ProjectAdapter();
		bodyPtrlv
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// isAdd is changed only when idle, so a gesture during a load leaves the
						// running request's mode alone; loadData then returns without fetching.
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
		bodyPtrlv.doPullRefreshing(true, 500);

	}

	@SuppressLint("HandlerLeak") @Override
	protected void initHandler() {
		dataLoadHandler = new Handler() {
			@SuppressLint("HandlerLeak")
			@Override
			public void handleMessage(Message msg) {
				// Any result clears needRefresh; only the failure case sets it again below.
				needRefresh = false;
				bodyPtrlv.setCurLastUpdatedLabel();
				switch (msg.what) {
				case 1:
					// On a fresh load, the real adapter replaces any placeholder and the old rows
					// are dropped before the new page is appended.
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
						placeholderAdapter.setPlaceholderText("您还没有可认领项目");
						placeholderAdapter.setOnPlaceholderClickListener(null);
						placeholderAdapter.notifyDataSetChanged();
						bodyPtrlv.setHasMoreData(false);
						bodyPtrlv.setScrollLoadEnabled(false);
					}

					// Advanced only here. Example: page 0 returns 10 rows, page becomes 1, and the
					// next scroll load fetches ?page=1.
					page++;
					break;

				case 2:
					// The network toast is shown only when the exception text contains the "net is
					// not Active" marker; the generic toast is used when the message carries no
					// exception.
					if (msg.obj != null && msg.obj instanceof Exception) {
						Exception e = (Exception) msg.obj;
						if (e.getMessage() != null
								&& e.getMessage().contains(
										"net is not Active")) {
							Util.showSToast(ClaimProjectActivity.this,
									"网络连接失败，请检查您的网络");
						}
					} else {
						Toast.makeText(ClaimProjectActivity.this, "加载失败",
								Toast.LENGTH_LONG).show();
					}

					// Rows that are already shown are kept when a later page fails. The retry
					// placeholder appears only when nothing is loaded, and the retry click
					// listener given in init is put back.
					if (collectBeans.size() == 0) {
						contentLv.setAdapter(placeholderAdapter);
						placeholderAdapter.setPlaceholderRes(R.drawable.xiaoshang_ku);
						placeholderAdapter.setPlaceholderText("出错啦，点我重试");
						placeholderAdapter.restoreOnPlaceholderClickListener();
						placeholderAdapter.notifyDataSetChanged();
						bodyPtrlv.setHasMoreData(false);
						bodyPtrlv.setScrollLoadEnabled(false);
					}
					// Left true after a failure; any later message clears it.
					needRefresh = true;
					break;
				case 3:
					// Code 3 is a page shorter than 10 rows: it is merged like code 1, but page is
					// not advanced and scroll loading is switched off below.
					Util.showSToast(ClaimProjectActivity.this, "没有更多数据了");
					if (!isAdd) {
						contentLv.setAdapter(adapter);
						collectBeans.clear();
						adapter.notifyDataSetChanged();
					}
					collectBeans.addAll(tempList);

					if (collectBeans.size() > 0) {
						adapter.notifyDataSetChanged();
					} else {
						// Reached when no rows are held after merging, for example when a fresh
						// load returns an empty page.
						contentLv.setAdapter(placeholderAdapter);
						placeholderAdapter.setPlaceholderRes(R.drawable.xiaoshang_jing);
						placeholderAdapter.setPlaceholderText("没有更多数据了");
						placeholderAdapter.setOnPlaceholderClickListener(null);
						placeholderAdapter.notifyDataSetChanged();
					}

					bodyPtrlv.setHasMoreData(false);
					bodyPtrlv.setScrollLoadEnabled(false);
					break;
				default:
					break;
				}
				// Both refresh indicators are closed whatever the code, and isLoading is cleared
				// last so a new load can begin.
				bodyPtrlv.onPullDownRefreshComplete();
				bodyPtrlv.onPullUpRefreshComplete();
				isLoading = false;
			}
		};
	}

	/**
	 * 将时间毫秒转换为日期时间字符串，0 时返回空串
	 * */
	private String formatDateTime(long time) {
		if (0 == time) {
			return "";
		}

		return mDateFormat.format(new Date(time));
	}

	public void setLastUpdateTime(PullToRefreshListView ptrlv) {
		// Stamps the widget's last-updated label with the current time in yyyy-MM-dd HH:mm form.
		String text = formatDateTime(System.currentTimeMillis());
		ptrlv.setLastUpdatedLabel(text);
	}

	class ProjectAdapter extends BaseAdapter {

		/**
		 * Image width as a fraction of the screen width.
		 */
		private float proportion = 0.27f;

		private int iconWidth;

		private int iconHeight;

		public ProjectAdapter() {
			DisplayMetrics metric = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metric);
			// Example: a 1080 px wide screen gives f = 291.6, so the icon is 291 px wide and (int)
			// 218.7 = 218 px tall, a 4:3 box.
			float f = (metric.widthPixels) * proportion;
			iconWidth = (int) f;
			iconHeight = (int) (f * 3 / 4);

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
			// Rows are recycled: a view is inflated and its children cached in a ViewHolder tag
			// only the first time; later calls reuse the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = (View) LayoutInflater.from(
						ClaimProjectActivity.this).inflate(
						R.layout.projectclaim_item, null);

				holder.iconIv = (CacheImageView) convertView
						.findViewById(R.id.project_item_top_image_iv);
				holder.iconRl = (RelativeLayout) convertView
						.findViewById(R.id.project_item_top_image_rl);
				holder.newIcon = (ImageView) convertView
						.findViewById(R.id.project_item_top_new_image);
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
				holder.numTv = (TextView) convertView
						.findViewById(R.id.project_item_top_nums_tv);
				holder.claimicon = (ImageView) convertView
						.findViewById(R.id.claimicon_iv);
				holder.paymentTv = (TextView) convertView
						.findViewById(R.id.project_item_top_payment_tv);
				holder.vGradeIv = (ImageView) convertView
						.findViewById(R.id.project_item_top_vGrade_iv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.titleTv.setMaxEms(7);
			final ClaimProjectBean mpbTemp = collectBeans.get(position);

			// Every field is set on each call, including visibility, because a recycled view still
			// carries the previous row's state.
			holder.vGradeIv.setVisibility(View.GONE);

			if (TextUtils.isEmpty(mpbTemp.getProject_category())) {
				holder.cataTv.setVisibility(View.GONE);
			} else {
				holder.cataTv.setVisibility(View.VISIBLE);
				holder.cataTv.setText(mpbTemp.getProject_category());
			}
			String isnew;
			// A null flag is treated as empty, so the new badge shows only for the exact value
			// "1".
			if (mpbTemp.getIsNew() == null) {
				isnew = "";
			} else {
				isnew = mpbTemp.getIsNew();
			}
			if (isnew.equals("1"))
				holder.newIcon.setVisibility(View.VISIBLE);
			else
				holder.newIcon.setVisibility(View.GONE);

			// The default image is set first so that a recycled row does not show the previous
			// project's picture while the new one loads.
			holder.iconIv.setImageResource(R.drawable.zwt_200_150);
			String projectImageUrl = mpbTemp.getProjectSmallImage();
			if (!TextUtils.isEmpty(projectImageUrl)
					&& projectImageUrl.startsWith("http")) {
				holder.iconIv.load(projectImageUrl);
			} else {
				// relative image paths are served from the API host
				holder.iconIv.load("http://api.projects.example/app_api" + projectImageUrl);
			}

			// Both the image and its container take the size computed in the constructor.
			holder.iconIv.getLayoutParams().width = iconWidth;
			holder.iconIv.getLayoutParams().height = iconHeight;
			holder.iconRl.getLayoutParams().width = iconWidth;
			holder.iconRl.getLayoutParams().height = iconHeight;
			holder.titleTv.setText(mpbTemp.getProjectname());
			holder.moneyTv.setText(mpbTemp.getInvestment_amount());
			holder.productTv.setText(mpbTemp.getProducts());

			holder.numTv.setVisibility(View.GONE);
			if (TextUtils.isEmpty(mpbTemp.getCity())) {
				holder.cityTv.setVisibility(View.GONE);
			} else {
				holder.cityTv.setVisibility(View.VISIBLE);
				holder.cityTv.setText(mpbTemp.getCity());
			}

			holder.paymentTv.setVisibility(View.GONE);

			// Listeners are recreated on each call so that they capture this row's bean, not the
			// one the recycled view was bound to before.
			holder.claimicon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Without a stored phone number, claiming opens phone binding after a
					// one-second delay and passes the project id and the origin; with one, it
					// opens the upload screen in claim mode.
					String phoneNum = SharePreferenceUtil.getPhonenum();
					if (TextUtils.isEmpty(phoneNum)) {
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								Intent intent = new Intent(
										ClaimProjectActivity.this,
										BindPhoneActivity.class);
								intent.putExtra("from", "ClaimProject");
								intent.putExtra("to", "Claim");
								intent.putExtra("pid", mpbTemp.getProjectid());
								ClaimProjectActivity.this.startActivity(intent);
								ClaimProjectActivity.this.overridePendingTransition(
										R.anim.push_left_in,
										R.anim.push_left_out);
							}
						}, 1000);

					} else {
						Intent intent = new Intent(ClaimProjectActivity.this,
								MyUpLoadProjectActivity.class);
						intent.putExtra("from", "claim");
						intent.putExtra("pid", mpbTemp.getProjectid());
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					}
				}
			});

			// Tapping anywhere else on the row opens the project's detail screen with its name and
			// id.
			convertView.setOnClickListener(new View.OnClickListener() {

				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {

					Intent i = new Intent(ClaimProjectActivity.this,
							ProjectDetailActivity.class);
					i.putExtra("title", mpbTemp.getProjectname());
					i.putExtra("pid", mpbTemp.getProjectid());
					i.putExtra("from", "16");
					startActivity(i);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				}
			});

			return convertView;
		}

		class ViewHolder {
			public CacheImageView iconIv;
			public RelativeLayout iconRl;
			public ImageView newIcon;
			public TextView titleTv;
			public TextView moneyTv;
			public TextView productTv;
			public TextView cityTv;
			public TextView cataTv;
			public TextView numTv;
			public TextView paymentTv;
			public ImageView vGradeIv;
			public ImageView claimicon;
		}

	}

}
