/*
 * Fetches a game list from the base URL plus a given path on a background task, parses it into
 * HomeGamesFragment.Games, and shows each title as one TextView line in this vertical layout.
 * After each load it tells the optional listener whether the list came out empty, which lets the
 * owning card hide itself or show again. The listener is read only when results arrive, so it must
 * be set by then.
 */
package com.belravel.nba.mobile.home.view;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belravel.common.android.network.Connection;
import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.xml.NodeFactory;
import com.belravel.nba.mobile.home.fragment.HomeGamesFragment;
import com.belravel.nba.mobile.util.config.Config;

/**
 * The games of today on a home card, one line each, from the game list at the card's path. Tells
 * its listener whether there are any, so the card can hide and show again.
 */
public class CurrentGamesView extends LinearLayout
{
    /**
     * Called after every load, not only when the state changes: each empty result calls
     * onGamesListIsEmpty and each non-empty one calls onGamesListBecameNonEmpty.
     */
    public interface OnGamesListEmptyListener {
        void onGamesListIsEmpty(CurrentGamesView instance);

        void onGamesListBecameNonEmpty(CurrentGamesView instance);
    }

    private OnGamesListEmptyListener emptyListener;

    public CurrentGamesView(Context context)
    {
        this(context, null);
    }

    public CurrentGamesView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnGamesListEmptyListener(OnGamesListEmptyListener listener)
    {
        emptyListener = listener;
    }

    public void loadGames(final String path)
    {
        new AsyncTask<Void, Void, HomeGamesFragment.Games>() {
            @Override
            protected HomeGamesFragment.Games doInBackground(Void... voids) {
                Connection conn = ConnectionFactory.getConnectionNoParameters(Config.getBaseUrl() + path);
                // A status other than 200, or a missing body, returns null, which onPostExecute
                // handles the same way as an empty list.
                if (conn.code != 200 || conn.data == null)
                    return null;
                return new HomeGamesFragment.Games(NodeFactory.nodeFromBytes(conn.data));
            }

            @Override
            protected void onPostExecute(HomeGamesFragment.Games games) {
                // Old lines are removed first, so an empty or failed load leaves the view blank
                // before the listener is told.
                removeAllViews();
                if (games == null || games.titles.isEmpty()) {
                    if (emptyListener != null)
                        emptyListener.onGamesListIsEmpty(CurrentGamesView.this);
                    return;
                }
                for (String title : games.titles) {
                    TextView line = new TextView(getContext());
                    line.setText(title);
                    // Padding is in raw pixels, so the lines look tighter on denser screens.
                    line.setPadding(16, 8, 16, 8);
                    addView(line);
                }
                if (emptyListener != null)
                    emptyListener.onGamesListBecameNonEmpty(CurrentGamesView.this);
            }
        }.execute();
    }
}
