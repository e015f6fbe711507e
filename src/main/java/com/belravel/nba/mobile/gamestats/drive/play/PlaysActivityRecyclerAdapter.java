/*
 * Binds PlayRow items to a RecyclerView for NGSHighlightsActivity, with one ViewHolder class per
 * row type, built from the same layouts as the list adapter. Tapping a play writes that play's NGS
 * game id and play id, together with a first-launch flag, into a shared preferences file named
 * after the package. It then records in a private preferences file that a play has been opened.
 * The flag passed on is the private value read once in the constructor, so it reads 0 until an
 * adapter is created after a first tap.
 */
package com.belravel.nba.mobile.gamestats.drive.play;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belravel.common.android.util.DLog;
import com.belravel.nba.mobile.gamestats.drive.list.StatBox;
import com.belravel.nba.mobile.live.highlights.list.HighlightAdapter;
import com.belravel.nba.mobileapp.R;

import java.util.ArrayList;

public class PlaysActivityRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Hold the ids of the most recently tapped play; only the click handler sets them.
     */
    String game_id, play_id;

    private Context mContext;
    private ArrayList<PlayRow> rows;

    /**
     * Read once per adapter: 0 before any play has ever been tapped, 1 afterwards. Because it is
     * not re-read, an adapter created before the first tap keeps passing 0 on later taps too.
     */
    private String unity_first_launch;

    private static final String NAME_SHARED_PREF = "hahahahaha";
    private static final String KEY_SHARED_PREF_FIRST_LAUNCH = "internal_unity_first_launch";


    public PlaysActivityRecyclerAdapter(Context context, ArrayList<PlayRow> rows) {
        this.mContext = context;
        this.rows = rows;
        unity_first_launch = mContext.
                getSharedPreferences(NAME_SHARED_PREF, Context.MODE_PRIVATE).
                getString(KEY_SHARED_PREF_FIRST_LAUNCH, "0"); //default value "0" is false
    }

    /**
     * Caches the child views of one play row so that binding does not search the layout again.
     */
    private class PlayViewHolder extends RecyclerView.ViewHolder {
        ImageView playIcon, replays;
        TextView playQuarter, playTime, playDown, playSummary;
        View rootView;
        View timeDot, downDot;

        PlayViewHolder(View root) {
            super(root);
            rootView = root;
            playIcon = (ImageView) root.findViewById(R.id.plays_activity_list_item_thumb);
            playQuarter = (TextView) root.findViewById(R.id.plays_activity_list_item_quarter);
            playTime = (TextView) root.findViewById(R.id.plays_activity_list_item_time);
            playDown = (TextView) root.findViewById(R.id.plays_activity_list_item_down);
            playSummary = (TextView) root.findViewById(R.id.plays_activity_list_item_summary);
            timeDot = root.findViewById(R.id.plays_activity_list_item_time_dot);
            downDot = root.findViewById(R.id.plays_activity_list_item_down_dot);
            replays = (ImageView) root.findViewById(R.id.plays_activity_list_item_replays);
        }
    }

    private class StatBoxViewHolder extends RecyclerView.ViewHolder {
        StatBox sb;

        StatBoxViewHolder(View root) {
            super(root);
            sb = (StatBox) root.findViewById(R.id.plays_activity_stat_box);
        }
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        HeaderViewHolder(View root) {
            super(root);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the Type ordinal from getItemViewType, so indexing values() recovers the
        // row's type.
        PlayRow.Type type = PlayRow.Type.values()[viewType];
        switch (type) {
            case Play:
                View playView = LayoutInflater.from(mContext).inflate(R.layout.plays_activity_list_item, parent, false);
                return new PlayViewHolder(playView);
            case Header:
                View headerView = LayoutInflater.from(mContext).inflate(R.layout.plays_activity_list_title, parent, false);
                return new HeaderViewHolder(headerView);
            case StatBox:
                View statView = LayoutInflater.from(mContext).inflate(R.layout.plays_activity_list_item_stat_box, parent, false);
                return new StatBoxViewHolder(statView);
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final PlayRow row = rows.get(position);
        final PlayRow.Type type = row.type;
        switch (type) {
            case Play:
                // The holder is checked with instanceof before casting, so a holder of another
                // class at this position is left unbound instead of causing a cast failure.
                if (holder instanceof PlayViewHolder) {
                    PlayViewHolder playViewHolder = (PlayViewHolder) holder;
                    playViewHolder.playIcon.setImageResource(HighlightAdapter.iconForType(row.play.type));
                    playViewHolder.playQuarter.setText(row.play.down);
                    playViewHolder.playTime.setText(row.play.time);
                    playViewHolder.playDown.setText(row.play.start);
                    playViewHolder.playSummary.setText(row.play.description);

                    playViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                        // This preferences handle is obtained when the listener is created on each
                        // bind, not when the play is tapped.
                        SharedPreferences prefs = mContext.getSharedPreferences(mContext.getPackageName() + ".v2.playerprefs", Context.MODE_PRIVATE);

                        @Override
                        public void onClick(View v) {
                            DLog.v("Unity","not null");
                            Play play = row.play;
                            game_id = NGSHighlightsActivity.getGameId(play);
                            play_id = NGSHighlightsActivity.getPlayId(play);

                            // commit writes synchronously, so the ids and flag are stored before
                            // the private flag is set to 1 below. On the very first tap the
                            // external flag is 0 while the private one becomes 1; an adapter built
                            // later reads 1 and passes that on.
                            prefs.edit() //place it in external preference for access by Unity
                                    .putString("game_id", game_id) //key, value
                                    .putString("play_id", play_id) //key, value
                                    .putString("unity_first_launch", unity_first_launch) //re-use external value
                                    .commit();

                            mContext.
                                    getSharedPreferences(NAME_SHARED_PREF, Context.MODE_PRIVATE). //place it in internal preference to prevent e.g., overlay message from constantly popping up
                                    edit().
                                    putString(KEY_SHARED_PREF_FIRST_LAUNCH, "1").
                                    commit();
                        }
                    });

                    // set appearances/visibility
                    if (row.play.time == null || "".equals(row.play.time)) {
                        playViewHolder.timeDot.setVisibility(View.GONE);
                    } else {
                        playViewHolder.timeDot.setVisibility(View.VISIBLE);
                    }

                    if (row.play.start == null || "".equals(row.play.start)) {
                        playViewHolder.downDot.setVisibility(View.GONE);
                    } else {
                        playViewHolder.downDot.setVisibility(View.VISIBLE);
                    }

                    // The replay badge is shown only for plays with a replay; tapping works either
                    // way, since the listener is set for every play row.
                    playViewHolder.replays.setVisibility(row.play.has_replay ? View.VISIBLE : View.GONE);
                }
                break;
            case StatBox:
                if (holder instanceof StatBoxViewHolder) {
                    StatBoxViewHolder statBoxViewHolder = (StatBoxViewHolder) holder;
                    // Slots 0 to 3 take yards, plays, time and first downs from the row's Stats.
                    statBoxViewHolder.sb.setTitle(null);
                    statBoxViewHolder.sb.setStat(0, "YARDS", row.stats.yards);
                    statBoxViewHolder.sb.setStat(1, "PLAYS", row.stats.plays);
                    statBoxViewHolder.sb.setStat(2, "TIME", row.stats.time);
                    statBoxViewHolder.sb.setStat(3, "FIRSTS", row.stats.firsts);
                }
                break;
            case Header:
                // Header rows use a static layout, so there is nothing to bind.
                if (holder instanceof HeaderViewHolder) {

                }
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position).type.ordinal();
    }


    /**
     * Only swaps the list reference and signals no change, so the owner must call a notify method
     * before the RecyclerView shows the new rows.
     */
    public void setItems(ArrayList<PlayRow> newRows) {
        this.rows = newRows;
    }
}
