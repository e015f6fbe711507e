/*
 * Shows the head-to-head tab, which compares one game's box score stats for the away and home
 * teams as colored linear graphs and adds a watermark ad image. The game id and the optional res
 * major and minor values arrive as arguments. The base class loads the box score and loadWithNode
 * parses it into BoxScoreData. populate then fills the team labels, rebuilds the graph rows,
 * requests the watermark ad and tells a listening parent fragment that loading is done. Views are
 * bound in onCreateView and released in onDestroyView, while the ad subscription lasts until
 * onDestroy.
 */
package com.belravel.nba.mobile.gamestats.fragment;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.squareup.picasso.Picasso;
import com.belravel.common.android.ads.AdService;
import com.belravel.common.android.ads.AdsData;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.gamestats.boxscore.LinearGraphStatView;
import com.belravel.nba.mobile.gamestats.boxscore.data.BoxScoreData;
import com.belravel.nba.mobile.gamestats.boxscore.data.BoxScoreStat;
import com.belravel.nba.mobile.gamestats.boxscore.data.BoxScoreStatList;
import com.belravel.nba.mobile.gamestats.view.HeadToHeadLinearLayout;
import com.belravel.nba.mobile.util.LogoFactory;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nba.mobileapp.R;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * The fragment for the game stats Head to Head tab
 *
 */
public class HeadToHeadFragment extends GameLoadingFragment<BoxScoreData> {
    public static final String TAG = "HeadToHeadFragment";

    /**
     * Loader type for the box score, passed to the base class and checked in populate and
     * loadWithNode so that only this loader's results are used.
     */
    private static final int TYPE = 2;

    @BindView(R.id.watermark_frame) HeadToHeadLinearLayout mWatermarkFrame;
    @BindView(R.id.box_score_graph_away_team) TextView mAwayTeamLabel;
    @BindView(R.id.box_score_graph_home_team) TextView mHomeTeamLabel;
    @BindView(R.id.graph_frame) ViewGroup mGraphFrame;

/**
 * Kept after an ad arrives so that later populate calls can reapply the image without waiting for
 * a new ad request.
 */
public String watermark_url;
public String watermarkAdId;

    private Unbinder unbinder;
    private String res_major;
    private String res_minor;
    public static final String ARG_RES_MAJOR = "Argument res major";
    public static final String ARG_RES_MINOR = "Argument res minor";

    /**
     * The game id is stored with putSerializable, but getString in the base onCreate still reads
     * it because the value is a String.
     */
    public static HeadToHeadFragment newInstance(String gameId, String res_major, String res_minor) {

        Bundle args = new Bundle();
        args.putSerializable(ARG_GAME_ID, gameId);
        args.putString(ARG_RES_MAJOR, res_major);
        args.putString(ARG_RES_MINOR, res_minor);

        HeadToHeadFragment fragment = new HeadToHeadFragment();
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Without res major and minor, those fields stay null and are passed as null to the watermark
     * layout and the ad request.
     */
    public static HeadToHeadFragment newInstance(String gameId) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_GAME_ID, gameId);

        HeadToHeadFragment fragment = new HeadToHeadFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public HeadToHeadFragment() {
        super(TYPE);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Either key may be absent (this overload of newInstance sets neither), which leaves that
        // field null.
        Bundle bundle  = getArguments();
        if (bundle.containsKey(ARG_RES_MAJOR)) {
            res_major = bundle.getString(ARG_RES_MAJOR);
        }
        if (bundle.containsKey(ARG_RES_MINOR)) {
            res_minor = bundle.getString(ARG_RES_MINOR);
        }

        super.onCreate(savedInstanceState);
    }

