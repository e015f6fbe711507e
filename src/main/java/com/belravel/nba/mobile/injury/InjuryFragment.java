/*
 * Shows an injury report for one id, loading either the game report or the team report. Arguments
 * set by createFragment are read in onCreate. onCreateView then chooses between a scrolling
 * ListView and a plain LinearLayout. The loader fetches XML, which loadWithNode turns into
 * InjuryData, and populate flattens that data into rows. For example, a team with two players
 * followed by a team with none gives header, player, player, header, no-players, and one final
 * updated row: six rows in total. Views are bound with ButterKnife, and mUnbinder is non-null only
 * while the view exists, which is the check populate uses before touching views.
 */
package com.belravel.nba.mobile.injury;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.belravel.common.android.fragment.DataSupportLoader;
import com.belravel.common.android.fragment.LoadingSupportFragment;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.statistics.player.TabletPlayerActivity;
import com.belravel.nba.mobileapp.R;

import java.util.ArrayList;

public class InjuryFragment extends LoadingSupportFragment implements AdapterView.OnItemClickListener {


    public static final String TAG = "InjuryFragment";

    public static final String ARG_SCROLLABLE = "ARG_CARD_VIEW";
    public static final String ARG_REPORT_TYPE = "ARG_REPORT_TYPE";
    public static final String ARG_ID = "ARG_ID";

    private static final int TYPE_INJURY_DATA = 1;

    private DataSupportLoader mInjuryLoader;
    private Unbinder mUnbinder;
    private InjuryData mInjuryData;
    private boolean mScrollable;
    @InjuryReportType
    private int mReportType = InjuryReportType.TEAM;

    @BindView(R.id.list)
    ListView list;

    @BindView(R.id.layout)
    LinearLayout layout;

    private InjuryAdapter listAdapter;
    private String mId;



    public static InjuryFragment createFragment(@InjuryReportType int reportType, String id, boolean scrollable){
        Bundle args = new Bundle();
        args.putString(ARG_ID, id);
        args.putInt(ARG_REPORT_TYPE, reportType);
        args.putBoolean(ARG_SCROLLABLE, scrollable);
        InjuryFragment fragment = new InjuryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void loadWithNode(int type, Node node) {
        switch (type) {
            case TYPE_INJURY_DATA:
                mInjuryData = new InjuryData(node);
                break;
        }
    }

    @Override
    protected void initLoaders() {
        super.initLoaders();
        mInjuryLoader = new DataSupportLoader(TYPE_INJURY_DATA, this) {
            @Override
            protected int getLoadingPath() {
                // a game report loads the game's injury report, anything else the team report
                return InjuryReportType.GAME != mReportType ? R.string.LOADING_PATH_TEAM_INJURY : R.string.LOADING_PATH_INJURY;
            }

            @Override
            protected String getLoadingId() {
                // The id set in onCreate from ARG_ID is sent with the load request.
                return mId;
            }

            @Override
            protected boolean cannedEnabled() {
                return false;
            }

            @Override
            protected boolean loadRequired() {
                return true;
            }
        };
    }

    @Override
    protected void dispatchLoadersRefresh(boolean force) {
        mInjuryLoader.dispatchLoad(force);
    }

    @Override
    public boolean isLoading() {
        return mInjuryLoader.isLoading();
    }

    @Override
    public String getAnalyticsMinorString() {
        return mId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        mId = args.getString(ARG_ID);
        mScrollable = args.getBoolean(ARG_SCROLLABLE);
        //noinspection ResourceType
        mReportType = args.getInt(ARG_REPORT_TYPE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.injury_fragment, container, false);
        mUnbinder = ButterKnife.bind(this, view);

        listAdapter = new InjuryAdapter(getContext());

        // Only the scrollable mode attaches the adapter and click listener to the ListView. The
        // non-scrollable mode instead gets static row views added in populate, and those rows have
        // no click handling.
        if (mScrollable) {
            list.setAdapter(listAdapter);
            list.setOnItemClickListener(this);

            list.setVisibility(View.VISIBLE);
            layout.setVisibility(View.GONE);
        } else {
            list.setVisibility(View.GONE);
            layout.setVisibility(View.VISIBLE);
        }

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {

        // Header and other non-player rows fall through the switch and do nothing.
        InjuryRow item = listAdapter.itemAtIndex(index);
        switch(item.type){
            case PLAYER:
                // getContext is null once the fragment is detached, so the click is ignored then.
                if(getContext() != null) {
                    startActivity(TabletPlayerActivity.getIntent(getContext(), item.player.id));
                }
                break;
        }

    }

    @Override
    protected void populate(int type) {

        // A load can finish after onDestroyView has nulled mUnbinder. Returning here keeps it from
        // touching unbound views.
        if (mUnbinder == null) {
            return;
        }

        ArrayList<InjuryRow> injuryRows = new ArrayList<>();
        for(InjuryTeam team : mInjuryData){
            injuryRows.add(new InjuryRow(team));
            if(team.isEmpty()){
                // The no-players row goes directly under a team's header when that team has no
                // players, so each team section always has at least one row beneath its header.
                injuryRows.add(new InjuryRow(InjuryRow.Type.NO_PLAYERS));
            }
            for(InjuryPlayer p : team){
                injuryRows.add(new InjuryRow(p));
            }
        }

        // The updated line is always added once, as the last row.
        injuryRows.add(new InjuryRow(mInjuryData.updated));

        listAdapter.setItems(injuryRows);
        if (mScrollable) {
            list.invalidateViews();
        } else {
            // Views added by an earlier populate are removed first, so the rows are not appended
            // a second time.
            layout.removeAllViews();
            for (int i = 0; i < injuryRows.size(); i++) {
                // Each row gets a freshly built view, because null is passed as the recycled view.
                View view = listAdapter.getView(i, null, layout);
                layout.addView(view);
            }
        }

    }

    @Override
    protected boolean shouldRefreshOnResume() {
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The unbinder is cleared after unbinding, which is the signal populate checks to know the
        // views are gone.
        mUnbinder.unbind();
        mUnbinder = null;

    }

    @Override
    public int getAnalyticsMajorResource() {
        return R.string.analytics_res_major_injury;
    }

}
