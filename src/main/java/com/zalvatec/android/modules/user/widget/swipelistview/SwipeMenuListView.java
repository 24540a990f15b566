/*
 * Wraps the caller's adapter so every row is a SwipeMenuRow: a FrameLayout with a creator-built
 * menu underneath and the adapter's view on top. dispatchTouchEvent decides per gesture whether
 * the finger moves vertically (the list scrolls), horizontally (the row's offset follows the
 * finger) or only closes an open menu, and on release snaps the offset to 0 or to the full menu
 * width. One row at most is recorded as open; the record is cleared when that row closes or is
 * recycled, or when a new adapter is set. The direction should be set before rows are built, since
 * each row places its menu once, in its constructor.
 */
package com.zalvatec.android.modules.user.widget.swipelistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import java.util.List;

/**
 * 可侧滑的 ListView：在一行上横向滑动拉出由 SwipeMenuCreator 生成的菜单，点菜单条目时通过
 * OnMenuItemClickListener 报告行号、菜单和条目下标。拉出超过一半松手即完全打开，否则收起；
 * 菜单打开时点在菜单以外只收起菜单。
 */
public class SwipeMenuListView extends ListView {
    /** 向左滑，菜单在右边 */
    public static final int DIRECTION_LEFT = 1;
    /** 向右滑，菜单在左边 */
    public static final int DIRECTION_RIGHT = -1;

    /**
     * Gesture states: NONE until the finger passes the slop, X for a row swipe, Y for a vertical
     * move left to the list, CLOSING for a gesture that only closed an open menu.
     */
    private static final int TOUCH_STATE_NONE = 0;
    private static final int TOUCH_STATE_X = 1;
    private static final int TOUCH_STATE_Y = 2;
    private static final int TOUCH_STATE_CLOSING = 3;

    /**
     * Multiplies the finger's horizontal travel and flips the content's translation: 1 means a
     * leftward drag opens, -1 a rightward one.
     */
    private int mDirection = DIRECTION_LEFT;
    /**
     * When false, no row can start a swipe.
     */
    private boolean mSlideOpen = true;
    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    /**
     * The caller's own adapter, kept so canSwipe can ask it about single positions.
     */
    private ListAdapter mAdapter;
    /**
     * Pixels the finger must move before a gesture counts as a drag.
     */
    private int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private int mTouchState;
    /**
     * Row offset at ACTION_DOWN, so dragging an open row starts from its full width rather than
     * from 0.
     */
    private int mStartOffset;
    /**
     * Row under the finger at ACTION_DOWN; null when the touch misses every row.
     */
    private SwipeMenuRow mTouchRow;
    /**
     * The row left open after the last release, or null.
     */
    private SwipeMenuRow mOpenRow;

