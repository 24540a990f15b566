/*
 * A vertical picker drawn by hand. Each draw asks the adapter for one view per slot from one item
 * above the top visible slot to one below the bottom, lays them out in an off-screen vertical
 * LinearLayout, and paints that layout shifted by scrollOffset, with an optional center foreground
 * and edge shadows on top. Dragging changes scrollOffset and steps currentItem each time the
 * offset passes half an item; releasing sets the offset straight back to 0, without animation.
 * Item height is measured once from the first item and reset only when a new adapter is set.
 */
package com.zalvatec.android.modules.user.widget.wheel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.zalvatec.android.modules.user.widget.wheel.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：同时显示 visibleItems 个条目，当前条目在正中。上下拖动切换条目，松手时停在最近的条目上。
 */
public class WheelView extends View {
    /**
     * The wheel asks for this many item heights.
     */
    private int visibleItems = 5;
    private int currentItem = 0;
    private WheelViewAdapter viewAdapter;
    /** 条目视图的父布局，条目在其中排好后整体画到画布上 */
    private LinearLayout itemsLayout;
    /** 每个显示位置复用的条目视图 */
    private List<View> itemViews = new ArrayList<View>();
    /**
     * 0 means not yet measured; the first measured value is then cached.
     */
    private int itemHeight = 0;
    /** 拖动中当前条目偏离中心的像素 */
    private int scrollOffset = 0;
    /**
     * Y of the previous touch event, so each move scrolls only by the step since then.
     */
    private int lastY;
    /**
     * True from the first move until release; listeners are told at both edges.
     */
    private boolean isScrolling = false;
    private Drawable centerDrawable;
    private GradientDrawable topShadow;
    private GradientDrawable bottomShadow;
    private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WheelView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
        invalidate();
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        // Cached views and height came from the old adapter, so they are dropped and measured
        // again.
        itemViews.clear();
        itemHeight = 0;
        scrollOffset = 0;
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * 超出范围的下标取最近的有效条目；没有条目时为 0。
     */
    public void setCurrentItem(int index) {
        // Example: with 10 items, 15 becomes 9 and -3 becomes 0; with none, the min gives -1 and
        // the max turns it into 0.
        currentItem = Math.max(0, Math.min(index, getItemsCount() - 1));
        // Jumping to an item discards any drag offset.
        scrollOffset = 0;
        invalidate();
    }

    public void setWheelBackground(int resource) {
        setBackgroundResource(resource);
    }

    /** 画在当前条目上的前景 */
    public void setWheelForeground(int resource) {
        centerDrawable = getContext().getResources().getDrawable(resource);
        invalidate();
    }

