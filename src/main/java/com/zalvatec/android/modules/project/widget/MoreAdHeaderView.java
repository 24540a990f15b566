/*
 * A banner header that pages through images for a list of banner beans, with a row of dot
 * indicators beneath. Construction inflates the layout, sizes the pager to a reference image's
 * aspect ratio at 70% of screen width and shows one placeholder page. startBannerVp then rebuilds
 * one page per bean plus matching dots; a page gets its bean data only when it is selected, and
 * page 0 is loaded directly at the end. A null or empty list hides the whole header.
 */
package com.zalvatec.android.modules.project.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zalvatec.android.R;
import com.zalvatec.android.common.adapter.DefaultPageAdapter;
import com.zalvatec.android.common.entity.BannerProjectBean;
import com.zalvatec.android.common.widget.MoreBannerInternetImageView;
import com.zalvatec.android.common.widget.SlideableViewPager;

import java.util.ArrayList;
import java.util.List;

public class MoreAdHeaderView extends RelativeLayout {

    private View mBaseView;
    /**
     * The currently highlighted dot, kept so the next selection can reset it.
     */
    private ImageView selectPointIv;
    private LinearLayout mainVpLl;//首页viewpager小白点的父布局
    private RelativeLayout mainVpRl;
    private List<BannerProjectBean> bannerProjectBeans = new ArrayList<BannerProjectBean>();
    private List<View> bannerInternetImageViewList = new ArrayList<View>();
    /**
     * Last selected page index; only written here.
     */
    int vpIndex = 0;

    public MoreAdHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public MoreAdHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MoreAdHeaderView(Context context) {
        super(context);
        init();
    }

    /**
     * findView must run first because initTopBanner uses the views it looks up.
     */
    protected void init() {
        findView();
        initTopBanner();
    }

    //顶部banner start
    private SlideableViewPager bannerVp;

    //顶部banner end
    protected void findView() {
        // Inflating with this as root attaches the layout as this view's children.
        mBaseView = LayoutInflater.from(getContext()).inflate(R.layout.view_more_adheader, this);
        bannerVp = (SlideableViewPager) mBaseView.findViewById(R.id.more_adheader_topbanner_vp);
        mainVpRl = (RelativeLayout) mBaseView.findViewById(R.id.more_adheader_viewpager_rl);
        mainVpLl = (LinearLayout) mBaseView.findViewById(R.id.more_adheader_toppoints_ll);

    }


    //top
    protected void initTopBanner() {
        DisplayMetrics metric = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(metric);
        float width = metric.widthPixels * 0.7f;
        Bitmap tempAD = BitmapFactory.decodeResource(getResources(), R.drawable.zwt_750_220);
        // Keeps the reference drawable's aspect ratio: a 1080 px screen gives width 756, and a
        // decoded 600×200 image would give height 756 / 600 × 200 = 252.
        int height = (int) (width / tempAD.getWidth() * tempAD.getHeight());
        // The bitmap is only needed for its dimensions, so its memory is released at once.
        tempAD.recycle();
        bannerVp.getLayoutParams().height = height;
        mainVpRl.getLayoutParams().height = height;
        bannerInternetImageViewList = new ArrayList<View>();
        // A single placeholder page with type "0" and index 0 fills the pager until real data
        // arrives.
        for (int i = 0; i < 1; i++) {
            ImageView tempIv = new MoreBannerInternetImageView(getContext(), "0", 0);
            bannerInternetImageViewList.add(tempIv);
        }
        DefaultPageAdapter pageAdapter = new DefaultPageAdapter(bannerInternetImageViewList);
        bannerVp.setAdapter(pageAdapter);
    }

    public void startBannerVp(List<BannerProjectBean> input, final String typeId) {
        // Keeps the caller's list itself, which onPageSelected later reads by index.
        bannerProjectBeans = input;
        if (bannerProjectBeans != null && bannerProjectBeans.size() > 0) {
            setVisibility(VISIBLE);
            // Each call builds fresh pages and a new adapter, replacing the previous ones.
            bannerInternetImageViewList = new ArrayList<View>();
            for (int i = 0; i < bannerProjectBeans.size(); i++) {
                ImageView tempIv = new MoreBannerInternetImageView(getContext(), typeId, i);
                bannerInternetImageViewList.add(tempIv);
            }
            DefaultPageAdapter pageAdapter = new DefaultPageAdapter(bannerInternetImageViewList);
            bannerVp.setAdapter(pageAdapter);

            bannerVp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    vpIndex = position;
                    // Switches the previously highlighted dot back before marking the new one.
                    if (selectPointIv != null) {
                        selectPointIv.setBackgroundResource(R.drawable.point_normal);
                    }
                    // Relies on dot i matching page i, which the loop below guarantees by adding
                    // one dot per page in order.
                    ImageView currentBt = (ImageView) mainVpLl.getChildAt(position);
                    currentBt.setBackgroundResource(R.drawable.point_read);
                    selectPointIv = currentBt;
                    ((MoreBannerInternetImageView) bannerInternetImageViewList.get(position))
                            .setInternetData(bannerProjectBeans.get(position));
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }


            });

            // Old dots are removed so repeated calls don't pile up indicators.
            mainVpLl.removeAllViews();
            // Decoded only to size each dot to the drawable's pixel dimensions.
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.point_normal);
            // One page needs no indicator, so the dot row is hidden.
            if (bannerInternetImageViewList.size() ==     1) {
                mainVpLl.setVisibility(GONE);
            } else {
                mainVpLl.setVisibility(VISIBLE);
            }

            for (int i = 0; i < bannerInternetImageViewList.size(); i++) {
                ImageView pointIv = new ImageView(getContext());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
                lp.leftMargin = 3;
                lp.rightMargin = 3;
                pointIv.setLayoutParams(lp);
                pointIv.setBackgroundResource(R.drawable.point_normal);
                mainVpLl.addView(pointIv);
            }
            // Starts with the first dot highlighted and page 0 loaded, matching the pager's
            // initial page.
            ImageView currentBt = (ImageView) mainVpLl.getChildAt(0);
            currentBt.setBackgroundResource(R.drawable.point_read);
            selectPointIv = currentBt;
            ((MoreBannerInternetImageView) bannerInternetImageViewList.get(0)).setInternetData(bannerProjectBeans.get(0));
        } else {
            setVisibility(GONE);
        }

    }


}
