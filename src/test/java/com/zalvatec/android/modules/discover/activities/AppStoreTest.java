/*
 * Exercises the app store list, FindAppActivity, and its detail screen, AppInfoActivity, against
 * the entries Backend serves under "apps". Each test first sets up device state through
 * Robolectric shadows: an installed package with a launcher activity, an APK file already in the
 * download folder, or a DownloadManager that only records requests. It then opens the list with
 * DiscoverPagesTest.open and waits for the store's own adapter. Finally it checks what a row's
 * button shows and what a click starts: a launch, an install Intent, a download request, or
 * nothing at all. APKDownloadUtil's static downloading flag is cleared before and after every
 * test, so no test inherits a download left running by another.
 */
package com.zalvatec.android.modules.discover.activities;

import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zalvatec.android.BackendTest;
import com.zalvatec.android.LegacyDownloadRequest;
import com.zalvatec.android.R;
import com.zalvatec.android.Wait;
import com.zalvatec.android.common.utils.APKDownloadUtil;
import com.zalvatec.android.common.widget.pullrefreshview.PullToRefreshListView;
import com.zalvatec.android.config.App78AppConfig;
import com.zalvatec.android.modules.other.ImageViewActivity;
import com.zalvatec.android.modules.project.ProjectDetailTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import backend.Backend;

import static com.zalvatec.android.modules.discover.activities.DiscoverPagesTest.adapter;
import static com.zalvatec.android.modules.discover.activities.DiscoverPagesTest.follow;
import static com.zalvatec.android.modules.discover.activities.DiscoverPagesTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app store from the discover tab: the list's button states, the detail, the download, install and open. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LegacyDownloadRequest.class)
public class AppStoreTest extends BackendTest {

    /** The app keeps "downloading" in a static until the download completes, which it never does here. */
    @Before
    @After
    public void noDownloadRunning() {
        // Running as both @Before and @After means the flag is cleared before each test, even when
        // the previous test failed midway or JUnit runs the tests in an unexpected order.
        APKDownloadUtil.APK_DOWNLOADING = false;
    }

    /**
     * Reads the served list from Backend on every call, so values the server changes later, such
     * as installCount, are visible. The index is zero-based: app(0) backs the first row.
     */
    static JSONObject app(int index) {
        return Backend.get().list("apps").getJSONObject(index);
    }

    /**
     * After open has waited out the first refresh, the Wait holds until the list's wrapped adapter
     * is FindAppActivity.MyAdapter, so button() and row clicks work on the store's own rows.
     */
    private FindAppActivity openStore() throws Exception {
        FindAppActivity store = open(FindAppActivity.class, new Intent(RuntimeEnvironment.getApplication(), FindAppActivity.class));
        final ListView list = ((PullToRefreshListView) store.findViewById(R.id.normal_listview)).getRefreshableView();
        Wait.until(() -> adapter(list) instanceof FindAppActivity.MyAdapter);
        return store;
    }

    /**
     * Asks the adapter for a new row view with no recycled view and returns its download button;
     * the label and click handler are whatever getView sets from the device state at the moment of
     * the call.
     */
    private static TextView button(FindAppActivity store, int position) {
        ListView list = ((PullToRefreshListView) store.findViewById(R.id.normal_listview)).getRefreshableView();
        return (TextView) adapter(list).getView(position, null, list).findViewById(R.id.find_app_download_Btn);
    }

    @Test
    public void listShowsDownloadInstallOrOpenByState() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // app 2 is installed (with a launcher screen), app 3's APK is already downloaded
        String installed = app(1).getString("packageName");
        // Registers app(1)'s package with the shadow package manager, with an ApplicationInfo
        // under the same package name.
        PackageInfo info = new PackageInfo();
        info.packageName = installed;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = installed;
        shadowOf(context.getPackageManager()).installPackage(info);
        // The component gets a MAIN/LAUNCHER filter so a launch-intent lookup for the package can
        // resolve it; the open click below is expected to start exactly this component.
        ComponentName launcher = new ComponentName(installed, installed + ".Main");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        // The path is built by plain concatenation of DOWNLOAD_DIR and app(2)'s fileName, and the
        // expected install Uri below comes from this same File; the file stays empty because the
        // test depends on its existence, not its content.
        File downloaded = new File(App78AppConfig.DOWNLOAD_DIR + app(2).getString("fileName"));
        downloaded.getParentFile().mkdirs();
        downloaded.createNewFile();

        // Rows 0, 1 and 2 are app(0), app(1) and app(2). Row 0 has neither a package nor a file,
        // so it shows the download label; row 1's package is installed, so it shows open; row 2's
        // file exists, so it shows install.
        FindAppActivity store = openStore();
        assertEquals("下载", button(store, 0).getText().toString());
        assertEquals("打开", button(store, 1).getText().toString());
        assertEquals("安装", button(store, 2).getText().toString());

        // The Wait covers a start that is posted rather than made at once; the started component
        // must be the launcher registered above.
        button(store, 1).performClick();
        Wait.until(() -> shadowOf(store).peekNextStartedActivity() != null);
        assertEquals(launcher, shadowOf(store).getNextStartedActivity().getComponent());

