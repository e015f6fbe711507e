/*
 * ARGB evaluator that sets each interpolated color as the TextView's text color and returns it, so
 * the animator and the view see the same value.
 */
package com.dranotix.servos.util.anim;

import android.animation.ArgbEvaluator;
import android.support.annotation.NonNull;
import android.widget.TextView;

public class TextColorEvaluator extends ArgbEvaluator {

    private TextView textView;

    public TextColorEvaluator(@NonNull TextView textView) {
        this.textView = textView;
    }

    @NonNull
    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        // At fraction 0 this is the start color and at fraction 1 the end color.
        int color = (int) super.evaluate(fraction, startValue, endValue);
        textView.setTextColor(color);
        return color;
    }
}
