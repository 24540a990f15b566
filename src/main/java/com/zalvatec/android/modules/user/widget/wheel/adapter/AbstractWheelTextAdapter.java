/*
 * Implements the wheel adapter contract for text items. Real and blank items inflate the same
 * layout only when no view is passed back, and otherwise reuse that view and only rewrite its
 * text. Subclasses supply getItemText and the item count; observers are kept in a
 * DataSetObservable.
 */
package com.zalvatec.android.modules.user.widget.wheel.adapter;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 文本条目的滚轮适配器：条目由 itemResourceId 布局生成，文字写进 itemTextResourceId 指定的 TextView
 * （为 0 时布局本身就是 TextView）。子类给出条目数和每个条目的文字。
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
    protected Context context;
    protected LayoutInflater inflater;
    /**
     * Layout inflated for every item, real or blank.
     */
    protected int itemResourceId;
    /**
     * Id of the TextView inside that layout, or 0 when the layout's root is the TextView.
     */
    protected int itemTextResourceId;
    private DataSetObservable dataSetObservable = new DataSetObservable();

    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
        this.context = context;
        this.itemResourceId = itemResource;
        this.itemTextResourceId = itemTextResource;
        inflater = LayoutInflater.from(context);
    }

    public void setItemTextResource(int itemTextResourceId) {
        this.itemTextResourceId = itemTextResourceId;
    }

    protected abstract CharSequence getItemText(int index);

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated with the parent for layout params but not attached; the wheel adds it
            // itself.
            convertView = inflater.inflate(itemResourceId, parent, false);
        }
        getTextView(convertView).setText(getItemText(index));
        return convertView;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(itemResourceId, parent, false);
        }
        // A blank item keeps the layout's size, so it takes up a slot just like a real item.
        getTextView(convertView).setText("");
        return convertView;
    }

    private TextView getTextView(View view) {
        // The chosen view must be a TextView, or the cast throws.
        return (TextView) (itemTextResourceId == 0 ? view : view.findViewById(itemTextResourceId));
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        dataSetObservable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        dataSetObservable.unregisterObserver(observer);
    }
}
