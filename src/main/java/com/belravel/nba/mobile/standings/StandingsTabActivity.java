/*
 * Shows standings as swipeable tabs, one for each kind of standings the loaded data contains.
 * loadWithNode parses the response into StandingsData and rebuilds the parallel types and titles
 * lists and standingCount in a fixed order: division, competitions, conference, playoffs, league.
 * The pager adapter reads those lists to create a StandingsTabFragment for each tab. populate then
 * picks the opening tab from the data's default category, using the indexes recorded during the
 * rebuild.
 */
package com.belravel.nba.mobile.standings;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;

import com.belravel.common.android.util.DLog;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.standings.data.StandingsData;
import com.belravel.nba.mobile.standings.fragment.StandingsTabFragment;
import com.belravel.nba.mobile.standings.fragment.StandingsTabFragment.Type;
import com.belravel.nba.mobile.util.TabSegmentedLoadingActivity;
import com.belravel.nba.mobileapp.R;

import java.util.ArrayList;
import java.util.List;

public class StandingsTabActivity extends TabSegmentedLoadingActivity {

	/**
	 * Number of tabs, returned by getCount, so it has to match the size of types.
	 */
	private int standingCount = 0;
	/**
	 * Tab positions of the conference and division pages, or -1 when that page was not added;
	 * populate uses them to pick the opening tab.
	 */
	private int  confindex = 0,  divindex = 0;
	private StandingsData standingsData;
	
	private List<String> titles = new ArrayList<String>();
	private List<Type> types = new ArrayList<StandingsTabFragment.Type>();

	@Override
	protected boolean loadRequired() {
		// Data is loaded only while no StandingsData is held, so a later call skips loading once
		// one parse has succeeded.
		return standingsData == null;
	}
	
	@Override
	protected void loadWithNode(Node node) {
		DLog.v("CALLED LOAD WITH NODE IN STANDINGS TAB");
		standingsData = new StandingsData(node);
		
		synchronized (standingsData) {
		
			// Reset before rebuilding so a reload doesn't append duplicate tabs. Example: with
			// divisions, conferences and leagues present, types becomes [DIVISION, CONFERENCE,
			// LEAGUE], divindex 0, confindex 1 and the count 3.
			standingCount = 0;
			confindex = -1;
			divindex = -1;
			
			titles.clear();
			types.clear();
			
			if(standingsData.divisions != null && !standingsData.divisions.isEmpty()) {
				standingCount++;
				types.add(Type.DIVISION);
				titles.add("DIVISION");
				divindex = standingCount - 1;
			}
			
			if(standingsData.competitions != null && !standingsData.competitions.isEmpty()) {
				standingCount++;
				// Competitions add a page and its title, so titles stay aligned with types;
				// getPageTitle still guards against any size gap.
				types.add(Type.COMPETITIONS);
				titles.add("COMPETITIONS");
			}
			
			if(standingsData.conferences != null && !standingsData.conferences.isEmpty()) {
				standingCount++;
				types.add(Type.CONFERENCE);
				titles.add("CONFERENCE");
				confindex = standingCount - 1;
			}
			
			if(standingsData.playoffs != null && !standingsData.playoffs.isEmpty()) {
				standingCount++;
				types.add(Type.PLAYOFFS);
				titles.add("PLAYOFFS");
			}
			
			if(standingsData.leagues != null && !standingsData.leagues.isEmpty() ) {
				standingCount++;
				types.add(Type.LEAGUE);
				titles.add(getString(R.string.standings_tab_league));
			}
			
			
			// The adapter only exists after a first populate, and the change is posted to the UI
			// thread because pager adapters must be notified there.
			if(adapter!=null)
			{
				this.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						adapter.notifyDataSetChanged();
					}
				});
			}
		}
	}
	
	@Override
	protected void populate() {
		super.populate();

		// set the default tab
		if("C".equals(standingsData.defaultCategory) )
		{
			// Only "C" selects the conference tab; "D", null or any other value falls to the
			// division tab, and either index is -1 when that tab was not built.
			viewPager.setCurrentItem(confindex);
		} else if ( "D".equals(standingsData.defaultCategory) )
		{
			viewPager.setCurrentItem(divindex);
		} else {
			viewPager.setCurrentItem(divindex);
		}
	}			
	
	@Override
	protected FragmentStatePagerAdapter getFragmentPagerAdapter() {
		// No adapter is offered until a load has added at least one tab type.
		if(types.isEmpty())
			return null;
		else
			return new StandingsFragmentPagerAdapter(getSupportFragmentManager());
	}
	
	
	@Override
	protected boolean createsTabsFromWebCall() {
		return true;
	}
	
	protected class StandingsFragmentPagerAdapter extends FragmentStatePagerAdapter {

		public StandingsFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return StandingsTabFragment.newInstance(types.get(position), standingsData);
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			if(titles.size() > position)
				return titles.get(position);
			else
				return "";				
		}
		
		@Override
		public int getCount() {
			return standingCount;
		}
		
		@Override
		public int getItemPosition(Object o) {
			// Maps a live fragment to its tab's position after a reload; a type no longer present
			// gives POSITION_NONE, so the pager drops that page.
			Type type = ((StandingsTabFragment)o).getType();
			int pos = types.indexOf(type);
			
			return pos >= 0 ? pos : PagerAdapter.POSITION_NONE;
		}
	}

	@Override
	protected int getAnalyticsMajorResource() {
		return R.string.analytics_res_major_standings;
	}

	@Override
	protected int getLoadingPath() {
		return R.string.LOADING_PATH_STANDINGS;
	}

	@Override
	public boolean shouldAutoupdate() {
		return false;
	}
}
