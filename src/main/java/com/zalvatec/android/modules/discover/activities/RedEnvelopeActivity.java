/*
 * Shows a pull-to-refresh list of red-envelope projects, fetched page by page from a JSON
 * endpoint. init wires up the views and the refresh listener, then starts the first refresh. Each
 * pull-down or scroll-to-end calls loadData, which fetches on a background thread and reports to
 * handler with code 1 (a full page), 3 (a short, final page) or 2 (an exception). The handler
 * merges tempList into datas, switches between ProjectAdapter and the placeholder adapter, and
 * clears isLoading so the next load can start. isAdd decides whether a load replaces the list or
 * appends to it.
 */
package com.zalvatec.android.modules.discover.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ami.bal.util.HttpUtil;
import com.zalvatec.android.R;
import com.zalvatec.android.common.adapter.PlaceholderAdapter;
import com.zalvatec.android.common.adapter.ProjectAdapter;
import com.zalvatec.android.common.entity.ProjectBean;
import com.zalvatec.android.common.widget.pullrefreshview.PullToRefreshBase;
import com.zalvatec.android.common.widget.pullrefreshview.PullToRefreshListView;
import com.zalvatec.android.modules.base.App78BaseActivity;
import com.zalvatec.android.modules.user.utils.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RedEnvelopeActivity extends App78BaseActivity {
    private PullToRefreshListView bodyPtrlv;
    private ListView contentLv;

    private ProjectAdapter adapter;
    private PlaceholderAdapter placeholderAdapter;
    /**
     * isLoading is set in loadData and cleared only at the end of handleMessage, so one fetch runs
     * at a time. isAdd is true for scroll-to-end loads (append) and false for pull-down (replace,
     * and restart at page 0).
     */
    boolean isLoading = false;
    boolean isAdd = false;
    /**
     * page is the zero-based page sent to the server and advances only after a full page (code 1).
     * size is both the page length and the threshold for deciding whether more pages exist.
     */
    int page = 0;
    int size = 10;

    /**
     * tempList holds the last page parsed on the worker thread; datas is the list shared with
     * ProjectAdapter, which the handler clears or appends to.
     */
    List<ProjectBean> tempList = new ArrayList<ProjectBean>();
    private List<ProjectBean> datas = new ArrayList<ProjectBean>();

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            bodyPtrlv.setCurLastUpdatedLabel();
            switch (msg.what) {
                case 1:
                    // A replace load drops the old rows and puts ProjectAdapter back, in case the
                    // placeholder was showing.
                    if (!isAdd) {
                        datas.clear();
                        contentLv.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }
                    datas.addAll(tempList);
                    // A non-empty list after merging keeps scroll loading on; an empty result
                    // shows the empty placeholder with no click action and turns loading off.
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
                    // Example: a pull-down loads page 0, page becomes 1, and the next scroll load
                    // requests page 1.
                    page++;
                    break;
                case 2:
                    // One whose message contains the network-inactive text gets a network toast,
                    // any other with a message gets a generic error toast, and one with a null
                    // message gets no toast. A non-exception obj gets the plain failure toast.
                    if (msg.obj != null && msg.obj instanceof Exception) {
                        Exception e = (Exception) msg.obj;
                        if (e.getMessage() != null) {
                            if (e.getMessage().contains("net is not Active")) {
                                Util.showSToast(RedEnvelopeActivity.this, "网络连接失败，请检查您的网络");
                            } else {
                                Util.showSToast(RedEnvelopeActivity.this, "加载失败，出错啦");
                            }
                        }
                    } else {
                        Util.showSToast(RedEnvelopeActivity.this, "加载失败");
                    }
                    // The error placeholder replaces the list only when nothing has loaded yet;
                    // with rows already shown, a failed append keeps them and only toasts.
                    // restoreOnPlaceholderClickListener re-enables tap-to-retry.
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
                // Fewer than size rows means this was the last page: rows are merged as in case 1,
                // but loading is switched off whatever the count, and page is not advanced.
                case 3:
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
            }
            //更新完成
            bodyPtrlv.onPullDownRefreshComplete();
            bodyPtrlv.onPullUpRefreshComplete();
            isLoading = false;
        }

        ;
    };

    private TextView title_middle_tv;
    private ImageView title_left_iv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_red_envelope);
        findView();
        init();
    }

    @Override
    protected void findView() {
        bodyPtrlv = (PullToRefreshListView) findViewById(R.id.red_envelope_list);
        title_left_iv = (ImageView) findViewById(R.id.title_left_iv);
        title_middle_tv = (TextView) findViewById(R.id.title_middle_tv);
    }

    @Override
    protected void loadData() {
        if (!isLoading) {
            isLoading = true;
            // The network call and JSON parsing run off the main thread; results return only
            // through handler.
            new Thread() {
                @Override
                public void run() {
                    try {
                        // A replace load always restarts from page 0; an append load uses the page
                        // left by the last full result.
                        if (!isAdd)
                            page = 0;
                        String url = "http://api.host.example/78_api/api/v1/redPacket/find" + "?page=" + page + "&pageSize="
                                + size;
                        tempList = JSON.parseArray(HttpUtil.get(url), ProjectBean.class);
                        // Example with size 10: 10 rows sends code 1 and allows another page; 7
                        // rows sends code 3 and ends loading. Any exception from the request or
                        // the parse is sent as code 2 with the exception attached.
                        if (tempList.size() < size) {
                            handler.sendEmptyMessage(3);
                        } else
                            handler.sendEmptyMessage(1);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Message msg = Message.obtain();
                        msg.what = 2;
                        msg.obj = e;
                        handler.sendMessage(msg);
                    }
                }
            }.start();

        }
    }

    @Override
    protected void init() {
        title_middle_tv.setText("创业红包");

        title_left_iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });

        // The placeholder also serves as the loading view. Tapping it retries; the error state
        // puts this listener back, and the empty state sets it to null, so tapping there does
        // nothing.
        placeholderAdapter = new PlaceholderAdapter(RedEnvelopeActivity.this, R.drawable.xiaoshang_loading,
                "加载中...", new PlaceholderAdapter.OnPlaceholderClickListener() {

            @Override
            public void onClick(View v) {
                // The retry tap is ignored while a load is in flight.
                if (!isLoading)
                    bodyPtrlv.doPullRefreshing(true, 500);
            }
        });

        // Pull-up loading is off, so further pages come from scroll loading, which the handler
        // turns on or off after each result. The placeholder, in its loading state, is shown until
        // the first result arrives.
        bodyPtrlv.setPullLoadEnabled(false);
        bodyPtrlv.setScrollLoadEnabled(true);
        contentLv = bodyPtrlv.getRefreshableView();
        contentLv.setDivider(null);
        // ProjectAdapter is built on datas itself, so the handler's clear and addAll change what
        // it shows.
        adapter = new ProjectAdapter(RedEnvelopeActivity.this, datas, false, "12");
        contentLv.setAdapter(placeholderAdapter);
        adapter.notifyDataSetChanged();
        bodyPtrlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Both directions return early while loading, so isAdd cannot be changed under a
                // running fetch.
                if (isLoading)
                    return;
                isAdd = false;
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (isLoading)
                    return;
                isAdd = true;
                loadData();
            }
        });
        // The first load goes through the same refresh call that the placeholder's retry tap uses.
        bodyPtrlv.doPullRefreshing(true, 500);

        contentLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int arg2, long arg3) {
            }
        });
    }

    //数据处理Handler
    @Override
    protected void initHandler() {

    }

    /**
     * 用于获取当前时间
     **/
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");

    /**
     * Returns an empty string for 0, otherwise the time in the month-day hour:minute pattern of
     * mDateFormat.
     */
    private String formatDateTime(long time) {
        if (0 == time) {
            return "";
        }
        return mDateFormat.format(new Date(time));
    }

    /**
     * Sets the given list's last-updated label to the current time.
     */
    public void setLastUpdateTime(PullToRefreshListView ptrlv) {
        String text = formatDateTime(System.currentTimeMillis());
        ptrlv.setLastUpdatedLabel(text);
    }
}
