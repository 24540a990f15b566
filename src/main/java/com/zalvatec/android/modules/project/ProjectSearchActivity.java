/*
 * Runs a project keyword search screen: the user types a query, sees locally stored past searches
 * under a hot-search header, and gets server suggestions while the soft keyboard is up. onCreate
 * calls findView and then init, which builds the history list, editor listeners and suggestion
 * list; onResume reloads history from the ORMLite table. Every search path goes through doSearch,
 * which records the words with a timestamp and opens ProjectSortListActivity with the keyword.
 * HistoryAdapter reads the historys field that doRefresh replaces, and LianxiangAdapter reads
 * lianxiangs, which the background task fills from the text captured in lianxiangTxt.
 */
package com.zalvatec.android.modules.project;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.ami.bal.util.HttpUtil;
import com.zalvatec.android.R;
import com.zalvatec.android.common.db.DBHelper;
import com.zalvatec.android.common.widget.ClearEditText;
import com.zalvatec.android.common.widget.ResizeRelativeLayout;
import com.zalvatec.android.modules.base.App78BaseActivity;
import com.zalvatec.android.modules.project.entity.ProjectSearchHistoryBean;
import com.zalvatec.android.modules.project.widget.ProjectHotSearchView;
import com.zalvatec.android.modules.useraction.CustomEventUtil;
import com.j256.ormlite.dao.Dao;

