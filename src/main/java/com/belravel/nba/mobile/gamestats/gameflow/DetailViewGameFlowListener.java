/*
 * Shows details of the selected game flow point in a detail panel found inside a given view. The
 * constructor finds the panel by id and binds its text and image fields within it, so those ids
 * must be inside that panel. populate hides the panel when there is no point and shows a start or
 * end label for the first and last points. For any other point it fills in the play and player
 * text and loads the player's picture.
 */
package com.belravel.nba.mobile.gamestats.gameflow;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.belravel.nba.mobile.gamestats.gameflow.data.GameFlowData;
import com.belravel.nba.mobile.gamestats.gameflow.data.Point;
import com.belravel.nba.mobileapp.R;

public class DetailViewGameFlowListener implements GameFlowListener {

    View view;

    @BindView(R.id.game_flow_detail_line_1)
    TextView line1;

    @BindView(R.id.game_flow_detail_line_2)
    TextView line2;

    @BindView(R.id.player_name)
    TextView playerName;

    @BindView(R.id.player_detail)
    TextView playerDetail;

    @BindView(R.id.profile_pic)
    ImageView profilePic;

    /**
     * Binding happens on the child of the given view with this view id.
     */
    public DetailViewGameFlowListener(View view, int viewId) {
        this.view = view.findViewById(viewId);
        ButterKnife.bind(this, this.view);
    }

    @Override
    public void populate(GameFlowData data, Point p) {
        if(p == null) {
            view.setVisibility(View.INVISIBLE);
        } else if (p.type == Point.Type.FIRST || p.type == Point.Type.LAST) {
            if (!TextUtils.isEmpty(p.imageUrl)) {
                // Loaded without a placeholder or error image, unlike the image in the
                // regular-play branch below.
                Picasso.with(view.getContext()).load(p.imageUrl).into(profilePic);
            }

            // The first and last points show only this label, and the other three text fields are
            // blanked.
            int labelRes = (p.type == Point.Type.FIRST) ? R.string.start_game : R.string.end_game;
            line1.setText(view.getContext().getString(labelRes));
            line2.setText("");
            playerName.setText("");
            playerDetail.setText("");

        } else{
            line1.setText(p.line1);
            line2.setText(p.line2);
            playerName.setText(p.playerName);

            playerDetail.setText(p.playerDetail);
            if (!TextUtils.isEmpty(p.imageUrl)) {
                // player_missing is shown while the image loads and if the load fails.
                Picasso.with(view.getContext()).load(p.imageUrl).placeholder(R.drawable.player_missing).error(R.drawable.player_missing).into(profilePic);
            }

            view.setVisibility(View.VISIBLE);
        }
    }
}
