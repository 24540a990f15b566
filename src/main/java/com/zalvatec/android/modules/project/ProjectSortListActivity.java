/*
 * Shows a paged, pull-to-refresh list of projects filtered by keyword, category ids and three
 * drop-down filters for money range, area and sort order. onCreate fills the filter option lists,
 * reads the intent extras and builds the result handler. It then binds the views and wires the
 * buttons and list, and the list's first pull refresh starts loadData. loadData runs a worker
 * thread that builds the query URL from the current filter fields, fetches and parses JSON, and
 * posts a result code to dataLoadHandler. The handler updates datas, the header text and the
 * adapters on the main thread, then clears isLoading. Choosing an option in the filter panel
 * (searchLv, driven by SearchItemAdapter) updates the filter fields and starts a fresh refresh.
 */
package com.zalvatec.android.modules.project;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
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
import com.zalvatec.android.common.adapter.ProjectAdapter;
import com.zalvatec.android.common.entity.ProjectBean;
import com.zalvatec.android.common.widget.HeaderTextView;
import com.zalvatec.android.common.widget.PressedLayout;
import com.zalvatec.android.common.widget.pullrefreshview.DispatchChildListView;
import com.zalvatec.android.common.widget.pullrefreshview.PullToRefreshBase;
import com.zalvatec.android.common.widget.pullrefreshview.PullToRefreshListView;
import com.zalvatec.android.modules.base.App78BaseActivity;
import com.zalvatec.android.modules.useraction.CustomEventUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 项目分类列表界面
 */
public class ProjectSortListActivity extends App78BaseActivity {

	/**
	 * Keys for the intent extras read in initInputParams; each value is read as a String.
	 */
	public static final String FROM = "from";
	public static final String TITLE = "title";
	public static final String KEYWORD = "keyword";
	public static final String TYEP_ID = "type_id";
	public static final String SUB_TYEP_ID = "sub_type_id";
	public static final String PROJECT_HOT_SRERCHVIEW_TYPEID = "ProjectHotSearchViewTypeId";
	
	private RelativeLayout contentRl;
	private ImageView backIv, rightIv;
	private TextView titleTv;

	private PressedLayout moneyPl, areaPl, sortPl;
	private TextView moneyTv, areaTv, sortTv;

	/**
	 * Filled by the worker thread, and read by the handler only after the result message for that
	 * load arrives.
	 */
	private List<ProjectBean> tempList = new ArrayList<ProjectBean>(); // 临时数据
	private List<ProjectBean> datas = new ArrayList<ProjectBean>(); // 显示的数据
	/**
	 * Set true in loadData before the thread starts and false only at the end of handleMessage, so
	 * every load path must post a message or loading stays blocked.
	 */
	protected boolean isLoading = false;// 正在加载中
	private PlaceholderAdapter placeholderAdapter;
	private ProjectAdapter adapter;
	private PullToRefreshListView bodyPtrlv;
	private DispatchChildListView contentLv;
	private HeaderTextView hearderTv;
	private ListView searchLv;

	/**
	 * Each entry is "label;value": SearchItemAdapter shows the part before ";" and sends the part
	 * after it as a query parameter.
	 */
	private List<String> moneys = new ArrayList<String>();
	private List<String> areas = new ArrayList<String>();
	private List<String> sorts = new ArrayList<String>();

	private String from = "-1";//页面跳转来源
	
	private String url = "";
	/**
	 * money, area and sort hold the query value, where empty means no filter; each matching Int
	 * holds the selected row index in the panel, 0 being the first option.
	 */
	private String money = "";
	private int moneyInt = 0;
	private String area = "";
	private int areaInt = 0;
	private String sort = "";
	private int sortInt = 0;

	private String typeId = "";
	private String hotsearchtypeId = "";
	private String subTypeId = "";
	private String keyword = "";
	private String title = "";

	/**
	 * True makes the next load append the following page; false resets page to 0 and replaces
	 * datas.
	 */
	boolean isAdd = false;
	/**
	 * Zero-based page number, advanced by the handler only after a full page (code 1).
	 */
	int page = 0;
	int size = 10;

	private String headString = "";

