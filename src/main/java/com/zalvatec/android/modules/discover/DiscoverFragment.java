/*
 * Builds a discover screen: a pull-to-refresh list whose header holds a looping banner pager with
 * page dots and five tiles that open other activities. A refresh calls loadAll, which fetches
 * banner and tile text on a background thread and posts BANNER or ERROR to loadHandler; on the
 * main thread that handler sets the tile texts, rebuilds the banner through startBannerVp and ends
 * the refresh state. The banner pads its pages with a copy of the last item in front and of the
 * first at the end, and its page listener jumps back from a padding page to the matching real page
 * so swiping wraps around. findView must run before init, because init uses the views findView
 * looks up.
 */
package com.zalvatec.android.modules.discover;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ami.bal.util.HttpUtil;
import com.zalvatec.android.R;
import com.zalvatec.android.common.adapter.DefaultPageAdapter;
import com.zalvatec.android.common.entity.BannerProjectBean;
import com.zalvatec.android.common.widget.BannerInternetImageView;
import com.zalvatec.android.common.widget.SlideableViewPager;
import com.zalvatec.android.common.widget.pullrefreshview.DispatchChildListView;
import com.zalvatec.android.common.widget.pullrefreshview.PullToRefreshBase;
import com.zalvatec.android.common.widget.pullrefreshview.PullToRefreshListView;
import com.zalvatec.android.modules.base.App78BaseFragment;
import com.zalvatec.android.modules.college.activities.CollegeMainActivity;
import com.zalvatec.android.modules.discover.activities.ActivityAreaActivity;
import com.zalvatec.android.modules.discover.activities.CompenInAdvanceActivity;
import com.zalvatec.android.modules.discover.activities.FindAppActivity;
import com.zalvatec.android.modules.discover.activities.RedEnvelopeActivity;
import com.zalvatec.android.modules.useraction.CustomEventUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint("InflateParams")
public class DiscoverFragment extends App78BaseFragment {
    /**
     * headview is inflated on its own and only joins the screen when init adds it as the list
     * header.
     */
    private View view, headview;

    private SlideableViewPager bannerVp;
    private RelativeLayout mainVpRl;
    private LinearLayout mainVpLl;
    private PullToRefreshListView bodyPtrlv;
    /**
     * Replaced as a whole by the worker thread in loadAll and read on the main thread by
     * startBannerVp once BANNER arrives.
     */
    private List<BannerProjectBean> bannerProjectBeans = new ArrayList<BannerProjectBean>();

