package com.zalvatec.android.modules.project;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.zalvatec.android.BackendTest;
import com.zalvatec.android.R;
import com.zalvatec.android.Wait;
import com.zalvatec.android.common.entity.ProjectBean;
import com.zalvatec.android.common.widget.pullrefreshview.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;


import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The filtered project list: keyword, money and area rows, paging, and the row that opens the detail. */
@RunWith(RobolectricTestRunner.class)
public class ProjectSortListTest extends BackendTest {

    @After
    public void clearRequests() {
        Backend.get().received.clear();
    }

    /** Opens the list as the search screen does, and waits for its first page. */
    static ProjectSortListActivity open(String keyword) throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ProjectSortListActivity.class);
        Bundle b = new Bundle();
        b.putString("from", "8_0");
        b.putString("keyword", keyword);
        b.putString("title", keyword);
        i.putExtras(b);
        int before = listRequests();
        final ProjectSortListActivity list = Robolectric.buildActivity(ProjectSortListActivity.class, i).setup().get();
        settle(list, before);
        return list;
    }

    /**
     * Lets the delayed pull-to-refresh start, then waits for its load to end. The count is taken
     * before the step that posts the refresh: setup() may already run it, as the clock moves on
     * with every frame it draws (such as an image an earlier screen's load shows, fading in).
     */
    static void settle(final ProjectSortListActivity list, final int before) throws Exception {
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        Wait.until(() -> listRequests() > before && !list.isLoading);
    }

    static int listRequests() {
        int n = 0;
        synchronized (Backend.get().received) {
            for (Backend.Request r : Backend.get().received) {
                n += r.path.equals("/api/v1/category/index/list") ? 1 : 0;
            }
        }
        return n;
    }

    static ListView rows(ProjectSortListActivity list) {
        return ((PullToRefreshListView) list.findViewById(R.id.sortlist_content_ptrlv)).getRefreshableView();
    }

    /** The project names the list shows. */
    static List<String> names(ProjectSortListActivity list) {
        ListView lv = rows(list);
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            Object item = lv.getAdapter().getItem(i);
            if (item instanceof ProjectBean) {
                out.add(((ProjectBean) item).getProjectname());
            }
        }
        return out;
    }

    /** Picks a row of a filter button's list. */
    static void pick(final ProjectSortListActivity list, int button, int row) throws Exception {
        list.findViewById(button).performClick();
        ListView options = (ListView) list.findViewById(R.id.sortlist_search_lv);
        assertEquals(View.VISIBLE, options.getVisibility());
        int before = listRequests();
        options.getAdapter().getView(row, null, options).performClick();
        settle(list, before);
        assertEquals(View.GONE, options.getVisibility());
    }

    @Test
    public void keywordMoneyAndAreaNarrowTheList() throws Exception {
        ProjectSortListActivity list = open("示例");
        assertEquals("示例", ((android.widget.TextView) list.findViewById(R.id.title_middle_tv)).getText().toString());
        assertEquals(10, names(list).size());

        // money row 3 (5-10万) and area row 3 (华东地区)
        pick(list, R.id.sortlist_money_btn, 3);
        Backend.Request sent = Backend.get().last("/api/v1/category/index/list");
        assertEquals("3", sent.param("itemTypeId"));
        assertEquals("[示例卤味, 示例奶茶, 示例家纺, 示例洗车]", names(list).toString());
        pick(list, R.id.sortlist_area_btn, 3);
        assertEquals("3", Backend.get().last("/api/v1/category/index/list").param("areaType"));
        assertEquals("[示例卤味, 示例家纺]", names(list).toString());
        assertEquals("5-10万", ((android.widget.TextView) list.findViewById(R.id.sortlist_money_tv)).getText().toString());

        // a row opens the detail
        int first = rows(list).getHeaderViewsCount();
        rows(list).getAdapter().getView(first, null, rows(list)).performClick();
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(ProjectDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1002", detail.getStringExtra("pid"));

        // a keyword with a space and an ampersand reaches the server whole
        open("卤味 & 奶茶");
        assertEquals("卤味 & 奶茶", Backend.get().last("/api/v1/category/index/list").param("search_LIKE_itemName"));
    }

    @Test
    public void pagesOnAtTheEndAndStopsAfterAShortPage() throws Exception {
        final ProjectSortListActivity list = open("");
        PullToRefreshListView ptrlv = (PullToRefreshListView) list.findViewById(R.id.sortlist_content_ptrlv);
        ListView lv = rows(list);
        assertEquals(10, names(list).size());
        assertEquals("共找到15个项目", ((android.widget.TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.textheader_content_tv)).getText().toString());

        toEnd(lv);
        ptrlv.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        Wait.until(() -> names(list).size() == 15 && !list.isLoading);
        assertEquals("1", Backend.get().last("/api/v1/category/index/list").param("page"));

        // the short page ended the paging
        int requests = listRequests();
        toEnd(lv);
        ptrlv.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        Thread.sleep(300);
        assertEquals(requests, listRequests());
        assertEquals(15, names(list).size());
    }

    @Test
    public void chineseKeywordWithASpaceReachesTheServerIntact() throws Exception {
        ProjectSortListActivity list = open("示例 火锅");
        assertEquals("示例 火锅", Backend.get().last("/api/v1/category/index/list").param("search_LIKE_itemName"));
        assertTrue(names(list).isEmpty());
        list = open("火锅");
        assertEquals("[示例火锅]", names(list).toString());
    }

    /** Shows the list down to its last row, as a scroll to its end does (here: a list tall enough for all rows). */
    private static void toEnd(ListView lv) {
        lv.measure(View.MeasureSpec.makeMeasureSpec(lv.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        lv.layout(lv.getLeft(), lv.getTop(), lv.getRight(), lv.getTop() + 20000);
    }
}
