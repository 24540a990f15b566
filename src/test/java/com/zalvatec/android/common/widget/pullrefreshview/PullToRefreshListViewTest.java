/*
 * Drives a PullToRefreshListView that has scroll loading on and pull loading off. Scroll-idle
 * events are sent at the top and at the end of a 30-row list, and the pull-up callbacks it makes
 * are counted. The hasMoreData flag decides whether reaching the end asks for another page.
 */
package com.zalvatec.android.common.widget.pullrefreshview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshListViewTest {
    /**
     * Counts onPullUpToRefresh calls. JUnit makes a new instance for each test method, so the
     * count starts at zero.
     */
    private int nextPageRequests = 0;

    @Test
    public void asksForNextPageAtEndOnlyWhileMoreData() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PullToRefreshListView ptrlv = new PullToRefreshListView(activity);
        ptrlv.setPullLoadEnabled(false);
        ptrlv.setScrollLoadEnabled(true);
        ptrlv.setHasMoreData(true);
        ptrlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                nextPageRequests++;
            }
        });
        ListView list = ptrlv.getRefreshableView();
        // Thirty rows of 100 px give 3000 px, far taller than the 800 px layout, so the top and
        // the end are different positions; the array only sets the count, since getView ignores
        // the items.
        list.setAdapter(new ArrayAdapter<String>(activity, 0, new String[30]) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = new View(activity);
                row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return row;
            }
        });
        activity.setContentView(ptrlv);
        layout(ptrlv);

        // 列表顶部：不加载下一页
        ptrlv.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(0, nextPageRequests);

        // 滚到底部：加载下一页
        list.setSelection(29);
        // Selecting row 29, the last one, and laying out again brings the end of the list into
        // view for the next idle event.
        layout(ptrlv);
        ptrlv.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(1, nextPageRequests);

        // 告知没有更多数据后，到底部也不再加载
        ptrlv.setHasMoreData(false);
        // Completing the pending pull-up load with hasMoreData false means the next idle at the
        // end must not call back again.
        ptrlv.onPullUpRefreshComplete();
        ptrlv.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(1, nextPageRequests);
    }

    private static void layout(View view) {
        // 两遍：第二遍用上一遍onSizeChanged里定下的头部边距和列表高度
        for (int i = 0; i < 2; i++) {
            view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 480, 800);
        }
    }
}
