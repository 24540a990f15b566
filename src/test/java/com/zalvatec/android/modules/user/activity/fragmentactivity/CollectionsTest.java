/*
 * Robolectric tests that check things collected in one screen show up as rows in another, using
 * the in-process Backend fake. A project collected in its detail screen, or an article collect
 * added straight to the backend's "collects" list, must appear on the My Collection screen, and a
 * red packet taken in a detail must appear on the My Red Package screen. Each test logs a user in
 * and empties the two backend lists it reads. It then opens screens through the user tab's rows
 * with UploadProjectTest.fromTab. Because the loads are asynchronous, it waits with Wait.until
 * before reading the row views the list adapters build.
 */
package com.zalvatec.android.modules.user.activity.fragmentactivity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zalvatec.android.BackendTest;
import com.zalvatec.android.R;
import com.zalvatec.android.Wait;
import com.zalvatec.android.common.utils.SharePreferenceUtil;
import com.zalvatec.android.common.widget.pullrefreshview.PullToRefreshListView;
import com.zalvatec.android.modules.college.activities.ArticleContentActivity;
import com.zalvatec.android.modules.college.entity.ArticleBean;
import com.zalvatec.android.modules.project.ProjectDetailActivity;
import com.zalvatec.android.modules.user.entity.CollectBean;
import com.zalvatec.android.modules.user.entity.MyRedPackageBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My collections and my red packets from the user tab: what the project detail and the article reader stored. */
@RunWith(RobolectricTestRunner.class)
public class CollectionsTest extends BackendTest {

    /**
     * Runs before each test. It marks user "1" as logged in and clears the backend's collects and
     * taken-red-packet lists, so an emptiness check or a first row in one test can't come from
     * records another test left behind.
     */
    @Before
    public void login() {
        SharePreferenceUtil.setIsLogin(true);
        SharePreferenceUtil.setUserid("1");
        SharePreferenceUtil.setNickname("测试用户");
        SharePreferenceUtil.setPhonenum("13800138000");
        Backend.get().list("collects").clear();
        Backend.get().list("redPacketsTaken").clear();
    }

    /** Opens a project's detail as a list row does, once its project is shown. */
    public static ProjectDetailActivity detail(String pid) throws Exception {
        // Builds the same Intent a list row would, with an empty title and the project id in
        // "pid"; setup() takes the activity through create, start and resume.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ProjectDetailActivity.class);
        i.putExtra("title", "");
        i.putExtra("pid", pid);
        ProjectDetailActivity detail = Robolectric.buildActivity(ProjectDetailActivity.class, i).setup().get();
        // Returns only once the body scroll view is visible, which marks the project as shown, so
        // callers click buttons of a loaded screen.
        Wait.until(() -> detail.findViewById(R.id.project_detail_body_sv).getVisibility() == View.VISIBLE);
        return detail;
    }

