/*
 * Runs the claim project search screen: it lists earlier keywords from a local ORMLite table,
 * newest first, and opens the result list for a chosen keyword. onCreate binds the views, and init
 * then builds the list footer, the adapter and the input listeners. Each onResume reloads the
 * history through doRefresh, which replaces the shared historys list that the adapter reads.
 * doSearch records the keyword, either by refreshing its timestamp or by inserting a new row. It
 * then hides the keyboard and starts ClaimProjectSearchListActivity with the keyword as an extra.
 */
package com.zalvatec.android.modules.user.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.zalvatec.android.R;
import com.zalvatec.android.common.db.DBHelper;
import com.zalvatec.android.common.widget.ClearEditText;
import com.zalvatec.android.modules.base.App78BaseActivity;
import com.zalvatec.android.modules.user.entity.ClaimProjectSearchHistoryBean;
import com.zalvatec.android.modules.user.utils.Util;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 申购项目搜索
 *
 */
public class ClaimProjectSearchActivity extends App78BaseActivity {
    
    /**
     * Keyword input; its text is trimmed before it reaches doSearch.
     */
    private ClearEditText mSearchEt;
    /**
     * Tapping this view submits the current trimmed text through doSearch, the same path as the
     * keyboard search action.
     */
    private TextView mSearchTv;
    private ListView mHistoryLv;
    
