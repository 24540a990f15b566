/*
 * Holds the ordered items of one row's menu; getMenuItems returns the same list, not a copy, so
 * changes to it change the menu.
 */
package com.zalvatec.android.modules.user.widget.swipelistview;

import java.util.ArrayList;
import java.util.List;

/**
 * 一行的侧滑菜单，条目按 addMenuItem 的顺序从 0 编号。
 */
public class SwipeMenu {
    private List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

    public void addMenuItem(SwipeMenuItem item) {
        mItems.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return mItems;
    }
}
