/*
 * Checks four list screens that the user tab opens, against the backend BackendTest manages.
 * Before each test the user is logged in as user 1 and the consults and uploads lists are emptied.
 * Project detail screens opened through CollectionsTest feed the browse history and the consult
 * helper, and UploadProjectTest.fromTab opens each list from its tab row. The public consults
 * helper waits for a consult screen's pull-to-refresh list to fill. The TongBao test also fetches
 * the download page over HTTP and reads the manifest of the archive it links.
 */
package com.zalvatec.android.modules.user.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ami.bal.util.HttpUtil;
import com.zalvatec.android.BackendTest;
import com.zalvatec.android.R;
import com.zalvatec.android.Wait;
import com.zalvatec.android.common.utils.SharePreferenceUtil;
import com.zalvatec.android.common.widget.pullrefreshview.PullToRefreshListView;
import com.zalvatec.android.modules.project.ProjectDetailActivity;
import com.zalvatec.android.modules.user.activity.fragmentactivity.CollectionsTest;
import com.zalvatec.android.modules.user.activity.fragmentactivity.UploadProjectTest;
import com.zalvatec.android.modules.user.entity.MyConsultBean;
import com.zalvatec.android.modules.user.entity.TongBaoBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.time.Duration;
import java.util.zip.ZipInputStream;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Browse history, my consults, consults to my projects and the TongBao accounts, as the user tab opens them. */
@RunWith(RobolectricTestRunner.class)
public class UserListsTest extends BackendTest {

