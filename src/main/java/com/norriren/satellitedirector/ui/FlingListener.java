/*
 * Turns a fling into a spin of the shared renderer, dividing the pixel-per-second velocities by
 * 1200, so 2400 px/s becomes 2 degrees per frame.
 */
package com.norriren.satellitedirector.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class FlingListener extends GestureDetector.SimpleOnGestureListener {
    final GlTouchController owner;

    FlingListener(GlTouchController glTouchController) {
        owner = glTouchController;
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        owner.renderer.fling(velocityX/1200.0f,velocityY/1200.0f);
        return super.onFling(e1,e2,velocityX,velocityY);
    }

}
