/*
 * Drives a user from a project detail's online control into the native chat screen and checks
 * every kind of outgoing message by polling what Consultant has recorded for channel 10001. send
 * fills the input box and taps the send control. received scans Consultant's list for a plain
 * message starting with a prefix, and shows scans a chat list's adapter for an exact content. The
 * steps must run in order: wait for the XMPP login before tapping online, wait for the loading
 * dialog to close before sending, and only then check a reply both live and in a freshly built
 * screen's history.
 */
package com.zalvatec.android.modules.project;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.zalvatec.android.ChatServersTest;
import com.zalvatec.android.R;
import com.zalvatec.android.Wait;
import com.zalvatec.android.modules.project.entity.TongBaoUserBean;
import com.zalvatec.android.modules.project.util.XmppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import backend.Backend;
import backend.Consultant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The detail's online control: the native chat, the agent online, text, phrase, emoji and voice out, a reply back. */
@RunWith(RobolectricTestRunner.class)
public class ChatFromDetailTest extends ChatServersTest {

    private static void send(TongBaoActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.mess_et)).setText(text);
        chat.findViewById(R.id.send_emoji_icon).performClick();
    }

    /**
     * Only plain messages on channel 10001 count, because entries with a control type are control
     * traffic such as the login one. The match is by prefix because a voice message carries a
     * variable duration and address after "[audio duration=".
     */
    private static boolean received(String prefix) {
        // The scan holds the list's own lock, since messages can arrive on another thread while
        // Wait polls this method.
        synchronized (Consultant.get().received) {
            for (Consultant.Received r : Consultant.get().received) {
                if ("10001".equals(r.channelId) && r.controlType == null && r.body != null && r.body.startsWith(prefix)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A row matches only if its whole content equals the text. Every adapter item must be a
     * TongBaoUserBean, or the cast throws.
     */
    private static boolean shows(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(((TongBaoUserBean) list.getAdapter().getItem(i)).getUserContent())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void onlineControlChatsWithTheAgent() throws Exception {
        // The broadcast list is taken before anything starts, so a login broadcast sent early is
        // still recorded for the wait below.
        final List<Boolean> logins = logins();
        // the detail's resume starts the app's XMPP login; its service runs as the system would run it
        ProjectDetailActivity detail = ProjectDetailTest.open("1001");
        // Robolectric records a started service but does not run it, so the service the detail
        // started is run here before waiting for a successful login.
        runStartedMsfService();
        Wait.until(() -> logins.contains(true));

        // Under Robolectric the tap only records the Intent, and the chat screen is then built
        // from that same Intent so it receives the detail's extras.
        detail.findViewById(R.id.project_detail_online_tv).performClick();
        Intent open = shadowOf(detail).getNextStartedActivity();
        ActivityController<TongBaoActivity> controller = Robolectric.buildActivity(TongBaoActivity.class, open).setup();
        final TongBaoActivity chat = controller.get();
        // The dialog is captured right after setup, so the latest dialog is the one the chat
        // screen opened while it waits for the agent.
        final Dialog loading = ShadowDialog.getLatestDialog();
        // the agent of channel 10001 answers the login control and comes online
        Wait.until(() -> !loading.isShowing());
        // The online view visible and the offline view gone together show that the agent's answer
        // was handled.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.tongbao_online).getVisibility());
        assertEquals(View.GONE, chat.findViewById(R.id.tongbao_offline).getVisibility());

        send(chat, "想了解加盟费用");
        Wait.until(() -> received("想了解加盟费用"));
        // a quick phrase
        chat.findViewById(R.id.mess_iv).performClick();
        ListView phrases = (ListView) chat.findViewById(R.id.mess_lv);
        // Index 1 is the second phrase; getView builds that row without layout, and its click
        // sends the phrase, which the next wait finds by its text.
        phrases.getAdapter().getView(1, null, phrases).performClick();
        Wait.until(() -> received("请问贵公司哪里有样板店或直营店？"));
        // an emoji code
        chat.findViewById(R.id.emoji).performClick();
        // Idling the main looper runs work posted by opening the emoji panel, so the pager has its
        // first page before getChildAt(0) reads it.
        ShadowLooper.idleMainLooper();
        ViewPager pager = (ViewPager) chat.findViewById(R.id.vPager);
        GridView emojis = (GridView) pager.getChildAt(0).findViewById(R.id.gridview);
        // A cell click puts the emoji code into the input box instead of sending it, which is why
        // the send control is tapped separately afterwards.
        emojis.performItemClick(emojis.getAdapter().getView(0, null, emojis), 0, 0);
        assertEquals("[tb_1]", ((EditText) chat.findViewById(R.id.mess_et)).getText().toString());
        chat.findViewById(R.id.send_emoji_icon).performClick();
        Wait.until(() -> received("[tb_1]"));
        // a voice message: held for a second, uploaded, its URL sent
        chat.findViewById(R.id.voice_iv).performClick();
        View voice = chat.findViewById(R.id.voice_btn);
        assertEquals(View.VISIBLE, voice.getVisibility());
        // Both touch events share this down time, as one gesture must, and the up event uses the
        // current uptime, so the press lasts about a second.
        long down = SystemClock.uptimeMillis();
        voice.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        voice.performLongClick();
        // This is a wall-clock deadline of 1000 ms, which Wait polls past, so the recording has a
        // non-zero length before the release.
        long end = System.currentTimeMillis() + 1000;
        Wait.until(() -> System.currentTimeMillis() > end);
        voice.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        Wait.until(() -> received("[audio duration="));
        // Exactly one stored audio upload shows that the held press produced a single voice file.
        assertEquals(1, Backend.get().list("chatAudios").size());
        assertTrue(received("[audio duration="));

        // the agent's reply shows, and again in the history a new screen loads
        Consultant.get().reply("10001", XmppUtil.xmppConnection.getUser(), "加盟费五万起");
        final ListView list = (ListView) chat.findViewById(R.id.content_lv);
        Wait.until(() -> shows(list, "加盟费五万起"));
        // The first screen is fully torn down before a second one is built from the same Intent,
        // so the second screen's rows must come from saved history and not from the old list.
        controller.pause().stop().destroy();
        TongBaoActivity again = Robolectric.buildActivity(TongBaoActivity.class, open).setup().get();
        ListView history = (ListView) again.findViewById(R.id.content_lv);
        assertTrue(shows(history, "想了解加盟费用"));
        assertTrue(shows(history, "加盟费五万起"));
    }
}
