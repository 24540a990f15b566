/*
 * Base Fragment that offers hooks for its host to call. onShow is called when the fragment is
 * shown, and performDoubleClick forwards to the listener set through setOnDoubleClickListener.
 * onKeyDonw is offered for key events. By default onShow does nothing and onKeyDonw returns false,
 * so the key is not treated as consumed.
 */
package com.zalvatec.android.modules.base;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;

/**
 * APP基类(Fragment)
 */
public class App78BaseFragment extends Fragment {

    private App78FragmentDoubleClickListener onDoubleClickListener;

    /**
     * Fragment显示时调用，子类可重载
     */
    public void onShow() {

    }

    public void setOnDoubleClickListener(App78FragmentDoubleClickListener onDoubleClickListener) {
        this.onDoubleClickListener = onDoubleClickListener;
    }

    /**
     * 双击事件交给设置的监听处理
     */
    public void performDoubleClick() {
        // With no listener set, double clicks are ignored.
        if (onDoubleClickListener != null) {
            onDoubleClickListener.onDoubleClick();
        }
    }

    /**
     * 按键事件，返回true表示Fragment已消化该事件
     */
    public boolean onKeyDonw(int keyCode, KeyEvent event) {
        return false;
    }
}
