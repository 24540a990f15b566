/*
 * Shows a paged list of recommended projects fetched as JSON over HTTP: pull-down reloads from the
 * first page and scrolling to the end appends the next page. loadData starts a worker thread that
 * downloads one page into tempList and posts a result code to handler. handler runs on the main
 * thread; it merges tempList into datas, switches the list between MyAdapter and a placeholder
 * adapter, and clears isLoading. isAdd is set by the refresh listener before loadData runs and
 * decides whether a result replaces or extends datas. MyAdapter draws each bean as a row with
 * image, title, amount and generated tag views, and a tap opens the project detail screen.
 */
package com.zalvatec.android.modules.recommend;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ami.bal.util.HttpUtil;
import com.zalvatec.android.R;
import com.zalvatec.android.common.adapter.PlaceholderAdapter;
import com.zalvatec.android.common.widget.CacheImageView;
import com.zalvatec.android.common.widget.pullrefreshview.DispatchChildListView;
import com.zalvatec.android.common.widget.pullrefreshview.PullToRefreshBase;
import com.zalvatec.android.common.widget.pullrefreshview.PullToRefreshListView;
import com.zalvatec.android.modules.base.App78BaseFragment;
import com.zalvatec.android.modules.base.App78FragmentDoubleClickListener;
import com.zalvatec.android.modules.project.ProjectDetailActivity;
import com.zalvatec.android.modules.recommend.entity.RecommendProjectBean;
import com.zalvatec.android.modules.recommend.widget.BorderTextView;
import com.zalvatec.android.modules.useraction.CustomEventUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RecommendFragment extends App78BaseFragment {
    /**
     * Result codes the worker thread sends to handler: OK_INT for a full page, NO_MORE_INT for a
     * page shorter than size, ERROR_INT for any exception.
     */
    private final static int OK_INT = 273;
    private final static int NO_MORE_INT = 272;
    private final static int ERROR_INT = 0;

    /**
     * Static, so its value is shared by every instance; handler sets it to false on each result
     * and back to true after an error.
     */
    public static boolean needRefresh = false;
    private MyAdapter adapter;
    /**
     * True means append the next page (pull-up), false means replace from page 0 (pull-down); the
     * listeners change it only while no load is running.
     */
    boolean isAdd = false;

    /**
     * 是否正在加载
     */
    boolean isLoading = false;
    /**
     * 当前页码
     */
    int page = 0;
    /**
     * 每页数量
     */
    int size = 10;

    /**
     * Holds the last page parsed by the worker thread; it is replaced as a whole by each download
     * and read by handler once the message arrives.
     */
    List<RecommendProjectBean> tempList = new ArrayList<RecommendProjectBean>();

    /**
     * Backing list for MyAdapter; only handler changes it, always followed by
     * notifyDataSetChanged.
     */
    private List<RecommendProjectBean> datas = new ArrayList<RecommendProjectBean>();

    private PullToRefreshListView bodyPtrlv;
    private DispatchChildListView contentLv;
    /**
     * Shown instead of MyAdapter while loading, when the first page is empty, or after a failed
     * load with nothing listed.
     */
    private PlaceholderAdapter placeholderAdapter;

    /**
     * Reassigned for every tag built in getView, so these hold only the most recently created
     * view.
     */
    private ImageView gradeIcon;
    private BorderTextView bordertv;
    private View view;

    @SuppressLint({"HandlerLeak", "WrongConstant"})
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            needRefresh = false;
            setLastUpdateTime(bodyPtrlv);
            switch (msg.what) {
                // Short page: with size 10 and 7 items returned, datas is replaced or extended and
                // scroll loading is turned off; page is not advanced, so no further page is
                // requested.
                case NO_MORE_INT:
                    if(!isAdd){
                        datas.clear();
                        if(tempList.size()>0){
                            datas.addAll(tempList);
                            contentLv.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        }else{
                            contentLv.setAdapter(placeholderAdapter);
                            placeholderAdapter.setPlaceholderRes(R.drawable.xiaoshang_jing);
                            placeholderAdapter.setPlaceholderText("没有数据");
                            placeholderAdapter.setOnPlaceholderClickListener(null);
                            placeholderAdapter.notifyDataSetChanged();
                        }
                    }else{
                        if(tempList.size()>0){
                            datas.addAll(tempList);
                            adapter.notifyDataSetChanged();
                        }
                    }
                    bodyPtrlv.setHasMoreData(false);
                    bodyPtrlv.setScrollLoadEnabled(false);
                    break;
                // Full page: page++ after merging, so a load of page 0 with 10 items makes the
                // next append request page 1.
                case OK_INT:
                    setLastUpdateTime(bodyPtrlv);
                    if(!isAdd){
                        datas.clear();
                        datas.addAll(tempList);
                        contentLv.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        bodyPtrlv.setHasMoreData(true);
                        bodyPtrlv.setScrollLoadEnabled(true);
                    }else{
                        if(tempList.size()>0){
                            datas.addAll(tempList);
                            adapter.notifyDataSetChanged();
                            bodyPtrlv.setHasMoreData(true);
                            bodyPtrlv.setScrollLoadEnabled(true);
                        }else{
                            contentLv.setAdapter(placeholderAdapter);
                            placeholderAdapter.setPlaceholderRes(R.drawable.xiaoshang_jing);
                            placeholderAdapter.setPlaceholderText("没有数据");
                            placeholderAdapter.setOnPlaceholderClickListener(null);
                            placeholderAdapter.notifyDataSetChanged();
                            bodyPtrlv.setHasMoreData(false);
                            bodyPtrlv.setScrollLoadEnabled(false);

                        }
                    }
                    page++;
                    break;
                case ERROR_INT:
                    // An exception whose message contains "net is not Active" gets the network
                    // toast; any other failure gets the generic one. No toast once detached.
                    if (getContext() != null) {
                        Exception e = msg.obj instanceof Exception ? (Exception) msg.obj : null;
                        if (e != null && e.getMessage() != null && e.getMessage().contains("net is not Active")) {
                            Toast.makeText(getContext(), "网络连接失败，请检查您的网络", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getContext(), "加载失败", Toast.LENGTH_LONG).show();
                        }
                    }
                    // Only when nothing is listed does the error replace the list with a retry
                    // placeholder; rows already shown stay, and only the toast reports the
                    // failure.
                    if (datas.size() == 0) {

                        contentLv.setAdapter(placeholderAdapter);
                        placeholderAdapter.setPlaceholderRes(R.drawable.xiaoshang_ku);
                        placeholderAdapter.setPlaceholderText("出错啦，点我重试");
                        // Puts back the listener given in init, so tapping the error placeholder
                        // starts a refresh unless a load is running.
                        placeholderAdapter.restoreOnPlaceholderClickListener();
                        placeholderAdapter.notifyDataSetChanged();
                        bodyPtrlv.setHasMoreData(false);
                        bodyPtrlv.setScrollLoadEnabled(false);
                    }
                    needRefresh = true;
                    break;
                default:
                    break;
            }
            // Both completions are called because the handler does not track which gesture started
            // the load.
            bodyPtrlv.onPullDownRefreshComplete();
            bodyPtrlv.onPullUpRefreshComplete();
            isLoading = false;
        }
    };
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout params on the XML root are not resolved against
        // container.
        view = inflater.inflate(R.layout.recommend_main, null);
        // findView must run before init, since init uses bodyPtrlv.
        findView();
        init();
        return view;
    }

    private void findView() {
        bodyPtrlv = (PullToRefreshListView) view.findViewById(R.id.main_ptrlv);
    }

    private void init() {

        setOnDoubleClickListener(new App78FragmentDoubleClickListener() {
            @Override
            public void onDoubleClick() {
                bodyPtrlv.scrollToTop();
            }
        });

        // The pull-up gesture is disabled; more pages come through scroll loading, which handler
        // turns off once a short page arrives.
        bodyPtrlv.setPullLoadEnabled(false);
        bodyPtrlv.setScrollLoadEnabled(true);

        contentLv = (DispatchChildListView) bodyPtrlv.getRefreshableView();
        contentLv.setDivider(null);
        // Starts in the loading state; its click listener refreshes only when idle, and handler
        // removes or restores it as the placeholder state changes.
        placeholderAdapter = new PlaceholderAdapter(getActivity(), R.drawable.xiaoshang_loading, "加载中...", new PlaceholderAdapter.OnPlaceholderClickListener() {
            @Override
            public void onClick(View v) {
                if (!isLoading) {
                    bodyPtrlv.doPullRefreshing(true, 500);
                }
            }
        });
        adapter = new MyAdapter();
        // The placeholder stays until the first result arrives and handler swaps in MyAdapter.
        contentLv.setAdapter(placeholderAdapter);
        adapter.notifyDataSetChanged();
        bodyPtrlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // isAdd is left alone during a load so a new gesture cannot change the mode of the
                // request in flight; loadData also ignores the call then.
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
        // isAdd false makes the first load start from page 0, and since needRefresh was just set,
        // the refresh is always triggered here.
        isAdd = false;
        needRefresh = true;
        if (needRefresh) {
            bodyPtrlv.doPullRefreshing(true, 500);
        }
    }

    private void loadData() {
        // isLoading is set on the calling thread before the worker starts and cleared only by
        // handler, so at most one request runs at a time.
        if (!isLoading) {
            isLoading = true;
            new Thread() {
                public void run() {
                    try {

                        // A reload resets page to 0; an append uses the page that handler advanced
                        // after the last full page.
                        if(!isAdd){
                            page = 0;
                        }

                        // The result replaces tempList rather than adding to it; handler reads it
                        // after the message below arrives.
                        tempList = JSON.parseArray(HttpUtil.get("http://api.portal.example/app_api/api/v1/project/recommend?page=" + page + "&pageSize=" + size), RecommendProjectBean.class);
                        // 10 items with size 10 sends OK_INT; 3 or 0 items sends NO_MORE_INT, and
                        // 0 on a reload ends in the "no data" placeholder.
                        if (tempList.size() < size) {
                            handler.sendEmptyMessage(NO_MORE_INT);
                        }else{
                            handler.sendEmptyMessage(OK_INT);
                        }

                    } catch (Exception e) {
                        //onError
                        e.printStackTrace();
                        // The exception travels in msg.obj so handler can choose the toast from
                        // its message text.
                        Message msg = Message.obtain();
                        msg.what = ERROR_INT;
                        msg.obj = e;
                        handler.sendMessage(msg);

                    }
                }
            }.start();
        }
    }

    /**
     * A zero time gives an empty string; otherwise the pattern "MM-dd HH:mm" turns a time on the
     * 7th of March at 14:05 into "03-07 14:05".
     */
    private String formatDateTime(long time) {
        if (0 == time) {
            return "";
        }
        return mDateFormat.format(new Date(time));
    }
    /**
     * Stamps the current time as the list's last-updated label; handler calls it for every result.
     */
    private void setLastUpdateTime(PullToRefreshListView ptrlv) {
        String text = formatDateTime(System.currentTimeMillis());
        ptrlv.setLastUpdatedLabel(text);
    }


    /**
     * Reads datas directly, so its counts and items change only when handler updates datas on the
     * main thread.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @SuppressLint({"InflateParams", "InlinedApi"})
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated only when none is recycled; its child views are looked up once
            // and cached in a ViewHolder stored as the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.recommend_item, null);
                holder.recommend_item_title_group = (LinearLayout)convertView.findViewById(R.id.recommend_item_title_group);
                holder.imgs = (CacheImageView) convertView.findViewById(R.id.recommend_imgs);
                holder.titles = (TextView) convertView.findViewById(R.id.recommend_item_title);
                holder.value = (TextView) convertView.findViewById(R.id.recommend_item_value);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final RecommendProjectBean RPB = datas.get(position);
            // Resets to the default image first so a recycled row does not show the previous
            // item's picture while the new one loads.
            holder.imgs.setImageResource(R.drawable.zwt_750_425);
            // A value starting with "http" is loaded as given; anything else is treated as a path
            // and appended to the API base, so "/img/a.jpg" becomes base plus "/img/a.jpg".
            if (!TextUtils.isEmpty(RPB.getProjectSmallImage()) && RPB.getProjectSmallImage().startsWith("http")) {
                holder.imgs.load(RPB.getProjectSmallImage());
            } else {
                holder.imgs.load("http://api.portal.example/app_api" + RPB.getProjectSmallImage());
            }
            holder.titles.setText(RPB.getProjectname());
            holder.value.setText(RPB.getInvestment_amount());
            String city   = RPB.getCity()==null ? "" : RPB.getCity();
            // Recycled rows still hold the previous item's tags; clearing first keeps them from
            // piling up.
            if(holder.recommend_item_title_group!=null){
                holder.recommend_item_title_group.removeAllViews();
            }
            // A null grade counts as "0" and adds no icon; "1", "2" and "3" choose a badge
            // drawable, and any other non-zero value adds an ImageView with no background.
            String grade   = RPB.getGrade()==null ? "0" : RPB.getGrade();
            if(!grade.equals("0")){
                //==布局参数==
                LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                ll.setMargins(0, 0, 10, 0);//4个参数按顺序分别是左上右下
                gradeIcon = new ImageView(getContext());
                if(grade.equals("1")){
                    gradeIcon.setBackgroundResource(R.drawable.vip1);
                }else if(grade.equals("2")){
                    gradeIcon.setBackgroundResource(R.drawable.vip2);
                }else if(grade.equals("3")){
                    gradeIcon.setBackgroundResource(R.drawable.vip3);
                }
                holder.recommend_item_title_group.addView(gradeIcon,ll);
            }

            // Tags are added in a fixed order: grade icon, city, the "新" new-item tag, then
            // category; city and category are skipped when null or empty.
            if(!city.equals("")){
                //==布局参数==
                LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                ll.setMargins(10, 0, 0, 0);//4个参数按顺序分别是左上右下
                bordertv = new BorderTextView(getContext());
                bordertv.setPaintColor(getResources().getColor(R.color.white));
                bordertv.setText(city);

                bordertv.setTextSize(13);
                bordertv.setPadding(5,0,5,0);
                //文本颜色
                bordertv.setTextColor(getResources().getColor(R.color.white));
                holder.recommend_item_title_group.addView(bordertv,ll);
            }

            // Any isNew value other than "0" adds the "新" tag.
            if(!RPB.getIsNew().equals("0")){
                //==布局参数==
                LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                ll.setMargins(10, 0, 0, 0);//4个参数按顺序分别是左上右下
                bordertv = new BorderTextView(getContext());
                bordertv.setPaintColor(getResources().getColor(R.color.white));
                bordertv.setText("新");
                bordertv.setTextSize(13);
                bordertv.setPadding(5,0,5,0);
                //文本颜色
                bordertv.setTextColor(getResources().getColor(R.color.white));
                holder.recommend_item_title_group.addView(bordertv,ll);
            }
            String s   = RPB.getProject_category()==null ? "" : RPB.getProject_category();
            if(!s.equals("")){
                //==布局参数==
                LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                ll.setMargins(10, 0, 0, 0);//4个参数按顺序分别是左上右下
                bordertv = new BorderTextView(getContext());
                bordertv.setPaintColor(getResources().getColor(R.color.white));
                bordertv.setText(s);

                bordertv.setTextSize(13);
                bordertv.setPadding(5,0,5,0);
                //文本颜色
                bordertv.setTextColor(getResources().getColor(R.color.white));
                holder.recommend_item_title_group.addView(bordertv,ll);
            }



            // The listener is replaced on each bind and captures this bind's bean and position, so
            // a recycled row opens the right project.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    //启动项目详情
                    Intent i = new Intent(getContext(), ProjectDetailActivity.class);
                    i.putExtra("title", RPB.getProjectname());
                    i.putExtra("pid", RPB.getProjectid());
                    // For the row at position 4 the extra becomes "9_4" and the event payload
                    // "3;4;" followed by the project id.
                    i.putExtra("from", "9_"+position);
                    CustomEventUtil.addEvent(getContext(), "32","3;"+position+";"+RPB.getProjectid());
                    getActivity().startActivity(i);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            });

            return convertView;
        }


        /**
         * Holds the row's child views after the first lookup so later binds skip findViewById.
         */
        class ViewHolder {
            public CacheImageView imgs;
            public TextView titles;
            public LinearLayout recommend_item_title_group;
            public TextView value;
        }
    }



}