    /**
     * The adapter reads this field on every call, so doRefresh can swap in a new list as long as
     * it notifies the adapter afterwards.
     */
    private List<ClaimProjectSearchHistoryBean> historys = new ArrayList<>();
    private HistoryAdapter adapter;
    /**
     * Footer that serves both as the status label and as the clear-all button.
     */
    private TextView mFooterTv;
    private ImageView backIv;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.user_claimprojectsearch);
        
        // Must run before init, because init attaches listeners to these fields.
        findView();
        
        init();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume shows a keyword that doSearch just recorded once the user
        // returns from the result screen.
        doRefresh();
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Focuses the input whenever the window regains focus, such as after returning from
            // another screen.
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
        boolean result;
        
        // The back key is consumed here and returns true, so the default back handling never runs
        // and only the momentary transition is used.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.momentary, R.anim.momentary);
            result = true;
        }
        else {
            result = super.onKeyDown(keyCode, event);
        }
        
        return result;
    }
    
    @Override
    protected void findView() {
        mSearchEt = (ClearEditText)findViewById(R.id.projectsearch_topsearch_et);
        mSearchTv = (TextView)findViewById(R.id.projectsearch_topcancel_tv);
        backIv = (ImageView) findViewById(R.id.back_iv);
        mHistoryLv = (ListView)findViewById(R.id.claimprojectsearch_lv);
    }
    
    @Override
    protected void loadData() {
        
    }
    
    @Override
    protected void init() {
        backIv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hides the keyboard first so it does not linger over the previous screen.
                Util.hideSoftKeyboard(ClaimProjectSearchActivity.this,
                        mSearchEt);
                ClaimProjectSearchActivity.this.finish();
                ClaimProjectSearchActivity.this.overridePendingTransition(R.anim.momentary, R.anim.momentary);

            }
        });
        initListView();
        initEdit();
    }
    
    @Override
    protected void initHandler() {
        
    }
    
    private void doSearch(String searchWords) {
        // Null or empty keywords skip both the history write and the navigation.
        if (!TextUtils.isEmpty(searchWords)) {
            try {
                Dao<ClaimProjectSearchHistoryBean, Integer> ClaimprojectSearchDao = DBHelper
                    .getInstance(this).getClaimProjectSearchHistoryDao();
                List<ClaimProjectSearchHistoryBean> results = ClaimprojectSearchDao
                    .queryBuilder().where().eq("searchWords", searchWords)
                    .query();
                // Searching "abc" twice inserts one row the first time and only updates its
                // searchTime the second time, which moves it to the top. If several rows match,
                // only the first one is updated.
                if (results != null && results.size() > 0) {
                    results.get(0).setSearchTime(System.currentTimeMillis());
                    ClaimprojectSearchDao.update(results.get(0));
                }
                else {
                    ClaimProjectSearchHistoryBean pshb = new ClaimProjectSearchHistoryBean();
                    pshb.setSearchTime(System.currentTimeMillis());
                    pshb.setSearchWords(searchWords);
                    ClaimprojectSearchDao.create(pshb);
                }
            }
            catch (Exception e) {
                // A database failure is only printed; the result screen still opens.
                e.printStackTrace();
            }
            Util.hideSoftKeyboard(ClaimProjectSearchActivity.this,
                mSearchEt);
            
            // 启动搜索结果界面
            Intent intent = new Intent(this, ClaimProjectSearchListActivity.class);
            Bundle bundle = new Bundle();
            // The result screen receives the search term under the "keyword" extra.
            bundle.putString("keyword", searchWords);
            intent.putExtras(bundle);
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }
    
    private void doRefresh() {
        try {
            Dao<ClaimProjectSearchHistoryBean, Integer> projectSearchDao = DBHelper
                .getInstance(this).getClaimProjectSearchHistoryDao();
            // Passing false sorts by searchTime in descending order, so the most recent keyword
            // comes first.
            historys = projectSearchDao.queryBuilder()
                .orderBy("searchTime", false).query();
            if (historys == null) {
                historys = new ArrayList<>();
            }
            if (historys.size() > 0) {
                // The footer label reads "clear search history" while rows exist and "no search
                // history yet" when the table is empty.
                mFooterTv.setText("清空搜索历史记录");
            }
            else {
                mFooterTv.setText("暂无搜索历史记录");
                
            }
            // Required after reassigning historys, otherwise the ListView keeps showing the old
            // row count.
            adapter.notifyDataSetChanged();
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
    }
    
    private void initEdit() {
        mSearchEt.setOnEditorActionListener(new OnEditorActionListener() {
            
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                    KeyEvent event) {
                boolean result = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // A blank query returns false, leaving the action to the editor's default
                    // handling.
                    if ("".equals(mSearchEt.getText().toString().trim())) {
                        
                        return result;
                    }
                    doSearch(mSearchEt.getText().toString().trim());
                    result = true;
                }
                return result;
            }
        });
        
        // 点击取消按钮事件
        mSearchTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field makes this a no-op, because doSearch ignores empty text.
                doSearch(mSearchEt.getText().toString().trim());
            }
        });
    }
    
    private void initListView() {
        mFooterTv = new TextView(this);
        mFooterTv.setText("清空搜索历史记录");
        mFooterTv.setTextSize(18);
        mFooterTv.setTextColor(getResources().getColorStateList(R.color.red));
        mFooterTv.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The check keeps a tap on the "no history" label from touching the database.
                if (historys != null && historys.size() > 0) {
                    try {
                        // A delete builder with no where clause removes every history row;
                        // doRefresh then reloads the empty list and switches the label.
                        DBHelper
                            .getInstance(ClaimProjectSearchActivity.this)
                            .getClaimProjectSearchHistoryDao().deleteBuilder()
                            .delete();
                        doRefresh();
                    }
                    catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // The footer is added before setAdapter so the ListView wraps the adapter to include it;
        // older platform versions require this order.
        mHistoryLv.addFooterView(mFooterTv);
        mFooterTv.setPadding(20, 20, 20, 20);
        mFooterTv.setGravity(Gravity.CENTER);
        adapter = new HistoryAdapter();
        mHistoryLv.setAdapter(adapter);
        mHistoryLv.setDivider(null);
    }
    
    /**
     * Binds rows straight to the activity's historys field, with the item id equal to the row
     * position.
     */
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
        
        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(ClaimProjectSearchActivity.this)
                    .inflate(R.layout.item_project_search_history, null);
                holder.wordsTv = (TextView)convertView
                    .findViewById(R.id.item_project_search_history_tv);
                convertView.setTag(holder);
            }
            else {
                // A recycled row reuses the holder stored in its tag and skips the view lookup.
                holder = (ViewHolder)convertView.getTag();
            }
            ClaimProjectSearchHistoryBean pshb = historys.get(position);
            holder.wordsTv.setText(pshb.getSearchWords());
            // The click listener is set again on every bind so a recycled row searches its current
            // keyword, not the one it first showed.
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the keyword from the bound TextView rather than from historys, so the
                    // search uses the text the row actually displays.
                    doSearch(holder.wordsTv.getText().toString());
                }
            });
            return convertView;
        }
        
        /**
         * Caches the row's TextView so recycled views skip findViewById.
         */
        class ViewHolder {
            public TextView wordsTv;
            
        }
    }
}
