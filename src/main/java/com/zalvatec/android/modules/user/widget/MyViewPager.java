/*
 * A ViewPager whose swipe paging can be switched off with one flag. When the flag is off, the
 * pager neither intercepts nor handles touches, so child views still receive them and pages change
 * only through code.
 */
package com.zalvatec.android.modules.user.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * setScrollble(false) 时不能用手指左右滑动翻页，只能由代码 setCurrentItem 切换
 */
public class MyViewPager extends ViewPager {
    /**
     * Starts true, so swiping works until it is turned off.
     */
    private boolean scrollble = true;

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollble(boolean scrollble) {
        this.scrollble = scrollble;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Short-circuits: when false, the parent's gesture tracking is never called.
        return scrollble && super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollble && super.onTouchEvent(ev);
    }
}
