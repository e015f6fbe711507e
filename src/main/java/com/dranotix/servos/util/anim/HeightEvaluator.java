/*
 * Integer evaluator that applies each interpolated value as the view's layout height, so animating
 * from 0 to 200 resizes the view frame by frame.
 */
package com.dranotix.servos.util.anim;

import android.animation.IntEvaluator;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

public class HeightEvaluator extends IntEvaluator {

    private View view;

    public HeightEvaluator(@NonNull View view) {
        this.view = view;
    }

    @NonNull
    @Override
    public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
        int height = super.evaluate(fraction, startValue, endValue);
        // The view must already have layout params, or this dereference fails; setLayoutParams is
        // called again so that the view requests a new layout.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = height;
        view.setLayoutParams(layoutParams);
        return height;
    }
}
