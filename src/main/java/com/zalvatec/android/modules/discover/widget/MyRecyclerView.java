/*
 * A RecyclerView that, after each scroll, reports its first child view and that child's adapter
 * position to an optional listener.
 */
package com.zalvatec.android.modules.discover.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * 滚动时把第一个可见的条目及其位置通知给监听者
 */
public class MyRecyclerView extends RecyclerView {
    private OnItemScrollChangeListener mItemScrollChangeListener;

    public MyRecyclerView(Context context) {
        super(context);
    }

    public MyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemScrollChangeListener(OnItemScrollChangeListener listener) {
        this.mItemScrollChangeListener = listener;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // Child 0 is the first attached child view, and it can be partly scrolled out of view.
        View first = getChildAt(0);
        // With no listener or no children, no callback is made.
        if (mItemScrollChangeListener != null && first != null) {
            // getChildAdapterPosition can return NO_POSITION (-1) for a view being removed, so
            // listeners should handle -1.
            mItemScrollChangeListener.onChange(first, getChildAdapterPosition(first));
        }
    }

    public interface OnItemScrollChangeListener {
        void onChange(View view, int position);
    }
}
