/*
 * Shows hot search keywords from a remote endpoint in a grid of four per row, and opens a project
 * list for the word that is tapped. Construction inflates the layout and then starts a background
 * thread that downloads and parses the word list. A non-empty result posts a message to the
 * Handler, whose handleMessage builds the rows. Tapping a word records it in the local search
 * history, hides the keyboard and starts the list activity with that word as keyword and title.
 */
package com.zalvatec.android.modules.project.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ami.bal.util.HttpUtil;
import com.zalvatec.android.R;
import com.zalvatec.android.common.db.DBHelper;
import com.zalvatec.android.modules.project.ProjectSortListActivity;
import com.zalvatec.android.modules.project.entity.HotWordBean;
import com.zalvatec.android.modules.project.entity.ProjectSearchHistoryBean;
import com.zalvatec.android.modules.useraction.CustomEventUtil;
import com.j256.ormlite.dao.Dao;

import java.util.ArrayList;
import java.util.List;

/**
 * 项目热词
 * 
 */
public class ProjectHotSearchView extends RelativeLayout {

	private View mBaseView;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			initHotWords();
		};
	};

	/**
	 * The download thread replaces this list as a whole, and initHotWords reads it.
	 */
	private List<HotWordBean> hotWordBeans = new ArrayList<HotWordBean>();
	private LinearLayout hotLl;
	private LinearLayout wordLl;

	public ProjectHotSearchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ProjectHotSearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ProjectHotSearchView(Context context) {
		super(context);
		init();
	}

	/**
	 * findView must run before loadHotWords, because initHotWords needs hotLl and wordLl.
	 */
	protected void init() {
		findView();
		loadHotWords();
	}

	protected void findView() {
		mBaseView = LayoutInflater.from(getContext()).inflate(R.layout.view_project_hotsearch, this);
		hotLl = (LinearLayout) mBaseView.findViewById(R.id.project_hotsearch_hot_ll);
		wordLl = (LinearLayout) mBaseView.findViewById(R.id.project_hotsearch_words_ll);
	}

	/**
	 * Each call starts a new thread, and initHotWords only appends rows to wordLl. A second
	 * successful call therefore adds a second set of rows below the first.
	 */
	public void loadHotWords() {
		new Thread(new Runnable() {
			public void run() {
				try {
					String url = "http://api.projects.example/portal_api/api/v1/search/get/hostkey";
					// A network or parse exception is printed and swallowed. A null or empty list
					// sends no message, so no rows are built.
					hotWordBeans = JSON.parseArray(HttpUtil.get(url), HotWordBean.class);
					if (hotWordBeans != null && hotWordBeans.size() > 0) {
						handler.sendEmptyMessage(0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}).start();
	}

	private void initHotWords() {
		hotLl.setVisibility(VISIBLE);
		// Only reached after a non-empty download, so realSize is at least 1.
		int realSize = 0;
		realSize = hotWordBeans.size();
		// 每行四个热词
		int raw = (realSize - 1) / 4 + 1;
		for (int i = 0; i < raw; i++) {
			LinearLayout ll = new LinearLayout(getContext());
			ll.setOrientation(LinearLayout.HORIZONTAL);
			// Layout params exist only after addView gives the child default LinearLayout params,
			// which is why width is set after adding it.
			wordLl.addView(ll);
			((LinearLayout.LayoutParams) ll.getLayoutParams()).width = LinearLayout.LayoutParams.FILL_PARENT;
			for (int j = 0; j < 4; j++) {
				// Position in the flat word list, for example row 2, cell 1 gives index 9.
				final int index = i * 4 + j;
				TextView tv = new TextView(getContext());
				ll.addView(tv);
				((LinearLayout.LayoutParams) tv.getLayoutParams()).width = LinearLayout.LayoutParams.FILL_PARENT;
				((LinearLayout.LayoutParams) tv.getLayoutParams()).weight = 1;
				((LinearLayout.LayoutParams) tv.getLayoutParams()).leftMargin = 10;
				((LinearLayout.LayoutParams) tv.getLayoutParams()).topMargin = 10;
				((LinearLayout.LayoutParams) tv.getLayoutParams()).rightMargin = 10;
				((LinearLayout.LayoutParams) tv.getLayoutParams()).bottomMargin = 10;
				tv.setSingleLine();
				tv.setGravity(Gravity.CENTER);
				tv.setTextColor(getResources().getColorStateList(R.color.dark_gray_1));
				tv.setEllipsize(TextUtils.TruncateAt.END);
				tv.setBackgroundResource(R.drawable.keyword_bg);
				tv.setPadding(5, 20, 5, 20);
				tv.setTextSize(12F);
				// With 9 words there are 3 rows; the third row shows one word and three blank
				// cells.
				if (index <= realSize - 1) {
					final HotWordBean hwb = hotWordBeans.get(index);
					tv.setText(hwb.getKeyName());
					tv.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Recorded before navigating, so the history and event log include the
							// word even if the activity start fails.
							doSearch(hwb.getKeyName());
							InputMethodManager imm = (InputMethodManager) ProjectHotSearchView.this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(hotLl.getWindowToken(), 0);
							// The context is cast to Activity so the slide transition can be
							// applied after startActivity.
							Intent i = new Intent(getContext(), ProjectSortListActivity.class);
							Bundle b = new Bundle();
							b.putString("from", "8_1");				// 区分业务流程
							b.putString("keyword", hwb.getKeyName());	// 项目搜索关键词
							b.putString("title", hwb.getKeyName());		// 标题栏
							b.putString("ProjectHotSearchViewTypeId", hwb.getTypeId());
							i.putExtras(b);
							((Activity) getContext()).startActivity(i);
							((Activity) getContext()).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						}
					});
				} else {
					// INVISIBLE rather than GONE, so empty cells keep their width and the last row
					// lines up with the rows above.
					tv.setVisibility(INVISIBLE);
				}
			}
		}
	}

	/**
	 * 搜索更新状态
	 */
	private void doSearch(String searchWords) {
		try {
			// Works as an upsert keyed on searchWords. For an existing entry, only the first match
			// gets a new timestamp; otherwise a new row is created. A database exception is
			// printed and swallowed, and the custom event below is still recorded.
			Dao<ProjectSearchHistoryBean, Integer> projectSearchDao = DBHelper
					.getInstance(getContext()).getProjectSearchHistoryBeanDao();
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
		// 搜索+1
		CustomEventUtil.addEvent(getContext(), "27", "1" + ";" + searchWords);
	}

}
