/*
 * Notified with the item index when an item of a WheelView is clicked.
 */
package com.zalvatec.android.modules.user.widget.wheel;

public interface OnWheelClickedListener {
    void onItemClicked(WheelView wheel, int itemIndex);
}
