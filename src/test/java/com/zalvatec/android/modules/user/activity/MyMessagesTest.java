/*
 * Drives one end-to-end scenario of the messages screen under Robolectric, using the chat servers
 * the base class provides. Preferences are set for user 1, XMPP connects, a message is sent from a
 * chat screen, and that screen is closed. The consultant backend then replies while no chat is
 * open, and the test opens the messages list and works its swipe menu. Static state in Const
 * (channel_id and hasNewMessage) carries unread marks between the XMPP side and the list. The
 * history and summary files under FileSaveUtil's folders are what the test checks at each step,
 * and touch and menu synthesize the swipe that reveals a row's hidden menu.
 */
package com.zalvatec.android.modules.user.activity;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvatec.android.ChatServersTest;
import com.zalvatec.android.R;
import com.zalvatec.android.Wait;
import com.zalvatec.android.common.utils.SharePreferenceUtil;
import com.zalvatec.android.modules.project.TongBaoActivity;
import com.zalvatec.android.modules.project.entity.ChatlocalBean;
import com.zalvatec.android.modules.project.entity.ProjectDetailBean;
import com.zalvatec.android.modules.project.util.Const;
import com.zalvatec.android.modules.project.util.FileSaveUtil;
import com.zalvatec.android.modules.project.util.XmppConnectUtil;
import com.zalvatec.android.modules.project.util.XmppInitUtil;
import com.zalvatec.android.modules.project.util.XmppUtil;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import backend.Consultant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My messages: an agent's message that came while the chat was closed, marked read, opened and deleted. */
@RunWith(RobolectricTestRunner.class)
public class MyMessagesTest extends ChatServersTest {

    /**
     * Const.channel_id and Const.hasNewMessage are static and outlive the test method, so they are
     * reset once the class has finished.
     */
    @AfterClass
    public static void clearUnread() {
        Const.channel_id.clear();
        Const.hasNewMessage = false;
    }

    /**
     * Builds a single-pointer event with down time and event time both set to now and metaState 0,
     * then dispatches it straight to the view. recycle hands the event back to MotionEvent's pool
     * after dispatch returns.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Swipes row 0 open and taps its menu item. */
    private static void menu(ListView list, int index) {
        // A ListView only creates its row views during layout, so this exact 480 by 800 pass is
        // what gives row 0 real bounds for the touches below.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        ViewGroup row = (ViewGroup) list.getChildAt(0);
        float y = row.getTop() + row.getHeight() / 2f;
        // Drags along the row's vertical centre from x=400 to x=50 in three MOVE steps, a
        // 350-pixel leftward swipe. The small first step of 50 pixels comes before the larger
        // jumps.
        touch(list, MotionEvent.ACTION_DOWN, 400, y);
        touch(list, MotionEvent.ACTION_MOVE, 350, y);
        touch(list, MotionEvent.ACTION_MOVE, 150, y);
        touch(list, MotionEvent.ACTION_MOVE, 50, y);
        touch(list, MotionEvent.ACTION_UP, 50, y);
        // The menu is taken to be the row's first child and the content its second, the same
        // layout the test relies on when it clicks getChildAt(1).
        ViewGroup menuView = (ViewGroup) row.getChildAt(0);
        View item = menuView.getChildAt(index);
        // Adds the row, menu and item left offsets to turn the item's centre into list
        // coordinates, so the tap lands on the item wherever the swipe left the menu.
        float x = row.getLeft() + menuView.getLeft() + item.getLeft() + item.getWidth() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        touch(list, MotionEvent.ACTION_UP, x, y);
        // Idling the main looper runs anything the tap posted before the caller asserts.
        shadowOf(list.getContext().getMainLooper()).idle();
    }

    /**
     * Builds a fresh view for position 0 with no convertView instead of reading the on-screen
     * child, so the result follows the adapter's current data even if the list has not laid out
     * again.
     */
    private static boolean redDot(ListView list) {
        return list.getAdapter().getView(0, null, list).findViewById(R.id.my_msg_redpoint_iv).getVisibility() == View.VISIBLE;
    }

