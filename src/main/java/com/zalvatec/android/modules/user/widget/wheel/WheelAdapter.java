/*
 * A text-based wheel data source: the item count, a string for each index, and the maximum item
 * length.
 */
package com.zalvatec.android.modules.user.widget.wheel;

public interface WheelAdapter {
    int getItemsCount();
    String getItem(int index);
    int getMaximumLength();
}
