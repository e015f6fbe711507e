/*
 * ARGB evaluator that, on each animation step, paints the interpolated color onto a view's
 * background and also returns it to the animator.
 */
package com.dranotix.servos.util.anim;

import android.animation.ArgbEvaluator;
import android.support.annotation.NonNull;
import android.view.View;

public class BackgroundColorEvaluator extends ArgbEvaluator {

    private View view;

    public BackgroundColorEvaluator(@NonNull View view) {
        this.view = view;
    }

    @NonNull
    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        // The superclass returns a boxed Integer, so this cast unboxes it.
        int color = (int) super.evaluate(fraction, startValue, endValue);
        view.setBackgroundColor(color);
        return color;
    }
}
