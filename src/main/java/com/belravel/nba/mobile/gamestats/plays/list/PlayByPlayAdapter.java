/*
 * Binds the fragment's PlayRow list to RecyclerView rows, one per play. onCreateViewHolder
 * inflates the row layout and caches its three text views, and onBindViewHolder fills them from
 * the play at that position.
 */
package com.belravel.nba.mobile.gamestats.plays.list;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belravel.nba.mobile.gamestats.plays.data.Play;
import com.belravel.nba.mobileapp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Play-by-play rows: period and clock, what happened, and the score after it; scoring plays in bold.
 */
public class PlayByPlayAdapter extends RecyclerView.Adapter<PlayByPlayAdapter.PlayViewHolder> {

    /**
     * Empty until setItems, so the list shows no rows before the first load.
     */
    private List<PlayRow> rows = new ArrayList<>();

    static class PlayViewHolder extends RecyclerView.ViewHolder {
        final TextView time, description, score;

        PlayViewHolder(View root) {
            super(root);
            time = (TextView) root.findViewById(R.id.play_by_play_row_time);
            description = (TextView) root.findViewById(R.id.play_by_play_row_description);
            score = (TextView) root.findViewById(R.id.play_by_play_row_score);
        }
    }

    public void setItems(List<PlayRow> newRows) {
        // Keeps the caller's list itself, so later changes to that list show only after another
        // notify call.
        rows = newRows;
        notifyDataSetChanged();
    }

    @Override
    public PlayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PlayViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.play_by_play_row, parent, false));
    }

    @Override
    public void onBindViewHolder(PlayViewHolder holder, int position) {
        Play play = rows.get(position).play;
        // Period and clock are joined by two spaces, so period "2" at "5:31" shows "2  5:31".
        holder.time.setText(play.period + "  " + play.time);
        holder.description.setText(play.description);
        // The typeface is set in both cases because holders are reused. Setting only bold would
        // leave a recycled row bold.
        holder.description.setTypeface(null, play.scoring ? Typeface.BOLD : Typeface.NORMAL);
        holder.score.setText(play.game_score);
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }
}
