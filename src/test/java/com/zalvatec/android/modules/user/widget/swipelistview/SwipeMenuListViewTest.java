/*
 * Builds a real activity with Robolectric and fills a SwipeMenuListView with three rows, each with
 * a two-item menu. It lays the list out at 480 by 800 and then drives it only through synthetic
 * touch events sent to the list. A leftward drag on the second row must leave that row's menu
 * visible. A tap on the menu's second item must then reach the listener as row 1, item 1 and leave
 * the menu invisible again. The listener writes into the two fields, and the final asserts read
 * them after the main looper has been idled.
 */
package com.zalvatec.android.modules.user.widget.swipelistview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SwipeMenuListViewTest {
    /**
     * Both start at -1, so if the listener never fires, the asserts that expect 1 fail instead of
     * passing on a default 0.
     */
    private int pickedPosition = -1;
    private int pickedIndex = -1;

    @Test
    public void swipeMenuReportsRowAndItemPicked() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SwipeMenuListView list = new SwipeMenuListView(activity);
        list.setMenuCreator(new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                menu.addMenuItem(item(activity, "标记为已读"));
                menu.addMenuItem(item(activity, "删除"));
            }
        });
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
                new String[] { "消息一", "消息二", "消息三" }));
        list.setSlideOpen(true);
        list.setSwipeDirection(1);
        list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                pickedPosition = position;
                pickedIndex = index;
                // The last assert expects the menu to be invisible after this callback has
                // returned false.
                return false;
            }
        });
        activity.setContentView(list);
        // Measuring and laying out here means the rows exist and have positions before any touch,
        // so getChildAt(1) and the coordinates read from it are already set.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        // 在第二行上向左滑，拉出菜单
        ViewGroup row = (ViewGroup) list.getChildAt(1);
        // y is the vertical middle of the second row in list coordinates. Every touch uses it, so
        // the drag is purely horizontal.
        float y = row.getTop() + row.getHeight() / 2f;
        // The gesture is a down at x 400, moves to 350, 200 and 150, then an up at 150: 250 pixels
        // leftward in steps, all on one row.
        touch(list, MotionEvent.ACTION_DOWN, 400, y);
        touch(list, MotionEvent.ACTION_MOVE, 350, y);
        touch(list, MotionEvent.ACTION_MOVE, 200, y);
        touch(list, MotionEvent.ACTION_MOVE, 150, y);
        touch(list, MotionEvent.ACTION_UP, 150, y);
        // The test expects the row's menu view to be its first child and reads visibility from it.
        ViewGroup menuView = (ViewGroup) row.getChildAt(0);
        assertEquals(View.VISIBLE, menuView.getVisibility());

        // 点菜单里的"删除"
        View delete = menuView.getChildAt(1);
        // Adds the row's left, the menu's left inside the row, the item's left inside the menu and
        // half the item's width to get the item's centre in list coordinates; for example 0 + 280
        // + 100 + 50 gives 430.
        float x = row.getLeft() + menuView.getLeft() + delete.getLeft() + delete.getWidth() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        touch(list, MotionEvent.ACTION_UP, x, y);
        // Runs whatever the list posted to the main looper in answer to the tap, so its effects
        // are in place before the asserts read them.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, pickedPosition);
        assertEquals(1, pickedIndex);
        assertEquals(View.INVISIBLE, menuView.getVisibility());
    }

    /**
     * Each item is 100 pixels wide with a red background and a white 18-size title.
     */
    private static SwipeMenuItem item(Activity activity, String title) {
        SwipeMenuItem item = new SwipeMenuItem(activity);
        item.setBackground(new ColorDrawable(Color.RED));
        item.setWidth(100);
        item.setTitle(title);
        item.setTitleSize(18);
        item.setTitleColor(Color.WHITE);
        return item;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same and meta state is 0. Because the event goes to the
        // list itself, x and y are taken relative to the list.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // obtain takes the event from a shared pool, so it is handed back once dispatch has
        // returned.
        event.recycle();
    }
}
