/*
 * Robolectric tests for the My Projects screen opened from the user tab, whose rows come from the
 * Backend fake's "uploads" list: tab 0 holds uploads under review, tab 1 reviewed ones. A test
 * adds its own upload with upload(), opens the screen through UploadProjectTest.fromTab, and waits
 * for rows with rows(). It then follows each started Intent into the next screen with follow(), so
 * one flow can run list row, appeal screen, upload wizard and submit. Bimp's static picture
 * selection is reset before each test. Uploads whose id starts with "u" are removed afterwards,
 * because these are shared lists.
 */
package com.zalvatec.android.modules.user.activity.fragmentactivity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalvatec.android.BackendTest;
import com.zalvatec.android.R;
import com.zalvatec.android.Wait;
import com.zalvatec.android.common.utils.SharePreferenceUtil;
import com.zalvatec.android.common.widget.pullrefreshview.PullToRefreshListView;
import com.zalvatec.android.modules.forum.utils.Bimp;
import com.zalvatec.android.modules.user.activity.MyProjectComplainActivity;
import com.zalvatec.android.modules.user.activity.ProjectConsultActivity;
import com.zalvatec.android.modules.user.activity.UserListsTest;
import com.zalvatec.android.modules.user.entity.MyProjectBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My projects from the user tab: a project under review opens read-only; a failed one is appealed and modified. */
@RunWith(RobolectricTestRunner.class)
public class MyProjectsTest extends BackendTest {

    /**
     * Long enough for the wizard's text-length checks; the upload test shows a two-character brief
     * is refused while this 20-character text passes.
     */
    private static final String TEXT = "总部提供选址装修培训和开业的全程支持服务";

    @Before
    public void login() {
        SharePreferenceUtil.setIsLogin(true);
        SharePreferenceUtil.setUserid("1");
        // Bimp keeps the selected pictures in static fields, so without this a previous test's
        // picks would carry into the wizard.
        Bimp.tempSelectBitmap.clear();
        Bimp.max = 0;
    }

    /** Drops the uploads a test added; the served ones ("r1", "r2") stay. */
    @After
    public void dropAddedUploads() {
        // Test-made uploads use ids u1 and u2, so removing by prefix leaves the served r1 and r2,
        // which the served-reviews test counts as exactly two.
        Backend.get().list("uploads").removeIf(u -> ((JSONObject) u).getString("id").startsWith("u"));
    }

    private static JSONObject upload(String id, String status) {
        // Every image URL sits under a path that includes the upload id, so each upload's pictures
        // are distinct.
        String img = "http://images.example/img/upload/" + id + "/";
        // Fixed applicant and project fields, with the audit opinion the appeal screen shows. The
        // record is added to the backend's list and also returned, so a test can read fields the
        // backend later changes on this same object, as the appeal test does for auditStatus.
        JSONObject u = JSON.parseObject("{\"uid\":\"1\",\"projectType\":\"1\",\"projectid\":\"\",\"isPublish\":\"0\","
                + "\"realName\":\"李四\",\"idCardNo\":\"110105199001011234\",\"companyName\":\"示例食品公司\",\"legal\":\"李四\","
                + "\"phone\":\"01087654321\",\"companyAddress\":\"北京市示例路9号\",\"projectName\":\"示例面馆\",\"itemAmount\":\"5-10万元\","
                + "\"productMain\":\"面条\",\"projectDescription\":\"" + TEXT + "\",\"joiningAdvantage\":\"" + TEXT + "\",\"joiningCondition\":\"" + TEXT + "\","
                + "\"auditOpinion\":\"证件照片不清晰\",\"triadImage\":\"\",\"itemImage\":[{\"imagePath\":\"" + img + "imageList.jpg\"}]}");
        u.put("id", id);
        // Status "0" lists the upload on tab 0, under review; "2" is a failed review on tab 1.
        u.put("auditStatus", status);
        u.put("businessLicenseImage", img + "businessImage.jpg");
        u.put("taxRegistrationImage", img + "taxImage.jpg");
        u.put("organizationCodeImage", img + "codeImage.jpg");
        u.put("unonlineImage", img + "unonlineImage.jpg");
        Backend.get().list("uploads").add(u);
        return u;
    }

