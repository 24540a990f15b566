/*
 * Shows an article, passed as the "artbean" extra, in a WebView behind a loading view, and lets a
 * logged-in user toggle whether the article is collected. Loading is driven by the LoadingView
 * state: entering state 2 posts to praiseHandler, which loads the detail URL. A WebView error
 * switches to state 4 and clears isLoad, and tapping the view in state 4 returns it to state 2 to
 * retry. The collected flag is fetched on a background thread and applied through
 * isCollectHandler. Each toggle updates the icon at once, sends the request on a new thread, and
 * showCollectResult restores the icon and flag if the request fails.
 */
package com.zalvatec.android.modules.college.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.ami.bal.util.HttpUtil;
import com.zalvatec.android.R;
import com.zalvatec.android.common.db.DBHelper;
import com.zalvatec.android.common.utils.SharePreferenceUtil;
import com.zalvatec.android.common.widget.LoadingView;
import com.zalvatec.android.modules.base.App78BaseActivity;
import com.zalvatec.android.modules.college.entity.ArticleBean;
import com.zalvatec.android.modules.project.entity.UserPraise;
import com.zalvatec.android.modules.user.activity.LoginActivity;
import com.zalvatec.android.modules.user.utils.Util;
import com.zalvatec.android.modules.useraction.CustomEventUtil;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.HashMap;

@SuppressLint("HandlerLeak")
public class ArticleContentActivity extends App78BaseActivity {