    /**
     * Emptying consults and uploads means counts and first rows in one test are not affected by
     * entries an earlier test made; the backend's other lists are left as they are.
     */
    @Before
    public void login() {
        SharePreferenceUtil.setIsLogin(true);
        SharePreferenceUtil.setUserid("1");
        SharePreferenceUtil.setNickname("测试用户");
        SharePreferenceUtil.setPhonenum("13800138000");
        Backend.get().list("consults").clear();
        Backend.get().list("uploads").clear();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void browseHistoryListsOpenedProjectsNewestFirstAndClears() throws Exception {
        // the app's database helper outlives a test: start from an empty history
        com.zalvatec.android.common.db.DBHelper.getInstance(org.robolectric.RuntimeEnvironment.getApplication())
                .getmUserProjectBrowseHistoryDao().deleteBuilder().delete();
        // Project 1001 is opened before 1005 with a short sleep in between, and the list must then
        // show 1005's project, 示例童装, as row 0.
        CollectionsTest.detail("1001");
        Thread.sleep(5);
        CollectionsTest.detail("1005");
        MyHistoryActivity history = UploadProjectTest.fromTab(R.id.historyrl, MyHistoryActivity.class);
        ListView list = (ListView) history.findViewById(R.id.record_lv);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("示例童装", text(row, R.id.record_project_title));
        assertTrue(text(row, R.id.record_project_price).endsWith("10-20万"));
        // Tapping a row opens ProjectDetailActivity with the project id in the pid extra.
        row.performClick();
        Intent next = shadowOf(history).getNextStartedActivity();
        assertEquals(ProjectDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1005", next.getStringExtra("pid"));

        // The right title button clears the list and shows the empty label. A newly opened screen
        // also finds no records, so clearing reaches the database and not only the adapter.
        history.findViewById(R.id.right_tv).performClick();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, history.findViewById(R.id.no_record_tv).getVisibility());
        history = UploadProjectTest.fromTab(R.id.historyrl, MyHistoryActivity.class);
        assertEquals(0, ((ListView) history.findViewById(R.id.record_lv)).getAdapter().getCount());
    }

    /** Sends a consult from the detail's consult dialog. */
    private static void consult(String pid, String text) throws Exception {
        ProjectDetailActivity detail = CollectionsTest.detail(pid);
        detail.findViewById(R.id.project_detail_consult_tv).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.consult_name_et)).setText("张三");
        ((EditText) dialog.findViewById(R.id.consult_phone_et)).setText("13912345678");
        ((EditText) dialog.findViewById(R.id.consult_content_et)).setText(text);
        // Counting before the send lets the wait look for exactly one new consult, whatever the
        // list held already.
        int before = Backend.get().list("consults").size();
        dialog.findViewById(R.id.consult_btn).performClick();
        Wait.until(() -> Backend.get().list("consults").size() == before + 1);
    }

    /** The consult list of a consult screen once its rows have loaded. */
    public static ListView consults(android.app.Activity activity) throws Exception {
        // Advances the main looper by 600 ms of virtual time so that work the screen delays can
        // run. It then waits for a first item that is a MyConsultBean.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The rows live in the ListView inside the PullToRefreshListView, not in the wrapper
        // itself.
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.normal_ll)).getRefreshableView();
        Wait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0 && list.getAdapter().getItem(0) instanceof MyConsultBean);
        return list;
    }

    @Test
    public void myConsultsListTheMessagesSentFromTheDetail() throws Exception {
        consult("1003", "请问加盟费用是多少？");
        MyConsultActivity mine = UploadProjectTest.fromTab(R.id.myconsult_rl, MyConsultActivity.class);
        ListView list = consults(mine);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("示例奶茶", text(row, R.id.item_myconsult_project_tv));
        assertEquals("请问加盟费用是多少？", text(row, R.id.item_myconsult_consult_tv));
        row.performClick();
        assertEquals("1003", shadowOf(mine).getNextStartedActivity().getStringExtra("pid"));
    }

    @Test
    public void consultsToMyProjectsListThoseToTheUsersProject() throws Exception {
        // the user's claim of project 1002 passed review
        Backend.get().list("uploads").add(JSON.parseObject(
                "{\"id\":\"c1\",\"uid\":\"1\",\"projectType\":\"0\",\"projectid\":\"1002\",\"auditStatus\":\"1\",\"isPublish\":\"1\"}"));
        consult("1002", "想在上海开店");
        consult("1003", "不是我的项目");
        // With the business flag set, the same myconsult_rl row of the tab opens
        // ProjectConsultActivity in place of MyConsultActivity.
        SharePreferenceUtil.setIsBusiness(true);
        ProjectConsultActivity toMe = UploadProjectTest.fromTab(R.id.myconsult_rl, ProjectConsultActivity.class);
        ListView list = consults(toMe);
        // Footer views are subtracted so that only consult rows are counted; exactly one must
        // remain.
        assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("想在上海开店", text(row, R.id.itemcollege_content_tv));
        assertEquals("张三", text(row, R.id.itemconsult_name_tv));
    }

    @Test
    public void tongBaoAccountsAreListedAndTheAppLinkOpensTheDownloadPage() throws Exception {
        // Both flags are set before the screen opens. The list must then hold two accounts,
        // tb_xfy01 first and tb_zhy01 second with its project name.
        SharePreferenceUtil.setIsBusiness(true);
        SharePreferenceUtil.setIsTongBaoSign(true);
        TongBaoDownActivity down = UploadProjectTest.fromTab(R.id.user_downtbapk_rl, TongBaoDownActivity.class);
        ListView list = (ListView) down.findViewById(R.id.tongbao_list);
        Wait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("tb_xfy01", ((TongBaoBean) list.getAdapter().getItem(0)).getUsername());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("tb_zhy01", text(row, R.id.tongbaoname_tv));
        assertEquals("示例卤味", text(row, R.id.tongbaoprojectname_tv));
        assertEquals("去下载通宝", ((TextView) down.findViewById(R.id.down_bt)).getText().toString());
        down.findViewById(R.id.down_bt).performClick();
        Intent view = shadowOf(down).getNextStartedActivity();
        // The button starts an ACTION_VIEW intent for a fixed page. The test fetches that page
        // itself, takes the first href in it and opens the linked file as a zip.
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("http://downloads.partner.example/app/iosapp/downapp.php"), view.getData());
        // the browser's page links the APK, which downloads
        java.util.regex.Matcher link = java.util.regex.Pattern.compile("href=\"([^\"]+)\"").matcher(HttpUtil.get(view.getDataString()));
        assertTrue(link.find());
        ZipInputStream apk = new ZipInputStream(new URL(link.group(1)).openStream());
        // The first zip entry must be META-INF/MANIFEST.MF. readAllBytes on a ZipInputStream stops
        // at the end of the current entry, so only the manifest's text is searched for the package
        // name.
        assertEquals("META-INF/MANIFEST.MF", apk.getNextEntry().getName());
        assertTrue(new String(apk.readAllBytes(), "UTF-8").contains("Package: com.tongbao.android"));
    }
}
