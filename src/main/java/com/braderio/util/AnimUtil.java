/*
 * Animates a view's translationY between two pixel offsets over the given milliseconds, starting
 * at once without waiting.
 */
package com.braderio.util;

import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Slides a view vertically.
 */
public class AnimUtil {

    public static void translateY(View view, long duration, float fromY, float toY) {
        ObjectAnimator.ofFloat(view, "translationY", fromY, toY).setDuration(duration).start();
    }

}
