/*
 * Opens the project detail the way a list row does and exercises its controls against Backend
 * data. These are the served fields and labels, the expandable introduction, the image viewer,
 * collect and uncollect, the red packet, the consult form, the call-back dialog, and the online
 * consult in native and web forms. open, login, text and texts are shared helpers;
 * ChatFromDetailTest reuses open, which waits until the served project is shown. login writes only
 * local preferences for user id 1. resetState undoes the Const flag, the collect and red packet
 * lists and the request log that the tests change.
 */
package com.zalvatec.android.modules.project;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ami.bal.util.HttpUtil;
import com.zalvatec.android.BackendTest;
import com.zalvatec.android.R;
import com.zalvatec.android.Wait;
import com.zalvatec.android.common.utils.SharePreferenceUtil;
import com.zalvatec.android.modules.other.ImageViewActivity;
import com.zalvatec.android.modules.other.TongbaoActivity;
import com.zalvatec.android.modules.project.util.Const;
import com.zalvatec.android.modules.user.activity.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;


import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The project detail opened as a list row opens it, and its collect, red packet, consult and call-back controls. */
@RunWith(RobolectricTestRunner.class)
public class ProjectDetailTest extends BackendTest {

    /**
     * Runs after each test. The consults list is not cleared, which is why the consult test
     * indexes new entries from a count it reads first.
     */
    @After
    public void resetState() {
        // Left true, this flag would send a later test's online tap to the web consult instead of
        // the native chat.
        Const.tb_html = false;
        Backend.get().list("collects").clear();
        Backend.get().list("redPacketsTaken").clear();
        // The request log is cleared so that last() in a later test cannot return this test's
        // request; the unlogged collect test asserts that no collect request exists at all.
        Backend.get().received.clear();
    }

    /**
     * Only preferences are written; the user id 1 set here is what the collect and red packet
     * records carry as uid and userid.
     */
    static void login(String phone) {
        SharePreferenceUtil.setIsLogin(true);
        SharePreferenceUtil.setUserid("1");
        SharePreferenceUtil.setNickname("测试用户");
        SharePreferenceUtil.setPhonenum(phone);
    }

    /** Opens the detail the way ProjectAdapter's row does and waits for the served project. */
    public static ProjectDetailActivity open(String pid) throws Exception {
        // The extras match a list row: an empty title, the project id and the from value 1_0.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ProjectDetailActivity.class);
        i.putExtra("title", "");
        i.putExtra("pid", pid);
        i.putExtra("from", "1_0");
        final ProjectDetailActivity detail = Robolectric.buildActivity(ProjectDetailActivity.class, i).setup().get();
        // The body scroll view becomes visible once the project has been served and bound, which
        // marks the end of loading.
        Wait.until(() -> detail.findViewById(R.id.project_detail_body_sv).getVisibility() == View.VISIBLE);
        // Idling once more runs work posted during binding, before callers inspect labels or
        // recommendations.
        ShadowLooper.idleMainLooper();
        return detail;
    }