        button(store, 2).performClick();
        Wait.until(() -> shadowOf(store).peekNextStartedActivity() != null);
        Intent install = shadowOf(store).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(downloaded), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void downloadHandsTheServedUrlToTheDownloadManagerAndCountsTheInstall() throws Exception {
        FindAppActivity store = openStore();
        button(store, 0).performClick();
        // The shadow DownloadManager records enqueued requests and fetches nothing.
        final ShadowDownloadManager downloads = shadowOf((DownloadManager) store.getSystemService(Context.DOWNLOAD_SERVICE));
        Wait.until(() -> downloads.getRequestCount() == 1);
        DownloadManager.Request request = null;
        // Because getRequestCount is 1, the first id that returns a request is the one this click
        // enqueued; the probe gives up after 1000 ids.
        for (long id = 0; request == null && id < 1000; id++) {
            // the shadow's ids run on across tests
            request = downloads.getRequest(id);
        }
        // The enqueued Uri must equal app(0)'s downloadUrl exactly, so the served address reaches
        // the DownloadManager unchanged.
        assertEquals(app(0).getString("downloadUrl"), shadowOf(request).getUri().toString());
        // the download address comes over https
        assertTrue(Backend.get().last("/api/v1/findAPP/getUrl").secure);
        // The expected destination is the public external directory named by PROJECT_FOLDER_NAME
        // plus "/download", with the served fileName as the leaf; both sides are compared as
        // paths.
        File publicDir = Environment.getExternalStoragePublicDirectory(App78AppConfig.PROJECT_FOLDER_NAME + "/download");
        assertEquals(new File(publicDir, app(0).getString("fileName")).getPath(), shadowOf(request).getDestination().getPath());

        // the system reports the package installed: the server counts it and the list reloads
        int before = app(0).getIntValue("installCount");
        store.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + app(0).getString("packageName"))));
        // Advancing the main looper 600 ms lets the receiver handle the broadcast and run any
        // posted work before the Wait polls the server's count.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Wait.until(() -> app(0).getIntValue("installCount") == before + 1);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void detailShowsScreenshotsAndOpensTheViewerAtTheTappedOne() throws Exception {
        FindAppActivity store = openStore();
        ListView list = ((PullToRefreshListView) store.findViewById(R.id.normal_listview)).getRefreshableView();
        // The click goes to the row itself, not its button; follow checks that the started Intent
        // targets AppInfoActivity and opens it.
        adapter(list).getView(0, null, list).performClick();
        final AppInfoActivity detail = follow(store, AppInfoActivity.class);
        assertEquals(app(0).getString("id"), detail.getIntent().getStringExtra("id"));
        final TextView name = (TextView) detail.findViewById(R.id.app_info_title_tv);
        // The title stays empty until the detail request answers, so the field checks wait for it.
        Wait.until(() -> name.getText().length() > 0);
        assertEquals(app(0).getString("appName"), name.getText().toString());
        // The version label is the fixed prefix followed by the served version string.
        assertEquals("版本：" + app(0).getString("version"), ((TextView) detail.findViewById(R.id.app_version_tv)).getText().toString());
        assertEquals("下载", ((TextView) detail.findViewById(R.id.app_info_download_btn)).getText().toString());

        RecyclerView gallery = (RecyclerView) detail.findViewById(R.id.id_recyclerview_horizontal);
        // The gallery holds one item per served screenshot, and app(0) is expected to have three.
        assertEquals(3, gallery.getAdapter().getItemCount());
        // the screen stays at its top, the icon and name in sight
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Two getParent calls climb from the RecyclerView to the container that scrolls the
        // detail; a scrollY of 0 shows that filling the gallery did not move the screen down.
        assertEquals(0, ((View) gallery.getParent().getParent()).getScrollY());
        // Scrolling and then idling lays out item 1, because findViewHolderForAdapterPosition
        // returns null for items that are not laid out.
        gallery.scrollToPosition(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        gallery.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The viewer Intent carries the tapped index and the whole image list; each entry is the
        // image host prefix joined to the served relative path, so entry 1 matches images[1].
        Intent viewer = shadowOf(detail).getNextStartedActivity();
        assertEquals(ImageViewActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(1, viewer.getIntExtra("clickedIndex", -1));
        assertEquals("http://images.example" + app(0).getJSONArray("images").getString(1), viewer.getStringArrayListExtra("images").get(1));
        // The viewer itself is checked by ProjectDetailTest's shared check, reading the same
        // Intent.
        ProjectDetailTest.viewerShowsTheTappedPictureAndTheNext(viewer);
    }

    @Test
    public void anEmptyDownloadUrlIsRefused() throws Exception {
        // app(11) is the served entry with an empty downloadUrl; asserting that first keeps the
        // test from passing for another reason if the data changes.
        final JSONObject noUrl = app(11);
        assertEquals("", noUrl.getString("downloadUrl"));
        // The detail is opened directly with the same id extra that a list row passes.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppInfoActivity.class);
        intent.putExtra("id", noUrl.getString("id"));
        final AppInfoActivity detail = open(AppInfoActivity.class, intent);
        final TextView name = (TextView) detail.findViewById(R.id.app_info_title_tv);
        Wait.until(() -> name.getText().length() > 0);
        // Both checks after the toast show that the refused click neither enqueued a download nor
        // started any Activity.
        detail.findViewById(R.id.app_info_download_btn).performClick();
        Wait.until(() -> "下载地址为空！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, shadowOf((DownloadManager) detail.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
        assertNull(shadowOf(detail).getNextStartedActivity());
    }
}
