/*
 * Checks two-level category browsing against the Backend data. The first list loads eight
 * categories, and the grid shows the first category's three entries. Picking row 1 reloads the
 * grid through /v1/category/second. Tapping a grid cell starts ProjectSortListActivity with the
 * entry's id, name and a from value.
 */
package com.zalvatec.android.modules.project;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvatec.android.BackendTest;
import com.zalvatec.android.R;
import com.zalvatec.android.Wait;
import com.zalvatec.android.modules.project.entity.MoreSecondBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** All categories: the first level, a picked category's grid, and the filtered list a cell opens. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest extends BackendTest {

    @Test
    public void pickACategoryThenACellOpensItsFilteredList() throws Exception {
        final MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        final ListView first = (ListView) more.findViewById(R.id.more_fst_lv);
        final GridView grid = (GridView) more.findViewById(R.id.more_sec_gv);
        // Both adapters are set only after the Backend answers, so the wait checks for null before
        // counting rows.
        Wait.until(() -> first.getAdapter() != null && first.getAdapter().getCount() == 8
                && grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
        assertEquals("火锅", ((MoreSecondBean) grid.getAdapter().getItem(0)).getSecondClassificatioName());

        // The row is built through getAdapter().getView, so the test does not depend on the
        // ListView having laid out children; clicking its text view is what picks the category.
        TextView clothes = (TextView) first.getAdapter().getView(1, null, first).findViewById(R.id.firstmenu_tv);
        assertEquals("服装", clothes.getText().toString());
        clothes.performClick();
        Wait.until(() -> grid.getAdapter().getCount() == 2);
        // The request carries the picked category's id, here 2 for row index 1.
        assertEquals("2", Backend.get().last("/v1/category/second").param("typeId"));

        // Cell 1 of the reloaded grid is expected to carry sub-type id 202.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.secondmenu_civ).performClick();
        Intent list = shadowOf(more).getNextStartedActivity();
        assertEquals(ProjectSortListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("202", list.getStringExtra("sub_type_id"));
        assertEquals("童装", list.getStringExtra("title"));
        assertEquals("2_1", list.getStringExtra("from"));
    }
}
