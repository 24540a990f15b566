/*
 * Exercises the project search screen against the Backend. It covers hot words built from hot
 * projects' names, suggestions from /api/v1/lianxiang/list as text is typed, three ways a search
 * starts, and the history footer that clears the list. Each start is checked by assertOpensList.
 * It takes the next started Intent and expects ProjectSortListActivity with the keyword as both
 * keyword and title, plus a from value that differs per entry point: 8_0 for submit, 8_1 for a hot
 * word and 8_2 for a history row. history reads the history rows back through the adapter.
 */
package com.zalvatec.android.modules.project;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvatec.android.BackendTest;
import com.zalvatec.android.R;
import com.zalvatec.android.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;


import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Project search: hot words, suggestions, history, and the filtered list it opens. */
@RunWith(RobolectricTestRunner.class)
public class ProjectSearchTest extends BackendTest {

    /** The history rows between the hot-word header and the footer. */
    private static List<String> history(ListView list) {
        List<String> rows = new ArrayList<String>();
        // Header rows at the start and footer rows at the end are skipped. With one header, two
        // history items and one footer the count is 4, so i runs over 1 and 2.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            // Rows are built through getView, so no layout pass is needed.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.item_project_search_history_tv)).getText().toString());
        }
        return rows;
    }

    private static void assertOpensList(ProjectSearchActivity search, String keyword, String from) {
        // Each call consumes one started Intent, so successive checks see successive starts; if
        // nothing was started the result is null and getComponent throws.
        Intent list = shadowOf(search).getNextStartedActivity();
        assertEquals(ProjectSortListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(keyword, list.getStringExtra("keyword"));
        assertEquals(keyword, list.getStringExtra("title"));
        assertEquals(from, list.getStringExtra("from"));
    }

    @Test
    public void hotWordsSuggestionsSearchHistoryAndClear() throws Exception {
        ActivityController<ProjectSearchActivity> controller = Robolectric.buildActivity(ProjectSearchActivity.class).setup();
        final ProjectSearchActivity search = controller.get();
        // hot words: the hot projects' names, in rows of four
        final ViewGroup words = (ViewGroup) search.findViewById(R.id.project_hotsearch_words_ll);
        Wait.until(() -> words.getChildCount() > 0);
        assertEquals(View.VISIBLE, search.findViewById(R.id.project_hotsearch_hot_ll).getVisibility());
        // The first word is the first child of the first row.
        TextView firstWord = (TextView) ((ViewGroup) words.getChildAt(0)).getChildAt(0);
        assertEquals("示例火锅", firstWord.getText().toString());

        // typing shows the names that hold the text
        EditText input = (EditText) search.findViewById(R.id.projectsearch_topsearch_et);
        input.setText("奶茶");
        final ListView suggestions = (ListView) search.findViewById(R.id.projectsearch_lianxiang_lv);
        // The list must be visible and hold exactly one name containing the typed text.
        Wait.until(() -> suggestions.getVisibility() == View.VISIBLE && suggestions.getAdapter().getCount() == 1);
        assertEquals("示例奶茶", suggestions.getAdapter().getItem(0));
        assertEquals("奶茶", Backend.get().last("/api/v1/lianxiang/list").param("str"));

        // submitting opens the filtered list with the words
        search.findViewById(R.id.projectsearch_topcancel_tv).performClick();
        assertOpensList(search, "奶茶", "8_0");
        // a hot word too, and both stand in the history, newest first
        firstWord.performClick();
        assertOpensList(search, "示例火锅", "8_1");
        // The history is read after a pause and resume, as a user returning from the list would
        // see it.
        controller.pause().resume();
        ListView historyLv = (ListView) search.findViewById(R.id.projectsearch_history_lv);
        // Newest first: the hot word, searched second, heads the list.
        assertEquals("[示例火锅, 奶茶]", history(historyLv).toString());

        // a history row searches again
        View row = historyLv.getAdapter().getView(historyLv.getHeaderViewsCount() + 1, null, historyLv);
        row.performClick();
        assertOpensList(search, "奶茶", "8_2");

        // the footer clears the history
        TextView footer = (TextView) historyLv.getAdapter().getView(historyLv.getAdapter().getCount() - 1, null, historyLv);
        footer.performClick();
        assertTrue(history(historyLv).isEmpty());
        assertEquals("暂无搜索历史记录", footer.getText().toString());
    }

    @Test
    public void blankTextDoesNotSearch() {
        ProjectSearchActivity search = Robolectric.buildActivity(ProjectSearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.projectsearch_topsearch_et)).setText("   ");
        search.findViewById(R.id.projectsearch_topcancel_tv).performClick();
        assertEquals(null, shadowOf(search).getNextStartedActivity());
    }
}
