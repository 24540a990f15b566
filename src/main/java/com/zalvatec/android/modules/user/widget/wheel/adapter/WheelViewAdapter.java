/*
 * A view-based wheel data source: it returns item views and empty-item views, and each call takes
 * a convertView and a parent. It also lets DataSetObserver instances register and unregister so
 * that changes to the data can be reported.
 */
package com.zalvatec.android.modules.user.widget.wheel.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {
    int getItemsCount();
    View getItem(int index, View convertView, ViewGroup parent);
    View getEmptyItem(View convertView, ViewGroup parent);
    void registerDataSetObserver(DataSetObserver observer);
    void unregisterDataSetObserver(DataSetObserver observer);
}
