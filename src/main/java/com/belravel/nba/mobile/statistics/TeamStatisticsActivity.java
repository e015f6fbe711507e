/*
 * Shows one team's statistics. onCreate reads the team id, loadWithNode parses the loaded XML into
 * StatisticsData, and loadRequired stays true only while that data is null. populateViews inflates
 * the layout and finds the stats frame, which populate then fills with a heading and a stats group
 * for each section. Tapping a player's stat row opens that player's screen; the analytics,
 * canned-data and loading-path overrides supply resource ids.
 */
package com.belravel.nba.mobile.statistics;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belravel.common.android.loading.LoadingActivity;
import com.belravel.common.android.ui.tablet.StatsGroupStatRow;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.statistics.data.StatisticsData;
import com.belravel.nba.mobile.statistics.data.StatisticsSection;
import com.belravel.nba.mobile.statistics.player.TabletPlayerActivity;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nba.mobileapp.R;

public class TeamStatisticsActivity extends LoadingActivity {

    public static final String EXTRA_TEAM_ID = "team stats activity extra team id";

    private String teamId;
    StatisticsData data;

    private View rootView;

    private LinearLayout statsFrame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, so the id is already set if the base class asks for
        // getLoadingId during its own onCreate.
        teamId = getIntent().getStringExtra(EXTRA_TEAM_ID);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected String getLoadingId()
    {
        // A missing extra yields an empty string rather than null.
        return teamId==null?"":teamId;
    }

    @Override
    protected void loadWithNode(Node node)
    {
        DLog.v("Calling loadwithnode in RosterActivity");
        // Once this is set, loadRequired returns false, so the data is not loaded again.
        data = new StatisticsData(node);
    }

    @Override
    protected boolean loadRequired()
    {
        return data==null;
    }

    @Override
    protected void populateTitlebar()
    {
        super.populateTitlebar();

        this.setTitle("STATISTICS");
    }

    @Override
    protected void populateViews()
    {
        setContentView(R.layout.team_statistics_activity);

        rootView = findViewById(R.id.root);
        statsFrame = (LinearLayout)rootView.findViewById(R.id.stats_frame);

    }

    @Override
    protected void populate()
    {
        // Clearing first keeps a repeated populate call from adding every section twice.
        statsFrame.removeAllViews();

        for (StatisticsSection section : data.sections) {
            // A heading view is added only for a non-null, non-empty heading; sections without one
            // still get their stats group below.
            if (section.heading != null && !"".equals(section.heading)) {
                View headerView = inflate.inflate(R.layout.header_in_page, null);
                TextView headerText = ((TextView) headerView.findViewById(R.id.header_in_page_text));
                headerText.setText(section.heading);
                headerView.setPadding(0,0,0, (int)getResources().getDimension(R.dimen.activity_content_margin));

                statsFrame.addView(headerView);
            }

            // Each group reports row clicks back to this activity's onClick.
            com.belravel.nba.mobile.gamestats.player.fragment.StatsGroupView groupView = new com.belravel.nba.mobile.gamestats.player.fragment.StatsGroupView(this);
            groupView.setRowClickListener(this);
            groupView.setData(StatsGroupStatRow.StatType.NUMBER_POS, section, section.players, true, true);
            statsFrame.addView(groupView);
        }
    }

    @Override
    public void onClick(View view) {
        DLog.v("Team stats on click");
        if (view instanceof com.belravel.common.android.ui.tablet.StatsGroupStatRow) {
            // The clicked row's tag holds the StatRow, and that row's own tag is what the player
            // screen receives.
            com.belravel.nba.mobile.gamestats.player.fragment.StatsGroupView.StatRow row = (com.belravel.nba.mobile.gamestats.player.fragment.StatsGroupView.StatRow) ((com.belravel.common.android.ui.tablet.StatsGroupStatRow)view).getTag();
            if (row != null) {
                // Rows with no tag are ignored, but super.onClick still runs for every view.
                startActivity(TabletPlayerActivity.getIntent(this, row.tag));
            }
        }
        super.onClick(view);
    }

    @Override
    public String getAnalyticsMinorString() {
        // In the D-League app the team id itself becomes the minor analytics string.
        if (Config.isNBADLeagueApp()) {
            return teamId;
        }
        return super.getAnalyticsMinorString();
    }

    @Override
    protected int getAnalyticsMajorResource()
    {
        return R.string.analytics_res_major_roster;
    }

    @Override
    protected int getCannedLoadingId() {
        return R.raw.team_stats;
    }

    @Override
    protected int getLoadingPath()
    {
        return R.string.LOADING_PATH_ROSTER;
    }
}