    /** The list of a tab of My Projects once its rows have loaded. */
    private static ListView rows(MyProjectActivity activity, int tab) throws Exception {
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(600));
        Fragment f = activity.getSupportFragmentManager().getFragments().get(tab);
        ListView list = ((PullToRefreshListView) f.getView().findViewById(R.id.normal_ll2)).getRefreshableView();
        // Same wait as the collections helper, fixed to the normal_ll2 list and MyProjectBean
        // rows.
        Wait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0 && list.getAdapter().getItem(0) instanceof MyProjectBean);
        return list;
    }

    private static <T extends android.app.Activity> T follow(android.app.Activity from, Class<T> type) throws Exception {
        // Waits until the source has started an activity, then takes its Intent off the queue, so
        // a later call sees the next one.
        Wait.until(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        // The target is built with that same Intent, so it receives the extras the source put in.
        T activity = Robolectric.buildActivity(type, next).setup().get();
        shadowOf(activity.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void servedReviewsAreListedAndThePassedOneShowsItsConsult() throws Exception {
        MyProjectActivity projects = UploadProjectTest.fromTab(R.id.myproject_rl, MyProjectActivity.class);
        ListView list = rows(projects, 1);
        // The adapter count includes footer views; removing them leaves the two served reviews,
        // failed first and passed second.
        assertEquals(2, list.getAdapter().getCount() - list.getFooterViewsCount());
        View failed = list.getAdapter().getView(0, null, list);
        assertEquals("示例面馆", ((TextView) failed.findViewById(R.id.project_item_top_title_tv)).getText().toString());
        assertEquals("查看失败原因", ((TextView) failed.findViewById(R.id.project_item_consult_tv)).getText().toString());
        View passed = list.getAdapter().getView(1, null, list);
        assertEquals("示例卤味", ((TextView) passed.findViewById(R.id.project_item_top_title_tv)).getText().toString());
        assertEquals("查看项目留言", ((TextView) passed.findViewById(R.id.project_item_consult_tv)).getText().toString());
        // For a passed project the consult text opens its messages; the next screen gets the
        // project id 1002 in "pid".
        passed.findViewById(R.id.project_item_consult_tv).performClick();

        ProjectConsultActivity toMe = follow(projects, ProjectConsultActivity.class);
        assertEquals("1002", toMe.getIntent().getStringExtra("pid"));
        ListView consults = UserListsTest.consults(toMe);
        assertEquals("请问在上海开一家店需要多少加盟费？", ((TextView) consults.getAdapter().getView(0, null, consults).findViewById(R.id.itemcollege_content_tv)).getText().toString());
    }

    @Test
    public void projectUnderReviewOpensReadOnly() throws Exception {
        // Status "0" places this upload on tab 0, under review.
        upload("u1", "0");
        MyProjectActivity projects = UploadProjectTest.fromTab(R.id.myproject_rl, MyProjectActivity.class);
        ListView list = rows(projects, 0);
        list.getAdapter().getView(0, null, list).performClick();
        MyUpLoadProjectActivity wizard = follow(projects, MyUpLoadProjectActivity.class);
        View page0 = UploadProjectTest.page(wizard, 0);
        EditText name = (EditText) page0.findViewById(R.id.username_et);
        assertEquals("李四", name.getText().toString());
        // A null key listener means typing can't change the field, and the next button is gone, so
        // the page can be viewed but not submitted.
        assertNull(name.getKeyListener());
        assertEquals(View.GONE, page0.findViewById(R.id.next_bt).getVisibility());
        // the step headers move between the pages
        wizard.findViewById(R.id.press1).performClick();
        assertEquals("示例面馆", ((EditText) UploadProjectTest.page(wizard, 1).findViewById(R.id.projectname_et)).getText().toString());
    }

    @Test
    public void failedReviewIsAppealedAndModified() throws Exception {
        // Status "2" is a failed review. The returned object is the backend's own record, and its
        // fields are checked after the submit.
        JSONObject stored = upload("u2", "2");
        MyProjectActivity projects = UploadProjectTest.fromTab(R.id.myproject_rl, MyProjectActivity.class);
        ListView list = rows(projects, 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("查看失败原因", ((TextView) row.findViewById(R.id.project_item_consult_tv)).getText().toString());
        row.findViewById(R.id.project_item_consult_tv).performClick();

        MyProjectComplainActivity appeal = follow(projects, MyProjectComplainActivity.class);
        assertEquals("证件照片不清晰", ((TextView) appeal.findViewById(R.id.shensu_tv)).getText().toString());
        // The appeal screen's modify button opens the wizard filled from the upload.
        appeal.findViewById(R.id.mycomplain_exchangeinfo_bt).performClick();

        MyUpLoadProjectActivity wizard = follow(appeal, MyUpLoadProjectActivity.class);
        View page0 = UploadProjectTest.page(wizard, 0);
        assertEquals("李四", ((EditText) page0.findViewById(R.id.username_et)).getText().toString());
        UploadProjectTest.type(page0, R.id.companyname_et, "示例餐饮有限公司");
        UploadProjectTest.next(page0);
        View page1 = UploadProjectTest.page(wizard, 1);
        assertEquals("5-10万元", ((TextView) page1.findViewById(R.id.invest_tv)).getText().toString());
        UploadProjectTest.next(page1);
        // the stored certificates load into their slots
        View page2 = UploadProjectTest.page(wizard, 2);
        for (int slot : new int[]{R.id.upload_project_image1, R.id.upload_project_image2, R.id.upload_project_image3, R.id.upload_project_image4}) {
            ImageView image = (ImageView) page2.findViewById(slot);
            // the served placeholder image is 64 px wide, the empty slot's art 96 px
            Wait.until(() -> ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 64);
        }
        UploadProjectTest.next(page2);
        // The wizard finishing is the sign that the submit went through, after which the recorded
        // request can be read.
        Wait.until(() -> wizard.isFinishing());
        Backend.Request sent = Backend.get().last("/api/v1/project/upload");
        // The id u2 goes back with the request, so the backend updates that record in place: its
        // status returns to "0" and its company name changes.
        assertEquals("u2", sent.param("id"));
        assertEquals("示例餐饮有限公司", sent.param("companyName"));
        // imageList is sent even though the test picked no new gallery picture.
        assertTrue(sent.files.containsKey("imageList"));
        assertEquals("0", stored.getString("auditStatus"));
        assertEquals("示例餐饮有限公司", stored.getString("companyName"));
    }
}
