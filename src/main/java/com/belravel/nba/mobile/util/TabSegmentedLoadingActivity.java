package com.belravel.nba.mobile.util;

import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.belravel.common.android.loading.LoadingActivity;
import com.belravel.nba.mobileapp.R;

/**
 * A loading screen whose pages sit in a pager under a tab strip, one tab per page title. Screens
 * whose tabs come from the loaded feed (createsTabsFromWebCall) get their pager adapter once the
 * feed has loaded, the others when their views are built. The pager opens at startingPosition;
 * currentPosition follows the page shown.
 */
public abstract class TabSegmentedLoadingActivity extends LoadingActivity {

	protected ViewPager viewPager;
	protected TabLayout tabLayout;
	protected FragmentStatePagerAdapter adapter;
	protected int startingPosition;
	protected int currentPosition;

	protected abstract FragmentStatePagerAdapter getFragmentPagerAdapter();

	protected boolean createsTabsFromWebCall() {
		return false;
	}

	@Override
	protected void populateViews() {
		setContentView(R.layout.tab_segmented_loading_activity);
		viewPager = (ViewPager) findViewById(R.id.tab_segmented_pager);
		tabLayout = (TabLayout) findViewById(R.id.tab_segmented_tabs);
		// Keeps currentPosition in step with swipes and tab taps.
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				currentPosition = position;
			}
		});
		// Screens that take their tabs from the feed wait for populate().
		if (!createsTabsFromWebCall())
			setUpPager();
	}

	@Override
	protected void populate() {
		super.populate();
		// A reload keeps the pager it has; the screen tells its adapter about new data itself.
		if (createsTabsFromWebCall() && adapter == null)
			setUpPager();
	}

	private void setUpPager() {
		// A null adapter leaves the pager empty; for feed-tab screens, the next populate() tries
		// again.
		adapter = getFragmentPagerAdapter();
		if (adapter == null)
			return;
		viewPager.setAdapter(adapter);
		// Runs after setAdapter so that the tabs take the adapter's page titles.
		tabLayout.setupWithViewPager(viewPager);
		// An out-of-range startingPosition leaves the pager on its first page, and currentPosition
		// keeps its old value.
		if (startingPosition >= 0 && startingPosition < adapter.getCount()) {
			viewPager.setCurrentItem(startingPosition);
			currentPosition = startingPosition;
		}
	}
}