    static String text(android.app.Activity a, int id) {
        // The Activity overload searches from the window's decor view; dialogs use the View
        // overload with their own decor view.
        return text(a.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        // Throws ClassCastException if the view is not a TextView and NullPointerException if the
        // id is absent.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Every text under a view, depth first. */
    static List<String> texts(View v, List<String> out) {
        // A TextView is recorded and not descended into, and only ViewGroups recurse, so children
        // are visited in order, depth first.
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
        // The given list is returned, so one list can gather text from several roots, as the two
        // label rows do.
        return out;
    }

    @Test
    public void detailShowsTheServedProjectExpandsTextAndOpensImages() throws Exception {
        JSONObject project = Backend.get().list("projects").getJSONObject(0);
        // Seven lines make the introduction longer than the five-line collapsed limit checked
        // below.
        project.put("projectinstro", "第一行\n第二行\n第三行\n第四行\n第五行\n第六行\n第七行");
        ProjectDetailActivity detail = open("1001");
        // The id parameter shows that the detail requested exactly the project it was opened with.
        assertEquals("1001", Backend.get().last("/api/v1/project/detail").param("id"));
        assertEquals("示例火锅", text(detail, R.id.project_detail_project_name_tv));
        assertEquals("10-20万", text(detail, R.id.project_detail_body_invest_amount_tv));
        assertEquals("火锅、底料", text(detail, R.id.project_detail_body_prime_product_tv));
        List<String> labels = texts(detail.findViewById(R.id.project_detail_project_label_ll1), new ArrayList<String>());
        texts(detail.findViewById(R.id.project_detail_project_label_ll2), labels);
        // The message argument prints all gathered labels when one is missing. " 热 " and " 新 "
        // keep their padding spaces, so they must match exactly.
        assertTrue(labels.toString(), labels.contains("北京") && labels.contains("火锅") && labels.contains(" 热 ") && labels.contains(" 新 "));
        // recommended: the other projects of the category
        assertEquals(2, ((LinearLayout) detail.findViewById(R.id.project_detail_recommond_container_ll)).getChildCount());

        TextView intro = (TextView) detail.findViewById(R.id.project_detail_body_introduction_tv);
        // Collapsed the limit is 5, and the all control raises it to Integer.MAX_VALUE.
        assertEquals(5, intro.getMaxLines());
        detail.findViewById(R.id.project_detail_body_introduction_all).performClick();
        assertEquals(Integer.MAX_VALUE, intro.getMaxLines());

        LinearLayout thumbs = (LinearLayout) detail.findViewById(R.id.project_detail_body_imgs_group);
        assertEquals(3, thumbs.getChildCount());
        // Tapping thumbnail 1 must pass clickedIndex 1 and all three image addresses to the
        // viewer.
        thumbs.getChildAt(1).performClick();
        Intent viewer = shadowOf(detail).getNextStartedActivity();
        assertEquals(ImageViewActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(1, viewer.getIntExtra("clickedIndex", -1));
        assertEquals(3, viewer.getStringArrayListExtra("images").size());
        // The viewer is fed the Intent the detail actually started, so its extras are the real
        // ones.
        viewerShowsTheTappedPictureAndTheNext(viewer);
    }

    /** Opens the viewer as the Intent asks: the tapped page shows its picture, and so does the next one after a swipe. */
    public static void viewerShowsTheTappedPictureAndTheNext(Intent intent) throws Exception {
        ImageViewActivity viewer = Robolectric.buildActivity(ImageViewActivity.class, intent).setup().get();
        final ViewPager pager = (ViewPager) viewer.findViewById(R.id.images_vp);
        // With clickedIndex 1 the loop visits pages 1 and 2 and expects counters "2" and "3"; a
        // missing extra would start at -1.
        int tapped = intent.getIntExtra("clickedIndex", -1);
        for (int page = tapped; page <= tapped + 1; page++) {
            // Passing false turns off smooth scrolling, so the page changes at once.
            pager.setCurrentItem(page, false);
            assertEquals(String.valueOf(page + 1), text(viewer, R.id.imageView_current_tv));
            // a picture shows once the loader has set its bitmap; a failed load leaves none and toasts
            Wait.until(() -> {
                // Every child the pager holds must have a bitmap, including neighbours it keeps
                // off screen, not only the current page.
                for (int i = 0; i < pager.getChildCount(); i++) {
                    if (!(((ImageView) pager.getChildAt(i).findViewById(R.id.imageView_item_giv)).getDrawable() instanceof BitmapDrawable)) {
                        return false;
                    }
                }
                return true;
            });
        }
        // Only the latest toast is checked, after both pages have loaded.
        assertNotEquals("图片加载失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void collectThenUncollectChangesTheServerState() throws Exception {
        login("13800138000");
        ProjectDetailActivity detail = open("1003");
        final View collect = detail.findViewById(R.id.project_detail_bottom_collect_btn);
        assertFalse(collect.isSelected());
        collect.performClick();
        // Selection flips only after the server answers, so the wait polls isSelected.
        Wait.until(collect::isSelected);
        assertEquals(1, Backend.get().list("collects").size());
        JSONObject stored = Backend.get().list("collects").getJSONObject(0);
        assertEquals("1003", stored.getString("projectid"));
        assertEquals("1", stored.getString("uid"));
        assertEquals("project", stored.getString("type"));

        // reopened, the detail shows it collected
        detail = open("1003");
        final View collect2 = detail.findViewById(R.id.project_detail_bottom_collect_btn);
        assertTrue(collect2.isSelected());
        collect2.performClick();
        Wait.until(() -> !collect2.isSelected());
        // Uncollecting removes the record instead of marking it, leaving the list empty.
        assertEquals(0, Backend.get().list("collects").size());
    }

    @Test
    public void collectWithoutLoginOffersLogin() throws Exception {
        // Robolectric gives each test fresh preferences, and login is not called, so no user is
        // logged in.
        ProjectDetailActivity detail = open("1003");
        detail.findViewById(R.id.project_detail_bottom_collect_btn).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // AlertDialog buttons send their click through a Handler message, so the looper is idled
        // before checking the started activity.
        ShadowLooper.idleMainLooper();
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        // No collect request was ever sent; this relies on resetState having cleared the request
        // log.
        assertNull(Backend.get().last("/api/v1/collect"));
    }

    @Test
    public void redPacketFirstTakeShowsTheMoneyThenAlreadyTaken() throws Exception {
        login("13800138000");
        ProjectDetailActivity detail = open("1001");
        detail.findViewById(R.id.project_detail_body_redpackage_iv).performClick();
        // The wait requires the money view inside the dialog, so an earlier or unrelated dialog
        // cannot satisfy it.
        Wait.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.redpackage_money_tv) != null);
        Dialog money = ShadowDialog.getLatestDialog();
        assertEquals("50", text(money.getWindow().getDecorView(), R.id.redpackage_money_tv));
        JSONObject taken = Backend.get().list("redPacketsTaken").getJSONObject(0);
        assertEquals("1", taken.getString("userid"));
        assertEquals("1001", taken.getString("projectid"));
        // Closing this dialog first means the next latest dialog is the one from the second tap.
        money.findViewById(R.id.redpackage_close_iv).performClick();

        detail.findViewById(R.id.project_detail_body_redpackage_iv).performClick();
        // The second take is answered with an AlertDialog, and the Backend list still holds a
        // single entry.
        Wait.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("您已经领取过该项目红包了，可在个人中心查看。",
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        assertEquals(1, Backend.get().list("redPacketsTaken").size());
    }

    @Test
    public void consultChecksNameAndPhoneStoresAndPrefillsNextTime() throws Exception {
        ProjectDetailActivity detail = open("1002");
        detail.findViewById(R.id.project_detail_consult_tv).performClick();
        Dialog consult = ShadowDialog.getLatestDialog();
        EditText name = (EditText) consult.findViewById(R.id.consult_name_et);
        EditText phone = (EditText) consult.findViewById(R.id.consult_phone_et);
        EditText content = (EditText) consult.findViewById(R.id.consult_content_et);
        View send = consult.findViewById(R.id.consult_btn);
        phone.setText("13912345678");
        content.setText("加盟费多少？");
        // The name is checked first, so this send fails on the name even though the phone is
        // valid.
        send.performClick();
        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
        name.setText("张三");
        // This number has 11 digits yet fails, so the phone rule checks more than length.
        phone.setText("12345678901");
        send.performClick();
        assertEquals("请填写正确的手机号", ShadowToast.getTextOfLatestToast());
        // New entries are located from this count, because consults accumulate across tests.
        final int before = Backend.get().list("consults").size();
        phone.setText("13912345678");
        send.performClick();
        Wait.until(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        // On success the dialog dismisses itself.
        assertFalse(consult.isShowing());
        JSONObject stored = Backend.get().list("consults").getJSONObject(before);
        assertEquals("1002", stored.getString("projectid"));
        assertEquals("张三", stored.getString("uname"));
        assertEquals("13912345678", stored.getString("utel"));
        assertEquals("加盟费多少？", stored.getString("consulttext"));
        assertNotNull(stored.getString("id"));
        // name, phone and message go over https
        assertTrue(Backend.get().last("/api/v1/consult").secure);

        // In the new screen the name and phone come prefilled from the first submission.
        detail = open("1002");
        detail.findViewById(R.id.project_detail_consult_tv).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        assertEquals("张三", ((EditText) again.findViewById(R.id.consult_name_et)).getText().toString());
        assertEquals("13912345678", ((EditText) again.findViewById(R.id.consult_phone_et)).getText().toString());
        // a 19x mobile number is a valid one too
        ((EditText) again.findViewById(R.id.consult_phone_et)).setText("19912345678");
        ((EditText) again.findViewById(R.id.consult_content_et)).setText("还有名额吗？");
        again.findViewById(R.id.consult_btn).performClick();
        // before + 2 means the second submission lands directly after the first.
        Wait.until(() -> Backend.get().list("consults").size() == before + 2);
        assertEquals("19912345678", Backend.get().list("consults").getJSONObject(before + 1).getString("utel"));
    }

    @Test
    public void callBackSendsTheNumberAndShowsSuccess() throws Exception {
        ProjectDetailActivity detail = open("1004");
        View call = detail.findViewById(R.id.project_detail_bottom_call_btn);
        assertEquals(View.VISIBLE, call.getVisibility());
        call.performClick();
        final Dialog recall = ShadowDialog.getLatestDialog();
        ((EditText) recall.findViewById(R.id.recall_et)).setText("13712345678");
        recall.findViewById(R.id.recall_btn).performClick();
        // The wait reads the dialog's own status text, which changes only after the request
        // returns.
        Wait.until(() -> text(recall.getWindow().getDecorView(), R.id.recall_tv).startsWith("您的电话已进入呼叫平台"));
        Backend.Request sent = Backend.get().last("/api/v1/my/call");
        assertEquals("13712345678", sent.param("callerNum"));
        assertEquals("1004", sent.param("itemId"));
        assertTrue(sent.secure);
        // After success the number field is hidden.
        assertEquals(View.GONE, recall.findViewById(R.id.recall_et).getVisibility());
    }

    @Test
    public void onlineControlOpensTheNativeChatOrTheWebConsult() throws Exception {
        // resetState left tb_html false, so this tap opens the native TongBaoActivity.
        ProjectDetailActivity detail = open("1001");
        detail.findViewById(R.id.project_detail_online_tv).performClick();
        Intent chat = shadowOf(detail).getNextStartedActivity();
        assertEquals(TongBaoActivity.class.getName(), chat.getComponent().getClassName());
        // The url extra must begin with the chat page address for channel 10001 with vpage
        // detail_1001; startsWith allows more parameters after it.
        assertTrue(chat.getStringExtra("url").startsWith("http://tj.166tj.cn/TongBao/chatadp.php?adp=mobile&plat_id=1&channel_id=10001&vpage=detail_1001"));
        assertEquals("10001", ((com.zalvatec.android.modules.project.entity.ProjectDetailBean) chat.getSerializableExtra("projectDetailBean")).getIdCpinfo());

        // Flipping the flag on the same screen changes the next tap's target without reopening the
        // detail.
        Const.tb_html = true;
        detail.findViewById(R.id.project_detail_online_tv).performClick();
        Intent web = shadowOf(detail).getNextStartedActivity();
        assertEquals(TongbaoActivity.class.getName(), web.getComponent().getClassName());
        // The id extra joins 10001 and 1 with a comma.
        assertEquals("10001,1", web.getStringExtra("id"));
        assertEquals(chat.getStringExtra("url"), web.getStringExtra("url"));
        // the web view loads the served consult page of that channel and project
        TongbaoActivity page = Robolectric.buildActivity(TongbaoActivity.class, web).setup().get();
        String loaded = shadowOf((WebView) page.findViewById(R.id.activities_wv)).getLastLoadedUrl();
        assertEquals(web.getStringExtra("url"), loaded);
        // The shadow WebView only records the address, so the page is fetched directly to check
        // the served consult page.
        String html = HttpUtil.get(loaded);
        assertTrue(html, html.contains("<title>示例火锅 在线咨询</title>") && html.contains("王顾问（频道 10001）"));
    }
}
