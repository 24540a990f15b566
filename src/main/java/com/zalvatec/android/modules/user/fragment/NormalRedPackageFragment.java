/*
 * Shows the user's red packets in a pull-to-refresh list that is fetched page by page from a web
 * API. init wires the list, the placeholder adapter and the refresh listeners, then starts a first
 * refresh. Each refresh or scroll-load calls loadData, which fetches one page on a background
 * thread into tempList and posts a result code to dataLoadHandler. On the main thread the handler
 * merges tempList into collectBeans, swaps between ProjectListAdapter and the placeholder, and
 * clears isLoading. The static needRefresh flag lets onResume retry after a failed load.
 */
package com.zalvatec.android.modules.user.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ami.bal.util.HttpUtil;
import com.zalvatec.android.R;
import com.zalvatec.android.common.adapter.PlaceholderAdapter;
import com.zalvatec.android.common.db.DBHelper;
import com.zalvatec.android.common.utils.SharePreferenceUtil;
import com.zalvatec.android.common.widget.pullrefreshview.PullToRefreshBase;
import com.zalvatec.android.common.widget.pullrefreshview.PullToRefreshListView;
import com.zalvatec.android.modules.base.App78BaseFragment;
import com.zalvatec.android.modules.project.entity.UserCollect;
import com.zalvatec.android.modules.user.activity.fragmentactivity.MyRedPackageActivity;
import com.zalvatec.android.modules.user.entity.CollectBean;
import com.zalvatec.android.modules.user.entity.MyRedPackageBean;
import com.zalvatec.android.modules.user.utils.Util;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 通用红包容器
 */
public class NormalRedPackageFragment extends App78BaseFragment {

    /**
     * Pull-to-refresh wrapper; contentLv is the ListView it hosts, and both adapters are attached
     * to that ListView.
     */
    private PullToRefreshListView bodyPtrlv;
    private ListView contentLv;

    /**
     * The page most recently fetched; the loader thread writes it and the handler reads it when
     * merging.
     */
    private List<MyRedPackageBean> tempList = new ArrayList<MyRedPackageBean>();
    /**
     * Every row shown so far, across pages; ProjectListAdapter reads its count and items from this
     * list.
     */
    private List<MyRedPackageBean> collectBeans = new ArrayList<MyRedPackageBean>();
    private Button updatered_bt;
    MyRedPackageActivity activity;
    private PlaceholderAdapter placeholderAdapter;
    private Handler dataLoadHandler;
    private ProjectListAdapter adapter;
    private View view;

    private int k;

    boolean isClick = true;

    private int sortInt = 0;

    /**
     * True when the current load appends the next page, false when it restarts from page 0; the
     * refresh listeners change it only while no load is running.
     */
    boolean isAdd = false;

    /**
     * Zero-based page index sent with each request. After a full first page of 10 items it becomes
     * 1, so the next scroll-load asks for page=1.
     */
    int page = 0;

    /**
     * Page size: a response with fewer items than this is treated as the last page.
     */
    int size = 10;// 数据显示的个数
    /**
     * Keeps loadData to one request at a time; only the end of handleMessage clears it.
     */
    boolean isLoading = false;
    public boolean isShowing = true;
    @SuppressLint("NewApi") boolean isDeleting = false;

    String curDelelteType = "";

    String curCollectId = "";


