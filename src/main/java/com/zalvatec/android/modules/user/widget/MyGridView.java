/*
 * Adds nothing to ExpandGridView; both constructors pass straight through, so it behaves exactly
 * like its parent under another name.
 */
package com.zalvatec.android.modules.user.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.zalvatec.android.modules.project.widget.ExpandGridView;

/**
 * 高度撑开、不滚动的 GridView（与 ExpandGridView 相同）
 */
public class MyGridView extends ExpandGridView {

    public MyGridView(Context context) {
        super(context);
    }

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