    private void populateHeadToHead() {
        BoxScoreData data = getData();
        // Nothing is drawn until a box score with stat sections has been parsed.
        if (data == null || data.statsSections == null) {
            return;
        }

        // In the NRL build the labels take the opposite teams' tri-codes, so the away label shows
        // the home team and the home label shows the away team.
        if (Config.isNRLApp()) {
            mAwayTeamLabel.setText(data.homeTeam.triCode.toUpperCase());
            mHomeTeamLabel.setText(data.awayTeam.triCode.toUpperCase());
        } else {
            mAwayTeamLabel.setText(data.awayTeam.triCode.toUpperCase());
            mHomeTeamLabel.setText(data.homeTeam.triCode.toUpperCase());
        }

        int awayColor = LogoFactory.primaryColorIntForTriCode(data.awayTeam.triCode);
        int homeColor = LogoFactory.primaryColorIntForTriCode(data.homeTeam.triCode);

        // Returns after the labels are set but before the graph is touched, because new views need
        // a context.
        Context context = getContext();
        if (context == null) {
            return;
        }
        // Cleared first so that a repeat populate on refresh replaces the rows instead of adding a
        // second copy.
        mGraphFrame.removeAllViews();
        for (BoxScoreStatList statList: data.statsSections) {
            for (BoxScoreStat stat:statList.stats) {
                LinearGraphStatView view = new LinearGraphStatView(context);
                view.setColors(awayColor, homeColor);
                view.setValue(stat, LinearGraphStatView.Type.BOX_SCORE);
                mGraphFrame.addView(view);
            }
            // A spacer is inflated into the frame after each section, so two sections holding
            // three and two stats give five graph views and two spacers.
            LayoutInflater.from(context).inflate(R.layout.head_to_head_space, mGraphFrame);
        }

    }

    private Subscription subscription;
    @Override
    protected void populate(int loadingCompleteType) {
        super.populate(loadingCompleteType);
        // populate can also run for other loader types; only TYPE rebuilds this tab.
        if (loadingCompleteType == TYPE) {
            populateHeadToHead();

            // The ad request runs on a new thread and its result is delivered on the main thread,
            // so the callback can touch views; it checks mWatermarkFrame because unbinding may
            // have cleared it by then.
            subscription = AdService.getGameWatermarkAdObservable(res_major, res_minor)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.newThread())
                    .subscribe(new Action1<AdsData.Ad>() {
                        @Override
                        public void call(AdsData.Ad ad) {
                            if (HeadToHeadFragment.this.mWatermarkFrame != null) {
                                HeadToHeadFragment.this.mWatermarkFrame.adId = ad.id;
                            }
                            HeadToHeadFragment.this.watermark_url = ad.image_url;
                            HeadToHeadFragment.this.watermarkAdId = ad.id;
                            if (HeadToHeadFragment.this.mWatermarkFrame != null) {
                                Picasso.with(HeadToHeadFragment.this.getContext()).load(HeadToHeadFragment.this.watermark_url).into(HeadToHeadFragment.this.mWatermarkFrame);
                            }
                        }
                    });

            // If an earlier ad is already cached, its image is shown at once instead of waiting
            // for the new request.
            if (this.watermark_url != null) {
                this.mWatermarkFrame.adId = this.watermarkAdId;
                Picasso.with(getContext()).load(this.watermark_url).into(this.mWatermarkFrame);
            }

            // Notifies a parent fragment that implements LoadingCompleteListener, passing TAG as
            // the name of the finished tab.
            Fragment parent = getParentFragment();
            if (parent!=null && parent instanceof LoadingCompleteListener)
                ((LoadingCompleteListener)parent).onLoadingComplete(TAG);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.head_to_head_view, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        
        // The res values are handed to the watermark layout only after binding has filled
        // mWatermarkFrame.
        this.mWatermarkFrame.resMajor = this.res_major;
        this.mWatermarkFrame.resMinor = this.res_minor;
        ImageView icon = ButterKnife.findById(rootView, R.id.head_to_head_icon);
        // Under SRC_IN the team primary color fills the icon's shape and replaces its own colors.
        icon.setColorFilter(getResources().getColor(R.color.team_primary), PorterDuff.Mode.SRC_IN);
        
        return rootView;
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls the bound views; it depends on onCreateView having set unbinder.
        unbinder.unbind();
    }

    @Override
    public void onDestroy() {
        // Stops a pending watermark ad request only when the fragment itself is destroyed, not
        // when its view is.
        if(this.subscription != null && !this.subscription.isUnsubscribed()) {
            this.subscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    protected void loadWithNode(int type, Node node) {
        if (type == TYPE) {
            // Parses the whole node into BoxScoreData; nodes of any other type are ignored.
            BoxScoreData boxScoreData = new BoxScoreData(node);
            setData(boxScoreData);
        }
    }

    @Override
    protected int getLoadingPath() {
        return R.string.LOADING_PATH_GAMESTATS_BOXSCORE;
    }

    @Override
    public boolean shouldAutoupdate() {
        return true;
    }
}
