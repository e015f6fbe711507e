/*
 * Draws the game flow as two filled paths, one per team, that move with the score difference
 * around a pair of baselines about 50 pixels above the vertical centre, on top of shaded section
 * bands. traversePaths finds the largest score gap, derives one pixels-per-point scale factor,
 * builds the scale lines, hands that factor to a NewCursorView cursor, and then traces both paths.
 * onDraw paints the sections, the optional bottom markers and their labels, and then the paths. In
 * the AFL configuration the plotted difference is away minus home instead of home minus away.
 */
package com.belravel.nba.mobile.gamestats.gameflow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.belravel.common.android.util.FontService;
import com.belravel.nba.mobile.gamestats.gameflow.data.Point;
import com.belravel.nba.mobile.gamestats.gameflow.data.ScaleLine;
import com.belravel.nba.mobile.gamestats.gameflow.data.Section;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nba.mobileapp.R;

import java.util.ArrayList;

public class NewGameFlowView extends BaseGameFlowView
{
    /**
     * Holds the x of the last plotted point, which is used to bring both paths back down to their
     * baselines when they are closed.
     */
    protected float lastX = 0;
    /**
     * Holds the largest absolute score difference found by traversePaths, which sets the vertical
     * scale.
     */
    protected int maxDiff = 0;

    /**
     * Both baselines are raised from the centre by this many pixels. NewCursorView shifts its
     * circle by the same 50.
     */
    public static final int OFFSET = 50;


    protected ArrayList<ScaleLine> scaleLines;

    public NewGameFlowView(Context context)
    {
        this(context, null, 0);
    }

    public NewGameFlowView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public NewGameFlowView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    /**
     *
     * @return return the baseline as a floating point.
     */
    private float getGraphBaseline()
    {
        return super.mHeight / 2;
    }

    private float getHomeBaseline()
    {
        // The home baseline is one pixel below the away baseline, so the two fills do not share a
        // row. With height 400 the baselines are 151 and 149.
        return super.mHeight/2+1-OFFSET;
    }
    private float getAwayBaseline()
    {
        return super.mHeight/2-1-OFFSET;
    }

    @Override
    protected void traversePaths()
    {
        pathHome.reset();
        pathAway.reset();
        // Both paths start at the left edge on their baselines, so an empty data set leaves only
        // these starting points.
        pathHome.moveTo(0, getHomeBaseline());
        pathAway.moveTo(0, getAwayBaseline());
        if (data.size() <= 0)
        {
            return;
        }
        for (Point pt : data)
        {
            // This uses home minus away even in the AFL configuration, because only the size of
            // the gap matters here.
            int cur_diff = Math.abs(Integer.parseInt(pt.home_score) - Integer.parseInt(pt.away_score));
            if (cur_diff > maxDiff)
            {
                maxDiff = cur_diff;
            }
        }

        // Half the height is split into maxDiff plus 2 steps. With height 400 and maxDiff 8 this
        // gives 200 / 10 = 20 pixels per point.
        float scale_factor = super.mHeight / 2 / (maxDiff + 2);
        scaleLines = new ArrayList<>();

        // step must stay positive, otherwise small score differences never advance the loop
        for (int i = maxDiff * -1 + 2; i < maxDiff + 2; i += Math.max(1, maxDiff / 3))
        {
            // With maxDiff 9 the step is 3, so i takes the values -7, -4, -1, 2, 5 and 8. That
            // gives lines at i times the scale factor, labelled 7, 4, 1, 2, 5 and 8.
            ScaleLine curr = new ScaleLine(i * scale_factor, Integer.toString(Math.abs(i)));
            scaleLines.add(curr);
        }

        // Only a NewCursorView uses the factor, to put its circle at the same height as the path.
        if (cursorView != null && cursorView instanceof NewCursorView)
        {
            NewCursorView cursor = (NewCursorView) cursorView;
            cursor.setScaleFactor(scale_factor);
        }

        int home_score;
        int away_score;
        float xVal;
        for (Point pt : data)
        {
            home_score = Integer.parseInt(pt.home_score);
            away_score = Integer.parseInt(pt.away_score);
            // gives the x coordinate of the relative point
            xVal = (float) (super.graphWidth * pt.x);
            // determines difference between home team and away team's score
            int diff = Config.isAFLApp() ? (away_score - home_score) :
                    (home_score - away_score);
            // offset from each baseline, clamped so each team's path stays on its own side
            float homeVal = Math.max(getHomeBaseline(), getHomeBaseline() + diff * scale_factor);
            // Screen y grows downward, so a positive difference drops the home path and a negative
            // one lifts the away path. With baselines 151 and 149, a diff of -4 and a scale of 10,
            // homeVal stays at 151 while awayVal becomes 109.
            float awayVal = Math.min(getAwayBaseline(), getAwayBaseline() + diff * scale_factor);

            pathHome.lineTo(xVal, homeVal);
            pathAway.lineTo(xVal, awayVal);
            lastX = xVal;
        }

        // Dropping back to the baseline at the last x closes each shape, so the fill covers only
        // the area between the baseline and the curve.
        pathHome.lineTo(lastX, getHomeBaseline());
        pathAway.lineTo(lastX, getAwayBaseline());
        pathHome.lineTo(0, getHomeBaseline());
    }


    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        //Return if the data isn't fetched yet
        if (still_loading)
        {
            return;
        }

