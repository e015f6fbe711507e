package com.belravel.nba.mobile.gamestats.gameflow;

import android.app.Activity;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.belravel.common.android.util.DLog;
import com.belravel.nba.mobile.gamestats.gameflow.data.GameFlowData;
import com.belravel.nba.mobile.gamestats.gameflow.data.Point;
import com.belravel.nba.mobile.util.LogoFactory;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nba.mobileapp.R;

import java.util.HashSet;
import java.util.Set;

/**
 *
 * This class is responsible for creating a coordinator with the cursor view so they are both onTouch aware. It also controls the setting of data,
 * and the currently selected point on the current cursor position.
 *
 * Cursor view is the cursor itself and is what is actually being dragged where as gameFlowView is the actual Game flow line in the graph.
 */
public class GameFlowCoordinator
{
    private static final String TAG = "GameFlowCoordinator";
    private GestureDetector detector;
    private Point currentPoint;
    View rootView;
    private CursorView cursorView;
    private BaseGameFlowView gameFlowView;
    private GameFlowData flowData;
    private Set<GameFlowListener> mListeners = new HashSet<>();

    public GameFlowCoordinator(Activity parentActivity, View rootView, boolean consumesTouch)
    {
        this.rootView = rootView;
        gameFlowView = (BaseGameFlowView) rootView.findViewById(R.id.game_flow_view);
        gameFlowView.setParentActivity(parentActivity);
        if (Config.isAFLApp())
        {
            gameFlowView.showBottomSectionMarkers(true);
        }
        cursorView = (CursorView) rootView.findViewById(R.id.game_flow_cursor_view);
        gameFlowView.setCursor(cursorView);
        if (consumesTouch)
        {
            int mSlop = ViewConfiguration.get(parentActivity).getScaledTouchSlop();
            detector = new ConsumingGestureDetector(parentActivity, new HorizontalDragListener(this), mSlop);
        } else
        {
            detector = new GestureDetector(parentActivity, new HorizontalDragListener(this));
        }

        detector.setIsLongpressEnabled(false);

    }

    /**
     * Maps a touch x in pixels to a fraction of the plottable width, so getClosestPoint sees 0..1
     * along the graph; e.g. x=150 on a 600px plot asks for 0.25. Any x at or left of 0 is pinned
     * to the start.
     */
    private Point findClosestPoint(float x)
    {
        Point closest;
        if (x <= 0)
        {
            closest = flowData.getClosestPoint(0);
        } else
        {
            closest = flowData.getClosestPoint(x / (float) gameFlowView.getPlottableWidth());
        }
        return closest;
    }

    /**
     * Looks the id up in flowData.point_map, so setData must have run first; an id not in the map
     * hands null to the overload below.
     */
    public void setCurrentPoint(int pointId)
    {
        setCurrentPoint(flowData.point_map.get(pointId));
    }

    /**
     * Sets the current point to a point.
     *
     *
     * @param currentPoint the point that you are setting the cursor to.
     */

    public void setCurrentPoint(Point currentPoint)
    {
        //The new point that the cursor is snapping to.
        if (flowData != null && !flowData.isEmpty())
        {
            if (currentPoint != null)
            {
                // The latest point is stored as null, unless it is the "End Game" point, so a live
                // game keeps following new data while a finished one keeps its final point.
                if (flowData.isLatestPoint(currentPoint) && !"End Game".equals(currentPoint.description))
                {

                    this.currentPoint = null;
                } else
                {
                    this.currentPoint = currentPoint;
                }
            }
        }
        // updates the cursor to the new current point
        cursorView.setCurrentPoint(currentPoint);
    }

    /**
     * Sets the data of the game flow coordinator and the child views.
     */
    public void setData(GameFlowData flowData)
    {
        //Assigns a GameFlowData object.
        this.flowData = flowData;
        // Colors and view data are only set when there are points, because getLatestPoint is
        // needed to read the team codes.
        if (!this.flowData.isEmpty())
        {
            // Retrieves the primary and secondary colors.
            Point last_point = this.flowData.getLatestPoint();
            int client_team_color = LogoFactory.primaryColorIntForTriCode(flowData.client_is_home ? last_point.home_team : last_point.away_team);
            int other_team_color = LogoFactory.primaryColorIntForTriCode(flowData.client_is_home ? last_point.away_team : last_point.home_team);
            //Sets the Colorfulness of GameFlowView.
            gameFlowView.setData(flowData);
            // AFL passes the team colors in the opposite order, matching the away-minus-home
            // difference used when drawing.
            if (Config.isAFLApp())
            {
                gameFlowView.setTeamColors(other_team_color, client_team_color);
            } else
            {
                gameFlowView.setTeamColors(client_team_color, other_team_color);
            }
        }
        //Bounds the cursor to whatever the width of the game flow view is without padding.
        cursorView.setXBound(gameFlowView.getPlottableWidth());
        //Sets current point to the lastest point from the flowData or passed cached currentPoint
        if (currentPoint == null)
        {
            currentPoint = flowData.getLatestPoint();
        }
        setCurrentPoint(currentPoint);
        // Listeners are notified after every data load as well as after every touch, so detail and
        // score views stay in step.
        notifyListeners();
    }

