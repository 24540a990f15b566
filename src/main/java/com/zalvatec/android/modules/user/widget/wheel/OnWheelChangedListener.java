/*
 * Notified with a WheelView's old and new values when its value changes.
 */
package com.zalvatec.android.modules.user.widget.wheel;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
