/*
 * Drives the claim flow of the user tab against the backend that BackendTest provides, logged in
 * as user 1. openList() reaches ClaimProjectActivity through UploadProjectTest.fromTab and lets
 * its opening loads land. rows() waits until a list holds a given number of ClaimProjectBean rows,
 * and layout() sizes a list so its scroll check sees the last rows. The tests cover paging with a
 * claim submitted through the MyUpLoadProjectActivity wizard, the phone-binding detour when no
 * phone is stored, and the claim search with its history.
 */
package com.zalvatec.android.modules.user.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvatec.android.BackendTest;
import com.zalvatec.android.R;
import com.zalvatec.android.Wait;
import com.zalvatec.android.common.utils.SharePreferenceUtil;
import com.zalvatec.android.common.widget.pullrefreshview.PullToRefreshListView;
import com.zalvatec.android.modules.project.BindPhoneActivity;
import com.zalvatec.android.modules.user.activity.fragmentactivity.MyUpLoadProjectActivity;
import com.zalvatec.android.modules.user.activity.fragmentactivity.UploadProjectTest;
import com.zalvatec.android.modules.user.entity.ClaimProjectBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Claiming a listed project from the user tab: the unclaimed list, the claim wizard, and the claim search. */
@RunWith(RobolectricTestRunner.class)
public class ClaimTest extends BackendTest {

    /**
     * Each test starts logged in as user 1 with a stored phone, which lets the claim icon go
     * straight to the wizard.
     */
    @Before
    public void login() {
        SharePreferenceUtil.setIsLogin(true);
        SharePreferenceUtil.setUserid("1");
        SharePreferenceUtil.setPhonenum("13800138000");
        // External storage is reported mounted for the wizard's image steps.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The backend's uploads list is emptied so each test starts with no uploads on the
        // backend.
        Backend.get().list("uploads").clear();
    }