    /** The list of a tab once it shows rows of the given type. */
    static ListView rows(android.support.v4.app.FragmentActivity activity, int tab, int listId, Class<?> type) throws Exception {
        // Runs queued main-looper work for 600 ms of simulated time first; the lists load 500 ms
        // after they open, so this passes that delay.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The tab is picked by its position in the fragment manager's list, for example 0 for
        // project collects and 1 for article collects.
        Fragment f = activity.getSupportFragmentManager().getFragments().get(tab);
        ListView list = ((PullToRefreshListView) f.getView().findViewById(listId)).getRefreshableView();
        // The type check matters as well as the count: a list can hold a row that is not a bean of
        // that type, which the delete test relies on when it expects item 0 to stop being a
        // CollectBean.
        Wait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0 && type.isInstance(list.getAdapter().getItem(0)));
        return list;
    }

    private static MyCollectionActivity openCollections() {
        return UploadProjectTest.fromTab(R.id.right_mycollect_rl, MyCollectionActivity.class);
    }

    @Test
    public void projectCollectedInTheDetailIsListedAndLongPressDeletesIt() throws Exception {
        // Project 1004 is collected through the detail's bottom button; the button turning
        // selected is what the test waits for before going on.
        ProjectDetailActivity detail = detail("1004");
        View collect = detail.findViewById(R.id.project_detail_bottom_collect_btn);
        collect.performClick();
        Wait.until(collect::isSelected);

        MyCollectionActivity collections = openCollections();
        // Tab 0 lists collected projects; the title and amount checked next come from the
        // backend's data for project 1004.
        ListView list = rows(collections, 0, R.id.normal_ll2, CollectBean.class);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("示例女装", ((TextView) row.findViewById(R.id.project_item_top_title_tv)).getText().toString());
        assertEquals("20-50万", ((TextView) row.findViewById(R.id.project_item_top_money_tv)).getText().toString());
        // A long press asks for confirmation in an AlertDialog; only its positive button deletes
        // the collect.
        row.performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("是否删除此条收藏？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Done once the backend's collects list is empty and the first item is no longer a
        // CollectBean; the adapter may still hold another row after the last collect is gone.
        Wait.until(() -> Backend.get().list("collects").isEmpty() && !(list.getAdapter().getItem(0) instanceof CollectBean));
    }

    @Test
    public void articleTabListsACollectedArticleAndOpensIt() throws Exception {
        // as the article reader stores it
        JSONObject collect = new JSONObject();
        // projectid carries the article id (301) while id is the collect's own id (a1); the row
        // click later must open article 301.
        collect.put("userid", "1");
        collect.put("projectid", "301");
        collect.put("title", "加盟前要做的五件事");
        collect.put("id", "a1");
        collect.put("type", "article");
        Backend.get().list("collects").add(collect);

        MyCollectionActivity collections = openCollections();
        // The second header button switches the screen to tab 1, the article collects.
        collections.findViewById(R.id.creator_college_top_bt2).performClick();
        ListView list = rows(collections, 1, R.id.normal_ll2, CollectBean.class);
        // The regex keeps only the "page=N" pair that follows an ampersand; for example
        // "uid=1&page=0&size=10" becomes "page=0", so the first request asks for page 0. If
        // nothing matches, the whole query stays and the assertion fails.
        assertEquals("page=0", Backend.get().last("/api/v1/collect/myArticleCollects").rawQuery.replaceAll(".*&(page=\\d+).*", "$1"));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("加盟前要做的五件事", ((TextView) row.findViewById(R.id.itemcollege_content_tv)).getText().toString());
        row.performClick();
        Intent article = shadowOf(collections).getNextStartedActivity();
        assertEquals(ArticleContentActivity.class.getName(), article.getComponent().getClassName());
        // The started reader gets an ArticleBean whose article id is the collect's projectid, 301.
        assertEquals("301", ((ArticleBean) article.getSerializableExtra("artbean")).getArticleid());
    }

    @Test
    public void redPacketTakenInTheDetailIsListed() throws Exception {
        ProjectDetailActivity detail = detail("1001");
        // Clicking the red-packet image takes one; the backend records it in redPacketsTaken with
        // a serial and an expiry that the row must show.
        detail.findViewById(R.id.project_detail_body_redpackage_iv).performClick();
        Wait.until(() -> Backend.get().list("redPacketsTaken").size() == 1);
        JSONObject taken = Backend.get().list("redPacketsTaken").getJSONObject(0);

        MyRedPackageActivity packets = UploadProjectTest.fromTab(R.id.user_myhb_rl, MyRedPackageActivity.class);
        ListView list = rows(packets, 0, R.id.red_prshlist, MyRedPackageBean.class);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("示例火锅", ((TextView) row.findViewById(R.id.redname_item_tv)).getText().toString());
        assertEquals("序列号:" + taken.getString("serial"), ((TextView) row.findViewById(R.id.rednumber_item_tv)).getText().toString());
        String expiry = taken.getString("expiry");
        // expiry is a millisecond epoch string. It is formatted as yyyy-MM-dd in the default time
        // zone, and the row is checked only to start with "有效期:" plus that day, so anything after
        // the day is not checked.
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(expiry)));
        assertTrue(((TextView) row.findViewById(R.id.redtime_item_tv)).getText().toString().startsWith("有效期:" + day));
        assertEquals("50", ((TextView) row.findViewById(R.id.redmoney_item_tv)).getText().toString());
    }
}