    @Test
    public void messageWhileTheChatIsClosedIsListedMarkedReadOpenedAndDeleted() throws Exception {
        // Login state is written straight into preferences so the screens act for user 1.
        // channel_id starts empty so that only this test's unread marks are seen.
        SharePreferenceUtil.setIsLogin(true);
        SharePreferenceUtil.setUserid("1");
        Const.channel_id.clear();
        // the row of the user tab that opens the screen, before the app's XMPP login
        Intent fromTab = com.zalvatec.android.modules.user.activity.fragmentactivity.UploadProjectTest.tabIntent(R.id.user_message_rl);
        // Here only the intent's target is checked; the same intent starts MyMessageActivity
        // further down.
        assertEquals(MyMessageActivity.class.getName(), fromTab.getComponent().getClassName());
        Application app = RuntimeEnvironment.getApplication();
        // The wait on XmppInitUtil.isConnect comes after initXmpp and runStartedMsfService; the
        // send and the agent's reply below both depend on the connection.
        XmppConnectUtil.initXmpp(app);
        runStartedMsfService();
        Wait.until(() -> XmppInitUtil.isConnect);

        // a chat with the agent of channel 10001, then closed
        ProjectDetailBean project = new ProjectDetailBean();
        // These bean fields and extras reappear in the intent the messages row starts, where
        // channel 10001, url detail_1001 and from 1_0 are checked again.
        project.setIdCpinfo("10001");
        project.setIdCt("1");
        project.setProjectname("示例火锅");
        project.setPrjectid("1001");
        Intent intent = new Intent(app, TongBaoActivity.class);
        intent.putExtra("projectDetailBean", project);
        intent.putExtra("url", "detail_1001");
        intent.putExtra("from", "1_0");
        ActivityController<TongBaoActivity> controller = Robolectric.buildActivity(TongBaoActivity.class, intent).setup();
        TongBaoActivity chat = controller.get();
        Wait.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        ((EditText) chat.findViewById(R.id.mess_et)).setText("想了解加盟费用");
        chat.findViewById(R.id.send_emoji_icon).performClick();
        // sent once its history line is written
        File history = new File(FileSaveUtil.saveFn + "110001.txt");
        // The send is taken as done only once the history file exists and contains the typed text.
        Wait.until(() -> history.exists() && FileSaveUtil.readSDFile(history.getPath()).contains("想了解加盟费用"));
        Thread.sleep(100);
        // its summary is kept when it closes
        controller.pause().stop().destroy();
        assertTrue(FileSaveUtil.readSDFile(FileSaveUtil.savelistFn + "110001.txt").contains("示例火锅"));

        // The reply goes to this client's own JID while no chat screen is open. The test then
        // waits for two effects: channel 10001 gains an unread mark, and the summary file picks up
        // the reply text.
        Consultant.get().reply("10001", XmppUtil.xmppConnection.getUser(), "您好，加盟费五万起");
        Wait.until(() -> Const.channel_id.contains("10001"));
        File summary = new File(FileSaveUtil.savelistFn + "110001.txt");
        Wait.until(() -> summary.exists() && FileSaveUtil.readSDFile(summary.getPath()).contains("您好，加盟费五万起"));

        // unread marks of channels with no conversation left are dropped once the list shows
        Const.channel_id.add(0, "10002");
        Const.channel_id.add(1, "10003");
        MyMessageActivity messages = Robolectric.buildActivity(MyMessageActivity.class, fromTab).setup().get();
        ListView list = (ListView) messages.findViewById(R.id.my_msg_listView);
        // The wait accepts only an adapter holding a single row whose item is a ChatlocalBean.
        Wait.until(() -> list.getAdapter().getCount() == 1 && list.getAdapter().getItem(0) instanceof ChatlocalBean);
        Wait.until(() -> Const.channel_id.equals(java.util.Collections.singletonList("10001")));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("示例火锅", ((TextView) row.findViewById(R.id.my_msg_name)).getText().toString());
        assertEquals("您好，加盟费五万起", ((TextView) row.findViewById(R.id.my_msg_content)).getText().toString());
        assertTrue(redDot(list));

        // "标记为已读"
        menu(list, 0);
        // Menu item 0 removes channel 10001 from the unread marks, and a freshly built row then
        // hides the red dot.
        assertFalse(Const.channel_id.contains("10001"));
        assertFalse(redDot(list));

        // the row opens the chat of that channel
        // (the row's content sits over its swipe menu)
        ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(1).performClick();
        Intent open = shadowOf(messages).getNextStartedActivity();
        assertEquals(TongBaoActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("10001", ((ProjectDetailBean) open.getSerializableExtra("projectDetailBean")).getIdCpinfo());
        assertEquals("detail_1001", open.getStringExtra("url"));
        // the summary rewritten by the agent's message keeps where the chat came from and who the agent is
        assertEquals("1_0", open.getStringExtra("from"));
        // The summary JSON must not hold a username equal to the literal string null.
        assertFalse(FileSaveUtil.readSDFile(summary.getPath()).contains("\"username\":\"null\""));

        // "删除": the row and its files go
        menu(list, 1);
        // Menu item 1 deletes the row. The wait accepts either an empty adapter or a first item of
        // another type, and then both the summary and the history file must be gone.
        Wait.until(() -> list.getAdapter().getCount() == 0 || !(list.getAdapter().getItem(0) instanceof ChatlocalBean));
        assertFalse(summary.exists());
        assertFalse(new File(FileSaveUtil.saveFn + "110001.txt").exists());
    }
}
