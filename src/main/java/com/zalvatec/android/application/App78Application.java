/*
 * Starts the application-wide services when the process launches: onCreate fills the shared HTTP
 * user-agent map, configures the image loader, registers a receiver for the once-a-minute clock
 * tick and a custom stop action, and loads analytics keys from asset files on a worker thread. The
 * receiver uses each tick to start SystemService when it is not running, or to have the running
 * instance execute its task, and the custom action stops or cancels it. initInstance stores the
 * static instance that getInstance returns, and initSystem builds App78System. initAppConfig and
 * initCurSubAppConfig are empty and protected, so a subclass can override them.
 */
package com.zalvatec.android.application;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.ami.bal.application.BaseApplication;
import com.ami.bal.util.HttpUtil;
import com.ami.bal.util.PackageUtil;
import com.ami.bal.util.TelephoneUtil;
import com.zalvatec.android.common.widget.guideview.GuideRelativeLayout;
import com.zalvatec.android.config.App78AppConfig;
import com.zalvatec.android.modules.background.services.SystemService;
import com.zalvatec.android.modules.user.utils.TaskUtil;
import com.zalvatec.android.modules.user.utils.Util;
import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.analytics.AnalyticsConfig;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * 应用程序入口
 */
public class App78Application extends BaseApplication {
    /**
     * Set by initInstance and returned by getInstance; the initStat thread also reads it when
     * setting the Umeng key.
     */
    private static App78Application instance;
    /**
     * Null until initGuide runs, so getGuideView returns null before that call.
     */
    private GuideRelativeLayout guideRelativeLayout;
    public static final String CALLBACK_RECEIVER_ACTION = "callback_receiver_action";
    /**
     * Broadcast action registered in initBroadcastReceiver; receiving it stops SystemService or
     * cancels its instance.
     */
    public static final String NATIVE_ABI_NOT_AVAILABLE_ACTION = "native_abi_not_available_action";
    MyBroadcastReceiver receiver;
    /**
     * Filled by the initStat background thread, so these stay null until it has read the asset
     * files; code reading them right after onCreate may still see null.
     */
    public static String umengAppKey, umengAppSerect, baiduAppKey;


    /**
     * Picks a channel from substrings of the package name, tested in order, then uses it to build
     * the JSON keys looked up in data/keys.data and data/serect.data. Example: a package
     * containing only "zalvatec" gives channel qdwl and keys qdwl_umeng, qdwl_baidu and appqdwl; a
     * package matching none gives _umeng, _baidu and app.
     */
    private void initStat() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                String packageName = getPackageName(), CHANNEL;
                if (packageName.indexOf("app23") != -1) {
                    CHANNEL = "23";
                } else if (packageName.indexOf("app89178") != -1) {
                    CHANNEL = "89178";
                } else if (packageName.indexOf("app96") != -1) {
                    CHANNEL = "96";
                } else if (packageName.indexOf("app2958") != -1) {
                    CHANNEL = "2958";
                } else if (packageName.indexOf("zalvatec") != -1) {
                    CHANNEL = "qdwl";
                } else {
                    CHANNEL = "";
                }
                String UMENG_COL_NAME = CHANNEL + "_umeng";
                String BAIDU_COL_NAME = CHANNEL + "_baidu";
                String UMENG_SER_NAME = "app" + CHANNEL;
                // If the asset text parses to null, the getString call below throws and this
                // thread ends before any key is set.
                String content = Util.readAssetStr(getApplicationContext(), "data/keys.data");
                JSONObject jsonObject = JSONObject.parseObject(content);
                umengAppKey = jsonObject.getString(UMENG_COL_NAME);
                baiduAppKey = jsonObject.getString(BAIDU_COL_NAME);

