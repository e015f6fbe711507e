/*
 * Renders one standings tab as a vertical list of stats tables, one for each group of the kind
 * chosen by the fragment's Type. newInstance packs the Type and the whole StandingsData into the
 * arguments bundle, and onCreate unpacks them. onCreateView then inflates a table layout for each
 * group, fills it through StandingsStatsTable and appends it to the container. getType lets the
 * hosting pager adapter match a live fragment back to its tab position.
 */
package com.belravel.nba.mobile.standings.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.belravel.common.android.activity.YinzActivity;
import com.belravel.common.android.fragment.YinzSupportFragment;
import com.belravel.nba.mobile.standings.data.Competition;
import com.belravel.nba.mobile.standings.data.Conference;
import com.belravel.nba.mobile.standings.data.Division;
import com.belravel.nba.mobile.standings.data.League;
import com.belravel.nba.mobile.standings.data.Playoff;
import com.belravel.nba.mobile.standings.data.StandingsData;
import com.belravel.nba.mobile.statistics.team.StandingsStatsTable;
import com.belravel.nba.mobileapp.R;

public class StandingsTabFragment extends YinzSupportFragment {

    /**
     * Read back from the arguments in onCreate; onCreateView switches on it, so it must be set
     * before the view is built.
     */
    private Type type;

    /**
     * The activity adds tabs in the order DIVISION, COMPETITIONS, CONFERENCE, PLAYOFFS, LEAGUE,
     * whatever the declaration order here.
     */
    public enum Type {
	DIVISION, CONFERENCE, PLAYOFFS, LEAGUE, COMPETITIONS
    };

    public static final String ARG_TYPE = "Standings Tab Fragment Type";
    public static final String ARG_DATA = "Standings Tab Fragment Data";

    private StandingsData data;

    private LinearLayout container;

    public static StandingsTabFragment newInstance(final Type type, final StandingsData data) {
	final Bundle args = new Bundle();
	// Both values go into the arguments rather than fields so the framework can restore them when
	// it recreates the fragment, which is why StandingsData must be Serializable.
	args.putSerializable(ARG_TYPE, type);
	args.putSerializable(ARG_DATA, data);
	final StandingsTabFragment fragment = new StandingsTabFragment();
	fragment.setArguments(args);
	return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	// get the type and data from arguments
	final Bundle args = getArguments();
	type = (Type) args.getSerializable(ARG_TYPE);
	data = (StandingsData) args.getSerializable(ARG_DATA);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
	final View v = inflater.inflate(R.layout.standings_tab_fragment, container, false);

	final LinearLayout standings_container = (LinearLayout) v.findViewById(R.id.standings_tab_fragment_container);

	final FragmentActivity activity = getActivity();
	// Without an attached activity the layout comes back empty, since the tables need the activity
	// and its customizations.
	if (activity == null)
	    return v;

	switch (type) {
	case DIVISION:
	    for (final Division input : data.divisions) {
		// Inflated with attachToRoot false so the container's layout params apply, but the view is
		// only added after it has been filled.
		final ViewGroup table_container = (ViewGroup) inflater.inflate(R.layout.team_standings, standings_container,
		        false);
		final StandingsStatsTable table = new StandingsStatsTable(activity, table_container);
		// A divider index of -1 is passed when the app's customizations turn standings dividers
		// off.
		table.setDividerIndex(((YinzActivity) getActivity()).getAppCustomizations().useStandingsDivider() ? input.dividerIndex : -1);
		table.populateData(input.get(0), input.teams);
		standings_container.addView(table_container);
	    }
	    break;

	case CONFERENCE:
	    // Same steps as the division case, using each conference's conf_teams list.
	    for (final Conference input : data.conferences) {
		final ViewGroup table_container = (ViewGroup) inflater.inflate(R.layout.team_standings, standings_container,
		        false);
		final StandingsStatsTable table = new StandingsStatsTable(activity, table_container);
		table.setDividerIndex(((YinzActivity) getActivity()).getAppCustomizations().useStandingsDivider() ? input.dividerIndex : -1);
		table.populateData(input.get(0), input.conf_teams);
		standings_container.addView(table_container);
	    }
	    break;
	case PLAYOFFS:
	    for (final Playoff input : data.playoffs) {
		final ViewGroup table_container = (ViewGroup) inflater.inflate(R.layout.team_standings, standings_container,
		        false);
		final StandingsStatsTable table = new StandingsStatsTable(activity, table_container);
		table.setDividerIndex(((YinzActivity) getActivity()).getAppCustomizations().useStandingsDivider() ? input.dividerIndex : -1);
		table.populateData(input.get(0), input.playoff_teams);
		standings_container.addView(table_container);
	    }
	    break;
	case LEAGUE:
	    for (final League input : data.leagues) {
		final ViewGroup table_container = (ViewGroup) inflater.inflate(R.layout.team_standings, standings_container,
		        false);
		final StandingsStatsTable table = new StandingsStatsTable(activity, table_container);
		table.setDividerIndex(((YinzActivity) getActivity()).getAppCustomizations().useStandingsDivider() ? input.dividerIndex : -1);
		table.populateData(input.get(0), input.teams);
		standings_container.addView(table_container);
	    }
	    break;
	case COMPETITIONS:
	    // Competitions stays empty outside NRL builds, and the activity never creates this tab
	    // then.
	    for (final Competition input : data.competitions) {
		final ViewGroup table_container = (ViewGroup) inflater.inflate(R.layout.team_standings, standings_container,
		        false);
		final StandingsStatsTable table = new StandingsStatsTable(activity, table_container);
		table.setDividerIndex(((YinzActivity) getActivity()).getAppCustomizations().useStandingsDivider() ? input.dividerIndex : -1);
		table.populateData(input.get(0), input.comp_teams);
		standings_container.addView(table_container);
	    }
	    break;
	}

	return v;
    }

    /**
     * Used by the activity's getItemPosition to find where this fragment's tab now sits.
     */
    public Type getType() {
	return type;
    }

}