    /**
     * The 600 ms idle lets the delayed pull-down refresh start, the sleep gives both requests time
     * to answer, and the final idle delivers their results to the list.
     */
    private static ClaimProjectActivity openList() throws Exception {
        ClaimProjectActivity activity = UploadProjectTest.fromTab(R.id.user_claimproject_rl, ClaimProjectActivity.class);
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(600));
        // the screen loads twice as it opens (onCreate and the pull-down refresh): let both land
        Thread.sleep(300);
        shadowOf(activity.getMainLooper()).idle();
        return activity;
    }

    /**
     * Waits until the list has at least count items and the item at count - 1 is a
     * ClaimProjectBean, so a header or footer row can't satisfy it; for count 10 that means
     * getCount() > 9 and item 9 is a bean.
     */
    private static ListView rows(Activity activity, int id, int count) throws Exception {
        ListView list = ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
        Wait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > count - 1
                && list.getAdapter().getItem(count - 1) instanceof ClaimProjectBean);
        return list;
    }

    /**
     * Gives the view an exact 480 by 800 size and lays it out there, in two passes, so its rows
     * have positions before a scroll event is raised.
     */
    private static void layout(View view) {
        for (int i = 0; i < 2; i++) {
            view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 480, 800);
        }
    }

    @Test
    public void unclaimedListPagesAndAClaimIsSubmitted() throws Exception {
        ClaimProjectActivity activity = openList();
        ListView list = rows(activity, R.id.claimproject_listview, 10);
        // scrolling to the end loads the next page
        PullToRefreshListView ptr = (PullToRefreshListView) activity.findViewById(R.id.claimproject_listview);
        // Selecting the tenth row and laying the list out puts its end in view; the idle scroll
        // state then makes the list ask for the next page, which brings the rows to 15.
        list.setSelection(9);
        layout(ptr);
        ptr.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals("示例超市", ((ClaimProjectBean) rows(activity, R.id.claimproject_listview, 15).getAdapter().getItem(14)).getProjectname());

        // with a bound phone the claim icon opens the wizard in claim mode
        View row = list.getAdapter().getView(0, null, list);
        // The first row's title is kept so the last check can see the claimed project gone.
        String name = ((TextView) row.findViewById(R.id.project_item_top_title_tv)).getText().toString();
        row.findViewById(R.id.claimicon_iv).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyUpLoadProjectActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("claim", next.getStringExtra("from"));
        // The wizard is built from the Intent the icon started, so it carries the project id that
        // the submitted request is later checked against.
        MyUpLoadProjectActivity wizard = Robolectric.buildActivity(MyUpLoadProjectActivity.class, next).setup().get();
        shadowOf(wizard.getMainLooper()).idle();
        // Fragment 0 is the wizard's first page; its owner and company fields are filled before
        // next_bt moves on to fragment 1.
        View page0 = wizard.getSupportFragmentManager().getFragments().get(0).getView();
        ((EditText) page0.findViewById(R.id.username_et)).setText("王五");
        ((EditText) page0.findViewById(R.id.idnumber_et)).setText("110105199001011234");
        ((EditText) page0.findViewById(R.id.companyname_et)).setText("示例连锁公司");
        ((EditText) page0.findViewById(R.id.legalrepresentative_et)).setText("王五");
        ((EditText) page0.findViewById(R.id.contactway_et)).setText("13900000000");
        ((EditText) page0.findViewById(R.id.companyaddress_et)).setText("上海市示例路1号");
        page0.findViewById(R.id.next_bt).performClick();
        View page1 = wizard.getSupportFragmentManager().getFragments().get(1).getView();
        // the claim has no gallery; the combined certificate with the trademark filing is enough
        assertEquals(View.GONE, page1.findViewById(R.id.upload_imagelist).getVisibility());
        // This switch picks the combined certificate, after which two photos, image3_1 and image4,
        // are enough for next_bt to submit.
        page1.findViewById(R.id.upload_change_status).performClick();
        UploadProjectTest.shoot(wizard, page1.findViewById(R.id.upload_project_image3_1));
        UploadProjectTest.shoot(wizard, page1.findViewById(R.id.upload_project_image4));
        // The wizard finishes once the claim is accepted; the last request to the claim endpoint
        // must carry the project id, the real name and both images, as triadImage and
        // unonlineImage.
        page1.findViewById(R.id.next_bt).performClick();
        Wait.until(() -> wizard.isFinishing());
        Backend.Request sent = Backend.get().last("/api/v1/project/unclaim/my");
        assertEquals(next.getStringExtra("pid"), sent.param("projectId"));
        assertEquals("王五", sent.param("realName"));
        assertTrue(sent.files.containsKey("triadImage") && sent.files.containsKey("unonlineImage"));

        // the claimed project leaves the unclaimed list
        ClaimProjectActivity again = openList();
        // Only the first row is compared: the claimed project was row 0, so its name must no
        // longer head the reloaded list.
        ListView after = rows(again, R.id.claimproject_listview, 10);
        assertTrue(!name.equals(((ClaimProjectBean) after.getAdapter().getItem(0)).getProjectname()));
    }

    @Test
    public void claimWithoutPhoneBindsItFirst() throws Exception {
        // An empty stored phone counts as none, so the claim icon detours through
        // BindPhoneActivity.
        SharePreferenceUtil.setPhonenum("");
        ClaimProjectActivity activity = openList();
        ListView list = rows(activity, R.id.claimproject_listview, 10);
        list.getAdapter().getView(0, null, list).findViewById(R.id.claimicon_iv).performClick();
        // The looper is idled 1.1 seconds before the started screen is read.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BindPhoneActivity.class.getName(), next.getComponent().getClassName());
        // The extras name the claim as the target and pass row 0's project id.
        assertEquals("Claim", next.getStringExtra("to"));
        assertEquals(((ClaimProjectBean) list.getAdapter().getItem(0)).getProjectid(), next.getStringExtra("pid"));
    }

    @Test
    public void claimSearchKeepsHistoryAndFindsByKeyword() throws Exception {
        // the search icon of the unclaimed list
        ClaimProjectActivity claims = openList();
        // The title's right icon opens ClaimProjectSearchActivity; its controller is kept so the
        // screen can be resumed later.
        claims.findViewById(R.id.title_right_iv).performClick();
        ActivityController<ClaimProjectSearchActivity> controller = Robolectric.buildActivity(ClaimProjectSearchActivity.class, shadowOf(claims).getNextStartedActivity()).setup();
        ClaimProjectSearchActivity search = controller.get();
        ((EditText) search.findViewById(R.id.projectsearch_topsearch_et)).setText("火锅");
        // With text in the search box, tapping projectsearch_topcancel_tv starts the results
        // screen carrying that keyword.
        search.findViewById(R.id.projectsearch_topcancel_tv).performClick();
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals("火锅", next.getStringExtra("keyword"));

        ClaimProjectSearchListActivity results = Robolectric.buildActivity(ClaimProjectSearchListActivity.class, next).setup().get();
        // Idling 600 ms lets the results screen's delayed refresh start before the wait on its
        // rows.
        shadowOf(results.getMainLooper()).idleFor(Duration.ofMillis(600));
        ListView list = ((PullToRefreshListView) results.findViewById(R.id.normal_ll)).getRefreshableView();
        // row 0 is the header with the server's description
        Wait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1 && list.getAdapter().getItem(1) instanceof ClaimProjectBean);
        assertEquals("示例火锅", ((ClaimProjectBean) list.getAdapter().getItem(1)).getProjectname());
        // The header reports both the count of matches and the keyword.
        assertEquals("共找到1个与“火锅”相关的待认领项目", ((TextView) results.findViewById(R.id.textheader_content_tv)).getText().toString());

        // back on the search screen the history offers the keyword again
        controller.pause().resume();
        // After resuming, the search screen's history list has the keyword as its first row, and
        // tapping that row searches again with the same keyword.
        ListView history = (ListView) search.findViewById(R.id.claimprojectsearch_lv);
        View row = history.getAdapter().getView(0, null, history);
        assertEquals("火锅", ((TextView) row.findViewById(R.id.item_project_search_history_tv)).getText().toString());
        row.performClick();
        assertEquals("火锅", shadowOf(search).getNextStartedActivity().getStringExtra("keyword"));
    }
}
