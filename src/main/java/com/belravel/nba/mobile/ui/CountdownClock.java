/*
 * Shows the time left until a target Date as text, refreshed once a second by a CountDownTimer
 * that startCountdown sets up. Each call to startCountdown cancels the earlier timer first, and
 * detaching the view from its window cancels it as well, so ticks stop once the view leaves the
 * window.
 */
package com.belravel.nba.mobile.ui;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Date;
import java.util.Locale;

/**
 * Counts down to a game's start as days, hours, minutes and seconds ("1d 02:03:04"), then shows
 * zeros.
 */
public class CountdownClock extends TextView
{
    private CountDownTimer timer;

    public CountdownClock(Context context)
    {
        super(context);
    }

    public CountdownClock(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void startCountdown(Date target)
    {
        if (timer != null)
            timer.cancel();
        if (target == null)
            return;
        // A target already in the past gives remaining <= 0; show then prints zeros and no timer
        // is started.
        long remaining = target.getTime() - System.currentTimeMillis();
        show(remaining);
        if (remaining <= 0)
            return;
        timer = new CountDownTimer(remaining, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                show(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                show(0);
            }
        };
        timer.start();
    }

    private void show(long millis)
    {
        // Negative input clamps to zero. Example: 93784000 ms gives s = 93784, days = 1, and 26 %
        // 24 = 2 hours, 3 minutes, 4 seconds, shown as "1d 02:03:04".
        long s = Math.max(0, millis / 1000);
        long days = s / 86400;
        String time = String.format(Locale.US, "%02d:%02d:%02d", (s / 3600) % 24, (s / 60) % 60, s % 60);
        setText(days > 0 ? days + "d " + time : time);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        if (timer != null)
            timer.cancel();
    }
}