    public SwipeMenuListView(Context context) {
        super(context);
        init(context);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    /** DIRECTION_LEFT 或 DIRECTION_RIGHT */
    public void setSwipeDirection(int direction) {
        mDirection = direction;
    }

    /** 是否允许侧滑；关闭时收起已打开的菜单 */
    public void setSlideOpen(boolean slideOpen) {
        mSlideOpen = slideOpen;
        if (!slideOpen) {
            closeOpenRow();
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        mAdapter = adapter;
        // Rows of the old adapter are gone, so no open row carries over.
        mOpenRow = null;
        // The list only sees the wrapper, which is what builds the rows.
        super.setAdapter(new MenuAdapter(adapter));
    }

    private void closeOpenRow() {
        if (mOpenRow != null) {
            mOpenRow.setOffset(0);
            mOpenRow = null;
        }
    }

    private SwipeMenuRow getRowAt(int x, int y) {
        // pointToPosition gives an adapter position; subtracting the first visible position turns
        // it into a child index.
        int position = pointToPosition(x, y);
        if (position == INVALID_POSITION) {
            return null;
        }
        View child = getChildAt(position - getFirstVisiblePosition());
        // Children not made by MenuAdapter are not rows and give null.
        return child instanceof SwipeMenuRow ? (SwipeMenuRow) child : null;
    }

    private boolean canSwipe() {
        // A row whose menu has no items has width 0 and never swipes.
        if (!mSlideOpen || mTouchRow == null || mTouchRow.getMenuWidth() == 0) {
            return false;
        }
        // Only a BaseSwipListAdapter can refuse single positions; any other adapter lets every row
        // swipe.
        return !(mAdapter instanceof BaseSwipListAdapter)
                || ((BaseSwipListAdapter) mAdapter).getSwipEnableByPosition(mTouchRow.position);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDownX = ev.getX();
            mDownY = ev.getY();
            // Each gesture starts undecided.
            mTouchState = TOUCH_STATE_NONE;
            mTouchRow = getRowAt((int) mDownX, (int) mDownY);
            // A touch inside the revealed menu falls through, so the menu button under it can be
            // clicked.
            if (mOpenRow != null && !mOpenRow.isInMenu(mDownX, mDownY)) {
                // 菜单打开时点在菜单以外：这次触摸只收起菜单
                closeOpenRow();
                mTouchState = TOUCH_STATE_CLOSING;
                // Returning true without calling super keeps this whole gesture from the list and
                // its rows, so neither an item click nor a scroll follows.
                return true;
            }
            if (mTouchRow != null) {
                mStartOffset = mTouchRow.getOffset();
            }
            break;
        case MotionEvent.ACTION_MOVE:
            if (mTouchState == TOUCH_STATE_CLOSING) {
                // The rest of a closing gesture is swallowed.
                return true;
            }
            if (mTouchState == TOUCH_STATE_NONE) {
                float dx = ev.getX() - mDownX;
                float dy = ev.getY() - mDownY;
                // Vertical is tested first, so once dy passes the slop the gesture belongs to the
                // list even if dx is larger. Example: slop 8, dx 20, dy 9 gives Y.
                if (Math.abs(dy) > mTouchSlop) {
                    mTouchState = TOUCH_STATE_Y;
                } else if (Math.abs(dx) > mTouchSlop && canSwipe()) {
                    mTouchState = TOUCH_STATE_X;
                    // 开始横向滑动：取消列表和行内已开始的按下、点击
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
            }
            if (mTouchState == TOUCH_STATE_X) {
                // Example: direction 1, start offset 0, down at x 300, finger now at 240 gives
                // offset 60; setOffset then clamps it to the menu width.
                mTouchRow.setOffset(mStartOffset + (int) ((mDownX - ev.getX()) * mDirection));
                // Consumed so the list does not scroll during a swipe.
                return true;
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (mTouchState == TOUCH_STATE_CLOSING) {
                return true;
            }
            if (mTouchState == TOUCH_STATE_X) {
                // Example: menu width 200 opens fully when released at 101 and closes at 100,
                // because the test is strictly greater than 100.
                if (mTouchRow.getOffset() > mTouchRow.getMenuWidth() / 2) {
                    mTouchRow.setOffset(mTouchRow.getMenuWidth());
                    // Any row that was open before was closed at ACTION_DOWN, because a touch on
                    // another row falls outside its menu.
                    mOpenRow = mTouchRow;
                } else {
                    mTouchRow.setOffset(0);
                    if (mOpenRow == mTouchRow) {
                        mOpenRow = null;
                    }
                }
                return true;
            }
            break;
        default:
            break;
        }
        // Everything not consumed above reaches the list, so taps still click rows and vertical
        // drags still scroll.
        return super.dispatchTouchEvent(ev);
    }

    public interface OnMenuItemClickListener {
        /**
         * position 为行号，index 为菜单条目的下标。返回 false 时点击后收起菜单。
         */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /**
     * 一行：下层是菜单，上层是适配器给出的内容视图，滑动时内容视图横向移开露出菜单。
     */
    class SwipeMenuRow extends FrameLayout {
        /**
         * Adapter position, reset on every getView; passed to the click listener and to the
         * per-position swipe check.
         */
        int position;
        private final SwipeMenu mMenu;
        private final LinearLayout mMenuView;
        private View mContentView;
        /**
         * Sum of the item widths and the upper limit for the offset.
         */
        private int mMenuWidth;
        /**
         * Pixels of menu revealed, always between 0 and mMenuWidth.
         */
        private int mOffset;

        SwipeMenuRow(Context context, SwipeMenu menu) {
            super(context);
            mMenu = menu;
            mMenuView = new LinearLayout(context);
            mMenuView.setOrientation(LinearLayout.HORIZONTAL);
            List<SwipeMenuItem> items = menu.getMenuItems();
            for (int i = 0; i < items.size(); i++) {
                SwipeMenuItem item = items.get(i);
                // Each button is exactly its configured width and fills the row's height.
                mMenuView.addView(createItemView(item, i),
                        new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
                mMenuWidth += item.getWidth();
            }
            // Hidden while the offset is 0; setOffset shows it once any part is revealed.
            mMenuView.setVisibility(INVISIBLE);
            // Added before the content so the content, added later, is drawn above it; the menu
            // sits on the side the content slides away from.
            addView(mMenuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
                    mDirection == DIRECTION_LEFT ? Gravity.RIGHT : Gravity.LEFT));
        }

        private View createItemView(SwipeMenuItem item, final int index) {
            TextView itemView = new TextView(getContext());
            itemView.setGravity(Gravity.CENTER);
            itemView.setBackground(item.getBackground());
            itemView.setText(item.getTitle());
            itemView.setTextSize(item.getTitleSize());
            itemView.setTextColor(item.getTitleColor());
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The menu closes when there is no listener or the listener returns false;
                    // returning true leaves it open.
                    if (mOnMenuItemClickListener == null
                            || !mOnMenuItemClickListener.onMenuItemClick(position, mMenu, index)) {
                        setOffset(0);
                        // Clears the list's record only if this row is the one it holds.
                        if (mOpenRow == SwipeMenuRow.this) {
                            mOpenRow = null;
                        }
                    }
                }
            });
            return itemView;
        }

        void setContentView(View contentView) {
            // A recycled content view that is already attached needs no re-adding.
            if (contentView == mContentView) {
                return;
            }
            if (mContentView != null) {
                removeView(mContentView);
            }
            mContentView = contentView;
            ViewGroup.LayoutParams lp = contentView.getLayoutParams();
            // Width always fills the row; the height is taken from the view's own layout params,
            // or wraps its content when it has none.
            addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT,
                    lp == null ? LayoutParams.WRAP_CONTENT : lp.height));
        }

