package com.torrino.eworldtech.whendidi.view;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Keeps the bottom bar shown while it is held shown; otherwise scrolling never shows it.
 */
public class ListViewScrollBottomBarOnlyListener implements AbsListView.OnScrollListener {
	private final View m_bottomBar;
	private boolean m_keepShown = false;

	public ListViewScrollBottomBarOnlyListener(ListView listView, View bottomBar) {
		m_bottomBar = bottomBar;
	}

	/** True keeps the bar shown; false hides it. */
	public void setBottomBarState(boolean keepShown) {
		m_keepShown = keepShown;
		m_bottomBar.setVisibility(keepShown ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (!m_keepShown) {
			m_bottomBar.setVisibility(View.GONE);
		}
	}
}
