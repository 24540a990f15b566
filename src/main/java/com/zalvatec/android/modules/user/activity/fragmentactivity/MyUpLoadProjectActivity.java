/*
 * Runs a multi-step form for uploading a project, claiming one, viewing one under review, or
 * changing one, using a ViewPager whose pages and tab bar depend on the intent's "from" mode and,
 * for checking and modification, on the project type. A three-page layout holds the company
 * fragment, the project-info fragment and the picture fragment; the two-page layout drops the
 * middle one and hides its tab. Data moves forward: each fragment's MyCallBack hands its
 * UpDateInfoBean to the next page's showParam, and tab clicks post a page's info once isComplate
 * allows the move. Leaving through the title arrow or the Back key resets the static
 * picture-selection state held in Bimp.
 */
package com.zalvatec.android.modules.user.activity.fragmentactivity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvatec.android.R;
import com.zalvatec.android.common.widget.PressedLayout;
import com.zalvatec.android.modules.base.App78BaseFragmentActivity;
import com.zalvatec.android.modules.forum.utils.Bimp;
import com.zalvatec.android.modules.user.adapter.FragmentAdapter;
import com.zalvatec.android.modules.user.entity.UpDateInfoBean;
import com.zalvatec.android.modules.user.fragment.UpLoadProjectFragment;
import com.zalvatec.android.modules.user.fragment.UpLoadProjectInfoFragment;
import com.zalvatec.android.modules.user.fragment.UpLoadProjectPicFragment;
import com.zalvatec.android.modules.user.utils.Util;
import com.zalvatec.android.modules.user.widget.MyViewPager;

import java.util.ArrayList;

/**
 * 上传项目
 */
@SuppressLint("NewApi")
public class MyUpLoadProjectActivity extends App78BaseFragmentActivity implements FragmentActiveImpl {
    /**
     * Tab containers: pres always maps to page 0, pres1 to the project-info page and pres2 to the
     * picture page.
     */
    private PressedLayout pres, pres1, pres2;
    private TextView t1, t2, t3;
    /**
     * next_iv sits between the first and middle tab and next_iv1 before the last; onPageSelected
     * swaps them between the b_next and w_next drawables.
     */
    private ImageView next_iv, next_iv1, press_iv, press1_iv, press2_iv;
    private TextView check_project_tv;
    private ImageView view;// 分隔线

    private ImageView titleLeftIv;
    private TextView titleMidTv;

    /**
     * The list order is the page order, and getCurrImpl indexes this list directly, so every entry
     * must also implement FragmentImpl.
     */
    private ArrayList<Fragment> fragments;
    private MyViewPager mViewPager;// 页卡内容
    private FragmentAdapter fragmentadapter;
    UpLoadProjectFragment upLoadFragment;
    UpLoadProjectInfoFragment upLoadInfoFragment;
    UpLoadProjectPicFragment upLoadPicFragment;

    /**
     * Launch mode ("upload", "claim", "checking" or "modification"); findView and every listener
     * call equals on it, so the intent is expected to carry a "from" string.
     */
    private String parent_activity;
    /**
     * The "" default is overwritten by the bundle lookup whenever extras exist; "1" selects the
     * three-page layout in checking and modification modes.
     */
    private String projecttype = "";
    /**
     * Bean from the intent that is pushed into fragments through info() in checking and
     * modification modes.
     */
    UpDateInfoBean upDateInfoBean;