    public void hideView()
    {
    }

    public void showView()
    {
    }

    public void addListener(GameFlowListener listener)
    {
        mListeners.add(listener);
    }

    private void notifyListeners()
    {
        for (GameFlowListener listener : mListeners)
        {
            listener.populate(flowData, currentPoint);
        }
    }

    /**
     * @return true if detector consumes touch events, false if not.
     */
    public boolean handleTouchEvent(MotionEvent e)
    {
        // The return value is true only while the detector is consuming the gesture.
        Log.d(TAG, "Touch Event!");
        return detector.onTouchEvent(e);
    }

    /**
     * Every down, tap and drag snaps the cursor to the nearest point by x alone; the y position is
     * ignored.
     */
    private static class HorizontalDragListener extends GestureDetector.SimpleOnGestureListener
    {
        GameFlowCoordinator coordinator;

        public HorizontalDragListener(GameFlowCoordinator coordinator)
        {
            this.coordinator = coordinator;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
        {
            // The first drag makes a hidden cursor visible again.
            if (coordinator.cursorView.getVisibility() == View.INVISIBLE)
            {
                coordinator.cursorView.setVisibility(View.VISIBLE);
            }
            Point currentPoint = coordinator.findClosestPoint(e2.getX());
            coordinator.setCurrentPoint(currentPoint);
            coordinator.notifyListeners();
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e)
        {
            DLog.v("single tap up: x: " + e.getX() + " y: " + e.getY());
            Point currentPoint = coordinator.findClosestPoint(e.getX());
            coordinator.setCurrentPoint(currentPoint);
            coordinator.notifyListeners();
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e)
        {
            Log.d(TAG, "onDown event");
            Point currentPoint = coordinator.findClosestPoint(e.getX());
            coordinator.setCurrentPoint(currentPoint);
            coordinator.notifyListeners();
            return true;
        }
    }

    /**
     * This extension of the gesture detector determines if the touch event is in
     * y direction or x direction and only selects the x direction events
     * to consume. Thus the detector "steals" the touch event
     * so other listeners stop receiving it down the event chain
     */
    private class ConsumingGestureDetector extends GestureDetector
    {
        boolean isTracking = false;
        float preX = 0, preY = 0;
        boolean isDown = false;
        private final int mSlop;

        public ConsumingGestureDetector(Activity parentActivity, HorizontalDragListener gestureListener, int slop)
        {
            super(parentActivity, gestureListener);
            mSlop = slop;
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev)
        {
            boolean wasTracking = isTracking;
            final int action = ev.getAction();
            final int actionCode = action & MotionEvent.ACTION_MASK;
            switch (actionCode)
            {
                case MotionEvent.ACTION_DOWN:
                    isDown = true;
                    preX = ev.getX();
                    preY = ev.getY();
                    isTracking = false;
                    // Forward the event so that detector's onDown event gets called. We cannot wait for the slop to trigger it.
                    super.onTouchEvent(ev);
                    // Returning true on down keeps the rest of the gesture coming to this view.
                    return true;
                case MotionEvent.ACTION_MOVE:
                    float diffX = Math.abs(preX - ev.getX());
                    float diffY = Math.abs(preY - ev.getY());
                    // The direction is fixed once, at the first move past the slop; later moves in
                    // the same gesture cannot change it.
                    if (isDown && (diffX > mSlop || diffY > mSlop))
                    {
                        isDown = false;
                        isTracking = diffX > diffY;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    isDown = false;
                    isTracking = false;
                    break;
            }
            // The parent is told only when tracking changes, not on every event.
            if (wasTracking != isTracking)
            {
                if (isTracking)
                {
                    rootView.getParent().requestDisallowInterceptTouchEvent(true);
                } else
                {
                    rootView.getParent().requestDisallowInterceptTouchEvent(false);
                }
            }
            // Cancel events are never passed to the base detector.
            if (isTracking && actionCode != MotionEvent.ACTION_CANCEL)
            {
                super.onTouchEvent(ev);
            }

            return isTracking;
        }
    }
}
