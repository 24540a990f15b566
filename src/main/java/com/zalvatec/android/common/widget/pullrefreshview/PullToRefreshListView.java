/*
 * Wraps a ListView, built as a DispatchChildListView, in the pull-to-refresh base and adds loading
 * when the list is scrolled to its end. The list reports its scroll state to this class. When
 * scrolling goes idle or flings with the last data row fully shown, loading starts and the footer
 * switches to REFRESHING. After onPullUpRefreshComplete, or after setHasMoreData when no load is
 * running, the footer shows RESET or NO_MORE_DATA depending on hasMoreData. The two isReadyFor
 * methods tell the base whether the list sits at its top or bottom edge.
 */
package com.zalvatec.android.common.widget.pullrefreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Adapter;
import android.widget.ListView;

import com.zalvatec.android.common.widget.pullrefreshview.ILoadingLayout.State;

/**
 * 下拉刷新、滚动到底部自动加载更多的ListView，内部的列表是DispatchChildListView
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements OnScrollListener {

	/**
	 * Created the first time scroll loading is enabled and kept afterwards, so enabling again
	 * reattaches this same footer.
	 */
	private FooterLoadingLayout loadMoreFooter;

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context) {
		ListView listView = new DispatchChildListView(context);
		// Registering this class as the scroll listener is what routes scroll states to
		// onScrollStateChanged, which starts the loading.
		listView.setOnScrollListener(this);
		return listView;
	}

	/**
	 * 打开时在列表底部加上"加载更多"，关闭时去掉
	 */
	@Override
	public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
		super.setScrollLoadEnabled(scrollLoadEnabled);
		ListView listView = getRefreshableView();
		if (scrollLoadEnabled) {
			if (loadMoreFooter == null) {
				loadMoreFooter = new FooterLoadingLayout(getContext());
				// Sets the new footer's first state from hasMoreData.
				updateFooterState();
			}
			// The footer is added only when the list has no footer at all, so enabling twice never
			// adds it twice.
			if (listView.getFooterViewsCount() == 0) {
				// Passing false makes the footer row not selectable, so tapping it fires no item
				// click.
				listView.addFooterView(loadMoreFooter, null, false);
			}
		} else if (loadMoreFooter != null) {
			listView.removeFooterView(loadMoreFooter);
		}
	}

	@Override
	public void setHasMoreData(boolean hasMoreData) {
		super.setHasMoreData(hasMoreData);
		// While a load runs the footer keeps showing REFRESHING; onPullUpRefreshComplete updates
		// it once the load ends.
		if (!isPullLoading()) {
			updateFooterState();
		}
	}

	@Override
	protected void startLoading() {
		if (loadMoreFooter != null) {
			loadMoreFooter.setState(State.REFRESHING);
		}
		super.startLoading();
	}

	@Override
	public void onPullUpRefreshComplete() {
		super.onPullUpRefreshComplete();
		updateFooterState();
	}

	private void updateFooterState() {
		if (loadMoreFooter != null) {
			loadMoreFooter.setState(hasMoreData() ? State.RESET : State.NO_MORE_DATA);
		}
	}

	/**
	 * 回到列表顶部
	 */
	public void scrollToTop() {
		getRefreshableView().setSelection(0);
	}

	/**
	 * 停止滚动时已到底部，且允许滚动加载、还有更多数据，就开始加载更多
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// FLING counts as well, so a fling that reaches the end starts loading without waiting for
		// the list to settle.
		if (isScrollLoadEnabled() && hasMoreData()
				&& (scrollState == OnScrollListener.SCROLL_STATE_IDLE || scrollState == OnScrollListener.SCROLL_STATE_FLING)
				&& isReadyForPullUp()) {
			startLoading();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	protected boolean isReadyForPullDown() {
		ListView listView = getRefreshableView();
		Adapter adapter = listView.getAdapter();
		// A list with no adapter, no data or no laid-out children counts as being at the top, so
		// pulling down still works when there is no content.
		if (adapter == null || adapter.isEmpty() || listView.getChildCount() == 0) {
			return true;
		}
		// The list is at the top only when position 0 is the first visible row and that row's top
		// edge is not scrolled above the list.
		return listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0).getTop() >= 0;
	}

	/**
	 * 最后一条数据(不算底部的"加载更多")已完整显示
	 */
	@Override
	protected boolean isReadyForPullUp() {
		ListView listView = getRefreshableView();
		Adapter adapter = listView.getAdapter();
		if (adapter == null || adapter.isEmpty() || listView.getChildCount() == 0) {
			return true;
		}
		// Once footers exist, the adapter returned here also counts the footer rows. For example,
		// 10 data rows plus the load-more footer give a count of 11 and lastDataPosition 9.
		int lastDataPosition = adapter.getCount() - 1 - listView.getFooterViewsCount();
		int lastVisiblePosition = listView.getLastVisiblePosition();
		if (lastVisiblePosition < lastDataPosition) {
			return false;
		}
		// Turns the adapter position into a child index. For example, with first visible position
		// 5 and last data position 9, the row is child 4.
		View lastDataView = listView.getChildAt(Math.min(lastDataPosition, lastVisiblePosition) - listView.getFirstVisiblePosition());
		// The list is ready only when the bottom of the last data row lies within the list's
		// height, meaning that row is fully shown.
		return lastDataView == null || lastDataView.getBottom() <= listView.getHeight();
	}
}
