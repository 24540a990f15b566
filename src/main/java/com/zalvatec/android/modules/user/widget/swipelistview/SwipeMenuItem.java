/*
 * Plain holder for one swipe-menu button's look: the context it was built with, a background
 * drawable, a width, a title, and the title's size and color, all set after construction. Unset
 * numbers stay 0. SwipeMenuListView uses the width both as the button's layout width and as its
 * share of the total menu width.
 */
package com.zalvatec.android.modules.user.widget.swipelistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 侧滑菜单里的一个按钮：背景、宽度（像素）、文字、字号（sp）和文字颜色。
 */
public class SwipeMenuItem {
    private Context mContext;
    private Drawable background;
    /**
     * A width of 0 gives a button with no room and adds nothing to the menu width.
     */
    private int width;
    private String title;
    private int titleSize;
    private int titleColor;

    public SwipeMenuItem(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public Drawable getBackground() {
        return background;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTitleSize() {
        return titleSize;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }
}
