/*
 * Shows a date as two stacked, centred texts: the default locale's short month name in upper case
 * over the day of the month without zero padding. setDate rebuilds both texts on each call.
 */
package com.belravel.nba.mobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A calendar-leaf date: the short month above the day of the month.
 */
public class DateWidget extends LinearLayout
{
    public TextView mMonth;
    public TextView mDay;

    public DateWidget(Context context)
    {
        this(context, null);
    }

    public DateWidget(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        mMonth = new TextView(context);
        mDay = new TextView(context);
        // Only the day is enlarged (22 sp); the month keeps the default text size.
        mDay.setTextSize(22);
        addView(mMonth);
        addView(mDay);
    }

    public void setDate(Date date)
    {
        // A null date leaves whatever texts were shown before.
        if (date == null)
            return;
        mMonth.setText(new SimpleDateFormat("MMM", Locale.getDefault()).format(date).toUpperCase(Locale.getDefault()));
        mDay.setText(new SimpleDateFormat("d", Locale.getDefault()).format(date));
    }
}
