/*
 * Runs the app the way a person meets it, with Backend answering requests. It covers the first
 * start through the guide, switching tabs, the back-key prompt, and the update dialog with its APK
 * download. It also covers the home feed's paging and taps, the recommend and discover tabs, and
 * the user tab logged out and in. FragmentFactory keeps tab fragments across activities, and
 * Backend records every request in received, so both are cleared before each test. Most waits use
 * Wait.untilLater, and expected values are read from Backend's data or its recorded requests.
 */
package com.zalvatec.android.modules.other;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zalvatec.android.AppStart;
import com.zalvatec.android.BackendTest;
import com.zalvatec.android.LegacyDownloadRequest;
import com.zalvatec.android.R;
import com.zalvatec.android.Wait;
import com.zalvatec.android.common.dialog.App78UpDialog;
import com.zalvatec.android.common.entity.BannerProjectBean;
import com.zalvatec.android.common.utils.SharePreferenceUtil;
import com.zalvatec.android.common.widget.BannerInternetImageView;
import com.zalvatec.android.common.widget.pullrefreshview.PullToRefreshListView;
import com.zalvatec.android.modules.base.FragmentFactory;
import com.zalvatec.android.modules.discover.DiscoverFragment;
import com.zalvatec.android.modules.home.HomeFragment;
import com.zalvatec.android.modules.project.ProjectDetailActivity;
import com.zalvatec.android.modules.project.ProjectSortListActivity;
import com.zalvatec.android.modules.recommend.RecommendFragment;
import com.zalvatec.android.modules.user.UserFragment;
import com.zalvatec.android.modules.user.activity.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start, the main screen with its four tabs, and the update check, as a person meets them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LegacyDownloadRequest.class)
public class MainActivityTest extends BackendTest {

    @Before
    public void newProcess() {
        // the tab fragments live as long as the process; each test is a new start of the app
        FragmentFactory.getAllLivedFragments().clear();
        // Clearing received makes request-based checks, such as the count of nav icons, see only
        // this test's requests.
        Backend.get().received.clear();
    }

