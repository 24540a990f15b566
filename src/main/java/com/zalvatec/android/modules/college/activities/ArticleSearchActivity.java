/*
 * Keeps a local history of article searches and opens the search result screen. Every search,
 * whether from the keyboard's search action, the text button or a tapped history row, goes through
 * doSearch. doSearch stores the words with the current time through ORMLite, logs an event, hides
 * the keyboard and starts ArticleSearchListActivity with the words as its keyword extra. onResume
 * reloads the history newest first through doRefresh, which replaces the shared historys list that
 * HistoryAdapter reads. init must run before the first onResume, because doRefresh uses the footer
 * and adapter that initListView creates.
 */
package com.zalvatec.android.modules.college.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvatec.android.R;
import com.zalvatec.android.common.db.DBHelper;
import com.zalvatec.android.common.widget.ClearEditText;
import com.zalvatec.android.modules.base.App78BaseActivity;
import com.zalvatec.android.modules.college.entity.ArticleSearchHistoryBean;
import com.zalvatec.android.modules.useraction.CustomEventUtil;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ArticleSearchActivity extends App78BaseActivity{

	 
	private ClearEditText mSearchEt;
	private TextView mSearchTv;
	 
	private ListView mHistoryLv;
	
	private TextView mFooterTv;
	private ImageView backIv;
	/**
	 * Shared with HistoryAdapter, which reads this field on every call. doRefresh replaces the
	 * whole list rather than changing it, so the adapter shows new rows only after it is notified.
	 */
	private List<ArticleSearchHistoryBean> historys = new ArrayList<>();
	private HistoryAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.college_artsearch);		
		findView();
		init();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this screen, so a search that was recorded before the result
		// list opened is already at the top when the user comes back.
		doRefresh();
		
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// Puts the cursor in the search box each time the window regains focus, for example
			// after coming back from the result list.
			mSearchEt.requestFocus();
		}
	}
	
	@Override
	protected void returnHook() {
		finish();
		overridePendingTransition(R.anim.momentary,R.anim.momentary);
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back closes the screen with the same animation as returnHook and the back icon, and
		// consumes the event; other keys keep their default handling.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
			finish();
			overridePendingTransition(R.anim.momentary,R.anim.momentary);
			result = true;
		}else{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	

	@Override
	protected void findView() {
		mSearchEt = (ClearEditText) findViewById(R.id.collegesearch_topsearch_et);
		mSearchTv = (TextView) findViewById(R.id.collegesearch_topcancel_tv);
		mHistoryLv = (ListView) findViewById(R.id.collegesearch_history_lv);
		backIv = (ImageView) findViewById(R.id.back_iv);
	}

	 
	@Override
	protected void loadData() {
		 
	}

	@Override
	protected void init() {
		backIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hides the soft keyboard that belongs to the search box, using the box's window
				// token, before the screen closes.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mSearchEt.getWindowToken(), 0);
				finish();
				overridePendingTransition(R.anim.momentary,R.anim.momentary);
			}
		});
		initListView();
		initEdit();
	}

	private void doSearch(String searchWords) {
		// Null or empty words are ignored, so tapping the search button with a blank box does
		// nothing.
		if(TextUtils.isEmpty(searchWords)) {
			return;
		}
		
		try {
			Dao<ArticleSearchHistoryBean, Integer> articleSearchDao = DBHelper.getInstance(this).getArticleSearchHistoryBeanDao();
			
			// Keeps one history row per distinct phrase. A match only has its time bumped, which
			// moves it to the top on the next doRefresh; a new phrase gets a fresh row.
			List<ArticleSearchHistoryBean> results = articleSearchDao.queryBuilder().where().eq("searchWords", searchWords).query();
			
			if(results != null && results.size() > 0) {
				results.get(0).setSearchTime(System.currentTimeMillis());
				articleSearchDao.update(results.get(0));
			} else {
				ArticleSearchHistoryBean pshb = new ArticleSearchHistoryBean();
				pshb.setSearchTime(System.currentTimeMillis());
				pshb.setSearchWords(searchWords);
				
				articleSearchDao.create(pshb);
			}
			
		} catch (Exception e) {
			// A database failure is only logged, and the search still goes on to the result list
			// without being recorded.
			e.printStackTrace();
		}

		// 统计数据---搜索记录
		CustomEventUtil.addEvent(getApplicationContext(),
				"40", searchWords);
		
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mSearchEt.getWindowToken(), 0);
		
		// The words reach the result screen under its KEYWORD extra. The history is not reloaded
		// here but in onResume, when the user returns.
		Intent i = new Intent(this,ArticleSearchListActivity.class);
		Bundle b = new Bundle();
		b.putString(ArticleSearchListActivity.KEYWORD, searchWords);
		i.putExtras(b);
		startActivity(i);
		overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
	}
	
	private void doRefresh() {
		try {
			Dao<ArticleSearchHistoryBean, Integer> projectSearchDao = DBHelper.getInstance(this).getArticleSearchHistoryBeanDao();
			
			// Passing false sorts by searchTime descending, so the most recently used phrase comes
			// first.
			historys = projectSearchDao.queryBuilder().orderBy("searchTime", false).query();
			if(historys == null) {
				historys = new ArrayList<ArticleSearchHistoryBean>();
			}
			
			// The footer also acts as the clear button, and its label shows whether there is any
			// history to clear.
			if(historys.size() > 0) {
				mFooterTv.setText("清空搜索历史记录");
			} else {
				mFooterTv.setText("暂无搜索历史记录");
			}
			adapter.notifyDataSetInvalidated();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private void initEdit() {
		mSearchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean result = false;
				if(actionId == EditorInfo.IME_ACTION_SEARCH) {
					// The action is consumed only when the trimmed text is non-empty; returning
					// false otherwise leaves the keyboard's default handling in place.
					if(!"".equals(mSearchEt.getText().toString().trim())) {
						doSearch(mSearchEt.getText().toString().trim());
						result = true;
					}
				}
				return result;
			}
		});
		
		mSearchTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doSearch(mSearchEt.getText().toString().trim());
			}
		});
	}

	private void initListView() {
		mFooterTv = new TextView(this);
		mFooterTv.setText("清空搜索历史记录");
		mFooterTv.setTextSize(18);
		mFooterTv.setTextColor(getResources().getColorStateList(R.color.red));
		mFooterTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Deletes only when the loaded list has rows. The DeleteBuilder has no where
				// clause, so delete() removes every history row, and doRefresh then shows the
				// empty label.
				if(historys != null && historys.size() > 0) {
					try {
						Dao<ArticleSearchHistoryBean, Integer> projectSearchDao = DBHelper.getInstance(ArticleSearchActivity.this).getArticleSearchHistoryBeanDao();
						DeleteBuilder<ArticleSearchHistoryBean, Integer> deleteBuilder = projectSearchDao.deleteBuilder();
						deleteBuilder.delete();
						doRefresh();
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}
		});
		// Added before setAdapter, which ListView requires for footers on older platform versions.
		mHistoryLv.addFooterView(mFooterTv);
		mFooterTv.setPadding(20, 20, 20, 20);
		mFooterTv.setGravity(Gravity.CENTER);
		
		adapter = new HistoryAdapter();
		mHistoryLv.setAdapter(adapter);
		 
		mHistoryLv.setDivider(null);
	}

	@Override
	protected void initHandler() {
		 
	}
	
	class HistoryAdapter extends BaseAdapter {
		@Override
		public int getCount() {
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
 
		@SuppressLint("InflateParams") @Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder = null;
			if(view == null) {
				holder = new ViewHolder();
				view = LayoutInflater.from(ArticleSearchActivity.this).inflate(R.layout.item_project_search_history, null);
				holder.wordsTv = (TextView) view.findViewById(R.id.item_project_search_history_tv);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			
			ArticleSearchHistoryBean pshb = historys.get(position);
			holder.wordsTv.setText(pshb.getSearchWords());
			final ViewHolder holder1 = holder;
			// The listener is replaced on every bind and reads the text from this row's holder
			// when tapped, so a recycled view searches the words it shows now.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					doSearch(holder1.wordsTv.getText().toString());
				}
				
			});
			
			return view;
		}
		
		class ViewHolder {
			public TextView wordsTv;
		}
	}

}