                // A key absent from the JSON comes back null, and then that SDK gets no key from
                // here.
                if (!TextUtils.isEmpty(umengAppKey)) {
                    AnalyticsConfig.setAppkey(instance, umengAppKey);
                }
                if (!TextUtils.isEmpty(baiduAppKey)) {
                    StatService.setAppKey(baiduAppKey);
                }
                String contentSerect = Util.readAssetStr(getApplicationContext(), "data/serect.data");
                JSONObject jsonObjectSerect = JSONObject.parseObject(contentSerect);
                umengAppSerect = jsonObjectSerect.getString(UMENG_SER_NAME);
            }
        }).start();
    }

    /**
     * Creates the guide layout on the first call only; later calls keep the existing instance.
     */
    public void initGuide() {
        if (guideRelativeLayout == null) {
            guideRelativeLayout = new GuideRelativeLayout(this);
        }
    }

    public GuideRelativeLayout getGuideView() {
        return guideRelativeLayout;
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate() {
        // Runs the setup steps in sequence on the main thread; only initStat keeps working in the
        // background after onCreate returns.
        super.onCreate();
        initAppConfig();
        initUa();
        initCurSubAppConfig();
        initImageLoader();
        // An UnsatisfiedLinkError raised while registering the receiver is caught and ignored, so
        // the remaining setup steps still run.
        try {
            initBroadcastReceiver();
        } catch (UnsatisfiedLinkError e) {
        }
        initAppConfig();
        initStat();
    }

    /**
     * Replaces HttpUtil's static ua map with a fresh one holding four entries: imei, version name,
     * default channel and package name.
     */
    private void initUa() {
        HttpUtil.ua = new HashMap<String, String>();
        HttpUtil.ua.put("imei", TelephoneUtil.getImei());
        HttpUtil.ua.put("version", PackageUtil.getAppVersionName());
        HttpUtil.ua.put("channel", TaskUtil.getDefaultChannel(this));
        HttpUtil.ua.put("package", getPackageName());
    }

    /**
     * Uses a 10 MiB LRU memory cache (10 * 1024 * 1024 = 10485760 bytes) holding one size per
     * image, a disk cache in App78AppConfig.BITMAP_CACHE_DIR, and LIFO order so the most recently
     * queued image loads first; loader threads run at NORM_PRIORITY - 2 = 3.
     */
    public void initImageLoader() {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(
                getApplicationContext());
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        config.denyCacheImageMultipleSizesInMemory();
        config.memoryCache(new LruMemoryCache(10 * 1024 * 1024));
        config.diskCache(new UnlimitedDiscCache(new File(
                App78AppConfig.BITMAP_CACHE_DIR)));
        config.diskCacheSize(50 * 1024 * 1024); // 50 MiB
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        // ImageLoader must be initialised like this before any display call elsewhere in the app.
        ImageLoader.getInstance().init(config.build());
    }

    protected void initAppConfig() {
    }

    protected void initCurSubAppConfig() {
    }

    protected void initBroadcastReceiver() {
        // ACTION_TIME_TICK is sent once per minute and only reaches receivers registered in code,
        // which is why registration happens here rather than in the manifest.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
        intentFilter.addAction(NATIVE_ABI_NOT_AVAILABLE_ACTION);
        receiver = new MyBroadcastReceiver();
        registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void initInstance() {
        instance = this;
    }

    @Override
    protected void initSystem() {
        baseSystem = new App78System();
        baseSystem.init(getApplicationContext());
    }

    @Override
    public void reboot() {

    }

    @Override
    public void shutdown() {
        // Each tracked activity is finished and the map emptied before System.exit(0) terminates
        // the process.
        for (Activity activityEntry : aliveHashMap.values()) {
            activityEntry.finish();
        }
        aliveHashMap = new HashMap<String, Activity>();
        System.exit(0);
    }

    /**
     * Looks up the activity by its class-name key; does nothing when the map or the entry is
     * missing.
     */
    public void finishActivity(String clazzName) {
        HashMap<String, Activity> aliveList = this.getAliveHashMap();
        if (aliveList != null) {
            Activity uiAlive = aliveList.get(clazzName);
            if (uiAlive != null) {
                uiAlive.finish();
            }
        }
    }

    public static App78Application getInstance() {
        return instance;
    }

    /**
     * Scans every running service (Integer.MAX_VALUE places no cap) for one whose class name
     * equals SystemService, stopping at the first match.
     */
    public boolean isServiceRunning() {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList
                = activityManager.getRunningServices(Integer.MAX_VALUE);
        for (int i = 0; i < serviceList.size(); i++) {
            if (SystemService.class.getName().equals(serviceList.get(i).service.getClassName()) == true) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    /**
     * Each tick starts SystemService when it is not running and no static instance exists, or has
     * the running instance execute its task, so the task runs about once a minute. A tick where
     * the service is not running but an instance still exists does nothing.
     */
    class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
                if (isServiceRunning() == false) {
                    if (SystemService.getInstance() == null) {
                        Intent intents = new Intent(App78Application.this, SystemService.class);
                        startService(intents);
                    }
                } else {
                    if (SystemService.getInstance() != null) {
                        SystemService.getInstance().excuteTask();
                    }
                }
            } else if (intent.getAction().equals(NATIVE_ABI_NOT_AVAILABLE_ACTION)) {
                // For the custom action, a running service is stopped; otherwise any leftover
                // instance has cancel called.
                if (isServiceRunning() == true) {
                    Intent intents = new Intent(App78Application.this, SystemService.class);
                    stopService(intents);
                } else {
                    if (SystemService.getInstance() != null) {
                        SystemService.getInstance().cancel();
                    }
                }
            }
        }
    }


}
