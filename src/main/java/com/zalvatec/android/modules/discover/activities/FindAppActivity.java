/*
 * Shows a paged list of apps fetched as JSON from a remote API inside a pull-to-refresh list, with
 * a detail screen and a download action for each row. Background threads do the HTTP work and
 * leave their results in shared fields (tempList, appUrl). They then post a code to a Handler,
 * which updates the views on the main thread. The isAdd flag decides whether a result replaces or
 * extends the list, and page advances only after a full page. Tapping download stores the chosen
 * app, fetches its URL and starts the download, and a package-added broadcast reports the install
 * and reloads the list.
 */
package com.zalvatec.android.modules.discover.activities;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ami.bal.util.HttpUtil;
import com.zalvatec.android.R;
import com.zalvatec.android.common.adapter.PlaceholderAdapter;
import com.zalvatec.android.common.utils.SharePreferenceUtil;
import com.zalvatec.android.common.widget.CacheImageView;
import com.zalvatec.android.common.widget.pullrefreshview.PullToRefreshBase;
import com.zalvatec.android.common.widget.pullrefreshview.PullToRefreshListView;
import com.zalvatec.android.modules.base.App78BaseActivity;
import com.zalvatec.android.modules.discover.utils.UpdateApkUtil;
import com.zalvatec.android.modules.user.entity.AppListBean;
import com.zalvatec.android.modules.user.utils.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FindAppActivity extends App78BaseActivity {
    /**
     * 标题控件
     */
    private TextView title;
    /**
     * 数据适配器和数据
     */
    private MyAdapter adapter;
    /**
     * 标题左边的返回按钮
     */
    private ImageView backIv;
    /**
     * 主体listview
     */
    private PullToRefreshListView bodyPtrlv;
    /**
     * 数据适配器2
     */
    private PlaceholderAdapter placeholderAdapter;
    /**
     * 加载标记
     */
    boolean isLoading = false;
    /**
     * 加载分页标志
     */
    boolean isAdd = false;
    /**
     * 分页
     */
    int page = 0;
    /**
     * Page length the server is expected to return; a response with fewer items than this is taken
     * as the last page.
     */
    int size = 10;
    /**
     * 选择的应用
     */
    private AppListBean selectApp;

    /**
     * 本次请求返回的数据
     */
    private List<AppListBean> tempList = new ArrayList<AppListBean>();
    /**
     * Result of the most recent download-URL request, written by the getAppUrl thread and read by
     * downLoadHandler after message 1.
     */
    private JSONObject appUrl;
    /**
     * 实际上显示的是listview
     */
    private ListView contentLv;
    /**
     * Starts true, so init takes the branch that binds contentLv to the pull-to-refresh list's
     * inner ListView.
     */
    public boolean isShowing = true;
    /**
     * Rows backing MyAdapter; cleared on a fresh load and appended to on a page load, always on
     * the main thread inside dataLoadHandler.
     */
    private List<AppListBean> datas=new ArrayList<AppListBean>();
    /**
     * When true on resume, the list is reloaded from page 0 through the same delayed pull-down
     * refresh used at start-up.
     */
    public static boolean needRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: views must be found before init wires listeners to them, and init
        // creates dataLoadHandler before the first refresh can post to it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_app);
        findView();
        init();
        registerSDCardListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (needRefresh) {
            bodyPtrlv.doPullRefreshing(true, 500);
        }
    }
    @Override
    protected void findView() {
        backIv = (ImageView) findViewById(R.id.title_left_iv);
        bodyPtrlv = (PullToRefreshListView) findViewById(R.id.normal_listview);
        title = (TextView) findViewById(R.id.title_middle_tv);
        title.setText("发现APP");

    }

    @Override
    protected void loadData() {
        // Set before the thread starts so both refresh callbacks and the placeholder click ignore
        // new requests until the handler clears it.
        isLoading = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A pull-down (isAdd false) restarts at page 0; a pull-up keeps the page
                    // counter that the handler advanced after the last full page.
                    if (!isAdd) {
                        page = 0;
                    }

                    // The whole page is parsed into tempList here, off the main thread; the
                    // handler copies it into datas once it receives the message.
                    tempList = com.alibaba.fastjson.JSON.parseArray(HttpUtil.get("http://api.appstore.example/mobile_api/api/v1/findAPP?page="
                            + page), AppListBean.class);
                    // Message 3 marks a short page and therefore the end; for example, 4 items
                    // against size 10 sends 3, while exactly 10 sends 1 and lets scrolling ask for
                    // more.
                    if(tempList.size()<size){
                        dataLoadHandler.sendEmptyMessage(3);
                    }else{
                        dataLoadHandler.sendEmptyMessage(1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // The exception travels in msg.obj so the handler can inspect its message and
                    // pick a network-specific toast.
                    Message msg = Message.obtain();
                    msg.what = 2;
                    msg.obj = e;
                    dataLoadHandler.sendMessage(msg);
                }
            }
        }).start();
    }

    @Override
    protected void init() {
        // Must run before the first doPullRefreshing below, because loadData posts to
        // dataLoadHandler.
        initHandler();
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
            }
        });

        // Pull-up by gesture is turned off and scroll loading is turned on; later pages arrive
        // through onPullUpToRefresh.
        bodyPtrlv.setPullLoadEnabled(false);
        bodyPtrlv.setScrollLoadEnabled(true);

        // Shown in place of the list while loading, when empty, or after an error; a tap starts a
        // refresh only if none is in flight.
        placeholderAdapter = new PlaceholderAdapter(this, R.drawable.xiaoshang_loading, "加载中...", new PlaceholderAdapter.OnPlaceholderClickListener() {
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
            placeholderAdapter.setPlaceholderText("暂时没有发现APP");
            placeholderAdapter.setOnPlaceholderClickListener(null);
            placeholderAdapter.notifyDataSetChanged();
        } else {
            // The rows are drawn in the inner ListView of the pull-to-refresh widget, so adapters
            // are set on it and not on bodyPtrlv.
            contentLv = bodyPtrlv.getRefreshableView();
        }
        contentLv.setDivider(null);
        adapter = new MyAdapter();
        adapter.notifyDataSetChanged();
        bodyPtrlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {//下拉刷新
                // Both directions return early while a load runs, so only one request at a time
                // ever writes tempList and page.
                if (isLoading) return;
                isAdd = false;
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {//上拉加载
                if (isLoading) return;
                isAdd = true;
                loadData();
            }
        });
        // Starts the first load: the widget shows its refreshing state and, after a 500 ms delay,
        // the pull-down callback calls loadData with isAdd false.
        bodyPtrlv.doPullRefreshing(true, 500);

    }

    @SuppressLint("HandlerLeak")
    @Override
    protected void initHandler() {
        // Receives the codes from loadData: 1 is a full page, 2 is a failure with the exception in
        // obj, and 3 is a short or final page.
        dataLoadHandler = new Handler() {
            @SuppressLint("HandlerLeak")
            @Override
            public void handleMessage(Message msg) {
                bodyPtrlv.setCurLastUpdatedLabel();
                switch (msg.what) {
                    case 1:
                        //记录刷新时间
                        SharePreferenceUtil.setBBSLastReadMessage(System
                                .currentTimeMillis());
                        // On a fresh load the old rows are dropped and the real adapter is put
                        // back, since an earlier empty or error state may have left the
                        // placeholder adapter in place.
                        if (!isAdd) {
                            datas.clear();
                            contentLv.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        }
                        datas.addAll(tempList);
                        if (datas.size() > 0) {
                            adapter.notifyDataSetChanged();
                            bodyPtrlv.setHasMoreData(true);
                            bodyPtrlv.setScrollLoadEnabled(true);
                        } else {
                            contentLv.setAdapter(placeholderAdapter);
                            placeholderAdapter.setPlaceholderRes(R.drawable.xiaoshang_jing);
                            placeholderAdapter.setPlaceholderText("暂时没有发现APP");
                            placeholderAdapter.setOnPlaceholderClickListener(null);
                            placeholderAdapter.notifyDataSetChanged();
                            bodyPtrlv.setHasMoreData(false);
                            bodyPtrlv.setScrollLoadEnabled(false);
                        }
                        // Advanced only after a full page, so the next pull-up asks for the
                        // following page; after page 0 returns 10 items, the next request uses
                        // page 1.
                        page++;
                        break;
                    case 2:
                        // Only the message text is checked; an exception whose text contains "net
                        // is not Active" gets the network toast, and any other failure gets the
                        // generic one.
                        if (msg.obj != null && (msg.obj instanceof Exception)) {
                            Exception e = (Exception) msg.obj;
                            if (e.getMessage() != null
                                    && e.getMessage().contains(
                                    "net is not Active")) {
                                Util.showSToast(FindAppActivity.this,
                                        "网络连接失败，请检查您的网络");
                            } else {
                                Toast.makeText(FindAppActivity.this, "加载失败", Toast.LENGTH_LONG)
                                        .show();
                            }
                        } else {
                            Toast.makeText(FindAppActivity.this, "加载失败", Toast.LENGTH_LONG)
                                    .show();
                        }
                        // An error keeps rows that are already shown; only an empty list switches
                        // to the error placeholder, whose restored click listener lets the user
                        // retry.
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

                    // Same replace-or-append handling as case 1, but page is not advanced and
                    // loading of more pages is switched off whether or not rows exist.
                    case 3:
                        //记录刷新时间
                        SharePreferenceUtil.setBBSLastReadMessage(System
                                .currentTimeMillis());
                        if (!isAdd) {
                            datas.clear();
                            contentLv.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        }
                        datas.addAll(tempList);
                        if (datas.size() > 0) {
                            adapter.notifyDataSetChanged();
                        } else {
                            contentLv.setAdapter(placeholderAdapter);
                            placeholderAdapter.setPlaceholderRes(R.drawable.xiaoshang_jing);
                            placeholderAdapter.setPlaceholderText("暂时没有发现APP");
                            placeholderAdapter.setOnPlaceholderClickListener(null);
                            placeholderAdapter.notifyDataSetChanged();
                        }
                        bodyPtrlv.setHasMoreData(false);
                        bodyPtrlv.setScrollLoadEnabled(false);
                        break;
                }
                // Runs for every code, so the widget leaves both refreshing states and isLoading
                // is cleared even after a failure.
                bodyPtrlv.onPullDownRefreshComplete();
                bodyPtrlv.onPullUpRefreshComplete();
                isLoading = false;
            }
        };
    }

    /**
     * Draws the rows from datas, which the handler mutates and then signals with
     * notifyDataSetChanged.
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
            return position;
        }

        @SuppressLint({"InflateParams", "InlinedApi"})
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New row views are inflated once and their child views cached in a ViewHolder tag;
            // recycled views reuse that holder.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(FindAppActivity.this).inflate(
                        R.layout.find_app_item_layout, null);
                holder.find_app_iv = (CacheImageView) convertView.findViewById(R.id.find_app_iv);
                holder.find_app_title_tv = (TextView) convertView.findViewById(R.id.find_app_title_tv);
                holder.find_app_size_tv = (TextView) convertView.findViewById(R.id.find_app_size_tv);
                holder.find_app_info_tv = (TextView) convertView.findViewById(R.id.find_app_info_tv);
                holder.find_app_download_Btn = (TextView) convertView.findViewById(R.id.find_app_download_Btn);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final AppListBean appList = datas.get(position);
            // UpdateApkUtil sets up the button for this app before the click listener below is
            // attached.
            UpdateApkUtil.setDownLoadBtn(FindAppActivity.this, appList, holder.find_app_download_Btn);

            initLogo(holder.find_app_iv, appList.getAppHeadImage());
            holder.find_app_title_tv.setText(appList.getAppName());
            holder.find_app_size_tv.setText(appList.getSize());
            holder.find_app_info_tv.setText(appList.getContent());

            // Listeners are set again on every bind so a recycled row always acts on the app at
            // its current position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent i = new Intent(FindAppActivity.this, AppInfoActivity.class);
                    i.putExtra("id", appList.getId());
                    startActivity(i);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            });
            holder.find_app_download_Btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (appList != null) {
                        // The chosen app is kept in a field because the URL result comes back
                        // later through downLoadHandler, and the install receiver also reads it.
                        selectApp = appList;
                        getAppUrl(appList.getId());
                    }
                }
            });
            return convertView;
        }

        class ViewHolder {
            CacheImageView find_app_iv;//首图
            TextView find_app_title_tv;//标题
            TextView find_app_size_tv;//大小
            TextView find_app_info_tv;//简述
            TextView find_app_download_Btn;//下载
        }


    }

    /**
     * 下载APP的地址
     */
    @SuppressLint("HandlerLeak")
    private Handler downLoadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // Message 1 means appUrl parsed to a non-null object; the download starts only if
                // the URL is non-empty and the package and file names are non-null, otherwise the
                // empty-address toast appears.
                selectApp.setDownloadUrl(appUrl.getString("downloadUrl"));
                if (selectApp.getDownloadUrl() != null && !selectApp.getDownloadUrl().equals("") && selectApp.getPackageName() != null && selectApp.getFileName() != null) {
                    UpdateApkUtil.download_apk(FindAppActivity.this, selectApp);
                } else {
                    Toast.makeText(FindAppActivity.this, "下载地址为空！", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(FindAppActivity.this, "下载地址为空！", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * 获取下载地址
     *
     * @param id
     */
    private void getAppUrl(final String id) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any parse or network failure, or a null result, ends in message 0, which
                    // shows the empty-address toast.
                    appUrl = com.alibaba.fastjson.JSON.parseObject(HttpUtil.get("https://api.appstore.example/mobile_api/api/v1/findAPP/getUrl?id=" + id));
                    if (appUrl != null) {
                        downLoadHandler.sendEmptyMessage(1);
                    } else {
                        downLoadHandler.sendEmptyMessage(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    downLoadHandler.sendEmptyMessage(0);
                }
            }
        }).start();
    }

    private void initLogo(CacheImageView image, String url) {

        DisplayImageOptions options;
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        // Images are cached in memory and on disk, start after a 1000 ms delay and show the
        // 140x140 placeholder while loading.
        options = builder.cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true)
                .delayBeforeLoading(1000)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .resetViewBeforeLoading(false)
                .showImageOnLoading(R.drawable.zwt_140_140)
                .displayer(new SimpleBitmapDisplayer()).build();
        String logoUrl = "";
        // A null url leaves logoUrl empty, so the placeholder drawable is shown with no network
        // load.
        if (null != url) {
            logoUrl = url;

            // 相对路径补全为完整地址
            if (!logoUrl.startsWith("http")) {
                logoUrl = "http://api.appstore.example" + logoUrl;
            }
        }

        if (!logoUrl.equals("")) {
            image.load(logoUrl, options, null);
        } else {
            image.setImageResource(R.drawable.zwt_140_140);
        }
        // Runs on every bind, whether the image came from the network or the drawable.
        setInfoIvSize(image);
    }

    private void setInfoIvSize(View view) {

        // Decodes the placeholder drawable on each call only to read its pixel size, then gives
        // the image view exactly that width and height.
        Bitmap mBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.zwt_140_140);

        int height, width;

        height = mBitmap.getHeight();
        width = mBitmap.getWidth();


        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
    }


    /**
     * 设置刷新时间
     */
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");

    /**
     * A time of 0 gives an empty label; any other value is formatted as month-day hour:minute.
     */
    private String formatDateTime(long time) {
        if (0 == time) {
            return "";
        }

        return mDateFormat.format(new Date(time));
    }

    /**
     * Always labels the list with the current time, not with the stored refresh time.
     */
    public void setLastUpdateTime(PullToRefreshListView ptrlv) {
        String text = formatDateTime(System.currentTimeMillis());
        ptrlv.setLastUpdatedLabel(text);
    }


    /**
     * 应用安装的标記
     */
    private final BroadcastReceiver apkInstallListener = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only an install is acted on: it reports the last selected app's id to the
            // install-count endpoint and reloads the list from page 0.
            if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                //表示安装成功了
                if (selectApp != null) {
                    installCount(selectApp.getId());
                }
                bodyPtrlv.doPullRefreshing(true, 500);
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {

            } else if (Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())) {

            }
        }

    };

    private void registerSDCardListener() {
        IntentFilter intentFilter = new IntentFilter(
                Intent.ACTION_MEDIA_MOUNTED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // With the package data scheme, the filter receives package broadcasts whose data is a
        // package URI.
        intentFilter.addDataScheme("package");
        // Registered here in onCreate and unregistered in onDestroy, so the two calls pair up over
        // the activity's lifetime.
        registerReceiver(apkInstallListener, intentFilter);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (apkInstallListener != null) {
            unregisterReceiver(apkInstallListener);
        }
    }

    /**
     * Static so it needs no activity instance; the response is parsed and discarded, and failures
     * are only printed.
     */
    public static void installCount(final String id) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    com.alibaba.fastjson.JSON.parseObject(HttpUtil.get("http://api.appstore.example/mobile_api/api/v1/findAPP/isntallCount?id=" + id));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
