/*
 * Loads one project's details from the portal API on a worker thread and renders them as a
 * scrollable detail page: logo, tag labels, image strip, expandable text sections, recommendations
 * and a bottom action bar. onCreate reads the intent extras, creates dataLoadHandler and puts the
 * loading view into its loading state, which starts loadData(). The worker posts flag 1 or 2 back;
 * flag 1 runs init(), whose init methods fill the views from the shared projectDetailBean.
 * Collecting and red-packet claiming each run their request on a worker thread, behind a busy flag
 * that the matching main-thread Handler clears. Each opened project is also recorded in a local
 * browse-history table whose size is capped.
 */
package com.zalvatec.android.modules.project;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ami.bal.util.BitmapUtil;
import com.ami.bal.util.HttpUtil;
import com.ami.bal.util.PackageUtil;
import com.zalvatec.android.R;
import com.zalvatec.android.common.db.DBHelper;
import com.zalvatec.android.common.entity.ProjectBean;
import com.zalvatec.android.common.utils.ScreenUtil;
import com.zalvatec.android.common.utils.SharePreferenceUtil;
import com.zalvatec.android.common.widget.CacheImageView;
import com.zalvatec.android.common.widget.LoadingView;
import com.zalvatec.android.common.widget.LoadingView.OnStateChangeListener;
import com.zalvatec.android.common.widget.ResizeRelativeLayout;
import com.zalvatec.android.modules.base.App78BaseActivity;
import com.zalvatec.android.modules.other.ImageViewActivity;
import com.zalvatec.android.modules.other.TongbaoActivity;
import com.zalvatec.android.modules.project.dialog.ConsultDialog;
import com.zalvatec.android.modules.project.dialog.RecallDialog;
import com.zalvatec.android.modules.project.dialog.RedPackageDialog;
import com.zalvatec.android.modules.project.entity.ItemImageBean;
import com.zalvatec.android.modules.project.entity.ProjectDetailBean;
import com.zalvatec.android.modules.project.util.Const;
import com.zalvatec.android.modules.project.util.DialogUtil;
import com.zalvatec.android.modules.project.widget.ProjectView;
import com.zalvatec.android.modules.user.activity.fragmentactivity.MyRedPackageActivity;
import com.zalvatec.android.modules.user.activity.fragmentactivity.MyUpLoadProjectActivity;
import com.zalvatec.android.modules.user.entity.ProjectBrowseHistoryBean;
import com.zalvatec.android.modules.user.utils.TaskUtil;
import com.zalvatec.android.modules.user.utils.Util;
import com.zalvatec.android.modules.useraction.CustomEventUtil;
import com.j256.ormlite.dao.Dao;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Worker threads write projectDetailBean, projectIconUrl and redPackageJsonObject, then post to a
 * Handler, so the views are touched only on the main thread.
 */
public class ProjectDetailActivity extends App78BaseActivity {

    /**
     * 存储项目名称的key
     */
    public static final String TITLE = "title";
    /**
     * 存储项目id的key
     */
    public static final String PID = "pid";
    /**
     * Intent extra key for the entry source. Its value is sent with analytics events and requests,
     * and falls back to "-1".
     */
    public static final String FROM = "from";

    public static final int IF_NOT_LOGIN = 0x601;

    // 标题栏
    private ImageView backIv;
    private TextView titleTv;

    //  主体部分
    private ScrollView bodySv;
    private LoadingView bodyAmv;

    protected String title = "";
    /**
     * Project id used in the detail and logo requests. It starts from the PID extra and is
     * replaced by the loaded bean's id in init().
     */
    private String pid = "";
    private String from = "-1";


    /**
     * Set by setRedpackageEnable(). When true, a failed claim reporting status "1" shows the
     * already-claimed dialog instead of the server message.
     */
    private boolean isGetRedPackage = false;