    /**
     * Pages of the banner pager: one placeholder from initTopBanner, then the padded list built in
     * startBannerVp.
     */
    private List<View> bannerInternetImageViewList = new ArrayList<View>();
    private RelativeLayout activity_rl, compensation_rl, redpackage_rl, college_rl, find_app_rl;
    private TextView discover_item_activity_info, discover_item_college_info, discover_item_compensation_info, discover_item_redpackage_info;
    /**
     * Written by the worker thread in loadAll and shown by loadHandler on BANNER.
     */
    private String activity_info, advancePayment_info, redPacket_info, businessGuide_info;
    private DispatchChildListView contentLv;
    /**
     * Set before the worker starts and cleared in its finally block, so a refresh that comes while
     * a request is running starts no second request.
     */
    private boolean isLoadingAll = false;
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both layouts must be inflated before findView, which looks up views in each of them.
        headview = inflater.inflate(R.layout.discover_heard_main, null);
        view = inflater.inflate(R.layout.discover_main, null);
        findView();
        init();
        return view;
    }

    private void findView() {
        bodyPtrlv = (PullToRefreshListView) view.findViewById(R.id.discover_list);
        bannerVp = (SlideableViewPager) headview.findViewById(R.id.discoverheader_topbanner_vp);
        mainVpRl = (RelativeLayout) headview.findViewById(R.id.discoverheader_viewpager_rl);
        mainVpLl = (LinearLayout) headview.findViewById(R.id.discoverheader_toppoints_ll);
        activity_rl = (RelativeLayout) headview.findViewById(R.id.activity_rl);
        compensation_rl = (RelativeLayout) headview.findViewById(R.id.compensation_rl);
        redpackage_rl = (RelativeLayout) headview.findViewById(R.id.redpackage_rl);
        college_rl = (RelativeLayout) headview.findViewById(R.id.college_rl);
        find_app_rl = (RelativeLayout) headview.findViewById(R.id.find_app_rl);

        discover_item_activity_info = (TextView) headview.findViewById(R.id.discover_item_activity_info);
        discover_item_compensation_info = (TextView) headview.findViewById(R.id.discover_item_compensation_info);
        discover_item_redpackage_info = (TextView) headview.findViewById(R.id.discover_item_redpackage_info);
        discover_item_college_info = (TextView) headview.findViewById(R.id.discover_item_college_info);

        // Each tile gets its own listener instance; the listener picks the target activity by the
        // clicked view's id.
        activity_rl.setOnClickListener(new OnClick());
        compensation_rl.setOnClickListener(new OnClick());
        redpackage_rl.setOnClickListener(new OnClick());
        college_rl.setOnClickListener(new OnClick());
        find_app_rl.setOnClickListener(new OnClick());
    }

    /**
     * Opens the activity for the clicked tile and plays the push-left transition after
     * startActivity.
     */
    private class OnClick implements View.OnClickListener {

        @Override
        public void onClick(View arg0) {
            Intent i;
            switch (arg0.getId()) {
                case R.id.activity_rl:
                    i = new Intent(getContext(), ActivityAreaActivity.class);
                    getActivity().startActivity(i);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;
                case R.id.compensation_rl:
                    i = new Intent(getContext(), CompenInAdvanceActivity.class);
                    // The "from" extra tells the started activity which entry opened it.
                    i.putExtra("from", "2");
                    getActivity().startActivity(i);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;
                case R.id.redpackage_rl:
                    i = new Intent(getContext(), RedEnvelopeActivity.class);
                    // A custom event is logged before the activity starts.
                    CustomEventUtil.addEvent(getActivity(), "44");
                    getActivity().startActivity(i);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;
                case R.id.college_rl:
                    i = new Intent(getContext(), CollegeMainActivity.class);
                    getActivity().startActivity(i);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;
                case R.id.find_app_rl:
                    i = new Intent(getContext(), FindAppActivity.class);
                    getActivity().startActivity(i);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                default:
                    break;
            }
        }
    }

    /**
     * Does nothing while a load is running; otherwise it fetches on a new thread and reports to
     * the UI only through loadHandler, because views must not be touched off the main thread.
     */
    public void loadAll() {
        if (!isLoadingAll) {
            isLoadingAll = true;
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        String response = HttpUtil.get("http://api.service.example/main_api/api/v1/banner/findArea/list");
                        // Any failure here (network error, bad JSON, a missing "findArea" object
                        // leaving jo1 null) lands in the catch and becomes an ERROR message.
                        JSONObject jo = JSON.parseObject(response);
                        // bannerImg is a JSON array string parsed into beans, and findArea is a
                        // nested object holding the four tile texts.
                        bannerProjectBeans = JSON.parseArray(jo.getString("bannerImg"), BannerProjectBean.class);
                        JSONObject jo1 = JSONObject.parseObject(jo.getString("findArea"));
                        activity_info = jo1.getString("activity");
                        advancePayment_info = jo1.getString("advancePayment");
                        redPacket_info = jo1.getString("redPacket");
                        businessGuide_info = jo1.getString("businessGuide");
                        // Sent only after every field is set, so the handler reads a complete
                        // result.
                        loadHandler.sendEmptyMessage(BANNER);
                    } catch (Exception e) {
                        e.printStackTrace();
                        loadHandler.sendEmptyMessage(ERROR);
                    } finally {
                        // Cleared in finally so one failed request does not block later refreshes.
                        isLoadingAll = false;
                    }

                }
            }).start();
        }
    }

    /**
     * Returns an empty string for 0, otherwise the time formatted by mDateFormat.
     */
    private String formatDateTime(long time) {
        if (0 == time) {
            return "";
        }
        return mDateFormat.format(new Date(time));
    }

    private void setLastUpdateTime(PullToRefreshListView ptrlv) {
        String text = formatDateTime(System.currentTimeMillis());
        ptrlv.setLastUpdatedLabel(text);
    }

    @SuppressLint("HandlerLeak")
    private Handler loadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BANNER:
                    setLastUpdateTime(bodyPtrlv);
                    startBannerVp();
                    discover_item_activity_info.setText(activity_info);
                    discover_item_compensation_info.setText(advancePayment_info);
                    discover_item_redpackage_info.setText(redPacket_info);
                    discover_item_college_info.setText(businessGuide_info);
                    // The whole screen arrives in one response, so loading more on scroll stays
                    // off.
                    bodyPtrlv.setHasMoreData(false);
                    bodyPtrlv.setScrollLoadEnabled(false);
                    bodyPtrlv.onPullDownRefreshComplete();
                    bodyPtrlv.onPullUpRefreshComplete();
                    break;
                case ERROR:
                    // The fragment may have been detached before the message arrived, so the toast
                    // is skipped when there is no context.
                    if (getContext() != null) {
                        Toast.makeText(getContext(), "加载失败", Toast.LENGTH_SHORT).show();
                    }
                    bodyPtrlv.onPullDownRefreshComplete();
                    bodyPtrlv.onPullUpRefreshComplete();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Sizes the banner to the screen width at the aspect ratio of a bundled image and shows a
     * single placeholder page until real data arrives.
     */
    protected void initTopBanner() {
        DisplayMetrics metric = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(metric);
        float width = metric.widthPixels; // 屏幕宽度（像素）
        Bitmap tempAD = BitmapFactory.decodeResource(getResources(), R.drawable.zwt_750_220);
        // The ratio is applied in float before truncation: a decoded 750x220 bitmap on a
        // 1080-pixel screen gives 1080 / 750 * 220 = 316.8, so height 316.
        int height = (int) (width / tempAD.getWidth() * tempAD.getHeight());
        // The bitmap is needed only for its size, so its memory is freed right away.
        tempAD.recycle();

        bannerVp.getLayoutParams().height = height;
        mainVpRl.getLayoutParams().height = height;
        bannerInternetImageViewList = new ArrayList<View>();
        ImageView tempIv = new BannerInternetImageView(getContext(), "2", 0);
        bannerInternetImageViewList.add(tempIv);
        DefaultPageAdapter pageAdapter = new DefaultPageAdapter(bannerInternetImageViewList);
        bannerVp.setAdapter(pageAdapter);
    }

    /**
     * Shared with onPageSelected, which keeps it on the real page the user is on.
     */
    private int vpIndex = 0;// viewpager显示下标
    @SuppressLint("HandlerLeak")
    private Handler vpChangeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(bannerInternetImageViewList.size()>1){
                if (vpIndex <= bannerInternetImageViewList.size() - 2) {
                    vpIndex++;
                } else {
                    vpIndex = 0;
                }
                bannerVp.setCurrentItem(vpIndex);
            }
        }
    };
    /**
     * The dot highlighted now, reset to normal when another page is selected.
     */
    private ImageView selectPointIv;

    /**
     * Rebuilds the banner from bannerProjectBeans and does nothing when the list is null or empty;
     * one bean gives one fixed page, and several give a looping pager with dots and auto-scroll.
     */
    private void startBannerVp() {
        if (bannerProjectBeans != null && bannerProjectBeans.size() > 0) {
            List<BannerProjectBean> bannerProjectBeansforshow = new ArrayList<BannerProjectBean>();
            if (bannerProjectBeans.size() == 1) {
                for (BannerProjectBean bpb : bannerProjectBeans) {
                    bannerProjectBeansforshow.add(bpb);
                }
            } else if (bannerProjectBeans.size() > 1) {
                // With beans A, B, C the shown list is C, A, B, C, A, so indices 1 to 3 are the
                // real pages and 0 and 4 are copies for wrapping.
                bannerProjectBeansforshow.add(bannerProjectBeans.get(bannerProjectBeans.size() - 1));
                for (BannerProjectBean bpb : bannerProjectBeans) {
                    bannerProjectBeansforshow.add(bpb);
                }
                bannerProjectBeansforshow.add(bannerProjectBeans.get(0));
            }

            bannerInternetImageViewList = new ArrayList<View>();
            for (int i = 0; i < bannerProjectBeansforshow.size(); i++) {
                // One view per shown entry, including the two padding copies; the index tells each
                // view its slot.
                ImageView tempIv = new BannerInternetImageView(getContext(), "2", i);
                bannerInternetImageViewList.add(tempIv);
            }
            @SuppressWarnings("unchecked")
            DefaultPageAdapter pageAdapter = new DefaultPageAdapter(bannerInternetImageViewList);
            bannerVp.setAdapter(pageAdapter);
            bannerVp.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                // 当滑动状态改变时调用
                @Override
                public void onPageScrollStateChanged(int arg0) {
                    SlideableViewPager pager = bannerVp;
                    if (arg0 == ViewPager.SCROLL_STATE_IDLE) {// 如果滚动停止时mIsChanged被设置为true，执行重新设置
                        if (misChanged) {
                            misChanged = false;
                            bannerVp.setCurrentItem(position, false);// 在无动画状态切换viewpager的item
                        }
                    }
                }

                // Real page index after mapping padding pages back.
                int pageIndex = 1;

                @Override
                public void onPageSelected(int arg0) {
                    misChanged = true;// 标记是否需要重新设置viewpager状态
                    if (arg0 == 0) {// 开头
                        arg0 = bannerInternetImageViewList.size() - 2;
                    } else if (arg0 == bannerInternetImageViewList.size() - 1) {// 结尾
                        arg0 = 1;
                    }
                    pageIndex = arg0;
                    vpIndex = pageIndex;
                    if (selectPointIv != null) {
                        selectPointIv.setBackgroundResource(R.drawable.point_normal);
                    }
                    // Dots are added one per page, padding pages included, so the dot child index
                    // equals the page index.
                    ImageView currentBt = (ImageView) mainVpLl.getChildAt(pageIndex);
                    currentBt.setBackgroundResource(R.drawable.point_read);
                    selectPointIv = currentBt;
                    ((BannerInternetImageView) bannerInternetImageViewList.get(pageIndex)).setInternetData(bannerProjectBeansforshow.get(pageIndex));
                    position = arg0;
                }
            });
            // 添加顶部广告位前，先清空它上面的子view
            mainVpLl.removeAllViews();
            // Decoded only to size the dots.
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.point_normal);
            for (int i = 0; i < bannerInternetImageViewList.size(); i++) {
                ImageView pointIv = new ImageView(getContext());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
                lp.leftMargin = 3;
                lp.rightMargin = 3;
                pointIv.setLayoutParams(lp);
                pointIv.setBackgroundResource(R.drawable.point_normal);
                // Dots for the two padding pages stay hidden, so only real pages show a dot.
                if (i == 0 || i == bannerInternetImageViewList.size() - 1) {
                    pointIv.setVisibility(View.GONE);
                } else {
                    pointIv.setVisibility(View.VISIBLE);
                }
                mainVpLl.addView(pointIv);
            }
            // Child 0 is a hidden padding dot; this only makes selectPointIv non-null before the
            // first onPageSelected clears it and marks the dot of the selected page.
            ImageView currentBt = (ImageView) mainVpLl.getChildAt(0);
            currentBt.setBackgroundResource(R.drawable.point_read);
            selectPointIv = currentBt;
            // A single banner hides the dots and does not start auto-scroll.
            if (bannerProjectBeans.size() == 1) {
                mainVpLl.setVisibility(View.GONE);
                bannerVp.setSlideBorderMode(0);
            } else {
                mainVpLl.setVisibility(View.VISIBLE);
                bannerVp.setSlideBorderMode(1);
                bannerVp.startAutoScroll();
                bannerVp.setInterval(5000);
            }
            // The first real page is index 1 with padding and index 0 without it, and it gets its
            // data here since no selection event has loaded it yet.
            if (bannerProjectBeans.size() > 1) {
                ((BannerInternetImageView) bannerInternetImageViewList.get(1)).setInternetData(bannerProjectBeansforshow.get(1));
            } else if (bannerProjectBeans.size() == 1) {
                ((BannerInternetImageView) bannerInternetImageViewList.get(0)).setInternetData(bannerProjectBeansforshow.get(0));
            }
            // position starts at 1, the first real banner when there are several; a later refresh
            // returns to the last mapped position.
            bannerVp.setCurrentItem(position, false);
        }
    }

    /**
     * What values for loadHandler sent by loadAll.
     */
    private static final int BANNER = 1;
    private static final int ERROR = 5;

    /**
     * Lets the list know the banner pager as a child that slides.
     */
    public void registerSlideableViewPager(DispatchChildListView dispatchChildListView) {
        dispatchChildListView.registerChildSlideable(bannerVp);
    }

    /**
     * Set by onPageSelected and read by onPageScrollStateChanged to finish a wrap-around jump once
     * scrolling is idle.
     */
    private int position = 1;
    private boolean misChanged = false;
    /**
     * Holds one empty string so the list adapter has exactly one row below the header.
     */
    ArrayList<String> list1 = new ArrayList<String>();

    /**
     * Sets up the banner placeholder, the list and its refresh callbacks, then asks for a first
     * refresh.
     */
    private void init() {
        list1.add("");
        initTopBanner();
        bodyPtrlv.setPullLoadEnabled(false);
        bodyPtrlv.setHasMoreData(false);
        bodyPtrlv.setScrollLoadEnabled(false);
        contentLv = (DispatchChildListView) bodyPtrlv.getRefreshableView();
        contentLv.setDivider(null);
        // The header is added before setAdapter, which older Android versions require for
        // addHeaderView.
        contentLv.addHeaderView(headview);
        registerSlideableViewPager(contentLv);
        // Pull-down and pull-up both lead to the same full reload.
        bodyPtrlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadAll();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadAll();
            }
        });
        contentLv.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, list1));
        // Requests a pull-down refresh right after setup, which through the listener above loads
        // the data.
        bodyPtrlv.doPullRefreshing(true, 500);
    }
}