    /**
     * Formats expiry times to minute precision for the list rows.
     */
    @SuppressLint("SimpleDateFormat") private SimpleDateFormat mDateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm");
    Dao<UserCollect, Integer> mUserCollectDao;   //收藏
    CollectBean deleteCollectBean;   //收藏的删除
    /**
     * Static, so it is shared by every instance. The error branch sets it, any handled message
     * first clears it, and onResume refreshes while it is set.
     */
    public static boolean needRefresh = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.view_preshlistview,null);
        bodyPtrlv = (PullToRefreshListView) view.findViewById(R.id.red_prshlist);
        updatered_bt = (Button) view.findViewById(R.id.view_updatered_bt);
        // The cast requires the host to be MyRedPackageActivity, and it must be assigned before
        // init, because the ProjectListAdapter constructor reads this activity's window.
        activity = (MyRedPackageActivity) getActivity();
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
        // After a failed load, coming back to the screen retries automatically.
        if (needRefresh){
            bodyPtrlv.doPullRefreshing(true, 500);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    //加载网络数据
    protected void loadData(){
        // A call made while a request is running is dropped, and that request's handler message
        // finishes the pending pull.
        if (!isLoading){
            isLoading = true;
            new Thread(){
                public void run() {
                    try {
                        // A refresh always restarts at the first page, so the page counter is
                        // reset here.
                        if (!isAdd) {
                            page = 0;// 不是加载 那就从头请求
                        }
                        String isUpgrade = "0";
                        // The request carries the stored user id, a fixed isUpgrade of "0" and the
                        // current page; the body is parsed as a JSON array of MyRedPackageBean.
                        tempList = JSON.parseArray(HttpUtil.get("http://api.example/app_api/api/v1/redPacket/my" +
                                "?uid=" + SharePreferenceUtil.getUserid() + "&isUpgrade=" + isUpgrade
                                + "&page=" +  page) ,MyRedPackageBean.class);
                        // 7 items posts code 3 (last page), and 10 posts code 1, so another page
                        // may follow.
                        if (tempList.size() < size){
                            dataLoadHandler.sendEmptyMessage(3);
                        }else{
                            dataLoadHandler.sendEmptyMessage(1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Message msg = Message.obtain();
                        msg.what = 2;
                        msg.obj = e;
                        dataLoadHandler.sendMessage(msg);
                    }
                };
            }.start();
        }
    }

    //初始化
    protected void init(){
        updatered_bt.setVisibility(View.GONE);
        // Manual pull-up is off; further pages load when the list is scrolled to its end.
        bodyPtrlv.setPullLoadEnabled(false);
        bodyPtrlv.setScrollLoadEnabled(true);
        // The placeholder fills the list while it has no rows; clicking it starts a refresh unless
        // a load is already running.
        placeholderAdapter = new PlaceholderAdapter(getActivity(), R.drawable.xiaoshang_loading, "加载中...",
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
            placeholderAdapter.setPlaceholderText("您还没有红包");
            placeholderAdapter.setOnPlaceholderClickListener(null);
            placeholderAdapter.notifyDataSetChanged();
        } else {
            // contentLv is the ListView inside the pull wrapper; divider and adapters are applied
            // to it.
            contentLv = bodyPtrlv.getRefreshableView();
        }
        contentLv.setDivider(null);
        adapter = new ProjectListAdapter();

        bodyPtrlv
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // The mode is changed only when idle, so a running request keeps the mode
                        // it started with.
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
        // Starts the first load as soon as the view is built.
        bodyPtrlv.doPullRefreshing(true, 500);

    }
    //初始化handler
    @SuppressLint("HandlerLeak") protected void initHandler() {
        dataLoadHandler = new Handler() {
            @SuppressLint("HandlerLeak")
            public void handleMessage(Message msg) {
                // Every result clears the retry flag; the error branch sets it again.
                needRefresh = false;
                bodyPtrlv.setCurLastUpdatedLabel();
                switch (msg.what) {
                    case 1:      //刷新数据
                        // On a refresh the old rows are dropped and the main adapter is
                        // reattached, because a previous empty or error state may have left the
                        // placeholder attached.
                        if (!isAdd) {
                            collectBeans.clear();
                            contentLv.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        }
                        collectBeans.addAll(tempList);
                        // An empty full-page result cannot normally happen, but the same
                        // empty-state placeholder is shown and scroll-loading is stopped.
                        if (collectBeans.size() > 0){
                            updatered_bt.setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();
                            bodyPtrlv.setHasMoreData(true);
                            bodyPtrlv.setScrollLoadEnabled(true);
                        }else{
                            updatered_bt.setVisibility(View.GONE);
                            contentLv.setAdapter(placeholderAdapter);
                            placeholderAdapter.setPlaceholderRes(R.drawable.xiaoshang_jing);
                            placeholderAdapter.setPlaceholderText("您还没有红包");
                            placeholderAdapter.setOnPlaceholderClickListener(null);
                            placeholderAdapter.notifyDataSetChanged();
                            bodyPtrlv.setHasMoreData(false);
                            bodyPtrlv.setScrollLoadEnabled(false);
                        }
                        // Only full pages advance the counter; code 3 leaves it unchanged and
                        // turns loading off instead.
                        page++;
                        break;
                    case 2:
                        //数据加载错误，是否需要重试
                        if (getContext() != null) {
                            // The network message is chosen only when the exception text contains
                            // "net is not Active"; every other failure gets the generic toast.
                            Exception e = msg.obj instanceof Exception ? (Exception) msg.obj : null;
                            if (e != null && e.getMessage() != null && e.getMessage().contains("net is not Active")) {
                                Util.showSToast(getContext(),"网络连接失败，请检查您的网络");
                            } else {
                                Toast.makeText(getContext(), "加载失败", Toast.LENGTH_LONG).show();
                            }
                        }
                        // Rows already loaded stay visible on error; the retrying placeholder
                        // appears only when nothing has been shown.
                        if (collectBeans.size() == 0){
                            contentLv.setAdapter(placeholderAdapter);
                            placeholderAdapter.setPlaceholderRes(R.drawable.xiaoshang_ku);
                            placeholderAdapter.setPlaceholderText("出错啦，点我重试");
                            // Restores the click-to-retry listener that the empty-state branches
                            // set to null.
                            placeholderAdapter.restoreOnPlaceholderClickListener();
                            placeholderAdapter.notifyDataSetChanged();
                            bodyPtrlv.setHasMoreData(false);
                            bodyPtrlv.setScrollLoadEnabled(false);
                        }
                        needRefresh = true;
                        break;
                    // Last page: the same merge as code 1, but further loading is turned off
                    // whether or not rows exist.
                    case 3:         //最后一页数据
                        if (!isAdd) {
                            collectBeans.clear();
                            contentLv.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        }
                        collectBeans.addAll(tempList);
                        if (collectBeans.size() > 0){
                            updatered_bt.setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();
                        }else{
                            updatered_bt.setVisibility(View.GONE);
                            contentLv.setAdapter(placeholderAdapter);
                            placeholderAdapter.setPlaceholderRes(R.drawable.xiaoshang_jing);
                            placeholderAdapter.setPlaceholderText("您还没有红包");
                            placeholderAdapter.setOnPlaceholderClickListener(null);
                            placeholderAdapter.notifyDataSetChanged();
                        }
                        //---------禁止加载下一页------------
                        bodyPtrlv.setHasMoreData(false);
                        bodyPtrlv.setScrollLoadEnabled(false);
                        break;
                    default:
                        break;
                }
                // Both completions are called because either gesture may have started this load;
                // isLoading is cleared last so the next load can begin.
                bodyPtrlv.onPullDownRefreshComplete();
                bodyPtrlv.onPullUpRefreshComplete();
                isLoading = false;
            }

        };
    }

    /**
     * Binds collectBeans to item views; the constructor reads display metrics into a local that is
     * not kept.
     */
    class ProjectListAdapter extends BaseAdapter {

        public ProjectListAdapter() {
            DisplayMetrics metric = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            final int i = sortInt;

            // Inflates a new row only when none is offered for reuse; the holder caches its child
            // views in the view's tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.user_myredpackage_item, null);
                holder.redname_item_tv = (TextView) convertView.findViewById(R.id.redname_item_tv);
                holder.rednumber_item_tv = (TextView) convertView.findViewById(R.id.rednumber_item_tv);
                holder.redtime_item_tv = (TextView) convertView.findViewById(R.id.redtime_item_tv);
                holder.redmoney_item_tv = (TextView) convertView.findViewById(R.id.redmoney_item_tv);
                holder.choices_iv = (ImageView) convertView.findViewById(R.id.g_iv);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            MyRedPackageBean mrp = collectBeans.get(position);

            // Each missing field falls back to a fixed label, so recycled rows never keep text
            // from an earlier item.
            if (mrp.getProjectname() != null){
                holder.redname_item_tv.setText(mrp.getProjectname());
            }else{
                holder.redname_item_tv.setText("项目名称");
            }

            if (mrp.getSerial() != null){
                holder.rednumber_item_tv.setText("序列号:" + mrp.getSerial());
            }else{
                holder.rednumber_item_tv.setText("序列号:");
            }
            if (mrp.getExpiryDate() != null){
                // The expiry string is read as epoch milliseconds: "0" gives an empty date, and a
                // non-numeric value throws NumberFormatException from getView.
                holder.redtime_item_tv.setText("有效期:" + formatDateTime(Long.parseLong(mrp.getExpiryDate())));
            }else{
                holder.redtime_item_tv.setText("有效期:");
            }
            if (mrp.getRedPacketMoney() != null){
                holder.redmoney_item_tv.setText(mrp.getRedPacketMoney());
            }else{
                holder.redmoney_item_tv.setText("");
            }
            holder.choices_iv.setBackgroundResource(R.drawable.righth);
            convertView.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("NewApi")
                @Override
                public void onClick(View v) {


                }
            });
            return convertView;
        }

        class ViewHolder {
            TextView redname_item_tv, rednumber_item_tv, redtime_item_tv,
                    redmoney_item_tv;
            ImageView choices_iv;

        }
    }
    /**
     * Looks up the collect DAO; on SQLException the error is printed and mUserCollectDao stays
     * null.
     */
    private void initLocalData() {
        try {
            mUserCollectDao = DBHelper.getInstance(getActivity()).getUserCollectDao();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    private String formatDateTime(long time) {
        // A time of zero is shown as an empty string instead of the epoch start.
        if (0 == time) {
            return "";
        }
        return mDateFormat.format(new Date(time));
    }

    // 给PullListView设置刷新时间
    public void setLastUpdateTime(PullToRefreshListView ptrlv) {
        // Labels the given list with the current time, formatted like the expiry dates.
        String text = formatDateTime(System.currentTimeMillis());
        ptrlv.setLastUpdatedLabel(text);
    }

}