    @SuppressLint("HandlerLeak")
    private Handler editHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (isCompressed) {
                bottomRl.setVisibility(View.GONE);

            } else {
                bottomRl.setVisibility(View.VISIBLE);
            }
        }

    };
    private LinearLayout bottomRl;
    private LinearLayout bottomLl;
    private RelativeLayout imagesLl;
    private LinearLayout imageCiv_group;
    private HorizontalScrollView bodyImgsHScrollView;
    private LinearLayout labelLl;
    private ImageView vIv;
    // 以下为body部分
    private CacheImageView logoCiv;
    private TextView projectNameTv;
    private TextView investAmountTv;
    private TextView redpackageTv;
    private TextView introductionTv;
    private TextView primeProductTv;
    private ResizeRelativeLayout mainRl;
    // 详情部分
    private LinearLayout showAllBtn;
    private ImageView showAllimage;
    private LinearLayout imagesMoreLl;
    private TextView joinAdantageTv;
    private LinearLayout showAllBtnA;
    private ImageView showAllimageA;
    private TextView joinConditionTv;
    private LinearLayout showAllBtnC;
    private ImageView showAllimageC;
    private LinearLayout addLl;
    private TextView addTv;
    private RelativeLayout alljoin_rl;
    private TextView project_detail_alljoinno_tv;
    private LinearLayout labelLl1;
    private LinearLayout labelLl2;
    private TextView claimTv;
    private TextView publishTv;


    // 推介
    private LinearLayout recommendContainerLl;
    private LinearLayout recommendLl;
    // 底部
    private TextView recallBtn;
    private ImageView shareBtn;
    private ImageView collectBtn;

    private TextView consultTv;
    private TextView onlineTv;

    /**
     * Written by the loadData() worker from the logo request; it keeps its previous value,
     * initially null, if that request fails.
     */
    protected String projectIconUrl;

    /**
     * Parsed detail response, written by the loadData() worker before flag 1 is posted. Every init
     * method and click handler reads it, so none of them may run before a successful load.
     */
    private ProjectDetailBean projectDetailBean;

    /**
     * The dialogs below are created in initProjectDetail() and initConsult(), so the handlers that
     * show them rely on a completed load.
     */
    private RedPackageDialog redPackageDialog;

    private ConsultDialog consultDialog;
    private RecallDialog recallDialog;
    /**
     * Last red-packet response, written on the claim worker thread and read by redpackageHandler;
     * null when parsing gave no object.
     */
    private JSONObject redPackageJsonObject;

    /**
     * 想要咨询的意向
     */
    public static boolean wantConsult = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, as the framework requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE); //去除标题栏
        setContentView(R.layout.activity_project_detail);
        // initParams and initHandler run before initAmv, because setting the loading state there
        // starts loadData(), which needs pid and dataLoadHandler.
        initParams();
        initHandler();
        findView();
        // The body stays hidden until initBody() shows it after a successful load.
        bodySv.setVisibility(View.GONE);
        initTitle();
        initAmv();
    }


    private void initTitle() {
        // Back closes the screen with the right-slide animation. The title stays hidden until
        // init() fills it with the project name.
        backIv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });
        titleTv.setVisibility(View.GONE);
    }

    private void initParams() {
        // Copies the title, pid and from extras when present; an absent extra keeps the field
        // default, and an empty from falls back to "-1".
        if (getIntent() != null) {
            if (getIntent().getStringExtra(TITLE) != null) {
                title = getIntent().getStringExtra(TITLE);
            }
            if (getIntent().getStringExtra(PID) != null) {
                pid = getIntent().getStringExtra(PID);
            }
            if (getIntent().getStringExtra(FROM) != null) {
                from = getIntent().getStringExtra(FROM);
                if (TextUtils.isEmpty(from))
                    from = "-1";

            }
        }
    }

    private void initAmv() {
        // The state-change listener is what starts loading. Setting state 2 triggers loadData(),
        // and a tap while in the failed state 4 sets 2 again, so retries take the same path.
        bodyAmv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 4：加载失败，2：加载中
                if (bodyAmv.getState() == 4) {
                    bodyAmv.setState(2);
                }
            }
        });
        bodyAmv.setOnStateChangeListener(new OnStateChangeListener() {

            @Override
            public void onStateChange(int state) {
                switch (state) {
                    case 2:
                        loadData();
                        break;
                    default:
                        break;
                }
            }
        });
        // Starts the first load through the listener above.
        bodyAmv.setState(2);
    }

    /**
     * Records the opened project in the local browse-history table, taking name and amount from
     * projectDetailBean, so it must run after the detail has been parsed. A row with the same
     * project id gets the new data and the current time; otherwise a new row is created. Database
     * errors are only printed, so history failures never stop the page from loading.
     */
    private void loadData(final String prjectid) {
        try {
            ProjectBrowseHistoryBean pbhb = new ProjectBrowseHistoryBean();
            List<ProjectBrowseHistoryBean> results;

            final Dao<ProjectBrowseHistoryBean, Integer> projectBrowseDao = DBHelper.getInstance(ProjectDetailActivity.this).getmUserProjectBrowseHistoryDao();
            results = projectBrowseDao.queryBuilder().where().eq("prjectid", prjectid).query();
            if (results != null && results.size() > 0) {
                results.get(0).setPrjectid(prjectid);
                results.get(0).setProjectname(projectDetailBean.getProjectname());
                results.get(0).setInvestment_amount(projectDetailBean.getInvestment_amount());
                results.get(0).setCreatetime(System.currentTimeMillis());

                projectBrowseDao.update(results.get(0));
            } else {
                pbhb.setPrjectid(prjectid);
                pbhb.setProjectname(projectDetailBean.getProjectname());
                pbhb.setInvestment_amount(projectDetailBean.getInvestment_amount());
                pbhb.setCreatetime(System.currentTimeMillis());
                projectBrowseDao.createIfNotExists(pbhb);
            }

            // Caps the history at 30 rows. When there are more, rows are read newest first, the
            // newest row is refreshed with this project's data, and the row at index 30 (the 31st
            // newest) is deleted; 31 rows thus leave 30.
            int length = (int) projectBrowseDao.queryBuilder().countOf();

            if (length > 30) {
                results = projectBrowseDao.queryBuilder().orderBy("createtime", false).query();

                if (results != null && results.size() > 0) {

                    results.get(0).setPrjectid(prjectid);
                    results.get(0).setProjectname(projectDetailBean.getProjectname());
                    results.get(0).setInvestment_amount(projectDetailBean.getInvestment_amount());
                    results.get(0).setCreatetime(System.currentTimeMillis());

                    projectBrowseDao.update(results.get(0));
                    projectBrowseDao.delete(results.get(30));
                }
                projectBrowseDao.updateBuilder().update();

            }

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    @Override
    protected void findView() {
        mainRl = (ResizeRelativeLayout) findViewById(R.id.project_detail_main_rl);
        backIv = (ImageView) findViewById(R.id.project_detail_top_back_iv);
        titleTv = (TextView) findViewById(R.id.project_detail_top_title_tv);
        bodySv = (ScrollView) findViewById(R.id.project_detail_body_sv);
        logoCiv = (CacheImageView) findViewById(R.id.project_detail_body_logo_fl);
        bodyAmv = (LoadingView) findViewById(R.id.project_detail_load_lv);
        projectNameTv = (TextView) findViewById(R.id.project_detail_project_name_tv);
        vIv = (ImageView) findViewById(R.id.project_detail_project_v_iv);
        primeProductTv = (TextView) findViewById(R.id.project_detail_body_prime_product_tv);
        investAmountTv = (TextView) findViewById(R.id.project_detail_body_invest_amount_tv);
        redpackageTv = (TextView) findViewById(R.id.project_detail_body_redpackage_iv);
        introductionTv = (TextView) findViewById(R.id.project_detail_body_introduction_tv);
        showAllBtn = (LinearLayout) findViewById(R.id.project_detail_body_introduction_all);
        showAllimage = (ImageView) findViewById(R.id.project_introduction_iv_all);
        imagesLl = (RelativeLayout) findViewById(R.id.project_detail_body_imgs_ll);
        alljoin_rl = (RelativeLayout) findViewById(R.id.project_detail_alljoin_rl);
        project_detail_alljoinno_tv = (TextView) findViewById(R.id.project_detail_alljoinno_tv);
        imageCiv_group = (LinearLayout) findViewById(R.id.project_detail_body_imgs_group);
        imagesMoreLl = (LinearLayout) findViewById(R.id.project_detail_body_imgs_more_ll);
        joinAdantageTv = (TextView) findViewById(R.id.project_detail_body_advantage_tv);
        showAllBtnA = (LinearLayout) findViewById(R.id.project_detail_body_advantage_all);
        showAllimageA = (ImageView) findViewById(R.id.project_advantage_iv_all);
        joinConditionTv = (TextView) findViewById(R.id.project_detail_body_condition_tv);
        showAllBtnC = (LinearLayout) findViewById(R.id.project_detail_body_condition_all);
        showAllimageC = (ImageView) findViewById(R.id.project_condition_iv_all);
        addLl = (LinearLayout) findViewById(R.id.project_detail_address_ll);
        addTv = (TextView) findViewById(R.id.project_detail_address_tv);


        bottomRl = (LinearLayout) findViewById(R.id.project_detail_bottom_rl);
        bottomLl = (LinearLayout) findViewById(R.id.project_detail_bottom_ll);
        recallBtn = (TextView) findViewById(R.id.project_detail_bottom_call_btn);
        shareBtn = (ImageView) findViewById(R.id.project_detail_bottom_share_btn);
        collectBtn = (ImageView) findViewById(R.id.project_detail_bottom_collect_btn);

        consultTv = (TextView) findViewById(R.id.project_detail_consult_tv);
        onlineTv = (TextView) findViewById(R.id.project_detail_online_tv);
        recommendLl = (LinearLayout) findViewById(R.id.project_detail_recommond_ll);
        recommendContainerLl = (LinearLayout) findViewById(R.id.project_detail_recommond_container_ll);

        labelLl1 = (LinearLayout) findViewById(R.id.project_detail_project_label_ll1);
        labelLl2 = (LinearLayout) findViewById(R.id.project_detail_project_label_ll2);

        claimTv = (TextView) findViewById(R.id.project_detail_enterprise_claim_btn);
        publishTv = (TextView) findViewById(R.id.project_detail_enterprise_publish_btn);

        bodyImgsHScrollView = (HorizontalScrollView) findViewById(R.id.project_detail_body_imgs_scroll);
    }

    @Override
    protected void loadData() {
        new Thread() {
            @Override
            public void run() {
                // The logo lookup is independent: its failure is only printed, and the detail
                // request still runs.
                try {

                    projectIconUrl = HttpUtil.get("http://api.portal.example/portal_api/api/v1/logo?id=" + pid);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Exception e = null;
                try {
                    String html = HttpUtil.get("http://api.portal.example/portal_api/api/v1/project/detail?id=" + pid + "&uid=" + SharePreferenceUtil.getUserid()
                            + "&version=v1&channel=" + TaskUtil.getDefaultChannel(ProjectDetailActivity.this));
                    // A response that parses to null makes the following getPrjectid() call throw,
                    // which lands in the catch and reports flag 2.
                    projectDetailBean = JSON.parseObject(html, ProjectDetailBean.class);
                    CustomEventUtil.addEvent(getApplicationContext(), "37", projectDetailBean.getPrjectid() + ";" + from);
                    loadData(projectDetailBean.getPrjectid());

                    Message msg = Message.obtain();
                    Bundle b = new Bundle();
                    b.putInt("flag", 1);
                    msg.setData(b);
                    dataLoadHandler.sendMessage(msg);
                    // Returning here means the failure report below is reached only through the
                    // catch, so e is never null there.
                    return;
                } catch (Exception e1) {
                    e = e1;
                }

                e.printStackTrace();
                Message msg = Message.obtain();
                Bundle b = new Bundle();
                b.putInt("flag", 2);
                msg.obj = e;
                msg.setData(b);
                dataLoadHandler.sendMessage(msg);
            }
        }.start();

    }

    @Override
    protected void init() {
        title = projectDetailBean.getProjectname();
        pid = projectDetailBean.getPrjectid();

        bodyAmv.setVisibility(View.GONE);
        titleTv.setText(projectDetailBean.getProjectname());
        titleTv.setVisibility(View.VISIBLE);

        // Stores the layout's compressed state in isCompressed, which editHandler reads to hide or
        // show the bottom bar.
        mainRl.setOnCompressListener(new ResizeRelativeLayout.OnCompressListener() {

            @Override
            public void onCompress(boolean isCompressed) {
                if (isCompressed) {
                    editHandler.postDelayed(null, 10);

                } else {
                    editHandler.postDelayed(null, 10);
                }
                ProjectDetailActivity.this.isCompressed = isCompressed;
                mainRl.invalidate();
            }
        });
        initBody();
    }

    /**
     * Order matters here. initProjectDetail sets the vIv and red-packet visibilities that
     * initLabel measures against, and creates recallDialog for initBottom's click handler. The
     * body and bottom bar become visible only after every section is filled.
     */
    private void initBody() {

        initLogo();
        initProjectDetail();
        initLabel();
        initImages();
        initBottom();
        initConsult();
        initQudaoItemInfos();
        bodySv.setVisibility(View.VISIBLE);
        bottomLl.setVisibility(View.VISIBLE);
    }

    /**
     * Builds a row of tag labels: city, category, and the hot and new markers when their flags
     * equal "1". The row goes beside the project name if it fits the remaining width, otherwise
     * onto the second line.
     */
    private void initLabel() {
        // The container is created once and kept in the field.
        if (labelLl == null) {
            labelLl = new LinearLayout(this);
            labelLl.setGravity(Gravity.CENTER);
        }

        if (!TextUtils.isEmpty(projectDetailBean.getCity())) {
            labelLl.addView(getLabel(projectDetailBean.getCity()));
        }
        if (!TextUtils.isEmpty(projectDetailBean.getProject_category())) {
            labelLl.addView(getLabel(projectDetailBean.getProject_category()));
        }

        if (!TextUtils.isEmpty(projectDetailBean.getIsHot()) && projectDetailBean.getIsHot().equals("1")) {
            labelLl.addView(getLabel(" 热 "));
        }

        if (!TextUtils.isEmpty(projectDetailBean.getIsNew()) && projectDetailBean.getIsNew().equals("1")) {
            labelLl.addView(getLabel(" 新 "));
        }

        // Gives each label 3dp margins on both sides. The cast holds because addView in a
        // LinearLayout assigns LinearLayout layout params.
        int childCount = labelLl.getChildCount();
        int margin = ScreenUtil.dip2px(this, 3);
        for (int i = 0; i < childCount; i++) {
            View v = labelLl.getChildAt(i);
            LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) v.getLayoutParams();
            ll.leftMargin = margin;
            ll.rightMargin = margin;
            v.setLayoutParams(ll);
        }

        // Space left beside the name is the screen width minus 35dp (55dp when the grade icon
        // shows), minus the measured name and visible red-packet widths. At density 3 on a 1080px
        // screen, 975 − 600 name − 150 red packet leaves 225px, so a 300px label row moves to the
        // second line.
        int width = ScreenUtil.getScreenWidth(this) - ScreenUtil.dip2px(this, 35);
        if (vIv.getVisibility() == View.VISIBLE) {
            width = ScreenUtil.getScreenWidth(this) - ScreenUtil.dip2px(this, 55);
        }

        // measure(0, 0) passes UNSPECIFIED specs, so these are the widths the views want for their
        // content, not the widths they get on screen.
        projectNameTv.measure(0, 0);
        redpackageTv.measure(0, 0);
        int redWidth = 0;
        if (redpackageTv.getVisibility() != View.GONE) {
            redWidth = redpackageTv.getMeasuredWidth();
        }
        final int space = width - projectNameTv.getMeasuredWidth() - redWidth;

        labelLl.measure(0, 0);
        int labelWidth = labelLl.getMeasuredWidth();

        // 标签放不下时换到第二行
        if (labelWidth > space) {
            labelLl2.addView(labelLl);
        } else {
            labelLl1.addView(labelLl);
        }
    }

    /**
     * Creates one tag label with the frame background, blue 11sp text, 3dp vertical padding and
     * 6dp horizontal padding.
     */
    private TextView getLabel(String text) {
        TextView tv = new TextView(this);
        tv.setBackgroundResource(R.drawable.kuang_q);
        tv.setText(text);

        int padding = ScreenUtil.dip2px(this, 3);
        tv.setPadding(padding * 2, padding, padding * 2, padding);

        tv.setTextColor(0xFF3097E6);
        tv.setTextSize(11);


        return tv;
    }


    /**
     * Shows the recommendation section only when the bean holds at least one recommended project,
     * adding one ProjectView per entry. removeAllViews runs first, so a repeated call cannot stack
     * duplicates.
     */
    private void initQudaoItemInfos() {
        List<ProjectBean> qudaoItemInfoBeans = projectDetailBean.getQudaoItemInfoBeans();
        if (qudaoItemInfoBeans == null || qudaoItemInfoBeans.size() < 1) {
            recommendLl.setVisibility(View.GONE);
        } else {
            recommendLl.setVisibility(View.VISIBLE);

            recommendContainerLl.removeAllViews();
            for (ProjectBean projectBean : qudaoItemInfoBeans) {
                ProjectView pv = new ProjectView(this);
                recommendContainerLl.addView(pv);
                pv.setProjectBean(projectBean);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (wantConsult) {
            consultDialog.show();
            wantConsult = false;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initConsult() {
        // Builds the consult dialog once with the loaded bean and source; the consult text opens
        // it.
        consultDialog = new ConsultDialog(this, projectDetailBean, from);

        bottomLl.measure(0, 0);
        consultTv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                consultDialog.show();
            }
        });
    }

    private void initBottom() {
        // The selected state mirrors the bean's collected flag ("1" means collected) and decides
        // whether a tap collects or cancels.
        collectBtn.setSelected("1".equals(projectDetailBean.getCollected()));
        collectBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Proceeds only when DialogUtil.showDialogIfNotLogin returns true, and
                // isCollecting blocks a second request until collectHandler clears it. An
                // unselected button, for example, shows the collecting text and calls
                // collect(true).
                if (DialogUtil.showDialogIfNotLogin(ProjectDetailActivity.this)) {
                    if (!isCollecting) {
                        app78Dialog.showLoading(collectBtn.isSelected() ? "取消中..." : "收藏中...");
                        collect(!collectBtn.isSelected());
                    }
                }
            }
        });

        // The call-back button is hidden when backOn is empty or "0" and shown for any other
        // value.
        String backOn = projectDetailBean.getBackOn();
        if (TextUtils.isEmpty(backOn) || "0".equals(backOn)) {
            recallBtn.setVisibility(View.GONE);
        } else {
            recallBtn.setVisibility(View.VISIBLE);
        }

        recallBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                recallDialog.show();
            }
        });
    }

    private void initImages() {
        // Fills the horizontal strip with one square thumbnail per item image, or hides the strip
        // when the list is null or empty.
        if (projectDetailBean.getItemImageBeans() == null || projectDetailBean.getItemImageBeans().size() <= 0) {
            imagesLl.setVisibility(View.GONE);
            imageCiv_group.setVisibility(View.GONE);
        } else {
            imageCiv_group.setVisibility(View.VISIBLE);
            imagesLl.setVisibility(View.VISIBLE);

            // 处理图片区域横向滑动的触摸事件
            bodyImgsHScrollView.setOnTouchListener(new OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            mPosX = (int) event.getX();
                            mPosY = (int) event.getY();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            if (isCanSiliding) {
                                mCurrentPosX = (int) event.getX() - mPosX;
                                mCurrentPosY = (int) event.getY() - mPosY;
                                mPosX = (int) event.getX();
                                mPosY = (int) event.getY();
                                int absPosX = Math.abs(mCurrentPosX);
                                int absPosY = Math.abs(mCurrentPosY);
                                // A step counts as mainly horizontal when it is purely horizontal,
                                // or when |dx| > |dy| and the integer |dx|/|dy| exceeds 1. dx 12,
                                // dy 5 gives 2 and clears the flag; dx 7, dy 5 gives 1 and does
                                // not. The division runs only when |dx| > |dy|, and the first test
                                // covers dy 0, so it never divides by zero.
                                if ((absPosY <= 0 && absPosX > 0) || (Math.abs(mCurrentPosX) > Math.abs(mCurrentPosY)
                                        && Math.abs(mCurrentPosX) / Math.abs(mCurrentPosY) > 1)) {
                                    isCanSiliding = false;
                                }
                            } else {
                                return false;
                            }
                            // 继续执行 ACTION_UP 的处理
                        case MotionEvent.ACTION_UP:
                            // Moves handled while sliding is allowed fall through to here as well.
                            // So each such move, like each up event, posts a runnable that sets
                            // isCanSiliding back to true one second later.
                            dataLoadHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    isCanSiliding = true;
                                }
                            }, 1000);
                            break;
                    }
                    return false;
                }

            });


            // The "more" indicator shows for three or more images. With two or fewer it is
            // INVISIBLE, so it still keeps its space in the layout.
            if (projectDetailBean.getItemImageBeans().size() > 2) {
                // 显示查看更多的
                imagesMoreLl.setVisibility(View.VISIBLE);
            } else {
                imagesMoreLl.setVisibility(View.INVISIBLE);
            }

            // The viewer gets the full-size URLs, while the thumbnails load the small URLs.
            final List<String> list = new ArrayList<String>();
            List<ItemImageBean> imageBeanList = projectDetailBean.getItemImageBeans();
            for (ItemImageBean itemBean : imageBeanList) {
                list.add(itemBean.getImageUrl());
            }

            for (int i = 0; i < projectDetailBean.getItemImageBeans().size(); i++) {
                final int width = ScreenUtil.getScreenWidth(this);
                int dp10 = ScreenUtil.dip2px(this, 10);
                // Thumbnail side = (screen width − 60dp) / 3, so on a 1080px screen at density 3
                // it is (1080 − 180) / 3 = 300px. The right margin is 10 raw pixels, not dp.
                int width1 = (width - dp10 * 6) / 3;
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width1, width1);
                lp.rightMargin = 10;
                CacheImageView imagesCiv = new CacheImageView(this);
                imagesCiv.setScaleType(ScaleType.CENTER_CROP);
                imagesCiv.setImageResource(R.drawable.zwt_150_150);

                // The index tag tells the click handler which image was tapped; it is passed on as
                // clickedIndex.
                imagesCiv.setTag(i);
                imageCiv_group.addView(imagesCiv, lp);
                String url = projectDetailBean.getItemImageBeans().get(i).getSmallImageUrl();

                // Relative paths get the portal base prefixed. Absolute http or https URLs and
                // empty values pass through unchanged.
                if (!TextUtils.isEmpty(url) && !url.startsWith("http://") && !url.startsWith("https://")) {
                    url = "http://api.portal.example/portal_api" + url;
                }

                imagesCiv.load(url);
                imagesCiv.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent(ProjectDetailActivity.this, ImageViewActivity.class);
                        intent.putStringArrayListExtra("images", (ArrayList<String>) list);
                        intent.putExtra("clickedIndex", Integer.parseInt(v.getTag().toString()));
                        startActivity(intent);
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    }
                });
            }

            imagesLl.getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    float downX = 0;
    float downY = 0;
    int downLeft = 0;
    int downTop = 0;
    int consultWidth = 0;
    int consultHeight = 0;

    /**
     * Written by the compress listener set in init() and read by editHandler.
     */
    private boolean isCompressed = false;

    private void initProjectDetail() {
        // Fills the text section and wires the detail-area buttons. It also creates recallDialog
        // and redPackageDialog and sets the grade icon and red-packet visibility that initLabel
        // later measures.
        projectNameTv.setText(projectDetailBean.getProjectname());
        // Grade "1", "2" or "3" selects the matching VIP icon; an empty grade or any other value
        // hides it.
        String grade = projectDetailBean.getGrade();
        if (TextUtils.isEmpty(grade)) {
            vIv.setVisibility(View.GONE);
        } else {
            vIv.setVisibility(View.VISIBLE);
            if ("1".equals(grade)) {
                vIv.setImageResource(R.drawable.vip1);
            } else if ("2".equals(grade)) {
                vIv.setImageResource(R.drawable.vip2);
            } else if ("3".equals(grade)) {
                vIv.setImageResource(R.drawable.vip3);
            } else {
                vIv.setVisibility(View.GONE);
            }
        }
        investAmountTv.setText(projectDetailBean.getInvestment_amount());
        primeProductTv.setText(projectDetailBean.getProducts());
        recallDialog = new RecallDialog(this, projectDetailBean, from);

        introductionTv.setText(projectDetailBean.getProjectinstro());
        // Line count is known only after layout, so the check is posted. Text longer than 5 lines
        // is cut to 5 with an end ellipsis and the expand control is enabled; shorter text leaves
        // the control disabled.
        introductionTv.post(new Runnable() {
            public void run() {

                int lineCount = 5;
                if (introductionTv.getLineCount() > lineCount) {
                    introductionTv.setEllipsize(TruncateAt.END);   //省略号显示在结尾
                    introductionTv.setMaxEms(20);
                    introductionTv.setMaxLines(lineCount);
                    showAllimage.setBackgroundResource(R.drawable.cylt_jt_q);
                    showAllimage.setVisibility(View.VISIBLE);

                    showAllBtn.setEnabled(true);

                } else {

                    showAllimage.setVisibility(View.GONE);

                    showAllBtn.setEnabled(false);

                }
            }
        });

        // The expand control works once. The first tap clears the ellipsis, and
        // setSingleLine(false) lifts the line limit so the full text shows; the flag and the
        // disabled control stop further taps.
        showAllBtn.setOnClickListener(new OnClickListener() {

            Boolean flag = true;

            @Override
            public void onClick(View v) {

                if (flag) {
                    flag = false;
                    introductionTv.setEllipsize(null);
                    introductionTv.setSingleLine(flag);
                    showAllimage.setBackgroundResource(R.drawable.cylt_jt_h);
                    showAllimage.setVisibility(View.GONE);
                    showAllBtn.setEnabled(false);
                }
            }
        });

        // An empty advantage text shows a placeholder and gets no expand handling. Otherwise the
        // same 5-line collapse and one-time expand as the introduction apply.
        if (projectDetailBean.getJoin_advantage() == null || "".equals(projectDetailBean.getJoin_advantage())) {
            joinAdantageTv.setText("敬请期待");
            showAllimageA.setVisibility(View.GONE);
        } else {
            joinAdantageTv.setText(projectDetailBean.getJoin_advantage());
            joinAdantageTv.post(new Runnable() {
                public void run() {

                    int lineCount = 5;
                    if (joinAdantageTv.getLineCount() > lineCount) {
                        joinAdantageTv.setEllipsize(TruncateAt.END);   //省略号显示在结尾
                        joinAdantageTv.setMaxLines(lineCount);
                        showAllimageA.setBackgroundResource(R.drawable.cylt_jt_q);
                        showAllimageA.setVisibility(View.VISIBLE);

                        showAllBtnA.setEnabled(true);

                    } else {

                        showAllimageA.setVisibility(View.GONE);

                        showAllBtnA.setEnabled(false);

                    }
                }
            });
            showAllBtnA.setOnClickListener(new OnClickListener() {

                Boolean flag = true;

                @Override
                public void onClick(View v) {

                    if (flag) {
                        flag = false;
                        showAllimageA.setVisibility(View.GONE);
                        showAllBtnA.setEnabled(false);
                        joinAdantageTv.setEllipsize(null);
                        joinAdantageTv.setSingleLine(flag);
                        showAllimageA.setBackgroundResource(R.drawable.cylt_jt_h);
                    }
                }
            });


        }

        // Join conditions follow the same rules, with their own placeholder when empty.
        if (projectDetailBean.getJoin_condition() == null || "".equals(projectDetailBean.getJoin_condition())) {
            joinConditionTv.setText("暂无");
            showAllimageC.setVisibility(View.GONE);
        } else {
            joinConditionTv.setText(projectDetailBean.getJoin_condition());
            joinConditionTv.post(new Runnable() {
                public void run() {

                    int lineCount = 5;
                    if (joinConditionTv.getLineCount() > lineCount) {
                        joinConditionTv.setEllipsize(TruncateAt.END);   //省略号显示在结尾
                        joinConditionTv.setMaxLines(lineCount);
                        showAllimageC.setBackgroundResource(R.drawable.cylt_jt_q);
                        showAllimageC.setVisibility(View.VISIBLE);

                        showAllBtnC.setEnabled(true);

                    } else {

                        showAllimageC.setVisibility(View.GONE);

                        showAllBtnC.setEnabled(false);

                    }
                }
            });

            showAllBtnC.setOnClickListener(new OnClickListener() {

                Boolean flag = true;

                @Override
                public void onClick(View v) {

                    if (flag) {
                        flag = false;
                        showAllimageC.setVisibility(View.GONE);
                        showAllBtnC.setEnabled(false);
                        joinConditionTv.setEllipsize(null);
                        joinConditionTv.setSingleLine(flag);
                        showAllimageC.setBackgroundResource(R.drawable.cylt_jt_h);
                    }
                }
            });
        }

        // The address row is hidden when the address is empty.
        addLl.setVisibility(TextUtils.isEmpty(projectDetailBean.getDetailAddress()) ? View.GONE : View.VISIBLE);

        addTv.setText(projectDetailBean.getDetailAddress());

        /**
         * 加盟门店
         */
        project_detail_alljoinno_tv.setText("查看全部加盟门店(" + projectDetailBean.getAddressCount() + ")");
        alljoin_rl.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        // The red-packet tag is hidden unless hasRedPacket is "1". If it is "1" but
        // isUnclaimedRedPacket is not, setRedpackageEnable() swaps the background and sets
        // isGetRedPackage. If both are "1", the tag is simply shown.
        if (TextUtils.isEmpty(projectDetailBean.getHasRedPacket()) || !projectDetailBean.getHasRedPacket().equals("1")) {
            redpackageTv.setVisibility(View.GONE);
        } else {
            if (TextUtils.isEmpty(projectDetailBean.getIsUnclaimedRedPacket()) || !projectDetailBean.getIsUnclaimedRedPacket().equals("1")) {
                setRedpackageEnable();
            } else {
                redpackageTv.setVisibility(View.VISIBLE);
            }
        }
        redPackageDialog = new RedPackageDialog(this);
        redpackageTv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no stored phone number, the user is sent to phone binding after a
                // one-second delay, with this class as both to and from plus the project id. With
                // a number stored, the claim starts at once.
                if (TextUtils.isEmpty(SharePreferenceUtil.getPhonenum())) {
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            Intent intent = new Intent(ProjectDetailActivity.this, BindPhoneActivity.class);
                            intent.putExtra("to", ProjectDetailActivity.class.getName());
                            intent.putExtra("from", ProjectDetailActivity.class.getName());
                            intent.putExtra("pid", pid);
                            startActivity(intent);
                            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        }
                    }, 1000);
                } else {
                    gainRedpackage();
                }
            }
        });

        // Online chat is offered only when both IdCpinfo and IdCt are set. The click handler
        // checks again and shows a toast if either is missing.
        if (TextUtils.isEmpty(projectDetailBean.getIdCpinfo()) || TextUtils.isEmpty(projectDetailBean.getIdCt())) {
            onlineTv.setVisibility(View.GONE);
        } else {
            onlineTv.setVisibility(View.VISIBLE);
        }

        onlineTv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(projectDetailBean.getIdCpinfo()) || TextUtils.isEmpty(projectDetailBean.getIdCt())) {
                    Util.showSToast(ProjectDetailActivity.this, "该项目暂未开通在线咨询功能");
                    return;
                }

                // Const.tb_html selects the chat screen. Both branches build the chat URL from
                // plat_id = IdCt, channel_id = IdCpinfo and vpage, then append the version, tag,
                // channel and device-id block. That block is URL-encoded as a whole, so its & and
                // = characters arrive escaped.
                if (Const.tb_html) {
                    String mask = projectDetailBean.getIdCpinfo() + "," + projectDetailBean.getIdCt();
                    Intent i = new Intent(ProjectDetailActivity.this, TongbaoActivity.class);

                    String pix = "";
                    try {
                        pix = URLEncoder.encode("&version=" + PackageUtil.getAppVersionName() + "&tag=" + from + "&channel="
                                + TaskUtil.getDefaultChannel(ProjectDetailActivity.this) + "&deviceId="
                                + SharePreferenceUtil.getPostDeviceId(), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    i.putExtra("url", "http://tj.166tj.cn/TongBao/chatadp.php?adp=mobile&plat_id=" +
                            projectDetailBean.getIdCt() + "&channel_id=" + projectDetailBean.getIdCpinfo() +
                            "&vpage=" + projectDetailBean.getVpage() + pix);
                    // This branch passes "Banner" as the source and IdCpinfo and IdCt joined by a
                    // comma as id, and logs event 38.
                    i.putExtra("from", "Banner");
                    i.putExtra("id", mask);
                    CustomEventUtil.addEvent(ProjectDetailActivity.this, "38", "2;" + projectDetailBean.getPrjectid());
                    startActivity(i);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                } else {
                    Intent i = new Intent(ProjectDetailActivity.this, TongBaoActivity.class);

                    String pix = "";
                    try {
                        pix = URLEncoder.encode("&version=" + PackageUtil.getAppVersionName() + "&tag=" + from + "&channel="
                                + TaskUtil.getDefaultChannel(ProjectDetailActivity.this) + "&deviceId="
                                + SharePreferenceUtil.getPostDeviceId(), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    i.putExtra("url", "http://tj.166tj.cn/TongBao/chatadp.php?adp=mobile&plat_id=" +
                            projectDetailBean.getIdCt() + "&channel_id=" + projectDetailBean.getIdCpinfo() + "&vpage=" + projectDetailBean.getVpage() + pix);
                    // This branch passes the real source and the whole bean as a Serializable
                    // extra.
                    i.putExtra("from", from);
                    Bundle mBundle = new Bundle();
                    mBundle.putSerializable("projectDetailBean", projectDetailBean);
                    i.putExtras(mBundle);
                    startActivity(i);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            }
        });


        // The claim button appears only when isUnclaimedItem is "2".
        if (!TextUtils.isEmpty(projectDetailBean.getIsUnclaimedItem())
                && "2".equals(projectDetailBean.getIsUnclaimedItem())) {
            claimTv.setVisibility(View.VISIBLE);
        } else {
            claimTv.setVisibility(View.GONE);
        }

        claimTv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Claiming checks login, a stored user id and a bound phone, in that order. No
                // user id shows a toast; no phone opens phone binding with to "Claim" and the
                // project id. Otherwise the upload screen opens in claim mode and event 60 is
                // logged.
                if (DialogUtil.showDialogIfNotLogin(ProjectDetailActivity.this)) {
                    if (TextUtils.isEmpty(SharePreferenceUtil.getUserid())) {
                        Util.showSToast(ProjectDetailActivity.this, "未找到您的用户ID，请重新登陆后再试");
                    } else if (TextUtils.isEmpty(SharePreferenceUtil.getPhonenum())) {
                        Intent intent = new Intent(ProjectDetailActivity.this, BindPhoneActivity.class);
                        Bundle b = new Bundle();
                        b.putString("to", "Claim");
                        b.putString("from", "ClaimProject");
                        b.putString("pid", projectDetailBean.getPrjectid());
                        intent.putExtras(b);
                        startActivity(intent);
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    } else {
                        Intent i = new Intent(ProjectDetailActivity.this, MyUpLoadProjectActivity.class);
                        i.putExtra("from", "claim");
                        i.putExtra("pid", projectDetailBean.getPrjectid());
                        startActivity(i);
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        //用户行为数据
                        CustomEventUtil.addEvent(getApplicationContext(), "60", "2");
                    }
                }
            }
        });

        publishTv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Publishing applies the same login, user-id and phone checks, with "upload" as
                // both to and from. It logs event 59 when the upload screen opens.
                if (DialogUtil.showDialogIfNotLogin(ProjectDetailActivity.this)) {
                    if (TextUtils.isEmpty(SharePreferenceUtil.getUserid())) {
                        Util.showSToast(ProjectDetailActivity.this, "未找到您的用户ID，请重新登陆后再试");
                    } else if (TextUtils.isEmpty(SharePreferenceUtil.getPhonenum())) {
                        Intent intent = new Intent(ProjectDetailActivity.this, BindPhoneActivity.class);
                        Bundle b = new Bundle();
                        b.putString("to", "upload");
                        b.putString("from", "upload");
                        intent.putExtras(b);
                        startActivity(intent);
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    } else {
                        Intent i = new Intent(ProjectDetailActivity.this, MyUpLoadProjectActivity.class);
                        i.putExtra("from", "upload");
                        startActivity(i);
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        //用户行为数据
                        CustomEventUtil.addEvent(getApplicationContext(), "59", "2");
                    }
                }
            }
        });
    }

    /**
     * Busy flag for gainRedpackage(). It is set before the worker starts and cleared by
     * redpackageHandler after any message.
     */
    private boolean isGainingRedpackage = false;

    /**
     * After the login check, fetches a red packet on a worker thread unless a request is already
     * running. Status "0" posts 1 to redpackageHandler; any other status, a null parse result or
     * an exception posts 2.
     */
    private void gainRedpackage() {
        if (DialogUtil.showDialogIfNotLogin(ProjectDetailActivity.this)) {
            if (!isGainingRedpackage) {
                app78Dialog.showLoading("获取中");
                isGainingRedpackage = true;
                new Thread() {
                    @Override
                    public void run() {
                        //projectId为项目id，uid为用户id，fromurl为统计来源
                        try {
                            redPackageJsonObject = JSON.parseObject(HttpUtil.get("http://api.portal.example/portal_api/api/v1/redPacket?projectId=" + projectDetailBean.getPrjectid() + "&uid=" + SharePreferenceUtil.getUserid()
                                    + "&fromurl=" + projectDetailBean.getVpage() + "&version=" + PackageUtil.getAppVersionName()
                                    + "&tag=" + from + "&channel=" + TaskUtil.getDefaultChannel(ProjectDetailActivity.this) + "&deviceId="
                                    + SharePreferenceUtil.getPostDeviceId()));
                            if (redPackageJsonObject != null && "0".equals(redPackageJsonObject.getString("status"))) {
                                redpackageHandler.sendEmptyMessage(1);
                            } else {
                                redpackageHandler.sendEmptyMessage(2);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            redpackageHandler.sendEmptyMessage(2);
                        }
                    }
                }.start();
            }
        }
    }


    private void initLogo() {
        // Sizes the logo view to the screen width with the placeholder bitmap's aspect ratio. It
        // then loads the project logo with memory and disk caching and a one-second delay.
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        float width = metric.widthPixels;
        Bitmap tempAD = BitmapUtil.getBitmapFromResource(getResources(), R.drawable.zwt_750_280);
        // width is a float, so the ratio keeps its fraction: a 1080px screen and a 500×200 bitmap
        // give 1080 / 500 × 200 = 432px.
        int height = (int) ((width / tempAD.getWidth()) * tempAD.getHeight());

        logoCiv.getLayoutParams().height = height;

        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        DisplayImageOptions options = builder.cacheInMemory(true) // 启用内存缓存
                .cacheOnDisk(true).considerExifParams(true) // 考虑JPEG图像EXIF参数（旋转，翻转）
                .delayBeforeLoading(1000).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).resetViewBeforeLoading(false)
                .showImageOnLoading(R.drawable.zwt_750_280).displayer(new SimpleBitmapDisplayer()).build();
        String url = "";

        // A null logo leaves url empty. Relative paths get the portal base prefixed, as for the
        // thumbnails.
        if (projectDetailBean.getProjectlogo() != null) {
            url = projectDetailBean.getProjectlogo();
            if (!TextUtils.isEmpty(url) && !url.startsWith("http://") && !url.startsWith("https://")) {
                url = "http://api.portal.example/portal_api" + url;
            }
        }
        logoCiv.load(url, options, null);
    }

    @SuppressLint("HandlerLeak")
    protected void initHandler() {
        // Creates the Handler the load worker posts to. Flag 1 builds the page. Flag 2 sets the
        // loading view to its failed state 4, which a tap retries, after a network toast when the
        // exception message contains "net is not Active". A message without a flag reads as 0 and
        // is ignored.
        dataLoadHandler = new Handler() {
            public void handleMessage(Message msg) {
                Bundle b = msg.getData();
                if (b != null) {
                    int flag = b.getInt("flag");
                    switch (flag) {
                        case 1:
                            init();
                            break;
                        case 2:
                            if (msg.obj != null && msg.obj instanceof java.lang.Exception) {
                                Exception e = (Exception) msg.obj;
                                if (e.getMessage() != null && e.getMessage().contains("net is not Active")) {
                                    Toast.makeText(getApplicationContext(), "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
                                }
                            }
                            bodyAmv.setState(4);
                            break;
                        default:
                            break;
                    }
                }
            }
        };
    }


    @SuppressLint("HandlerLeak")
    private Handler redpackageHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    app78Dialog.cancel();
                    CustomEventUtil.addEvent(getApplicationContext(), "61", projectDetailBean.getPrjectid());
                    setRedpackageEnable();
                    redPackageDialog.setMoney(redPackageJsonObject.getString("redPacketMoney"));
                    redPackageDialog.show();

                    break;
                case 2:
                    // On failure with a non-empty info message, status "1" together with
                    // isGetRedPackage shows a dialog linking to the user's red-packet list; any
                    // other case shows info as an error. With no response or no info, a generic
                    // error is shown.
                    if (!(redPackageJsonObject == null || TextUtils.isEmpty(redPackageJsonObject.getString("info")))) {
                        if ("1".equals(redPackageJsonObject.getString("status")) && isGetRedPackage) {
                            app78Dialog.cancel();
                            Dialog d = new AlertDialog.Builder(ProjectDetailActivity.this).setMessage("您已经领取过该项目红包了，可在个人中心查看。")
                                    .setPositiveButton("我的红包", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent i = new Intent(ProjectDetailActivity.this, MyRedPackageActivity.class);
                                            startActivity(i);
                                            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                        }
                                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                        }
                                    }).create();
                            d.setCanceledOnTouchOutside(true);
                            d.show();
                        } else {
                            app78Dialog.showError(redPackageJsonObject.getString("info"), null,
                                    null);
                        }
                    } else {
                        app78Dialog.showError("获取红包失败，请重新获取。", null,
                                null);
                    }
                    break;
                default:
                    break;
            }

            // Runs for every message, so another claim can start.
            isGainingRedpackage = false;
        }
    };

    /**
     * Busy flag for collect(). It is set before the worker starts and cleared in collectHandler
     * after any result, so taps during a request are ignored.
     */
    private boolean isCollecting = false;

    @SuppressLint("HandlerLeak")
    private Handler collectHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    boolean isDoCollect = (Boolean) msg.obj;
                    collectBtn.setSelected(isDoCollect);
                    if (isDoCollect) {
                        app78Dialog.showSuccess("收藏成功", null, null);
                    } else {
                        app78Dialog.showSuccess("取消成功", null, null);
                    }
                    break;
                case 2:
                    app78Dialog.showError("失败", null, null);
                    break;
                default:
                    break;
            }
            isCollecting = false;
        }
    };

    /**
     * Collects (true) or cancels (false) on a worker thread. Collecting posts the project's fields
     * with the user id and name. Cancelling posts only the bean's collecteId, which an earlier
     * successful collect on this page overwrites.
     */
    private void collect(final boolean isDoCollect) {
        if (!isCollecting) {
            isCollecting = true;
            new Thread(new Runnable() {
                @Override
                public void run() {

                    String resultCode = "";
                    JSONObject jo = null;
                    try {
                        String url = "http://api.portal.example/portal_api/api/v1/collect/cancel";
                        HashMap<String, String> params = new HashMap<String, String>();
                        String result;
                        if (isDoCollect) {
                            url = "http://api.portal.example/portal_api/api/v1/collect";
                            params.put("projectid", projectDetailBean.getPrjectid());
                            params.put("products", projectDetailBean.getProducts());
                            params.put("investment_amount", projectDetailBean.getInvestment_amount());
                            params.put("projectname", projectDetailBean.getProjectname());
                            params.put("projectimage", projectDetailBean.getProjectlogo());
                            params.put("project_category", projectDetailBean.getProject_category());
                            params.put("uid", SharePreferenceUtil.getUserid());
                            params.put("username", SharePreferenceUtil.getNickname());
                            params.put("state", "true");
                            result = HttpUtil.post(url, params);
                        } else {
                            params.put("id", projectDetailBean.getCollecteId());
                            result = HttpUtil.post(url, params);
                        }
                        // Any exception, including a response that does not parse to an object,
                        // posts what 2 and ends the thread.
                        jo = JSON.parseObject(result);
                        resultCode = jo.getString("respondcode");
                    } catch (Exception e) {
                        e.printStackTrace();
                        Message msg = Message.obtain();
                        msg.what = 2;
                        msg.obj = e;
                        collectHandler.sendMessage(msg);
                        return;
                    }


                    // Only respondcode "1" counts as success. After a collect, the returned
                    // collecteId is stored so a later cancel can send it, and event 45 is logged.
                    if (resultCode != null && "1".equals(resultCode)) {
                        if (isDoCollect) {
                            projectDetailBean.setCollecteId(jo.getString("collecteId"));
                            //用户行为数据（收藏）
                            CustomEventUtil.addEvent(getApplicationContext(), "45", projectDetailBean.getPrjectid());
                        }
                        Message msg = Message.obtain();
                        msg.what = 1;
                        msg.obj = isDoCollect;
                        collectHandler.sendMessage(msg);
                    } else {
                        collectHandler.sendEmptyMessage(2);
                    }
                }
            }).start();
        }
    }

    /**
     * Last touch position and per-move step, used by the image strip's touch listener.
     */
    int mPosX = 0;
    int mPosY = 0;
    int mCurrentPosX = 0;
    int mCurrentPosY = 0;

    /**
     * Marks the red packet as claimed for this page and switches the tag background. Padding is
     * saved and reapplied because setting a background drawable can replace the view's padding
     * with the drawable's.
     */
    private void setRedpackageEnable() {
        isGetRedPackage = true;
        int bottom = redpackageTv.getPaddingBottom();
        int top = redpackageTv.getPaddingTop();
        int right = redpackageTv.getPaddingRight();
        int left = redpackageTv.getPaddingLeft();
        redpackageTv.setBackgroundResource(R.drawable.xmxq_tc_bj);
        redpackageTv.setPadding(left, top, right, bottom);
    }

}
