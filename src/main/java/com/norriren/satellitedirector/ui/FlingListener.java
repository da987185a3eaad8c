package com.norriren.satellitedirector.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class FlingListener extends GestureDetector.SimpleOnGestureListener {
    final GlTouchController owner;

    FlingListener(GlTouchController glTouchController) {
        owner = glTouchController;
    }

    @Override
    public final boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float x, float y) {
        owner.renderer.fling(x/1200.0f,y/1200.0f);
        return super.onFling(motionEvent,motionEvent2,x,y);
    }

}
