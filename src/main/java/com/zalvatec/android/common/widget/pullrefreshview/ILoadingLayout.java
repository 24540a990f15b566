/*
 * Contract for a pull-to-refresh loading layout: reports its content size, holds a State and takes
 * pull progress through onPull.
 */
package com.zalvatec.android.common.widget.pullrefreshview;

public interface ILoadingLayout {

    public enum State {
        NONE, RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING, @Deprecated LOADING, NO_MORE_DATA
    }

    int getContentSize();

    void setState(State state);

    State getState();

    void onPull(float scale);
}
