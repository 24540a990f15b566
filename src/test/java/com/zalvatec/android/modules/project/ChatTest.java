/*
 * Runs the app's own XMPP start and the chat screen against the servers ChatServersTest provides,
 * with newSession called before every test. startXmpp calls XmppConnectUtil.initXmpp, runs the
 * MsfService that call started, and returns once at least one login broadcast is recorded. The
 * first test checks that a second start in a new session keeps the stored account name. The second
 * test exchanges messages with Consultant on channel 10001, checks the reply's time under a
 * shifted default time zone, and checks that a message with quotes reappears in a new screen's
 * history.
 */
package com.zalvatec.android.modules.project;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.zalvatec.android.ChatServersTest;
import com.zalvatec.android.R;
import com.zalvatec.android.Wait;
import com.zalvatec.android.common.utils.SharePreferenceUtil;
import com.zalvatec.android.modules.project.entity.ProjectDetailBean;
import com.zalvatec.android.modules.project.entity.TongBaoUserBean;
import com.zalvatec.android.modules.project.service.MsfService;
import com.zalvatec.android.modules.project.util.XmppConnectUtil;
import com.zalvatec.android.modules.project.util.XmppInitUtil;
import com.zalvatec.android.modules.project.util.XmppUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import backend.Consultant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The app's own XMPP start against prosody, and the consultant's replies reaching the chat. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest extends ChatServersTest {

    @Before
    public void freshSession() {
        // Each test starts from newSession, not from whatever connection or account the previous
        // test left.
        newSession();
    }

    /** XmppConnectUtil.initXmpp registers, MsfService logs in; returns the login broadcasts seen. */
    private List<Boolean> startXmpp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Taken before initXmpp, so a broadcast sent during the start is still recorded.
        final List<Boolean> logins = logins();
        XmppConnectUtil.initXmpp(app);
        runStartedMsfService();
        // Returns after the first broadcast, and callers read element 0 as the outcome of this
        // start.
        Wait.until(() -> !logins.isEmpty());
        return logins;
    }

    @Test
    public void xmppStartEndsInLoginSuccess() throws Exception {
        assertEquals(true, startXmpp().get(0));
        assertTrue(XmppUtil.xmppConnection.isAuthenticated());
        assertTrue(XmppInitUtil.isConnect && XmppInitUtil.isOwnConnect);
        // the account has this install's own password, and the next start logs in to it again
        String account = SharePreferenceUtil.getXmppname();
        // Checks only that the stored password is not the literal 123456.
        assertNotEquals("123456", SharePreferenceUtil.getXmpppwd());
        // The second start runs in a new session with the same preferences; the account name read
        // before it must still be the stored name after it.
        newSession();
        assertEquals(true, startXmpp().get(0));
        assertEquals(account, SharePreferenceUtil.getXmppname());
    }

    @Test
    public void consultantAndUserTalkThroughTheChatScreen() throws Exception {
        startXmpp();
        // The bean sets channel 10001 and project id 7, which matches the vpage value in the url
        // extra and the from extra.
        ProjectDetailBean project = new ProjectDetailBean();
        project.setIdCpinfo("10001");
        project.setIdCt("1");
        project.setProjectname("示例火锅");
        project.setPrjectid("7");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TongBaoActivity.class);
        intent.putExtra("projectDetailBean", project);
        intent.putExtra("url", "http://tj.166tj.cn/TongBao/chatadp.php?adp=mobile&plat_id=1&channel_id=10001&vpage=7");
        intent.putExtra("from", "7");
        ActivityController<TongBaoActivity> controller = Robolectric.buildActivity(TongBaoActivity.class, intent).setup();
        final TongBaoActivity chat = controller.get();
        final Consultant consultant = Consultant.get();
        // the screen's handshake reaches the agent of channel 10001
        Wait.until(() -> has(consultant, "login", null));

        EditText input = (EditText) chat.findViewById(R.id.mess_et);
        // sending an empty box keeps the online chat
        chat.findViewById(R.id.send_emoji_icon).performClick();
        // Idling runs any work the empty send posted, so the visibility check sees its final
        // effect.
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.tongbao_online).getVisibility());
        input.setText("想了解加盟费用");
        chat.findViewById(R.id.send_emoji_icon).performClick();
        Wait.until(() -> has(consultant, null, "想了解加盟费用"));

        // the reply comes in the afternoon (of a zone where it is past 2 p.m. now) and keeps its 24-hour time
        TimeZone zone = TimeZone.getDefault();
        int utcHour = ZonedDateTime.now(ZoneOffset.UTC).getHour();
        // The offset puts local time at min(22, utcHour + 14), which always falls between 14 and
        // 22. At 03 UTC the offset is 17 − 3 = 14 h, giving 17:00; at 12 UTC it is 22 − 12 = 10 h,
        // giving 22:00; at 23 UTC it is −1 h, still giving 22:00.
        TimeZone.setDefault(new SimpleTimeZone((Math.min(22, utcHour + 14) - utcHour) * 3600000, "afternoon"));
        try {
            consultant.reply("10001", XmppUtil.xmppConnection.getUser(), "加盟费五万起");
            final ListView list = (ListView) chat.findViewById(R.id.content_lv);
            // The wait checks the last row, so the reply has to be the newest entry, not just any
            // row.
            Wait.until(() -> list.getAdapter().getCount() > 0
                    && "加盟费五万起".equals(((TongBaoUserBean) list.getAdapter().getItem(list.getAdapter().getCount() - 1)).getUserContent()));
            String time = ((TongBaoUserBean) list.getAdapter().getItem(list.getAdapter().getCount() - 1)).getTime();
            // The first 13 characters, date and hour, are compared with the same pattern in the
            // shifted zone. At 17:00 a 12-hour clock would give 05 and fail.
            assertEquals(new SimpleDateFormat("yyyy-MM-dd HH").format(new Date()), time.substring(0, 13));
        } finally {
            // Restored in finally, so a failed assertion cannot leave the shifted zone in place
            // for later tests.
            TimeZone.setDefault(zone);
        }
        // a message with quotes is kept in the chat's history, which the next visit shows
        input.setText("有\"小店\"吗");
        chat.findViewById(R.id.send_emoji_icon).performClick();
        Wait.until(() -> has(consultant, null, "有\"小店\"吗"));
        controller.pause().stop().destroy();
        // Built from the same Intent after the first screen was destroyed, so this list can only
        // come from saved history.
        ListView again = (ListView) Robolectric.buildActivity(TongBaoActivity.class, intent).setup().get().findViewById(R.id.content_lv);
        assertEquals("有\"小店\"吗", ((TongBaoUserBean) again.getAdapter().getItem(again.getAdapter().getCount() - 1)).getUserContent());
    }

    /**
     * With a control, any channel-10001 entry of that control type matches and body is ignored.
     * Without one, only a plain message whose body equals body exactly matches, so body must then
     * be non-null or equals throws NullPointerException.
     */
    private static boolean has(Consultant consultant, String control, String body) {
        synchronized (consultant.received) {
            for (Consultant.Received r : consultant.received) {
                if ("10001".equals(r.channelId) && (control == null ? r.controlType == null && body.equals(r.body) : control.equals(r.controlType))) {
                    return true;
                }
            }
        }
        return false;
    }
}