        int sectionColor = ContextCompat.getColor(getContext(), R.color.team_primary);
        for (int i = 0; i < data.sections.size(); i++)
        {
            Section section = data.sections.get(i);
            ShapeDrawable clear_overlay = new ShapeDrawable(new RectShape());
            // Even-numbered sections are left fully transparent and odd-numbered ones get a faint
            // black tint. Section edges are fractions of graphWidth converted to pixels.
            clear_overlay.getPaint().setColor(i % 2 == 0 ?  0 : 0x0C000000);
            int offset_start = (int) (section.start * graphWidth);
            int offset_end = (int) (section.end * graphWidth);
            clear_overlay.setBounds(offset_start, 0, offset_end, mHeight);
            clear_overlay.draw(canvas);
            if (mShowBottomSectionMarkers)
            {
                ShapeDrawable drawable = new ShapeDrawable(new RectShape());
                // The markers fill the bottom OFFSET pixels of each section in the team primary
                // colour.
                drawable.setBounds(offset_start, super.mHeight - OFFSET, offset_end, super.mHeight);
                drawable.draw(canvas);
                drawable.getPaint().setColor(sectionColor);
                drawable.draw(canvas);
            }
        }
        Paint textPaint = new Paint();
        if (mShowBottomSectionMarkers)
        {
            textPaint.setColor(colorLabels);
            int textSize = (int) TypedValue
                    .applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            12,
                            getContext().getResources().getDisplayMetrics());
            textPaint.setTextSize(textSize);
            textPaint.setTypeface(FontService.primaryBold());
            textPaint.setStyle(Paint.Style.FILL);

            for (Section section : data.sections)
            {
                // Each label is centred in its section: the section's midpoint fraction times
                // graphWidth, minus half the measured text width.
                float textX = (float) (graphWidth * (section.start + ((section.end - section.start) / 2.)));
                canvas.drawText(section.label, textX - textPaint.measureText(section.label) / 2, getHeight() - 15, textPaint);
            }
        }
        // The same Paint is passed on to draw the paths, and drawGameFlows switches it from text
        // settings to stroke and then to fill.
        drawGameFlows(canvas, textPaint);
    }

    /**
     *
     * @param canvas the canvas that we are going to draw on.
     * @param paint the paint that we are going to use (color for teams)
     */
    private void drawGameFlows(Canvas canvas, Paint paint)
    {
        // Each path is drawn first as a 1-pixel outline and then filled. The client team's colour
        // goes to the home path when the client is the home team, and to the away path otherwise.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);


        paint.setColor(
                data.client_is_home ? colorClient : colorOther
        );

        canvas.drawPath(pathHome, paint);
        paint.setColor(
                data.client_is_home ? colorOther : colorClient
        );
        canvas.drawPath(pathAway, paint);
        pathAway.setFillType(Path.FillType.WINDING);
        pathHome.setFillType(Path.FillType.WINDING);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(data.client_is_home ? colorClient : colorOther);
        canvas.drawPath(pathHome, paint);
        paint.setColor(data.client_is_home ? colorOther : colorClient);
        canvas.drawPath(pathAway, paint);
    }
}
