package com.zalvatec.android.modules.base;

/**
 * Fragment双击接口
 */
public interface App78FragmentDoubleClickListener {
    /**
     * 双击事件触发
     */
    public void onDoubleClick();
}