    protected boolean isFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_myupload_project);
        // initparam must run first because findView branches on the extras it reads, and init only
        // wires listeners onto views that findView has already looked up.
        initparam();
        findView();
        init();
    }

    private void initparam() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                parent_activity = bundle.getString("from");
                projecttype = bundle.getString("PROJECTTYPE");
                // May be null for modes that do not pass it; it is forwarded unchanged to the
                // fragments.
                upDateInfoBean = (UpDateInfoBean) bundle.getSerializable("UPDATEINFOBEAN");
            }
        }
    }

    /**
     * 初始化句柄
     */
    protected void initHandler() {
    }

    @SuppressLint("NewApi")
    protected void findView() {
        titleLeftIv = (ImageView) findViewById(R.id.title_left_iv);
        next_iv = (ImageView) findViewById(R.id.next_iv);
        next_iv1 = (ImageView) findViewById(R.id.next_iv1);
        view = (ImageView) findViewById(R.id.view);
        press_iv = (ImageView) findViewById(R.id.press_iv);
        press1_iv = (ImageView) findViewById(R.id.press1_iv);
        press2_iv = (ImageView) findViewById(R.id.press2_iv);
        titleMidTv = (TextView) findViewById(R.id.title_middle_tv);
        check_project_tv = (TextView) findViewById(R.id.check_project_tv);
        mViewPager = (MyViewPager) findViewById(R.id.viewpager);
        // Set to true here and changed to false only in the checking branch below.
        mViewPager.setScrollble(true);

        pres = (PressedLayout) findViewById(R.id.press);
        pres1 = (PressedLayout) findViewById(R.id.press1);
        pres2 = (PressedLayout) findViewById(R.id.press2);
        t1 = (TextView) findViewById(R.id.t);
        t2 = (TextView) findViewById(R.id.t1);
        t3 = (TextView) findViewById(R.id.t2);

        fragments = new ArrayList<Fragment>();
        upLoadFragment = new UpLoadProjectFragment();
        upLoadInfoFragment = new UpLoadProjectInfoFragment();
        upLoadPicFragment = new UpLoadProjectPicFragment();
        // The mode decides which fragments are added; a value matching none of the four branches
        // leaves the list empty.
        if (parent_activity.equals("upload")) {
            mViewPager.setOffscreenPageLimit(3);
            titleMidTv.setText("上传项目");
            // setCurrPage tells each fragment its page index and returns the fragment, so the call
            // can be added straight into the list.
            fragments.add(upLoadFragment.setCurrPage(0));
            fragments.add(upLoadInfoFragment.setCurrPage(1));
            fragments.add(upLoadPicFragment.setCurrPage(2));
        } else if (parent_activity.equals("claim")) {
            // Claim mode uses the two-page layout: the middle tab, its arrow and the divider are
            // hidden, and the picture fragment becomes page 1.
            mViewPager.setOffscreenPageLimit(2);
            titleMidTv.setText("认领项目");
            t2.setVisibility(View.GONE);
            next_iv.setVisibility(View.GONE);
            pres1.setVisibility(View.GONE);
            view.setVisibility(View.GONE);
            fragments.add(upLoadFragment.setCurrPage(0));
            fragments.add(upLoadPicFragment.setCurrPage(1));
        } else if (parent_activity.equals("checking")) {
            // Review mode relabels the tabs and shows a hint line that onPageSelected updates per
            // page.
            titleMidTv.setText("审核中的项目");
            t1.setText("企业信息");
            t2.setText("项目信息");
            t3.setText("企业资质");
            press1_iv.setBackgroundResource(R.drawable.project_bg2);
            press2_iv.setBackgroundResource(R.drawable.quality_bg2);
            check_project_tv.setVisibility(View.VISIBLE);
            check_project_tv.setText(R.string.business_check_info);
            // Passes false for the review mode only; here tabs move between pages through
            // MyOnClickListener, whose checking branch jumps to any tab without completeness
            // checks.
            mViewPager.setScrollble(false);
            // Project type "1" keeps the project-info page; any other value, null included, would
            // reach equals here, and non-"1" values fall through to the two-page layout.
            if (projecttype.equals("1")) {
                mViewPager.setOffscreenPageLimit(3);
                fragments.add(upLoadFragment.setCurrPage(0));
                fragments.add(upLoadInfoFragment.setCurrPage(1));
                fragments.add(upLoadPicFragment.setCurrPage(2));
            } else {
                t2.setVisibility(View.GONE);
                next_iv.setVisibility(View.GONE);
                pres1.setVisibility(View.GONE);
                view.setVisibility(View.GONE);
                fragments.add(upLoadFragment.setCurrPage(0));
                fragments.add(upLoadPicFragment.setCurrPage(1));
            }
            // Runs before initViewPager attaches the adapter, so it pushes the bean into the
            // fragment at the index the fresh pager reports, which is page 0.
            getCurrImpl(mViewPager.getCurrentItem()).info(upDateInfoBean);
        } else if (parent_activity.equals("modification")) {
            titleMidTv.setText("修改资料");
            t1.setText("修改企业信息");
            t2.setText("修改项目信息");
            t3.setText("修改企业资质");
            press1_iv.setBackgroundResource(R.drawable.project_bg2);
            press2_iv.setBackgroundResource(R.drawable.quality_bg2);
            check_project_tv.setVisibility(View.VISIBLE);
            check_project_tv.setText(R.string.chang_upload_info);
            if (projecttype.equals("1")) {
                mViewPager.setOffscreenPageLimit(3);
                fragments.add(upLoadFragment.setCurrPage(0));
                fragments.add(upLoadInfoFragment.setCurrPage(1));
                fragments.add(upLoadPicFragment.setCurrPage(2));
            } else {
                t2.setVisibility(View.GONE);
                next_iv.setVisibility(View.GONE);
                pres1.setVisibility(View.GONE);
                view.setVisibility(View.GONE);
                fragments.add(upLoadFragment.setCurrPage(0));
                fragments.add(upLoadPicFragment.setCurrPage(1));
            }
            getCurrImpl(mViewPager.getCurrentItem()).info(upDateInfoBean);
        }

        initViewPager(fragments);

        // Because && binds tighter than ||, the first test reads upload OR (modification AND type
        // "1"): the company data goes to the info page in three-page layouts and to the picture
        // page in claim or type "0" layouts; in checking mode it is forwarded nowhere.
        upLoadFragment.setCallBack(new MyCallBack() {
            @Override
            public void callBack(UpDateInfoBean upDateInfoBean) {
                if (parent_activity.equals("upload") || parent_activity.equals("modification") && projecttype.equals("1"))
                    upLoadInfoFragment.showParam(upDateInfoBean);
                else if (parent_activity.equals("claim") || parent_activity.equals("modification") && projecttype.equals("0"))
                    upLoadPicFragment.showParam(upDateInfoBean);

            }
        });

        // The project-info page only exists in three-page layouts, where its data always continues
        // to the picture page.
        upLoadInfoFragment.setCallBack(new MyCallBack() {
            @Override
            public void callBack(UpDateInfoBean upDateInfoBean) {
                upLoadPicFragment.showParam(upDateInfoBean);
            }
        });

    }

    /**
     * Callback a fragment uses to hand its collected bean to the activity, which routes it to the
     * next page as set up in findView.
     */
    public interface MyCallBack {
        public void callBack(UpDateInfoBean upDateInfoBean);
    }

    /**
     * 初始化ViewPager页面
     *
     * @param fragments
     */
    public void initViewPager(ArrayList<Fragment> fragments) {
        // The adapter receives the list already built by findView, so pages cannot be added after
        // this call.
        fragmentadapter = new FragmentAdapter(getSupportFragmentManager(), fragments);
        mViewPager.setAdapter(fragmentadapter);
        mViewPager.setCurrentItem(0);
        // Registered after setCurrentItem(0), so the listener is not run for the initial page;
        // init marks tab 0 selected by hand instead.
        mViewPager.setOnPageChangeListener(new ViewPagerOnPageChangeListener());
    }

    public class ViewPagerOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            // In two-page layouts page 1 is the picture fragment, whose tab is the third one, so
            // position 1 is remapped to 2 to light pres2 and t3; for example claim mode selecting
            // page 1 runs case 2.
            if ((parent_activity.equals("claim") || (projecttype != null ? projecttype.equals("0") : false))
                    && position == 1) {
                position = 2;
            }
            switch (position) {
                case 0:
                    pres.setSelected(true);
                    pres1.setSelected(false);
                    pres2.setSelected(false);
                    t1.setSelected(true);
                    t2.setSelected(false);
                    t3.setSelected(false);
                    next_iv.setImageResource(R.drawable.b_next);
                    next_iv1.setImageResource(R.drawable.b_next);

                    // info() is called with getCurrentItem(), not the remapped position, so it
                    // still indexes the fragment list correctly in two-page layouts.
                    if (parent_activity.equals("checking")) {// 查看未审核项目
                        getCurrImpl(mViewPager.getCurrentItem()).info(upDateInfoBean);
                        check_project_tv.setText(R.string.business_check_info);
                    }
                    if (parent_activity.equals("modification")) {// 修改资料
                        getCurrImpl(mViewPager.getCurrentItem()).info(upDateInfoBean);
                        check_project_tv.setText(R.string.chang_upload_info);
                    }

                    break;
                case 1:
                    pres.setSelected(false);
                    pres1.setSelected(true);
                    pres2.setSelected(false);
                    t1.setSelected(false);
                    t2.setSelected(true);
                    t3.setSelected(false);
                    next_iv.setImageResource(R.drawable.w_next);
                    next_iv1.setImageResource(R.drawable.b_next);
                    if (parent_activity.equals("checking")) {// 查看未审核项目
                        getCurrImpl(mViewPager.getCurrentItem()).info(upDateInfoBean);
                        check_project_tv.setText(R.string.project_check_info);
                    }
                    if (parent_activity.equals("modification")) {// 修改资料
                        getCurrImpl(mViewPager.getCurrentItem()).info(upDateInfoBean);
                        check_project_tv.setText(R.string.chang_upload_info);
                    }
                    break;
                case 2:
                    pres.setSelected(false);
                    pres1.setSelected(false);
                    pres2.setSelected(true);
                    t1.setSelected(false);
                    t2.setSelected(false);
                    t3.setSelected(true);
                    next_iv.setImageResource(R.drawable.b_next);
                    next_iv1.setImageResource(R.drawable.w_next);
                    if (parent_activity.equals("checking")) {// 查看未审核项目
                        getCurrImpl(mViewPager.getCurrentItem()).info(upDateInfoBean);
                        check_project_tv.setText(R.string.enterprise_check_info);
                    }
                    if (parent_activity.equals("modification")) {// 修改资料
                        getCurrImpl(mViewPager.getCurrentItem()).info(upDateInfoBean);
                        check_project_tv.setText(R.string.chang_upload_info);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 头标点击监听
     */
    public class MyOnClickListener implements View.OnClickListener {
        /**
         * Tab index 0, 1 or 2, matching pres, pres1 and pres2 as bound in init.
         */
        private int index = 0;

        public MyOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View view) {
            // Review mode moves straight to the tapped tab and reloads that page from the bean,
            // with no completeness checks.
            if (parent_activity.equals("checking")) {// 查看未审核项目
                mViewPager.setCurrentItem(index);
                getCurrImpl(mViewPager.getCurrentItem()).info(upDateInfoBean);

            } else {
                // Three pages: from any page after the first, moving anywhere except exactly one
                // page forward is free; forward moves require completed pages.
                if (fragments.size() == 3) {
                    if (mViewPager.getCurrentItem() > 0 && index != mViewPager.getCurrentItem() + 1) {
                        mViewPager.setCurrentItem(index);
                    } else if ((getCurrImpl(mViewPager.getCurrentItem()).isComplate(mViewPager.getCurrentItem()))
                            && index == mViewPager.getCurrentItem() + 1) {
                        // Stepping from page 1 to 2 with page 1 complete also switches the middle
                        // tab icon to its filled background.
                        if (mViewPager.getCurrentItem() == 1 && getCurrImpl(1).isComplate(1)) {
                            press1_iv.setBackgroundResource(R.drawable.project_bg2);
                        }
                        // The pager moves first, then the page being left posts its info, which
                        // reaches the next page through the callbacks set in findView.
                        mViewPager.setCurrentItem(index);
                        if (index == 1)
                            upLoadFragment.postParam(upLoadFragment.getUpInfo());
                        if (index == 2)
                            upLoadInfoFragment.postParam(upLoadInfoFragment.getUpInfo());
                    } else if (getCurrImpl(0).isComplate(0) && getCurrImpl(1).isComplate(1)) {
                        // Reached when jumping from page 0 to page 2 with both earlier pages
                        // complete; both pages post their info so the picture page gets the full
                        // data.
                        mViewPager.setCurrentItem(index);
                        upLoadFragment.postParam(upLoadFragment.getUpInfo());
                        upLoadInfoFragment.postParam(upLoadInfoFragment.getUpInfo());
                    } else if (getCurrImpl(0).isComplate(0) && !getCurrImpl(1).isComplate(1)) {
                        // With page 0 complete but page 1 not, a jump past page 1 stops at page 1;
                        // for example tapping tab 2 from page 0 lands on the project-info page.
                        mViewPager.setCurrentItem(1);
                    }
                } else if (fragments.size() == 2) {
                    // Two pages are indexed 0 and 1 while their tabs are 0 and 2, so a forward
                    // move from page 0 is a tap on index 2 (0 + 2); from page 1 every tap passes
                    // this test because 1 + 2 is no tab index.
                    if (mViewPager.getCurrentItem() > 0 && index != mViewPager.getCurrentItem() + 2) {
                        mViewPager.setCurrentItem(index);
                    } else if ((getCurrImpl(mViewPager.getCurrentItem()).isComplate(mViewPager.getCurrentItem()))
                            && index == mViewPager.getCurrentItem() + 2) {
                        // ViewPager clamps an index past the last page to the last page, so index
                        // 2 on two pages lands on page 1; only the company page posts because no
                        // info page exists.
                        mViewPager.setCurrentItem(index);
                        upLoadFragment.postParam(upLoadFragment.getUpInfo());
                    }
                }
                // Here view is the onClick parameter, the tapped tab, which shadows the divider
                // field.
                Util.hideSoftKeyboard(MyUpLoadProjectActivity.this, view);
            }
        }
    }

    public void init() {
        // Initial tab state set by hand, since the page listener is not run for page 0 when the
        // pager is first set up.
        pres.setSelected(true);
        t1.setSelected(true);
        next_iv.setImageResource(R.drawable.b_next);
        next_iv1.setImageResource(R.drawable.b_next);
        pres.setOnClickListener(new MyOnClickListener(0));
        pres1.setOnClickListener(new MyOnClickListener(1));
        pres2.setOnClickListener(new MyOnClickListener(2));
        titleLeftIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.hideSoftKeyboard(MyUpLoadProjectActivity.this, v);
                // Every mode except review asks for confirmation first, because leaving discards
                // the form; the negative button only closes the dialog.
                if (!parent_activity.equals("checking"))
                    new AlertDialog.Builder(MyUpLoadProjectActivity.this).setTitle("退出")
                            .setMessage("退出信息将无法保存！")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {// 提交
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    clearCache();
                                    finish();
                                    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                                }
                            }).setNegativeButton("取消", null).show();
                else {
                    clearCache();
                    finish();
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                }
            }
        });

    }

    /**
     * Throws for an index outside the fragment list, and the cast needs each fragment to implement
     * FragmentImpl.
     */
    public FragmentImpl getCurrImpl(int arg0) {
        return (FragmentImpl) fragments.get(arg0);
    }

    @Override
    public void next() {
        // Leaving the project-info page forward switches the middle tab icon to its filled
        // background, as the tab-click path does.
        if (mViewPager.getCurrentItem() == 1) {
            press1_iv.setBackgroundResource(R.drawable.project_bg2);
        }
        try {
            // Moves one page on; on the last page ViewPager clamps the index so the page stays the
            // same.
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only Back is acted on and consumed; every other key reaches the default handling.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {

            // Same exit flow as the title arrow: confirmation in editing modes, an immediate exit
            // in review mode.
            if (!parent_activity.equals("checking"))
                new AlertDialog.Builder(MyUpLoadProjectActivity.this).setTitle("退出").setMessage("退出信息将无法保存！")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {// 提交
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                clearCache();
                                finish();
                                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                            }
                        }).setNegativeButton("取消", null).show();

            else {
                clearCache();
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
            // Consumed in both branches, so the activity only finishes through the dialog's
            // positive button or the review-mode branch.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void clearCache() {
        // Bimp keeps the selected pictures and counters in static fields that outlive this
        // activity; they are reset only when tempSelectBitmap holds at least one entry, otherwise
        // the cache and counters are left untouched.
        if (Bimp.tempSelectBitmap.size() > 0) {
            Bimp.tempSelectBitmap.clear();
            Bimp.tempSelectBitmap_cache.clear();
            Bimp.before_max = 0;
            Bimp.max = 0;
        }
    }
}