	SearchItemAdapter siAdapter = new SearchItemAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_project_sortlist);
		// Order matters: initTop reads the extras and views set by initInputParams and findView,
		// and initHandler must run before init, whose first refresh posts its result to
		// dataLoadHandler.
		loacalData();
		initInputParams();
		initHandler();
		findView();
		initTop();
		init();
	}

	/**
	 * Absent extras keep the field defaults, except title, which falls back to a fixed label.
	 */
	private void initInputParams() {
		Intent i = getIntent();
		Bundle b = i.getExtras();
		if (b != null) {
			typeId = getString(b, TYEP_ID, "");
			subTypeId = getString(b, SUB_TYEP_ID, "");
			keyword = getString(b, KEYWORD, "");
			title = getString(b, TITLE, "项目列表");
			hotsearchtypeId = getString(b, PROJECT_HOT_SRERCHVIEW_TYPEID, "");
			from = getString(b, FROM, "-1");
		}
	}

	private String getString(Bundle b, String key, String defaultValue) {
		// Bundle.getString returns null for an absent key, so the default is substituted here.
		String result = b.getString(key);
		if (result == null) {
			result = defaultValue;
		}
		return result;
	}

	private void loacalData() {
		// The first money and area entries carry 0, but the click handler turns row 0 into an
		// empty value so no filter is sent. Sort has no such row; sort starts empty, so no
		// sortType is sent until the user picks one.
		moneys.add("不限;0");
		moneys.add("1万以内;1");
		moneys.add("1-5万;2");
		moneys.add("5-10万;3");
		moneys.add("10-20万;4");
		moneys.add("20-50万;5");
		moneys.add("50-100万;6");
		moneys.add("100万以上;7");
		areas.add("不限;0");
		areas.add("华北地区;1");
		areas.add("东北地区;2");
		areas.add("华东地区;3");
		areas.add("华南地区;4");
		areas.add("西南地区;5");
		areas.add("西北地区;6");
		areas.add("华中地区;7");
		areas.add("港澳台地区;8");
		sorts.add("最热;auto");
		sorts.add("最新;datetimeDesc");
	}

	private void initTop() {
		backIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(titleTv.getWindowToken(), 0);
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		// A hot-search type id becomes the money filter. For example, "3" sets money to "3" and
		// moneyInt to 3, so row 3 is highlighted and the caption goes on the money button. keyword
		// is cleared and the title bar is left blank. parseInt throws on a non-numeric id.
		if (TextUtils.isEmpty(hotsearchtypeId)) {
			titleTv.setText(title);
		} else {
			titleTv.setText("");
			keyword = "";
			money = hotsearchtypeId;
			moneyInt = Integer.parseInt(hotsearchtypeId);
			moneyTv.setText(title);
		}
		rightIv.setVisibility(View.VISIBLE);
		rightIv.setImageResource(R.drawable.sy_so_q);
		rightIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(ProjectSortListActivity.this, ProjectSearchActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.momentary, R.anim.momentary);
			}
		});
	}

	@Override
	protected void findView() {
		backIv = (ImageView) findViewById(R.id.title_left_iv);
		titleTv = (TextView) findViewById(R.id.title_middle_tv);
		rightIv = (ImageView) findViewById(R.id.title_right_iv);

		moneyPl = (PressedLayout) findViewById(R.id.sortlist_money_btn);
		areaPl = (PressedLayout) findViewById(R.id.sortlist_area_btn);
		sortPl = (PressedLayout) findViewById(R.id.sortlist_sort_btn);

		moneyTv = (TextView) findViewById(R.id.sortlist_money_tv);
		areaTv = (TextView) findViewById(R.id.sortlist_area_tv);
		sortTv = (TextView) findViewById(R.id.sortlist_sort_tv);

		contentRl = (RelativeLayout) findViewById(R.id.sortlist_content_rl);
		bodyPtrlv = (PullToRefreshListView) findViewById(R.id.sortlist_content_ptrlv);
		searchLv = (ListView) findViewById(R.id.sortlist_search_lv);
	}

	@Override
	protected void loadData() {
		// A call made while a load is in flight does nothing; the refresh listeners still call it
		// on every pull.
		if (!isLoading) {
			isLoading = true;
			new Thread() {
				public void run() {
					try {
						// A fresh load always restarts from page 0; an append reuses the page the
						// handler advanced.
						if (!isAdd) {
							page = 0;
						}
						setCurUrl(page);
						String entity = HttpUtil.get(url);
						if (!TextUtils.isEmpty(entity)) {
							JSONObject jo = JSON.parseObject(entity);
							// "elements" becomes the page of projects and "responddesc" the header
							// text.
							tempList = JSON.parseArray(jo.getString("elements"), ProjectBean.class);
							headString = jo.getString("responddesc");
							// 1: 整页数据，还有更多；3: 不足一页，没有更多
							if (tempList.size() < size) {
								dataLoadHandler.sendEmptyMessage(3);
							} else {
								dataLoadHandler.sendEmptyMessage(1);
							}
						} else {
							dataLoadHandler.sendEmptyMessage(2);
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Any failure, parsing included, posts code 2 carrying the exception so
						// the handler can pick a message.
						Message msg = Message.obtain();
						msg.what = 2;
						msg.obj = e;
						dataLoadHandler.sendMessage(msg);
					}
				};
			}.start();
		}
	}

	@Override
	protected void init() {
		initButtons();
		initListView();
	}

	@SuppressLint("HandlerLeak")
	@Override
	protected void initHandler() {
		dataLoadHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Runs on the main thread, so the adapters and views are only touched here, never
				// from the worker.
				bodyPtrlv.setCurLastUpdatedLabel();
				switch (msg.what) {
				// Full page: a fresh load clears datas and puts the project adapter back in place
				// of the placeholder, then the new rows are appended and scroll loading is
				// enabled.
				case 1:
					if (TextUtils.isEmpty(headString)) {
						hearderTv.setGone();
					} else {
						hearderTv.setVisiable();
						hearderTv.setText(headString);
						contentLv.postInvalidate();
					}
					if (!isAdd) {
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

					// Only a full page advances page; a short page turns paging off instead.
					page++;
					break;
				// Short page: the header is updated only on a fresh load, and scroll loading is
				// turned off since nothing more is expected.
				case 3:
					if (!isAdd) {
						if (TextUtils.isEmpty(headString)) {
							hearderTv.setGone();
						} else {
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
				// Failure: the toast text depends on the exception message. The retry placeholder
				// appears only when no rows are shown; otherwise the rows already loaded stay
				// visible.
				case 2:
					hearderTv.setGone();
					if (msg.obj != null && msg.obj instanceof Exception) {
						Exception e = (Exception) msg.obj;
						if (e.getMessage() != null) {
							if (e.getMessage().contains("net is not Active")) {
								Toast.makeText(getApplicationContext(), "网络连接失败，请检查您的网络", Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(getApplicationContext(), "加载失败，出错啦", Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(getApplicationContext(), "加载失败，出错啦", Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(getApplicationContext(), "加载失败", Toast.LENGTH_LONG).show();
					}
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
				default:
					break;
				}
				// Both pull directions are completed and isLoading cleared for every code, so the
				// list never stays stuck in a refreshing state.
				bodyPtrlv.onPullDownRefreshComplete();
				bodyPtrlv.onPullUpRefreshComplete();
				isLoading = false;
			}
		};
	}

	private void initButtons() {
		// Each button closes the panel if it is open, whichever filter it shows. If the panel is
		// closed, it opens with this button's options, but only while no load is running;
		// otherwise a toast asks the user to wait.
		moneyPl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (searchLv.getVisibility() == View.VISIBLE) {
					doShrink();
				} else {
					if (!isLoading) {
						if (searchLv.getVisibility() == View.GONE) {
							doExpand(0);
						}
					} else {
						Toast.makeText(getApplicationContext(), "正在加载中，请稍候再试", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		areaPl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (searchLv.getVisibility() == View.VISIBLE) {
					doShrink();
				} else {
					if (!isLoading) {
						if (searchLv.getVisibility() == View.GONE) {
							doExpand(1);
						}
					} else {
						Toast.makeText(getApplicationContext(), "正在加载中，请稍候再试", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		sortPl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (searchLv.getVisibility() == View.VISIBLE) {
					doShrink();
				} else {
					if (!isLoading) {
						if (searchLv.getVisibility() == View.GONE) {
							doExpand(2);
						}
					} else {
						Toast.makeText(getApplicationContext(), "正在加载中，请稍候再试", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	private void initListView() {
		// The header view is added before any adapter is set, which older ListView versions
		// require.
		hearderTv = new HeaderTextView(this);

		bodyPtrlv.setPullLoadEnabled(false);
		bodyPtrlv.setHasMoreData(false);
		bodyPtrlv.setScrollLoadEnabled(false);
		contentLv = (DispatchChildListView) bodyPtrlv.getRefreshableView();
		
		contentLv.addHeaderView(hearderTv);
		hearderTv.setGone();

		contentLv.setDivider(null);
		// Starts in a loading state; tapping the placeholder retries with a pull refresh when
		// idle.
		placeholderAdapter = new PlaceholderAdapter(this, R.drawable.xiaoshang_loading, "正在加载...", new PlaceholderAdapter.OnPlaceholderClickListener() {
			@Override
			public void onClick(View v) {
				if (!isLoading) {
					bodyPtrlv.doPullRefreshing(true, 500);
				}
			}
		});
		adapter = new ProjectAdapter(this, datas, false,from);

		adapter.notifyDataSetChanged();
		// Pull down sets a fresh load and pull up an append. isAdd changes only when idle, so a
		// load in flight keeps its mode.
		bodyPtrlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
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
		contentLv.setAdapter(placeholderAdapter);
		// The first load is started through the pull-to-refresh view, after 500 ms.
		bodyPtrlv.doPullRefreshing(true, 500);

		// 筛选按钮列表
		searchLv.setDivider(null);
		searchLv.setVerticalScrollBarEnabled(false);
		siAdapter = new SearchItemAdapter();
		searchLv.setAdapter(siAdapter);
	}

	/**
	 * Rebuilds url from scratch on each call: the first parameter follows "?" and the rest follow
	 * "&". Only keyword is URL-encoded; the other values are inserted as they are.
	 */
	private void setCurUrl(int page) throws UnsupportedEncodingException {
		String action = "";
		url = "http://api.example/app_api/api/v1/category/index/list";
		List<String> params = new ArrayList<String>();
		if (!(TextUtils.isEmpty(keyword))) {
			params.add("search_LIKE_itemName=" + URLEncoder.encode(keyword, "UTF-8"));
			// action records six values joined by ";" with "-1" for each empty one. For example,
			// typeId "5", sort "auto" and everything else empty give "-1;5;-1;-1;-1;auto".
			action = action + keyword + ";";
		} else {
			action = action + "-1" + ";";
		}
		if (!(TextUtils.isEmpty(typeId))) {
			params.add("categoryId=" + typeId);
			action = action + typeId + ";";
		} else {
			action = action + "-1" + ";";
		}
		if (!(TextUtils.isEmpty(subTypeId))) {
			params.add("subTypeId=" + subTypeId);
			action = action + subTypeId + ";";
		} else {
			action = action + "-1" + ";";
		}
		if (!(TextUtils.isEmpty(money))) {
			params.add("itemTypeId=" + money);
			action = action + money + ";";
		} else {
			action = action + "-1" + ";";
		}
		if (!(TextUtils.isEmpty(area))) {
			params.add("areaType=" + area);
			action = action + area + ";";
		} else {
			action = action + "-1" + ";";
		}
		if (!(TextUtils.isEmpty(sort))) {
			params.add("sortType=" + sort);
			action = action + sort;
		} else {
			action = action + "-1";
		}

		// For example, page 2 appends "page=2&page.size=10".
		params.add("page=" + page);
		params.add("page.size=" + size);
		for (int i = 0; i < params.size(); i++) {
			if (i == 0) {
				url = url + "?";
			} else {
				url = url + "&";
			}
			url = url + params.get(i);
		}

		// Logged on every load, appends included.
		CustomEventUtil.addEvent(getApplicationContext(), "47", action);
	}

	/**
	 * Only the pressed button stays highlighted. i selects the option list: 0 money, 1 area, 2
	 * sort.
	 */
	private void doExpand(int i) {
		moneyPl.setSelected(false);
		areaPl.setSelected(false);
		sortPl.setSelected(false);
		switch (i) {
		case 0:
			moneyPl.setSelected(true);
			break;
		case 1:
			areaPl.setSelected(true);
			break;
		case 2:
			sortPl.setSelected(true);
			break;
		}
		siAdapter.setIndex(i);
		if (searchLv.getVisibility() == View.GONE) {
			searchLv.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Clears all highlights and hides the panel.
	 */
	private void doShrink() {
		moneyPl.setSelected(false);
		areaPl.setSelected(false);
		sortPl.setSelected(false);
		if (searchLv.getVisibility() == View.VISIBLE) {
			searchLv.setVisibility(View.GONE);
		}
	}

	/**
	 * index picks the option list: 0 money, 1 area, 2 sort. Any other value leaves an empty list
	 * with a count of 0.
	 */
	class SearchItemAdapter extends BaseAdapter {

		private int index = 0;

		/**
		 * Invalidating makes the list rebuild its rows for the newly chosen option list.
		 */
		public void setIndex(int index) {
			this.index = index;
			notifyDataSetInvalidated();
		}

		@Override
		public int getCount() {
			List<String> temp = new ArrayList<String>();
			switch (index) {
			case 0:
				temp = moneys;
				break;
			case 1:
				temp = areas;
				break;
			case 2:
				temp = sorts;
				break;
			}
			return temp.size();
		}

		@Override
		public Object getItem(int position) {
			List<String> temp = new ArrayList<String>();
			switch (index) {
			case 0:
				temp = moneys;
				break;
			case 1:
				temp = areas;
				break;
			case 2:
				temp = sorts;
				break;
			}
			return temp.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		public View getView(int position, View convertView, ViewGroup parent) {
			List<String> temp = new ArrayList<String>();
			int curSeleceted = 0;
			switch (index) {
			case 0:
				temp = moneys;
				curSeleceted = moneyInt;
				break;
			case 1:
				temp = areas;
				curSeleceted = areaInt;
				break;
			case 2:
				temp = sorts;
				curSeleceted = sortInt;
				break;
			}
			final String cub = temp.get(position);
			// Copied into a final local so the click listener sees the selection as it was when
			// this row was built.
			final int curSeleceted1 = curSeleceted;

			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(ProjectSortListActivity.this).inflate(R.layout.item_sort_search, null);
				holder.sortSearchTv = (TextView) convertView.findViewById(R.id.sort_search_tv);
				holder.sortSearchIv = (ImageView) convertView.findViewById(R.id.sort_search_iv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String text = cub.split(";")[0];
			holder.sortSearchTv.setText(text);
			// The row whose position matches the stored selection index is highlighted and shows
			// the check image.
			if (curSeleceted1 == position) {
				holder.sortSearchTv.setSelected(true);
				holder.sortSearchIv.setVisibility(View.VISIBLE);
			} else {
				holder.sortSearchTv.setSelected(false);
				holder.sortSearchIv.setVisibility(View.GONE);
			}
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Clicking the selected row does nothing. For example, tapping row 3 of money
					// ("5-10万;3") sets money to "3", moneyTv to "5-10万" and moneyInt to 3. Row 0
					// of money or area clears that filter, while a sort row always sends its
					// value.
					if (curSeleceted1 != position) {
						switch (index) {
						case 0:
							if (position == 0) {
								money = "";
							} else {
								money = cub.split(";")[1];
							}
							moneyTv.setText(cub.split(";")[0]);
							moneyInt = position;
							break;
						case 1:
							if (position == 0) {
								area = "";
							} else {
								area = cub.split(";")[1];
							}
							areaTv.setText(cub.split(";")[0]);
							areaInt = position;
							break;
						case 2:
							sort = cub.split(";")[1];
							sortTv.setText(cub.split(";")[0]);
							sortInt = position;
							break;
						}
						// The event value is index plus one, so choosing an area logs "2".
						CustomEventUtil.addEvent(getApplicationContext(), "42", index + 1 + "");
						// Starts a pull-down refresh after 100 ms; the pull-down listener then
						// makes it a fresh load from page 0 using the new filter.
						bodyPtrlv.doPullRefreshing(true, 100);
						doShrink();
						notifyDataSetInvalidated();
					}
				}
			});
			return convertView;
		}

		class ViewHolder {
			public TextView sortSearchTv;
			public ImageView sortSearchIv;
		}
	}
}
