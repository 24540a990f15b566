/*
 * Shows the signed-in user's collected articles in a pull-to-refresh list, fetched page by page
 * from a remote collect service on background threads. Each worker thread writes its result into
 * shared fields and posts a message code to a main-thread Handler, which updates the list or a
 * placeholder and clears the busy flag: isLoading for loads, isDeleting for deletes. For loads,
 * code 1 means a full page, 2 an error and 3 a short, final page. Deleting starts from a long
 * press: the item is removed on the server, then from the list and from the local ORMLite collect
 * table. onCreateView runs init, initHandler and initLocalData in that order, and init already
 * requests the first refresh.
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
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.zalvatec.android.modules.college.activities.ArticleContentActivity;
import com.zalvatec.android.modules.college.entity.ArticleBean;
import com.zalvatec.android.modules.project.entity.UserCollect;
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
 * 描述：我的话题
 */
public class TopicFragment extends App78BaseFragment {
    /**
     * Outer pull-to-refresh widget; its inner ListView becomes contentLv, and its footer state
     * (has more data, scroll loading) is switched on the last page, on errors and when the list is
     * empty.
     */
    private PullToRefreshListView bodyPtrlv;
    // 内容listView
    private ListView contentLv;
    // 内容Adapter
    private PlaceholderAdapter placeholderAdapter;
    // 数据加载Handler
    private Handler dataLoadHandler;
    // 该界面
    private View view;
    // 资讯List
    private List<CollectBean> tempList = new ArrayList<>();
    /**
     * Reads collectBeans directly, so every change to that list must be followed by
     * notifyDataSetChanged on this adapter.
     */
    private TopicAdapter adapter;
    /**
     * Rows currently displayed; changed only inside the two handlers, on the main thread, while
     * worker threads write only tempList and the delete fields.
     */
    private List<CollectBean> collectBeans = new ArrayList<>();
    // 是否为添加
    boolean isAdd = true;

    // 当前资讯标记
    int page = 0;
    // 页面资讯数量
    int size = 10;

    // 是否正在加载数据
    boolean isLoading = false;

    // 是否正在显示
    public boolean isShowing = true;
    // 是否正在删除
    boolean isDeleting = false;

