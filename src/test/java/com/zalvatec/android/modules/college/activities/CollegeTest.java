/*
 * Exercises the business college screens against the backend. CollegeMainActivity lists folders
 * and marks new articles with a dot. CollegeActivity and the search results page list the
 * backend's articles. ArticleContentActivity loads one article into a web view and collects or
 * uncollects it for the logged-in user. List access and screen following use helpers imported from
 * DiscoverPagesTest; checks compare what the screens show with what the backend holds or recorded.
 */
package com.zalvatec.android.modules.college.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zalvatec.android.BackendTest;
import com.zalvatec.android.R;
import com.zalvatec.android.Wait;
import com.zalvatec.android.common.utils.SharePreferenceUtil;
import com.zalvatec.android.common.widget.ClearEditText;
import com.zalvatec.android.common.widget.pullrefreshview.PullToRefreshListView;
import com.zalvatec.android.modules.college.entity.ArticleBean;
import com.zalvatec.android.modules.user.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;

import static com.zalvatec.android.modules.discover.activities.DiscoverPagesTest.adapter;
import static com.zalvatec.android.modules.discover.activities.DiscoverPagesTest.follow;
import static com.zalvatec.android.modules.discover.activities.DiscoverPagesTest.open;
import static com.zalvatec.android.modules.discover.activities.DiscoverPagesTest.rows;
import static com.zalvatec.android.modules.discover.activities.DiscoverPagesTest.scrollToEnd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The business college from the discover tab: folders with the new-article dot, article lists, search, the reader and its collect. */
@RunWith(RobolectricTestRunner.class)
public class CollegeTest extends BackendTest {

    /**
     * Builds a fresh view for row 0, the latest folder, so the dot's visibility follows the
     * adapter's current data rather than a recycled row.
     */
    private static boolean redDot(CollegeMainActivity main) {
        ListView list = (ListView) main.findViewById(R.id.college_main_list);
        return list.getAdapter().getView(0, null, list).findViewById(R.id.college_mes_redpoint).getVisibility() == View.VISIBLE;
    }

    /** The height, in dp, that a list measures a row at (its width given, its height free). */
    private static float heightDp(View row) {
        // The width is fixed at 480 px and the height left UNSPECIFIED so the row takes its
        // natural height; dividing by density gives dp, e.g. 104 px at density 2 is 52 dp.
        row.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return row.getMeasuredHeight() / row.getResources().getDisplayMetrics().density;
    }

    /** Opens the folder of that row of the college's main list. */
    private static CollegeActivity openFolder(CollegeMainActivity main, int row) {
        ListView list = (ListView) main.findViewById(R.id.college_main_list);
        // The row view is built from the adapter and the position doubles as the id; follow then
        // returns the CollegeActivity that the click started.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        return follow(main, CollegeActivity.class);
    }

    private static ListView articles(android.app.Activity screen) throws Exception {
        final ListView list = ((PullToRefreshListView) screen.findViewById(R.id.college_list)).getRefreshableView();
        // The first item becomes an ArticleBean only once the backend's page has loaded, so
        // callers get a filled list.
        Wait.until(() -> adapter(list).getItem(0) instanceof ArticleBean);
        return list;
    }

    private static List<String> ids(ListView list) {
        // Gathers the article id of each row that rows() counts, for comparison with the backend's
        // set.
        List<String> ids = new ArrayList<String>();
        for (int i = 0; i < rows(list); i++) {
            ids.add(((ArticleBean) adapter(list).getItem(i)).getArticleid());
        }
        return ids;
    }

    @Test
    public void redDotShowsNewArticlesUntilTheLatestFolderIsRead() throws Exception {
        ActivityController<CollegeMainActivity> controller = Robolectric.buildActivity(CollegeMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CollegeMainActivity.class)).setup();
        final CollegeMainActivity main = controller.get();
        // Nothing has been read yet, so the count request goes out with time 0 and the dot must
        // appear.
        Wait.until(() -> redDot(main));
        assertEquals("0", Backend.get().last("/api/v1/article/count").param("time"));
        ListView folders = (ListView) main.findViewById(R.id.college_main_list);
        // Each folder row below the first must measure 52 dp tall; row 1 is checked.
        assertEquals(52, heightDp(folders.getAdapter().getView(1, null, folders)), 0.5);

        // Opening the latest folder asks for articles with an empty secondfolderid and stores a
        // last-read time above zero.
        CollegeActivity latest = openFolder(main, 0);
        assertEquals("最新更新", ((TextView) latest.findViewById(R.id.title_middle_tv)).getText().toString());
        articles(latest);
        assertEquals("", Backend.get().last("/api/v1/article/list").param("secondfolderid"));
        assertTrue(SharePreferenceUtil.getArticalLastReadMessage() > 0);