import java.net.URLEncoder;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ProjectSearchActivity extends App78BaseActivity {

	private ResizeRelativeLayout mainRrl;
	private ClearEditText mSearchEt;
	private ImageView backIv;
	private TextView mSearchTv;

	private ListView mHistoryLv, mLianxiangLv;
	private ProjectHotSearchView mHotSearchView;
	private TextView mFooterTv;

	/**
	 * Replaced as a whole by doRefresh; the adapter reads this field on each call, so it sees the
	 * new list after being notified.
	 */
	private List<ProjectSearchHistoryBean> historys = new ArrayList<>();
	private HistoryAdapter adapter;
	/**
	 * Copy of the input taken on the UI thread just before each suggestion task starts; the task
	 * reads it from its background thread.
	 */
	private String lianxiangTxt = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_projectsearch);
		findView();
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here makes a search recorded before opening the result screen show at the top
		// when the user comes back.
		doRefresh();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			mSearchEt.requestFocus();
		}
	}

	@Override
	protected void returnHook() {
		finish();
		overridePendingTransition(R.anim.momentary, R.anim.momentary);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen with the same animation as returnHook; any other key gets the
		// default handling and its result.
		boolean result = true;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.momentary, R.anim.momentary);
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@SuppressLint("CutPasteId")
	@Override
	protected void findView() {
		mainRrl = (ResizeRelativeLayout) findViewById(R.id.projectsearch_main_rrl);
		mSearchEt = (ClearEditText) findViewById(R.id.projectsearch_topsearch_et);
		backIv = (ImageView) findViewById(R.id.back_iv);
		mSearchTv = (TextView) findViewById(R.id.projectsearch_topcancel_tv);
		mHistoryLv = (ListView) findViewById(R.id.projectsearch_history_lv);
		mLianxiangLv = (ListView) findViewById(R.id.projectsearch_lianxiang_lv);
	}

	@Override
	protected void loadData() {

	}

	@Override
	protected void init() {
		initListView();
		initEdit();
		initSearchText();
		backIv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// While the keyboard compresses the layout, the first tap only hides the keyboard;
				// a tap with the keyboard gone hides input and closes the screen.
				if(mainRrl.isCompressed()) {
					hideSoftKeyboard();
				} else {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mSearchEt.getWindowToken(), 0);
					finish();
					overridePendingTransition(R.anim.momentary, R.anim.momentary);
				}
			}
		});
	}

	private void initSearchText() {
		lianxiangAdapter = new LianxiangAdapter();
		// Layout is compressed while the soft keyboard is shown: show suggestions then
		mainRrl.setOnCompressListener(new ResizeRelativeLayout.OnCompressListener() {
			@Override
			public void onCompress(boolean isCompressed) {
				// Keyboard shown: fetch suggestions for the current text. Keyboard gone: hide the
				// suggestion list but keep its contents.
				if (isCompressed) {
					doLianxiang();
				} else {
					mLianxiangLv.setVisibility(View.GONE);
				}
			}
		});
		mLianxiangLv.setAdapter(lianxiangAdapter);
		mLianxiangLv.setDivider(null);
	}

	private void doLianxiang() {
		lianxiangTxt = mSearchEt.getText().toString();
		// The "" argument is not read; the task uses lianxiangTxt.
		new LianxiangAsyncTask().execute("");
	}
	
	private void doSearch(String searchWords, int type) {
		// Empty words do nothing: no history row, no navigation.
		if (!TextUtils.isEmpty(searchWords)) {
			try {
				Dao<ProjectSearchHistoryBean, Integer> projectSearchDao = DBHelper
						.getInstance(this).getProjectSearchHistoryBeanDao();
				// Upsert by exact words: searching "bridge" twice keeps one row whose time is
				// bumped, so it sorts first in doRefresh.
				List<ProjectSearchHistoryBean> results = projectSearchDao
						.queryBuilder().where().eq("searchWords", searchWords)
						.query();
				if (results != null && results.size() > 0) {
					results.get(0).setSearchTime(System.currentTimeMillis());
					projectSearchDao.update(results.get(0));
				} else {
					ProjectSearchHistoryBean pshb = new ProjectSearchHistoryBean();
					pshb.setSearchTime(System.currentTimeMillis());
					pshb.setSearchWords(searchWords);
					projectSearchDao.create(pshb);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mSearchEt.getWindowToken(), 0);
			Intent i = new Intent(this, ProjectSortListActivity.class);
			Bundle b = new Bundle();
			// Type 0 is used for typed text and suggestions, type 1 for history taps; any other
			// type leaves "from" unset.
			switch (type) {
			case 0:
				b.putString("from", "8_0");
				break;
			case 1:
				b.putString("from", "8_2");
				break;
			}
			b.putString("keyword", searchWords);
			b.putString("title", searchWords);
			i.putExtras(b);
			startActivity(i);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	private void doRefresh() {
		try {
			Dao<ProjectSearchHistoryBean, Integer> projectSearchDao = DBHelper
					.getInstance(this).getProjectSearchHistoryBeanDao();
			// Descending searchTime puts the newest search first.
			historys = projectSearchDao.queryBuilder()
					.orderBy("searchTime", false).query();
			if (historys == null) {
				historys = new ArrayList<ProjectSearchHistoryBean>();
			}
			if (historys.size() > 0) {
				// The footer label depends on whether any history exists; its click handler does
				// nothing on an empty list.
				mFooterTv.setText("清空搜索历史记录");
			} else {
				mFooterTv.setText("暂无搜索历史记录");
			}
			// Needs adapter and mFooterTv, both created in initListView, so init must run before
			// the first onResume.
			adapter.notifyDataSetInvalidated();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private void initEdit() {
		mSearchEt.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean result = false;
				// Only the Search action with non-blank text is consumed; returning false lets
				// other actions get default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						&& !"".equals(mSearchEt.getText().toString().trim())) {
					CustomEventUtil.addEvent(getApplicationContext(),
							"27",
							"2;" + mSearchEt.getText().toString());
					doSearch(mSearchEt.getText().toString().trim(), 0);
					result = true;
				}
				return result;
			}

		});
		mSearchEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit starts a new suggestion request, so several can run at once.
				doLianxiang();
			}
		});
		mSearchTv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CustomEventUtil.addEvent(getApplicationContext(),
						"27",
						"2;" + mSearchEt.getText().toString());
				// No blank check here: doSearch gets the trimmed text, so "   " becomes "" and
				// nothing happens.
				doSearch(mSearchEt.getText().toString().trim(), 0);
			}
		});
	}

	private void initListView() {
		mHotSearchView = new ProjectHotSearchView(this);
		mFooterTv = new TextView(this);
		mFooterTv.setText("清空搜索历史记录");
		mFooterTv.setTextSize(18);
		mFooterTv.setTextColor(getResources().getColorStateList(R.color.red));
		mFooterTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (historys != null && historys.size() > 0) {
					try {
						// A delete builder with no where clause removes every history row;
						// doRefresh then empties the list and switches the footer label.
						DBHelper.getInstance(ProjectSearchActivity.this)
								.getProjectSearchHistoryBeanDao()
								.deleteBuilder().delete();
						doRefresh();
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}
		});
		// Header and footer are added before setAdapter, which older ListView versions require.
		mHistoryLv.addHeaderView(mHotSearchView);
		mHistoryLv.addFooterView(mFooterTv);
		mFooterTv.setPadding(20, 20, 20, 20);
		mFooterTv.setGravity(Gravity.CENTER);
		adapter = new HistoryAdapter();
		mHistoryLv.setAdapter(adapter);
		mHistoryLv.setDivider(null);
	}

	@SuppressLint("HandlerLeak")
	private void hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mainRrl.getWindowToken(), 0);
	}
	
	@Override
	protected void initHandler() {
	}

	class HistoryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The count covers history rows only; ListView wraps this adapter to add the header
			// and footer positions.
			return historys.size();
		}

		@Override
		public Object getItem(int position) {
			return historys.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(ProjectSearchActivity.this).inflate(R.layout.item_project_search_history, null);
				holder.wordsTv = (TextView) convertView.findViewById(R.id.item_project_search_history_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The position here is relative to this adapter, so header rows do not shift the
			// index.
			ProjectSearchHistoryBean pshb = historys.get(position);
			holder.wordsTv.setText(pshb.getSearchWords());
			
			// The listener reads the text bound to the row when it is tapped, so a recycled view
			// searches its current words.
			final ViewHolder finalHolder = holder;
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					CustomEventUtil.addEvent(
							getApplicationContext(),
							"27",
							"3;" + finalHolder.wordsTv.getText().toString());
					// A history tap searches the stored words as they are and refreshes their
					// timestamp through doSearch.
					doSearch(finalHolder.wordsTv.getText().toString(), 1);
				}
			});

			return convertView;
		}

		class ViewHolder {
			public TextView wordsTv;
		}

	}

	/**
	 * Created in initSearchText, before the keyboard or text listeners can ask for suggestions.
	 */
	LianxiangAdapter lianxiangAdapter;
	private List<String> lianxiangs = new ArrayList<>();
	class LianxiangAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return lianxiangs.size();
		}

		@Override
		public Object getItem(int position) {
			return lianxiangs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(ProjectSearchActivity.this).inflate(R.layout.item_project_search_history, null);
				holder.wordsTv = (TextView) convertView.findViewById(R.id.item_project_search_history_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Captured per bind so each row's listener searches its own suggestion.
			final String cub = lianxiangs.get(position);
			holder.wordsTv.setText(cub);

			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					CustomEventUtil.addEvent(
							getApplicationContext(),
							"27",
							"2;" + cub);
					doSearch(cub, 0);
				}
			});

			return convertView;
		}

		class ViewHolder {
			public TextView wordsTv;
		}

	}

	// Fetches search suggestions for the current input text
	private class LianxiangAsyncTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			String s = "";
			try {
				// The input is URL-encoded as UTF-8 so spaces and non-ASCII characters fit in the
				// query string.
				String url = "http://api.app.example/app_api/api/v1/lianxiang/list"+"?str="+URLEncoder.encode(lianxiangTxt, "UTF-8");
				// Any failure, including the network, leaves s as "" and is only printed.
				s = HttpUtil.get(url);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return s;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A blank response leaves the previous suggestions and list visibility as they were.
			if (result != null && !"".equals(result.trim())) {
				// Cleared before parsing, so a parse error notifies the adapter and shows no rows
				// while the list keeps its visibility.
				lianxiangs.clear();
				JSONArray ja = null;
				try {
					ja = JSON.parseArray(result);
				} catch (Exception e) {
					e.printStackTrace();
					lianxiangAdapter.notifyDataSetChanged();
					return;
				}
				// A non-empty array shows the list and takes each object's "value":
				// [{"value":"a"},{"value":"b"}] gives two rows. An empty array hides the list.
				if(ja != null && ja.size() > 0) {
					mLianxiangLv.setVisibility(View.VISIBLE);
					for(int i=0;i<ja.size();i++) {
						lianxiangs.add(ja.getJSONObject(i).getString("value"));
					}
					lianxiangAdapter.notifyDataSetChanged();
				} else {
					mLianxiangLv.setVisibility(View.GONE);
				}
			}
		}
	}

}
