package com.braderio.e;

import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Slides a view vertically.
 */
public class b {

    public static void a(View view, long duration, float fromY, float toY) {
        ObjectAnimator.ofFloat(view, "translationY", fromY, toY).setDuration(duration).start();
    }

}
