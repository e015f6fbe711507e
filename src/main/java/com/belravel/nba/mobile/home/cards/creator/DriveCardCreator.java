/*
 * Builds the card for a featured football drive. It inflates the card layout and binds its child
 * views into fields through ButterKnife. It then fills in the texts, the drive graphic and one
 * cell per stat, and makes a tap open the game stats screen for that game. The bound fields are
 * overwritten on each call, so they point at the card built last.
 */
package com.belravel.nba.mobile.home.cards.creator;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belravel.nba.mobile.gamestats.GameStatsTabActivity;
import com.belravel.nba.mobile.gamestats.drive.data.Drive;
import com.belravel.nba.mobile.gamestats.drive.list.DriveView;
import com.belravel.nba.mobile.gamestats.football.FootballStatsCardData;
import com.belravel.nba.mobile.home.cards.ui.AnalyticsReportingRelativeLayout;
import com.belravel.nba.mobile.statistics.team.NamedValueStat;
import com.belravel.nba.mobileapp.R;

public class DriveCardCreator {

    @BindView(R.id.drive_from) TextView drive_from;
    @BindView(R.id.drive_to) TextView drive_to;
    @BindView(R.id.final_play) TextView final_play;
    @BindView(R.id.drive_view) DriveView driveView;

    @BindView(R.id.team) TextView team;
    @BindView(R.id.time) TextView time;

    /**
     * Stat cells are appended here, one per stat of the drive, in list order.
     */
    @BindView(R.id.drive_stat_row) LinearLayout stat_row;


    /**
     * Always returns the inflated card. Null card data gives an unbound, empty layout, and a null
     * featured drive gives a bound but unfilled one with no click handler.
     */
    public ViewGroup getDriveCard(ViewGroup parent,  final FootballStatsCardData gameStatsCardData, final Activity context, String activeView) {

        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false, so the parent only supplies layout params and the caller must add
        // the returned card itself.
        AnalyticsReportingRelativeLayout v = (AnalyticsReportingRelativeLayout) inflater.inflate(R.layout.card_view_drive, parent, false);

        if(gameStatsCardData == null) return v;

        // Binding happens only after the null check, so when the data is null the fields keep the
        // views from any earlier call.
        ButterKnife.bind(this, v);

        final Drive d = gameStatsCardData.driveStatsData.featuredDrive;
        if(d == null) return v;

        drive_from.setText(d.from);
        drive_to.setText(d.to);
        team.setText(d.team);
        time.setText(d.start_time);
        final_play.setText(d.final_play);
        driveView.setGraphic(d.graphic);
        for (NamedValueStat s : d.stats){
            // Each cell is inflated against stat_row for its layout params without attaching, then
            // added explicitly.
            View c = inflater.inflate(R.layout.drive_card_stat_view, stat_row, false);
            ((TextView)c.findViewById(R.id.stat_value)).setText(s.value);
            ((TextView)c.findViewById(R.id.stat_name)).setText(s.shortName);
            stat_row.addView(c);
        }

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click opens the game stats screen with the card data's game id and a fixed
                // selected-type value of 8 as extras under string keys.
                Intent intent = new Intent(context, GameStatsTabActivity.class);
                intent.putExtra("Game stats tab activity extra game id", gameStatsCardData.id);
                intent.putExtra("Game stats tab activity extra selected type", 8);
                context.startActivity(intent);
            }
        });

        return v;
    }
}
