/*
 * Checks the application object and the app's HTTP layer against the backend that BackendTest
 * starts for the class. The Robolectric application must be the app's own singleton, with its
 * user-agent map and image loader set up. HttpUtil must reach the backend under the app's host
 * names, and must refuse to call when no network is active. The periodic analytics upload and the
 * update check must send and receive what the backend holds. Results are read from the backend's
 * recorded requests and lists, or from values the app hands back on the main looper.
 */
package com.zalvatec.android.application;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ami.bal.util.HttpUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvatec.android.BackendTest;
import com.zalvatec.android.Wait;
import com.zalvatec.android.common.utils.SharePreferenceUtil;
import com.zalvatec.android.modules.background.services.SystemService;
import com.zalvatec.android.modules.user.entity.CheckUpdateBean;
import com.zalvatec.android.modules.user.utils.UpdateLogic;
import com.zalvatec.android.modules.useraction.CustomEventUtil;
import com.zalvatec.android.modules.useraction.UserActionLogic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class App78ApplicationTest extends BackendTest {

    @Test
    public void startsAsAndroidStartsIt() {
        // assertSame, not assertEquals: getInstance must return the very object Robolectric
        // created from the manifest, since the app's static state hangs off that instance.
        App78Application app = App78Application.getInstance();
        assertSame(RuntimeEnvironment.getApplication(), app);
        // A write and read through SharePreferenceUtil shows the preferences work as soon as the
        // application exists.
        SharePreferenceUtil.setNickname("小王");
        assertEquals("小王", SharePreferenceUtil.getNickname());
        // HttpUtil.ua is filled at startup; channel, version and package are pinned, while imei is
        // only required to be present.
        assertEquals("qdwl", HttpUtil.ua.get("channel"));
        assertEquals("1.0", HttpUtil.ua.get("version"));
        assertEquals(app.getPackageName(), HttpUtil.ua.get("package"));
        assertTrue(HttpUtil.ua.containsKey("imei"));
        assertTrue(ImageLoader.getInstance().isInited());
    }

    @Test
    public void httpUtilReachesTheBackendByTheAppsHostNames() throws Exception {
        // The answer's host URL and eight navigation entries match what the backend serves, so the
        // request reached it under the app's host name.
        JSONObject nav = JSON.parseObject(HttpUtil.get(
                "http://api.portal.example/portal_api/api/v1/flash/screen/homeNavigation?deviceType=1"));
        assertEquals("http://images.example", nav.getString("hostUrl"));
        assertEquals(8, nav.getJSONArray("homeNavigationList").size());

        // the minute task uploads the queued analytics by form POST over https; the queue is a
        // static that other tests' screens filled, unloaded again here as a new process has it
        UserActionLogic.userAction = null;
        CustomEventUtil.addEvent(App78Application.getInstance(), "21");
        // Creating SystemService starts its periodic task; Wait.until then polls the backend's
        // userActions list, for up to 15 seconds, until the upload arrives.
        Robolectric.buildService(SystemService.class).create();
        Wait.until(() -> Backend.get().list("userActions").size() > 0);
        JSONObject upload = Backend.get().list("userActions").getJSONObject(0);
        assertEquals("21", upload.getJSONArray("userAction").getJSONObject(0).getString("event"));
        assertEquals(SharePreferenceUtil.getPostDeviceId(), upload.getString("deviceId"));
    }

    @Test
    public void httpUtilReportsNoNetwork() {
        ConnectivityManager cm = (ConnectivityManager) App78Application.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, HttpUtil.get must throw before sending anything.
        shadowOf(cm).setActiveNetworkInfo(null);
        try {
            HttpUtil.get("http://api.portal.example/controll.xml");
            // fail() throws an AssertionError, which catch (Exception) does not catch, so a call
            // that returns normally still fails the test.
            fail();
        } catch (Exception e) {
            assertTrue(e.getMessage().contains("net is not Active"));
        }
    }

    @Test
    public void updateCheckReceivesTheServedVersion() throws Exception {
        // The one-element array lets the anonymous handler pass its bundle out; the handler runs
        // on the main looper, which Wait.until idles while polling.
        final Bundle[] result = new Bundle[1];
        UpdateLogic.update(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                result[0] = msg.getData();
            }
        }, App78Application.getInstance());
        Wait.until(() -> result[0] != null);
        // flag 1 with a CheckUpdateBean under "message" is the answer when the backend serves a
        // newer version, here version code 2 with two change lines.
        assertEquals(1, result[0].getInt("flag"));
        CheckUpdateBean bean = (CheckUpdateBean) result[0].getSerializable("message");
        assertEquals("2", bean.getVerCode());
        assertEquals(Arrays.asList("新增项目留言", "修复已知问题"), bean.getContents());
        // The update request carries the same channel as the user-agent map.
        assertEquals("qdwl", Backend.get().last("/version").param("channel"));
    }
}