    /** 上下两端的渐变阴影，颜色从边缘到中间依次为 start、middle、end */
    public void setShadowColor(int start, int middle, int end) {
        // Both shadows use the same colors, but the bottom one runs upward, so start sits at each
        // outer edge.
        int[] colors = new int[] { start, middle, end };
        topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
        invalidate();
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    /**
     * 第 slot 个显示位置上的条目视图：下标在范围内用 getItem，否则用 getEmptyItem。
     */
    private View getItemView(int slot, int index) {
        // Reuses the view shown in this slot last time, if there is one.
        View convertView = slot < itemViews.size() ? itemViews.get(slot) : null;
        View view;
        // Indices outside 0 to count-1 show a blank item, which fills the empty slots past either
        // end of the list.
        if (index >= 0 && index < getItemsCount()) {
            view = viewAdapter.getItem(index, convertView, itemsLayout);
        } else {
            view = viewAdapter.getEmptyItem(convertView, itemsLayout);
        }
        // The list grows to one entry per slot during the first draws.
        if (slot < itemViews.size()) {
            itemViews.set(slot, view);
        } else {
            itemViews.add(view);
        }
        return view;
    }

    private int getItemHeight() {
        if (itemHeight == 0 && viewAdapter != null) {
            // Only item 0 is measured, and every item is drawn at that height; with an empty
            // adapter the blank item is measured instead.
            View view = getItemView(0, 0);
            // UNSPECIFIED lets the view report its natural height.
            view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            itemHeight = view.getMeasuredHeight();
        }
        return itemHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // resolveSize keeps within an exact or at-most parent limit. Example: items of 40 px and 5
        // visible ask for 200 px.
        int height = resolveSize(getItemHeight() * visibleItems, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int h = getItemHeight();
        if (viewAdapter == null || h == 0) {
            return;
        }
        // Example: visibleItems 5, height 200, item 40 give half 2 and centerTop 80; slots run
        // from currentItem-3 to currentItem+3, seven views.
        int half = visibleItems / 2;
        int centerTop = (getHeight() - h) / 2;
        // 当前条目上下各多排一个，拖动时边缘也有内容
        int first = currentItem - half - 1;
        // Cleared each frame because the slot views are added again, in order, below.
        itemsLayout.removeAllViews();
        for (int i = first; i <= currentItem + half + 1; i++) {
            itemsLayout.addView(getItemView(i - first, i));
        }
        // Width is forced to the wheel's; height is the natural sum, 7 × 40 = 280 in the example.
        itemsLayout.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        itemsLayout.layout(0, 0, getWidth(), itemsLayout.getMeasuredHeight());
        canvas.save();
        // Example continued: the shift is 80 - 3×40 + offset = -40 + offset, so slot 3, the
        // current item, lands at 80 to 120, centered, and the extra slot above starts just off the
        // top.
        canvas.translate(0, centerTop - (half + 1) * h + scrollOffset);
        itemsLayout.draw(canvas);
        canvas.restore();

        if (centerDrawable != null) {
            // The foreground covers exactly the center slot.
            centerDrawable.setBounds(0, centerTop, getWidth(), centerTop + h);
            centerDrawable.draw(canvas);
        }
        // bottomShadow is always created together with topShadow, so checking one covers both.
        if (topShadow != null) {
            topShadow.setBounds(0, 0, getWidth(), centerTop);
            topShadow.draw(canvas);
            bottomShadow.setBounds(0, centerTop + h, getWidth(), getHeight());
            bottomShadow.draw(canvas);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int y = (int) event.getY();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            lastY = y;
            if (getParent() != null) {
                // Stops a parent such as a scrolling container from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            break;
        case MotionEvent.ACTION_MOVE:
            if (!isScrolling) {
                isScrolling = true;
                for (OnWheelScrollListener listener : scrollingListeners) {
                    listener.onScrollingStarted(this);
                }
            }
            // lastY moves after each step, so no movement is counted twice.
            doScroll(y - lastY);
            lastY = y;
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // 松手后停在最近的条目上
            scrollOffset = 0;
            invalidate();
            if (isScrolling) {
                isScrolling = false;
                for (OnWheelScrollListener listener : scrollingListeners) {
                    listener.onScrollingFinished(this);
                }
            }
            break;
        default:
            break;
        }
        // Always consumes, so the wheel receives every event of a gesture.
        return true;
    }

    /**
     * 向下拖动显示前面的条目；偏移超过半个条目高度时换到相邻条目，到两端为止。
     */
    private void doScroll(int delta) {
        int h = getItemHeight();
        scrollOffset += delta;
        // Example: item height 40, offset 0, drag +50: 50 is over 20 and the item is above 0, so
        // the item goes back one and the offset becomes 10.
        while (scrollOffset > h / 2 && currentItem > 0) {
            currentItem--;
            scrollOffset -= h;
        }
        // The same for upward drags, stopping at the last item.
        while (scrollOffset < -h / 2 && currentItem < getItemsCount() - 1) {
            currentItem++;
            scrollOffset += h;
        }
        // At either end the offset is held within half an item. Example: at item 0, a drag of +50
        // is clamped to 20.
        scrollOffset = Math.max(-h / 2, Math.min(h / 2, scrollOffset));
        invalidate();
    }
}
