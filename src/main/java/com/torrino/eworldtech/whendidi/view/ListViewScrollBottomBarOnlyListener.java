package com.torrino.eworldtech.whendidi.view;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Hides the bottom bar while the list scrolls down and shows it when it scrolls up, unless the bar
 * is held shown.
 */
public class ListViewScrollBottomBarOnlyListener implements AbsListView.OnScrollListener {
	private final View m_bottomBar;
	private boolean m_keepShown = false;
	private int m_lastFirstVisibleItem = 0;

	public ListViewScrollBottomBarOnlyListener(ListView listView, View bottomBar) {
		m_bottomBar = bottomBar;
	}

	/** True keeps the bar shown; false lets scrolling show and hide it, starting hidden. */
	public void setBottomBarState(boolean keepShown) {
		m_keepShown = keepShown;
		m_bottomBar.setVisibility(keepShown ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (!m_keepShown && firstVisibleItem != m_lastFirstVisibleItem) {
			m_bottomBar.setVisibility(firstVisibleItem > m_lastFirstVisibleItem ? View.GONE : View.VISIBLE);
		}
		m_lastFirstVisibleItem = firstVisibleItem;
	}
}
