/*
 * Turns touches on the hue strip into a hue stored in the picker's shared hsv array, then updates
 * the square's hue, the hue cursor and the new-color swatch.
 */
package com.norriren.satellitedirector.ui;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

final class HueTouchListener implements View.OnTouchListener {

    final ColorPickerDialog picker;

    HueTouchListener(ColorPickerDialog colorPickerDialog) {
        picker = colorPickerDialog;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_MOVE ||
                motionEvent.getAction() == MotionEvent.ACTION_DOWN ||
                motionEvent.getAction() == MotionEvent.ACTION_UP) {
            float y = motionEvent.getY();

            // Touches outside the strip are clamped to it, and a point below the bottom edge is
            // pulled just inside so the hue stays slightly above zero.
            if (y < 0.0F) {
                y = 0.0F;
            }

            if (y > picker.hueView.getMeasuredHeight())
                y = picker.hueView.getMeasuredHeight() - 0.001F;

            // On a 360-pixel strip, y = 90 gives hue 270, and y = 0 gives 360, which wraps to 0 to
            // stay in the range Color expects.
            float hue = 360.0F - y * (360.0F / picker.hueView.getMeasuredHeight());
            if (hue == 360.0F)
                hue = 0.0F;

            picker.hsv[0] = hue;
            picker.satBriView.setHue(picker.hsv[0]);
            picker.moveHueCursor();
            picker.newColorView.setBackgroundColor(Color.HSVToColor(picker.hsv));
            return true;
        } else {
            return false;
        }
    }
}
