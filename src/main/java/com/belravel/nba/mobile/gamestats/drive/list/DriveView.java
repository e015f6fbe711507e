/*
 * Paints a green field filling the view and, once setGraphic has supplied a drive graphic, a
 * yellow bar across the middle third of its height spanning the drive's start and end. setGraphic
 * stores the graphic and invalidates, so the next onDraw repaints with it; until then only the
 * field is drawn.
 */
package com.belravel.nba.mobile.gamestats.drive.list;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.belravel.nba.mobile.gamestats.drive.data.Drive;

/**
 * A field with the drive drawn on it as a bar from its start to its end yard line.
 */
public class DriveView extends View {

    private final Paint field = new Paint();
    private final Paint bar = new Paint();
    private Drive.Graphic graphic;

    public DriveView(Context context) {
        this(context, null);
    }

    public DriveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        field.setColor(Color.rgb(46, 125, 50));
        bar.setColor(Color.rgb(255, 193, 7));
    }

    public void setGraphic(Drive.Graphic graphic) {
        this.graphic = graphic;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth(), h = getHeight();
        canvas.drawRect(0, 0, w, h, field);
        if (graphic == null)
            return;
        // Start and end scale by the width as fractions, and min and max order them so a drive
        // drawn right to left still gives left below right: start 0.6 and end 0.2 on a 500 px view
        // draw from 100 to 300.
        float left = Math.min(graphic.start, graphic.end) * w;
        float right = Math.max(graphic.start, graphic.end) * w;
        canvas.drawRect(left, h / 3f, right, 2 * h / 3f, bar);
    }
}