    /**
     * 删除消息处理器
     */
    @SuppressLint("HandlerLeak")
    Handler deleteHandler = new Handler() {

        // Code 1 is a confirmed server delete and code 2 a failure, carrying the exception in obj
        // when one was thrown.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // deleteCollectBean is assigned by the delete worker before it posts, so on
                    // success it names the row to drop.
                    if (deleteCollectBean != null) {
                        collectBeans.remove(deleteCollectBean);
                        adapter.notifyDataSetChanged();
                        // Removing the last row swaps in the "no collected articles" placeholder
                        // without a click action and turns footer loading off, as an empty first
                        // load does.
                        if (collectBeans.size() == 0) {
                            contentLv.setAdapter(placeholderAdapter);
                            placeholderAdapter.setPlaceholderRes(R.drawable.xiaoshang_jing);
                            placeholderAdapter.setPlaceholderText("您还没有收藏文章");
                            placeholderAdapter.setOnPlaceholderClickListener(null);
                            placeholderAdapter.notifyDataSetChanged();
                            // 数据底部无数据
                            bodyPtrlv.setHasMoreData(false);
                            // 数据底部不可加载
                            bodyPtrlv.setScrollLoadEnabled(false);
                        }
                    }
                    // 删除本地数据
                    if (mUserCollectDao != null) {
                        // The local rows to remove are found by matching three columns: the
                        // current user id, the type the worker set ("1") and the collect id taken
                        // from the bean's topic id.
                        try {
                            Map<String, Object> tempParams = new HashMap<>();
                            tempParams.put("userId", SharePreferenceUtil.getUserid());
                            tempParams.put("type", curDelelteType);
                            tempParams.put("collectId", curCollectId);
                            List<UserCollect> deleteDao = mUserCollectDao.queryForFieldValues(tempParams);
                            mUserCollectDao.delete(deleteDao);
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }

                    // The fragment may have been detached while the request ran, in which case
                    // there is no Activity to show a Toast in.
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_LONG).show();
                    }
                    break;
                case 2:
                    if (getActivity() == null) {
                        break;
                    }
                    // 网络连接失败
                    if (msg.obj != null && msg.obj instanceof Exception) {
                        // A thrown exception whose message contains "net is not Active" gets the
                        // network-failure toast instead of the generic one.
                        Exception e = (Exception) msg.obj;
                        if (e.getMessage() != null && e.getMessage().contains("net is not Active")) {
                            Util.showSToast(getActivity(), "网络连接失败，请检查您的网络");
                            break;
                        }
                    }
                    Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
            // Cleared after either outcome so the next long-press delete can start; a second
            // confirmation made while this was true was ignored.
            isDeleting = false;
        }
    };
    // 待删除颢收藏Bean
    CollectBean deleteCollectBean;
    // 收藏类型
    String curDelelteType = "";
    // 收藏Id
    String curCollectId = "";
    // 数据表操作
    Dao<UserCollect, Integer> mUserCollectDao;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Inflates the layout without a parent, then wires the widget, creates the load handler and
     * opens the local DAO.
     */
    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.view_listview2, null);
        bodyPtrlv = (PullToRefreshListView) view.findViewById(R.id.normal_ll2);
        // init both sets contentLv and starts the delayed first refresh, whose result is delivered
        // to the dataLoadHandler that initHandler creates.
        init();
        initHandler();
        // 初始化本地数据库
        initLocalData();
        return view;
    }

	/*在onResume方法中判断needRefresh的值，如果为true就代表需要更新数据，
     *就调用与上面相同的更新语句即可完成数据的刷新*/

    // 刷新使用
    public static  boolean needRefresh = false;

    /**
     * needRefresh is static and is set to true by a failed load, so coming back to this screen
     * after an error retries with a pull-down refresh.
     */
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

    /**
     * 初始化本地数据
     */
    private void initLocalData() {
        // If the DAO cannot be obtained it stays null, and successful deletes then skip the local
        // table cleanup.
        try {
            mUserCollectDao = DBHelper.getInstance(getActivity()).getUserCollectDao();
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * 开始加载数据
     */
    protected void loadData() {
        // Only one load runs at a time; a request made while isLoading is true is dropped, and the
        // flag is cleared at the end of dataLoadHandler's handleMessage for every message code.
        if (!isLoading) {
            isLoading = true;
            new Thread() {
                @Override
                public void run() {
                    try {
                        // A pull-down refresh (isAdd false) restarts from page 0, while a
                        // load-more keeps the page counter that code 1 advanced.
                        if (!isAdd) {
                            page = 0;
                        }
                        // 获取资讯列表
                        String collectType = "myArticleCollects";
                        // The query asks for `size` items of page `page`; with size 10 and page 2
                        // the request carries page.size=10 and page=2.
                        String topicUrl = "http://api.service.example/app_api/api/v1/collect/" + collectType + "?userid=" + SharePreferenceUtil.getUserid() + "&page.size=" + size + "&page=" + page;
                        // Replaces the shared tempList, which the main-thread handler then appends
                        // to collectBeans.
                        tempList = JSON.parseArray(HttpUtil.get(topicUrl), CollectBean.class);
                        // A page shorter than size is treated as the last one: 7 results for a
                        // size of 10 send code 3, while exactly 10 send code 1 and allow another
                        // load.
                        if (tempList.size() < size) {
                            dataLoadHandler.sendEmptyMessage(3);
                        } else {
                            dataLoadHandler.sendEmptyMessage(1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Network, parse or other failures travel as code 2 with the exception
                        // attached, so the handler can tell a network outage from a general error.
                        Message msg = Message.obtain();
                        msg.what = 2;
                        msg.obj = e;
                        dataLoadHandler.sendMessage(msg);
                    }
                }
            }.start();
        }
    }

    /**
     * 初始化
     */
    protected void init() {
        // 不可上拉加载
        bodyPtrlv.setPullLoadEnabled(false);
        // 数据底部可加载
        bodyPtrlv.setScrollLoadEnabled(true);

        // The loading placeholder's tap action starts a refresh only when no load is running.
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
            placeholderAdapter.setPlaceholderText("您还没有收藏文章");
            placeholderAdapter.setOnPlaceholderClickListener(null);
            placeholderAdapter.notifyDataSetChanged();

        } else {
            // contentLv is taken from the widget when isShowing holds its initial value of true.
            contentLv = bodyPtrlv.getRefreshableView();

        }
        // Row spacing comes from the item layout, since the divider is removed.
        contentLv.setDivider(null);
        // Built here because its constructor measures the screen through the Activity.
        adapter = new TopicAdapter();
        // 监听
        bodyPtrlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            // The mode is switched to refresh only when idle, so a pull made during a running load
            // does not change how that load's result is merged.
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 下拉刷新
                if (!isLoading) {
                    isAdd = false;
                }
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 上拉加载
                if (!isLoading) {
                    isAdd = true;
                }
                loadData();
            }
        });
        // Triggers the first load through the same refresh listener path, with a 500 ms argument.
        bodyPtrlv.doPullRefreshing(true, 500);
    }

    /**
     * 加载数据处理器
     */
    @SuppressLint("HandlerLeak")
    protected void initHandler() {
        // Created on the main thread, so this Handler dispatches there and may touch views and
        // collectBeans.
        dataLoadHandler = new Handler() {
            @Override
            @SuppressLint("HandlerLeak")
            public void handleMessage(Message msg) {
                // Any result clears the retry flag; the error case sets it again below.
                needRefresh = false;
                // The label shows the time of this response, even when the response is an error.
                setLastUpdateTime(bodyPtrlv);
                switch (msg.what) {
                    // Full page: a refresh first clears the old rows and reattaches the real
                    // adapter, which may have been replaced by a placeholder.
                    case 1:
                        // 显示数据
                        if (!isAdd) {
                            collectBeans.clear();
                            contentLv.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        }
                        collectBeans.addAll(tempList);
                        if (collectBeans.size() > 0) {

                            adapter.notifyDataSetChanged();
                            // 数据底部可加载数据
                            bodyPtrlv.setHasMoreData(true);
                            bodyPtrlv.setScrollLoadEnabled(true);
                        } else {
                            contentLv.setAdapter(placeholderAdapter);
                            placeholderAdapter.setPlaceholderRes(R.drawable.xiaoshang_jing);
                            placeholderAdapter.setPlaceholderText("您还没有收藏文章");
                            placeholderAdapter.setOnPlaceholderClickListener(null);
                            placeholderAdapter.notifyDataSetChanged();
                            // 数据底部无数据
                            bodyPtrlv.setHasMoreData(false);
                            // 数据底部不可加载
                            bodyPtrlv.setScrollLoadEnabled(false);
                        }
                        // The page counter advances only after a full page, so the next load-more
                        // asks for the following page.
                        page++;
                        break;
                    case 2:
                        // Error feedback needs a Context, which is absent once the fragment is
                        // detached.
                        if (getContext() != null) {
                            Exception e = msg.obj instanceof Exception ? (Exception) msg.obj : null;
                            if (e != null && e.getMessage() != null && e.getMessage().contains("net is not Active")) {
                                Toast.makeText(getContext(), "网络连接失败，请检查您的网络", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getContext(), "加载失败", Toast.LENGTH_LONG).show();
                            }
                        }
                        // Rows that are already loaded stay on screen after an error; only an
                        // empty list shows the error placeholder, whose restored tap action starts
                        // a reload.
                        if (collectBeans.size() == 0) {
                            contentLv.setAdapter(placeholderAdapter);
                            placeholderAdapter.setPlaceholderRes(R.drawable.xiaoshang_ku);
                            placeholderAdapter.setPlaceholderText("出错啦，点我重试");
                            placeholderAdapter.restoreOnPlaceholderClickListener();
                            placeholderAdapter.notifyDataSetChanged();
                            // 数据底部无数据
                            bodyPtrlv.setHasMoreData(false);
                            // 数据底部不可加载
                            bodyPtrlv.setScrollLoadEnabled(false);
                        }
                        needRefresh = true;
                        break;
                    // Last page: merged like code 1, but the footer is always set to no more data,
                    // and page is not advanced.
                    case 3:
                        // 显示数据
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
                            placeholderAdapter.setPlaceholderText("您还没有收藏文章");
                            placeholderAdapter.setOnPlaceholderClickListener(null);
                            placeholderAdapter.notifyDataSetChanged();

                        }
                        // 数据底部无数据
                        bodyPtrlv.setHasMoreData(false);
                        // 数据底部不可加载
                        bodyPtrlv.setScrollLoadEnabled(false);
                        break;
                    default:
                        break;
                }
                // Both completion calls are made because the message does not say whether a
                // pull-down or a load-more started this load.
                bodyPtrlv.onPullDownRefreshComplete();
                bodyPtrlv.onPullUpRefreshComplete();
                isLoading = false;
            }
        };
    }

    /**
     * Formats timestamps as month-day hour:minute for the refresh label.
     */
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");

    private String formatDateTime(long time) {
        // A zero timestamp produces an empty label instead of a formatted epoch date.
        if (0 == time) {
            return "";
        }
        return mDateFormat.format(new Date(time));
    }

    /**
     * 设置最终更新时间
     *
     * @param ptrlv
     */
    public void setLastUpdateTime(PullToRefreshListView ptrlv) {
        String text = formatDateTime(System.currentTimeMillis());
        ptrlv.setLastUpdatedLabel(text);
    }

    /**
     * Renders collectBeans as title and content rows; a tap opens the article and a long press
     * offers to delete it.
     */
    class TopicAdapter extends BaseAdapter {

        int iconWidth;
        int iconHeight;
        private float proportion = 0.40625f;

        /**
         * Width is 0.40625 of the screen width in pixels and height is half of that: a 1080 px
         * screen gives 438.75, truncated to 438, and a height of 219.
         */
        public TopicAdapter() {
            DisplayMetrics metric = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
            float width = metric.widthPixels * proportion;
            iconWidth = (int) width;
            iconHeight = (int) (width / 2);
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
            // The row position doubles as the item id.
            return position;
        }

        @Override
        @SuppressLint("InflateParams")
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows reuse their ViewHolder from the tag; only new rows inflate the layout
            // and look up the two text views.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_mycollect_topic, null);
                holder.topicTittle = (TextView) convertView.findViewById(R.id.itemcollege_content_tv);
                holder.topicContent = (TextView) convertView.findViewById(R.id.itemcollege_time_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Captured as final so the click and long-press listeners act on this row's bean even
            // after the view is recycled.
            final CollectBean mpbTemp = collectBeans.get(position);
            holder.topicTittle.setText(mpbTemp.getName());
            holder.topicContent.setText(mpbTemp.getContent());

            convertView.setOnClickListener(new View.OnClickListener() {
                @SuppressLint({"NewApi", "CommitTransaction"})
                @Override
                public void onClick(View v) {
                    // The article screen receives an ArticleBean built from the collect bean's
                    // article id, name and URL, under the extra key "artbean".
                    Intent i = new Intent(getActivity(), ArticleContentActivity.class);
                    final ArticleBean articleBean = new ArticleBean();
                    articleBean.setArticleid(mpbTemp.getArticleid());
                    articleBean.setName(mpbTemp.getName());
                    articleBean.setDetailUrl(mpbTemp.getUrl());
                    i.putExtra("artbean", articleBean);
                    startActivity(i);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            });

            // Returning true consumes the long press, so a normal click is not also delivered for
            // it.
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // 长按删除
                    dialog = new AlertDialog.Builder(getActivity())
                            .setMessage("是否删除此条收藏？")
                            .setPositiveButton("是", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Ignores a second confirmation while a delete request is
                                    // still running.
                                    if (!isDeleting) {
                                        isDeleting = true;
                                        new Thread() {
                                            @Override
                                            public void run() {
                                                try {

                                                    Map<String, String> params = new HashMap<>();
                                                    params.put("id", mpbTemp.getId());
                                                    // Posts the collect id and treats a respondcode of
                                                    // "1" as success; any other value, or a thrown
                                                    // exception, results in code 2.
                                                    String result = JSON.parseObject(HttpUtil.post("http://api.service.example/app_api/api/v1/collect/article/delete", params)).getString("respondcode");
                                                    // These fields are written before the message is
                                                    // posted so the delete handler can remove the row
                                                    // and the matching local record.
                                                    deleteCollectBean = mpbTemp;
                                                    curDelelteType = "1";
                                                    curCollectId = mpbTemp.getTopicId();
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
                            })
                            .setNegativeButton("否", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Choosing "no" only closes the dialog and leaves the row in
                                    // place.
                                    dialog.cancel();
                                }
                            }).create();
                    dialog.show();
                    return true;
                }
            });

            return convertView;
        }

        class ViewHolder {
            public TextView topicTittle;
            public TextView topicContent;

        }
    }

    /**
     * Holds the most recently built delete confirmation dialog.
     */
    private Dialog dialog;

}
