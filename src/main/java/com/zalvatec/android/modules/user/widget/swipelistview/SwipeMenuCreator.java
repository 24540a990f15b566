/*
 * A callback that fills the given SwipeMenu with its items.
 */
package com.zalvatec.android.modules.user.widget.swipelistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