    private static MainActivity main() {
        // Each call builds and sets up a new MainActivity, which gets its tab fragments from the
        // emptied FragmentFactory store.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** A tap on a bottom tab, and the fragment switch it commits. */
    private static void tab(MainActivity main, int id) {
        main.findViewById(id).performClick();
        // idle runs the posted fragment switch, so curFragment and the title show the new tab
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The rows a list's adapter holds, headers and footers left out. */
    private static int rows(ListView list) {
        // The cast expects a HeaderViewListAdapter, as on the pull-to-refresh lists used here;
        // unlike DiscoverPagesTest.adapter, it has no fallback for a plain adapter.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    private static ListView list(Activity activity, int ptrId) {
        return ((PullToRefreshListView) activity.findViewById(ptrId)).getRefreshableView();
    }

    @Test
    public void firstStartShowsTheGuideThenMainLaterStartsGoStraightToMain() throws Exception {
        // AppStart.next opens the screen the welcome screen started and returns it; on a first
        // start that screen must be the guide.
        Activity guide = AppStart.next(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
        assertTrue(guide instanceof GuideActivity);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
        // The pager's last child is taken as the last page's view, and tapping its image must lead
        // on to MainActivity.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        ((ViewGroup) pager.getChildAt(pager.getChildCount() - 1)).findViewById(R.id.image).performClick();
        assertTrue(AppStart.next(guide) instanceof MainActivity);

        // A second welcome screen in the same run goes straight to MainActivity, so finishing the
        // guide must have stored that the guide was seen.
        Activity second = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mainTakesItsTabIconsFromTheServerSwitchesTabsAndAsksBeforeLeaving() throws Exception {
        final MainActivity main = main();
        final Set<String> icons = new HashSet<String>();
        // The set collects the distinct /img/nav/ paths requested, so an icon fetched twice counts
        // once; the wait ends when 8 distinct icons have been fetched.
        Wait.untilLater(() -> {
            // received is locked while it is walked, since requests are recorded from other
            // threads while the app loads.
            synchronized (Backend.get().received) {
                for (Backend.Request r : Backend.get().received) {
                    if (r.path.startsWith("/img/nav/")) {
                        icons.add(r.path);
                    }
                }
            }
            return icons.size() == 8;
        });
        // The main screen opens on the home tab; each tap below must switch curFragment, and some
        // tabs also set the title.
        assertTrue(main.curFragment instanceof HomeFragment);
        tab(main, R.id.main_bottom_forum_pl);
        assertTrue(main.curFragment instanceof RecommendFragment);
        assertEquals("推荐", ((TextView) main.findViewById(R.id.title_middle_tv)).getText().toString());
        tab(main, R.id.main_bottom_college_pl);
        assertTrue(main.curFragment instanceof DiscoverFragment);
        tab(main, R.id.main_bottom_user_pl);
        assertTrue(main.curFragment instanceof UserFragment);
        assertEquals("个人中心", ((TextView) main.findViewById(R.id.title_middle_tv)).getText().toString());
        tab(main, R.id.main_bottom_home_pl);
        assertTrue(main.curFragment instanceof HomeFragment);

        // A true return means the first back press is consumed: the press-again toast shows and
        // the activity keeps running.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("再按一次退出客户端", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }

    @Test
    public void updateDialogListsTheServedChangesAndDownloadsTheServedApk() throws Exception {
        // The update check runs at start; the dialog appears once the version response arrives,
        // with the served change notes in its message.
        main();
        Wait.untilLater(() -> ShadowDialog.getLatestDialog() instanceof App78UpDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(R.id.msg_tv)).getText().toString();
        assertTrue(message, message.contains("新增项目留言") && message.contains("修复已知问题"));

        // The dialog's button must enqueue the version's downLoadUrl unchanged and close the
        // dialog.
        dialog.findViewById(R.id.dakai_tv).performClick();
        final DownloadManager downloads = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        Wait.untilLater(() -> shadowOf(downloads).getRequestCount() == 1);
        assertEquals(Backend.get().data.getJSONObject("version").getString("downLoadUrl"),
                shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void homeFeedShowsTheServedProjectsAndPagesOnAtItsEnd() throws Exception {
        MainActivity main = main();
        PullToRefreshListView ptr = (PullToRefreshListView) main.findViewById(R.id.home_content_ptrlv);
        final ListView feed = ptr.getRefreshableView();
        // Ten rows make the feed's first page, and the first data row, right after the headers, is
        // the first served project.
        Wait.untilLater(() -> rows(feed) == 10);
        assertEquals("示例火锅", ((com.zalvatec.android.common.entity.ProjectBean) feed.getItemAtPosition(feed.getHeaderViewsCount())).getProjectname());

        // a person flings to the end of the list
        final int last = feed.getAdapter().getCount() - 1 - feed.getFooterViewsCount();
        // last indexes the final data row across headers, rows and footers; the wait confirms it
        // is laid out before the end of the scroll is reported.
        feed.setSelection(last);
        Wait.untilLater(() -> feed.getLastVisiblePosition() >= last);
        ptr.onScrollStateChanged(feed, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Growing from 10 to 15 rows means the second page added 5, and the recorded request asked
        // for page "1".
        Wait.untilLater(() -> rows(feed) == 15);
        assertEquals("1", Backend.get().last("/api/v1/index").param("page"));
    }

    @Test
    public void homeRowBannerAndCategoryOpenTheirScreens() throws Exception {
        MainActivity main = main();
        final ListView feed = list(main, R.id.home_content_ptrlv);
        Wait.untilLater(() -> rows(feed) == 10);
        // a banner of type 3, as the header makes it from the served list
        BannerProjectBean served = JSON.parseArray(Backend.get().list("banners").toJSONString(), BannerProjectBean.class).get(1);
        assertEquals("3", served.getType());
        // The banner view is built directly from that entry rather than taken from the header's
        // pager, so the click belongs to this banner alone.
        BannerInternetImageView banner = new BannerInternetImageView(main, "1", 1);
        banner.setInternetData(served);
        banner.performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // For type 3, the click opens WebActivity with a page URL and the from value "Banner".
        assertEquals("http://api.example/app_api/page/guide.html", web.getStringExtra("url"));
        assertEquals("Banner", web.getStringExtra("from"));

        // The category labels fill in once the header data arrives; tapping the second opens its
        // sort list with type_id "2".
        Wait.untilLater(() -> ((TextView) main.findViewById(R.id.homeheader_label_tv2)).getText().length() > 0);
        main.findViewById(R.id.homeheader_label_ll2).performClick();
        Intent category = shadowOf(main).getNextStartedActivity();
        assertEquals(ProjectSortListActivity.class.getName(), category.getComponent().getClassName());
        assertEquals("2", category.getStringExtra("type_id"));
        assertEquals("服装", category.getStringExtra("title"));

        // a row further down the list
        feed.setSelection(feed.getHeaderViewsCount() + 1);
        // The wait needs the second data row as the first visible position and at least one
        // laid-out child, so getChildAt(0) is that row; its click opens project 1002 with from
        // "7_1".
        Wait.untilLater(() -> feed.getFirstVisiblePosition() == feed.getHeaderViewsCount() + 1 && feed.getChildCount() > 0);
        feed.getChildAt(0).performClick();
        Intent row = shadowOf(main).getNextStartedActivity();
        assertEquals(ProjectDetailActivity.class.getName(), row.getComponent().getClassName());
        assertEquals("1002", row.getStringExtra("pid"));
        assertEquals("7_1", row.getStringExtra("from"));
    }

    @Test
    public void recommendShowsAShortFirstPage() throws Exception {
        MainActivity main = main();
        tab(main, R.id.main_bottom_forum_pl);
        final ListView list = list(main, R.id.main_ptrlv);
        // The recommend tab's first page is expected to hold 8 rows, fewer than the 10 of a full
        // page.
        Wait.untilLater(() -> rows(list) == 8);
        // AppStart.texts gathers the text shown in the activity; a served project name must be
        // among it.
        assertTrue(AppStart.texts(main).contains("示例火锅"));
    }

    @Test
    public void discoverShowsTheServedCaptionsAndAFailedLoadEndsTheRefresh() throws Exception {
        final MainActivity main = main();
        tab(main, R.id.main_bottom_college_pl);
        // The discover captions show counts taken from the served data, and the wait covers their
        // load.
        Wait.untilLater(() -> AppStart.texts(main).contains("8个项目送红包"));
        assertTrue(AppStart.texts(main).contains("5个项目先行赔付"));

        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the next load must fail with the failure toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        final PullToRefreshListView ptr = (PullToRefreshListView) main.findViewById(R.id.discover_list);
        // doPullRefreshing(true, 0) starts a refresh at once, without a pull gesture.
        ptr.doPullRefreshing(true, 0);
        Wait.untilLater(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast()));
        // the pull-down header goes back from loading
        Wait.untilLater(() -> !AppStart.texts(main).contains("正在刷新...") && AppStart.texts(main).contains("下拉可以刷新"));
    }

    @Test
    public void userTabOffersLoginWhenLoggedOutAndShowsTheBusinessUsersRows() throws Exception {
        MainActivity main = main();
        tab(main, R.id.main_bottom_user_pl);
        // Logged out, the nickname shows the login prompt, and the collection row opens
        // LoginActivity.
        assertEquals("点击登录", ((TextView) main.findViewById(R.id.userinfo_nickname_tv)).getText().toString());
        main.findViewById(R.id.right_mycollect_rl).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // logged in as the login screen leaves it
        SharePreferenceUtil.setUserid("1");
        SharePreferenceUtil.setNickname("测试用户");
        SharePreferenceUtil.setLoginUuid("uuid-13800138000");
        SharePreferenceUtil.setIsBusiness(true);
        SharePreferenceUtil.setIsTongBaoSign(true);
        SharePreferenceUtil.setIsLogin(true);
        // Switching away and back makes the user tab read the stored login again, so the nickname,
        // the message label and the business user's rows show.
        tab(main, R.id.main_bottom_home_pl);
        tab(main, R.id.main_bottom_user_pl);
        assertEquals("测试用户", ((TextView) main.findViewById(R.id.userinfo_nickname_tv)).getText().toString());
        assertEquals("项目留言", ((TextView) main.findViewById(R.id.user_consult_tv)).getText().toString());
        assertTrue(main.findViewById(R.id.myproject_rl).isShown());
        assertTrue(main.findViewById(R.id.user_downtbapk_rl).isShown());
    }
}
