/*
 * Draws one centred TextView per page of a ViewPager inside a horizontally scrolling LinearLayout.
 * setViewPager builds the titles from the adapter, wires each title's click to setCurrentItem, and
 * registers a page listener that recolours the titles and scrolls the selected one into view.
 * markSelected is the single place that colours titles and does nothing until a pager is set.
 */
package com.torrino.eworldtech.whendidi.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tab titles for a ViewPager; tapping a title selects its page, and the selected title is
 * marked with the indicator colour.
 */
public class SlidingTabLayout extends HorizontalScrollView {
	private final LinearLayout m_tabStrip;
	private ViewPager m_viewPager;
	private int m_indicatorColor = 0xFF33B5E5;

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// Stretches the strip to the view's width when the titles are narrower than the screen.
		setFillViewport(true);
		m_tabStrip = new LinearLayout(context);
		addView(m_tabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setSelectedIndicatorColors(int... colors) {
		// Only the first colour is used, and at least one must be passed or this index throws.
		m_indicatorColor = colors[0];
		markSelected();
	}

	public void setViewPager(ViewPager viewPager) {
		m_viewPager = viewPager;
		m_tabStrip.removeAllViews();
		PagerAdapter adapter = viewPager.getAdapter();
		// 12dp in pixels, e.g. 24 px at density 2.0, truncated by the int cast.
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		// The pager's adapter must already be set, since getAdapter() is used here for the page
		// count and titles.
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(padding, padding, padding, padding);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					m_viewPager.setCurrentItem(position);
				}
			});
			m_tabStrip.addView(tab);
		}
		// Registered on each call to setViewPager, alongside any listener registered before.
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				markSelected();
				View tab = m_tabStrip.getChildAt(position);
				// Scrolls so the selected title's left edge is at the left of the view, as far as
				// the scroll range allows.
				smoothScrollTo(tab.getLeft(), 0);
			}
		});
		markSelected();
	}

	/** The selected title gets the indicator colour as its background and dark text; the others white text. */
	private void markSelected() {
		// Returns when no pager is set yet; a colour chosen earlier is applied by the markSelected
		// call at the end of setViewPager.
		if (m_viewPager == null) {
			return;
		}
		for (int i = 0; i < m_tabStrip.getChildCount(); i++) {
			boolean selected = i == m_viewPager.getCurrentItem();
			TextView tab = (TextView) m_tabStrip.getChildAt(i);
			tab.setBackgroundColor(selected ? m_indicatorColor : 0);
			tab.setTextColor(selected ? Color.BLACK : Color.WHITE);
		}
	}
}