        // Pause and resume make the screen ask again with the stored read time, after which the
        // dot must clear.
        controller.pause().resume();
        Wait.until(() -> !redDot(main));
    }

    @Test
    public void folderListsItsOwnArticlesPagesOnAndOpensTheReader() throws Exception {
        CollegeMainActivity main = open(CollegeMainActivity.class, new Intent(RuntimeEnvironment.getApplication(), CollegeMainActivity.class));
        CollegeActivity stories = openFolder(main, 1);
        assertEquals("创业故事", ((TextView) stories.findViewById(R.id.title_middle_tv)).getText().toString());
        final ListView list = articles(stories);
        List<String> folder = new ArrayList<String>();
        // The expected ids are the backend articles whose secondfolderid is 20, the folder behind
        // row 1.
        for (Object o : Backend.get().list("articles")) {
            if ("20".equals(((JSONObject) o).getString("secondfolderid"))) {
                folder.add(((JSONObject) o).getString("articleid"));
            }
        }
        // The first page holds 10 rows; scrolling to the end must load the rest of the folder,
        // with the last list request carrying page 1.
        assertEquals(10, rows(list));
        scrollToEnd((PullToRefreshListView) stories.findViewById(R.id.college_list));
        Wait.until(() -> rows(list) == folder.size());
        assertEquals("1", Backend.get().last("/api/v1/article/list").param("page"));
        // Containment both ways compares the ids as sets, not in order.
        assertTrue(folder.containsAll(ids(list)) && ids(list).containsAll(folder));

        ArticleBean first = (ArticleBean) adapter(list).getItem(0);
        // Tapping the first row opens the reader, whose title is the article name and whose web
        // view loaded the article's detail URL.
        list.performItemClick(list.getChildAt(0), 0, 0);
        ArticleContentActivity reader = follow(stories, ArticleContentActivity.class);
        assertEquals(first.getName(), ((TextView) reader.findViewById(R.id.title_middle_tv)).getText().toString());
        assertEquals(first.getDetailUrl(), shadowOf((WebView) reader.findViewById(R.id.art_web)).getLastLoadedUrl());
    }

    @Test
    public void searchFindsArticlesAndKeepsItsHistory() throws Exception {
        CollegeMainActivity main = open(CollegeMainActivity.class, new Intent(RuntimeEnvironment.getApplication(), CollegeMainActivity.class));
        main.findViewById(R.id.title_right_iv).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The search screen is built from the started intent under a controller so it can be
        // paused and resumed later.
        ActivityController<ArticleSearchActivity> controller = Robolectric.buildActivity(ArticleSearchActivity.class, intent).setup();
        ArticleSearchActivity search = controller.get();
        ClearEditText words = (ClearEditText) search.findViewById(R.id.collegesearch_topsearch_et);

        words.setText("加盟");
        // The keyboard's search action opens the result list; the expected count is every backend
        // article whose name or content contains the word.
        words.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ArticleSearchListActivity results = follow(search, ArticleSearchListActivity.class);
        int matching = 0;
        for (Object o : Backend.get().list("articles")) {
            JSONObject a = (JSONObject) o;
            matching += a.getString("name").contains("加盟") || a.getString("content").contains("加盟") ? 1 : 0;
        }
        ListView found = articles(results);
        assertEquals(matching, rows(found));
        for (int i = 0; i < rows(found); i++) {
            ArticleBean a = (ArticleBean) adapter(found).getItem(i);
            assertTrue(a.getName().contains("加盟") || a.getContent().contains("加盟"));
        }

        Thread.sleep(5);
        words.setText("选址");
        search.findViewById(R.id.collegesearch_topcancel_tv).performClick();
        // Taking the intent that the cancel tap started clears it, so the next started activity
        // read below is the one from the history tap.
        shadowOf(search).getNextStartedActivity();
        // Pause and resume reload the history. Newest comes first, and the adapter counts one
        // extra row, the footer, so two words give a count of 3.
        controller.pause().resume();
        ListView history = (ListView) search.findViewById(R.id.collegesearch_history_lv);
        assertEquals(2, history.getAdapter().getCount() - 1);
        assertEquals("选址", ((TextView) history.getAdapter().getView(0, null, history)).getText().toString());
        // History rows must measure 44 dp tall.
        assertEquals(44, heightDp(history.getAdapter().getView(0, null, history)), 0.5);
        assertEquals("加盟", ((TextView) history.getAdapter().getView(1, null, history)).getText().toString());

        // a tap on a history row searches that word again
        history.getAdapter().getView(1, null, history).performClick();
        Intent again = shadowOf(search).getNextStartedActivity();
        assertEquals(ArticleSearchListActivity.class.getName(), again.getComponent().getClassName());
        assertEquals("加盟", again.getExtras().getString(ArticleSearchListActivity.KEYWORD));

        // the footer clears the history
        TextView footer = (TextView) history.getAdapter().getView(history.getAdapter().getCount() - 1, null, history);
        // After the footer tap only the footer row is left, and its text changes to the no-history
        // message.
        footer.performClick();
        assertEquals(0, history.getAdapter().getCount() - 1);
        assertEquals("暂无搜索历史记录", footer.getText().toString());
    }

    private ArticleContentActivity reader(ArticleBean article) {
        // Builds a reader directly, with the bean under the "artbean" extra as the list would pass
        // it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleContentActivity.class);
        intent.putExtra("artbean", article);
        return Robolectric.buildActivity(ArticleContentActivity.class, intent).setup().get();
    }

    /**
     * Only id, name and a detail URL built from the id are set, taken from the backend article at
     * that index.
     */
    private static ArticleBean article(int index) {
        JSONObject a = Backend.get().list("articles").getJSONObject(index);
        ArticleBean bean = new ArticleBean();
        bean.setArticleid(a.getString("articleid"));
        bean.setName(a.getString("name"));
        bean.setDetailUrl("http://api.shop.example/base_api/api/v1/article/page?id=" + a.getString("articleid"));
        return bean;
    }

    /**
     * Counts the backend's collect records of type article for that user; the article id sits in
     * the projectid field.
     */
    private static int collects(String userid, String articleid) {
        int n = 0;
        for (Object o : Backend.get().list("collects")) {
            JSONObject c = (JSONObject) o;
            n += "article".equals(c.getString("type")) && userid.equals(c.getString("userid")) && articleid.equals(c.getString("projectid")) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void collectAsksToLogInFirst() throws Exception {
        // Logged out, a tap on collect shows a dialog whose positive button, once the main looper
        // runs, starts LoginActivity, while the icon stays unselected.
        SharePreferenceUtil.setIsLogin(false);
        ArticleContentActivity reader = reader(article(0));
        reader.findViewById(R.id.title_collect_iv).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
        assertFalse(reader.findViewById(R.id.title_collect_iv).isSelected());
    }

    @Test
    public void collectThenUncollectChangesTheServerAndTheIcon() throws Exception {
        SharePreferenceUtil.setUserid("1");
        SharePreferenceUtil.setIsLogin(true);
        final ArticleBean article = article(1);
        ArticleContentActivity reader = reader(article);
        final View icon = reader.findViewById(R.id.title_collect_iv);
        // The reader asks the server whether the article is collected; once that request is
        // recorded, idling the main looper applies the answer, so the icon reflects the server.
        Wait.until(() -> Backend.get().last("/api/v1/collect/isCollectArticle") != null);
        Thread.sleep(200); // the reader takes the server's answer before the tap
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(icon.isSelected());

        icon.performClick();
        // The icon turns selected at once, before the save returns; the wait then polls until the
        // backend holds exactly one record, whose title is the article name.
        assertTrue(icon.isSelected());
        Wait.until(() -> collects("1", article.getArticleid()) == 1);
        JSONObject kept = (JSONObject) Backend.get().list("collects").stream()
                .filter(o -> article.getArticleid().equals(((JSONObject) o).getString("projectid"))).findFirst().get();
        assertEquals(article.getName(), kept.getString("title"));

        // opened again, the reader shows the server's state
        final View iconAgain = reader(article).findViewById(R.id.title_collect_iv);
        // A second reader for the same article must show the collected state it reads from the
        // server.
        Wait.until(() -> iconAgain.isSelected());

        Thread.sleep(200); // the app keeps the id the save answered
        // Uncollecting from the first reader removes the record and shows the success toast.
        icon.performClick();
        assertFalse(icon.isSelected());
        Wait.until(() -> collects("1", article.getArticleid()) == 0);
        Wait.until(() -> "取消收藏成功！".equals(ShadowToast.getTextOfLatestToast()));

        // the second reader removes a collection the server no longer has: it says so and keeps the icon
        iconAgain.performClick();
        // The second reader still shows the article as collected; its tap asks to remove a record
        // that is gone, so the failure toast appears and its icon stays selected.
        Wait.until(() -> "取消收藏失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(iconAgain.isSelected());
    }
}
