/*
 * A BaseAdapter whose per-row swipe switch defaults to enabled for every position.
 */
package com.zalvatec.android.modules.user.widget.swipelistview;

import android.widget.BaseAdapter;

public abstract class BaseSwipListAdapter extends BaseAdapter {
    public boolean getSwipEnableByPosition(int position){
        return true;
    }
}
