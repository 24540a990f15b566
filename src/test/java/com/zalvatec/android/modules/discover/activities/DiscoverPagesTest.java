/*
 * Tests the discover tab's activity area, compensation and red-envelope screens against the lists
 * Backend serves, and holds the static helpers the other discover tests import. open builds an
 * activity and idles past its first refresh, and follow opens whatever screen was started last
 * after checking its class. scrollToEnd imitates the scroll that loads the next page, while
 * adapter and rows unwrap a list's HeaderViewListAdapter to reach and count the screen's own rows.
 * Expected values come from Backend's data and from the requests it recorded. The red-envelope
 * test adds projects to the shared list and removes them in a finally block, so later tests see
 * the original data.
 */
package com.zalvatec.android.modules.discover.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zalvatec.android.BackendTest;
import com.zalvatec.android.R;
import com.zalvatec.android.Wait;
import com.zalvatec.android.common.entity.ProjectBean;
import com.zalvatec.android.common.widget.pullrefreshview.PullToRefreshListView;
import com.zalvatec.android.modules.other.WebActivity;
import com.zalvatec.android.modules.project.ProjectDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The discover tab's activity area, compensation and red-envelope screens against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverPagesTest extends BackendTest {

    /** Opens a screen as the app does and lets its first pull-down refresh (posted 500 ms on) run. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup takes the activity through create, start, resume and visible; the 600 ms idle then
        // goes past the 500 ms delay with some margin.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return activity;
    }

    /** The screen the activity started last, opened from that Intent. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        // getNextStartedActivity consumes the Intent, so each started screen can be followed only
        // once.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return open(type, next);
    }

    /** Scrolls the list to its end, as a person does to load the next page. */
    public static void scrollToEnd(PullToRefreshListView ptrlv) {
        ListView list = ptrlv.getRefreshableView();
        // The ListView count includes headers and footers. For example, 10 rows, no header and one
        // footer give a count of 11 and a selection of 9, the last data row.
        list.setSelection(list.getCount() - 1 - list.getFooterViewsCount());
        // The idle lets the list lay out at its new position before the scroll listener looks at
        // which rows are visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Reports the end of a scroll to the pull-to-refresh list; the tests expect this to start
        // its load of the next page once the last row is showing.
        ptrlv.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** The list's own adapter (the pull-to-refresh list wraps it for its footer). */
    public static Adapter adapter(ListView list) {
        Adapter a = list.getAdapter();
        // A list with neither header nor footer keeps its plain adapter, which is returned
        // unchanged.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /**
     * Counts data rows only, so a load-more footer or a header does not change the number.
     */
    public static int rows(ListView list) {
        return adapter(list).getCount();
    }

    @Test
    public void activityAreaShowsDatesAndOpensTheActivityPage() throws Exception {
        ActivityAreaActivity area = open(ActivityAreaActivity.class, new Intent(RuntimeEnvironment.getApplication(), ActivityAreaActivity.class));
        final ListView list = ((PullToRefreshListView) area.findViewById(R.id.activity_area_list)).getRefreshableView();
        Wait.until(() -> adapter(list) instanceof ActivityAreaActivity.MyAdapter);
        // Ten rows make one page; the served list holds at least 12 activities, so a second page
        // remains.
        assertEquals(10, rows(list));
        // newest first: the data file's activity 12
        JSONObject newest = Backend.get().list("activities").getJSONObject(11);
        View row = adapter(list).getView(0, null, list);
        // The row's title view shows the creation date as yyyy-MM-dd; both sides format in the
        // JVM's default time zone.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(newest.getLongValue("createDate"))),
                ((TextView) row.findViewById(R.id.actiity_area_item_title_tv)).getText().toString());
        row.performClick();
        Intent web = shadowOf(area).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(newest.getString("url"), web.getStringExtra("url"));
        // The from extra and the id "12" tie the opened page to the newest activity.
        assertEquals("ChoicenessActivity", web.getStringExtra("from"));
        assertEquals("12", web.getStringExtra("id"));
        // a link on the page's own site stays in the page, another site opens in the browser
        WebActivity page = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        WebView view = (WebView) page.findViewById(R.id.activities_wv);
        // sameSite keeps the served url's scheme and host and swaps only the path, while the
        // second url is on another host. The first must load in the WebView, and the second must
        // start an ACTION_VIEW Intent.
        String sameSite = Uri.parse(newest.getString("url")).buildUpon().path("/next.html").build().toString();
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, sameSite);
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://www.other.example/");
        assertEquals(sameSite, shadowOf(view).getLastLoadedUrl());
        assertEquals(Intent.ACTION_VIEW, shadowOf(page).getNextStartedActivity().getAction());
        // The recorded list request asked for page "0", so paging starts at zero.
        assertEquals("0", Backend.get().last("/api/v1/activity").param("page"));
    }

    @Test
    public void compensationIntroListsTheServedProjectsAndItsRules() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompenInAdvanceActivity.class);
        intent.putExtra("from", "2");
        CompenInAdvanceActivity intro = open(CompenInAdvanceActivity.class, intent);

        intro.findViewById(R.id.compensation_info).performClick();
        CompensationInfoActivity rules = follow(intro, CompensationInfoActivity.class);
        // trim drops any whitespace around the loaded url before it is compared with the asset
        // address.
        String url = shadowOf((WebView) rules.findViewById(R.id.compensation_info_web)).getLastLoadedUrl().trim();
        assertEquals("file:///android_asset/data/page.html", url);
        // Reads the rules page straight from the APK assets to check that it holds the rules
        // heading.
        assertTrue(new String(readAsset(rules, "data/page.html"), "UTF-8").contains("先行赔付规则"));

        intro.findViewById(R.id.compensation_project_btn).performClick();
        CompensationActivity projects = follow(intro, CompensationActivity.class);
        final ListView list = ((PullToRefreshListView) projects.findViewById(R.id.compen_project_list)).getRefreshableView();
        // served counts the projects whose advancePayment is "1"; the list must show all of them,
        // and its first row must be one of them.
        Wait.until(() -> adapter(list) instanceof com.zalvatec.android.common.adapter.ProjectAdapter);
        int served = 0;
        for (Object o : Backend.get().list("projects")) {
            served += "1".equals(((JSONObject) o).getString("advancePayment")) ? 1 : 0;
        }
        assertEquals(served, rows(list));
        ProjectBean first = (ProjectBean) adapter(list).getItem(0);
        assertEquals("1", ((JSONObject) Backend.get().list("projects").stream()
                .filter(p -> ((JSONObject) p).getString("projectid").equals(first.getProjectid())).findFirst().get()).getString("advancePayment"));
        adapter(list).getView(0, null, list).performClick();
        Intent detail = shadowOf(projects).getNextStartedActivity();
        assertEquals(ProjectDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(first.getProjectid(), detail.getStringExtra("pid"));
        // The detail Intent carries the row's project id as pid and the fixed from value "11".
        assertEquals("11", detail.getStringExtra("from"));
    }

    @Test
    public void redEnvelopeProjectsShowAndPageOn() throws Exception {
        // more red-envelope projects than one page of 10
        for (int i = 0; i < 5; i++) {
            // Each addition is a clone of project 0 with ids 900 to 904 and the red-packet flag
            // set, so five more projects match the screen's filter.
            JSONObject extra = (JSONObject) Backend.get().list("projects").getJSONObject(0).clone();
            extra.put("projectid", "90" + i);
            extra.put("hasRedPacket", "1");
            Backend.get().list("projects").add(extra);
        }
        try {
            RedEnvelopeActivity screen = open(RedEnvelopeActivity.class, new Intent(RuntimeEnvironment.getApplication(), RedEnvelopeActivity.class));
            final PullToRefreshListView ptrlv = (PullToRefreshListView) screen.findViewById(R.id.red_envelope_list);
            final ListView list = ptrlv.getRefreshableView();
            Wait.until(() -> adapter(list) instanceof com.zalvatec.android.common.adapter.ProjectAdapter);
            // The first page shows 10 rows, and after paging the total reaches 13. With the 5
            // additions, that means the data serves 8 such projects of its own.
            assertEquals(10, rows(list));
            scrollToEnd(ptrlv);
            Wait.until(() -> rows(list) == 13);
            // The second request asked for page "1", and the last row, index 12, is the last
            // clone, 904.
            assertEquals("1", Backend.get().last("/api/v1/redPacket/find").param("page"));
            assertEquals("904", ((ProjectBean) adapter(list).getItem(12)).getProjectid());
        } finally {
            // Every id starting with "90" is removed even when an assertion fails, because later
            // tests share the project list.
            Backend.get().list("projects").removeIf(p -> ((JSONObject) p).getString("projectid").startsWith("90"));
        }
    }

    /**
     * Reads the named asset fully into memory through the activity's AssetManager.
     */
    static byte[] readAsset(Activity activity, String name) throws Exception {
        return activity.getAssets().open(name).readAllBytes();
    }
}
