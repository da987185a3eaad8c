/*
 * Forwards each touch on the view to the controller, whose answer tells the view whether the event
 * was consumed.
 */
package com.norriren.satellitedirector.ui;

import android.view.MotionEvent;
import android.view.View;

final class TouchListener implements View.OnTouchListener {

    final GlTouchController owner;

    TouchListener(GlTouchController glTouchController) {
        owner = glTouchController;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        return owner.onTouchEvent(motionEvent);
    }
}