        int getMenuWidth() {
            return mMenuWidth;
        }

        int getOffset() {
            return mOffset;
        }

        /** 菜单露出的宽度，限制在 0 到菜单宽度之间 */
        void setOffset(int offset) {
            // Example: with a menu width of 200, 250 becomes 200 and -30 becomes 0.
            mOffset = Math.max(0, Math.min(offset, mMenuWidth));
            // With direction 1 the content moves left by the offset and reveals the right-hand
            // menu; with -1 it moves right.
            mContentView.setTranslationX(-mDirection * mOffset);
            mMenuView.setVisibility(mOffset > 0 ? VISIBLE : INVISIBLE);
        }

        /** 列表坐标 (x, y) 是否落在露出的菜单上 */
        boolean isInMenu(float x, float y) {
            Rect rect = new Rect();
            mMenuView.getHitRect(rect);
            // getHitRect is relative to this row; adding the row's position makes it comparable
            // with the list coordinates of the touch.
            rect.offset(getLeft(), getTop());
            // A menu with offset 0 is never hit, even inside its rectangle.
            return mOffset > 0 && rect.contains((int) x, (int) y);
        }
    }

    /**
     * 包装调用者的适配器：每行放进一个带菜单的 SwipeMenuRow，其余都交给原适配器。
     */
    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter mWrapped;

        MenuAdapter(ListAdapter wrapped) {
            mWrapped = wrapped;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mWrapped;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SwipeMenuRow row;
            // Every new row gets a fresh menu from the same creator; with no creator the menu is
            // empty and the row cannot swipe.
            if (convertView == null) {
                SwipeMenu menu = new SwipeMenu();
                if (mMenuCreator != null) {
                    mMenuCreator.create(menu);
                }
                row = new SwipeMenuRow(getContext(), menu);
            } else {
                // Any recycled view is a row, because every view this adapter returns is a
                // SwipeMenuRow.
                row = (SwipeMenuRow) convertView;
                // The recycled row is about to show another position and is closed below, so it
                // stops counting as open.
                if (row == mOpenRow) {
                    mOpenRow = null;
                }
            }
            // The row's current content is handed to the wrapped adapter to reuse.
            row.setContentView(mWrapped.getView(position, row.mContentView, parent));
            // Every freshly bound row starts closed.
            row.setOffset(0);
            row.position = position;
            return row;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mWrapped.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mWrapped.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers register with the wrapped adapter, so its change notices reach the list
            // directly.
            mWrapped.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mWrapped.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return mWrapped.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mWrapped.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mWrapped.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mWrapped.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            // Types pass through, so the list recycles a row only for a position of the same type,
            // and its content view matches that type.
            return mWrapped.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mWrapped.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mWrapped.isEmpty();
        }
    }
}
