package com.belravel.nba.mobile.gamestats.gameflow;

import android.support.annotation.Nullable;

import com.belravel.nba.mobile.gamestats.gameflow.data.GameFlowData;
import com.belravel.nba.mobile.gamestats.gameflow.data.Point;

/**
 * Told by the coordinator whenever the chart's data or selected point changes; the point is null
 * when none is selected.
 */
public interface GameFlowListener {
    /**
     * This can be called repeatedly, so implementations must reset every view they fill. The point
     * argument may be null.
     */
    void populate(GameFlowData data, @Nullable Point point);
}