    private ArticleBean articleBean;
    private ImageView title_left_iv;
    private TextView title_middle_tv;
    private ImageView collectIv;
    private ImageView shareIv;
    /**
     * Mirrors collectIv's selected state; the click handler reads it to choose between save and
     * delete.
     */
    private boolean isCollect = false;
    /**
     * Server id of the collect record, filled by the check or by a save and sent on delete; it is
     * written from background threads.
     */
    private String collectID;
    @SuppressLint("HandlerLeak")
    private Handler isCollectHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    collectIv.setSelected(false);
                    isCollect = false;
                    break;
                case 1:
                    collectIv.setSelected(true);
                    isCollect = true;
                    break;
                case 2:
                    if (msg.obj != null && msg.obj instanceof Exception) {
                        Exception e = (Exception) msg.obj;
                        // A message containing "net is not Active" gets the network toast; any
                        // other failure gets the generic load-failure toast. Either way the
                        // article is then treated as not collected.
                        if (e.getMessage() != null && e.getMessage().contains("net is not Active")) {
                            Util.showSToast(getApplicationContext(), "网络连接失败，请检查您的网络");
                        } else {
                            Toast.makeText(getApplicationContext(), "加载失败", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "加载失败", Toast.LENGTH_LONG).show();
                    }
                    isCollect = false;
                    break;
                default:
                    break;
            }
        }

        ;
    };
    private WebView art_web;
    private String contentUrl;
    private String contentName;
    private String imageUrl;
    private LinearLayout bodyR1;
    private LoadingView bodyAmv;
    /**
     * Cleared on a WebView error so onPageFinished leaves the error view up; praiseHandler sets it
     * again before each load.
     */
    private boolean isLoad = true; // 全局控制是否加载完成， 判断点击重新加载只加载一次

    /**
     * Fetched in init; stays null if the lookup throws.
     */
    Dao<UserPraise, Integer> mUserPraiseDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.article_content);
        articleBean = (ArticleBean) getIntent().getSerializableExtra("artbean");
        // Without the extra, the activity shows a toast, finishes and returns before any view is
        // looked up, so nothing else runs.
        if (articleBean == null) {
            Toast.makeText(ArticleContentActivity.this, "参数出错", Toast.LENGTH_SHORT).show();
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            return;
        }

        contentUrl = articleBean.getDetailUrl();
        contentName = articleBean.getName();
        imageUrl = articleBean.getUrl();
        // findView must run before init and initAmv, which use the view fields; initAmv's
        // setState(2) starts the first page load.
        findView();
        init();

        // 加载动画
        initAmv();
        /*收藏校验*/
        initDataCheck();


    }

    /**
     * 加载动画
     */
    private void initAmv() {
        bodyAmv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 加载失败时点击重新加载
                if (bodyAmv.getState() == 4) {
                    // State 4 is the state onReceivedError sets; moving to 2 fires the listener
                    // below, which reloads the page.
                    bodyAmv.setState(2);
                }
            }

        });
        bodyAmv.setOnStateChangeListener(new LoadingView.OnStateChangeListener() {

            @Override
            public void onStateChange(int state) {
                switch (state) {
                    case 2:
                        // Each change to state 2, including the first one from initAmv, reaches
                        // praiseHandler, which then calls loadUrl.
                        praiseHandler.sendEmptyMessage(0);
                        break;
                }

            }

        });
        bodyAmv.setState(2);
    }

    /**
     * 查询文章是否已收藏
     */
    private void initDataCheck() {
        // Keeps the network call off the main thread; results return through isCollectHandler.
        new Thread() {
            public void run() {
                try {
                    String result = HttpUtil.get("http://api.example/78_api/api/v1/collect/isCollectArticle?userid=" + SharePreferenceUtil.getUserid() + "&articleid=" + articleBean.getArticleid());
                    JSONObject jo = JSONObject.parseObject(result);
                    // A collectId of "0" means not collected. Any other value, including null when
                    // the key is absent, is stored as collectID and shown as collected. A failed
                    // request or parse goes to the catch and sends message 2.
                    if ("0".equals(jo.getString("collectId"))) {
                        Message msg = Message.obtain();
                        msg.what = 0;
                        isCollectHandler.sendMessage(msg);
                    } else {
                        collectID = jo.getString("collectId");
                        isCollectHandler.sendEmptyMessage(1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = Message.obtain();
                    msg.what = 2;
                    msg.obj = e;
                    isCollectHandler.sendMessage(msg);
                }
            }
        }.start();
    }

    @SuppressLint("InflateParams")
    @Override
    protected void findView() {
        title_left_iv = (ImageView) findViewById(R.id.title_left_iv);
        title_middle_tv = (TextView) findViewById(R.id.title_middle_tv);
        art_web = (WebView) findViewById(R.id.art_web);
        bodyR1 = (LinearLayout) findViewById(R.id.college_detail_body_ll);
        bodyAmv = (LoadingView) findViewById(R.id.article_detail_load_lv);
        collectIv = (ImageView) findViewById(R.id.title_collect_iv);
        shareIv = (ImageView) findViewById(R.id.title_share_iv);
    }

    @Override
    protected void initHandler() {

    }

    @Override
    protected void loadData() {

    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void init() {

        try {
            // A SQLException is only printed, leaving mUserPraiseDao null.
            mUserPraiseDao = DBHelper.getInstance(this).getUserPraiseDao();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        bodyAmv.setVisibility(View.VISIBLE);
        title_middle_tv.setText(contentName);
        art_web.getSettings().setJavaScriptEnabled(true);
        title_left_iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });

        initPopup();

        art_web.setWebViewClient(new WebViewClient() {
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                bodyAmv.setVisibility(View.VISIBLE);
                bodyR1.setVisibility(View.GONE);
                // Puts the loading view into the clickable retry state handled in initAmv.
                bodyAmv.setState(4);
                isLoad = false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // After an error isLoad stays false, so a later finish callback doesn't hide the
                // error view.
                if (isLoad) {
                    bodyAmv.setVisibility(View.GONE);
                    bodyR1.setVisibility(View.VISIBLE);
                }
            }
        });


    }

    private boolean removePopup() {
        return true;
    }

    /**
     * 点击收藏的事件
     */
    private void initPopup() {
        collectIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When not logged in, only a dialog offering login is shown, and no request is
                // sent.
                if (!SharePreferenceUtil.isLogin()) {
                    AlertDialog alertDialog = new AlertDialog.Builder(ArticleContentActivity.this)
                            .setMessage("请先登录")
                            .setPositiveButton("登录", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(ArticleContentActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            }).create();
                    alertDialog.setCanceledOnTouchOutside(true);
                    alertDialog.show();
                } else {

                    // The icon and isCollect flip immediately, before the request finishes;
                    // showCollectResult puts both back if the request fails.
                    if (!isCollect) {
                        collectIv.setSelected(true);
                        new Thread() {
                            public void run() {
                                try {
                                    HashMap<String, String> params = new HashMap<String, String>();
                                    params.put("userid", SharePreferenceUtil.getUserid());
                                    params.put("projectid", articleBean.getArticleid());
                                    params.put("title", articleBean.getName());
                                    JSONObject jo = JSONObject.parseObject(HttpUtil.post("http://api.example/78_api/api/v1/collect/article/save", params));
                                    // Stored before the response code is checked, so a later
                                    // delete sends this id.
                                    collectID = jo.getString("id");
                                    //用户收藏事件统计
                                    CustomEventUtil.addEvent(getApplicationContext(), "66", articleBean.getArticleid());
                                    // Counts as success only when respondcode is "1"; any
                                    // exception also counts as failure.
                                    showCollectResult(true, "1".equals(jo.getString("respondcode")));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    showCollectResult(true, false);
                                }
                            }
                        }.start();
                        isCollect = true;
                    } else {
                        collectIv.setSelected(false);
                        new Thread() {
                            public void run() {
                                try {
                                    HashMap<String, String> params = new HashMap<String, String>();
                                    // Sends the id from the check or the last save; if neither
                                    // produced one, the value is null.
                                    params.put("id", collectID);
                                    JSONObject jo = JSONObject.parseObject(HttpUtil.post("http://api.example/78_api/api/v1/collect/article/delete", params));
                                    showCollectResult(false, "1".equals(jo.getString("respondcode")));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    showCollectResult(false, false);
                                }
                            }
                        }.start();
                        isCollect = false;
                    }
                    removePopup();
                }
            }
        });


    }


    /**
     * 收藏或取消收藏的结果：成功时提示成功，失败时提示失败并恢复图标和状态。
     */
    private void showCollectResult(final boolean collect, final boolean done) {
        // The callers run on worker threads, so toasts and view updates are moved onto the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (done) {
                    Toast.makeText(ArticleContentActivity.this, collect ? "收藏成功！" : "取消收藏成功！", Toast.LENGTH_SHORT).show();
                } else {
                    // On failure the flag and icon return to their state before the tap: a failed
                    // save leaves the article not collected, and a failed delete leaves it
                    // collected.
                    isCollect = !collect;
                    collectIv.setSelected(!collect);
                    Toast.makeText(ArticleContentActivity.this, collect ? "收藏失败" : "取消收藏失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Created with the activity on the main thread, so loadUrl runs there even though the state
     * listener only posts to it.
     */
    private Handler praiseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Set before loading so a retry's onPageFinished can reveal the content again.
            isLoad = true; //成功加载
            String url;
            url = articleBean.getDetailUrl();
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                url = "http://" + articleBean.getDetailUrl();
            }
            art_web.loadUrl(url);
        }
    };

}
