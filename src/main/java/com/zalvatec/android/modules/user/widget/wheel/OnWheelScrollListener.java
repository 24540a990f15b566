/*
 * Notified when a WheelView starts scrolling and when it finishes.
 */
package com.zalvatec.android.modules.user.widget.wheel;

public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);
    void onScrollingFinished(WheelView wheel);
}
